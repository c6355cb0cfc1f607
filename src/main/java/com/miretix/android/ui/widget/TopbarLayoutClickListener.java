/*
 * A stateless no-op click listener, so one shared INSTANCE serves every bar.
 */
package com.miretix.android.ui.widget;

import android.view.View;

/**
 * Ignores clicks, so taps on the bar do not fall through to the views below it.
 */
final class TopbarLayoutClickListener implements View.OnClickListener {
    static final TopbarLayoutClickListener INSTANCE = new TopbarLayoutClickListener();

    @Override
    public final void onClick(View view) {
    }
}
