/*
 * Defines four reader color schemes. Each holds a numeric id and eleven color resource ids for
 * text, page background, selection and icon colors. Every getter resolves its resource id to an
 * ARGB int on each call through the application context. getColorFilter builds a per-theme
 * ColorFilter from the resolved background color, and the Companion turns a stored id back into a
 * theme.
 */
package com.miretix.app.reader.read.theme;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.core.content.ContextCompat;

import com.miretix.reader.R;

import app.AppContext;

public enum ReadTheme {
    /**
     * WhiteTheme is also the fallback for unknown ids, and it is the one theme with no color
     * filter.
     */
    WhiteTheme(
            0,
            R.color.font_dark,
            R.color.font_light,
            R.color.theme_bg0,
            R.color.theme_dark_bg0,
            R.color.theme_select_bg0,
            R.color.theme_select_cursor0,
            R.color.theme_select_font0,
            R.color.theme_icon0,
            R.color.theme_icon_bg0,
            R.color.theme_icon_font0,
            R.color.theme_icon_light0
    ),
    YellowTheme(
            1,
            R.color.font_dark,
            R.color.font_light,
            R.color.theme_bg1,
            R.color.theme_dark_bg1,
            R.color.theme_select_bg1,
            R.color.theme_select_cursor1,
            R.color.theme_select_font1,
            R.color.theme_icon1,
            R.color.theme_icon_bg1,
            R.color.theme_icon_font1,
            R.color.theme_icon_light1
    ),
    GreenTheme(
            2,
            R.color.font_dark,
            R.color.font_light,
            R.color.theme_bg2,
            R.color.theme_dark_bg2,
            R.color.theme_select_bg2,
            R.color.theme_select_cursor2,
            R.color.theme_select_font2,
            R.color.theme_icon2,
            R.color.theme_icon_bg2,
            R.color.theme_icon_font2,
            R.color.theme_icon_light2
    ),
    /**
     * The three light themes share font_dark as their dark font color, but DarkTheme uses its own
     * theme_font3.
     */
    DarkTheme(
            3,
            R.color.theme_font3,
            R.color.font_light,
            R.color.theme_bg3,
            R.color.theme_dark_bg3,
            R.color.theme_select_bg3,
            R.color.theme_select_cursor3,
            R.color.theme_select_font3,
            R.color.theme_icon3,
            R.color.theme_icon_bg3,
            R.color.theme_icon_font3,
            R.color.theme_icon_light3
    );

    /**
     * Shared Companion instance; the getters use it only after the constants exist, and the
     * constructor never touches it.
     */
    public static final Companion companion = new Companion();

    /**
     * fromThemeId matches on this field. Here it equals each constant's ordinal, but the lookup
     * uses this field, not the position.
     */
    private final int themeId;
    /**
     * All color fields hold resource ids, not colors; use the getters to get ARGB values.
     */
    private final int fontDarkColor;
    private final int fontLightColor;
    private final int backgroundColor;
    private final int darkBackgroundColor;
    private final int selectBackgroundColor;
    private final int selectCursorColor;
    private final int selectFontColor;
    private final int iconColor;
    private final int iconBackgroundColor;
    private final int iconFontColor;
    private final int iconLightColor;

    ReadTheme(
            int themeId,
            int fontDarkColor,
            int fontLightColor,
            int backgroundColor,
            int darkBackgroundColor,
            int selectBackgroundColor,
            int selectCursorColor,
            int selectFontColor,
            int iconColor,
            int iconBackgroundColor,
            int iconFontColor,
            int iconLightColor
    ) {
        this.themeId = themeId;
        this.fontDarkColor = fontDarkColor;
        this.fontLightColor = fontLightColor;
        this.backgroundColor = backgroundColor;
        this.darkBackgroundColor = darkBackgroundColor;
        this.selectBackgroundColor = selectBackgroundColor;
        this.selectCursorColor = selectCursorColor;
        this.selectFontColor = selectFontColor;
        this.iconColor = iconColor;
        this.iconBackgroundColor = iconBackgroundColor;
        this.iconFontColor = iconFontColor;
        this.iconLightColor = iconLightColor;
    }

    /**
     * Resolves the resource on every call rather than caching it; getColorFilter relies on this
     * for its tint factors.
     */
    public final int getBackgroundColor() {
        return companion.getColorCompat(backgroundColor);
    }

    public final int getDarkBackgroundColor() {
        return companion.getColorCompat(darkBackgroundColor);
    }

    public final int getFontDarkColor() {
        return companion.getColorCompat(fontDarkColor);
    }

    public final int getFontLightColor() {
        return companion.getColorCompat(fontLightColor);
    }

    public final int getIconBackgroundColor() {
        return companion.getColorCompat(iconBackgroundColor);
    }

    public final int getIconColor() {
        return companion.getColorCompat(iconColor);
    }

    public final int getIconFontColor() {
        return companion.getColorCompat(iconFontColor);
    }

    public final int getIconLightColor() {
        return companion.getColorCompat(iconLightColor);
    }

    public final int getSelectBackgroundColor() {
        return companion.getColorCompat(selectBackgroundColor);
    }

    public final int getSelectCursorColor() {
        return companion.getColorCompat(selectCursorColor);
    }

    public final int getSelectFontColor() {
        return companion.getColorCompat(selectFontColor);
    }

    public final ColorFilter getColorFilter() {
        // With no filter, content is drawn in its own colors on the white theme.
        if (this == WhiteTheme) {
            return null;
        }
        // Dark theme inverts the colors, the others tint them with the background color
        float[] colorMatrix = this == DarkTheme
                ? new float[]{
                        -1f, 0f, 0f, 0f, 255f,
                        0f, -1f, 0f, 0f, 255f,
                        0f, 0f, -1f, 0f, 255f,
                        0f, 0f, 0f, 1f, 0f
                }
                : new float[]{
                        Color.red(getBackgroundColor()) / 255f, 0f, 0f, 0f, 0f,
                        0f, Color.green(getBackgroundColor()) / 255f, 0f, 0f, 0f,
                        0f, 0f, Color.blue(getBackgroundColor()) / 255f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f
                };
        // The 4x5 matrix maps each channel as out = a*R + b*G + c*B + d*A + e. When inverting, red
        // 200 becomes -200 + 255 = 55 and alpha is unchanged. When tinting with a background red
        // of 240, the factor is 240/255, so a white pixel's red 255 becomes 240 while black stays
        // 0; white areas take on the background color.
        ColorMatrix matrix = new ColorMatrix(colorMatrix);
        if (this == DarkTheme) {
            ColorMatrix saturation = new ColorMatrix();
            // preConcat applies this step first, so colors are cut to 10% saturation before they
            // are inverted, giving near-gray inverted content.
            saturation.setSaturation(0.1f);
            matrix.preConcat(saturation);
        }
        return new ColorMatrixColorFilter(matrix);
    }

    public final int getThemeId() {
        return themeId;
    }

    public static final class Companion {
        private Companion() {
        }

        private final int getColorCompat(int resId) {
            return ContextCompat.getColor(AppContext.getContext(), resId);
        }

        /**
         * Linear search over the four constants; an id with no match, such as -1 or 4, yields
         * WhiteTheme instead of null.
         */
        public final ReadTheme fromThemeId(int id) {
            for (ReadTheme theme : ReadTheme.values()) {
                if (theme.getThemeId() == id) {
                    return theme;
                }
            }
            return WhiteTheme;
        }
    }
}
