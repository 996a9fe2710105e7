/*
 * Acts as an entry point that runs setup and then hands off to another activity. It records the
 * current app version code, refreshes the notification if enabled and applies the saved day/night
 * theme. It then starts the activity whose class name was stored as the last paused one, passing
 * on the incoming action and extras, and finishes itself.
 */
package me.ralratia.sticky.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import me.ralratia.sticky.common.StickyNotification;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DisplayUtils;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        StickyPreferenceManager prefManager = new StickyPreferenceManager(this);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // When the stored version code differs from the installed one, the installed code is
            // written back.
            long previousVersion = prefManager.getPreviousAppVersion(packageInfo.versionCode);
            if(previousVersion != packageInfo.versionCode) {
                prefManager.setPreviousAppVersion(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged, and startup continues.
            e.printStackTrace();
        }

        if (prefManager.getNotificationEnabled()) {
            StickyNotification notification = new StickyNotification(getApplicationContext());
            notification.setNotification(false);
        }

        // Applied before the next activity starts, so that activity opens in the chosen mode.
        DisplayUtils.changeDayNightTheme(prefManager.getAppTheme());

        Intent i = new Intent();
        // The class name comes from preferences and is resolved inside this app's package.
        i.setClassName(getApplicationContext(), prefManager.getLastPausedActivity());
        if (action != null) i.setAction(action);
        if (extras != null) i.putExtras(extras);
        // A widget's configure result comes from the layout activity and goes to the caller.
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Launched with a scene-transition bundle; finish follows right away, so this activity
        // does not stay on the back stack.
        ActivityCompat.startActivity(this, i, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
        finish();
    }
}
