/*
 * A Robolectric test opens HelpActivity and pages its ViewPager with the Next and Back buttons.
 * After each click, `settle` advances looper time and calls `computeScroll` so the smooth scroll
 * reaches its page before `getCurrentItem` is checked. The test checks that Back is disabled on
 * page 0, steps forward and back once, then walks to the last page, where Next shows the finish
 * label and finishes the activity.
 */
package me.ralratia.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import me.ralratia.sticky.activity.HelpActivity;

/** HelpActivity: the nine-page tutorial paged by its Next and Back buttons. */
@RunWith(RobolectricTestRunner.class)
public class OlderHelpTest {

    /** Lets the smooth scroll run to its end, as the frames of a screen would. */
    private static void settle(ViewPager pager) {
        // Five rounds of 200 ms give one second of looper time, and each round is followed by a
        // `computeScroll` call, because the scroll only moves when that method runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            pager.computeScroll();
        }
    }

    @Test
    public void buttonsPageThroughAndNextFinishesOnTheLastPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewPager pager = help.findViewById(R.id.ViewPager);
        Button next = help.findViewById(R.id.ButtonNext);
        Button back = help.findViewById(R.id.ButtonBack);
        // Back starts disabled because the pager opens on page 0, whose texts include the
        // create-note help title.
        assertFalse(back.isEnabled());
        assertTrue(StartTest.texts(pager, new ArrayList<>()).contains(help.getString(R.string.help_create_note_title)));

        next.performClick();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        back.performClick();
        settle(pager);
        assertEquals(0, pager.getCurrentItem());

        // From page 0, eight Next clicks reach index 8, the last of the nine pages.
        for (int i = 0; i < 8; i++) {
            next.performClick();
            settle(pager);
        }
        assertEquals(8, pager.getCurrentItem());
        assertEquals(help.getString(R.string.help_finish), next.getText().toString());
        assertFalse(help.isFinishing());
        // On the last page Next finishes the activity instead of paging, which `isFinishing`
        // confirms.
        next.performClick();
        assertTrue(help.isFinishing());
    }
}
