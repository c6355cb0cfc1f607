/*
 * Shared click listener with an empty body; setting it on a view swallows taps.
 */
package com.miretix.app.litreader.main;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View v) {
    }
}
