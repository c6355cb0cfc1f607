/*
 * Turns a BookFormat into list styling by looking it up in FileStyle.REGISTRY. getTypeColorId
 * picks the style's color resource, and getTypeColor resolves that id to a color int through the
 * context held by AppContext. getTypeImgRes, also called as getTypeIconRes, picks the style's
 * image.
 */
package app.book.format;

import app.AppContext;

import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;

public final class FileTypes {
    /**
     * A resource id of 0 falls back to app_color before the color is resolved.
     */
    public static final int getTypeColor(BookFormat type) {
        // A null type throws here, before any registry lookup.
        Intrinsics.checkParameterIsNotNull(type, "$this$typeColor");
        int colorRes = FileTypes.getTypeColorId(type);
        // Resolving the color needs AppContext to be bound first, as it is once AppCore has run.
        return AppContext.getContext().getColor(colorRes == 0 ? R.color.app_color : colorRes);
    }

    public static final int getTypeColorId(BookFormat type) {
        Intrinsics.checkParameterIsNotNull(type, "$this$typeColorId");
        FileStyle style = FileStyle.REGISTRY.getDataMap().get(type);
        // Formats with no registered style use app_color.
        return style != null ? style.getColorRes() : R.color.app_color;
    }

    /** The holders' name for getTypeImgRes. */
    public static final int getTypeIconRes(BookFormat type) {
        return getTypeImgRes(type);
    }

    public static final int getTypeImgRes(BookFormat type) {
        Intrinsics.checkParameterIsNotNull(type, "$this$typeImgRes");
        FileStyle style = FileStyle.REGISTRY.getDataMap().get(type);
        // 0 means no icon. This applies to Directory, Other and any format without a style.
        return style != null ? style.getImageRes() : 0;
    }
}
