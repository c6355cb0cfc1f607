/*
 * Declares callbacks to reset state and report a selected bookshelf item.
 */
package com.miretix.android.bookshop;

import com.miretix.android.bookshop.base.BookshelfItem;

public interface BookCallback {
    void reset();

    void onBookSelected(BookshelfItem book);
}
