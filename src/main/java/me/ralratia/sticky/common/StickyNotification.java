/*
 * Posts, refreshes or removes one ongoing notification on a low-importance channel, and schedules
 * or cancels a periodic WorkManager job named NotificationWorker.WORK_NAME. All three methods use
 * the context given at construction. setNotification creates the channel before posting, so on
 * Android O and later it can be called on its own with no setup step.
 */
package me.ralratia.sticky.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import me.ralratia.sticky.NotificationWorker;
import me.ralratia.sticky.R;
import me.ralratia.sticky.activity.StartActivity;

/**
 * The app's ongoing notification, which opens the app, and the periodic work that re-posts it.
 * Callers decide from the preference whether it is shown.
 */
public class StickyNotification {
    private static final String CHANNEL_ID = "sticky";
    /**
     * The id is fixed, so each post replaces the earlier notification and cancel removes that same
     * one.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;

    public StickyNotification(Context context) {
        mContext = context;
    }

    /**
     * Posts or refreshes the notification; with cancel true it is removed instead.
     */
    public void setNotification(boolean cancel) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        if (cancel) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every post because creating a channel that already exists does not make
            // a second one, and without a channel Android O and later would not show the
            // notification.
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(mContext, StartActivity.class);
        // Android 12 and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE
        // lets the tap intent be built there.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.notification_message))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
    }

    public void setNotificationWorker() {
        // KEEP leaves a job that is already scheduled as it is, so repeated calls do not restart
        // its period; 15 minutes is the shortest interval WorkManager allows for periodic work.
        WorkManager.getInstance(mContext).enqueueUniquePeriodicWork(NotificationWorker.WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(NotificationWorker.class, 15, TimeUnit.MINUTES).build());
    }

    public void clearNotificationWorker() {
        WorkManager.getInstance(mContext).cancelUniqueWork(NotificationWorker.WORK_NAME);
    }
}
