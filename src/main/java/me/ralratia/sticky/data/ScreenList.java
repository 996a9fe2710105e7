/*
 * Holds the ordered screens together with a selected position and the matching screen id, which
 * the setters keep in step. Selection falls back to the first screen when a position is out of
 * range or an id is not found, and add does not touch the selection.
 */
package me.ralratia.sticky.data;

import java.util.ArrayList;

public class ScreenList {

    private ArrayList<ScreenInfo> mScreenList;
    private int mSelectedPosition;
    private long mSelectedScreenId;

    public ScreenList() {
        mScreenList = new ArrayList<ScreenInfo>();
        // On the new empty list this returns early, so position and id both stay 0 until screens
        // are set.
        setSelectedPosition(0);
    }
    
    public void setSelectedPositionByScreenId(long screenId) {
        if (mScreenList.size() == 0) {
            return;
        }
        // An empty list or an id of -1 leaves the current selection as it was.
        if (screenId == -1) {
            return;
        }
        int position = 0;
        for (ScreenInfo screenInfo : mScreenList) {
            if (screenInfo.getScreenId() == screenId) {
                mSelectedPosition = position;
                mSelectedScreenId = screenId;
                return;
            }
            position++;
        }
        // With no match, the first position is chosen, but the id is set to -1 rather than to that
        // screen's id.
        mSelectedPosition = 0;
        mSelectedScreenId = -1;
    }
    
    public int getSelectedPosition() {
        return mSelectedPosition;
    }
    
    public void setSelectedPosition(int position) {
        if (mScreenList.size() == 0) {
            return;
        }
        // Out-of-range positions fall back to 0: with 4 screens, 6 selects position 0, while 2
        // selects position 2 and its id.
        if (0 <= position && position < mScreenList.size()) {
            if (position >= mScreenList.size()) {
                mSelectedPosition = mScreenList.size() - 1;
            } else {
                mSelectedPosition = position;
            }
        } else {
            mSelectedPosition = 0;
        }
        ScreenInfo info = mScreenList.get(mSelectedPosition);
        mSelectedScreenId = info.getScreenId();
    }
    
    public long getSelectedScreenId() {
        return mSelectedScreenId;
    }
    
    public ArrayList<ScreenInfo> getArrayList() {
        return mScreenList;
    }
    
    public void setArrayList(ArrayList<ScreenInfo> screenList) {
        mScreenList = screenList;
        // Replacing the list resets the selection to its first screen, when it has one.
        setSelectedPosition(0);
    }
    
    public void add(ScreenInfo screenInfo) {
        mScreenList.add(screenInfo);
    }
}
