/*
 * Extends NoteInfo with its own integer position and size, kept apart from the note's geometry and
 * changed only through the setters here. Every constructor except the NoteInfo copy constructor
 * just forwards to NoteInfo and leaves these four values at 0. The copy constructor seeds them
 * from the source note's position and size.
 */
package me.ralratia.sticky.data;

import android.os.Parcel;

import me.ralratia.sticky.activity.Sticky;

public class DummyNoteInfo extends NoteInfo {

    private int mDummyWidth;
    private int mDummyHeight;

    private int mDummyX;
    private int mDummyY;

    public DummyNoteInfo(long id, boolean setTimeOnCreate) {
        super(id, setTimeOnCreate);
    }

    public DummyNoteInfo(long id, long createtime, long updatetime,
            String text, String title, float x, float y, float width,
            float height, int backgroundColor, int shape, float textSize,
            int textColor, int align, int selection) {
        super(id, createtime, updatetime, text, title, x, y, width, height,
                backgroundColor, shape, textSize, textColor, align, selection);
    }

    public DummyNoteInfo(long id, long createtime, long updatetime,
            String text, String title, float x, float y, float width,
            float height, int backgroundColor, int shape, float textSize,
            int textColor) {
        super(id, createtime, updatetime, text, title, x, y, width, height,
                backgroundColor, shape, textSize, textColor);
    }

    public DummyNoteInfo(long id, Sticky sticky) {
        super(id);
    }

    public DummyNoteInfo(long id) {
        super(id);
    }

    public DummyNoteInfo(Parcel source) {
        super(source);
    }

    public DummyNoteInfo(NoteInfo noteInfo) {
        // Copies every field through the full constructor. The casts require text and title to be
        // String instances at runtime, or construction fails with ClassCastException.
        this(noteInfo.getId(), noteInfo.getCreateTime(), noteInfo.getUpdateTime(), (String) noteInfo.getText(),
                (String) noteInfo.getTitle(), noteInfo.getX(), noteInfo.getY(), noteInfo.getWidth(), noteInfo.getHeight(),
                noteInfo.getBackgroundColorWithAlpha(), noteInfo.getStickyShape(), noteInfo.getTextSize(),
                noteInfo.getTextColorWithAlpha(), noteInfo.getAlign(), noteInfo.getSelection());
        // The constructor chain has no parameter for this color, so it is copied separately after
        // construction.
        setColor(noteInfo.getColor());
        // The extra geometry starts equal to the source note's, so the two agree until one of them
        // is changed.
        mDummyX = noteInfo.getX();
        mDummyY = noteInfo.getY();
        mDummyWidth = noteInfo.getWidth();
        mDummyHeight = noteInfo.getHeight();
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
