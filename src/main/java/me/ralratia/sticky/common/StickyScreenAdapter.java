/*
 * Adapts a list of ScreenInfo objects to newly inflated screen_item views, shows each caption and
 * marks the hovered and selected rows. setScreenInfoList must run before the adapter is queried,
 * because getCount and setHoveredPosition read the list directly. The hovered position is clamped
 * into the list's range when set, while the selected position is stored as given.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.ralratia.sticky.R;
import me.ralratia.sticky.data.ScreenInfo;

public class StickyScreenAdapter extends BaseAdapter {
    
    private ArrayList<ScreenInfo> mScreenInfoList;
    public static final int INVALID_POSITION = -1;
    private int mHoveredPosition = INVALID_POSITION;
    /**
     * Defaults to 0, so the first row is marked selected until setSelectedPosition is called.
     */
    private int mSelectedPosition;
    
    public void setScreenInfoList(ArrayList<ScreenInfo> screenInfoList) {
        mScreenInfoList = screenInfoList;
    }
    
    public void resetHoveredPosition() {
        mHoveredPosition = INVALID_POSITION;
    }
    
    public int getHoveredPosition() {
        return mHoveredPosition;
    }
    
    public void setHoveredPosition(int hoverPosition) {
        // Clamps into 0..size-1: with 3 screens, 7 becomes 2 and -4 becomes 0. An empty list first
        // gives -1, which then becomes 0.
        int size = mScreenInfoList.size();
        if (size <= hoverPosition) {
            hoverPosition = size - 1;
        }
        if (hoverPosition < 0) {
            hoverPosition = 0;
        }
        this.mHoveredPosition = hoverPosition;
    }
    
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }
    
    @Override
    public int getCount() {
        
        return mScreenInfoList.size();
    }
    
    @Override
    public Object getItem(int position) {
        
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        
        // Every row reports the same id, 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call, so each row starts from the layout's own
        // visibility for the hover and selected markers. This method only ever makes them visible.
        View view = inflater.inflate(R.layout.screen_item, null);
        ScreenInfo info = mScreenInfoList.get(position);
        if (info != null) {
            TextView textCaption = view.findViewById(R.id.TextCaption);
            textCaption.setText(info.getName());
            if (position == mHoveredPosition) {
                view.findViewById(R.id.ViewHovered).setVisibility(View.VISIBLE);
            }
            if (position == mSelectedPosition) {
                view.findViewById(R.id.ViewSelected).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}
