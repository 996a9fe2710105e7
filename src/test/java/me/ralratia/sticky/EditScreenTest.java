/*
 * Robolectric tests of EditActivity's EditFragment. The field initialisers build and resume the
 * activity, then look up the fragment, a MainViewModel scoped to it, and the views; this happens
 * afresh for each test because JUnit makes a new instance per test method. tap() fires a
 * bottom-bar menu item and waits until the bottom sheet is fully open, and choose() clicks one row
 * of the sheet's choices. The tests then check both the model and the note card and text.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import me.ralratia.sticky.activity.EditActivity;
import me.ralratia.sticky.activity.ui.main.EditFragment;
import me.ralratia.sticky.activity.ui.main.MainViewModel;

/** The full-screen note editor, started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

    private EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
    private EditFragment fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    private MainViewModel model = new ViewModelProvider(fragment).get(MainViewModel.class);
    private View sheet = activity.findViewById(R.id.bottom_sheet);
    private RecyclerView recycler = activity.findViewById(R.id.recycler);
    private EditText text = activity.findViewById(R.id.edt_content);
    private ImageView card = activity.findViewById(R.id.image);

    private void settle() {
        // Runs main-looper work due within a second, so the sheet finishes moving before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the views real sizes, so the recycler has
        // bound rows to count and click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps a bottom-bar item; returns the choices the sheet then shows. */
    private int tap(int item) {
        ((BottomAppBar) activity.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(item, 0);
        settle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // A translation of zero means the sheet is fully up, not partway through sliding.
        assertEquals(0f, sheet.getTranslationY(), 0f);
        return recycler.getChildCount();
    }

    private void choose(int row) {
        recycler.getChildAt(row).performClick();
    }

    @Test
    public void editorOpensWithTheNoteCardAndTheBottomBar() {
        assertTrue(fragment.isAdded());
        assertTrue(activity.findViewById(R.id.card).isShown());
        assertTrue(card.isShown());
        assertTrue(text.isShown());
        BottomAppBar bar = activity.findViewById(R.id.bottom_app_bar);
        for (int id : new int[] {R.id.text_color, R.id.palette, R.id.format_align, R.id.texture}) {
            assertTrue(bar.getMenu().findItem(id).isVisible());
        }
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void textColourAndSize() {
        int[] colors = activity.getResources().getIntArray(R.array.color_list);
        assertEquals(colors.length, tap(R.id.text_color));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.opacity_seekbar).getVisibility());
        choose(0);
        // Rows run in reverse palette order: row 0 is the last colour in color_list. That colour
        // reaches both the model and the text view.
        assertEquals(colors[colors.length - 1], model.getTextColor());
        assertEquals(colors[colors.length - 1], text.getCurrentTextColor());
        float size = text.getTextSize();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(100);
        // Progress 100 on the size bar gives 40 dp, and the text grows with it.
        assertEquals(40f, model.getTextSizeDp(), 0f);
        assertTrue(text.getTextSize() > size);
    }

    @Test
    public void backgroundColourAndOpacity() {
        int[] colors = activity.getResources().getIntArray(R.array.color_list);
        assertEquals(colors.length, tap(R.id.palette));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opacity_seekbar).getVisibility());
        choose(1);
        // Row 1 is the second-to-last palette colour.
        assertEquals(colors[colors.length - 2], model.getBgColor());
        // The background colour is applied to the card as a MULTIPLY filter over its paper
        // drawable.
        assertEquals(new PorterDuffColorFilter(model.getBgColor(), PorterDuff.Mode.MULTIPLY), card.getDrawable().getColorFilter());
        ((SeekBar) activity.findViewById(R.id.opacity_seekbar)).setProgress(50);
        // Opacity progress 50 gives the card an alpha of 0.5.
        assertEquals(0.5f, card.getAlpha(), 0f);
    }

    @Test
    public void textAlignmentAndPaperChoices() {
        // There are six alignment choices. Row 0 shows the left-top icon and sets that gravity on
        // both the text and the model.
        assertEquals(6, tap(R.id.format_align));
        ImageView first = recycler.getChildAt(0).findViewById(R.id.view);
        assertEquals(R.drawable.baseline_format_align_left_top_24, shadowOf(first.getDrawable()).getCreatedFromResId());
        choose(0);
        assertEquals(Gravity.LEFT | Gravity.TOP, text.getGravity());
        assertEquals(Gravity.LEFT | Gravity.TOP, model.getTextAlign());

        // There are five paper choices. Row 0 shows plain paper, and row 1 gives shape 2, drawn as
        // grid paper.
        assertEquals(5, tap(R.id.texture));
        ImageView paper = recycler.getChildAt(0).findViewById(R.id.view);
        assertEquals(R.drawable.sticky_paper_plane, shadowOf(paper.getDrawable()).getCreatedFromResId());
        choose(1);
        assertEquals(2, model.getShape());
        assertEquals(R.drawable.sticky_paper_grid, shadowOf(card.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesTheOpenSheetFirstThenTheScreen() {
        tap(R.id.palette);
        // With the sheet open, the first back press only hides the sheet and the activity keeps
        // running.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, sheet.getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With no sheet open, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
