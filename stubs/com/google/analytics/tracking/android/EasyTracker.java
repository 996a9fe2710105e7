// A stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker
// (served by no registry): it records nothing and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
    }

    public static class Tracker {
        public void sendView(String screenName) {
        }
    }
}
