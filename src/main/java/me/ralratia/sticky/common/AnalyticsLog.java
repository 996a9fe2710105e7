/*
 * Wraps Firebase Analytics. getInstance returns the shared instance with collection turned on or
 * off from a user preference, and log sends events named from two parts.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.ralratia.sticky.R;

public class AnalyticsLog {

    public static void log(FirebaseAnalytics firebaseAnalytics, String eventName, String eventType) {
        final Bundle params = new Bundle();
        params.putInt("value", 1);
        // The two parts are joined by an underscore, e.g. "note" and "create" give "note_create",
        // and each event carries a value of 1.
        firebaseAnalytics.logEvent(eventName + "_" + eventType, params);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Collection stays on when the preference has never been stored.
        firebaseAnalytics.setAnalyticsCollectionEnabled(
                 PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                         context.getString(R.string.pref_key_enable_analytics), true));
        return firebaseAnalytics;
    }
}
