/*
 * Wraps a note layout inflated without a parent and places, moves, sizes and removes it within a
 * container. Touch handling on the frame reports ACTION_DOWN to the OnNoteTouchListener. The id is
 * kept in a field of NoteContent, not as the View's own id.
 */
package me.ralratia.sticky.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.ralratia.sticky.R;

public class NoteView {
	private NoteContent mContent;
	private OnNoteTouchListener mNoteListener;
	/**
	 * Consumes ACTION_DOWN even with no listener set, so the frame claims the gesture; later
	 * events return false and fall through to the frame's own onTouchEvent.
	 */
	private View.OnTouchListener	mListener	= new View.OnTouchListener() {

											@Override
											public boolean onTouch(View v, MotionEvent event) {
												boolean result = false;
												if (event.getAction() == MotionEvent.ACTION_DOWN) {
													if (mNoteListener != null) {
														mNoteListener.onNoteTouch(NoteView.this);
													}
													result = true;
												}
												return result;
											}
										};
	private static class NoteContent {
		private ViewGroup		mFrame;
		private TextView		mContents;

		public NoteContent(View root) {
			// The root of R.layout.note is a LinearLayout holding the text.
			mFrame = (ViewGroup) root;
			mContents = root.findViewById(R.id.EditContents);
		}

		public void setOnTouchListener(View.OnTouchListener listener) {
			mFrame.setOnTouchListener(listener);
		}

		private long	mId;
		public long getId() {
			return mId;
		}
		public void setId(long id) {
			mId = id;
		}
		public View getFrame() {
			return mFrame;
		}
		/**
		 * Places the frame through its left and top margins. The cast needs the frame already
		 * added to a RelativeLayout, which supplies RelativeLayout.LayoutParams, so call
		 * putOnScreen first.
		 */
		public void setPosition(int x, int y) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
			lp.setMargins(x, y, 0, 0);
			mFrame.setLayoutParams(lp);
		}
		public void setSize(int width, int height) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
			lp.width  = width;
			lp.height = height;
			mFrame.setLayoutParams(lp);
			// The text view gets the same pixel width as the frame.
			mContents.setWidth(width);
		}

	}
	public void setTextSize(float size) { }
	public void setTextColor(int color) { }
	public void setBackground(int id)   {  }
	public void setBackgroundColor(int color) {  }
	public void setOnNoteTouchListener(OnNoteTouchListener listener) {
		mNoteListener = listener;
	}
	public NoteView(Context context) {
		init(context);
	}

	public void init(Context context) {
		LayoutInflater	li	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is passed, so the frame has no layout params until putOnScreen adds it.
		View v = li.inflate(R.layout.note, null);
		mContent = new NoteContent(v);
		mContent.setOnTouchListener(mListener);
	}

	public void putOnScreen(ViewGroup root) {
		root.addView(mContent.getFrame());
	}

	public void removeOnScreen(ViewGroup root) {
		root.removeView(mContent.getFrame());
	}

	public long getId() {
		return mContent.getId();
	}

	public void setId(long id) {
		mContent.setId(id);
	}

	public void setPosition(int x, int y) {
		mContent.setPosition(x, y);
	}

	public void setSize(int width, int height) {
		mContent.setSize(width, height);
	}

}
