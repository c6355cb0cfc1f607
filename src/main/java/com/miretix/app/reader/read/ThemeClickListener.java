/*
 * Handles a click on one theme button. It logs the chosen theme's name and tints the toolbar theme
 * icon with that theme's light colour right away. It then stores the theme in the settings model;
 * the overlay's full restyle is left to ReadSettingFragment's theme observer, not done here.
 */
package com.miretix.app.reader.read;

import com.miretix.reader.R;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.miretix.app.reader.read.theme.ReadTheme;


import kotlin.Pair;
import kotlin.TuplesKt;

final class ThemeClickListener implements OnClickListener {
    final ReadTheme theme;

    final ReadSettingFragment fragment;

    ThemeClickListener(ReadTheme theme, ReadSettingFragment fragment) {
        super();
        this.theme = theme;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        this.fragment.trackEvent("read_theme_click", new Pair[]{TuplesKt.to("theme", this.theme.name())});

        ImageView btnTheme = (ImageView)this.fragment.findCachedView(R.id.btnTheme);
        int readThemeColor = this.theme.getIconLightColor();

        btnTheme.setColorFilter(readThemeColor);
        ReadSettingFragment.readSettingModelOf(this.fragment).setTheme(this.theme);
    }
}
