/*
 * Adapts a list of ScreenInfo objects to a grid of ScreenLayout cells and always adds one
 * invisible trailing cell after the real screens. Besides drawing captions, it keeps a one-shot
 * stub height for a single cell. notifyDatasetChangedWithResizePosition sets that height, and the
 * next getView of that position uses it up. It also tracks a current and a previous hovered
 * position that callers update and read back.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.R;
import me.ralratia.sticky.data.ScreenInfo;

public class ScreenListAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    private ArrayList<ScreenInfo> mScreenList;
    /**
     * The value -1 means no cell is waiting for a stub height, and it goes back to this once the
     * height is applied.
     */
    private int mResizePosition = -1;
    private int mResizeHeight = 0;
    /**
     * When false, getView forces the stub height of every visible cell to 0. When true, only the
     * cell at mResizePosition is changed.
     */
    private boolean mCanResizeStubCellHeight = false;
    private int mHoveredPosition = GridView.INVALID_POSITION;
    private int mPreHoveredPosition = GridView.INVALID_POSITION;
    
    public ScreenListAdapter(Context context, List<ScreenInfo> objects) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference and must be an ArrayList, because any other List type
        // fails this cast with ClassCastException.
        mScreenList = (ArrayList<ScreenInfo>) objects;
    }
    
    public List<ScreenInfo> getScreenInfoList() {
        return mScreenList;
    }
    
    public void setScreenInfoList(List<ScreenInfo> screenInfoList) {
        mScreenList = (ArrayList<ScreenInfo>) screenInfoList;
    }
    
    @Override
    public int getCount() {
        // One extra slot holds the invisible trailing cell: 3 screens give a count of 4, and
        // position 3 is that cell.
        return mScreenList.size() + 1;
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
        ScreenLayout view = null;
        // Reused views are cast back to ScreenLayout, so every view this adapter hands out must be
        // one it created here.
        if (convertView == null) {
            view = ScreenLayout.ScreenLayoutWithSpaceView(parent.getContext());
        } else {
            view = (ScreenLayout) convertView;
        }
        if (position == getCount() - 1) { // The last is special
            view.setVisibility(View.INVISIBLE);
            view.setScreen(null);
        } else {
            view.setVisibility(View.VISIBLE);
            ScreenInfo info = mScreenList.get(position);
            view.setScreen(info);
            // A null entry leaves the cell visible but sets no caption and changes no stub height.
            if (info != null) {
                TextView textCaption = view.findViewById(R.id.TextCaption);
                textCaption.setText(info.getName());
                view.resize(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                
                if (mCanResizeStubCellHeight) {
                    if (position == mResizePosition) {
                        View stubCell = view.findViewById(ScreenLayout.STUB_ID);
                        if (stubCell != null) {
                            stubCell.clearAnimation();
                            ViewGroup.LayoutParams lp = stubCell.getLayoutParams();
                            lp.height = mResizeHeight;
                            stubCell.setLayoutParams(lp);
                        }
                        // Clearing the position right after use makes the height apply once. The
                        // flag stays true, so other cells keep their stub heights until
                        // canResizeStubCellHeight(false) is called.
                        initResizeSettings();
                    }
                } else {
                    View stubCell = view.findViewById(ScreenLayout.STUB_ID);
                    if (stubCell != null) {
                        stubCell.clearAnimation();
                        ViewGroup.LayoutParams lp = stubCell.getLayoutParams();
                        lp.height = 0;
                        stubCell.setLayoutParams(lp);
                    }
                }
            }
        }
        
        return view;
    }
    
    public void initResizeSettings() {
        mResizePosition = -1;
        mResizeHeight = 0;
    }

    /**
     * Arms the one-shot stub height for position and redraws, and the next getView for that
     * position applies it.
     */
    public void notifyDatasetChangedWithResizePosition(int position, int resizeHeight) {
        mCanResizeStubCellHeight = true;
        mResizePosition = position;
        mResizeHeight = resizeHeight;
        notifyDataSetChanged();
    }
    
    public void canResizeStubCellHeight(boolean canResize) {
        mCanResizeStubCellHeight = canResize;
    }
    
    /**
     * Clears the hovered and previously hovered positions.
     */
    public void resetHoveredPosition() {
        mHoveredPosition = GridView.INVALID_POSITION;
        mPreHoveredPosition = GridView.INVALID_POSITION;
    }
    
    public boolean checkHoveredPositionIfHaveADifference(int hoverPosition) {
        // Returns true whenever the position differs, but records it only if it is below
        // getCount(). With hovered 2 and a count of 4, passing 5 returns true and leaves both
        // fields unchanged, while passing 1 makes previous 2 and current 1.
        boolean isHovering = mHoveredPosition != hoverPosition;
        if (isHovering && hoverPosition < getCount()) {
            mPreHoveredPosition = mHoveredPosition;
            mHoveredPosition = hoverPosition;
        }
        return isHovering;
    }
    
    /**
     * The item that was hovered before the current one.
     */
    public int getPreHoveredPosition() {
        return mPreHoveredPosition;
    }
    
    public int getHoveredPosition() {
        return mHoveredPosition;
    }
}
