/*
 * Vertical layout that shows one screen entry by inflating the screen item layout and setting its
 * caption from the ScreenInfo name. It follows the same pattern as NoteLayout.
 * ScreenLayoutWithSpaceView adds a zero-height spacer at index 0, identified by STUB_ID, and clone
 * builds a spacer-less copy that shares the same ScreenInfo.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.ralratia.sticky.R;
import me.ralratia.sticky.data.DummyScreenInfo;
import me.ralratia.sticky.data.ScreenInfo;

public class ScreenLayout extends LinearLayout implements Cloneable {

	/**
	 * Spacer view id taken from the ScreenInfo class hash code, negated when negative.
	 */
	public static final int STUB_ID = ((ScreenInfo.class.hashCode() > 0) ? ScreenInfo.class
			.hashCode() : (ScreenInfo.class.hashCode() * -1));

	private ScreenInfo mInfo;
	
	public ScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);

		// for Content area
		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = layoutInflator.inflate(R.layout.edit_screen_item, null);
		addView(content);
	}

	public ScreenLayout(Context context, ScreenInfo info) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// for Content area
		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = layoutInflator.inflate(R.layout.edit_screen_item, null);
		
		// setScreen runs only after addView because it looks up the caption inside the inflated
		// content.
		this.mInfo = info;
		
		addView(content);
		setScreen(info);
	}
	
	public ScreenLayout(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// for Content area
		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = layoutInflator.inflate(R.layout.edit_screen_item, null);
		addView(content);
	}

	public static ScreenLayout ScreenLayoutWithSpaceView(Context context) {
		ScreenLayout screen = new ScreenLayout(context);

		LinearLayout child = new LinearLayout(context);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);

		child.setLayoutParams(params);
		child.setId(STUB_ID);

		screen.addView(child, 0);

		return screen;
	}

	@Override
	public ScreenLayout clone() {
		Context context = this.getContext();
		ScreenLayout screenLayout = new ScreenLayout(context);
		screenLayout.setScreen(getScreen());
		return screenLayout;
	}

	public ScreenInfo getScreen() {
		return mInfo;
	}
	
	public void setScreen(ScreenInfo info) {
		if (info != null) {
			mInfo = info;
			
			TextView view = findViewById(R.id.TextCaption);
			view.setText(info.getName());

			// Viewのサイズ変更
			if (info instanceof DummyScreenInfo) {
				resize(((DummyScreenInfo) info).getDummyWidth(),
						((DummyScreenInfo) info).getDummyHeight());
			} 
		}
	}
	
	public void resize(int width, int height) {
		View v = findViewById(R.id.FrameContent);
		if (v != null) {
			// Changes the existing params in place; nothing happens when the frame or its params
			// are missing.
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			if (params != null) {
				params.width = width;
				params.height = height;
			}
		}
	}
}
