/*
 * Robolectric tests of the backup screen reached from settings. A local backup is written to a
 * fake content URI and restored from it; a file that is not a backup is refused and the stored
 * boards stay as they were; with no active network the screen shows an error and hides
 * drive_layout. The system file picker is faked by answering its started-for-result intent with
 * the chosen URI.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import me.ralratia.sticky.activity.BackupFragment;
import me.ralratia.sticky.activity.SettingsActivity;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;

/** The backup screen: local backup to a file, restore from it, and the offline message. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StickyDaoUtils dao = new StickyDaoUtils(app);

    static SettingsActivity openBackup() {
        SettingsActivity settings = SettingsTest.openSettings();
        SettingsTest.tapRow(settings, settings.getString(R.string.pref_backup_title));
        assertTrue(SettingsTest.current(settings) instanceof BackupFragment);
        return settings;
    }

    /** Taps a row of the backup screen; the system picker it opens answers with the file. */
    static Intent tapAndPick(SettingsActivity settings, int row, Uri file) {
        settings.findViewById(row).performClick();
        // The row starts an activity for a result, and the next such start is the picker.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // RESULT_OK with the file URI as data plays the part of the user choosing that file.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        SettingsTest.idle();
        // The started intent carries the document intent in EXTRA_INTENT; returning it lets tests
        // check its action and suggested title.
        return picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Builds a text fingerprint of all boards in sort order. Each board adds its name, a colon,
     * each note's content followed by a comma, and then a semicolon; one board Work with one note
     * "a" gives "Work:a,;".
     */
    private String contents() {
        StringBuilder out = new StringBuilder();
        for (BoardData board : dao.selectBoardsBySort()) {
            out.append(board.mName).append(':');
            for (NoteData note : dao.selectStickiesByBoardIdOrderBySort(board.mId, true)) out.append(note.mContent).append(',');
            out.append(';');
        }
        return out.toString();
    }

    @Test
    public void backupWrittenThenRestoredGivesBackTheBoardsAndNotes() throws Exception {
        BoardData work = new BoardData();
        work.mName = "Work";
        dao.insertBoard(work);
        // Every board, including any that existed before this test, gets one note named after it,
        // so each board in the backup holds a note.
        for (BoardData board : dao.selectBoardsBySort()) {
            NoteData note = new NoteData(app);
            note.mContent = "note on " + board.mName;
            dao.addNewNote(note, board.mId);
        }
        String before = contents();
        Uri file = Uri.parse("content://documents/backup.json");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the app writes to this URI lands in the byte array, which later serves as the
        // restore input.
        shadowOf(app.getContentResolver()).registerOutputStream(file, written);

        SettingsActivity settings = openBackup();
        Intent create = tapAndPick(settings, R.id.local_backup, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("sticky_\\d{12}\\.json"));
        assertTrue(SettingsTest.shown(settings).toString(), SettingsTest.shown(settings).contains(app.getString(R.string.backup_success)));

        // The data is changed before restoring, so an equal fingerprint afterwards shows that the
        // restore brought back the backed-up state.
        dao.deleteBoardAndStickiesByScreenId(dao.selectBoardsBySort().get(1).mId);
        dao.addNewNote(new NoteData(app), dao.selectBoardsBySort().get(0).mId);
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(written.toByteArray()));
        Intent open = tapAndPick(settings, R.id.local_restore, file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The restore asks for confirmation before it replaces the data.
        SettingsTest.confirm();
        assertEquals(before, contents());
        assertTrue(SettingsTest.shown(settings).contains(app.getString(R.string.restore_backup_success)));
    }

    @Test
    public void restoreFromAFileThatIsNoBackupFailsAndKeepsTheData() throws Exception {
        NoteData note = new NoteData(app);
        note.mContent = "buy milk";
        dao.addNewNote(note, dao.selectBoardsBySort().get(0).mId);
        String before = contents();
        Uri file = Uri.parse("content://documents/notes.txt");
        // Plain text that cannot be read as a backup.
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("just some text".getBytes()));
        SettingsActivity settings = openBackup();
        tapAndPick(settings, R.id.local_restore, file);
        SettingsTest.confirm();
        assertTrue(SettingsTest.shown(settings).contains(app.getString(R.string.restore_backup_failed)));
        // The fingerprint matches the one taken before, which shows that the failed restore left
        // the boards and notes as they were.
        assertEquals(before, contents());
    }

    @Test
    public void offlineTheBackupScreenSaysSo() {
        // Clearing the active network makes the screen's connectivity check fail.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SettingsActivity settings = openBackup();
        SettingsTest.idle();
        ArrayList<String> shown = SettingsTest.shown(settings);
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.internet_connection_error)));
        assertEquals(View.GONE, settings.findViewById(R.id.drive_layout).getVisibility());
    }
}
