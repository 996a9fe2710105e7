/*
 * EditText whose touch handling can be switched off: while scrolling is disabled, onTouchEvent
 * returns false without handling the event. setEnabled switches scrolling on and off together with
 * the enabled state.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextPlus extends EditText {

	private boolean mCanScroll = true;

	public EditTextPlus(Context context) {
		super(context);
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean getCanScroll() {
		return mCanScroll;
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Keeps scrolling in step with enabled; a later setCanScroll call can still change it
		// separately.
		setCanScroll(enabled);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanScroll) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

}
