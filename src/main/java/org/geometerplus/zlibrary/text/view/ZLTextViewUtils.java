/*
 * Gives the text view its settings: two-column mode, column gap, highlight colours, the style
 * collection and image colour adjustment come from the shared view and image options, while
 * margins and image fitting are fixed constants. Also tests strings for text direction using
 * Character.getDirectionality codes.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.fbreader.fbreader.OptionsFactory;
import org.geometerplus.fbreader.fbreader.options.ImageOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ZLTextViewUtils {

    /**
     * Fetched once when the class loads; each getter reads the option's current value on every
     * call.
     */
    private static ViewOptions myViewOptions = OptionsFactory.INSTANCE.ViewOptions;
    private static ImageOptions imageOptions = OptionsFactory.INSTANCE.ImageOptions;

    public static boolean enableTwoColumnView() {
        return myViewOptions.TwoColumnView.getValue();
    }

    public static ZLPaintContext.ColorAdjustingMode getAdjustingModeForImages() {
        // When images match the background, they are darkened for the profile named "defaultLight"
        // and lightened for any other profile.
        if (imageOptions.MatchBackground.getValue()) {
            return "defaultLight".equals(
                    myViewOptions.getColorProfile().Name
            ) ?
                    ZLPaintContext.ColorAdjustingMode.DARKEN_TO_BACKGROUND :
                    ZLPaintContext.ColorAdjustingMode.LIGHTEN_TO_BACKGROUND;
        }
        return ZLPaintContext.ColorAdjustingMode.NONE;
    }

    public static int getBottomMargin() {
        return 0;
    }

    public static ZLColor getHighlightingBackgroundColor() {
        return myViewOptions.getColorProfile().HighlightingBackgroundOption.getValue();
    }

    public static ZLColor getHighlightingForegroundColor() {
        return myViewOptions.getColorProfile().HighlightingForegroundOption.getValue();
    }

    public static ZLTextViewBase.ImageFitting getImageFitting() {
        return ZLTextViewBase.ImageFitting.covers;
    }

    public static int getLeftMargin() {
        return 0;
    }

    public static int getRightMargin() {
        return 0;
    }

    public static int getSpaceBetweenColumns() {
        return myViewOptions.SpaceBetweenColumns.getValue();
    }

    public static ZLTextStyleCollection getTextStyleCollection() {
        return myViewOptions.getTextStyleCollection();
    }

    public static int getTopMargin() {
        return 0;
    }

    /**
     * Returns true at the first character whose directionality code is one of the three checked;
     * an empty string gives false.
     */
    public static boolean isLtr(String str) {
        for (char c : str.toCharArray()) {
            byte b = Character.getDirectionality(c);
            if (b == 0 || b == 14 || b == 15) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRtl(String str) {
        for (char c : str.toCharArray()) {
            byte b = Character.getDirectionality(c);
            if (b == 1 || b == 2 || b == 16 || b == 17) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any right-to-left character gives true; otherwise the given flag is kept unless it is true
     * and the string contains a left-to-right character, which gives false. An empty string gives
     * the flag unchanged.
     */
    public static boolean isRtl(boolean isRtl, String str) {
        if (isRtl(str)) {
            return true;
        } else if (!isRtl || !isLtr(str)) {
            return isRtl;
        } else {
            return false;
        }
    }

    public static int maxSelectionDistance() {
        // Scales with screen density, e.g. 320 DPI gives 16.
        return ZLibrary.Instance().getDisplayDPI() / 20;
    }
}
