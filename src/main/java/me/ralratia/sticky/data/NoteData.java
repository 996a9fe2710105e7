/*
 * Carries one note's content, style, position, size and times between the screens, NoteInfo
 * storage and parcels. convertFromNoteInfo and convertFromNoteData copy field by field.
 * createFromNoteData makes an independent copy by writing the note to a Parcel and reading it
 * back, so the Parcel constructor and writeToParcel must keep the same field order.
 */
package me.ralratia.sticky.data;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Note model of the current screens. Stored through NoteInfo, whose fields it maps one to one;
 * the background colour is kept opaque with its alpha apart, as in NoteInfo.
 */
public class NoteData implements Parcelable {

    public long mId = NoteInfo.INVALID_ID;
    public String mContent = "";
    public String mTitle = "";
    public float mTextSize = NoteInfo.DEFAULT_TEXTSIZE;
    public int mTextColor = NoteInfo.DEFAULT_TEXTCOLOR;
    public int mBackgroundColor = NoteInfo.DEFAULT_BACKGROUND_COLOR;
    public int mAlpha = NoteInfo.DEFAULT_ALPHA;
    public int mNoteShape = NoteInfo.DEFAULT_STICKYSHAPE;
    public int mAlign = NoteInfo.DEFAULT_LEFT_ALIGN;
    public Point mPosition = new Point();
    /**
     * Set in every constructor: from a default NoteInfo's width and height, or from the parcel.
     */
    public Point mSize;
    /**
     * Written to and read from the parcel, but convertFromNoteData does not pass it to NoteInfo.
     */
    public int mGridPosition;
    public Date mCreatedTime = new Date(0);
    public Date mModifiedTime = new Date(0);

    public NoteData(long id) {
        mId = id;
        // The NoteInfo is built here only to read its width and height, which become the starting
        // size.
        NoteInfo info = new NoteInfo(id);
        mSize = new Point(info.getWidth(), info.getHeight());
    }

    /** A new note. */
    public NoteData(Context context) {
        this(NoteInfo.INVALID_ID);
        renewTime();
    }

    /** A template slot. */
    public NoteData(long id, Context context) {
        this(id);
    }

    public void renewTime() {
        mCreatedTime = new Date(System.currentTimeMillis());
        // Both fields point to one Date, so a new note's created and modified times are equal.
        mModifiedTime = mCreatedTime;
    }

    public void updateModifiedTime() {
        mModifiedTime = new Date(System.currentTimeMillis());
    }

    /** Compares what a user sees of the note; the times are left out. */
    public boolean shallowEquals(NoteData o) {
        // Content and the Points are compared with equals, so two notes at the same place and size
        // match even when their Point objects are different.
        return o != null && mId == o.mId && mContent.equals(o.mContent) && mTextSize == o.mTextSize
                && mTextColor == o.mTextColor && mBackgroundColor == o.mBackgroundColor && mAlpha == o.mAlpha
                && mNoteShape == o.mNoteShape && mAlign == o.mAlign && mPosition.equals(o.mPosition)
                && mSize.equals(o.mSize);
    }

    public static NoteData createFromNoteData(NoteData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading; otherwise the read would start
        // after the data just written.
        parcel.setDataPosition(0);
        // The copy gets new Point and Date objects, so changing it leaves the source note alone.
        NoteData copy = new NoteData(parcel);
        parcel.recycle();
        return copy;
    }

    public static NoteData convertFromNoteInfo(NoteInfo info) {
        if (info == null) {
            return null;
        }
        NoteData data = new NoteData(info.getId());
        // A null text or title becomes an empty string, which keeps mContent and mTitle non-null
        // for shallowEquals and the parcel.
        data.mContent = info.getText() == null ? "" : info.getText().toString();
        data.mTitle = info.getTitle() == null ? "" : info.getTitle().toString();
        data.mTextSize = info.getTextSize();
        data.mTextColor = info.getTextColor();
        data.mBackgroundColor = info.getBackgroundColor();
        data.mAlpha = info.getBackgroundAlpha();
        data.mNoteShape = info.getStickyShape();
        data.mAlign = info.getAlign();
        data.mPosition.set(info.getX(), info.getY());
        data.mSize.set(info.getWidth(), info.getHeight());
        data.mCreatedTime = new Date(info.getCreateTime());
        data.mModifiedTime = new Date(info.getUpdateTime());
        return data;
    }

    public static NoteInfo convertFromNoteData(NoteData data) {
        // The note's separate colour and alpha are merged with NoteInfo.combineColorAndAlpha into
        // the single value NoteInfo takes.
        return new NoteInfo(data.mId, data.mCreatedTime.getTime(), data.mModifiedTime.getTime(), data.mContent,
                data.mTitle, data.mPosition.x, data.mPosition.y, data.mSize.x, data.mSize.y,
                NoteInfo.combineColorAndAlpha(data.mBackgroundColor, data.mAlpha), data.mNoteShape,
                data.mTextSize, data.mTextColor, data.mAlign, 0);
    }

    protected NoteData(Parcel in) {
        mId = in.readLong();
        mContent = in.readString();
        mTitle = in.readString();
        mTextSize = in.readFloat();
        mTextColor = in.readInt();
        mBackgroundColor = in.readInt();
        mAlpha = in.readInt();
        mNoteShape = in.readInt();
        mAlign = in.readInt();
        // Reads follow writeToParcel's order exactly: x then y for each Point, and the two times
        // last.
        mPosition = new Point(in.readInt(), in.readInt());
        mSize = new Point(in.readInt(), in.readInt());
        mGridPosition = in.readInt();
        mCreatedTime = new Date(in.readLong());
        mModifiedTime = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mContent);
        out.writeString(mTitle);
        out.writeFloat(mTextSize);
        out.writeInt(mTextColor);
        out.writeInt(mBackgroundColor);
        out.writeInt(mAlpha);
        out.writeInt(mNoteShape);
        out.writeInt(mAlign);
        out.writeInt(mPosition.x);
        out.writeInt(mPosition.y);
        out.writeInt(mSize.x);
        out.writeInt(mSize.y);
        out.writeInt(mGridPosition);
        out.writeLong(mCreatedTime.getTime());
        out.writeLong(mModifiedTime.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteData> CREATOR = new Creator<NoteData>() {
        @Override
        public NoteData createFromParcel(Parcel in) {
            return new NoteData(in);
        }

        @Override
        public NoteData[] newArray(int size) {
            return new NoteData[size];
        }
    };
}
