/*
 * Asks the launcher to pin a home-screen widget for a note and receives the broadcast sent back
 * once pinning finishes. requestPinnedWidget combines a 72 dp preview from
 * createPreviewRemoteViews with a mutable broadcast PendingIntent from getPendingIntent that
 * targets this receiver. onReceive then reads the widget id the system added to that broadcast and
 * shows it in a toast. On devices below Android O, or launchers without pin support, the request
 * returns false and nothing is sent.
 */
package me.ralratia.sticky.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.ui.DisplayUtils;

public class PinnedWidgetReceiver extends BroadcastReceiver {
    private static final String TAG = "PinnedWidgetReceiver";

    /**
     * A fixed request code means every call to getPendingIntent refers to the same PendingIntent,
     * and FLAG_UPDATE_CURRENT replaces its extras each time.
     */
    private static final int BROADCAST_ID = 12345;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A broadcast without a widget id yields INVALID_APPWIDGET_ID, which is still logged
            // and shown.
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.d(TAG, "onReceive appwidgetId: " + appWidgetId);
            Toast.makeText(context, "OK" + appWidgetId, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean requestPinnedWidget(Context context, NoteData note, Class<?> clazz) {
        // requestPinAppWidget and isRequestPinAppWidgetSupported exist only from API 26, so older
        // devices fall through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName myProvider = new ComponentName(context, clazz);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                PendingIntent pendingIntent = getPendingIntent(context);
                Bundle extras = new Bundle();
                extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, createPreviewRemoteViews(context, note));
                // The result only says whether the launcher accepted the request; the widget id
                // arrives later through onReceive.
                return appWidgetManager.requestPinAppWidget(myProvider, extras, pendingIntent);
            }
        }
        return false;
    }

    public static RemoteViews createPreviewRemoteViews(final Context context, NoteData note) {
        RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.widget);
        int noteStickyAlpha = note.mAlpha;
        int noteStickyBgColor = note.mBackgroundColor;
        int noteStickyShape = note.mNoteShape;
        // The preview is a fixed 72 dp square; at density 3.0 the bitmap is 216 by 216 pixels.
        int heightDp = 72;
        int widthDp = 72;

        int heightPixel = DisplayUtils.dp2pixel(context, heightDp);
        int widthPixel = DisplayUtils.dp2pixel(context, widthDp);

        Bitmap b = Bitmap.createBitmap(widthPixel, heightPixel, Bitmap.Config.ARGB_8888);
        // An unknown shape code gives null, and then no background image is set, leaving the
        // layout's default.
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
        // Selects one of three caption views by alignment code; any value other than 1 or 2 uses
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
        // All three captions are hidden before the chosen one is shown. Reversing the order would
        // hide the caption that was just made visible.
        rviews.setViewVisibility(R.id.textCaptionCenter, View.GONE);
        rviews.setViewVisibility(R.id.textCaptionLeft, View.GONE);
        rviews.setViewVisibility(R.id.textCaptionRight, View.GONE);
        rviews.setViewVisibility(textId, View.VISIBLE);
        // setInt calls TextView.setTextColor on the chosen caption by name. Unlike the real
        // widget, the preview sets no text size.
        rviews.setInt(textId, "setTextColor", note.mTextColor);
        return rviews;
    }

    /**
     * Returns null for a shape code missing from SHAPES, which callers must check before using the
     * id.
     */
    public static Integer shapeDrawableId(int shape) {
        return StickyConstant.SHAPES.get(shape);
    }

    public static PendingIntent getPendingIntent(Context context) {
        Intent intentUpdate = new Intent(context, PinnedWidgetReceiver.class);
        Bundle extras = new Bundle();
        intentUpdate.putExtras(extras);
        // FLAG_MUTABLE lets the system add the new widget id to this intent before sending the
        // broadcast that onReceive reads.
        return PendingIntent.getBroadcast(context, BROADCAST_ID, intentUpdate,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
