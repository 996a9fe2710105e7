/*
 * Robolectric tests that work GridActivity and FreeLayoutActivity the way a finger would. They
 * check what reaches storage through StickyDaoUtils and StickyPreferenceManager, as well as what
 * the screens show. Each test seeds notes straight into the DAO, opens an activity and idles its
 * looper. Touches go through dispatchTouchEvent, but drag events are handed to each view's
 * OnDragListener directly, so a test sends every step itself, such as DROP followed by DRAG_ENDED.
 * Cards and free-board views are found by the note id in their view tag, and dialogs by fragment
 * tag or as the latest dialog shown.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import me.ralratia.sticky.activity.FreeLayoutActivity;
import me.ralratia.sticky.activity.GridActivity;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/** Notes on the grid and free boards: add, edit, share, delete, move, reorder, arrange, switch. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private StickyDaoUtils dao;
    /**
     * Both wrap the application context and are rebuilt before each test.
     */
    private StickyPreferenceManager prefs;

    @Before
    public void setUp() {
        dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        prefs = new StickyPreferenceManager(RuntimeEnvironment.getApplication());
    }

    private long board() {
        // A fresh database already holds one board, and seeded notes go on index 0 of the sorted
        // list.
        return dao.selectBoardsBySort().get(0).mId;
    }

    private long note(String text, long boardId) {
        NoteData note = new NoteData(RuntimeEnvironment.getApplication());
        note.mContent = text;
        // Every seeded note starts at (20, 100) on the free board, and only its text differs.
        note.mPosition.set(20, 100);
        return dao.addNewNote(note, boardId);
    }

    private ArrayList<NoteData> notes(long boardId) {
        // Notes come back ordered by their stored sort value, which is the order the reorder tests
        // check.
        return dao.selectStickiesByBoardIdOrderBySort(boardId, true);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        // Idles once more so that work posted during start-up has run before the test looks at the
        // screen.
        idle();
        return c;
    }

    private static void idle() {
        // Runs main-looper work due within the next second, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ArrayList<String> shown(Activity a) {
        idle();
        return StartTest.texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    private static void touch(View v, int action, float x, float y) {
        // A one-pointer event in the view's own coordinates, with down time and event time both
        // set to now.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
    }

    /** Delivers a drag event to the listener the activity installed on the view. */
    private static void drag(View v, int action, float x, float y) {
        // Reads the drag listener out of View's internal fields and calls it, so no system drag
        // session is started. A view without a drag listener makes this throw.
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(info, "mOnDragListener");
        DragEvent event = DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build();
        listener.onDrag(v, event);
    }

    /** Lifts the first footer template up onto the board, as a finger does. */
    private static void liftTemplate(Activity a) {
        View footerTouch = a.findViewById(R.id.ViewFooterTouch);
        // A down at mid-height followed by a move to y = 0 is an upward drag out of the footer,
        // which lifts the first template.
        touch(footerTouch, MotionEvent.ACTION_DOWN, 10, footerTouch.getHeight() / 2f);
        touch(footerTouch, MotionEvent.ACTION_MOVE, 10, 0);
    }

    private static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding past the long-press timeout plus 100 ms fires the long press, which starts a
        // card drag on the grid and shows the resize handles on the free board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The grid card showing the note, or null. */
    private static View card(Activity a, long id) {
        idle();
        RecyclerView recycler = a.findViewById(R.id.recycler_list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View card = recycler.getChildAt(i).findViewById(R.id.card);
            // Only visible cards count. The tag is compared as a Long, so a tag of any other type
            // never matches.
            if (card.getVisibility() == View.VISIBLE && Long.valueOf(id).equals(card.getTag())) return card;
        }
        return null;
    }

    /** The free-board note view, or null. */
    private static View freeNote(Activity a, long id) {
        ViewGroup frame = a.findViewById(R.id.frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Each direct child of the frame is tagged with its note id.
            if (Long.valueOf(id).equals(frame.getChildAt(i).getTag())) return frame.getChildAt(i);
        }
        return null;
    }

    private static AlertDialog editDialog(AppCompatActivity a) {
        idle();
        // The editor is a DialogFragment added with the tag "edit", and the test fails here if
        // none is open.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("edit");
        assertNotNull("edit dialog open", f);
        return (AlertDialog) f.getDialog();
    }

    @Test
    public void dragTemplateOntoGridAddsNoteAndOpensEditor() {
        GridActivity grid = open(GridActivity.class).get();
        liftTemplate(grid);
        View recycler = grid.findViewById(R.id.recycler_list);
        // DROP at (100, 100) on the list, then DRAG_ENDED to close the drag.
        drag(recycler, DragEvent.ACTION_DROP, 100, 100);
        drag(recycler, DragEvent.ACTION_DRAG_ENDED, 0, 0);

        ArrayList<NoteData> stored = notes(board());
        assertEquals(1, stored.size());
        // One stored note, shown as a card, with its editor open.
        assertNotNull(card(grid, stored.get(0).mId));
        assertTrue(editDialog(grid).isShowing());
    }

    @Test
    public void dragTemplateOntoFreeBoardStoresNoteWhereDropped() {
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        liftTemplate(free);
        View wrapper = free.findViewById(R.id.frame_wrapper);
        // The location event comes before the drop, as in a real drag.
        drag(wrapper, DragEvent.ACTION_DRAG_LOCATION, 150, 200);
        drag(wrapper, DragEvent.ACTION_DROP, 150, 200);
        drag(wrapper, DragEvent.ACTION_DRAG_ENDED, 0, 0);

        // mShadowOffset is where the template was held. The note is stored at the drop point minus
        // that offset, cut to an int; for example, an offset of (30.5, 40) puts it at (119, 160).
        PointF offset = ReflectionHelpers.getField(free, "mShadowOffset");
        ArrayList<NoteData> stored = notes(board());
        assertEquals(1, stored.size());
        assertEquals((int) (150 - offset.x), stored.get(0).mPosition.x);
        assertEquals((int) (200 - offset.y), stored.get(0).mPosition.y);
        // The note view sits at the stored x, within half a pixel.
        assertEquals(stored.get(0).mPosition.x, freeNote(free, stored.get(0).mId).getX(), 0.5f);
        assertTrue(editDialog(free).isShowing());
    }

    @Test
    public void editNoteOnGridSavesTextSizeAlignShapeAndColours() {
        long id = note("old", board());
        GridActivity grid = open(GridActivity.class).get();
        card(grid, id).performClick();
        AlertDialog dialog = editDialog(grid);
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("new text");
        // One tap each on bigger text, alignment and background; the saved results are checked
        // below.
        dialog.findViewById(R.id.btn_txt_bigger).performClick();
        dialog.findViewById(R.id.btn_alignment).performClick();
        dialog.findViewById(R.id.btn_change_background).performClick();

        dialog.findViewById(R.id.btn_edit_txt_color).performClick();
        // The colour pickers are DialogFragments tagged "text_color" and "color_bg", reached
        // through colorDialog.
        AlertDialog colors = colorDialog(grid, "text_color");
        pickGridColour(colors, 0);
        press(colors, DialogInterface.BUTTON_POSITIVE);

        dialog.findViewById(R.id.btn_background_color).performClick();
        colors = colorDialog(grid, "color_bg");
        pickGridColour(colors, 1);
        ((SeekBar) colors.findViewById(R.id.seek)).setProgress(128);
        // The opacity bar was set to 128, which becomes the stored alpha.
        press(colors, DialogInterface.BUTTON_POSITIVE);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        int[] palette = grid.getResources().getIntArray(R.array.color_list);
        NoteData saved = notes(board()).get(0);
        assertEquals("new text", saved.mContent);
        // After one tap each, the stored size is 13, align is 1 and shape is 1.
        assertEquals(13f, saved.mTextSize, 0f);
        assertEquals(1, saved.mAlign);
        assertEquals(1, saved.mNoteShape);
        // Swatch 0 is the last palette colour, and swatch 1 the second-to-last.
        assertEquals(palette[palette.length - 1], saved.mTextColor);
        // The background is stored fully opaque by OR-ing 0xff000000 into its colour, while
        // opacity is kept separately in mAlpha.
        assertEquals(palette[palette.length - 2] | 0xff000000, saved.mBackgroundColor);
        assertEquals(128, saved.mAlpha);
        assertTrue(shown(grid).contains("new text"));
    }

    private static AlertDialog colorDialog(AppCompatActivity a, String tag) {
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) f.getDialog();
    }

    private static void pickGridColour(AlertDialog colors, int position) {
        RecyclerView swatches = colors.findViewById(R.id.recycler);
        // Child index is taken as the swatch position, so the swatch must already be laid out.
        swatches.getChildAt(position).performClick();
    }

    @Test
    public void editNoteOnFreeBoardByTapAndCancelKeepsIt() {
        long id = note("old", board());
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        View view = freeNote(free, id);
        // A down and an up at the same point is a tap, which opens the editor on the free board.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        AlertDialog dialog = editDialog(free);
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("typed");
        dialog.cancel();
        idle();
        // Changed note: the "cancel without save" question; yes drops the edit.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question is a separate dialog from the editor, shown on top of it.
        assertTrue(question != dialog && question.isShowing());
        press(question, DialogInterface.BUTTON_POSITIVE);
        assertEquals("old", notes(board()).get(0).mContent);
        // The board still shows the old text.
        assertTrue(shown(free).contains("old"));

        touch(freeNote(free, id), MotionEvent.ACTION_DOWN, 10, 10);
        touch(freeNote(free, id), MotionEvent.ACTION_UP, 10, 10);
        dialog = editDialog(free);
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("saved");
        // The positive button saves the new text, both in storage and on the board.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("saved", notes(board()).get(0).mContent);
        assertTrue(shown(free).contains("saved"));
    }

    @Test
    public void cancelOnUnchangedNoteAsksNothing() {
        long id = note("same", board());
        GridActivity grid = open(GridActivity.class).get();
        card(grid, id).performClick();
        AlertDialog dialog = editDialog(grid);
        dialog.cancel();
        idle();
        // Nothing was changed, so no question follows and the editor is still the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals("same", notes(board()).get(0).mContent);
    }

    @Test
    public void newNoteKeptEditingAfterCancelIsStoredOnSave() {
        // The widget's add-note action, carrying a board id, opens the editor for a new note as
        // the activity starts.
        Intent add = new Intent("me.ralratia.sticky.widget.ACTION_ADD_NOTE").putExtra("EXTRA_SCREEN_ID", board());
        Robolectric.buildActivity(GridActivity.class, add).setup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("draft");
        dialog.cancel();
        idle();
        // "Discard the changes?" No: the editor reopens with the draft.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog reopened = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("draft", ((EditText) reopened.findViewById(R.id.edt_content)).getText().toString());
        press(reopened, DialogInterface.BUTTON_POSITIVE);
        // The new note is stored exactly once, on save.
        assertEquals(1, notes(board()).size());
        assertEquals("draft", notes(board()).get(0).mContent);
    }

    @Test
    public void shareSendsTheTypedText() {
        long id = note("share me", board());
        GridActivity grid = open(GridActivity.class).get();
        card(grid, id).performClick();
        editDialog(grid).findViewById(R.id.btn_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the note's text.
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteOnGridWithDontAskAgainThenNoDialogOnFreeBoard() {
        long a = note("note a", board());
        long b = note("note b", board());
        GridActivity grid = open(GridActivity.class).get();
        // The long press starts the card drag. ENTERED and DROP land it on the delete area, and
        // DRAG_ENDED is sent to the list.
        longPress(card(grid, a));
        View delete = grid.findViewById(R.id.linear_delete);
        drag(delete, DragEvent.ACTION_DRAG_ENTERED, 0, 0);
        drag(delete, DragEvent.ACTION_DROP, 0, 0);
        drag(grid.findViewById(R.id.recycler_list), DragEvent.ACTION_DRAG_ENDED, 0, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking the don't-ask-again box turns off the delete question in the preferences.
        confirm.findViewById(R.id.checkbox).performClick();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, notes(board()).size());
        assertFalse(prefs.doesShowDeleteDialog());
        // The deleted note's text is gone from the grid.
        assertFalse(shown(grid).contains("note a"));

        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        View view = freeNote(free, b);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A down followed by a 50-pixel move starts dragging a free-board note.
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        drag(free.findViewById(R.id.linear_delete), DragEvent.ACTION_DROP, 0, 0);
        // With the question turned off, no new dialog appears and the note is deleted at once.
        assertTrue(ShadowDialog.getLatestDialog() == confirm);
        assertEquals(0, notes(board()).size());
        // Its view is also removed from the board.
        assertNull(freeNote(free, b));
    }

    @Test
    public void deleteOnFreeBoardAsksThenNoDialogOnGrid() {
        long a = note("note a", board());
        long b = note("note b", board());
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        View view = freeNote(free, a);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        drag(free.findViewById(R.id.linear_delete), DragEvent.ACTION_DROP, 0, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, notes(board()).size());
        assertNull(freeNote(free, a));
        // Without the box ticked, the question stays on.
        assertTrue(prefs.doesShowDeleteDialog());

        // The question is turned off directly, so the grid deletes without asking.
        prefs.setShowDeleteDialog(false);
        GridActivity grid = open(GridActivity.class).get();
        longPress(card(grid, b));
        drag(grid.findViewById(R.id.linear_delete), DragEvent.ACTION_DROP, 0, 0);
        drag(grid.findViewById(R.id.recycler_list), DragEvent.ACTION_DRAG_ENDED, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() == confirm);
        assertEquals(0, notes(board()).size());
        assertFalse(shown(grid).contains("note b"));
    }

    private long secondBoard() {
        BoardData other = new BoardData();
        other.mName = "Other";
        dao.insertBoard(other);
        // The new board sorts second.
        return dao.selectBoardsBySort().get(1).mId;
    }

    private static void chooseBoard(int position) {
        idle();
        AlertDialog boards = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the board list is the second board, matching the selectBoardsBySort order, as
        // the checks below show.
        boards.getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void moveNoteFromGridToOtherBoardAndUndo() {
        long a = note("mover", board());
        long other = secondBoard();
        GridActivity grid = open(GridActivity.class).get();
        longPress(card(grid, a));
        drag(grid.findViewById(R.id.linear_move), DragEvent.ACTION_DROP, 0, 0);
        drag(grid.findViewById(R.id.recycler_list), DragEvent.ACTION_DRAG_ENDED, 0, 0);
        chooseBoard(1);
        assertEquals(0, notes(board()).size());
        // The note keeps its id on the other board.
        assertEquals(a, notes(other).get(0).mId);
        ArrayList<String> texts = shown(grid);
        assertFalse(texts.contains("mover"));
        assertTrue(texts.toString(), texts.contains(grid.getString(R.string.moved_note_to_other_board_message)));

        // The snackbar's undo action moves the note back to the first board, where the grid shows
        // it again.
        grid.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(a, notes(board()).get(0).mId);
        assertTrue(shown(grid).contains("mover"));
    }

    @Test
    public void moveNoteFromFreeBoardShowsOnOtherBoard() {
        long a = note("mover", board());
        long other = secondBoard();
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        View view = freeNote(free, a);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        drag(free.findViewById(R.id.linear_move), DragEvent.ACTION_DROP, 0, 0);
        chooseBoard(1);
        assertEquals(a, notes(other).get(0).mId);
        assertNull(freeNote(free, a));

        // Switching the free activity to the other board shows the moved note there.
        free.onBoardItemSelected(dao.selectBoardsBySort().get(1));
        assertTrue(shown(free).contains("mover"));
    }

    @Test
    public void reorderGridByLongPressDragSurvivesReopening() {
        long a = note("first", board());
        long b = note("second", board());
        long c = note("third", board());
        GridActivity grid = open(GridActivity.class).get();
        View target = card(grid, c);
        // The card's parent is the list item, whose bounds give the drop point.
        View item = (View) target.getParent();
        longPress(card(grid, a));
        RecyclerView recycler = grid.findViewById(R.id.recycler_list);
        // A drag location centred across the third item at its bottom edge moves the first note
        // after the third, so a, b, c becomes b, c, a.
        drag(recycler, DragEvent.ACTION_DRAG_LOCATION, (item.getLeft() + item.getRight()) / 2f, item.getBottom() - 1);
        drag(recycler, DragEvent.ACTION_DROP, 0, 0);
        drag(recycler, DragEvent.ACTION_DRAG_ENDED, 0, 0);

        ArrayList<NoteData> stored = notes(board());
        assertEquals(b, stored.get(0).mId);
        assertEquals(c, stored.get(1).mId);
        assertEquals(a, stored.get(2).mId);
        // A new grid reads the stored order back and shows it.
        GridActivity reopened = open(GridActivity.class).get();
        ArrayList<String> texts = shown(reopened);
        assertTrue(texts.toString(), texts.indexOf("second") < texts.indexOf("third")
                && texts.indexOf("third") < texts.indexOf("first"));
    }

    @Test
    public void reorderGridAfterScrollingMovesTheNoteOntoTheOneUnderTheFinger() {
        // With twelve notes and a 176-pixel scroll, the first child need not be adapter position
        // 0.
        for (int i = 0; i < 12; i++) note("n" + i, board());
        GridActivity grid = open(GridActivity.class).get();
        RecyclerView recycler = grid.findViewById(R.id.recycler_list);
        recycler.scrollBy(0, 176);
        idle();
        int first = recycler.getChildAdapterPosition(recycler.getChildAt(0));
        // The third child is dragged onto the child whose index is the dragged note's adapter position.
        View target = recycler.getChildAt(first + 2);
        // to is the target's position minus 2. For example, with first at 4 and children in
        // adapter order, the dragged card (child 2) is position 6 and the target is child 6 at
        // position 10, so the note must end at index 8.
        int to = recycler.getChildAdapterPosition(target) - 2;
        View card = recycler.getChildAt(2).findViewById(R.id.card);
        // The card's tag holds the note id.
        long dragged = (Long) card.getTag();
        longPress(card);
        drag(recycler, DragEvent.ACTION_DRAG_LOCATION, (target.getLeft() + target.getRight()) / 2f, target.getBottom() - 1);
        drag(recycler, DragEvent.ACTION_DROP, 0, 0);
        drag(recycler, DragEvent.ACTION_DRAG_ENDED, 0, 0);

        assertEquals(dragged, notes(board()).get(to).mId);
    }

    @Test
    public void freeBoardMoveResizeAndBackSurviveReopening() {
        long id = note("free", board());
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        View view = freeNote(free, id);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        View wrapper = free.findViewById(R.id.frame_wrapper);
        drag(wrapper, DragEvent.ACTION_DROP, 150, 200);
        drag(wrapper, DragEvent.ACTION_DRAG_ENDED, 0, 0);
        NoteData moved = notes(board()).get(0);
        // Touched at (10, 10) and dropped at (150, 200), the note is stored at the drop point
        // minus the touch point: (140, 190).
        assertEquals(140, moved.mPosition.x);
        assertEquals(190, moved.mPosition.y);

        // The view is looked up again after the move before it is pressed.
        view = freeNote(free, id);
        longPress(view);
        // The long press shows the resize handles, and this is the bottom-right one.
        View handle = view.findViewWithTag("scale_icon_bottom_right");
        assertEquals(View.VISIBLE, handle.getVisibility());
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving the handle by (40, 30) grows the note by the same amounts, which are saved on
        // release.
        touch(handle, MotionEvent.ACTION_MOVE, 40, 30);
        idle();
        touch(handle, MotionEvent.ACTION_UP, 40, 30);
        NoteData resized = notes(board()).get(0);
        assertEquals(moved.mSize.x + 40, resized.mSize.x);
        assertEquals(moved.mSize.y + 30, resized.mSize.y);
        // Back first hides the handles and leaves the activity open.
        free.onBackPressed();
        assertEquals(View.GONE, handle.getVisibility());
        assertFalse(free.isFinishing());

        FreeLayoutActivity reopened = open(FreeLayoutActivity.class).get();
        View again = freeNote(reopened, id);
        // Position and size come back from storage in a new activity.
        assertEquals(140, again.getX(), 0.5f);
        assertEquals(moved.mSize.x + 40, again.getWidth());
    }

    @Test
    public void arrangeNotesOnFreeBoard() {
        long a = note("a", board());
        note("b", board());
        note("c", board());
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        // The arrange action repositions the notes over the area above the footer, so the footer
        // height is taken off.
        free.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout_notes));
        View wrapper = free.findViewById(R.id.frame_wrapper);
        int height = wrapper.getHeight() - free.findViewById(R.id.LinearFooter).getHeight();
        NoteData first = notes(board()).get(0);
        assertEquals(a, first.mId);
        // The first note is centred on a quarter of the width and placed at a quarter of the
        // usable height. For example, width 1080, note width 300 and height 1600 give (120, 400).
        assertEquals(wrapper.getWidth() / 4 - first.mSize.x / 2, first.mPosition.x);
        assertEquals(height / 4, first.mPosition.y);
        assertEquals(first.mPosition.y, freeNote(free, a).getY(), 0.5f);
    }

    @Test
    public void switchLayoutsKeepsTheBoard() {
        note("kept", board());
        ActivityController<GridActivity> c = open(GridActivity.class);
        // Picking the free layout finishes the grid and starts FreeLayoutActivity. The grid is
        // paused before the new activity is built from that intent.
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.board_free));
        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(FreeLayoutActivity.class.getName(), next.getComponent().getClassName());
        c.pause();
        FreeLayoutActivity free = Robolectric.buildActivity(FreeLayoutActivity.class, next).setup().get();
        // The free layout shows the same board's note.
        assertTrue(shown(free).contains("kept"));

        free.onOptionsItemSelected(new RoboMenuItem(R.id.board_grid));
        assertTrue(free.isFinishing());
        assertEquals(GridActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridColumnCountFromMenu() {
        long[] ids = {note("a", board()), note("b", board()), note("c", board())};
        GridActivity grid = open(GridActivity.class).get();
        // Choosing three columns saves the count and applies it to the layout manager.
        shadowOf(grid).clickMenuItem(R.id.action_span_3);
        idle();
        assertEquals(3, prefs.getGridSpanCount());
        RecyclerView recycler = grid.findViewById(R.id.recycler_list);
        assertEquals(3, ((StaggeredGridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        java.util.HashSet<Integer> columns = new java.util.HashSet<>();
        // Three different left edges mean the three cards sit in three columns.
        for (long id : ids) columns.add(((View) card(grid, id).getParent()).getLeft());
        assertEquals(3, columns.size());
    }

    @Test
    public void noteDragAfterUnfinishedTemplateDragMovesTheNote() {
        long id = note("only", board());
        FreeLayoutActivity free = open(FreeLayoutActivity.class).get();
        View wrapper = free.findViewById(R.id.frame_wrapper);
        liftTemplate(free);
        // The template lift ends without a drop, so nothing is added.
        drag(wrapper, DragEvent.ACTION_DRAG_ENDED, 0, 0);

        View view = freeNote(free, id);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        drag(wrapper, DragEvent.ACTION_DROP, 150, 200);
        drag(wrapper, DragEvent.ACTION_DRAG_ENDED, 0, 0);
        ArrayList<NoteData> stored = notes(board());
        assertEquals(1, stored.size());
        // A later note drag still moves the note, to 150 − 10 = 140, and no template note is left
        // behind.
        assertEquals(140, stored.get(0).mPosition.x);
    }
}
