package com.miretix.app.litreader.main;

import android.view.View;

//拦截点击，防止点击穿透到下层视图
// Consumes clicks so they do not reach the views underneath.
/**
 * Shared listener that ignores clicks. Setting it still makes a view clickable, so the view
 * consumes taps.
 */
final class NoOpClickListener implements View.OnClickListener {
    /**
     * One stateless instance serves every view that needs it.
     */
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    NoOpClickListener() {
    }

    /**
     * The empty body consumes the click so it never reaches the views underneath.
     */
    @Override
    public final void onClick(View v) {
    }
}
