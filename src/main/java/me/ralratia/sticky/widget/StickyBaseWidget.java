/*
 * Home-screen widget provider that renders one note per widget instance, finding each note through
 * StickyWidgetManager by widget id. Both onUpdate and single-widget ACTION_APPWIDGET_UPDATE
 * broadcasts end in createStickyWidgetRemoteView. That method sizes the background from the
 * provider's minimum dimensions capped at 294 dp, paints the tinted shape, shows the aligned
 * caption and wires a tap to StartActivity. Widgets with no bound note, and broadcasts with no
 * note id, get a placeholder built from a NoteData with id -1. Deleting widgets removes their
 * bindings, and getUpdateCategory supplies the category added to the tap intent.
 */
package me.ralratia.sticky.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.activity.StartActivity;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DisplayUtils;

public class StickyBaseWidget extends AppWidgetProvider {
    /**
     * Key for the note id in the tap intent; StackRemoteViewsFactory uses the same string.
     */
    public static final String EXTRA_NOTE_ID = "EXTRA_NOTE_ID";
    public static String CATEGORY_STICKY_WIDGET_UPDATE = "me.ralratia.sticky.widget.CATEGORY_STICKY_WIDGET_1_1";
    public static String TAG = "StickyBaseWidget";
    public static int INVALID_WIDGET_TYPE = -1;
    /**
     * Created on first use in calcFontSize and then reused by later calls on the same instance.
     */
    private StickyPreferenceManager mPrefManager;


    public Integer shapeDrawableId(int shape) {
        return StickyConstant.SHAPES.get(shape);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        StickyWidgetManager stickyWidgetManager = new StickyWidgetManager(context);
        // Each deleted widget id is unbound from its note before the base class handles the
        // deletion.
        for (int i : appWidgetIds) {
            stickyWidgetManager.removeWidget(i);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns ACTION_APPWIDGET_UPDATE with an EXTRA_APPWIDGET_IDS array into
        // onUpdate. The branch below separately handles a single EXTRA_APPWIDGET_ID, so one
        // broadcast may trigger both paths.
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // The note id travels under the key STICKY_WIDGET_PREF_KEY, and a missing id gives
            // INVALID_STICKY_ID.
            long noteId = intent.getLongExtra("STICKY_WIDGET_PREF_KEY", StickyWidgetManager.INVALID_STICKY_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                if (noteId != StickyWidgetManager.INVALID_STICKY_ID) {
                    StickyWidgetManager stickyWidgetManager = new StickyWidgetManager(context);
                    NoteData noteData = stickyWidgetManager.getNoteDataByWidgetId(appWidgetId);
                    // No stored binding for this widget, so the placeholder replaces whatever the
                    // widget showed.
                    if (noteData == null) {
                        //Apply default theme
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(appWidgetId, getDefaultStickyWidget(context, appWidgetId, appWidgetManager.getAppWidgetInfo(appWidgetId)));
                    } else if (noteData.mId == noteId) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId, noteData, appWidgetManager.getAppWidgetInfo(appWidgetId)));
                    }
                } else { //Invalid noteId
                    // A broadcast without a note id resets the widget to the placeholder, even if
                    // a note is still bound to it.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(appWidgetId, getDefaultStickyWidget(context, appWidgetId, appWidgetManager.getAppWidgetInfo(appWidgetId)));
                }
            }
        }
    }

    /**
     * Create widget
     */
    public RemoteViews createStickyWidgetRemoteView(final Context context, final int appWidgetId, NoteData note, android.appwidget.AppWidgetProviderInfo appWidgetInfo) {
        int heightDp;
        int widthDp;
        // The provider's minimum size sets the drawing area, capped per side; for example,
        // minWidth 320 and minHeight 110 become 294 by 110 dp. Without provider info the area is
        // 72 by 72 dp.
        if (appWidgetInfo != null) {
            heightDp = appWidgetInfo.minHeight;
            widthDp = appWidgetInfo.minWidth;
            if (heightDp > 294) {
                heightDp = 294;
            }
            if (widthDp > 294) {
                widthDp = 294;
            }
        } else {
            heightDp = widthDp = 72;
        }
        return createStickyWidgetRemoteView(
                context, appWidgetId, note,
                widthDp,
                heightDp
        );
    }

    /**
     * Both dp values are converted to pixels for the bitmap; for example, 110 dp at density 2.0
     * gives 220 px.
     */
    public RemoteViews createStickyWidgetRemoteView(final Context context, final int appWidgetId, NoteData note, int widthDp, int heightDp) {
        RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.widget);
        int noteStickyAlpha = note.mAlpha;
        int noteStickyBgColor = note.mBackgroundColor;
        int noteStickyShape = note.mNoteShape;

        int heightPixel = DisplayUtils.dp2pixel(context, heightDp);
        int widthPixel = DisplayUtils.dp2pixel(context, widthDp);

        Bitmap b = Bitmap.createBitmap(
                widthPixel, heightPixel, Bitmap.Config.ARGB_8888);
        // An unknown shape code leaves the background image unset instead of failing on a null
        // resource id.
        if (null != shapeDrawableId(noteStickyShape)) {
            Drawable drawable = context.getResources().getDrawable(shapeDrawableId(noteStickyShape), null);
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
            }
        }
        rviews.setTextViewText(textId, note.mContent);
        // All captions are hidden before the chosen one is shown, so exactly one stays visible.
        rviews.setViewVisibility(R.id.textCaptionCenter, View.GONE);
        rviews.setViewVisibility(R.id.textCaptionLeft, View.GONE);
        rviews.setViewVisibility(R.id.textCaptionRight, View.GONE);
        rviews.setViewVisibility(textId, View.VISIBLE);
        rviews.setInt(textId, "setTextColor", note.mTextColor);
        rviews.setFloat(textId, "setTextSize",
                calcFontSize(context, note.mTextSize));
        // The tap intent carries both the widget id and the note id, so StartActivity can tell
        // which widget and note were tapped.
        Intent intentStart = new Intent(context, StartActivity.class);
        intentStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentStart.putExtra(StickyBaseWidget.EXTRA_NOTE_ID, note.mId);
        //Category handled by the launched activity
        intentStart.addCategory(getUpdateCategory());
        intentStart.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The configure action is set so the launched activity treats the tap like a configuration
        // request for this widget.
        intentStart.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        //launch another activity instead of configuration using PendingIntent
        PendingIntent pendingConfig = PendingIntent.getActivity(context, appWidgetId, intentStart, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        rviews.setOnClickPendingIntent(R.id.frm_widget, pendingConfig);
        return rviews;
    }

    private float calcFontSize(Context context, float noteTextSize) {
        // The preference manager is built once per instance and reused for later rows.
        if (mPrefManager == null) {
            mPrefManager = new StickyPreferenceManager(context);
        }
        return DisplayUtils.getDisplayTextSize(noteTextSize, mPrefManager);
    }

    /**
     * Updates every widget that is bound to a note.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;
        StickyWidgetManager stickyWidgetManager = new StickyWidgetManager(context);
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            NoteData note = stickyWidgetManager.getNoteDataByWidgetId(appWidgetId);
            // Widgets without a bound note are skipped and keep whatever they showed before.
            if (note != null) {
                appWidgetManager.updateAppWidget(appWidgetId,
                        createRemoteViews(context, appWidgetId, note, appWidgetManager.getAppWidgetInfo(appWidgetId)));
            }
        }
    }

    public RemoteViews createRemoteViews(Context context, int appWidgetId, NoteData note, android.appwidget.AppWidgetProviderInfo appWidgetInfo) {
        // Shared entry point for onUpdate and onReceive, which delegates to the overload that
        // reads the provider's size.
        return createStickyWidgetRemoteView(context, appWidgetId, note, appWidgetInfo);
    }

    /**
     * If there is no sticky preference, set default theme to widget.
     */
    public RemoteViews getDefaultStickyWidget(final Context context, final int appWidgetId, android.appwidget.AppWidgetProviderInfo appWidgetInfo) {
        // The placeholder uses a note constructed with id -1, so its tap intent carries -1 as the
        // note id.
        return createStickyWidgetRemoteView(
                context, appWidgetId, new NoteData(-1L), appWidgetInfo);
    }

    public int getHeightDP() {
        return 0;
    }

    public int getWidgetType() {
        return 0;
    }

    public String getUpdateCategory() {
        return null;
    }

    public int getWidthDP() {
        return 0;
    }
}
