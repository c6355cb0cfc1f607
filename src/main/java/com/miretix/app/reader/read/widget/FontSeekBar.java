/*
 * Progress runs from 0 to MAX_SIZE - MIN_SIZE, and the size is progress plus MIN_SIZE. The bar is
 * its own change listener and reports only when a drag ends. increase and decrease go through
 * changeBy, which reports only when clamping lets the size actually change.
 */
package com.miretix.app.reader.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The reading menu's text-size bar: its progress is a text size in dp, clamped to
 * MIN_SIZE..MAX_SIZE. The listener hears the sizes the user picks (a drag, once it ends, and each
 * increase / decrease), not the size set through setFontSize.
 */
public final class FontSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public static final int MIN_SIZE = 12;
    public static final int MAX_SIZE = 40;
    public static final int STEP = 2;

    private Function1<? super Integer, Unit> fontSizeChangeListener;

    public FontSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Max is 40 - 12 = 28, so progress 0 means 12 dp and progress 28 means 40 dp.
        setMax(MAX_SIZE - MIN_SIZE);
        // SeekBar holds one change listener, so setting another from outside would replace this
        // one and stop the drag-end reports.
        super.setOnSeekBarChangeListener(this);
    }

    public final int getFontSize() {
        return getProgress() + MIN_SIZE;
    }

    /**
     * Shows the size (clamped) without telling the listener.
     */
    public final void setFontSize(int size) {
        setProgress(Math.max(MIN_SIZE, Math.min(MAX_SIZE, size)) - MIN_SIZE);
    }

    public final void setFontSizeChangeListener(Function1<? super Integer, Unit> listener) {
        this.fontSizeChangeListener = listener;
    }

    /**
     * One step larger; at the largest size nothing changes and nothing is told.
     */
    public final void increase() {
        changeBy(STEP);
    }

    /**
     * One step smaller; at the smallest size nothing changes and nothing is told.
     */
    public final void decrease() {
        changeBy(-STEP);
    }

    private void changeBy(int delta) {
        // For example, at 39 an increase sets 41, which clamps to 40; that differs from 39, so 40
        // is reported. At 40 the size stays 40 and nothing is reported.
        int before = getFontSize();
        setFontSize(before + delta);
        if (getFontSize() != before) {
            notifySize();
        }
    }

    private void notifySize() {
        if (fontSizeChangeListener != null) {
            fontSizeChangeListener.invoke(getFontSize());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        notifySize();
    }
}
