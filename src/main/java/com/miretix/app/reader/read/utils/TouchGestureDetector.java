/*
 * Turns a view's touch stream into tap, double-tap, long-press, drag and release callbacks on a
 * GestureCallback. The owner must pass each MotionEvent to onTouchEvent. Timing uses the view's
 * own queue: a long press is posted on down, and with double taps enabled a single tap is posted
 * on up and withdrawn if another down comes first. The long press fires through performLongClick,
 * which reaches onLongClick and the callback's onLongPress. Its result decides whether later moves
 * and the release go to the long-press callbacks.
 */
package com.miretix.app.reader.read.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchGestureDetector implements View.OnLongClickListener {
    private volatile LongPressRunnable longPressRunnable;
    private volatile SingleTapRunnable singleTapRunnable;
    private volatile boolean tapPending;
    private volatile boolean doubleTapPending;
    /**
     * An empty default callback lets events be handled before setCallback without null checks.
     */
    private GestureCallback callback = new GestureCallback() {
    };
    private int downX;
    private int downY;
    private int rawDownX;
    private int rawDownY;
    private View view;
    private volatile boolean longPressTriggered;

    public TouchGestureDetector(View view) {
        view.setOnLongClickListener(this);
        this.view = view;
    }

    private void scheduleLongPress() {
        longPressTriggered = false;
        tapPending = false;
        if (longPressRunnable == null) {
            longPressRunnable = new LongPressRunnable();
        }
        // The delay is twice the system long-press timeout, so with a 500 ms timeout the long
        // press fires after 1000 ms.
        view.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() * 2);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int rx = (int) event.getRawX();
        int ry = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while a single tap is still pending starts a double tap
                if (singleTapRunnable != null) {
                    view.removeCallbacks(singleTapRunnable);
                    singleTapRunnable = null;
                    doubleTapPending = true;
                } else {
                    scheduleLongPress();
                    tapPending = true;
                }
                // The saved down point feeds onDragStart, onLongPress and the delayed single tap.
                downX = x;
                downY = y;
                rawDownX = rx;
                rawDownY = ry;
                break;

            case MotionEvent.ACTION_MOVE:
                ViewConfiguration vc = ViewConfiguration.get(view.getContext());
                // Checked per axis from the down point. With a slop of 8 px, moving 10 px sideways
                // counts as leaving the slop, and it ends any double tap.
                boolean hasMovedBeyondSlop = Math.abs(downX - x) > vc.getScaledTouchSlop() || Math.abs(downY - y) > vc.getScaledTouchSlop();
                if (hasMovedBeyondSlop) {
                    doubleTapPending = false;
                }
                if (longPressTriggered) {
                    callback.onLongPressMove(x, y, rx, ry);
                } else {
                    // The first move past the slop turns a pending tap into a drag: the delayed
                    // tap and the long press are withdrawn, and the drag starts at the down point.
                    if (tapPending && hasMovedBeyondSlop) {
                        if (singleTapRunnable != null) {
                            view.removeCallbacks(singleTapRunnable);
                            singleTapRunnable = null;
                        }
                        if (longPressRunnable != null) {
                            view.removeCallbacks(longPressRunnable);
                        }
                        callback.onDragStart(downX, downY, rawDownX, rawDownY);

                        tapPending = false;
                    }
                    // Moves within the slop while a tap is pending are not reported.
                    if (!tapPending) {
                        callback.onMove(x, y, rx, ry);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                doubleTapPending = false;
                tapPending = false;
                longPressTriggered = false;
                if (singleTapRunnable != null) {
                    view.removeCallbacks(singleTapRunnable);
                    singleTapRunnable = null;
                }
                if (longPressRunnable != null) {
                    view.removeCallbacks(longPressRunnable);
                    longPressRunnable = null;
                }
                callback.onCancel();
                break;

            case MotionEvent.ACTION_UP:
                // Precedence on release is double tap, then long press, then a tap or, after a
                // drag, a plain release.
                if (doubleTapPending) {
                    callback.onDoubleTapUp(x, y, rx, ry);
                } else if (longPressTriggered) {
                    callback.onLongPressUp(x, y, rx, ry);
                } else {
                    if (longPressRunnable != null) {
                        view.removeCallbacks(longPressRunnable);
                        longPressRunnable = null;
                    }
                    if (tapPending) {
                        // Delay the single tap so that a following tap can still become a double tap
                        if (callback.isDoubleTapEnabled()) {
                            if (singleTapRunnable == null) {
                                singleTapRunnable = new SingleTapRunnable();
                            }
                            view.postDelayed(singleTapRunnable, ViewConfiguration.getDoubleTapTimeout());
                        } else {
                            callback.onSingleTap(x, y, rx, ry);
                        }
                    } else {
                        callback.onRelease(x, y, rx, ry);
                    }
                }

                // Cleared for the next gesture; a posted single tap still fires later on its own.
                doubleTapPending = false;
                tapPending = false;
                break;
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Reports the down point, not where the finger is now, when the posted long press runs.
        return callback.onLongPress(downX, downY, rawDownX, rawDownY);
    }

    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // A true result from onLongPress marks the long press as taken, so later moves and the
            // release go to the long-press callbacks.
            if (view.performLongClick()) {
                longPressTriggered = true;
            }
        }
    }

    private class SingleTapRunnable implements Runnable {
        @Override
        public void run() {
            callback.onSingleTap(downX, downY, rawDownX, rawDownY);

            tapPending = false;
            singleTapRunnable = null;
        }
    }
}
