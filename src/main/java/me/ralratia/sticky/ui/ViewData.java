/*
 * Holds a view together with a snapshot of its on-screen rectangle, plus a boolean flag for
 * callers to read. build stores the view, measures it with update and then sets the flag. Call
 * update again after the view moves or changes visibility, because the rectangle is not refreshed
 * by itself.
 */
package me.ralratia.sticky.ui;

import android.graphics.Rect;
import android.view.View;

public class ViewData {
	
	private Rect mRect;
	private View mView;
	
	private boolean mIsAlwaysNoticeAfterDragEnter = false;
	
	public static ViewData build(View view){
		return ViewData.build(view, false);
	}
	
	public static ViewData build(View view, boolean isAlwaysNoticeAfterDragEnter){
		ViewData vd = new ViewData();
		vd.setView(view);
		vd.update();
		vd.setIsAlwaysNoticeAfterDragEnter(isAlwaysNoticeAfterDragEnter);
		return vd;
	}
	
	private ViewData(){
		
	}

	private ViewData(Rect rect){
		mRect = rect;
	}
	
	public boolean isAlwaysNoticeAfterDragEnter() {
		return mIsAlwaysNoticeAfterDragEnter;
	}

	public void setIsAlwaysNoticeAfterDragEnter(boolean isAlwaysNoticeAfterDragEnter) {
		this.mIsAlwaysNoticeAfterDragEnter = isAlwaysNoticeAfterDragEnter;
	}

	public Rect getRect() {
		return mRect;
	}

	public View getView() {
		return mView;
	}
	
	private void setView(View view){
		mView = view;
	}
	
	public void update(){
		
		// A fresh Rect on every update means a rect returned earlier by getRect keeps its old
		// values.
		mRect = new Rect();
		if(mView.getVisibility() == View.GONE){ // gone views keep an empty rect
			;
		} else {
			// Fills the rect with the view's visible, clipped area in window coordinates; the
			// boolean result of the call is ignored.
			mView.getGlobalVisibleRect(mRect);
		}
		
	}
	
}
