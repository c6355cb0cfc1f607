/*
 * Turns the raw touch stream into higher-level finger callbacks for subclasses: single tap, double
 * tap, long press, press, move and release. Each DOWN posts a delayed long-click check. A later
 * UP, a move past the touch slop or a CANCEL decides which callback fires. The volatile flags and
 * the two reusable runnables hold the gesture state between events. The runnables run later
 * through the view's message queue, so they rely on the stored DOWN coordinates.
 */
package org.geometerplus.zlibrary.text.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class FingerActionView extends View implements View.OnLongClickListener {

	/**
	 * Set only when performLongClick reports that the long press was handled; while it is true,
	 * moves and the final UP go to the after-long-press callbacks.
	 */
	private volatile boolean myLongClickPerformed;
	/**
	 * Set when a DOWN arrives while a deferred single tap is still queued; cleared on every UP, on
	 * CANCEL and by a move beyond the slop.
	 */
	private volatile boolean myPendingDoubleTap;
	/**
	 * True from a fresh DOWN until the finger moves beyond the slop, lifts, or the deferred single
	 * tap runs; while it is true, no press or move callbacks fire.
	 */
	private volatile boolean myPendingPress;
	private volatile ShortClickRunnable myPendingShortClickRunnable;
	private volatile LongClickRunnable myPendingLongClickRunnable;

	/**
	 * Coordinates of the last DOWN, used by the delayed runnables and by onLongClick, which have
	 * no event of their own.
	 */
	private int myPressedX, myPressedY;

	public FingerActionView(Context context) {
		super(context);
		initView();
	}

	public FingerActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FingerActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public FingerActionView(Context context, AttributeSet attrs, int defStyle, int defStyleResId) {
		super(context, attrs, defStyle, defStyleResId);
		initView();
	}

	private void initView() {
		setDrawingCacheEnabled(false);
		// Registering itself means performLongClick in LongClickRunnable routes to onLongClick and
		// so to onFingerLongPress.
		setOnLongClickListener(this);
	}

	private class ShortClickRunnable implements Runnable {
		public void run() {
			onFingerSingleTap(myPressedX, myPressedY);
			myPendingPress = false;
			myPendingShortClickRunnable = null;
		}
	}

	private class LongClickRunnable implements Runnable {
		public void run() {
			// A true result from onFingerLongPress, passed back through onLongClick, marks the
			// current gesture as a long press.
			if (performLongClick()) {
				myLongClickPerformed = true;
			}
		}
	}

	private void postLongClickRunnable() {
		myLongClickPerformed = false;
		myPendingPress = false;
		if (myPendingLongClickRunnable == null) {
			myPendingLongClickRunnable = new LongClickRunnable();
		}
		// Fires at twice the system long-press timeout; with a 500 ms timeout that is 1000 ms
		// after DOWN, unless UP, a large move or CANCEL removes it first.
		postDelayed(myPendingLongClickRunnable, 2 * ViewConfiguration.getLongPressTimeout());
	}

	public boolean onLongClick(View v) {
		return onFingerLongPress(myPressedX, myPressedY);
	}

	/**
	 * Returning true makes single taps wait for the double-tap timeout, so that a second tap can
	 * turn them into a double tap.
	 */
	public boolean isDoubleTapSupported() {
		return false;
	}

	/**
	 * 监听Android系统屏幕触摸消息
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A second DOWN inside the double-tap window drops the queued single tap and posts no
			// long-click check for this touch.
			if (myPendingShortClickRunnable != null) {
				removeCallbacks(myPendingShortClickRunnable);
				myPendingShortClickRunnable = null;
				myPendingDoubleTap = true;
			} else {
				postLongClickRunnable();
				myPendingPress = true;
			}
			myPressedX = x;
			myPressedY = y;
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (myPendingDoubleTap) {
				onFingerDoubleTap(x, y);
			} else if (myLongClickPerformed) {
				onFingerReleaseAfterLongPress(x, y);
			} else {//单机事件
				if (myPendingLongClickRunnable != null) {
					removeCallbacks(myPendingLongClickRunnable);
					myPendingLongClickRunnable = null;
				}

				if (myPendingPress) {
					// With a 300 ms double-tap timeout, a DOWN within 300 ms cancels this runnable
					// and the next UP reports a double tap instead.
					if (isDoubleTapSupported()) {
						if (myPendingShortClickRunnable == null) {
							myPendingShortClickRunnable = new ShortClickRunnable();
						}
						postDelayed(myPendingShortClickRunnable,
								ViewConfiguration.getDoubleTapTimeout());
					} else {
						onFingerSingleTap(x, y);//界面响应单机事件
					}
				} else {
					// Reached when an earlier move beyond the slop has already ended the pending
					// press.
					onFingerRelease(x, y);//界面响应Release事件
				}
			}
			myPendingDoubleTap = false;
			myPendingPress = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final ViewConfiguration config = ViewConfiguration.get(getContext());
			final int slop = config.getScaledTouchSlop();
			// True when either axis moved more than the slop; with slop 8, going from (100,100) to
			// (110,100) gives 10 > 8.
			final boolean isAMinorMove = (Math.abs(myPressedX - x) > slop)
					|| (Math.abs(myPressedY - y) > slop);
			if (isAMinorMove) {
				myPendingDoubleTap = false;
			}
			if (myLongClickPerformed) {
				onFingerMoveAfterLongPress(x, y);
			} else {
				if (myPendingPress) {
					if (isAMinorMove) {
						if (myPendingShortClickRunnable != null) {
							removeCallbacks(myPendingShortClickRunnable);
							myPendingShortClickRunnable = null;
						}
						if (myPendingLongClickRunnable != null) {
							removeCallbacks(myPendingLongClickRunnable);
						}
						// The press is reported at the original DOWN point, and the move to the
						// current point follows in the same event.
						onFingerPress(myPressedX, myPressedY);
						myPendingPress = false;
					}
				}
				if (!myPendingPress) {
					onFingerMove(x, y);
				}
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			myPendingDoubleTap = false;
			myPendingPress = false;
			myLongClickPerformed = false;
			if (myPendingShortClickRunnable != null) {
				removeCallbacks(myPendingShortClickRunnable);
				myPendingShortClickRunnable = null;
			}
			if (myPendingLongClickRunnable != null) {
				removeCallbacks(myPendingLongClickRunnable);
				myPendingLongClickRunnable = null;
			}
			onFingerEventCancelled();
			break;
		}
		}
		// Consuming every action keeps the whole gesture stream coming to this view.
		return true;
	}

	/**
	 * 界面响应长按事件
	 * @return	作为onLongClick的返回值
	 */
	public abstract boolean onFingerLongPress(int x, int y);
	
	/**
	 * ACTION_CANCEL触发该事件
	 */
	public abstract void onFingerEventCancelled();
	
	
	/**
	 * ACTION_UP触发该事件
	 */
	public abstract void onFingerSingleTap(int x, int y);
	
	/**
	 * ACTION_MOVE触发该事件
	 */
	public abstract void onFingerPress(int x, int y);
	
	/**
	 * ACTION_MOVE触发该事件
	 */
	public abstract void onFingerMove(int x, int y);
	
	public abstract void onFingerRelease(int x, int y);
	
	public abstract void onFingerDoubleTap(int x, int y);
	
	public abstract void onFingerMoveAfterLongPress(int x, int y);
	
	public abstract void onFingerReleaseAfterLongPress(int x, int y);
}
