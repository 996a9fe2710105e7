package me.ralratia.sticky;

import android.app.Application;

import androidx.work.Configuration;

import me.ralratia.sticky.ui.DisplayUtils;

public class StickyApplication extends Application implements Configuration.Provider {
    public static float sDensity;

    @Override
    public void onCreate() {
        // Cached before any other component is created, so sDensity is ready whenever it is read.
        sDensity = DisplayUtils.getDensity(this);
        super.onCreate();
    }

    // WorkManager initialises itself on first use from this configuration (no manifest merge brings
    // its startup provider).
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
