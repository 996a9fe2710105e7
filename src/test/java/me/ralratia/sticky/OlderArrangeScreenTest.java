/*
 * Robolectric tests drive ArrangeScreenActivity against a database that `twoScreens` seeds with a
 * pre-existing first screen, an added "Second" screen and one note on the first. Each test opens
 * the activity through `start`, which sets it up and drains the main looper. The helpers then read
 * the visible rows through `StartTest.texts`, read screen names from the DAO in sort order, and
 * click buttons on the most recent AlertDialog. Drags skip real touch input by fetching the
 * private `mDragListener` by reflection and calling `onDrag` directly. Most assertions check that
 * the stored screens and the shown list agree.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import me.ralratia.sticky.activity.ArrangeScreenActivity;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.ui.DragObserver;

/** ArrangeScreenActivity (older screen list), started by an intent on a DB with two screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderArrangeScreenTest {
    private StickyDaoUtils dao;
    private NoteDaoPipe notes;
    private long first, second;

    @Before
    public void twoScreens() {
        dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        notes = new NoteDaoPipe(RuntimeEnvironment.getApplication());
        // Takes the screen the database already holds; `get(0)` throws if none exists, so the
        // setup depends on at least one screen being present before the insert.
        first = dao.selectScreensBySort().get(0).getScreenId();
        second = dao.insertScreen(new ScreenInfo("Second"));
        // The note is built with -1L as its constructor argument and stored on the first screen,
        // so the delete tests can check that removing that screen also removes its notes.
        NoteInfo info = new NoteInfo(-1L);
        info.setText("on first");
        notes.insert(info, first);
    }

    private static ArrangeScreenActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArrangeScreenActivity.class);
        ArrangeScreenActivity a = Robolectric.buildActivity(ArrangeScreenActivity.class, intent).setup().get();
        // Drains tasks posted during setup so the list holds its rows before any test reads views.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(ArrangeScreenActivity a) {
        // Idles first so updates posted by a dialog click are applied before the rows are read.
        idle();
        return a.findViewById(R.id.list);
    }

    private static ArrayList<String> shown(ArrangeScreenActivity a) {
        return StartTest.texts(list(a), new ArrayList<>());
    }

    /**
     * Reads names from the DAO rather than the view, so index 0 is the first screen by sort order,
     * whatever its name.
     */
    private ArrayList<String> names() {
        ArrayList<String> out = new ArrayList<>();
        for (ScreenInfo s : dao.selectScreensBySort()) out.add(s.getName());
        return out;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling after the click lets a follow-up dialog, such as a confirmation, appear before
        // the next `press`.
        idle();
    }

    /**
     * Must run before `press`, because pressing the positive button is what saves the text typed
     * into EditTitle.
     */
    private static void type(String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.EditTitle)).setText(text);
    }

    private static DragObserver.OnDragListener drag(ArrangeScreenActivity a) {
        // Reflection on the private field name, so renaming `mDragListener` breaks every drag test
        // at runtime rather than at compile time.
        return ReflectionHelpers.getField(a, "mDragListener");
    }

    @Test
    public void listsTheScreens() {
        ArrayList<String> shown = shown(start());
        String firstName = names().get(0);
        assertTrue(shown.toString(), shown.contains(firstName) && shown.contains("Second"));
    }

    @Test
    public void menuAddsAScreen() {
        ArrangeScreenActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_add_screen));
        type("Third");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Third", names().get(2));
        assertTrue(shown(a).contains("Third"));
    }

    @Test
    public void tapRenamesTheScreen() {
        ArrangeScreenActivity a = start();
        // Position 1 is "Second" by sort order, and a rename keeps that order, so the new name is
        // expected at `names().get(1)`.
        a.onItemClick(list(a), null, 1, 1);
        type("Renamed");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", names().get(1));
        assertTrue(shown(a).contains("Renamed"));
    }

    @Test
    public void deleteFromTheDialogRemovesTheScreenAndItsNotes() {
        ArrangeScreenActivity a = start();
        a.onItemClick(list(a), null, 0, 0);
        // The neutral button opens a confirmation whose positive button performs the delete, so
        // both presses are needed.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Second]", names().toString());
        assertTrue(notes.selectBySort(true).isEmpty());
        // After the delete one screen remains, and the adapter is expected to report one row
        // beyond it, hence the minus one.
        assertEquals(1, list(a).getAdapter().getCount() - 1);
    }

    @Test
    public void dropOnTheTrashcanDeletesTheScreenAndItsNotes() {
        ArrangeScreenActivity a = start();
        String firstName = names().get(0);
        Parcel p = Parcel.obtain();
        // The dragged payload is the first screen's ScreenInfo written with `writeValue`, and the
        // listener reads it from this parcel.
        p.writeValue(dao.selectScreensBySort().get(0));
        // The event is built with 0x30 and zero coordinates and delivered on the trashcan view;
        // the activity answers with a confirmation dialog confirmed below.
        drag(a).onDrag(a.findViewById(R.id.FrameTrashcan), new DragObserver.DragObserverEvent(0x30, 0, 0).setParcel(p));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Second]", names().toString());
        assertTrue(notes.selectBySort(true).isEmpty());
        assertFalse(shown(a).contains(firstName));
    }

    @Test
    public void longPressDragReordersTheScreens() {
        ArrangeScreenActivity a = start();
        ListView list = list(a);
        View row = list.getChildAt(0);
        // A down event at (5, 5) is sent before the long click, so the list has a touch position
        // from which to start the lift.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        a.onItemLongClick(list, row, 0, 0);
        // Calls the adapter's private hover check with position 1, so the lifted first row counts
        // as hovering over the second row; the event built with 3 then completes the move, putting
        // "Second" first in the DAO and in the list.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(a, "mScreenListAdapter"),
                "checkHoveredPositionIfHaveADifference", ReflectionHelpers.ClassParameter.from(int.class, 1));
        drag(a).onDrag(row, new DragObserver.DragObserverEvent(3, 0, 0));
        idle();
        assertEquals("Second", names().get(0));
        ArrayList<String> shown = shown(a);
        assertEquals(shown.toString(), "Second", shown.get(0));
    }

    @Test
    public void touchOnTheLiftedScreenTakesNoOtherRowOutOfTheList() {
        // A third screen means that a row taken out of the list would still leave it non-empty, so
        // the comparison with `before` can catch the loss.
        dao.insertScreen(new ScreenInfo("Third"));
        ArrangeScreenActivity a = start();
        ArrayList<String> before = shown(a);
        ListView list = list(a);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        a.onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowWindowManagerImpl windows = Shadow.extract(a.getWindowManager());
        // The lifted copy is the newest view the shadow window manager holds; touching it must
        // neither add nor remove windows, and after the up event the list must be unchanged.
        int lifted = windows.getViews().size();
        windows.getViews().get(lifted - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(lifted, windows.getViews().size());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(before, shown(a));
    }
}
