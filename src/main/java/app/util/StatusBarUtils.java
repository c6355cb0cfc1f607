/*
 * Bar heights come from the android package's dimen resources, looked up by name. hasNavigationBar
 * compares the display's full size with the size left to the app.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes of the system bars, read from the platform's own dimensions.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    /**
     * True when the screen is taller or wider than the window's content, the space the navigation
     * bar takes.
     */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        // getRealMetrics covers the whole display, system decorations included; getMetrics covers
        // only the part the app may use.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        // For example, a real height of 2340 against a shown height of 2214 gives true. The width
        // test catches a bar placed at the side in landscape.
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
