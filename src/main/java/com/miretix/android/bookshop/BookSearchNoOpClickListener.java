/*
 * A do-nothing click listener; BookSearchFragment sets its one shared INSTANCE on its main layout.
 */
package com.miretix.android.bookshop;

import android.view.View;

final class BookSearchNoOpClickListener implements View.OnClickListener {
    public static final BookSearchNoOpClickListener INSTANCE = new BookSearchNoOpClickListener();
    @Override
    public final void onClick(View it) {
    }
}
