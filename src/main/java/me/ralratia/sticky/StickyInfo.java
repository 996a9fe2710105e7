/*
 * Holds one sticky note's state (id, position, size, text, title, text size, colors, shape and
 * timestamps) and passes it between components as a Parcelable. The background is kept as an
 * opaque RGB color with its alpha in a separate field. The constructor that takes float values
 * splits an ARGB int into those two, and getBackgroundColorWithAlpha joins them again. Text color
 * is kept opaque and returned with alpha 255. writeToParcel and CREATOR must write and read the
 * same fields in the same order, and equality and hashing depend on the id alone.
 */
package me.ralratia.sticky;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import me.ralratia.sticky.common.LogPlus;

public class StickyInfo implements Parcelable{
    public final static int INVALID_ID = -1;
    /**
     * Stays INVALID_ID until an id is assigned. Because equals compares ids only, two notes that
     * both still have -1 are equal.
     */
    long _id = INVALID_ID;
    public static final int DEFAULT_STICKYSHAPE = 0;
	public int _stickyShape = DEFAULT_STICKYSHAPE;
	CharSequence _title = "";
    int _x;
    int _y;
    public static final int DEFAULT_WIDTH = 120;
    int _width;
    public static final int DEFAULT_HEIGHT = 66;
    int _height;
    CharSequence _text;
    public static final float DEFAULT_TEXTSIZE = 12.0f;
    float _textSize = 14f;
    public static final int DEFAULT_ALPHA = 255;
    /**
     * The background alpha, 0 to 255, kept apart from the opaque RGB in _backgroundColor.
     */
    int _backgroundAlpha = DEFAULT_ALPHA;
    int _backgroundColor = Color.rgb(255, 255, 255);
    public static final int DEFAULT_TEXTCOLOR = 0xFF000000;
    int _textColor = Color.argb(255, 0, 0, 0);
    /**
     * Separate from _backgroundColor. The position-taking constructors and the parcel carry it,
     * while the float-valued constructor leaves it 0.
     */
    int _color;
	public static final String STICKY_INFO_PARCELABLE = "sticky_info_parcelable";
    long _createTime;
    /**
     * Zero until setUpdateTime or the float-valued constructor sets it.
     */
    long _updateTime = 0;

    public StickyInfo() {
        setPosition(0, 0);
        this._width = DEFAULT_WIDTH;
        this._height = DEFAULT_HEIGHT;
        this._text = "";
        // With the initializers, a new note has id INVALID_ID, position 0,0, size 120 by 66, empty
        // text and the current time as its creation time.
        this._createTime = System.currentTimeMillis();
    }

    // 位置を持たないStickyInfo
    public StickyInfo(long id, int width, int height, int color, CharSequence text, long createTime) {
        // Position stays 0,0, and the title, colors, alpha and text size keep their field
        // initializers.
        super();
        
        this._id = id;
        this._width = width;
        this._height = height;
        this._text = text;
        this._color = color;
        this._createTime = createTime;
    }
    
    // 位置を持つStickyInfo
    public StickyInfo(long id, int x, int y, int width, int height, int color, CharSequence text, long createTime) {
        super();
        
        this._id = id;
        this._width = width;
        this._height = height;
        this._text = text;
        this._color = color;
        this._createTime = createTime;

        setPosition(x, y);
    }

    public StickyInfo(long id, long createTime, long updateTime, String text, String title, float x, float y,
			float width, float height, int backgroundColor, int stickyShape,
			float textSize, int textColorWithAlpha) {
    	this._id = id;
        this._createTime = createTime;
        this._updateTime=updateTime;
        this._text = text;
        this._title = title;
        this._x = (int) x;
        this._y = (int) y;
        this._width = (int) width;
        this._height = (int) height;
        // Splits the ARGB value: for 0x80FFFF00, _backgroundColor becomes 0xFFFFFF00 and
        // _backgroundAlpha becomes 128.
        this._backgroundColor = getRGBByIntColor(backgroundColor);
        this._backgroundAlpha = getAlphaByIntColor(backgroundColor);
        this._stickyShape = stickyShape;
        // The text color's alpha is dropped here, and getTextColorWithAlpha returns it with alpha
        // 255.
        this._textColor = getRGBByIntColor(textColorWithAlpha);
        this._textSize = textSize;
	}

    public StickyInfo(StickyInfo info) {
        // Copies every field except the title and update time, which keep their defaults of "" and
        // 0.
        super();

        this._id = info.getId();
        this._x = info.getX();
        this._y = info.getY();
        this._width = info.getWidth();
        this._createTime = info.getCreateTime();
        
        this._height = info.getHeight();
        this._text = info.getText();
        this._color = info.getColor();
        this._textSize = info.getTextSize();
        this._backgroundAlpha = info.getBackgroundAlpha();
        this._stickyShape = info.getStickyShape();
        this._backgroundColor=info.getBackgroundColor();
        this._textColor = info.getTextColor();
    }

	public static int getAlphaByIntColor(int backgroundColor){
        // The unsigned shift keeps the result in 0 to 255 even when the top bit is set: 0x80FF0000
        // gives 128, not a negative number.
        return (backgroundColor & 0xff000000)>>>24;
    }
    
    /**
     * Color.rgb sets alpha to 255, so the result is the same color made opaque; for example,
     * 0x80123456 becomes 0xFF123456.
     */
    public static int getRGBByIntColor(int backgroundColor){
        int r = (backgroundColor & 0x00ff0000) >>> 16;
        int g = (backgroundColor & 0x0000ff00) >>> 8;
        int b = (backgroundColor & 0x000000ff);
        return Color.rgb(r,  g,  b);
    }

    public long getUpdateTime(){
    	return _updateTime;
    }
    public void setUpdateTime(long updateTime){
    	this._updateTime=updateTime;
    }
    
    public int getStickyShape() {
        return _stickyShape;
    }

    public void setStickyShape(int stickyShape) {
        this._stickyShape = stickyShape;
    }

    public int getTextColor() {
        return _textColor;
    }
    
    public void setTextColor(int textColor) {
        this._textColor = textColor;
    }
    
    public long getCreateTime() {
        return _createTime;
    }
    
	public void setCreateTime(long createTime) {
		this._createTime = createTime;
	}
    
    public int getX() {
        return _x;
    }

    public int getY() {
        return _y;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public void setText(String text) {
        this._text = text;
    }

    public CharSequence getText() {
			return this._text;
	}
    
    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        this._color = color;
    }
    
    public CharSequence getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }
    
    public float getTextSize() {
        return this._textSize;
    }

    public void setTextSize(float textSize) {
        this._textSize = textSize;
    }
    
    public int getBackgroundColor() {
        return _backgroundColor;
    }
    
    public void setBackgroundColor(int backgroundColor) {
        this._backgroundColor = backgroundColor;
    }
    
    public int getBackgroundAlpha() {
        return _backgroundAlpha;
    }
    
    public void setBackgroundAlpha(int backgroundAlpha) {
        this._backgroundAlpha = backgroundAlpha;
    }


    public void setPosition(int x, int y) {
        this._x = x;
        this._y = y;
    }

    public int getBackgroundColorWithAlpha(){
    	int backColor=this.getBackgroundColor();
 	   	int r = (backColor & 0x00ff0000) >>> 16;
    	int g = (backColor & 0x0000ff00) >>> 8;
    	int b = (backColor & 0x000000ff);
    	// Reattaches the stored alpha: a background of 0xFFFFFF00 with alpha 128 returns
    	// 0x80FFFF00.
    	return Color.argb(this.getBackgroundAlpha(), r, g, b);
    }

    public int getTextColorWithAlpha(){
    	int texColor=this.getTextColor();
    	// The masks clear the high bits before the signed shift, so each channel stays within 0 to
    	// 255.
    	int r = (texColor & 0x00ff0000) >> 16;
    	int g = (texColor & 0x0000ff00) >> 8;
    	int b = (texColor & 0x000000ff);
        return Color.argb(255, r, g, b);
    }


	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(other != null){
			if(this == other){
				result = true;
			}else if (this.getClass() == other.getClass()){
				// Objects of the same class with the same id are equal. The super.equals fallback
				// is an identity test that already failed above, so different ids give false.
				if(this._id == ((StickyInfo)other).getId()){
					result = true;
				}else{
					result = super.equals(other);
				}
			}
		}
		return result;
	}

	/**
	 * Follows equals: the id alone.
	 */
	@Override
	public int hashCode() {
		return (int) (this._id ^ (this._id >>> 32));
	}

	public long getId() {
		return this._id;
	}

	public void setId(long id) {
		this._id = id;
	}

    public void dump(){
        String message = "";
        // Writes one "type name=value" line for each primitive field declared here, static
        // constants included. Primitive types other than int, long and float are printed with an
        // empty value.
        for(Field field : this.getClass().getDeclaredFields()){
            if(!field.getType().isPrimitive()) continue;
            String value = "";
            try {
                if(field.getType().toString().equals("int")){
                    value = ""+field.getInt(this);
                }else if(field.getType().toString().equals("long")){
                    value = ""+field.getLong(this);
                }else if(field.getType().toString().equals("float")){
                    value = ""+field.getFloat(this);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            message += field.getType().toString() + " " + field.getName() + "="
                    + value + "\r\n";
        }
        // The whole text goes out in a single LogPlus.e call.
        LogPlus.e(message);
    }

    // ==== Parcelable ====
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
        dest.writeInt(this._x);
        dest.writeInt(this._y);
        dest.writeInt(this._width);
        dest.writeInt(this._height);
        dest.writeLong(this._createTime);
        // _text must be non-null here, since toString is called on it. It is read back as a
        // String.
        dest.writeString(this._text.toString());
        dest.writeInt(this._color);
        dest.writeFloat(this._textSize);
        dest.writeInt(this._backgroundAlpha);
        dest.writeInt(this._backgroundColor);
        dest.writeInt(this._textColor);
        // The title and update time are not written, so a note rebuilt from a parcel has an empty
        // title and an update time of 0.
        dest.writeInt(this._stickyShape);
	}

	public static final Parcelable.Creator<StickyInfo> CREATOR = new Creator<StickyInfo>(){

		@Override
		public StickyInfo createFromParcel(Parcel source) {
			long id = source.readLong();
            int x = source.readInt();
            int y = source.readInt();
            int width = source.readInt();
            int height = source.readInt();
            long createTime = source.readLong();
            String text = source.readString();
            int color = source.readInt();
            float textSize = source.readFloat();
            int backgroundAlpha = source.readInt();
            int backgroundColor = source.readInt();
            int textColor = source.readInt();
            int stickyShape = source.readInt();
	
            // writeToParcelと同じ順で読み出す
            StickyInfo info = new StickyInfo(id, x, y, width, height, color, text, createTime);
            // Fields that the eight-argument constructor does not take are restored through
            // setters after it runs.
            info.setBackgroundAlpha(backgroundAlpha);
            info.setTextSize(textSize);
            info.setBackgroundColor(backgroundColor);
            info.setTextColor(textColor);
            info.setStickyShape(stickyShape);
            
            return info;
		}

		@Override
		public StickyInfo[] newArray(int size) {
			return new StickyInfo[size];
		}};
}
