/*
 * Runs as WorkManager background work under WORK_NAME: it reads the notification-enabled
 * preference and, when it is on, rebuilds the sticky notification through StickyNotification. Both
 * branches return success, so WorkManager does not retry the work, and the preference is read
 * again on every run.
 */
package me.ralratia.sticky;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import me.ralratia.sticky.common.StickyNotification;
import me.ralratia.sticky.storage.StickyPreferenceManager;

public class NotificationWorker extends Worker {

    public static final String WORK_NAME = "CheckNotification";

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("NotificationWorker", "checkNotification");

        StickyPreferenceManager preferenceManager = new StickyPreferenceManager(getApplicationContext());
        boolean state = preferenceManager.getNotificationEnabled();

        if (state) {
            StickyNotification stickyNotification = new StickyNotification(getApplicationContext());
            stickyNotification.setNotification(false);
            return Result.success();
        } else {
            return Result.success();
        }
    }

    @Override
    public void onStopped() {

    }
}
