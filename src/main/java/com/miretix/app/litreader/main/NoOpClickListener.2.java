package com.miretix.app.litreader.main;

import android.view.View;

// Consumes clicks so they do not reach the views underneath.
final class NoOpClickListener implements View.OnClickListener {
    /**
     * One stateless instance serves every view that needs it.
     */
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
