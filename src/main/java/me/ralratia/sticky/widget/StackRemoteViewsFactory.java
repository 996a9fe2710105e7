/*
 * Supplies the rows of a collection widget, one per note. Notes come either from a single board,
 * sorted, or from all notes. The constructor loads the list immediately, and onDataSetChanged
 * reloads it with the same board choice whenever the host asks for fresh data; getCount and
 * getViewAt then read that list. Each row draws the note's tinted shape at the note's stored pixel
 * size and shows the text in the caption matching its alignment. It also attaches a fill-in intent
 * carrying the note id, which the host merges into the collection's pending intent template.
 */
package me.ralratia.sticky.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DisplayUtils;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Key for the note id in each row's fill-in intent; it matches the key used by
     * StickyBaseWidget.
     */
    public static final String EXTRA_NOTE_ID = "EXTRA_NOTE_ID";
    private int mAppWidgetId;
    private Context mContext;
    /**
     * This empty list is replaced in the constructor, so getCount never sees null.
     */
    private ArrayList<NoteData> mNoteList = new ArrayList<>();
    private StickyPreferenceManager mPrefManager;
    private long mScreenId;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // -1 means no board was given, and in that case the constructor and onDataSetChanged load
        // every note instead of one board's notes.
        mScreenId = intent.getLongExtra("EXTRA_SCREEN_ID", -1);
        StickyDaoUtils stickyDaoUtils = new StickyDaoUtils(mContext);
        // Board notes are fetched sorted, so row order follows the board's sort order.
        if (mScreenId != -1) {
            mNoteList = stickyDaoUtils.selectStickiesByBoardIdOrderBySort(mScreenId, true);
        } else {
            mNoteList = stickyDaoUtils.selectAllStickies();
        }
        mPrefManager = new StickyPreferenceManager(context);
    }

    public void onCreate() {
        // No-op
    }

    public void onDestroy() {
        // After clearing, getCount returns 0 until onDataSetChanged reloads the list.
        mNoteList.clear();
    }

    public int getCount() {
        return mNoteList.size();
    }

    public RemoteViews getViewAt(int position) {
        RemoteViews rviews = new RemoteViews(mContext.getPackageName(),
                R.layout.widget);
        // A position past the end of the list, for example after the list shrank between getCount
        // and getViewAt, returns the bare layout instead of throwing.
        if (mNoteList.size() <= position) {
            return rviews;
        }
        NoteData note = mNoteList.get(position);
        // mSize is used directly as pixels, unlike the dp-based sizes in StickyBaseWidget.
        // Bitmap.createBitmap rejects a zero or negative dimension, so both values must be
        // positive.
        int heightPixel = note.mSize.y;
        int widthPixel = note.mSize.x;
        int noteStickyShape = note.mNoteShape;
        int noteStickyAlpha = note.mAlpha;
        int noteStickyBgColor = note.mBackgroundColor;

        Bitmap b = Bitmap.createBitmap(
                widthPixel, heightPixel, Bitmap.Config.ARGB_8888);

        // For an unknown shape code the background image is not set, as in StickyBaseWidget.
        if (StickyConstant.SHAPES.get(noteStickyShape) != null) {
            Drawable drawable = ResourcesCompat.getDrawable(
                    mContext.getResources(), StickyConstant.SHAPES.get(noteStickyShape), null);
            // MULTIPLY tints light areas of the shape toward the note colour while dark outlines
            // stay dark.
            drawable.setColorFilter(new PorterDuffColorFilter(noteStickyBgColor, PorterDuff.Mode.MULTIPLY));
            drawable.setBounds(0, 0, widthPixel, heightPixel);
            //Put the drawable around a canvas to turn it into a bitmap
            drawable.setAlpha(noteStickyAlpha);
            drawable.draw(new Canvas(b));
            rviews.setImageViewBitmap(R.id.imageBackground, b);
        }
        int textId;
        // Alignment code 1 selects the centre caption, 2 the right caption, and any other value
        // the left caption.
        switch (note.mAlign) {
            case 1: { //Center
                textId = R.id.textCaptionCenter;
                break;
            }
            case 2: { //Right
                textId = R.id.textCaptionRight;
                break;
            }
            case 0: //Left
            default: {
                textId = R.id.textCaptionLeft;
                break;
            }
        }
        rviews.setTextViewText(textId, note.mContent);
        // All captions are hidden first so that only the one chosen above is visible when the next
        // line shows it.
        rviews.setViewVisibility(R.id.textCaptionCenter, View.GONE);
        rviews.setViewVisibility(R.id.textCaptionLeft, View.GONE);
        rviews.setViewVisibility(R.id.textCaptionRight, View.GONE);
        rviews.setViewVisibility(textId, View.VISIBLE);
        rviews.setInt(textId, "setTextColor", note.mTextColor);
        // The size is the note's own size plus the preference default, for example 4 plus 14
        // giving 18; TextView.setTextSize(float) treats the value as sp.
        rviews.setFloat(textId, "setTextSize",
                DisplayUtils.getDisplayTextSize(note.mTextSize, mPrefManager));
        Bundle extras = new Bundle();
        // Only the note id is placed in the fill-in intent; the host merges it into the template
        // intent when the row is tapped.
        extras.putLong(EXTRA_NOTE_ID, note.mId);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rviews.setOnClickFillInIntent(R.id.frm_widget, fillInIntent);
        return rviews;
    }

    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    /**
     * Every row uses the same widget layout, so a single view type is enough.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public long getItemId(int position) {
        // The position doubles as the id, which is why hasStableIds reports false: ids move when
        // the list is reloaded in a different order.
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    public void onDataSetChanged() {
        StickyDaoUtils stickyDaoUtils = new StickyDaoUtils(mContext);
        // Reloads with the same board or all-notes choice as the constructor, because the board id
        // is fixed when the factory is created.
        mNoteList = mScreenId != -1 ? stickyDaoUtils.selectStickiesByBoardIdOrderBySort(mScreenId, true)
                : stickyDaoUtils.selectAllStickies();
    }
}
