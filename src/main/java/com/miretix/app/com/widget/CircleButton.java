/*
 * A plain FrameLayout with only the inflation constructor, so it is created from XML layouts
 * rather than from code alone.
 */
package com.miretix.app.com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A round button: a frame whose layout gives it an oval background and its content.
 */
public final class CircleButton extends FrameLayout {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
