/*
 * A click listener whose onClick does nothing, shared through a single INSTANCE.
 */
package com.miretix.app.reader.ebook;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
