/*
 * Shared, stateless click listener that does nothing; BookShopFragment attaches it to its main
 * layout.
 */
package com.miretix.android.bookshop;

import android.view.View;

/**
 * Setting any click listener makes the view clickable, so taps on the layout are consumed here and
 * have no effect.
 */
final class BookShopEmptyClickListener implements View.OnClickListener {
    public static final BookShopEmptyClickListener INSTANCE = new BookShopEmptyClickListener();

    @Override
    public final void onClick(View view) {
        // Intentionally does nothing.
    }
}
