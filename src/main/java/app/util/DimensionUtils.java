/*
 * Converts sizes to pixels for a given context, either from a dimension resource or from a dp
 * count scaled by the display density.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import kotlin.jvm.internal.Intrinsics;

public final class DimensionUtils {
    public static final DimensionUtils INSTANCE = new DimensionUtils();

    private DimensionUtils() {
    }

    public final int getDimensionPixelSize(Context context, int resource) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context.getResources().getDimensionPixelSize(resource);
    }

    public final int dpToPx(Context context, int dp) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        // The cast truncates and does no rounding: 3 dp at density 1.5 gives 4.5, returned as 4.
        return (int) (((float) dp) * resources.getDisplayMetrics().density);
    }
}
