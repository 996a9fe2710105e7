/*
 * Vertical layout that shows one note read-only. Each constructor inflates the note layout.
 * setNote copies the NoteInfo's text, colour, size, alignment and tinted shape background into it
 * and sizes its frame. NoteLayoutWithSpaceView adds a zero-height spacer at the top, found through
 * STUB_ID, whose height a list adapter can later change to open a gap above the note. clone builds
 * a new layout without that spacer, sharing the same NoteInfo object.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.DummyNoteInfo;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.ui.UiHelper;

public class NoteLayout extends LinearLayout implements Cloneable {

	/**
	 * The class hash code, negated when negative, serves as the spacer's view id so findViewById
	 * can locate it inside any NoteLayout.
	 */
	public static final int STUB_ID = ((NoteLayout.class.hashCode() > 0) ? NoteLayout.class
			.hashCode() : (NoteLayout.class.hashCode() * -1));

	private NoteInfo mInfo;

	public NoteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);

		// for Content area
		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = layoutInflator.inflate(R.layout.note, null);
		addView(content);
	}

	public NoteLayout(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// for Content area
		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = layoutInflator.inflate(R.layout.note, null);
		addView(content);
	}

	public static NoteLayout NoteLayoutWithSpaceView(Context context) {
		NoteLayout note = new NoteLayout(context);

		LinearLayout child = new LinearLayout(context);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);

		child.setLayoutParams(params);
		LogPlus.e(STUB_ID + " stud");
		child.setId(STUB_ID);

		// Index 0 puts the spacer above the inflated note content.
		note.addView(child, 0);

		return note;
	}

	@Override
	public NoteLayout clone() {
		Context context = this.getContext();
		NoteLayout noteLayout = new NoteLayout(context);
		noteLayout.setNote(getNote());
		return noteLayout;
	}

	public NoteInfo getNote() {
		return mInfo;
	}

	public void setNote(NoteInfo info) {
		if (info != null) {
			mInfo = info;

			EditText edt = findViewById(R.id.EditContents);
			edt.setText(info.getText());
			edt.setTextColor(info.getTextColorWithAlpha());
			// Without a unit, setTextSize treats the value as sp, matching the sp unit the edit
			// dialog uses for the same size.
			edt.setTextSize(info.getCorrectedTextSize());
			edt.setEnabled(false);
			// 文字位置変更
			edt.setGravity(UiHelper.convertAlign2Gravity(info.getAlign()));

			setBackground(info.getBackgroundAlpha(), info.getBackgroundColor(),
					info.getStickyShape());

			// Viewのサイズ変更
			if (info instanceof DummyNoteInfo) {
				resize(((DummyNoteInfo) info).getDummyWidth(),
						((DummyNoteInfo) info).getDummyHeight());
			} else {
				resize(info.getWidth(), info.getHeight());
			}
		}
	}

	public void updateNote() {

	}

	public void resize(int width, int height) {
		View v = findViewById(R.id.FrameContent);
		if (v != null) {
			// Edits the frame's existing params in place rather than assigning new ones; if the
			// frame or its params are missing, nothing changes.
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			if (params != null) {
				params.width = width;
				params.height = height;
			}
		}
	}

	public void setBackground(int alpha, int color, int shape) {
		// Shapes with no drawable entry are ignored, leaving the current background as it was.
		if (StickyConstant.SHAPES.get(shape) != null) {
			final int resId = StickyConstant.SHAPES.get(shape);
			// mutate() keeps this note's colour filter and alpha off the other notes of the shape.
			Drawable drawable = getContext().getResources().getDrawable(resId).mutate();
			PorterDuffColorFilter pfcf = new PorterDuffColorFilter(color,
					PorterDuff.Mode.MULTIPLY);
			drawable.setColorFilter(pfcf);
			drawable.setAlpha(alpha);
			FrameLayout frm = findViewById(R.id.FrameContent);
			frm.setBackgroundDrawable(drawable);
		}
	}

}
