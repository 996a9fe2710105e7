/*
 * Robolectric tests drive NoteListActivity on a database that `twoScreensWithNotes` seeds with
 * "alpha" and "beta" on the first screen and "gamma" on an added "Second" screen. `start` sets the
 * activity class on a caller's intent, so tests can pass share or widget-configure actions and
 * extras, then drains the main looper. Results are checked both in the DAO, read by `texts` in
 * sort order, and in the package-visible `mListView`, read by `shown`. Dialog helpers act on the
 * most recent AlertDialog. Drags either call the private `mDragListener` by reflection or dispatch
 * raw MotionEvents, idling a second so the long press fires.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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

import java.time.Duration;
import java.util.ArrayList;

import me.ralratia.sticky.activity.FreeLayoutActivity;
import me.ralratia.sticky.activity.NoteListActivity;
import me.ralratia.sticky.activity.StickyPreferenceActivity;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DragObserver;

/** NoteListActivity (older list screen), started by an intent on a DB with two screens and notes. */
@RunWith(RobolectricTestRunner.class)
public class OlderNoteListTest {
    private StickyDaoUtils dao;
    private NoteDaoPipe notes;
    private long first, second;

    @Before
    public void twoScreensWithNotes() {
        dao = new StickyDaoUtils(RuntimeEnvironment.getApplication());
        notes = new NoteDaoPipe(RuntimeEnvironment.getApplication());
        first = dao.selectScreensBySort().get(0).getScreenId();
        second = dao.insertScreen(new ScreenInfo("Second"));
        // Insertion order matters, because later assertions expect the first screen's notes in the
        // order [alpha, beta].
        note("alpha", first);
        note("beta", first);
        note("gamma", second);
    }

    private void note(String text, long screen) {
        NoteInfo info = new NoteInfo(-1L);
        info.setText(text);
        notes.insert(info, screen);
    }

    private static NoteListActivity start(Intent intent) {
        // `setClass` only fills in the component, so any action and extras set by the caller reach
        // the activity.
        intent.setClass(RuntimeEnvironment.getApplication(), NoteListActivity.class);
        NoteListActivity a = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> shown(NoteListActivity a) {
        idle();
        return StartTest.texts(a.mListView, new ArrayList<>());
    }

    private ArrayList<String> texts(long screen) {
        ArrayList<String> out = new ArrayList<>();
        // `String.valueOf` turns each stored text into a string, so a null text becomes "null"
        // rather than throwing.
        for (NoteInfo n : notes.selectBySort(screen, true)) out.add(String.valueOf(n.getText()));
        return out;
    }

    private static AlertDialog dialog() {
        // Returns null when no dialog has been shown since the last `ShadowAlertDialog.reset`.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * The note travels in a parcel written with `writeValue`, and the event built with 0x30 is
     * delivered on the target view, as in the screen-list tests.
     */
    private static void drop(NoteListActivity a, int target, NoteInfo info) {
        Parcel p = Parcel.obtain();
        p.writeValue(info);
        DragObserver.OnDragListener l = ReflectionHelpers.getField(a, "mDragListener");
        l.onDrag(a.findViewById(target), new DragObserver.DragObserverEvent(0x30, 0, 0).setParcel(p));
        idle();
    }

    @Test
    public void listsTheCurrentScreensNotes() {
        NoteListActivity a = start(new Intent());
        ArrayList<String> shown = shown(a);
        assertTrue(shown.toString(), shown.contains("alpha") && shown.contains("beta"));
        assertFalse(shown.contains("gamma"));
    }

    @Test
    public void menuAddCreatesANote() {
        NoteListActivity a = start(new Intent());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        type(R.id.edt_content, "delta");
        press(DialogInterface.BUTTON_POSITIVE);
        // Two seeded notes plus the new one make three on the first screen.
        assertEquals(3, texts(first).size());
        assertTrue(texts(first).contains("delta"));
        assertTrue(shown(a).contains("delta"));
    }

    @Test
    public void sharedTextOpensTheCreateDialogWithIt() {
        // The share intent opens the create dialog on start with subject and text joined by a
        // space, so pressing positive alone saves "Hi there".
        NoteListActivity a = start(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, "Hi").putExtra(Intent.EXTRA_TEXT, "there"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(first).contains("Hi there"));
        assertTrue(shown(a).contains("Hi there"));
    }

    @Test
    public void tapEditsTextAndColour() {
        NoteListActivity a = start(new Intent());
        a.onItemClick(a.mListView, null, 0, 0);
        // The edit dialog is kept in a variable because the colour picker opens on top of it, and
        // `dialog()` then returns the picker even after it closes.
        AlertDialog edit = dialog();
        type(R.id.edt_content, "alpha edited");
        edit.findViewById(R.id.btn_background_color).performClick();
        GridView colours = dialog().findViewById(R.id.grid_color);
        // Item 2 of the grid is expected to be `color_list[2]`; the positive press closes the
        // picker, and the edit dialog's own positive button is clicked afterwards to save.
        colours.performItemClick(null, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        NoteInfo stored = notes.selectBySort(first, true).get(0);
        assertEquals("alpha edited", stored.getText().toString());
        int picked = a.getResources().getIntArray(R.array.color_list)[2];
        // Only the low 24 RGB bits are compared, so the stored alpha byte does not affect the
        // check.
        assertEquals(picked & 0xFFFFFF, stored.getBackgroundColor() & 0xFFFFFF);
        assertTrue(shown(a).contains("alpha edited"));
    }

    @Test
    public void eachNoteShowsItsOwnColourAndAlpha() {
        // Each pair is {colour, alpha}; the alpha also goes into the note text so its row can be
        // found below.
        int[][] looks = {{0xFFFF0000, 100}, {0xFF0000FF, 200}};
        for (int[] look : looks) {
            NoteInfo info = new NoteInfo(-1L);
            info.setText("coloured " + look[1]);
            info.setBackgroundColor(look[0]);
            info.setBackgroundAlpha(look[1]);
            notes.insert(info, first);
        }
        NoteListActivity a = start(new Intent());
        for (int[] look : looks) {
            View row = null;
            for (int i = 0; i < a.mListView.getChildCount(); i++) {
                View child = a.mListView.getChildAt(i);
                EditText text = child.findViewById(R.id.EditContents);
                // Rows are matched by their EditContents text; if none matches, `row` stays null
                // and the lookup below throws.
                if (text != null && text.getText().toString().equals("coloured " + look[1])) row = child;
            }
            Drawable paper = row.findViewById(R.id.FrameContent).getBackground();
            // The note's colour is expected as a MULTIPLY colour filter on the FrameContent
            // background, with the note's alpha as the drawable's alpha.
            assertEquals(new PorterDuffColorFilter(look[0], PorterDuff.Mode.MULTIPLY), paper.getColorFilter());
            assertEquals(look[1], paper.getAlpha());
        }
    }

    @Test
    public void deleteFromTheDialogAndByDropOnTheTrashcan() {
        NoteListActivity a = start(new Intent());
        a.onItemClick(a.mListView, null, 0, 0);
        // In this dialog the delete action sits on the negative button, and its positive follow-up
        // confirms.
        assertEquals("Delete", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[beta]", texts(first).toString());
        assertFalse(shown(a).contains("alpha"));

        // After the first delete, "beta" is the only note left; dropping it on the trashcan and
        // confirming empties the screen.
        drop(a, R.id.FrameTrashcan, notes.selectBySort(first, true).get(0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(first).isEmpty());
        assertFalse(shown(a).contains("beta"));
    }

    @Test
    public void longPressDragReordersTheList() {
        NoteListActivity a = start(new Intent());
        ListView list = a.mListView;
        int[] at = new int[2];
        View row = list.getChildAt(0);
        row.getLocationOnScreen(at);
        // `middle` is the on-screen vertical centre of the first row, where the lifted note is
        // released.
        int middle = at[1] + row.getHeight() / 2;
        // Long-press the last note, move it to the middle of the first row, and let go.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, list.getChildAt(1).getTop() + 5, 0));
        // One second of looper time lets the long-press timeout elapse, so the row is lifted
        // before the moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two moves followed by an up, all at the first row's centre, so the drop swaps the two
        // notes to [beta, alpha].
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, middle, 0));
        idle();
        assertEquals("[beta, alpha]", texts(first).toString());
        ArrayList<String> shown = shown(a);
        assertTrue(shown.toString(), shown.indexOf("beta") < shown.indexOf("alpha"));
    }

    @Test
    public void touchOnTheLiftedNoteTakesNoOtherNoteOutOfTheList() {
        // A fourth note, "delta", gives the list more rows, so a row wrongly removed would still
        // show up in the comparison.
        note("delta", first);
        NoteListActivity a = start(new Intent());
        ArrayList<String> before = shown(a);
        ListView list = a.mListView;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowWindowManagerImpl windows = Shadow.extract(a.getWindowManager());
        // The newest window is the lifted copy; touching it must leave the window count as it was,
        // and after the up both the list and the stored order stay [alpha, beta, delta].
        int lifted = windows.getViews().size();
        windows.getViews().get(lifted - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(lifted, windows.getViews().size());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(before, shown(a));
        assertEquals("[alpha, beta, delta]", texts(first).toString());
    }

    /** Long-presses the first note, drags it over the screen tab, onto the screen list's cell, and lets go. */
    private static void dragOntoScreenCell(NoteListActivity a, int cell) {
        ListView list = a.mListView;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Waits out the long press so the first note is lifted before it moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        moveOver(list, a.findViewById(R.id.ImageScreenTab), MotionEvent.ACTION_MOVE);
        // After hovering over the screen tab, another second passes before the GridScreen cell is
        // located and targeted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View target = ((GridView) a.findViewById(R.id.GridScreen)).getChildAt(cell);
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            moveOver(list, target, action);
        idle();
    }

    private static void moveOver(View list, View over, int action) {
        int[] at = new int[2];
        // Aims 5 px inside the target's top-left corner in screen coordinates, but dispatches to
        // the list, which keeps receiving the gesture that began on it.
        over.getLocationOnScreen(at);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
    }

    @Test
    public void releaseOverAnotherTargetUnlightsTheTrashcan() {
        NoteListActivity a = start(new Intent());
        ListView list = a.mListView;
        View trash = a.findViewById(R.id.FrameTrashcan);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        moveOver(list, trash, MotionEvent.ACTION_MOVE);
        // While the note hovers over it, the trashcan's background is a GradientDrawable;
        // releasing over the tab instead must clear that, which the last assertion checks.
        assertTrue(trash.getBackground() instanceof GradientDrawable);
        moveOver(list, a.findViewById(R.id.ImageScreenTab), MotionEvent.ACTION_UP);
        idle();
        assertFalse(trash.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void dropOnAnotherScreenAsksMoveOrCopyAndRemembersIt() {
        NoteListActivity a = start(new Intent());
        dragOntoScreenCell(a, 1);
        // The dialog's rows are found by view ids 1 and 3 under one LinearLayout; checking the box
        // in row 3 and clicking row 1 moves the note and stores MOVE as the remembered choice.
        LinearLayout rows = (LinearLayout) ((View) dialog().findViewById(1)).getParent();
        ((android.widget.CheckBox) rows.findViewById(3).findViewById(R.id.checkbox)).setChecked(true);
        rows.findViewById(1).performClick();
        idle();
        assertEquals("[beta]", texts(first).toString());
        // "Second" held "gamma", so moving "alpha" there makes two notes.
        assertEquals(2, texts(second).size());
        assertTrue(texts(second).contains("alpha"));
        assertFalse(shown(a).contains("alpha"));
        assertEquals(StickyPreferenceManager.MOVE,
                new StickyPreferenceManager(a).actionMoveOrCopyActionWhenDropNoteOnOtherScreen());

        // Remembered: the next drop, in landscape, moves without asking.
        ShadowAlertDialog.reset();
        // The reset makes `dialog()` return null unless a new dialog appears; the landscape
        // qualifier then runs the same drag in the other orientation.
        RuntimeEnvironment.setQualifiers("+land");
        dragOntoScreenCell(start(new Intent()), 1);
        assertNull(dialog());
        assertTrue(texts(first).isEmpty());
        // "beta" is moved without a prompt, leaving the first screen empty and three notes on
        // "Second".
        assertEquals(3, texts(second).size());
    }

    @Test
    public void draggingAFooterTemplateCreatesANote() {
        NoteListActivity a = start(new Intent());
        View template = ((LinearLayout) a.findViewById(R.id.LinearFooter)).getChildAt(0);
        View.OnTouchListener touch = ReflectionHelpers.getField(a, "mTemplateTouchListener");
        // An ACTION_MOVE at (50, 300) on the first footer template starts its drag, and `onDrag`
        // with the event built with 3 completes it, adding a third note to both the DAO and the
        // adapter's list.
        touch.onTouch(template, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 300, 0));
        DragObserver.OnDragListener l = ReflectionHelpers.getField(a, "mDragListener");
        l.onDrag(template, new DragObserver.DragObserverEvent(3, 0, 0));
        idle();
        assertEquals(3, texts(first).size());
        assertEquals(3, ((java.util.List<?>) ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(a, "mNoteListAdapter"), "getNoteInfoList")).size());
    }

    @Test
    public void editTemplateSavesTheTappedFooterTemplate() {
        NoteListActivity a = start(new Intent());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_edit_template));
        ((LinearLayout) a.findViewById(R.id.LinearFooter)).getChildAt(2).performClick();
        // In template-edit mode, tapping footer child 2 opens the note dialog, and saving stores
        // the text in footer slot 2 of the preferences.
        type(R.id.edt_content, "template text");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("template text", new StickyPreferenceManager(a).loadFooterNote(2).mContent);
        // The list is expected to be enabled again once the template is saved.
        assertTrue(a.mListView.isEnabled());
    }

    @Test
    public void switchingScreenShowsItsNotes() {
        NoteListActivity a = start(new Intent());
        GridView grid = a.findViewById(R.id.GridScreen);
        // Grid position 1 is "Second", so its note "gamma" replaces the first screen's notes and
        // its name appears in TextScreenName.
        grid.performItemClick(null, 1, 1);
        ArrayList<String> shown = shown(a);
        assertTrue(shown.toString(), shown.contains("gamma"));
        assertFalse(shown.contains("alpha"));
        assertEquals("Second", ((android.widget.TextView) a.findViewById(R.id.TextScreenName)).getText().toString());
    }

    @Test
    public void addScreenByButtonAndMenu() {
        NoteListActivity a = start(new Intent());
        // Both the button and the menu item open the same title dialog; after both, four screens
        // exist, with "Fourth" last by sort order and the grid showing all four.
        a.findViewById(R.id.ButtonAddScreen).performClick();
        type(R.id.EditTitle, "Third");
        press(DialogInterface.BUTTON_POSITIVE);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_add_screen));
        type(R.id.EditTitle, "Fourth");
        press(DialogInterface.BUTTON_POSITIVE);
        ArrayList<ScreenInfo> screens = dao.selectScreensBySort();
        assertEquals(4, screens.size());
        assertEquals("Fourth", screens.get(3).getName());
        assertEquals(4, ((GridView) a.findViewById(R.id.GridScreen)).getAdapter().getCount());
    }

    @Test
    public void renameTheScreen() {
        NoteListActivity a = start(new Intent());
        // Tapping the screen name opens the EditTitle dialog for the current, first screen.
        a.findViewById(R.id.TextScreenName).performClick();
        type(R.id.EditTitle, "Renamed");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", dao.selectScreensBySort().get(0).getName());
        assertEquals("Renamed", ((android.widget.TextView) a.findViewById(R.id.TextScreenName)).getText().toString());
    }

    @Test
    public void deleteTheScreenWithItsNotes() {
        NoteListActivity a = start(new Intent());
        a.findViewById(R.id.TextScreenName).performClick();
        // Neutral opens the delete confirmation and positive confirms it, removing the first
        // screen and its two notes, so only "gamma" on "Second" remains and is shown.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, dao.selectScreensBySort().size());
        assertEquals(second, dao.selectScreensBySort().get(0).getScreenId());
        assertEquals(1, notes.selectBySort(true).size());
        ArrayList<String> shown = shown(a);
        assertTrue(shown.toString(), shown.contains("gamma"));
    }

    @Test
    public void menuOpensSettingsAndHome() {
        NoteListActivity a = start(new Intent());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_setting));
        // `getNextStartedActivity` takes started intents in order, so the settings start is read
        // before the home item runs.
        assertEquals(StickyPreferenceActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_home));
        assertEquals(FreeLayoutActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening home also finishes this activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void widgetConfigureBindsTheTappedNote() {
        // The shadow widget manager creates a widget for StickyWidget1_1 and returns its id, which
        // the configure intent carries.
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(me.ralratia.sticky.widget.StickyWidget1_1.class, R.layout.widget);
        NoteListActivity a = start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // Index 1 in sort order is "beta", the row tapped next, so its id is what the widget
        // should be bound to.
        long id = notes.selectBySort(first, true).get(1).getId();
        a.onItemClick(a.mListView, null, 1, 1);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(id, dao.selectNoteInfoByWidgetId(widget).getId());
        // Binding sets RESULT_OK with the widget id in the result intent and then finishes the
        // activity.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(widget, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(a.isFinishing());
    }
}
