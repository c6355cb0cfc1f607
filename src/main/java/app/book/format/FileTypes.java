package app.book.format;

import app.AppContext;

import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;

public final class FileTypes {
    /**
     * A resource id of 0 falls back to app_color before the color is resolved.
     */
    public static final int getTypeColor(BookFormat $this$typeColor) {
        Intrinsics.checkParameterIsNotNull($this$typeColor, "$this$typeColor");
        int colorRes = FileTypes.getTypeColorId($this$typeColor);
        return AppContext.getContext().getColor(colorRes == 0 ? R.color.app_color : colorRes);
    }

    public static final int getTypeColorId(BookFormat $this$typeColorId) {
        Intrinsics.checkParameterIsNotNull($this$typeColorId, "$this$typeColorId");
        FileStyle style = (FileStyle) FileStyle.REGISTRY.getDataMap().get($this$typeColorId);
        // Formats with no registered style use app_color.
        return style != null ? style.getColorRes() : R.color.app_color;
    }

    /** The holders' name for getTypeImgRes. */
    public static final int getTypeIconRes(BookFormat type) {
        return getTypeImgRes(type);
    }

    public static final int getTypeImgRes(BookFormat $this$typeImgRes) {
        Intrinsics.checkParameterIsNotNull($this$typeImgRes, "$this$typeImgRes");
        FileStyle style = (FileStyle) FileStyle.REGISTRY.getDataMap().get($this$typeImgRes);
        // 0 means no icon. This applies to Directory, Other and any format without a style.
        return style != null ? style.getImageRes() : 0;
    }
}
