/*
 * Shared, stateless click listener that does nothing; DownloadFragment attaches it to its main
 * layout.
 */
package com.miretix.android.bookshop;

import android.view.View;

/**
 * Setting a click listener makes the layout clickable, so taps on it are consumed with no effect.
 */
final class DownloadEmptyClickListener implements View.OnClickListener {
    public static final DownloadEmptyClickListener INSTANCE = new DownloadEmptyClickListener();

    @Override
    public final void onClick(View view) {
        // Intentionally does nothing.
    }
}
