/*
 * A one-argument Function1 that ignores the loaded book list and returns Unit. loadBooks$default
 * passes its single INSTANCE when the caller leaves out the callback.
 */
package com.miretix.android.bookshop.detail;

import com.miretix.android.bookshop.base.BookInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.List;

final class NoOpBooksCallback extends Lambda implements Function1 {
    public static final NoOpBooksCallback INSTANCE;

    NoOpBooksCallback() {
        super(1);
    }

    public final void onBooksLoaded(List<BookInfo> it) {
    }

    @Override
    public Object invoke(Object p1) {
        onBooksLoaded((List<BookInfo>) p1);
        return Unit.INSTANCE;
    }

    static {
        INSTANCE = new NoOpBooksCallback();
    }
}
