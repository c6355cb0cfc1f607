/*
 * Shared click listener whose onClick does nothing, so any view it is set on consumes taps.
 */
package com.miretix.android.translate.page;

import android.view.View;

/** Click listener that does nothing. */
final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
