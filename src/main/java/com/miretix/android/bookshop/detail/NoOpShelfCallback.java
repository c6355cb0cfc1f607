/*
 * A one-argument Function1 that ignores the loaded shelf list and returns Unit. loadShelf$default
 * passes its INSTANCE whenever the caller leaves out the callback.
 */
package com.miretix.android.bookshop.detail;

import com.miretix.android.bookshop.base.BookshelfItem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.List;

final class NoOpShelfCallback extends Lambda implements Function1 {

    public static final NoOpShelfCallback INSTANCE = new NoOpShelfCallback();

    NoOpShelfCallback() {
        super(1);
    }

    public final void onShelfLoaded(List<? extends BookshelfItem> it) {
    }

    @Override
    public Object invoke(Object p1) {
        onShelfLoaded((List) p1);
        return Unit.INSTANCE;
    }

}
