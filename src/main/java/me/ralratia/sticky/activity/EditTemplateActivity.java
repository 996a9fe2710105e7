/*
 * Shows seven stored note templates as a row of tinted cards in a footer and lets the user edit
 * them one at a time. setupFooterViews reads each slot from StickyPreferenceManager, builds one
 * card per slot and keeps the loaded notes in mNotes in the same order. A card tap records its
 * slot in mPosition and opens EditNoteDialogFragment. The positive button saves the returned note
 * to that slot and rebuilds the row. A background view fades in shortly after each resume and
 * fades out on back or up before the activity finishes with its transition.
 */
package me.ralratia.sticky.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.common.AnalyticsLog;
import me.ralratia.sticky.common.EditNoteDialogFragment;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyPreferenceManager;

/**
 * Receives the edit dialog's button results through OnEditNoteDialogClickListener, so every save
 * and cancel path ends in one of the three callbacks below.
 */
public class EditTemplateActivity extends AppCompatActivity
        implements EditNoteDialogFragment.OnEditNoteDialogClickListener {

    /**
     * Used as the screen label in the analytics event logged from onCreate.
     */
    private static final String TAG = EditTemplateActivity.class.getName();

    /**
     * The row that holds the seven cards; it is also the view given the shared-element transition
     * name.
     */
    private LinearLayout mLinearFooter;

    private StickyPreferenceManager mPrefManager;

    /**
     * Slot of the card whose dialog was opened last. It is set on click, kept across recreation,
     * and read when the positive button saves.
     */
    private int mPosition;

    private static final String KEY_POSITION = "position";

    /**
     * Index i holds the note loaded for the card tagged i, so mPosition indexes both;
     * setupFooterViews clears and refills it on every rebuild.
     */
    private ArrayList<NoteData> mNotes = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, after 300 ms, the background is made visible and faded from alpha 0 to
        // 1 over 100 ms; it must be VISIBLE before the animation or nothing would show.
        findViewById(R.id.bg).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bg).setVisibility(View.VISIBLE);
                Animation anim = new AlphaAnimation(0f, 1.0f);
                anim.setDuration(100L);
                findViewById(R.id.bg).startAnimation(anim);
            }
        }, 300L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it gets the same fade-out; the
        // superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not call super: the activity finishes only when the 200 ms fade-out ends, through
     * finishAfterTransition, so any shared-element return transition can play.
     */
    @Override
    public void onBackPressed() {
        Animation animAlpha = new AlphaAnimation(1.0f, 0f);
        animAlpha.setDuration(200L);
        animAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation without fillAfter snaps back to full alpha when it ends, so the
                // view is set GONE to stay hidden while the activity finishes.
                findViewById(R.id.bg).setVisibility(View.GONE);
                finishAfterTransition();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.bg).startAnimation(animAlpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);

        mLinearFooter = findViewById(R.id.linear);
        // Names the footer row for a shared-element transition between activities.
        mLinearFooter.setTransitionName("shared_element_image");

        mPrefManager = new StickyPreferenceManager(this);
        // Restores the slot so that a dialog recreated with the activity still saves into the card
        // it was opened for.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(KEY_POSITION);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is the toolbar set on the line above, so it is non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Must follow the mLinearFooter and mPrefManager assignments, both of which
        // setupFooterViews uses.
        setupFooterViews();

        FirebaseAnalytics log = AnalyticsLog.getInstance(this);
        AnalyticsLog.log(log, TAG, "onCreate");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, mPosition);
    }

    /**
     * Rebuilds the footer from storage: it removes the old cards, reloads slots 0 to 6 and
     * inflates one card per slot with the stored shape, tint and transparency.
     */
    private void setupFooterViews() {
        mLinearFooter.removeAllViews();

        mNotes.clear();
        for(int i = 0; i < 7; i++) {
            NoteData noteData = mPrefManager.loadFooterNote(i);
            mNotes.add(noteData);
            View root = getLayoutInflater().inflate(R.layout.template4edit, null);
            CardView cardView = root.findViewById(R.id.card);

            ImageView imageView = cardView.findViewById(R.id.image);
            // mNoteShape is the key into StickyConstant.SHAPES, which yields the drawable resource
            // for the card image.
            imageView.setImageResource(StickyConstant.SHAPES.get(noteData.mNoteShape));

            Drawable drawable = imageView.getDrawable();
            // mutate gives this image its own drawable state, so the color filter does not spread
            // to other views that use the same resource.
            drawable.mutate();
            // MULTIPLY tints the shape: white areas take the background color and dark areas stay
            // dark.
            drawable.setColorFilter(noteData.mBackgroundColor, PorterDuff.Mode.MULTIPLY);
            // Stored alpha is 0 to 255 and view alpha is 0 to 1; for example 128 becomes 128 /
            // 255.0 ≈ 0.50.
            cardView.setAlpha(noteData.mAlpha / 255.0f);

            // The click listener reads this tag back as the index into mNotes.
            root.setTag(i);

            // A width of 0 with weight 1 on every card splits the row into seven equal columns.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            root.setOnClickListener(mOnClickCardListener);
            mLinearFooter.addView(root, params);
        }
    }

    private View.OnClickListener mOnClickCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Only views tagged with an Integer by setupFooterViews open the dialog.
            if (tag != null && tag instanceof Integer) {
                // Stored before the dialog is shown because the positive callback reads it to
                // choose the slot to save.
                mPosition = (Integer) tag;
                DialogFragment editNoteDialogFragment
                        = EditNoteDialogFragment.createDialog(mNotes.get(mPosition), false, false);
                // The tag identifies this dialog in the support fragment manager.
                editNoteDialogFragment.show(getSupportFragmentManager(), "edit_template");
            }
        }
    };

    @Override
    public void onClickPositiveBtn(DialogInterface dialog, int which, NoteData data, boolean isFullWidth) {
        // Persists the edited note for the slot tapped last, then rebuilds so the card shows the
        // saved shape, color and alpha.
        mPrefManager.saveTemplate(mPosition, data);
        setupFooterViews();
    }

    /**
     * The neutral button has no effect here, and the row is not rebuilt.
     */
    @Override
    public void onClickNeutralBtn(DialogInterface dialog, int which, NoteData data) {

    }

    @Override
    public void onClickNegativeBtn(DialogInterface dialog, int which) {
        // Cancelling reloads the row from storage, so the cards show only what was saved.
        setupFooterViews();
    }
}
