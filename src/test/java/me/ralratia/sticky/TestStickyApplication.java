package me.ralratia.sticky;

import org.robolectric.util.ReflectionHelpers;

import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.widget.StickyStackWidgetProvider;

/**
 * Robolectric takes this application for every test. A test is a fresh process for the app, but
 * static state outlives a test in the JVM: this gives each test the state a new process has (the
 * storage pipes' shared DAO on this test's database, no stack widget ids, an empty Snackbar queue).
 */
public class TestStickyApplication extends StickyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        NoteDaoPipe.update(this);
        StickyStackWidgetProvider.sWidgetScreenIds.clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }
}
