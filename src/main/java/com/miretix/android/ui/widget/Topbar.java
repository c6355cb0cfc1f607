/*
 * Builds a title bar from lib_layout_topbar and applies styled attributes once in the constructor:
 * title text, visibility, color, gravity and padding, back button tint, visibility and click
 * handling, background, divider and optional status bar padding. Later calls to setTitle,
 * setColors and setBackListener change the same child views afterwards. Every child lookup goes
 * through findCachedView. The ToastHost methods delegate to ToastHost.ToastHostHelper, and
 * resolveColor and resolveDimen supply the constructor's default values.
 */
package com.miretix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StatusBarUtils;
import app.util.ToastHost;

import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * A title bar with a back button and an optional divider. It is configured from R.styleable.Topbar
 * attributes and can be recolored later through setColors.
 */
public final class Topbar extends FrameLayout implements ToastHost {
    /**
     * Maps view ids to found child views, filled lazily by findCachedView.
     */
    private HashMap viewCache;

    public Topbar(Context context) {
        this(context, null, 0, 6, null);
    }

    public Topbar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Bit 2 of mask nulls the attribute set and bit 4 zeroes defStyleAttr; the short constructors
     * pass 6 and 4.
     */
    public Topbar(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Overrides the background, title and back-icon colors that the constructor took from the
     * attributes.
     */
    public final void setColors(int backgroundColor, int titleColor, int iconColor) {
        ((FrameLayout) findCachedView(R.id.topbarMainLayout)).setBackgroundColor(backgroundColor);
        ((TextView) findCachedView(R.id.titleTextTopBar)).setTextColor(titleColor);
        ((ImageView) findCachedView(R.id.btnBackTopBar)).setColorFilter(iconColor);
    }

    public int resolveColor(int id) {
        return ToastHost.ToastHostHelper.getColor(this, id);
    }

    public int resolveDimen(int value) {
        return ToastHost.ToastHostHelper.dpToPx(this, value);
    }

    /**
     * Toasts are enabled exactly when the helper reports a network connection.
     */
    @Override
    public boolean isToastEnabled() {
        return ToastHost.ToastHostHelper.isNetworkAvailable(this);
    }

    @Override
    public Context getHostContext() {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        return context;
    }

    public final String getTitleText() {
        TextView textView = (TextView) findCachedView(R.id.titleTextTopBar);
        Intrinsics.checkExpressionValueIsNotNull(textView, "titleTextTopBar");
        return textView.getText().toString();
    }

    /**
     * Replaces the back click listener the constructor attached when the back button is shown.
     */
    public final void setBackListener(Function1<? super View, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        ((ImageView) findCachedView(R.id.btnBackTopBar)).setOnClickListener(new BackClickListener(listener));
    }

    public final void setTitle(int resId) {
        ((TextView) findCachedView(R.id.titleTextTopBar)).setText(resId);
    }

    public final void setTitle(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        TextView textView = (TextView) findCachedView(R.id.titleTextTopBar);
        Intrinsics.checkExpressionValueIsNotNull(textView, "titleTextTopBar");
        textView.setText(text);
    }

    public Topbar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        View.inflate(context, R.layout.lib_layout_topbar, this);
        // The TypedArray is read by every step below and recycled only after the last read.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.Topbar, defStyleAttr, 0);
        String title = attributes.getString(R.styleable.Topbar_topbar_title);
        // A missing title attribute reads as null and is shown as an empty title.
        if (title == null) {
            title = "";
        }
        TextView textView = (TextView) findCachedView(R.id.titleTextTopBar);
        Intrinsics.checkExpressionValueIsNotNull(textView, "titleTextTopBar");
        textView.setText(title);
        boolean titleVisible = attributes.getBoolean(R.styleable.Topbar_topbar_title_show, true);
        TextView textView2 = (TextView) findCachedView(R.id.titleTextTopBar);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "titleTextTopBar");
        // Starts as GONE and becomes VISIBLE only when the divider attribute or resource default
        // says so.
        int dividerVisibility = View.GONE;
        // A hidden title is GONE, so it takes no space.
        textView2.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        int color = attributes.getColor(R.styleable.Topbar_topbar_title_color, resolveColor(R.color.app_bar_font_color));
        ((TextView) findCachedView(R.id.titleTextTopBar)).setTextColor(color);
        int gravity = attributes.getInt(R.styleable.Topbar_topbar_title_gravity, 0);
        TextView textView3 = (TextView) findCachedView(R.id.titleTextTopBar);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "titleTextTopBar");
        // Gravity 0 centers the title; any other value aligns it left and centers it vertically.
        textView3.setGravity(gravity == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The default left padding is 60 passed through resolveDimen; the float is truncated by
        // the int cast below, so 157.5 becomes 157.
        float paddingLeft = attributes.getDimension(R.styleable.Topbar_topbar_title_padding_left, (float) resolveDimen(60));
        float paddingRight = attributes.getDimension(R.styleable.Topbar_topbar_title_padding_right, 0.0f);
        ((TextView) findCachedView(R.id.titleTextTopBar)).setPadding((int) paddingLeft, 0, (int) paddingRight, 0);
        ((ImageView) findCachedView(R.id.btnBackTopBar)).setColorFilter(attributes.getColor(R.styleable.Topbar_topbar_back_color, resolveColor(R.color.app_bar_icon_color)));
        boolean backVisible = attributes.getBoolean(R.styleable.Topbar_topbar_back_show, true);
        ImageView imageView = (ImageView) findCachedView(R.id.btnBackTopBar);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "btnBackTopBar");
        imageView.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        // The default click listener is attached only to a visible back button.
        if (backVisible) {
            ((ImageView) findCachedView(R.id.btnBackTopBar)).setOnClickListener(new TopbarBackClickListener(context));
        }
        ((FrameLayout) findCachedView(R.id.topbarMainLayout)).setBackgroundColor(attributes.getColor(R.styleable.Topbar_topbar_bg_color, resolveColor(R.color.app_bar_color)));
        // Without the attribute, the default comes from the top_bar_divide_show boolean resource.
        boolean dividerVisible = attributes.getBoolean(R.styleable.Topbar_topbar_divider_show, context.getResources().getBoolean(R.bool.top_bar_divide_show));
        View divider = findCachedView(R.id.divideViewTopbar);
        Intrinsics.checkExpressionValueIsNotNull(divider, "divideViewTopbar");
        if (dividerVisible) {
            dividerVisibility = View.VISIBLE;
        }
        divider.setVisibility(dividerVisibility);
        // When set, the main layout gets top padding equal to the status bar height so the content
        // sits below it.
        if (attributes.getBoolean(R.styleable.Topbar_topbar_fits_status_bar, false)) {
            ((FrameLayout) findCachedView(R.id.topbarMainLayout)).setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
        }
        attributes.recycle();
        ((FrameLayout) findCachedView(R.id.topbarMainLayout)).setOnClickListener(TopbarLayoutClickListener.INSTANCE);
    }
}
