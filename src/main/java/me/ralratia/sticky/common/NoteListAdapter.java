/*
 * Adapts a list of notes to NoteLayout rows plus one invisible header row at the end. Each note
 * row carries a top spacer. notifyDatasetChangedWithResizePosition sets a height for one row's
 * spacer, which getView applies once and then clears. canResizeStubCellHeight(false) makes every
 * bound row collapse its spacer. The hovered-position pair records the current and previous
 * hovered row for the caller.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.R;
import me.ralratia.sticky.data.NoteInfo;

public class NoteListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<NoteInfo> mNoteList;

	private int mResizePosition = -1;
	private int mResizeHeight = 0;

	private boolean mCanResizeStubCellHeight = false;

	private int mHoveredPosition = -1;
	private int mPreHoveredPosition = -1;

	public NoteListAdapter(final Context context, final List<NoteInfo> objects) {
		super();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, not copied, and must be an ArrayList or the cast throws
		// ClassCastException.
		mNoteList = (ArrayList<NoteInfo>) objects;
	}

	public List<NoteInfo> getNoteInfoList() {
		return mNoteList;
	}

	public void setNoteInfoList(List<NoteInfo> infoList) {
		mNoteList = (ArrayList<NoteInfo>) infoList;
	}

	@Override
	public int getCount() {
		// 最後尾のアイテムはHeader用途
		return mNoteList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteLayout noteLayout;
		View view;

		if (position == getCount() - 1) { // 最後尾
			view = mInflater.inflate(R.layout.sticky_header, null);
			view.setVisibility(View.INVISIBLE);
		} else { // 通常のStickyを表示する
			// The header row is not a NoteLayout, so it is never reused for a note and a fresh row
			// is built instead.
			if (convertView == null || !(convertView instanceof NoteLayout)) {
				noteLayout = NoteLayout.NoteLayoutWithSpaceView(parent
						.getContext());
				view = noteLayout;
			} else {
				noteLayout = (NoteLayout) convertView;
				view = noteLayout;
			}

			NoteInfo info = mNoteList.get(position);
			noteLayout.setNote(info);
			// Overrides the stored size set by setNote so rows fill the list width.
			noteLayout.resize(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			if (!mCanResizeStubCellHeight) {
				View toggleView = noteLayout
						.findViewById(NoteLayout.STUB_ID);
				if (toggleView != null) {
					toggleView.clearAnimation();
					ViewGroup.LayoutParams params = toggleView
							.getLayoutParams();
					params.height = 0;
					toggleView.setLayoutParams(params);
				}
			} else if (position == mResizePosition) {
				View toggleView = noteLayout
						.findViewById(NoteLayout.STUB_ID);
				if (toggleView != null) {
					toggleView.clearAnimation();
					ViewGroup.LayoutParams params = toggleView
							.getLayoutParams();
					params.height = mResizeHeight;
					toggleView.setLayoutParams(params);
				}

				this.initResizeSettings();
			}
		}
		return view;
	}

	public void initResizeSettings() {
		mResizePosition = -1;
		mResizeHeight = 0;
	}

	public void notifyDatasetChangedWithResizePosition(int position,
			int newHeight) {
		mCanResizeStubCellHeight = true;
		mResizePosition = position;
		mResizeHeight = newHeight;
		super.notifyDataSetChanged();
	}

	public void canResizeStubCellHeight(boolean canResize) {
		mCanResizeStubCellHeight = canResize;
	}

	public void resetHoveredPosition() {
		mHoveredPosition = -1;
		mPreHoveredPosition = -1;
	}

	public boolean checkHoveredPositionIfHaveADifference(int aPosition) {
		// 前回と違う位置か否かを判定する
		boolean ret = mHoveredPosition != aPosition ? true : false;
		// Returns true whenever the position differs from the last one, but records it only when
		// it is below getCount. With hovered 3 and count 6, position 5 moves 3 into the previous
		// slot, while position 6 returns true and changes nothing.
		if (ret && aPosition < getCount()) {
			mPreHoveredPosition = mHoveredPosition;
			mHoveredPosition = aPosition;
		}

		return ret;
	}
	
	public int getPreHoveredPosition() {
		return mPreHoveredPosition;
	}
	
	public int getHoveredPosition() {
		return mHoveredPosition;
	}
	
}
