/*
 * Stand-in for the NavigationTabStrip library view (not served here): a row of equal tabs with
 * their titles, a strip under the chosen tab, active / inactive / strip colours, and a listener
 * told of each tab chosen by a tap or by setTabIndex. Titles come from the layout's nts_titles
 * array. No animation: both listener calls come at once.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miretix.reader.R;

public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles = new String[0];
    private int tabIndex = -1;
    private int activeColor = Color.WHITE;
    private int inactiveColor = Color.GRAY;
    private OnTabStripSelectedIndexListener listener;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        stripPaint.setColor(Color.WHITE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationTabStrip);
        try {
            int titlesRes = a.getResourceId(R.styleable.NavigationTabStrip_nts_titles, 0);
            if (titlesRes != 0) {
                titles = context.getResources().getStringArray(titlesRes);
            }
            activeColor = a.getColor(R.styleable.NavigationTabStrip_nts_active_color, activeColor);
            inactiveColor = a.getColor(R.styleable.NavigationTabStrip_nts_inactive_color, inactiveColor);
            stripPaint.setColor(a.getColor(R.styleable.NavigationTabStrip_nts_color, stripPaint.getColor()));
        } finally {
            a.recycle();
        }
        if (titles.length > 0) {
            tabIndex = 0;
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Chooses a tab (ignored when out of range) and tells the listener.
     */
    public void setTabIndex(int index, boolean force) {
        // The force flag is ignored here; in the library it sets the tab without the strip's
        // animation.
        if (index < 0 || index >= titles.length) {
            return;
        }
        tabIndex = index;
        invalidate();
        if (listener != null) {
            listener.onStartTabSelected(titles[index], index);
            listener.onEndTabSelected(titles[index], index);
        }
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        invalidate();
    }

    public void setStripColor(int color) {
        stripPaint.setColor(color);
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        float baseline = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == tabIndex ? activeColor : inactiveColor);
            canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, titlePaint);
        }
        if (tabIndex >= 0) {
            float stripHeight = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tabWidth * tabIndex, getHeight() - stripHeight, tabWidth * (tabIndex + 1),
                    getHeight(), stripPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (titles.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / ((float) getWidth() / titles.length));
            setTabIndex(Math.max(0, Math.min(index, titles.length - 1)), false);
            performClick();
        }
        return true;
    }
}
