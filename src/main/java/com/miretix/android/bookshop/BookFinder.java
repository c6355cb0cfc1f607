/*
 * Declares a lookup that returns the BookInfo for an id string.
 */
package com.miretix.android.bookshop;

import com.miretix.android.bookshop.base.BookInfo;

public interface BookFinder {
    BookInfo findBook(String id);
}
