/*
 * Holds the state of one sticky note: id, text and title, position and size in pixels, colors,
 * alignment, selection, shape and create and update times. A note is built from just an id, from a
 * full set of values through init, or from a Parcel. It moves between components as a Parcelable,
 * and writeToParcel and the Parcel constructor must use the same field order. Background color is
 * kept as an opaque RGB value plus a separate alpha, and the static color helpers split and
 * recombine packed ARGB ints for that. Text size is stored raw, and only the corrected accessors
 * shift it by the global offset from Settings.
 */
package me.ralratia.sticky.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import me.ralratia.sticky.StickyApplication;
import me.ralratia.sticky.common.Settings;

public class NoteInfo implements Parcelable, Cloneable {

    /**
     * Marks a note with no id yet; it is also the starting value of mId.
     */
    public static final int INVALID_ID = -1;
    public static final String STICKY_INFO_PARCELABLE = "sticky_info_parcelable";

    public static final int DEFAULT_WIDTH = 120;
    public static final int DEFAULT_HEIGHT = 66;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xffffffff;
    public static final float DEFAULT_TEXTSIZE = 12;
    public static final int DEFAULT_TEXTALPHA = 255;
    public static final int DEFAULT_TEXTCOLOR = 0xff000000;
    public static final int DEFAULT_ALPHA = 255;

    public static final int DEFAULT_LEFT_ALIGN = 0;
    public static final int DEFAULT_CENTER_ALIGN = 1;
    public static final int DEFAULT_RIGHT_ALIGN = 2;
    public static final int DEFAULT_STICKYSHAPE = 0;

    long mCreateTime;
    int mBackgroundAlpha = DEFAULT_ALPHA;
    CharSequence mText;
    CharSequence mTitle = "";
    /**
     * Separate from mBackgroundColor: init never sets it, so it changes only through setColor or
     * the Parcel constructor.
     */
    int mColor;
    /**
     * The default size is given in dp and turned into pixels with the application density when the
     * object is built, so that density must be set before any NoteInfo exists; at density 2.0 the
     * default note is 240 by 132 pixels.
     */
    int mHeight = (int) (StickyApplication.sDensity * DEFAULT_HEIGHT);
    int mWidth = (int) (StickyApplication.sDensity * DEFAULT_WIDTH);
    int mX;
    int mY;
    float mTextSize = DEFAULT_TEXTSIZE;
    /**
     * Stored opaque, because Color.rgb forces alpha to 255; the note's transparency lives in
     * mBackgroundAlpha and is merged back by getBackgroundColorWithAlpha.
     */
    int mBackgroundColor = Color.rgb(255, 255, 255);
    int mTextColor = Color.argb(255, 0, 0, 0);
    long mId = INVALID_ID;
    int mAlign = DEFAULT_LEFT_ALIGN;
    public int mStickyShape = DEFAULT_STICKYSHAPE;
    
    long mUpdateTime = 0;
    /**
     * Kept non-negative by setSelection.
     */
    int mSelection = 0;

    /**
     * When setTimeOnCreate is false, mCreateTime stays 0.
     */
    public NoteInfo(long id, boolean setTimeOnCreate){
        this.mId = id;

        if(setTimeOnCreate == true){
        	mCreateTime = System.currentTimeMillis();
        }
    }
    
    public NoteInfo(long id)
    {
        this(id, false);
    }
    
    public NoteInfo(long id,long createTime,long updateTime, String text,String title, float x, float y, float width,
            float height, int bgColor, int bgType, float textSize, int textColor) {
        // Uses left alignment and selection 0 for callers that do not supply them.
        init(id,createTime,updateTime,text,title, x, y, width, height, bgColor, bgType, textSize, textColor,DEFAULT_LEFT_ALIGN,0);
    }

    public NoteInfo(long id,long createTime,long updateTime, String text,String title, float x, float y, float width,
            float height, int bgColor, int bgType, float textSize, int textColor, int align, int selection) {
        init(id,createTime,updateTime,text, title,x, y, width, height, bgColor, bgType, textSize, textColor, align, selection);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later value. Because setters are used, an align outside 0 to 2 leaves left
     * alignment in place and a negative selection becomes 0.
     */
    public NoteInfo(Parcel in) {
        this.mId = in.readLong();
        this.setX(in.readInt());
        this.setY(in.readInt());
        this.setWidth(in.readInt());
        this.setHeight(in.readInt());
        this.setColor(in.readInt());
        this.setBackgroundAlpha(in.readInt());
        this.setStickyShape(in.readInt());
        this.setBackgroundColor(in.readInt());
        this.setTextColor(in.readInt());
        this.setAlign(in.readInt());
        this.setSelection(in.readInt());
        this.setText(in.readString());
        this.setTitle(in.readString());
        this.setTextSize(in.readFloat());
        
        this.setCreateTime(in.readLong());
        this.setUpdateTime(in.readLong());
    }

    /**
     * Drops the alpha byte and returns the color fully opaque; for example 0x80FF8800 gives r=255,
     * g=136, b=0 and the result 0xFFFF8800.
     */
    public static int getRGBByIntColor(int color) {
        int r = (color & 0x00FF0000) >>> 16;
        int g = (color & 0x0000FF00) >>> 8;
        int b = color & 0x000000FF;
        return Color.rgb(r, g, b);
    }

    @Override
    public NoteInfo clone() {
    	return this.clone(false);
    }
    
    /**
     * Object.clone makes a shallow copy, so the copy shares the same text and title objects. With
     * true, the copy gets the current time as its create time, while the id and update time are
     * kept.
     */
    public NoteInfo clone(boolean needUpdateCreateTime) {
    	NoteInfo info = null;

        try {
        	info = (NoteInfo) super.clone();
        } catch (CloneNotSupportedException e) {

        }

        if(needUpdateCreateTime == true)
        	info.mCreateTime = System.currentTimeMillis();
        
        return info;
    }

    /**
     * Float coordinates and sizes are cut toward zero, so 10.9 becomes 10. bgColor is split into
     * an opaque RGB value and a separate alpha, while the alpha of textColor is dropped. mColor is
     * left untouched.
     */
    public void init(long id,long createTime,long updateTime,String text,String title, float x, float y, float width,
            float height, int bgColor, int bgType, float textSize, int textColor, int align, int selection) {
        
    	this.mId = id;
    	this.mCreateTime = createTime;
    	this.mUpdateTime = updateTime;
        this.mText = text;
        this.mTitle = title;
        this.mX = (int) x;
        this.mY = (int) y;
        this.mWidth = (int) width;
        this.mHeight = (int) height;
        this.mBackgroundColor = getRGBByIntColor(bgColor);
        this.mBackgroundAlpha = getAlphaByIntColor(bgColor);
        this.mStickyShape = bgType;
        this.mTextColor = getRGBByIntColor(textColor);
        this.mTextSize = textSize;
        this.mAlign = align;
        this.mSelection = selection;

    }

    public int getAlign() {
        return mAlign;
    }

    public void setAlign(int align) {
        // Any value other than the three alignment constants is ignored, and the previous
        // alignment stays.
        if (align == DEFAULT_LEFT_ALIGN || align == DEFAULT_CENTER_ALIGN
            || align == DEFAULT_RIGHT_ALIGN) {
            this.mAlign = align;
        }
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        this.mSelection = selection >= 0 ? selection : 0;
    }

    public void setPosition(int x, int y) {
        this.mX = x;
        this.mY = y;
    }

    /**
     * Merges the stored RGB with mBackgroundAlpha into one ARGB int; RGB 0xFFFF8800 with alpha 128
     * gives 0x80FF8800.
     */
    public int getBackgroundColorWithAlpha() {
        int color = this.getBackgroundColor();
        int r = (color & 0x00FF0000) >>> 16;
        int g = (color & 0x0000FF00) >>> 8;
        int b = color & 0x000000FF;
        int a = getBackgroundAlpha();
        return Color.argb(a, r, g, b);
    }

    /**
     * Alpha is always 255 here, since text colors carry no alpha of their own.
     */
    public int getTextColorWithAlpha() {
        int color = this.getTextColor();
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = color & 0x000000FF;
        int a = 255;
        return Color.argb(a, r, g, b);
    }

    public static int combineColorAndAlpha(int color, int alpha) {
        // Replaces the top byte with alpha; color 0xFF112233 with alpha 0x80 gives 0x80112233.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    public static int getAlphaByIntColor(int color) {
        // The unsigned shift keeps the result between 0 and 255 even when the top bit is set;
        // 0x80123456 gives 128.
        return (color & 0xFF000000) >>> 24;
    }

    @Override
    public boolean equals(Object o) {
        // Two notes of the same class are equal when their ids match. Otherwise the call falls to
        // Object.equals, which compares identity and so returns false, because the same-object
        // case was already handled. Two notes that both still hold INVALID_ID compare equal.
        boolean result = false;

        if (o != null) {
            if (this == o) {
                result = true;
            } else if (o.getClass() != getClass()) {
                result = false;
            } else if (mId == ((NoteInfo)o).getId()) {
                result = true;
            } else {
                result = super.equals(o);
            }
        }

        return result;
    }

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void dump() {
        // Uses reflection over the declared fields, including the static constants, and skips
        // non-primitive ones. Only int, long and float values are read; any other primitive type
        // is listed with an empty value.
        Field fields[] = this.getClass().getDeclaredFields();
        String info = "";

        for (Field field : fields) {
            if (!field.getType().isPrimitive()) {
                continue;
            }
            String string = "";
            try {
                if (field.getType().toString().equals(new String("int"))) {
                    string = "" + field.getInt(this);
                } else if (field.getType().toString().equals(new String("long"))) {
                    string = "" + field.getLong(this);
                } else if (field.getType().toString().equals(new String("float"))) {
                    string = "" + field.getFloat(this);
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            info += (field.getType().toString() + " " + field.getName() + "=" + string + "\r\n");
        }
    }

    /**
     * Lets the Parcel framework rebuild notes through the Parcel constructor.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format that the Parcel constructor reads back.
        out.writeLong(this.mId);
        out.writeInt(this.mX);
        out.writeInt(this.mY);
        out.writeInt(this.mWidth);
        out.writeInt(this.mHeight);
        out.writeInt(this.mColor);
        out.writeInt(this.mBackgroundAlpha);
        out.writeInt(this.mStickyShape);
        out.writeInt(this.mBackgroundColor);
        out.writeInt(this.mTextColor);
        out.writeInt(this.mAlign);
        out.writeInt(this.mSelection);
        // A null text or title is written as a null string rather than converted.
        out.writeString(this.mText == null ? null : this.mText.toString());
        out.writeString(this.mTitle == null ? null : this.mTitle.toString());
        out.writeFloat(this.mTextSize);
        out.writeLong(this.mCreateTime);
        out.writeLong(this.mUpdateTime);
    }

    public int getX() {
        return mX;
    }

    public void setX(int mX) {
        this.mX = mX;
    }

    public int getY() {
        return mY;
    }

    public void setY(int mY) {
        this.mY = mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence mText) {
        this.mText = mText;
    }
    
    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence mTitle) {
        this.mTitle = mTitle;
    }

    
    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public float getCorrectedTextSize() {
        // Adds the offset from Settings to the stored size, and the setter subtracts it again;
        // with an offset of 2, setting 14 stores 12 and reading gives 14 again.
        return this.mTextSize + Settings.getTextSizeOffset();
    }

    public void setCorrectedTextSize(float textSize) {
        this.mTextSize = textSize - Settings.getTextSizeOffset();
    }
    
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
    }

    public int getBackgroundAlpha() {
        return mBackgroundAlpha;
    }

    public void setBackgroundAlpha(int mBackgroundAlpha) {
        this.mBackgroundAlpha = mBackgroundAlpha;
    }

    public int getStickyShape() {
        return mStickyShape;
    }

    public void setStickyShape(int mStickyShape) {
        this.mStickyShape = mStickyShape;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public long getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(long mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

}
