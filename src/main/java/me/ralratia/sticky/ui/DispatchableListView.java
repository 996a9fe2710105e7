/*
 * A ListView that keeps the latest touch event, lets an outside listener take over touch dispatch,
 * and scrolls itself in steps while a position given to runAutoScrollToPosition stays near its top
 * or bottom edge. The edge band, mThreshold, is a tenth of the height and is set on the first
 * touch dispatched. Two runnables repost themselves every mRunnableTime ms while mIsAutoScrolling
 * holds; stopAutoScroll, leaving the band, or lifting or cancelling a touch removes the pending
 * ones.
 */
package me.ralratia.sticky.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DispatchableListView extends ListView {

	private boolean	mIsAutoScrolling	= false;
	private int	mThreshold	= 0;
	private int	mRunnableTime	= 400;
	
	private MotionEvent mLastMotionEvent;
	private OnTouchListener	mOnTouchListener;

	public DispatchableListView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT > 9) {
			this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

	public DispatchableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT > 9) {
			this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

	public DispatchableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT > 9) {
			this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

	public MotionEvent getLastMotionEvent() {
		return mLastMotionEvent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mLastMotionEvent = ev;
		// This is computed here because the height is 0 before layout; a height of 800 gives 80
		// px. A zero height leaves it at 0, so it is tried again on the next touch.
		if (mThreshold == 0) {
			mThreshold = this.getHeight() / 10;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			this.removeCallbacks(mUpwardRunnable);
			this.removeCallbacks(mDownwardRunnable);
			break;
		}
		}
		// A set listener replaces normal dispatch entirely, so the list handles the event only if
		// the listener forwards it.
		if (mOnTouchListener != null) {
			return mOnTouchListener.onTouch(this, ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public OnTouchListener getOnDispatchTouchListener() {
		return mOnTouchListener;
	}

	public void setOnDispatchTouchListener(OnTouchListener onTouchListener) {
		mOnTouchListener = onTouchListener;
	}

	public void stopAutoScroll() {
		mIsAutoScrolling = false;
		removeAutoScrollCallbacks();
	}

	private Runnable	mUpwardRunnable	= new Runnable() {

											@Override
											public void run() {

												// Clearing both runnables first keeps at most one
												// scroll step pending; each step moves mThreshold px
												// over 100 ms.
												removeAutoScrollCallbacks();
												if (mIsAutoScrolling) {
													smoothScrollBy(-mThreshold, 100);
													postDelayed(this, mRunnableTime);
												}
											}
										};
	private Runnable	mDownwardRunnable	= new Runnable() {

											@Override
											public void run() {
												removeAutoScrollCallbacks();
												if (mIsAutoScrolling) {
													final int lastVisiblePosition = getLastVisiblePosition();
													// Stops rescheduling once the last item is visible.
													if (lastVisiblePosition != getCount() - 1) {

														smoothScrollBy(mThreshold, 100);
														postDelayed(this, mRunnableTime);
													}
												}
											}
										};

	private void removeAutoScrollCallbacks() {
		removeCallbacks(mUpwardRunnable);
		removeCallbacks(mDownwardRunnable);
	}

	public void runAutoScrollToPosition(int y) {
		removeAutoScrollCallbacks();
		// With height 800 and threshold 80, y 50 scrolls up, y 750 (at least 720) scrolls down,
		// and y 400 stops scrolling. Before any touch the threshold is 0, so only y <= 0 or y >=
		// height trigger scrolling.
		if (y <= mThreshold) {
			postDelayed(mUpwardRunnable, mRunnableTime);
			mIsAutoScrolling = true;
		} else if (y >= this.getHeight() - mThreshold) {
			postDelayed(mDownwardRunnable, mRunnableTime);
			mIsAutoScrolling = true;
		} else {
			mIsAutoScrolling = false;
		}
	}
}
