/*
 * Shows a centered dialog with the loading layout, which a touch outside does not close. The
 * constructor sets the content and the outside-touch rule, and onCreate then sizes the window to
 * wrap its content and centers it.
 */
package app.common.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingDialog extends Dialog {

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        Intrinsics.checkNotNullParameter(context, "context");
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.lib_dialog_loading);
    }

    public LoadingDialog(Context context, int themeResId, int mask, DefaultConstructorMarker marker) {
        // If mask has bit value 2 set, the default loading style replaces themeResId: mask 2 picks
        // R.style.lib_LoadingDialog, and mask 0 keeps the given theme. The marker is not read.
        this(context, (mask & 2) != 0 ? R.style.lib_LoadingDialog : themeResId);
    }
}
