/*
 * Shows a preview of a note's template in a footer: update draws the note's sticky shape tinted
 * with its background color and alpha, and edit mode blinks the preview. A NoteInfo must be set
 * before update or setEditMode(false) runs, since both read it.
 */
package me.ralratia.sticky.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.DummyNoteInfo;
import me.ralratia.sticky.data.NoteInfo;

public class FooterTemplate {
	private View	mFooterRootView;
	private ImageView	mFooterImageView;
	private NoteInfo mNoteInfo;
	/**
	 * Seven colors taken from DEFAULT_TEMPLATES_COLORS in index order 0, 1, 3, 2, 6, 4, 5, so
	 * entry 2 holds template color 3.
	 */
	public static final int[] DEFAULT_BACKGROUND_COLOR = new int[] {
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(0),
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(1),
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(3),
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(2),
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(6),
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(4),
		StickyConstant.DEFAULT_TEMPLATES_COLORS.get(5),
	};

	public FooterTemplate(Context context, ViewGroup parent) {
		LayoutInflater	li	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a non-null parent attaches the layout to it and returns the parent, so
		// getView then returns the parent rather than the footer's own root.
		mFooterRootView = li.inflate(R.layout.footer_template, parent);
		mFooterImageView = mFooterRootView.findViewById(R.id.ImageTemplate);
	}

	public View getView() {
		return mFooterRootView;
	}
	
	public NoteInfo getNoteInfo() {
		return mNoteInfo;
	}

	public void setNoteInfo(NoteInfo info) {
		mNoteInfo = info;
		update();
	}
	
	public NoteInfo getDummyNoteInfo() {
		return new DummyNoteInfo(mNoteInfo);
	}
	
	public void update() {
		int shapeResourceId = StickyConstant.SHAPES.get(mNoteInfo.getStickyShape());
		mFooterImageView.setImageResource(shapeResourceId);
		mFooterImageView.setAlpha(mNoteInfo.getBackgroundAlpha());
		mFooterImageView.setColorFilter(mNoteInfo.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
	}
	
	public void setEditMode(boolean isEditMode) {
		if (isEditMode) {
			// One pass plus three reversed repeats gives four 200 ms fades (0 to 1, back, and
			// again), 800 ms in all.
			Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
			alphaAnimation.setDuration(200);
			alphaAnimation.setRepeatCount(3);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			mFooterImageView.startAnimation(alphaAnimation);
		} else {
			mFooterImageView.setAlpha(mNoteInfo.getBackgroundAlpha());
		}
	}	
}
