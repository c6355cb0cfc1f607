package com.miretix.android.bookshop.detail;

import com.miretix.android.bookshop.base.BookInfo;

import d.a0.c.b_2;
import d.a0.d.i;
import d.t;

import java.util.List;

/**
 * Shared callback for loadBooks$default when the caller gives none. The loaded list is ignored.
 */
final class NoOpBooksCallback extends i implements b_2 {
    public static final NoOpBooksCallback INSTANCE;

    NoOpBooksCallback() {
        super(1);
    }

    public final void onBooksLoaded(List<BookInfo> it) {
    }

    @Override
    public Object a(Object p1) {
        onBooksLoaded((List<BookInfo>) p1);
        return t.a;
    }

    static {
        INSTANCE = new NoOpBooksCallback();
    }
}
