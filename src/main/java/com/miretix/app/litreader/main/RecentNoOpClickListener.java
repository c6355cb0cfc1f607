package com.miretix.app.litreader.main;

import android.view.View;

// Consumes clicks so they do not reach the views underneath.
final class RecentNoOpClickListener implements View.OnClickListener {
    /**
     * One stateless instance serves every view that needs to swallow clicks.
     */
    public static final RecentNoOpClickListener INSTANCE = new RecentNoOpClickListener();

    RecentNoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
