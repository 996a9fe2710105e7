/*
 * Tests the settings screen built by StickyPreferenceActivity under Robolectric, starting from a
 * database with two screens that each hold one note. Each test finds a preference by its key and
 * fires its click or change listener directly. It then runs the main looper so posted work
 * completes and checks stored settings, broadcasts, notifications, started intents and the latest
 * dialog. The export and import tests compare the whole database through snapshot() before and
 * after a round trip. They use dialogAfterLoad to wait for results that arrive from a background
 * thread.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import me.ralratia.sticky.activity.NoteListActivity;
import me.ralratia.sticky.activity.StickyPreferenceActivity;
import me.ralratia.sticky.common.Settings;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.widget.StickyStackWidgetProvider;

/** StickyPreferenceActivity (older settings screen), started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderPreferenceTest {
    private StickyDaoUtils dao;
    private NoteDaoPipe notes;
    private long first, second;
    private StickyPreferenceActivity a;

    @Before
    public void twoScreensWithNotes() {
        dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        notes = new NoteDaoPipe(RuntimeEnvironment.getApplication());
        // The database must already hold a screen before this test inserts anything, otherwise
        // get(0) throws IndexOutOfBoundsException; first is that screen and second is the one
        // added here.
        first = dao.selectScreensBySort().get(0).getScreenId();
        second = dao.insertScreen(new ScreenInfo("Second"));
        note("alpha", first);
        note("gamma", second);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickyPreferenceActivity.class);
        // setup() takes the activity through create, start and resume, so its preferences and
        // views exist before any test looks them up.
        a = Robolectric.buildActivity(StickyPreferenceActivity.class, intent).setup().get();
    }

    private void note(String text, long screen) {
        NoteInfo info = new NoteInfo(-1L);
        info.setText(text);
        // The note row and its link to the given screen are both written here, so the note shows
        // under that screen in selectBySort.
        notes.insert(info, screen);
    }

    private static void idle() {
        // The main looper is paused in these tests, so posted callbacks and dialogs only run when
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference pref(int key) {
        // findPreference takes the key text, so the resource id is first turned into its string.
        return a.findPreference(a.getString(key));
    }

    private void click(String key) {
        Preference p = a.findPreference(key);
        // The listener is called directly instead of a view click; an unknown key or a preference
        // without a listener ends in a NullPointerException.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    private static AlertDialog dialog() {
        // Robolectric records the most recently shown AlertDialog; this is null while none has
        // been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the loader's background work, then runs what it posts back. */
    private static AlertDialog dialogAfterLoad(AlertDialog before) {
        // Polls every 50 ms for at most 400 rounds, about 20 seconds, idling after each sleep so
        // results posted back from the background thread run. It stops once the latest dialog is
        // no longer before, and a null before waits for the first dialog. On timeout it returns
        // the unchanged dialog, and the caller's assertion then fails.
        for (int i = 0; i < 400 && dialog() == before; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        return dialog();
    }

    private ArrayList<String> broadcasts() {
        ArrayList<String> out = new ArrayList<>();
        // Actions of every broadcast the application has sent so far, in send order, so a test can
        // check for one with contains.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) out.add(i.getAction());
        return out;
    }

    /**
     * Flattens the database into comparable lines: each screen in sort order as id, colon and
     * name, followed by each of its notes as text, space and colour with alpha. For example, a
     * screen with id 2 named Second that holds gamma gives "2:Second" and then "gamma" with its
     * colour. Ids and order are part of each line, so an import must restore them too for two
     * snapshots to be equal.
     */
    private ArrayList<String> snapshot() {
        ArrayList<String> out = new ArrayList<>();
        for (ScreenInfo s : dao.selectScreensBySort()) {
            out.add(s.getScreenId() + ":" + s.getName());
            for (NoteInfo n : notes.selectBySort(s.getScreenId(), true)) out.add(n.getText() + " " + n.getBackgroundColorWithAlpha());
        }
        return out;
    }

    @Test
    public void notificationSwitchPostsAndCancels() {
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        CheckBoxPreference check = (CheckBoxPreference) pref(R.string.pref_check_key);
        // onClick is protected on Preference, so it is called reflectively; on a
        // CheckBoxPreference it flips the checked state through the change listener.
        ReflectionHelpers.callInstanceMethod(check, "onClick");
        assertTrue(check.isChecked());
        // Checking the box posts exactly one notification, and the second toggle below removes it.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        ReflectionHelpers.callInstanceMethod(check, "onClick");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void singleScreenModeListsAllNotesInNoteList() {
        CheckBoxPreference single = (CheckBoxPreference) pref(R.string.pref_single_screen_enabled_key);
        ReflectionHelpers.callInstanceMethod(single, "onClick");
        // The switch is persisted and the widget layout broadcast is sent, before the note list is
        // opened to see the effect.
        assertTrue(new StickyPreferenceManager(a).getSingleScreenEnabled());
        assertTrue(broadcasts().contains(StickyStackWidgetProvider.ACTION_STACK_WIDGET_LAYOUT_UPDATE));

        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class,
                new Intent(a, NoteListActivity.class)).setup().get();
        idle();
        ArrayList<String> shown = StartTest.texts(list.mListView, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("alpha") && shown.contains("gamma"));
        // In single-screen mode the list holds notes from both screens and hides the label that
        // names a screen.
        assertEquals(View.GONE, list.findViewById(R.id.TextScreenName).getVisibility());
    }

    @Test
    public void defaultTextSizeSetsTheOffsetAndRefreshesWidgets() {
        // A widget with id 7 is bound to the first screen's note, so that the text size change has
        // a widget to refresh.
        dao.insertDuplicateUpdateWidget(7, notes.selectBySort(first, true).get(0).getId());
        ListPreference size = (ListPreference) pref(R.string.pref_default_text_size_list_key);
        // Takes the last entry value, which must parse as an int because it is compared with the
        // stored offset.
        String value = size.getEntryValues()[size.getEntryValues().length - 1].toString();
        assertTrue(size.getOnPreferenceChangeListener().onPreferenceChange(size, value));
        assertEquals(Integer.parseInt(value), Settings.getTextSizeOffset());
        assertTrue(broadcasts().contains(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        // A value that is not a number is rejected: the listener returns false.
        assertFalse(size.getOnPreferenceChangeListener().onPreferenceChange(size, "big"));
    }

    @Test
    public void transparencySeekBarIsSaved() {
        ((SeekBar) a.findViewById(R.id.seek_transparency)).setProgress(40);
        assertEquals(40, new StickyPreferenceManager(a).getBackgroundTransparency());
    }

    @Test
    public void exportThenImportGivesBackTheSameBoardsAndNotes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<String> before = snapshot();
        click("export");
        // null as the previous dialog makes this wait for the first dialog, the export result.
        AlertDialog done = dialogAfterLoad(null);
        assertEquals(a.getString(R.string.dialog_export_completed_text), shadowOf(done).getMessage().toString());
        // Exactly one JSON file is expected in the export directory after a single export.
        File[] files = StickyPreferenceActivity.getExternalStickyDirectory().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".json"));

        // A new screen, a deleted note and an extra note change the data three ways, so the import
        // below has something to undo.
        dao.insertScreen(new ScreenInfo("Extra"));
        notes.delete(notes.selectBySort(first, true).get(0));
        note("stray", second);
        assertFalse(before.equals(snapshot()));

        click("import");
        // The import dialog's content is a list of exported files; idling lets it fill before row
        // 0 is clicked.
        ListView files2 = (ListView) shadowOf(dialog()).getView();
        idle();
        files2.performItemClick(files2.getAdapter().getView(0, null, files2), 0, 0);
        idle();
        AlertDialog confirm = dialog();
        // The positive button confirms the import, which shows a dialog while loading; the wait
        // below ends when a different dialog, the result, replaces it.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog importing = dialog();
        AlertDialog result = dialogAfterLoad(importing);
        assertEquals(a.getString(R.string.dialog_import_completed_text), shadowOf(result).getMessage().toString());
        // Full equality of the snapshots shows that screen ids, names, order, note texts and
        // colours came back as exported.
        assertEquals(before, snapshot());
    }

    /** Picks the newest file in the import list, confirms, and returns the message of the result. */
    private String importNewest() {
        click("import");
        ListView files = (ListView) shadowOf(dialog()).getView();
        idle();
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Passing the dialog currently showing makes the wait end only when the result dialog
        // replaces it.
        return shadowOf(dialogAfterLoad(dialog())).getMessage().toString();
    }

    @Test
    public void importOfABrokenFileSaysSoAndKeepsTheNotes() throws Exception {
        ArrayList<String> before = snapshot();
        File dir = StickyPreferenceActivity.getExternalStickyDirectory();
        // No export has run in this test, so the directory may not exist yet.
        dir.mkdirs();
        // Two bad inputs are tried in turn: JSON cut off after an open bracket, and valid JSON
        // whose screen_set is empty. Both must end with the failure title and leave the database
        // as it was.
        for (String text : new String[] {"{\"screen_set\": [", "{\"screen_set\": []}"}) {
            java.nio.file.Files.write(new File(dir, "broken.json").toPath(), text.getBytes());
            assertEquals(a.getString(R.string.dialog_import_failure_title), importNewest());
            assertEquals(before, snapshot());
        }
    }

    @Test
    public void exportThenImportAfterAScreenWasDeletedAndWithANoteOnNoScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removes the first screen with its notes, adds a second note to the remaining screen,
        // then unlinks the note at position 1 from any screen. This way the export covers a gap
        // left by a deleted screen and a note that belongs to no screen.
        dao.deleteScreenAndStickiesByScreenId(first);
        note("stray", second);
        dao.deleteStickyScreenRelByStickyId(notes.selectBySort(second, true).get(1).getId());
        ArrayList<String> before = snapshot();
        click("export");
        dialogAfterLoad(null);
        // A note added after the export must be gone after the import, so the import replaces the
        // data instead of merging it.
        note("later", second);
        assertEquals(a.getString(R.string.dialog_import_completed_text), importNewest());
        assertEquals(before, snapshot());
    }

    @Test
    public void attachSendsTheExportedFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click("export");
        dialogAfterLoad(null);
        File file = StickyPreferenceActivity.getExternalStickyDirectory().listFiles()[0];
        click("attach");
        ListView files = (ListView) shadowOf(dialog()).getView();
        // Only the position is passed with a null view, since the row is picked by index.
        files.performItemClick(null, 0, 0);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be a content URI from the app's file provider for the exported
        // file, with read permission granted so the receiving app can open it.
        assertEquals(Uri.parse("content://me.ralratia.sticky.fileprovider/sticky/" + file.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void initTemplateResetsTheFooterTemplates() {
        StickyPreferenceManager pm = new StickyPreferenceManager(a);
        NoteInfo changed = new NoteInfo(-1L);
        changed.setText("changed");
        // Template 0 gets new text first, so the empty content after confirming shows that the
        // reset cleared it.
        pm.saveFooterView(0, changed);
        click("init_template");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", pm.loadFooterNote(0).mContent);
    }

    @Test
    public void reviewMailAndVersion() {
        // The store button must open the app's store page with a VIEW intent, mail must open the
        // mail link with SENDTO, and the version row's summary must read 1.0.
        click("review");
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=me.ralratia.sticky", review.getDataString());
        click("mail");
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(a.getString(R.string.mail_link), mail.getDataString());
        assertNotNull(a.findPreference("version").getSummary());
        assertEquals("1.0", a.findPreference("version").getSummary().toString());
    }
}
