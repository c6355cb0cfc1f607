/*
 * Shows a dialog pinned to the bottom center of the screen. Its content view slides up and fades
 * in when shown, and slides down and fades out before the window really closes. Each
 * setContentView overload records the content view, and both animations run on that view. dismiss
 * only starts the out-animation; the listener on that animation calls the platform dismiss once it
 * ends, and isAnimating makes further dismiss calls during those 200 ms do nothing.
 */
package app.common.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.util.DisplayUtils;

import com.miretix.reader.R;

public class BottomSheetDialog extends Dialog {

    /**
     * Set only by the slide-out listener, and true from the start of the out-animation to its end.
     */
    private boolean isAnimating = false;
    private OnShownListener onShownListener;
    private View contentView;

    public BottomSheetDialog(Context context) {
        super(context, R.style.lib_BottomSheet);
    }

    private void slideOut() {
        // With no recorded content view no animation runs. The real dismiss is reached only from
        // the animation listener, so the window then stays open.
        if (contentView == null) return;
        // Moves the view down by its own full height (y goes from 0 to 1 times its height) while
        // alpha goes from 1 to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        // Fill-after holds the view at its moved, transparent end state until the window closes,
        // so it does not flash back into place.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // Posting runs the real dismiss on a later turn of the view's message queue, after
                // onAnimationEnd has returned. An exception from that dismiss is logged as a
                // warning instead of being thrown.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BottomSheetDialog.super.dismiss();
                        } catch (Exception e) {
                            Log.w("QMUIBottomSheet", "dismiss error\n" + Log.getStackTraceString(e));
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        contentView.startAnimation(animationSet);
    }

    private void slideIn() {
        if (contentView == null) return;
        // Mirrors slideOut: the view starts one height below and fully transparent, and ends in
        // place and opaque. There is no listener, so isAnimating stays false while it runs.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation =  new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        contentView.startAnimation(animationSet);
    }

    @Override
    public void dismiss() {
        // A call made while the out-animation runs is ignored, so the animation and the posted
        // dismiss each start once.
        if (isAnimating) return;

        slideOut();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        int displayWidth = DisplayUtils.getDisplayWidth(getContext());
        int displayHeight = DisplayUtils.getDisplayHeight(getContext());
        // The width is the shorter display side, so in landscape the sheet is no wider than in
        // portrait: 2340 x 1080 gives 1080.
        layoutParams.width = displayWidth >= displayHeight ? displayHeight : displayWidth;

        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Because the parent is null, the inflater does not apply layout parameters declared on
        // the layout's root.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void show() {
        super.show();

        // slideIn needs a content view set before show. The listener is called right after the
        // animation starts, not when it ends.
        slideIn();
        if (onShownListener != null) {
            onShownListener.onShown();
        }
    }

    public interface OnShownListener{
        void onShown();
    }
}
