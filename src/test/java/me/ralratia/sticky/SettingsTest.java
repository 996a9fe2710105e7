/*
 * Tests the settings screens the way a user reaches them: the app is launched, the settings menu
 * item is chosen, and SettingsActivity is built from the intent that item started. tapRow finds a
 * row by its title among the laid-out children of the current preference list. pick and confirm
 * then act on the latest dialog. Each test checks the value stored through StickyPreferenceManager
 * and often relaunches the layout screen to see the effect. tapRow only searches rows that exist
 * as children, so the tall h800dp configuration gives lower rows room to be laid out.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.ralratia.sticky.activity.SettingsActivity;
import me.ralratia.sticky.activity.StartActivity;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/** Settings: the root screen, general and app settings, the notification and the Android backup agent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preference storage that the activity writes, so assertions can check what a
     * tap stored.
     */
    private final StickyPreferenceManager prefs = new StickyPreferenceManager(app);

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens settings from the layout's menu, as the user does. */
    static SettingsActivity openSettings() {
        Activity layout = StartTest.launch();
        layout.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // The menu item must have started SettingsActivity; that same intent is used to build the
        // activity.
        Intent next = shadowOf(layout).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        idle();
        return settings;
    }

    static Fragment current(SettingsActivity settings) {
        // R.id.fragment holds whichever preference screen is current; tapping a header row swaps
        // in that screen's fragment.
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps the row of the current preference screen whose title is the given text. */
    static void tapRow(SettingsActivity settings, String title) {
        RecyclerView list = ((PreferenceFragmentCompat) current(settings)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // texts skips views that are not visible, so only rows the user could see can match.
            if (StartTest.texts(row, new ArrayList<>()).contains(title)) {
                row.performClick();
                idle();
                return;
            }
        }
        // The failure message lists all visible text in the list, which shows the titles that were
        // there.
        throw new AssertionError("no row " + title + " in " + StartTest.texts(list, new ArrayList<>()));
    }

    static ArrayList<String> shown(Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    static SettingsActivity openGeneral() {
        SettingsActivity settings = openSettings();
        tapRow(settings, settings.getString(R.string.pref_header_general));
        return settings;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks an entry in the list dialog a ListPreference row opened. */
    static void pick(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The adapter builds a real row for the position, so the item click listener gets a view
        // as well as the index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void menuOpensSettingsRootScreen() {
        SettingsActivity settings = openSettings();
        ArrayList<String> shown = shown(settings);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(settings.getString(R.string.menu_setting),
                settings.getString(R.string.pref_backup_title), settings.getString(R.string.pref_header_general),
                settings.getString(R.string.pref_header_app))));
    }

    @Test
    public void resetTemplatesRestoresDefaultColours() {
        prefs.initFooterView(0);
        // The default colour is read after initialising template 0, then replaced with 0xFF123456
        // and checked as saved, so the reset below has a change to undo.
        int defaultColour = prefs.loadFooterNote(0).mBackgroundColor;
        me.ralratia.sticky.data.NoteInfo changed = new me.ralratia.sticky.data.NoteInfo(0);
        changed.setBackgroundColor(0xFF123456);
        changed.setText("");
        prefs.saveFooterView(0, changed);
        assertEquals(0xFF123456, prefs.loadFooterNote(0).mBackgroundColor);

        SettingsActivity settings = openGeneral();
        tapRow(settings, settings.getString(R.string.pref_reset_template_title));
        confirm();
        assertEquals(defaultColour, prefs.loadFooterNote(0).mBackgroundColor);
    }

    @Test
    public void themeAndTextSizeChoicesAreStoredAndApplied() {
        StickyDaoUtils dao = new StickyDaoUtils(app);
        NoteData note = new NoteData(app);
        note.mContent = "size me";
        dao.addNewNote(note, dao.selectBoardsBySort().get(0).mId);
        float before = noteText(StartTest.launch(), "size me").getTextSize();

        SettingsActivity settings = openGeneral();
        tapRow(settings, settings.getString(R.string.pref_default_text_size_title));
        // Entry 4 of the text size list is stored as 4 and shown as Largest; entry 2 of the theme
        // list is stored as 2 and sets night mode on.
        pick(4);
        assertEquals(4, prefs.getDefaultTextSize());
        assertTrue(shown(settings).contains("Largest"));
        tapRow(settings, settings.getString(R.string.pref_theme_title));
        pick(2);
        assertEquals(2, prefs.getAppTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        float after = noteText(StartTest.launch(), "size me").getTextSize();
        // The stored size is an offset in sp, so the note text grows by 4 times scaledDensity
        // pixels; at a scaledDensity of 2 that is 8 px.
        assertEquals(before + 4 * app.getResources().getDisplayMetrics().scaledDensity, after, 0.01f);
    }

    static TextView noteText(Activity layout, String text) {
        return findText(layout.getWindow().getDecorView(), text);
    }

    static TextView findText(View view, String text) {
        // Depth first, returning the first TextView whose text matches exactly, or null when none
        // does. Unlike texts it does not skip hidden views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void transparencySetsTheBoardsBackgroundAlpha() {
        SettingsActivity settings = openGeneral();
        SeekBarPreference seek = ((PreferenceFragmentCompat) current(settings)).findPreference(settings.getString(R.string.pref_transparency_key));
        // The slider starts at 128. After 55 the summary reads 21 %, which matches 55 × 100 / 255
        // = 21 with the fraction dropped. The board alpha is its complement, 255 − 55 = 200.
        assertEquals(128, seek.getValue());
        // what the slider does when the user lets go of it
        if (seek.callChangeListener(55)) seek.setValue(55);
        assertEquals("21 %", seek.getSummary().toString());

        View frame = StartTest.launch().findViewById(R.id.frame);
        assertEquals(255 - 55, android.graphics.Color.alpha(((ColorDrawable) frame.getBackground()).getColor()));
    }

    @Test
    public void editFromEndPutsTheCursorAtTheEnd() {
        StickyDaoUtils dao = new StickyDaoUtils(app);
        NoteData note = new NoteData(app);
        note.mContent = "buy milk";
        dao.addNewNote(note, dao.selectBoardsBySort().get(0).mId);
        SettingsActivity settings = openGeneral();
        tapRow(settings, settings.getString(R.string.pref_edit_from_end_title));
        assertTrue(prefs.doesEditFromEnd());

        Activity grid = StartTest.launch();
        ((View) noteText(grid, "buy milk").getParent()).performClick();
        idle();
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edt_content);
        // With edit from end on, the cursor is placed after the last character, at index 8 for buy
        // milk.
        assertEquals("buy milk".length(), edit.getSelectionStart());
    }

    @Test
    public void appSettingsShowVersionOpenPolicyAndSwitchAnalytics() throws Exception {
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(app.getString(R.string.privacy_policy_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the privacy policy URL, so the VIEW intent the row sends has
        // somewhere to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        SettingsActivity settings = openSettings();
        tapRow(settings, settings.getString(R.string.pref_header_app));
        assertTrue(shown(settings).contains(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
        tapRow(settings, settings.getString(R.string.pref_privacy_policy_title));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(web.getData(), opened.getData());
        tapRow(settings, settings.getString(R.string.pref_enable_analytics_title));
        // The default of true means that reading false shows the tap stored an explicit false.
        assertFalse(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_key_enable_analytics), true));
    }

    private Notification posted() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The first posted notification, or null when nothing is posted.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private List<WorkInfo> work() throws Exception {
        // get() blocks on the future until WorkManager returns the work infos for the
        // notification's unique work name.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(NotificationWorker.WORK_NAME).get();
    }

    @Test
    public void notificationSwitchPostsAndCancelsTheNotificationAndItsWork() throws Exception {
        // Posting notifications needs this runtime permission, so it is granted before the switch
        // is turned on.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = openGeneral();
        String title = settings.getString(R.string.pref_notification_title);
        tapRow(settings, title);
        assertTrue(prefs.getNotificationEnabled());
        Notification notification = posted();
        assertNotNull(notification);
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Turning the switch on enqueues unique work that is still pending. WorkManager backs it
        // with a JobScheduler job whose extras carry the work id, and that job's service must be
        // guarded by BIND_JOB_SERVICE.
        assertFalse(work().get(0).getState().isFinished());
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(work().get(0).getId().toString(), job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE,
                app.getPackageManager().getServiceInfo(job.getService(), 0).permission);

        tapRow(settings, title);
        assertFalse(prefs.getNotificationEnabled());
        assertNull(posted());
        // Turning the switch off cancels the work, and cancelled work counts as finished.
        assertTrue(work().get(0).getState().isFinished());
    }

    @Test
    public void withTheSwitchOnStartAndTheWorkerPostTheNotification() {
        // commit() writes synchronously, so the stored value is there before the launch reads it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_check_key), true).commit();
        StartTest.launch();
        assertNotNull(posted());

        app.getSystemService(NotificationManager.class).cancelAll();
        // The parameters are built by hand with a direct executor, so doWork runs synchronously on
        // this thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new NotificationWorker(app, params).doWork();
        assertNotNull(posted());
    }

    @Test
    public void backupAgentIsTheApplicationsBackupAgent() {
        // The manifest must name MyBackupAgentHelper as the application's backup agent.
        assertEquals(MyBackupAgentHelper.class.getName(), app.getApplicationInfo().backupAgentName);
    }
}
