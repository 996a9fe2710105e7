/*
 * Tests the app's start path. launch builds StartActivity from a launcher intent, checks that it
 * finishes itself, then builds whichever activity it started and idles the main looper. texts
 * gathers the visible, non-empty text of a view tree depth first, and the other test classes use
 * it too. Further tests check the default grid on the first board, the switch to free layout, and
 * when the rating dialog appears.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import me.ralratia.sticky.activity.FreeLayoutActivity;
import me.ralratia.sticky.activity.GridActivity;
import me.ralratia.sticky.activity.StartActivity;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/**
 * The start: the launcher opens StartActivity, which opens the last layout on the last board.
 * Run alone (see README) it prints what the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the app as the launcher does and returns the screen StartActivity opened. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // StartActivity only routes to the next screen, so it must already be finishing.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> target;
        try {
            // The target class is resolved from the started intent by name, so the helper works
            // for any layout activity; an unknown class becomes an AssertionError.
            target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(target, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen;
    }

    /** All text the screen shows, view by view. */
    public static ArrayList<String> texts(android.view.View view, ArrayList<String> out) {
        // A view that is not visible prunes its whole subtree, so hidden children are never
        // collected.
        if (view.getVisibility() != android.view.View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    private static long firstBoard(StickyDaoUtils dao) {
        // The first board in sort order; this throws if the database holds no board.
        return dao.selectBoardsBySort().get(0).mId;
    }

    @Test
    public void launcherOpensGridOnTheSeededBoardWithItsNotes() {
        StickyDaoUtils dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        NoteData note = new NoteData(RuntimeEnvironment.getApplication());
        note.mContent = "buy milk";
        dao.addNewNote(note, firstBoard(dao));

        Activity screen = launch();
        assertEquals(GridActivity.class, screen.getClass());
        BoardData board = dao.selectBoardsBySort().get(0);
        assertEquals(board.mName, ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        ArrayList<String> shown = texts(screen.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("buy milk"));
        // The footer must hold exactly seven children.
        assertEquals(7, ((android.view.ViewGroup) screen.findViewById(R.id.LinearFooter)).getChildCount());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\nBoard: " + board.mName + "\nShows: " + shown);
    }

    @Test
    public void freeLayoutOpensWhenItWasLastUsed() {
        // After 0 is stored as the last paused activity, the launch must open the free layout.
        new StickyPreferenceManager(RuntimeEnvironment.getApplication()).setLastPausedActivity(0);
        assertEquals(FreeLayoutActivity.class, launch().getClass());
    }

    @Test
    public void reviewIsAskedAfterTenLaunchesAndAWeekUntilNoThanks() {
        StickyPreferenceManager prefs = new StickyPreferenceManager(RuntimeEnvironment.getApplication());
        // The last display date is set eight days back, past one week, and the count is raised
        // nine times before the launch.
        prefs.setReviewDisplayDate(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        for (int i = 0; i < 9; i++) prefs.countUpReviewDisplayNumber();
        launch();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the negative button records no thanks.
        dialog.findViewById(R.id.negative).performClick();
        assertTrue(prefs.getReviewNoThanks());

        for (int i = 0; i < 10; i++) prefs.countUpReviewDisplayNumber();
        launch();
        // Even after ten more count-ups no new dialog appears: the latest dialog is still the one
        // dismissed above.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
