/*
 * Extends ScreenInfo with its own integer position and size, all starting at 0 except the
 * position, which the copy constructor takes from its arguments.
 */
package me.ralratia.sticky.data;

import android.os.Parcel;

public class DummyScreenInfo extends ScreenInfo {

    private int mDummyWidth;
    private int mDummyHeight;
    private int mDummyX;
    private int mDummyY;
    
    public DummyScreenInfo(String name) {
        super(name);
    }
    
    public DummyScreenInfo(Parcel source) {
        super(source);
    }

    public DummyScreenInfo(ScreenInfo info, int startX, int startY) {
        // This cast narrows the screen id to int. Width and height stay 0 until they are set.
        super((int) info.getScreenId(), info.getName());
        mDummyX = startX;
        mDummyY = startY;
    }

    public int getDummyWidth() {
        return mDummyWidth;
    }

    public void setDummyWidth(int mDummyWidth) {
        this.mDummyWidth = mDummyWidth;
    }

    public int getDummyHeight() {
        return mDummyHeight;
    }

    public void setDummyHeight(int mDummyHeight) {
        this.mDummyHeight = mDummyHeight;
    }

    public int getDummyX() {
        return mDummyX;
    }

    public void setDummyX(int mDummyX) {
        this.mDummyX = mDummyX;
    }

    public int getDummyY() {
        return mDummyY;
    }

    public void setDummyY(int mDummyY) {
        this.mDummyY = mDummyY;
    }
    
}
