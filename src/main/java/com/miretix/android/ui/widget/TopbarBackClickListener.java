/*
 * Forwards a click to onBackPressed of the held context, but only when that context is an
 * Activity; with any other context the click does nothing.
 */
package com.miretix.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The bar's default back button: acts as the system Back of the activity that holds the bar.
 */
final class TopbarBackClickListener implements View.OnClickListener {
    private final Context context;

    TopbarBackClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
