package com.miretix.android.bookshop.detail;

import com.miretix.android.bookshop.base.BookshelfItem;

import d.a0.c.b_2;
import d.a0.d.i;
import d.t;

import java.util.List;

/**
 * Shared callback for loadShelf$default when the caller gives none. The shelf list is ignored.
 */
final class NoOpShelfCallback extends i implements b_2 {

    public static final NoOpShelfCallback INSTANCE = new NoOpShelfCallback();

    NoOpShelfCallback() {
        super(1);
    }

    public final void onShelfLoaded(List<? extends BookshelfItem> it) {
    }

    @Override
    public Object a(Object p1) {
        onShelfLoaded((List) p1);
        return t.a;
    }

}
