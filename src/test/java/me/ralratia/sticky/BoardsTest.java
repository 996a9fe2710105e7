/*
 * Robolectric tests of boards and footer templates. They drive GridActivity, BoardSettingActivity
 * and EditTemplateActivity through clicks, menu items and dialogs, then check both what is shown
 * and what StickyDaoUtils or StickyPreferenceManager stored. Helpers flush the main looper after
 * each action, so posted UI work has run before any assertion. Checks that depend on order compare
 * the drawer with the DAO's sorted board list.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import me.ralratia.sticky.activity.BoardSettingActivity;
import me.ralratia.sticky.activity.EditTemplateActivity;
import me.ralratia.sticky.activity.GridActivity;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/** Boards (drawer, rename, delete, board settings) and the note templates. */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    /**
     * Reads and writes the same storage the activities use, both to set up boards and to check the
     * results.
     */
    private final StickyDaoUtils dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());

    private static void idle() {
        // Runs every task queued on the main looper, so clicks, dialogs and posted refreshes
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<GridActivity> grid() {
        // setup takes the activity through create, start and resume and makes its window visible.
        ActivityController<GridActivity> c = Robolectric.buildActivity(GridActivity.class).setup();
        idle();
        return c;
    }

    /** Adds a board named name holding one note with the given text; returns the board id. */
    private long board(String name, String note) {
        BoardData b = new BoardData();
        b.mName = name;
        dao.insertBoard(b);
        // The id is looked up by name after the insert, and boardNamed returns the first match, so
        // board names in one test must be unique.
        long id = boardNamed(name).mId;
        NoteData n = new NoteData(RuntimeEnvironment.getApplication());
        n.mContent = note;
        dao.addNewNote(n, id);
        return id;
    }

    private BoardData boardNamed(String name) {
        // Returns null when no board has the name, which the tests use to check a deletion.
        for (BoardData b : dao.selectBoardsBySort()) if (name.equals(b.mName)) return b;
        return null;
    }

    private ArrayList<String> names() {
        ArrayList<String> out = new ArrayList<>();
        for (BoardData b : dao.selectBoardsBySort()) out.add(b.mName);
        return out;
    }

    private static ArrayList<String> shown(Activity a) {
        return StartTest.texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    private static ArrayList<String> drawer(Activity a) {
        // Collects only the texts inside board_list, so the drawer rows can be compared with the
        // DAO's order.
        return StartTest.texts(a.findViewById(R.id.board_list), new ArrayList<>());
    }

    private static String title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the latest dialog's positive button, then idles so the dialog's action has been
     * applied.
     */
    private static void positive() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tappingABoardInTheDrawerShowsItAndTheAppReopensOnIt() {
        long id = board("Work", "call Bob");
        ActivityController<GridActivity> c = grid();
        GridActivity a = c.get();
        ViewGroup list = a.findViewById(R.id.board_list);
        assertEquals(names(), drawer(a));
        // The drawer's child index matches the DAO's sort order, as the assertion just above
        // checked.
        list.getChildAt(names().indexOf("Work")).performClick();
        idle();
        assertEquals("Work", title(a));
        assertTrue(shown(a).contains("call Bob"));
        // After pause and stop, the board being shown is stored as the last screen id, and a fresh
        // launch opens that board.
        c.pause().stop();
        assertEquals(id, new StickyPreferenceManager(a).getLastScreenId());

        Activity again = StartTest.launch();
        assertEquals("Work", title(again));
        assertTrue(shown(again).contains("call Bob"));
    }

    @Test
    public void addBoardFromTheDrawerStoresAndListsItButNotAnEmptyName() {
        GridActivity a = grid().get();
        a.findViewById(R.id.add_board).performClick();
        ((EditText) dialog().findViewById(R.id.edit)).setText("Ideas");
        positive();
        assertTrue(boardNamed("Ideas") != null);
        assertTrue(drawer(a).contains("Ideas"));

        int before = names().size();
        a.findViewById(R.id.add_board).performClick();
        // Nothing was typed this time, so this confirms an empty name.
        positive();
        assertEquals(before, names().size());
        assertTrue(shown(a).contains(a.getString(R.string.failed_add_board_message)));
    }

    @Test
    public void renameTheCurrentBoardFromTheMenu() {
        GridActivity a = grid().get();
        long id = dao.selectBoardsBySort().get(0).mId;
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_rename_board));
        ((EditText) dialog().findViewById(R.id.edit)).setText("Home");
        positive();
        assertEquals("Home", dao.selectBoardsBySort().get(0).mName);
        // Renaming changes the stored row in place: it keeps the same id and gets the new name.
        assertEquals(id, dao.selectBoardsBySort().get(0).mId);
        assertEquals("Home", title(a));
        assertTrue(drawer(a).contains("Home"));
    }

    @Test
    public void deleteTheCurrentBoardWithItsNotesButNeverTheLastOne() {
        long keep = dao.selectBoardsBySort().get(0).mId;
        long gone = board("Old", "stale note");
        GridActivity a = grid().get();
        ((ViewGroup) a.findViewById(R.id.board_list)).getChildAt(names().indexOf("Old")).performClick();
        // The click switches the grid to Old, so the delete menu item below acts on that board.
        idle();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_board));
        positive();
        assertEquals(null, boardNamed("Old"));
        // Its notes are gone, checked both by board id and across all stored notes.
        assertEquals(0, dao.selectStickiesByBoardId(gone, true).size());
        for (NoteData n : dao.selectAllStickies()) assertFalse("stale note".equals(n.mContent));
        assertFalse(drawer(a).contains("Old"));
        assertFalse(shown(a).contains("stale note"));

        // Only one board is left now: deleting it is refused.
        assertEquals(1, names().size());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_board));
        positive();
        // A toast, not a dialog, tells the user that the last board cannot be deleted.
        assertEquals(a.getString(R.string.cannot_delete_screen), ShadowToast.getTextOfLatestToast());
        assertEquals(keep, dao.selectBoardsBySort().get(0).mId);
    }

    private static RecyclerView.ViewHolder row(RecyclerView r, int i) {
        return r.findViewHolderForAdapterPosition(i);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that have not been laid out, so the
     * window is measured and laid out at 1080 by 1920 pixels before rows are read.
     */
    private static void layout(Activity a) {
        idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void boardSettingsRenameReorderAndDeleteShowBackInTheDrawer() {
        board("B", "b note");
        board("C", "c note");
        ActivityController<GridActivity> c = grid();
        GridActivity a = c.get();
        a.findViewById(R.id.edit_board).performClick();
        // The edit button starts BoardSettingActivity, which is then built from that intent so it
        // gets the same extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BoardSettingActivity.class.getName(), next.getComponent().getClassName());
        BoardSettingActivity s = Robolectric.buildActivity(BoardSettingActivity.class, next).setup().get();
        layout(s);
        RecyclerView r = s.findViewById(R.id.recycler);
        // One board existed before the test added B and C, so the list has 3 rows.
        assertEquals(3, r.getAdapter().getItemCount());

        // rename in place
        ((EditText) row(r, 1).itemView.findViewById(R.id.text_board)).setText("Bee");
        // The new text is stored at once, with no confirm step.
        assertEquals(names().toString(), "Bee", names().get(1));

        // edit mode shows the handles; drag row 2 to the top
        shadowOf(s).getOptionsMenu().findItem(R.id.action_edit).expandActionView();
        // Expanding the edit action puts the list into edit mode; the new layout pass lets the
        // rows show their handles.
        layout(s);
        assertEquals(View.VISIBLE, row(r, 0).itemView.findViewById(R.id.drag_handle).getVisibility());
        // The helper and its callback are private, so they are read through reflection to drive
        // the move directly.
        ItemTouchHelper helper = ReflectionHelpers.getField(s, "itemTouchHelper");
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder moving = row(r, 2);
        // A single ACTION_DOWN on the handle starts the drag, with no long press needed.
        moving.itemView.findViewById(R.id.drag_handle).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(moving, ReflectionHelpers.getField(helper, "mSelected"));
        // The move goes one row at a time, with a layout pass between steps so row(r, 1) is the
        // moved holder: the order goes from [first, Bee, C] to [first, C, Bee] to [C, first, Bee].
        drag.onMove(r, moving, row(r, 1));
        layout(s);
        drag.onMove(r, row(r, 1), row(r, 0));
        // The stored order is checked after clearView, which ends the drag.
        drag.clearView(r, row(r, 0));
        assertEquals("C", names().get(0));
        assertEquals("Bee", names().get(2));

        // delete the second row with its note
        long id = dao.selectBoardsBySort().get(1).mId;
        // Row 1 now holds the board that existed before the test; its id was kept so its notes can
        // be checked afterwards.
        layout(s);
        row(r, 1).itemView.findViewById(R.id.delete).performClick();
        positive();
        assertEquals(2, names().size());
        assertEquals(0, dao.selectStickiesByBoardId(id, true).size());

        s.finish();
        // Pausing and resuming GridActivity after the settings screen closes reloads the drawer
        // from storage.
        c.pause().resume();
        idle();
        assertEquals(names(), drawer(a));
    }

    @Test
    public void boardSettingsRefusesToDeleteTheLastBoard() {
        BoardSettingActivity s = Robolectric.buildActivity(BoardSettingActivity.class).setup().get();
        layout(s);
        RecyclerView r = s.findViewById(R.id.recycler);
        // Here the only board's delete is refused with a dialog, unlike the toast GridActivity
        // shows.
        row(r, 0).itemView.findViewById(R.id.delete).performClick();
        idle();
        assertTrue(StartTest.texts(dialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(s.getString(R.string.cannot_delete_screen)));
        assertEquals(1, names().size());
    }

    @Test
    public void editATemplateAndTheBoardFooterShowsIt() {
        StickyPreferenceManager prefs = new StickyPreferenceManager(RuntimeEnvironment.getApplication());
        int shape = prefs.loadFooterNote(2).mNoteShape;
        // The shape index wraps around: with n entries in SHAPES, the last index n - 1 becomes 0.
        int newShape = (shape + 1) % StickyConstant.SHAPES.size();
        ActivityController<GridActivity> c = grid();
        GridActivity a = c.get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.edit_template));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditTemplateActivity.class.getName(), next.getComponent().getClassName());
        EditTemplateActivity t = Robolectric.buildActivity(EditTemplateActivity.class, next).setup().get();
        idle();
        ((ViewGroup) t.findViewById(R.id.linear)).getChildAt(2).performClick();
        // The tap on slot 2 opened the template edit dialog, which is now the latest dialog.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // One tap on change-background is expected to move the shape to the next index.
        d.findViewById(R.id.btn_change_background).performClick();
        ((EditText) d.findViewById(R.id.edt_content)).setText("todo");
        positive();
        assertEquals(newShape, prefs.loadFooterNote(2).mNoteShape);
        // The template text is stored in the "Footer" preferences under "text" plus the slot
        // number.
        assertEquals("todo", t.getSharedPreferences("Footer", 0).getString("text2", null));
        ImageView slot = ((ViewGroup) t.findViewById(R.id.linear)).getChildAt(2).findViewById(R.id.image);
        // The slot's image is checked by the drawable resource it was created from.
        assertEquals((int) StickyConstant.SHAPES.get(newShape), shadowOf(slot.getDrawable()).getCreatedFromResId());

        t.finish();
        c.pause().resume();
        idle();
        ImageView footer = ((ViewGroup) a.findViewById(R.id.LinearFooter)).getChildAt(2).findViewById(R.id.image);
        assertEquals((int) StickyConstant.SHAPES.get(newShape), shadowOf(footer.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTemplateEditedAcrossARotationIsSavedToTheTappedSlot() {
        StickyPreferenceManager prefs = new StickyPreferenceManager(RuntimeEnvironment.getApplication());
        String slot0 = prefs.loadFooterNote(0).mContent;
        ActivityController<EditTemplateActivity> c = Robolectric.buildActivity(EditTemplateActivity.class).setup();
        idle();
        ((ViewGroup) c.get().findViewById(R.id.linear)).getChildAt(3).performClick();
        idle();
        // The activity is recreated as a rotation would do, and the dialog opened before it must
        // still save to slot 3.
        c.recreate();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_content)).setText("rotated");
        positive();
        assertEquals("rotated", prefs.loadFooterNote(3).mContent);
        // Slot 0 keeps its text, so the save did not go to the first slot.
        assertEquals(slot0, prefs.loadFooterNote(0).mContent);
    }
}
