/*
 * A RelativeLayout that offers each incoming touch event to an optional listener before normal
 * dispatch.
 */
package me.ralratia.sticky.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutPlus extends RelativeLayout {
    private OnTouchListener mListener;
    public RelativeLayoutPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RelativeLayoutPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutPlus(Context context) {
        super(context);
    }

    public void setOnDispatchTouchListener(OnTouchListener listener) {
    	mListener = listener;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// A listener returning true consumes the event, so neither the children nor the layout see
    	// it; false lets normal RelativeLayout dispatch run.
    	if (mListener != null && mListener.onTouch(this, ev)) {
    		return true;
    	}
        return super.dispatchTouchEvent(ev);

    }
}
