/*
 * Click listener that does nothing, shared through INSTANCE so that a view swallows taps.
 */
package com.miretix.app.litreader.main;

import android.view.View;

final class LoadNoOpClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
    }

    public static final LoadNoOpClickListener INSTANCE = new LoadNoOpClickListener();
}
