/*
 * Turns the touch stream of a dragged view into drag events for one listener and tracks which
 * registered target region, if any, the finger is over. Each check call first reports start, move
 * or end for the dragged view. It then compares the target under the raw position with mPastData
 * to report exits, entries and repeated in-target locations. On lift it also reports a drop
 * carrying the parcel given to setContentParcel.
 */
package me.ralratia.sticky.ui;

import android.graphics.Rect;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DragObserver {
	private OnDragListener	mDragListener;
	private ArrayList<ViewData> mViewList;
	private ViewData mPastData;
	private Parcel mParcel;

	public static class DragObserverEvent {
		public static final int	DRAG_LOCATION	= 0x02;
		public static final int	DRAG_STARTED	= 0x01;
		public static final int	DRAG_END	= 0x03;
		public static final int	DRAG_ENTERED	= 0x10;
		public static final int	DRAG_EXITED	= 0x20;			
		public static final int	DROP	= 0x30;
		public static final int	DRAG_ENTERED_LOCATION	= 0x40;
		
		/**
		 * Drag-state actions use the low nibble and target actions the high one, so
		 * isDragging(DRAG_LOCATION 0x02) is true while isDragging(DROP 0x30) is false.
		 */
		public static final int MASK_DRAGGING = 0x0F;
		public static final int MASK_DRAGED = 0xF0;
		
		private Parcel mParcel;
		private int	mAction;
		private int	mX;
		private int	mY;
		public DragObserverEvent(int action, int x, int y) {
			mAction = action;
			mX = x;
			mY = y;
		}	
		
		public static boolean isDragging(int action) {
			return (action & MASK_DRAGGING) != 0;
		}
		
		public int getAction() {
			return mAction;
		}
		public int getX() {
			return mX;
		}
		public int getY() {
			return mY;
		}

		public Parcel getParcel() {
			return mParcel;
		}

		public DragObserverEvent setParcel(Parcel parcel) {
			mParcel = parcel;
			return this;
		}
		
	}

	public static interface OnDragListener {
		public void onDrag(View dragView, DragObserverEvent dragEvent);
	}

	public DragObserver(OnDragListener listener) {
		mDragListener = listener;
		mViewList = new ArrayList<ViewData>();
		
	}


	public void setOnDragListener(OnDragListener listener) {
		mDragListener = listener;
	}
	
	public void updateAllInfo() {
		for(ViewData vd : mViewList) {
			vd.update();
		}
	}
	
	/**
	 * Tests regions in insertion order and returns the first match, so the earlier-added target
	 * wins where regions overlap; returns null when none contains the point.
	 */
	public ViewData getViewContainsRawPosition(int rawX, int rawY) {
		ViewData dstViewData = null;
		for (ViewData viewData : mViewList) {
			Rect r = viewData.getRect();
			if (r.contains(rawX, rawY)) {
				dstViewData = viewData;
				break;
			}
		}
		return dstViewData;
	}
	
	
	public void clearViewData() {
		mViewList.clear();
	}

	public void addViewData(ViewData vd) {
		 mViewList.add(vd);
	}

	public boolean removeViewData(ViewData vd) {
		return mViewList.remove(vd);
	}

	public void setContentParcel(Parcel p) {
		mParcel = p;
	}
	
	/**
	 * Forgets the current target without sending it DRAG_EXITED.
	 */
	public void reset() {
		mPastData = null;
	}
	
	public void check(View dragView, MotionEvent motionEvent) {
		int rawX = (int) motionEvent.getRawX();
		int rawY = (int) motionEvent.getRawY();
		ViewData dstViewData = getViewContainsRawPosition(rawX, rawY);

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragListener.onDrag(dragView, new DragObserverEvent(DragObserverEvent.DRAG_STARTED, rawX, rawY));			
			break;
		case MotionEvent.ACTION_UP:
			mDragListener.onDrag(dragView, new DragObserverEvent(DragObserverEvent.DRAG_END, rawX, rawY));
			break;
		case MotionEvent.ACTION_MOVE:
			mDragListener.onDrag(dragView, new DragObserverEvent(DragObserverEvent.DRAG_LOCATION, rawX, rawY));
			break;
		// Any other action, such as ACTION_CANCEL, drops the current target silently and skips
		// target handling.
		default:
			mPastData = null;
			return;
		}

		// Moving off every target sends DRAG_EXITED to the last one; an ACTION_UP here delivers no
		// DROP and leaves the parcel in place.
		if (dstViewData == null) {
			if (mPastData != null) {
				mDragListener.onDrag(mPastData.getView(), new DragObserverEvent(DragObserverEvent.DRAG_EXITED, rawX, rawY));
				mPastData = null;
			}
		} else {
			if (mPastData != null) {
				// Passing from target A to B sends EXITED to A, then ENTERED to B. Staying on A
				// sends nothing unless A asks for DRAG_ENTERED_LOCATION on every event.
				if (mPastData != dstViewData) {
					mDragListener.onDrag(mPastData.getView(), new DragObserverEvent(DragObserverEvent.DRAG_EXITED, rawX, rawY));
					mDragListener.onDrag(dstViewData.getView(), new DragObserverEvent(DragObserverEvent.DRAG_ENTERED, rawX, rawY));
					mPastData = dstViewData;
				} else if (dstViewData.isAlwaysNoticeAfterDragEnter()) {
					mDragListener.onDrag(dstViewData.getView(), new DragObserverEvent(DragObserverEvent.DRAG_ENTERED_LOCATION, rawX, rawY));
					mPastData = dstViewData;
				}
			} else {
				mDragListener.onDrag(dstViewData.getView(), new DragObserverEvent(DragObserverEvent.DRAG_ENTERED, rawX, rawY));
				mPastData = dstViewData;
			}
			
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				// Only the first drop gets the parcel. Later drops carry null until
				// setContentParcel is called again. The target is forgotten after the drop.
				mDragListener.onDrag(dstViewData.getView(), new DragObserverEvent(DragObserverEvent.DROP, rawX, rawY).setParcel(mParcel));
				mParcel = null;
				mPastData = null;
			}
		}
	}
}
