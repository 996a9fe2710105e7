package me.ralratia.sticky;

import android.app.Application;

import me.ralratia.sticky.ui.DisplayUtils;

public class StickyApplication extends Application {
    public static float sDensity;

    @Override
    public void onCreate() {
        // Cached before any other component is created, so sDensity is ready whenever it is read.
        sDensity = DisplayUtils.getDensity(this);
        super.onCreate();
    }
}
