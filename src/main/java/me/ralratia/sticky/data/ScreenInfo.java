/*
 * Holds a board's id and name and passes them through a Parcel; the Parcel constructor reads the
 * id and then the name, the same order in which writeToParcel writes them.
 */
package me.ralratia.sticky.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A screen (board) as the DAO stores it.
 */
public class ScreenInfo implements Parcelable {
    private long mScreenId;
    private String mName;

    public ScreenInfo(String name) {
        // A screen made from a name alone gets the id -1.
        this(-1, name);
    }

    /**
     * The id comes in as an int but is kept as a long; setScreenId takes a full long.
     */
    public ScreenInfo(int id, String name) {
        mScreenId = id;
        mName = name;
    }

    public ScreenInfo(Parcel in) {
        mScreenId = in.readLong();
        mName = in.readString();
    }

    public long getScreenId() {
        return mScreenId;
    }

    public void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mScreenId);
        out.writeString(mName);
    }

    /**
     * Lets Android rebuild a ScreenInfo, or an array of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<ScreenInfo> CREATOR = new Creator<ScreenInfo>() {
        @Override
        public ScreenInfo createFromParcel(Parcel in) {
            return new ScreenInfo(in);
        }

        @Override
        public ScreenInfo[] newArray(int size) {
            return new ScreenInfo[size];
        }
    };
}
