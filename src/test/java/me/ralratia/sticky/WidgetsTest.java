/*
 * Drives the app's 2x2 note widgets and board stack widgets as a home screen would, using
 * Robolectric's AppWidgetManager shadow as the host that creates widgets and keeps their drawn
 * views. Tests set up notes, boards and widget bindings straight through StickyDaoUtils, then
 * click, broadcast or walk an activity chain, and read the result back from the host's view or the
 * database. Screens reached from a widget go through StartActivity first, so throughStart replays
 * that hop. Work posted to the main looper only runs in idle, so each action is followed by idle
 * before anything is checked.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import me.ralratia.sticky.activity.BoardSettingActivity;
import me.ralratia.sticky.activity.GridActivity;
import me.ralratia.sticky.activity.StartActivity;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.widget.StickyStackWidgetProvider;
import me.ralratia.sticky.widget.StickyStackWidgetService;
import me.ralratia.sticky.widget.StickyWidget2_2;

/** Home-screen widgets, with Robolectric's AppWidgetManager as the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit builds a new instance for each test, so these three fields are bound to that test's
     * application and database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StickyDaoUtils dao = new StickyDaoUtils(app);
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));


    /**
     * Clicks, broadcasts and dialog buttons post their work to the main looper; without this call
     * the assertions after them would see the state from before the action.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The note goes on the first board in sort order and takes the id the DAO returns, so later
     * lookups by card tag or widget binding can find it. This needs at least one board to exist,
     * because get(0) throws on an empty list.
     */
    private NoteData addNote(String text) {
        NoteData note = new NoteData(app);
        note.mContent = text;
        note.mId = dao.addNewNote(note, dao.selectBoardsBySort().get(0).mId);
        return note;
    }

    /** Opens the activity StartActivity forwards the given intent to. */
    private Activity throughStart(Intent intent) {
        // Robolectric does not launch the next activity itself, so the intent StartActivity starts
        // is taken from its shadow and built here as a GridActivity.
        Activity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(GridActivity.class, next).setup().get();
        idle();
        return screen;
    }

    /**
     * A RecyclerView creates no child views until it has been measured and laid out, so a
     * phone-sized pass runs first. Cards are found by a tag equal to the note id, and only cards
     * that fit in the 1080x1920 area exist.
     */
    private static View card(Activity grid, long noteId) {
        RecyclerView list = (RecyclerView) ReflectionHelpers.getField(grid, "mRecycler");
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewWithTag(noteId);
    }

    /**
     * Returning null for a hidden view keeps "hidden" apart from "visible but empty": the delete
     * test expects "", not null.
     */
    private static String shown(View widget, int id) {
        TextView text = widget.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** The home screen asks the widget's own provider to draw it. */
    private void hostUpdates(int... ids) {
        // The provider is looked up from the first id only, so every id passed must belong to that
        // same provider class.
        home.getAppWidgetProviderFor(ids[0]).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    /**
     * The widget is bound straight in the database instead of through the configure screen.
     * Nothing redraws it, so a test that reads its view must trigger an update, as
     * updateDrawsTheBoundNoteText does through hostUpdates.
     */
    private int bound(String text) {
        int id = home.createWidget(StickyWidget2_2.class, R.layout.widget);
        dao.insertDuplicateUpdateWidget(id, addNote(text).mId);
        return id;
    }

    @Test
    public void configureFlowBindsPickedNoteAndReturnsOkToTheHost() throws Exception {
        NoteData note = addNote("on the home screen");
        int id = home.createWidget(StickyWidget2_2.class, R.layout.widget);
        // The home screen reads the configure activity from the provider's meta-data.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, StickyWidget2_2.class), PackageManager.GET_META_DATA);
        // The provider's meta-data points to its XML. The loop skips to the first start tag, whose
        // android:configure attribute names the activity the host must open.
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlResourceParser.START_TAG) { }
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        // A plain activity stands in for the launcher, so it can receive the configure result;
        // request code 7 is only there to make the call one that expects a result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), 7);
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();

        Activity start = Robolectric.buildActivity(StartActivity.class, asked.intent).setup().get();
        ShadowActivity.IntentForResult forwarded = shadowOf(start).getNextStartedActivityForResult();
        Intent next = forwarded.intent;
        // The layout is started without a request code of its own and passes its result to the host.
        assertEquals(-1, forwarded.requestCode);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity grid = Robolectric.buildActivity(GridActivity.class, next).setup().get();
        idle();
        card(grid, note.mId).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertEquals(note.mId, dao.selectNoteByWidgetId(id).mId);
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // The host reads the widget id from the result intent, so RESULT_OK alone is not enough.
        assertEquals(id, shadowOf(grid).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("on the home screen", shown(home.getViewFor(id), R.id.textCaptionLeft));
    }

    @Test
    public void updateDrawsTheBoundNoteText() {
        int id = bound("drawn");
        hostUpdates(id);
        assertEquals("drawn", shown(home.getViewFor(id), R.id.textCaptionLeft));
    }

    @Test
    public void editingAndDeletingTheNoteInTheAppUpdatesAndClearsTheWidget() {
        int id = bound("before");
        long noteId = dao.selectNoteByWidgetId(id).mId;
        Activity grid = StartTest.launch();
        card(grid, noteId).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_content)).setText("after");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("after", shown(home.getViewFor(id), R.id.textCaptionLeft));

        // A real drag can't be made here. Instead the card is set as the drag target by
        // reflection, and the listener's onDrop is called with the delete area as the drop view
        // and a null event. The dialog that follows asks to confirm the delete.
        ReflectionHelpers.callInstanceMethod(grid, "setTargetNote", ClassParameter.from(View.class, card(grid, noteId)));
        Object drop = ReflectionHelpers.getField(grid, "mNoteDragDrop4MoveAndDeleteListener");
        ReflectionHelpers.callInstanceMethod(drop, "onDrop",
                ClassParameter.from(View.class, ReflectionHelpers.getField(grid, "mDeleteArea")),
                ClassParameter.from(android.view.DragEvent.class, null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the note is deleted, the widget keeps its caption visible but clears the text.
        assertEquals("", shown(home.getViewFor(id), R.id.textCaptionLeft));
    }

    @Test
    public void tappingTheWidgetOpensTheNotesEditDialog() {
        int id = bound("tap me");
        hostUpdates(id);
        // Clicking the frame fires the widget's pending intent. The activity it starts is recorded
        // on the application's shadow, and throughStart reads it from there.
        home.getViewFor(id).findViewById(R.id.frm_widget).performClick();
        idle();
        throughStart(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("tap me", ((TextView) dialog.findViewById(R.id.edt_content)).getText().toString());
    }

    @Test
    public void removingTheWidgetDeletesItsBinding() {
        int id = bound("gone");
        // The delete broadcast is sent to the 2x2 provider class, the way the host sends it when a
        // widget is removed from the screen.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, StickyWidget2_2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertNull(dao.selectNoteByWidgetId(id));
    }

    /**
     * Each new board is added after the boards that exist already, so with stack("second") the
     * named board comes second in sort order. createWidget draws the stack at once, which lets
     * tests read its title without calling hostUpdates.
     */
    private int stack(String... boards) {
        for (String name : boards) {
            BoardData board = new BoardData();
            board.mName = name;
            dao.insertBoard(board);
        }
        return home.createWidget(StickyStackWidgetProvider.class, R.layout.stack_widget);
    }

    /**
     * With two boards, pressing right on the second one goes back to the first, and pressing left
     * on the first one goes to the last.
     */
    @Test
    public void stackArrowsPageThroughTheBoardsAndWrap() {
        int id = stack("second");
        String first = dao.selectBoardsBySort().get(0).mName;
        assertEquals(first, shown(home.getViewFor(id), R.id.TextScreenName));
        home.getViewFor(id).findViewById(R.id.ImageRight).performClick();
        idle();
        assertEquals("second", shown(home.getViewFor(id), R.id.TextScreenName));
        home.getViewFor(id).findViewById(R.id.ImageRight).performClick();
        idle();
        assertEquals(first, shown(home.getViewFor(id), R.id.TextScreenName));
        home.getViewFor(id).findViewById(R.id.ImageLeft).performClick();
        idle();
        assertEquals("second", shown(home.getViewFor(id), R.id.TextScreenName));
    }

    @Test
    public void addFromTheStackCreatesANoteOnThatBoard() {
        int id = stack("second");
        home.getViewFor(id).findViewById(R.id.ImageRight).performClick();
        idle();
        home.getViewFor(id).findViewById(R.id.ImageAdd).performClick();
        idle();
        throughStart(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_content)).setText("from the stack");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Index 1 is the "second" board, the page the stack was on when add was pressed.
        long second = dao.selectBoardsBySort().get(1).mId;
        assertEquals("from the stack", dao.selectStickiesByBoardId(second, true).get(0).mContent);
    }

    @Test
    public void tappingAStackNoteOpensItForEditing() {
        addNote("stacked");
        int id = stack();
        AdapterView<?> stackView = home.getViewFor(id).findViewById(R.id.Stack);
        Intent service = new Intent(app, StickyStackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(StickyStackWidgetProvider.EXTRA_SCREEN_ID, dao.selectBoardsBySort().get(0).mId);
        // The factory is called directly because the shadow host does not run collection adapters;
        // with one note, position 0 is that note.
        RemoteViews item = Robolectric.setupService(StickyStackWidgetService.class).onGetViewFactory(service).getViewAt(0);
        // The home screen marks the factory's views as collection items, so their fill-in intents apply.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View itemView = item.apply(app, stackView);
        // addViewInLayout is protected in ViewGroup, so it is called by reflection to make the
        // item a child of the stack before the click.
        ReflectionHelpers.callInstanceMethod(android.view.ViewGroup.class, stackView, "addViewInLayout",
                ClassParameter.from(View.class, itemView), ClassParameter.from(int.class, -1),
                ClassParameter.from(android.view.ViewGroup.LayoutParams.class, new android.view.ViewGroup.LayoutParams(-1, -1)));
        // Position 0 and id 0 match the one child added above.
        stackView.getOnItemClickListener().onItemClick(stackView, itemView, 0, 0);
        idle();
        throughStart(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("stacked", ((TextView) dialog.findViewById(R.id.edt_content)).getText().toString());
    }

    @Test
    public void appChangesRefreshTheStack() {
        int id = stack("second");
        home.getViewFor(id).findViewById(R.id.ImageRight).performClick();
        idle();
        // Renaming the board in the board settings refreshes the stack when that screen stops.
        ActivityController<BoardSettingActivity> settings = Robolectric.buildActivity(BoardSettingActivity.class).setup();
        idle();
        RecyclerView rows = settings.get().findViewById(R.id.recycler);
        ((TextView) rows.getChildAt(1).findViewById(R.id.text_board)).setText("renamed");
        settings.pause().stop();
        idle();
        assertEquals("renamed", shown(home.getViewFor(id), R.id.TextScreenName));
    }

    @Test
    public void eachStackKeepsItsOwnBoardWhenTheHostUpdatesThemTogether() {
        int paged = stack("second");
        // The second stack is never paged, so one right press must move it from the first board to
        // "second". This only holds if the joint update did not give it the paged stack's board.
        int fresh = home.createWidget(StickyStackWidgetProvider.class, R.layout.stack_widget);
        home.getViewFor(paged).findViewById(R.id.ImageRight).performClick();
        idle();
        hostUpdates(paged, fresh);
        home.getViewFor(fresh).findViewById(R.id.ImageRight).performClick();
        idle();
        assertEquals("second", shown(home.getViewFor(fresh), R.id.TextScreenName));
    }

    @Test
    public void stackWithNoBoardsShowsNoTitleAndKeepsAllNotesOnRefresh() {
        addNote("left without a board");
        // Deleting the only board leaves the note without a board, and the stack then falls back
        // to the no-title string.
        dao.deleteBoard(dao.selectBoardsBySort().get(0).mId);
        int id = stack();
        assertEquals(app.getString(R.string.screen_notitle), shown(home.getViewFor(id), R.id.TextScreenName));
        // This intent carries no screen id, and after a refresh the factory still lists the note
        // whose board was deleted.
        RemoteViewsService.RemoteViewsFactory notes = Robolectric.setupService(StickyStackWidgetService.class)
                .onGetViewFactory(new Intent(app, StickyStackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        notes.onDataSetChanged();
        assertEquals(1, notes.getCount());
    }

    @Test
    public void stackDrawsANoteOfAnUnknownShape() {
        NoteData note = new NoteData(app);
        note.mContent = "odd paper";
        // SHAPES.size() is one past the last valid shape index, so the note has a shape the
        // factory does not know and must still draw its text.
        note.mNoteShape = StickyConstant.SHAPES.size();
        dao.addNewNote(note, dao.selectBoardsBySort().get(0).mId);
        RemoteViews item = Robolectric.setupService(StickyStackWidgetService.class)
                .onGetViewFactory(new Intent(app, StickyStackWidgetService.class)).getViewAt(0);
        assertEquals("odd paper", shown(item.apply(app, null), R.id.textCaptionLeft));
    }
}
