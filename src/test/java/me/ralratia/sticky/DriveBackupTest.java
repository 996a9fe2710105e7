/*
 * Robolectric tests of the Google Drive part of the Settings backup screen, run against a
 * LocalDriveServer whose root URL reaches the app through the sticky.drive.rootUrl system property
 * for each test. A test signs in through SignInHubActivity, opens Settings, clicks the backup
 * preference, and then clicks the screen's views. It checks both what the screen shows and the
 * files the local server holds. Drive requests run on DriveServiceHelper threads, so every step
 * that reaches Drive is followed by settle() before anything is checked.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import drive.LocalDriveServer;
import drive.LocalDriveServer.StoredFile;
import me.ralratia.sticky.activity.SettingsActivity;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.data.StickyJsonConverter;
import me.ralratia.sticky.storage.DriveServiceHelper;
import me.ralratia.sticky.storage.StickyDaoUtils;

/** Google Drive backup on the Backup screen, against the local Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalDriveServer drive;
    private AppCompatActivity settings;

    @Before
    public void startDrive() throws Exception {
        // Each test gets a new server, so files from one test never show up in another.
        drive = new LocalDriveServer();
        // This is set before any screen is built, so every Drive request made during the test goes
        // to this test's server.
        System.setProperty("sticky.drive.rootUrl", drive.getRootUrl());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports internet capability on the active network, so the screen
        // treats the device as online. offlineShowsConnectionErrorAndCallsNoDrive switches the
        // default network off again.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    @After
    public void stopDrive() {
        // The property is cleared before the server stops, so no later test inherits the URL of a
        // stopped server.
        System.clearProperty("sticky.drive.rootUrl");
        drive.stop();
    }

    /** Settings -> Backup and restore, as the user opens it; waits for what it loads. */
    private void openBackupScreen() throws Exception {
        // Set here and read by view(), shown() and the click helpers, so those helpers need this
        // call first.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The preference keyed "backup" opens the screen. Idling the looper runs the resulting
        // fragment transaction before settle() waits for the Drive requests the screen starts.
        root.findPreference("backup").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Signs in through the sign-in stand-in's screen, as an earlier visit would have. */
    private static Activity signInHub(Intent intent) {
        // Called with a null intent before the screen opens, this still leaves an account signed
        // in, so the screen then opens in its signed-in state.
        return Robolectric.buildActivity(SignInHubActivity.class, intent).setup().get();
    }

    /**
     * Runs the main-thread work the screen posts until no Drive request is running (each
     * setupDriveService makes a new DriveServiceHelper with its own thread) for five checks in a row.
     */
    private void settle() throws Exception {
        // The wait fails after 20 seconds if Drive work never stops.
        long end = System.currentTimeMillis() + 20000;
        // quiet counts checks in a row that found nothing running, and one busy check resets it.
        // For example, busy, quiet, quiet, busy still needs five further quiet checks before the
        // loop ends.
        for (int quiet = 0; quiet < 5; ) {
            assertTrue("Drive work still running", System.currentTimeMillis() < end);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                // startsWith also matches nested classes of DriveServiceHelper, whose names are
                // the outer name plus a $ suffix. Work running inside their callbacks therefore
                // counts as busy too.
                for (StackTraceElement frame : stack) busy |= frame.getClassName().startsWith(DriveServiceHelper.class.getName());
            }
            // Idling runs whatever the worker posted back to the main thread, and that work can
            // start the next Drive request.
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            // With 20 ms between checks, five quiet checks span at least 100 ms.
            Thread.sleep(20);
        }
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    private List<String> shown() {
        return StartTest.texts(settings.getWindow().getDecorView(), new ArrayList<>());
    }

    private List<StoredFile> backups() {
        List<StoredFile> found = new ArrayList<>();
        for (StoredFile file : drive.files()) {
            // startsWith is case-sensitive, so the app folder named "Sticky Backup" is left out
            // and only backup files count.
            if (file.name.startsWith("sticky-")) found.add(file);
        }
        return found;
    }

    private void clickBackup() throws Exception {
        view(R.id.drive_backup).performClick();
        settle();
    }

    /** Taps the newest row, picks Restore (positive) or Delete (negative), then confirms. */
    private void tapNewestRowAnd(int which) throws Exception {
        ((LinearLayout) view(R.id.drive_file_list)).getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        // This idle lets the confirmation dialog opened by Restore or Delete become the latest
        // dialog before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private List<String> noteTexts() {
        List<String> texts = new ArrayList<>();
        // A new DAO reads the database as it stands after a restore.
        for (NoteData note : new StickyDaoUtils(app).selectAllStickies()) texts.add(note.mContent);
        return texts;
    }

    private void addNote(String text) {
        StickyDaoUtils dao = new StickyDaoUtils(app);
        NoteData note = new NoteData(app);
        note.mContent = text;
        dao.addNewNote(note, dao.selectBoardsBySort().get(0).mId);
    }

    @Test
    public void signInShowsAccountAndCreatesAppFolder() throws Exception {
        openBackupScreen();
        view(R.id.google_sign_in_layout).performClick();
        // The sign-in click starts the hub for a result. Running the hub with that intent and
        // feeding its result code and intent back to the settings activity completes the round
        // trip.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        Activity hub = signInHub(request.intent);
        shadowOf(settings).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        settle();

        // Once signed in, the screen shows the local server's account address.
        assertEquals("Signed in as local@localhost", ((TextView) view(R.id.google_sign_out_sub_text)).getText().toString());
        assertEquals(View.GONE, view(R.id.google_sign_in_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.drive_file_list).getVisibility());
        List<StoredFile> stored = drive.files();
        // The only file is the app folder, created in appDataFolder with the folder MIME type.
        // Signing in makes no backup.
        assertEquals(1, stored.size());
        assertEquals("Sticky Backup", stored.get(0).name);
        assertEquals(LocalDriveServer.FOLDER_MIME_TYPE, stored.get(0).mimeType);
        assertEquals("[appDataFolder]", stored.get(0).parents.toString());
    }

    @Test
    public void backupUploadsJsonListsItAndDropsTheOldestPastTen() throws Exception {
        signInHub(null);
        addNote("pack bags");
        openBackupScreen();
        clickBackup();

        List<StoredFile> stored = backups();
        assertEquals(1, stored.size());
        // Names follow the form sticky-, six digits, a dash, six digits, .json. The digits are not
        // checked further.
        assertTrue(stored.get(0).name, stored.get(0).name.matches("sticky-\\d{6}-\\d{6}\\.json"));
        // The backup sits inside the app folder, which was created before it and so is the first
        // stored file.
        assertEquals(drive.files().get(0).id, stored.get(0).parents.get(0));
        String json = new String(stored.get(0).content, StandardCharsets.UTF_8);
        // The uploaded bytes, decoded as UTF-8, equal the JSON that StickyJsonConverter writes
        // from the current notes.
        assertEquals(new StickyJsonConverter().writeToJson(app), json);
        assertEquals(1, ((LinearLayout) view(R.id.drive_file_list)).getChildCount());

        // Eleven more clicks make twelve backups in all. Eleven remain on the server, the very
        // first one is gone, and the list shows ten rows.
        for (int i = 0; i < 11; i++) clickBackup();
        List<StoredFile> kept = backups();
        assertFalse(kept.contains(stored.get(0)));
        assertEquals(11, kept.size());
        assertEquals(10, ((LinearLayout) view(R.id.drive_file_list)).getChildCount());
        assertTrue(shown().contains(app.getString(R.string.drive_backup_success)));
    }

    /** A file put straight on the Drive server, as another install of the app would have. */
    private void driveCreate(String name, String mimeType, String parent) throws Exception {
        // Creates a file by posting JSON metadata (name, MIME type and one parent) to the server's
        // files endpoint. The name goes into the JSON unescaped, so it must contain no quotes or
        // backslashes.
        HttpURLConnection post = (HttpURLConnection) new URL(drive.getRootUrl() + "drive/v3/files").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"name\":\"" + name + "\",\"mimeType\":\"" + mimeType
                + "\",\"parents\":[\"" + parent + "\"]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void backupDropsTheOldBackupsPastTheFirstResultPage() throws Exception {
        signInHub(null);
        // The app folder is created first, so drive.files().get(0) is its id.
        driveCreate("Sticky Backup", LocalDriveServer.FOLDER_MIME_TYPE, "appDataFolder");
        String folder = drive.files().get(0).id;
        // 105 older backups plus the new one make 106 files whose names start with sticky-. Eleven
        // are left after the click.
        for (int i = 0; i < 105; i++) driveCreate("sticky-old-" + i + ".json", "application/json", folder);
        openBackupScreen();
        clickBackup();
        assertEquals(11, backups().size());
        assertEquals(10, ((LinearLayout) view(R.id.drive_file_list)).getChildCount());
    }

    @Test
    public void restoreBringsBackTheBackedUpNotes() throws Exception {
        signInHub(null);
        addNote("pack bags");
        openBackupScreen();
        clickBackup();
        // This note is added after the backup, so the restore must remove it.
        addNote("added later");

        tapNewestRowAnd(DialogInterface.BUTTON_POSITIVE);

        // Only the backed-up note remains, and the restore created no extra board.
        assertEquals("[pack bags]", noteTexts().toString());
        assertEquals(1, new StickyDaoUtils(app).selectBoardsBySort().size());
        assertTrue(shown().contains(app.getString(R.string.restore_backup_success)));
    }

    @Test
    public void deleteRemovesTheBackupFromDriveAndTheList() throws Exception {
        signInHub(null);
        openBackupScreen();
        clickBackup();
        assertEquals(1, backups().size());

        // The negative button of the row's dialog is Delete.
        tapNewestRowAnd(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(0, backups().size());
        assertEquals(0, ((LinearLayout) view(R.id.drive_file_list)).getChildCount());
        // The list is empty after the delete, and the completion message is on screen.
        assertTrue(shown().contains(app.getString(R.string.delete_backup_comlpeted_message)));
    }

    @Test
    public void signOutReturnsToTheSignInView() throws Exception {
        signInHub(null);
        openBackupScreen();
        assertEquals(View.VISIBLE, view(R.id.google_sign_out_layout).getVisibility());

        view(R.id.google_sign_out_layout).performClick();
        settle();

        // Signing out clears the stored Google account as well as switching the views back.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(View.VISIBLE, view(R.id.google_sign_in_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.google_sign_out_layout).getVisibility());
        // The backup button is hidden along with the signed-out views.
        assertEquals(View.GONE, view(R.id.drive_backup).getVisibility());
    }

    @Test
    public void offlineShowsConnectionErrorAndCallsNoDrive() throws Exception {
        signInHub(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, the screen reports that there is no connection.
        shadowOf(cm).setDefaultNetworkActive(false);
        openBackupScreen();

        assertTrue(shown().contains(app.getString(R.string.internet_connection_error)));
        assertEquals(View.GONE, view(R.id.drive_layout).getVisibility());
        // Not even the app folder was created, so no request reached the server.
        assertEquals(0, drive.files().size());
    }
}
