/*
 * Abstract base activity for the board screens: it tracks the displayed board, chooses it on each
 * resume from the launching intent or the saved last board, and records the board and screen kind
 * on pause. Subclasses supply the note storage and view hooks, while this class runs the dialogs
 * for renaming and deleting boards, deleting and moving notes, and opening the note editor.
 * onResume calls checkIntent first, so the widget flags and board id are set before
 * updateNavigationDrawer selects the board and assigns mBoardData. startDragNoteHead stores the
 * dragged note's data and the shadow offset for the subclass drag callbacks. moveNote clamps a
 * note's position and restacks the Z order, and the other helpers build slide, scale, fade and
 * pulse animations.
 */
package me.ralratia.sticky.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import me.ralratia.sticky.R;
import me.ralratia.sticky.common.EditNoteDialogFragment;
import me.ralratia.sticky.common.StickyRateThisAppDialog;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.ScreenDaoPipe;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DisplayUtils;
import me.ralratia.sticky.widget.StickyWidget2_2;
import me.ralratia.sticky.widget.StickyWidgetManager;

/**
 * Layout Activity
 */
public abstract class LayoutActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static final String TAG = "LayoutActivity";

    /**
     * Step between the Z values of sibling notes: reTransformNotesZ gives the child at index i a Z
     * of 0.1 * i, so the fifth child (index 4) gets 0.4 px and later children draw above earlier
     * ones.
     */
    private static final float NOTES_LAYER_Z_PIXEL = 0.1f;

    protected final static String _QUERY = "BOARD_ID";
    protected final static String _IS_TRASH = "IS_TRASH";

    // boolean flags about whether intent is come from widget or not.
    protected boolean mIsSelectingNoteFromWidget = false;
    /**
     * These three flags are cleared and then set again by checkIntent on every resume;
     * mIsNewNoteFromWidget becomes true only for the add-note widget action.
     */
    protected boolean mIsEditingNoteFromWidget = false;
    protected boolean mIsNewNoteFromWidget = false;

    /**
     * Assigned only on the widget configure action; checkIntent never resets it, so it keeps its
     * last value across later resumes.
     */
    protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * -1 means no note; checkIntent does not reset it, so read it only together with
     * mIsEditingNoteFromWidget.
     */
    protected long mEditingNoteId = -1L; // This is set only when editing from widget.

    /**
     * Written only by the checkbox in showDeleteNoteDialog, so its value means something only
     * inside that dialog's button handlers.
     */
    protected boolean mWantNoDeleteConfirmDialogPreferenceSave = false;

    /**
     * Window sizes are refreshed by getDefaultUISize on every resume.
     */
    protected int mWindowHeight;
    protected int mWindowWidth;
    /**
     * Stays 0 until calculateToolbarHeight reads it from the laid-out toolbar; moveNote uses it as
     * the top limit.
     */
    protected int mToolbarHeight;
    protected int mFooterHeight;
    /**
     * Filled in by the subclass's updateDefaultScreenSize and used by moveNote as the right and
     * bottom bounds.
     */
    protected float mDefaultScreenHeight;
    protected float mDefaultScreenWidth;
    /**
     * Touch point inside the dragged note at drag start, with X shifted left by 6 dp.
     */
    protected PointF mShadowOffset = new PointF();

    /**
     * Preference Manager
     */
    protected StickyPreferenceManager mPrefManager;

    /**
     * Widget Manager
     */
    protected StickyWidgetManager mWidgetManager;

    /**
     * Board being displayed, not fixed
     */
    protected BoardData mBoardData;

    /**
     * Noted being selected for editing
     */
    protected NoteData mTargetNoteData;
    /**
     * View of the selected note; startDragNoteHead clears it to null at the start of each drag.
     */
    private View mTargetNote;

    /**
     * ダイアログ・ポップアップウィンドウ
     */
    protected AlertDialog mTutorialDialog;
    protected PopupWindow mTutorialPopupWindow;
    /**
     * Holds the single open note editor; editNote and createNote dismiss it before showing a new
     * one.
     */
    private DialogFragment mEditDialogFragment;

    protected Toolbar mToolbar;

    /**
     * Running slide animator for each view id. Views that share an id share one slot, so only the
     * latest animator for an id can be cancelled.
     */
    private HashMap<Integer, Animator> mSlideAnimators = new HashMap<>();

    /**
     * Redraws the notes; the board switch and the note move run it right after loadNotes.
     */
    protected abstract void updateNoteViews();
    protected abstract void loadNotes();
    protected abstract void moveNote2otherBoard();
    protected abstract void cancelMoveNote();
    protected abstract ViewGroup getBoardView();
    /**
     * Container whose children moveNote restacks by Z after each move.
     */
    protected abstract ViewGroup getNotesParentView();
    protected abstract void deleteNote();
    /**
     * Must set mDefaultScreenWidth and mDefaultScreenHeight; it is called at drag start, before
     * any moveNote clamps against them.
     */
    protected abstract void updateDefaultScreenSize();

    @Override
    protected void onPause() {
        saveLastPausedBoard();
        saveLastPausedActivity();
        super.onPause();
    }

    /**
     * Save the board.
     */
    private void saveLastPausedBoard() {
        // mBoardData stays null until a board has been selected; in that case the previously saved
        // id is kept.
        if(mBoardData != null) {
            StickyPreferenceManager prefMan = new StickyPreferenceManager(getApplicationContext());
            prefMan.setLastScreenId(mBoardData.mId);
        }
    }

    /**
     * Save the activity to be called at next launch
     */
    private void saveLastPausedActivity() {
        StickyPreferenceManager prefMan = new StickyPreferenceManager(getApplicationContext());
        // The exact class names are compared, so only FreeLayoutActivity itself is recorded as
        // STICKY_ACTIVITY; every other subclass, including any subclass of FreeLayoutActivity, is
        // recorded as STICKY_LIST_ACTIVITY.
        prefMan.setLastPausedActivity(
                FreeLayoutActivity.class.getName().equals(getClass().getName())
                        ? StickyPreferenceManager.STICKY_ACTIVITY : StickyPreferenceManager.STICKY_LIST_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wrap the menu icons so that they can be tinted.
     * @param _menu
     */
    protected void hackTintingToolBarIcons(Menu _menu) {
        // Each icon is replaced with its DrawableCompat wrapper so a tint can be applied on all
        // API levels; items without an icon are skipped.
        for (int i = 0; i < _menu.size(); i++) {
            Drawable drawable = _menu.getItem(i).getIcon();
            if (drawable != null) {
                Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                _menu.getItem(i).setIcon(wrapDrawable);
            }
        }
    }



    /**
     * Change the board name
     */
    protected void renameBoard() {

        // Needs mBoardData to be non-null, because its name fills both the hint and the text.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AppDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_edit, null);
        final EditText editText = view.findViewById(R.id.edit);
        editText.setHint(mBoardData.mName);
        editText.setText(mBoardData.mName);
        editText.requestFocus();
        // The cursor is placed at the start of the prefilled name.
        editText.setSelection(0);

        builder.setTitle(R.string.update_board_name_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.positive_decision, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is saved exactly as entered, with no trimming or checks,
                        // and the board row is updated in storage.
                        mBoardData.mName = String.valueOf(editText.getText());
                        new StickyDaoUtils(getApplicationContext()).updateBoard(mBoardData);
                        // The drawer is rebuilt so its list shows the new name, and then the
                        // toolbar title is updated.
                        setupNavigationDrawerFragment();
                        updateTitle(mBoardData.mName);
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Delete the board
     */
    protected void deleteBoard() {

        new MaterialAlertDialogBuilder(this, R.style.AppDialog)
                .setTitle(R.string.delete_board_dialog_title)
                .setMessage(R.string.delete_board_dialog_message)
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        StickyDaoUtils daoUtils = new StickyDaoUtils(getApplicationContext());
                        // Boards are counted from storage when the user confirms, not when the
                        // dialog opens.
                        ArrayList<BoardData> boards = daoUtils.selectBoardsBySort();

                        // At least one board must always remain; with one board or fewer, a toast
                        // is shown and nothing is deleted.
                        if(boards.size() <= 1) {
                            String errorMessage = getResources().getString(R.string.cannot_delete_screen);
                            Toast.makeText(LayoutActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Removes the board together with all of its notes.
                        daoUtils.deleteScreenAndStickiesByScreenId(mBoardData.mId);

                        setupNavigationDrawerFragment();
                    }
                })
                .setNegativeButton(R.string.negative_button, null)
                .setCancelable(true)
                .show();
    }


    /**
     * Update NavigationDrawer
     * @param _isSelectBoard
     */
    protected void updateNavigationDrawer(boolean _isSelectBoard, long _boardId) {

        // Looks up the drawer through the framework FragmentManager, not the support one that the
        // edit dialogs use.
        NavigationDrawerFragment fragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
        fragment.loadBoardItems();

        StickyPreferenceManager prefManager = new StickyPreferenceManager(getApplicationContext());

        if(_isSelectBoard) {
            // -1 means no board was requested explicitly, so the id saved in onPause is used
            // instead.
            long boardId = (_boardId != -1L)
                    ? _boardId : prefManager.getLastScreenId();
            fragment.selectBoard(boardId);
        }

        // Taken from whatever the drawer has selected, including when _isSelectBoard is false and
        // nothing was selected here.
        mBoardData = fragment.getCurrentSelectedBoard();
    }



    /**
     * Drag animation in the linear view
     * @param _view
     * @param _isSetAnim
     */
    protected void showLinearDragAction(final View _view, boolean _isSetAnim) {
        // Cancels any slide still running on this view id so that two animators do not fight over
        // translationY.
        if(mSlideAnimators.containsKey(_view.getId())) {
            // Cancel the animation in progress for this view
            mSlideAnimators.get(_view.getId()).cancel();
        }

        // The start offset is one view height above when _isSetAnim is true and one height below
        // otherwise; a 48 px view starts at -48 or 48.
        final float startPos = _isSetAnim ? -_view.getHeight() : _view.getHeight();

        // The offset is applied only to an INVISIBLE view; a visible or GONE view slides from its
        // current translation.
        if(_view.getVisibility() == View.INVISIBLE) _view.setTranslationY(startPos);


        // Slides back to translation 0 over 200 ms, slowing down near the end.
        final Animator animator = ObjectAnimator.ofFloat(_view, "translationY", 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the slide can be seen; the end callback sets
                // VISIBLE again in case it was changed meanwhile.
                _view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                _view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mSlideAnimators.put(_view.getId(), animator);
        // Started through post, so it runs after the current work on the UI thread.
        _view.post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    /**
     * Hide drag actions
     * @param _view
     * @param _isSetAnim
     */
    protected void hideLinearDragAction(final View _view, boolean _isSetAnim) {
        if(mSlideAnimators.containsKey(_view.getId())) {
            // Cancel the animation in progress for this view
            mSlideAnimators.get(_view.getId()).cancel();
        }

        // The target is one height up when _isSetAnim is true and one height down otherwise; for a
        // 48 px view that is -48 or 48.
        final float endPos = -_view.getHeight();

        final Animator animator = ObjectAnimator.ofFloat(_view, "translationY", _isSetAnim ? endPos : -endPos);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only when the slide finishes; a cancelled slide leaves the view
                // visible where it stopped.
                _view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mSlideAnimators.put(_view.getId(), animator);
        _view.post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers are created here; calcFontSize and the move dialog rely on them existing.
        mWidgetManager = new StickyWidgetManager(getApplicationContext());

        mPrefManager = new StickyPreferenceManager(getApplicationContext());

        // Lets the rate dialog decide whether to show itself; cancelling it does nothing.
        StickyRateThisAppDialog rateDialog = new StickyRateThisAppDialog();
        rateDialog.checkAndShow(this,
                new StickyRateThisAppDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Set-Up NavigationDrawer
     */
    protected void setupNavigationDrawerFragment() {
        // Needs the current content view to contain both the navigation_drawer fragment and
        // drawer_layout.
        NavigationDrawerFragment navDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        navDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that checkIntent reads it in the onResume that follows.
        setIntent(intent);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    /**
     * Interpret the Intent to determine whether this Activity
     */
    private long checkIntent(Intent intent) {
        // -1 is returned when the intent names no board, which makes updateNavigationDrawer fall
        // back to the saved board.
        long boardId = -1L;

        // The flags are reset on every call, so a plain resume leaves no widget mode active.
        mIsSelectingNoteFromWidget = false;
        mIsEditingNoteFromWidget = false;
        mIsNewNoteFromWidget = false;

        if(intent != null) {

            if(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
                mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                // With no note id, a toast asks the user to pick a note, but selection mode is
                // still switched on.
                long noteId = intent.getLongExtra("EXTRA_NOTE_ID", -1L);
                if(noteId == -1L) {
                    String ms = getResources().getString(R.string.select_widget_info);
                    Toast toast = Toast.makeText(this, ms, Toast.LENGTH_LONG);
                    toast.show();
                }
                StickyDaoUtils daoUtils = new StickyDaoUtils(this);
                mIsSelectingNoteFromWidget = true;
                // The board is found from the note; editing mode needs both the board id and the
                // note id to differ from -1.
                BoardData boardData = daoUtils.selectBoardByStickyId(noteId);
                if(boardData != null) {
                    boardId = boardData.mId;
                    if(boardId != -1L && noteId != -1L) {
                        mIsEditingNoteFromWidget = true;
                        mEditingNoteId = noteId;
                    }
                }

            } else if("me.ralratia.sticky.widget.ACTION_ADD_NOTE".equals(intent.getAction())) {
                mIsNewNoteFromWidget = true;
                // The add-note action takes the board id straight from the extra, with no storage
                // lookup.
                boardId = intent.getLongExtra("EXTRA_SCREEN_ID", -1L);

            } else if ("me.ralratia.sticky.ACTION_STACK_WIDGET_CONFIGURE".equals(intent.getAction())) {
                long noteId = intent.getLongExtra("EXTRA_NOTE_ID", -1L);
                // The screen extra is only a fallback; if the note's board is found, its id
                // replaces it.
                boardId = intent.getLongExtra("EXTRA_SCREEN_ID", -1L);
                BoardData boardData = new StickyDaoUtils(this).selectBoardByStickyId(noteId);
                if(boardData != null) {
                    boardId = boardData.mId;
                    if(boardId != -1L && noteId != -1L) {
                        mIsEditingNoteFromWidget = true;
                        mEditingNoteId = noteId;
                    }
                }
            }
            // Clears the intent so that later resumes, for example after a dialog or another
            // activity, do not repeat the widget action; getIntent then returns null and the guard
            // above skips all of this.
            setIntent(null);
        }

        return boardId;
    }

    /**
     * Start dragging the note head.
     * @param _v
     */
    protected void startDragNoteHead(final View _v, int _touchX, int _touchY, NoteData _noteData) {

        // The view's tag, or the fixed fallback text, becomes both the clip label and the clip
        // item.
        String text = (_v.getTag() != null) ? _v.getTag().toString() : "test";
        ClipData.Item item = new ClipData.Item(text);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData clipData = new ClipData(new ClipDescription(text, clipDescription), item);

        // The shadow is scaled to the note's current scale, so it matches the size the note has on
        // screen.
        View.DragShadowBuilder shadowBuilder = new NoteDragShadowBuilder(_v,
                _v.getScaleX(), _v.getScaleY(),
                _touchX, _touchY);

        // Refreshes the board bounds before any drop position is clamped against them.
        updateDefaultScreenSize();

        ViewCompat.startDragAndDrop(_v, clipData, shadowBuilder, null, 0);

        // After the drag starts, only the note data is kept and the view reference is cleared; the
        // X offset drops 6 dp, so a touch at 100 px on a 3x screen gives 100 - 18 = 82.
        setTargetNote(null);
        setTargetNoteData(_noteData);
        setShadowOffset(_touchX - DisplayUtils.dp2pixel(this, 6f), _touchY);
    }

    /**
     * Set the value of offset when dragging to be used when dragging
     * @param _touchX
     * @param _touchY
     */
    protected void setShadowOffset(float _touchX, float _touchY) {
        mShadowOffset.set(_touchX, _touchY);
    }

    /**
     * ユーザの指定したテキストサイズから最適なテキストサイズを取得.
     * @param _originFontSize_sp
     * @return
     */
    protected float calcFontSize(float _originFontSize_sp) {
        // Delegates to DisplayUtils with the preferences, so mPrefManager must already be set by
        // onCreate.
        return DisplayUtils.getDisplayTextSize(_originFontSize_sp, mPrefManager);
    }

    protected void updateTitle(String _boardName) {
        // Does nothing when there is no support action bar.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) actionBar.setTitle(_boardName);
    }

    protected void updateTitle(int _id) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) actionBar.setTitle(_id);
    }

    protected void setupViews() {
        // Needs a toolbar with id toolbar in the current layout.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }


    /**
     * Update the background color of the specified view with the color of the board being displayed.
     * @param _view
     * @param _color
     */
    protected void updateBoardColor(View _view, int _color) {
        _view.setBackgroundColor(_color);
    }

    /**
     * Generate an animation to change translationY
     * @param _view
     * @param _posY
     * @return
     */
    protected Animator getTranslationYAnimator(View _view, float _posY) {
        // No duration is set, so the ObjectAnimator default of 300 ms applies unless the caller
        // sets one.
        ObjectAnimator animator = ObjectAnimator.ofFloat(_view, "translationY", _posY);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }


    /**
     * Display or hide views that are not needed by default at the bottom of the screen.
     * @param _view View to be appeared / disappeared
     * @param _appear true : appear. false : disappear.
     */
    protected void animateBottomTool(final View _view, boolean _appear) {
        if(_appear) {

            // Stop if it is already displayed.
            if(_view.getVisibility() == View.VISIBLE) return;

            // Starts one full height below and slides up to 0; a 96 px view moves from 96 to 0.
            _view.setTranslationY(_view.getHeight());
            _view.setVisibility(View.VISIBLE);

            getTranslationYAnimator(_view, 0f).start();
        } else {
            // Starts from 0 and slides down by its own height. INVISIBLE, unlike GONE, keeps the
            // view's space in the layout.
            _view.setTranslationY(0);
            Animator animator = getTranslationYAnimator(_view, _view.getHeight());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    _view.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }


    @Override
    public void onBoardItemSelected(BoardData _boardData) {
        // mBoardData is assigned first so the hooks that follow run with the new board; then notes
        // are loaded, redrawn and the title is updated.
        mBoardData = _boardData;
        loadNotes();
        updateNoteViews();
        updateTitle(mBoardData.mName);
    }

    protected View getTargetNote() {
        return mTargetNote;
    }

    protected void setTargetNote(View mTargetNote) {
        this.mTargetNote = mTargetNote;
    }

    protected void setTargetNoteData(NoteData _targetNoteData) {this.mTargetNoteData = _targetNoteData;}

    protected NoteData getTargetNoteData() {return this.mTargetNoteData;}


    /**
     * Return AnimationSet to change the size of the specified View to the specified magnification
     * @param _view Animate target
     * @param _dest Final scale setting (both X and Y)
     * @return Animators for zoom animation
     */
    protected Animator scaleAnimator(View _view, float _dest) {
        // Scales X and Y together under one interpolator; callers set the duration.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(_view, "scaleX", _dest);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(_view, "scaleY", _dest);

        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(animatorScaleX, animatorScaleY);

        return animatorSet;
    }

    /**
     * Fade to the given alpha, in or out
     * @param _view Animate target
     * @param _dest final Alpha setting
     * @return Animators for Alpha animation
     */
    protected Animator fadeAnimator(View _view, float _dest) {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(_view, "alpha", _dest);
        animatorAlpha.setInterpolator(new AccelerateInterpolator());
        return animatorAlpha;
    }

    /**
     * Displays the target View with scale animation.
     * @param _view Animate target
     */
    protected void showWithScaleAnimation(View _view) {
        // Restores the scale to 1 over 400 ms; it suits views that hideWithScaleAnimation left at
        // scale 0 with alpha 1.
        Animator animator = scaleAnimator(_view, 1f);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Composite animation of fade out and zoom of View
     * @param _view Animation target
     */
    protected void hideWithScaleAnimation(final View _view) {
        // Fades to alpha 0, then on end or cancel collapses the scale to 0 and restores alpha 1.
        // The view stays hidden by its scale, and its alpha is ready for the next show.
        Animator animator = fadeAnimator(_view, 0f);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _view.setScaleX(0);
                _view.setScaleY(0);
                _view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                _view.setScaleX(0);
                _view.setScaleY(0);
                _view.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Show delete confirmation dialog
     * @param _positive Process when OK
     * @param _negative Process when Cancel
     */
    protected void showDeleteNoteDialog(
            DialogInterface.OnClickListener _positive,
            DialogInterface.OnClickListener _negative) {
        // Reset before each dialog. The box's state sets it, and the button handlers passed in
        // read it.
        mWantNoDeleteConfirmDialogPreferenceSave = false;

        // Checkbox row placed inside the dialog; its state drives
        // mWantNoDeleteConfirmDialogPreferenceSave.
        View view = View.inflate(this, R.layout.dialog_checkbox_item, null);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mWantNoDeleteConfirmDialogPreferenceSave = b;
            }
        });

        // The dialog cannot be cancelled, so it closes only through one of the two passed-in
        // handlers.
        new MaterialAlertDialogBuilder(this, R.style.AppDialog)
                .setTitle(R.string.delete_confirmation_title)
                .setMessage(R.string.delete_confirmation_note_message)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(R.string.positive_button, _positive)
                .setNegativeButton(R.string.negative_button, _negative)
                .show();
    }

    /**
     * Move Note
     * @param _notes
     * @param _x
     * @param _y
     */
    protected void moveNote(View _notes, float _x, float _y) {
        // A null view is ignored.
        if(_notes == null) return;


        // At most half of the note may go past the left or right edge: with a 200 px note on a
        // 1080 px screen, x -150 becomes -100 and x 1000 becomes 980.
        if(_x < _notes.getWidth() * -0.5f) _x = (_notes.getWidth() * -0.5f);
        else if(_x + _notes.getWidth() * 0.5f > mDefaultScreenWidth)
            _x = mDefaultScreenWidth - _notes.getWidth() * 0.5f;

        // The top may not go above the toolbar, and at most 20% of the note may hang below the
        // bottom: a 300 px note on 1800 px at y 1700 becomes 1560. The bottom rule runs second, so
        // it wins on a very short screen.
        if(_y < mToolbarHeight) _y = mToolbarHeight;
        if(_y + _notes.getHeight() * 0.8f > mDefaultScreenHeight)
            _y = mDefaultScreenHeight - _notes.getHeight() * 0.8f;

        _notes.setTranslationX(_x);
        _notes.setTranslationY(_y);


        // Moves the note to the end of its parent's children, and the restack below then gives it
        // the highest Z.
        ViewGroup notesParent = (ViewGroup)_notes.getParent();
        if(notesParent != null) notesParent.bringChildToFront(_notes);
        _notes.setVisibility(View.VISIBLE);

        reTransformNotesZ(getNotesParentView());
    }


    protected void calculateToolbarHeight() {
        // The toolbar height is cached once it is non-zero; before layout it reads 0, so later
        // calls read it again. Needs mToolbar to be set.
        if(mToolbarHeight == 0) mToolbarHeight = mToolbar.getHeight();
    }

    private void reTransformNotesZ(ViewGroup _notesParent) {

        for(int i = 0; i < _notesParent.getChildCount(); i++) {
            _notesParent.getChildAt(i).setTranslationZ(NOTES_LAYER_Z_PIXEL * i);
        }
    }


    protected void noteToAppWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName appWidgetComponentName = new ComponentName(getApplicationContext(), StickyWidget2_2.class);

        // Pin requests need API 26 or later; on older versions the method returns without doing
        // anything.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        // Pinning is requested only when the launcher supports it.
        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            PendingIntent.getActivity(
                    this,
                    0,
                    new Intent(this,StartActivity.class),
                    PendingIntent.FLAG_IMMUTABLE
            );
            Bundle bundle = new Bundle();
            RemoteViews rv = new RemoteViews(this.getPackageName(),R.layout.widget);
            rv.setTextViewText(R.id.textCaptionCenter, "てすと");
            // A preview layout is passed under the appWidgetPreview key for the launcher's pin
            // dialog.
            bundle.putParcelable("appWidgetPreview", rv);

            // No success callback is passed, so this activity is not told whether the widget was
            // pinned.
            appWidgetManager.requestPinAppWidget(appWidgetComponentName, bundle, null);
        }
    }

    /**
     * Move the note to the selected board.
     */
    protected void showMoveDialog(View _content, final BoardData _currentBoardData, final View _rootView) {

        // Needs a view whose tag is the note's Long id; without a tag nothing happens, and a tag
        // of another type throws ClassCastException at the cast.
        if(_content == null || _content.getTag() == null) return;

        final Long targetNoteId = (Long) _content.getTag();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this, R.style.AppDialog);

        dialogBuilder.setTitle(R.string.move_note_to_other_board);

        ScreenDaoPipe daoPipe = new ScreenDaoPipe(this);
        final ArrayList<BoardData> boards = daoPipe.selectBoards();

        // If the boards cannot be read, no dialog is shown.
        if(boards == null) return;

        CharSequence[] boardNameArray = new CharSequence[boards.size()];
        int position = 0;
        // The current board is preselected; if it is not in the list, the first entry is
        // preselected.
        int checkedPosition = 0;
        for(BoardData b : boards) {
            boardNameArray[position] = b.mName;
            if(b.mId == _currentBoardData.mId) checkedPosition = position;
            position++;
        }

        // Cancel and dismiss both call cancelMoveNote, so it also runs after a board is picked,
        // because the click handler dismisses the dialog.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelMoveNote();
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelMoveNote();
            }
        });
        dialogBuilder.setSingleChoiceItems(boardNameArray, checkedPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the id is needed to update the note's board link.
                NoteData note = new NoteData(targetNoteId);
                StickyDaoUtils daoUtils = new StickyDaoUtils(getApplicationContext());
                // Links the note to the picked board, even when that board is the current one.
                daoUtils.updateStickyScreenRels(NoteData.convertFromNoteData(note), boards.get(which).mId);

                Snackbar snackbar = Snackbar.make(_rootView, R.string.moved_note_to_other_board_message, Snackbar.LENGTH_LONG);
                DisplayUtils.applySnackbarTheme(snackbar, getBaseContext());
                // Undo links the note back to its original board, reloads it and refreshes only
                // the stack widget layout.
                snackbar.setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View _v) {
                        StickyDaoUtils daoUtils = new StickyDaoUtils(getApplicationContext());
                        daoUtils.updateStickyScreenRels(NoteData.convertFromNoteData(note), _currentBoardData.mId);
                        loadNotes();
                        updateNoteViews();

                        // Request Widget Data Update
                        mWidgetManager.sendBroadcast4StackWidgetLayout();
                    }
                });
                snackbar.show();

                // After the move, the notes are reloaded and redrawn, and both the note's widget
                // and the stack widget layout are asked to update.
                loadNotes();
                updateNoteViews();

                // Request Widget Data Update
                mWidgetManager.sendBroadcast4Widget(targetNoteId);
                mWidgetManager.sendBroadcast4StackWidgetLayout();
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(true).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkIntent must run before updateNavigationDrawer so that a board id from a widget wins
        // over the saved one; sizes are read again on each resume.
        long boardId = checkIntent(getIntent());
        updateNavigationDrawer(true, boardId);
        getDefaultUISize();
    }

    /**
     * Read the display size and the footer height.
     */
    private void getDefaultUISize() {
        mWindowHeight = DisplayUtils.getDisplayHeightInPixel(this);
        mWindowWidth = DisplayUtils.getDisplayWidthInPixel(this);
        // The footer height is a fixed 96 dp converted to pixels.
        mFooterHeight = DisplayUtils.dp2pixel(this, 96f);
    }

    /**
     * Show the dialog for editing the note
     * @param _noteData
     * @param _isQuickEdit
     */
    protected void editNote(NoteData _noteData, boolean _isQuickEdit) {
        // Any open editor is dismissed first, so only one editor is shown at a time.
        if(mEditDialogFragment != null) mEditDialogFragment.dismiss();
        mEditDialogFragment = EditNoteDialogFragment.createDialog(_noteData, mIsSelectingNoteFromWidget, _isQuickEdit);
        mEditDialogFragment.show(getSupportFragmentManager(), "edit");
    }

    /**
     * Show the dialog for creating a note
     * @param _isQuickEdit
     */
    protected void createNote(boolean _isQuickEdit) {
        if(mEditDialogFragment != null) mEditDialogFragment.dismiss();
        mEditDialogFragment = EditNoteDialogFragment.createDialog(mIsSelectingNoteFromWidget, _isQuickEdit);
        mEditDialogFragment.show(getSupportFragmentManager(), "create");
    }

    /**
     * Forwards drag events to a NoteDragDropListener. That listener must be set before the first
     * event, because the no-argument constructor leaves it null.
     */
    protected class NoteDragListener implements View.OnDragListener {

        private NoteDragDropListener _listener;

        public NoteDragListener() {
            super();
        }
        public NoteDragListener(NoteDragDropListener _l) {
            super();
            setNoteDragDropListener(_l);
        }
        public void setNoteDragDropListener(NoteDragDropListener _l) {
            this._listener = _l;
        }


        @Override
        public boolean onDrag(View _droppedView, DragEvent _event) {
            // ENTERED and LOCATION return at once and skip onDragPostProcess; every other action,
            // including STARTED, runs it. Returning true for STARTED keeps this view receiving the
            // rest of the drag.
            switch(_event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    _listener.onDragEnter(_droppedView);
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    _listener.onDragLocation(_droppedView, _event);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    _listener.onDragExited();
                    break;
                case DragEvent.ACTION_DROP:
                    _listener.onDrop(_droppedView, _event);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    _listener.onDragEnded();
                    break;
            }

            _listener.onDragPostProcess(_droppedView);
            return true;
        }
    }

    /**
     * Callbacks from NoteDragListener; onDragPostProcess follows every event except enter and
     * location.
     */
    public interface NoteDragDropListener {
        void onDragEnter(View _droppedView);
        void onDragLocation(View _droppedView, DragEvent _event);
        void onDragExited();
        void onDrop(View _droppedView, DragEvent _event);
        void onDragEnded();

        void onDragPostProcess(View _droppedView);
    }

    /**
     * Scales the default shadow by the note's scale and places the touch point at the given
     * coordinates.
     */
    protected class NoteDragShadowBuilder extends View.DragShadowBuilder {
        private float mScaleX;
        private float mScaleY;
        private int mX = 0;
        private int mY = 0;

        public NoteDragShadowBuilder(View _view, float _scaleX, float _scaleY, int _x, int _y) {
            super(_view);
            mScaleX = _scaleX;
            mScaleY = _scaleY;
            // Negative touch coordinates are clamped to 0.
            mX = (_x < 0) ? 0 : _x;
            mY = (_y < 0) ? 0 : _y;
        }

        /**
         * 大きさを設定/取得
         *
         * @param _shadowSize i.e. width = _shadowSize.x, height = _shadowSize.y
         * @param _touchPoint
         */
        @Override
        public void onProvideShadowMetrics(Point _shadowSize, Point _touchPoint) {
            // Use default scale sizes
            super.onProvideShadowMetrics(_shadowSize, _touchPoint);

            // Scales the default size, so a 200x150 view at scale 0.5 gives a 100x75 shadow; the
            // touch point is not scaled.
            _shadowSize.set((int) (_shadowSize.x * mScaleX), (int) (_shadowSize.y * mScaleY));
            _touchPoint.set(mX, mY);
        }

        /**
         * 内容を描画
         *
         * @param _canvas
         */
        @Override
        public void onDrawShadow(Canvas _canvas) {
            // The canvas is scaled about its origin before the view is drawn, so the drawing fits
            // the scaled shadow size.
            _canvas.scale(mScaleX, mScaleY, 0, 0);
            super.onDrawShadow(_canvas);
        }
    }

    /**
     * Maps a touch x in a footer LinearLayout to a child, assuming all children are equally wide.
     * setInfo must be called before the other methods.
     */
    public class FooterNotesTouchInfo {
        private int mChildCount = 0;
        private float mWidthPerNote = 0;
        private int mTouchedNote = -1;

        public FooterNotesTouchInfo() {

        }

        public void setInfo(LinearLayout _ll) {
            mChildCount = _ll.getChildCount(); // フッターに貼られている付箋の数
            // The division is between two ints, so the result is truncated before becoming a
            // float: 1000 px and 3 notes give 333. It needs at least one child.
            mWidthPerNote = _ll.getWidth() / mChildCount; // １つの付箋の幅(px)
        }

        public View getTouchedNode(LinearLayout _ll, float _x) {
            // The index is x divided by the note width, truncated: x 700 with width 333 gives note
            // 2. The index is saved even when it is out of range and null is returned.
            mTouchedNote = (int) (_x / mWidthPerNote);
            if(mTouchedNote < 0 || mTouchedNote >= mChildCount) return null;
            return _ll.getChildAt(mTouchedNote);
        }

        public int getOffsetFromNote(float _x) {
            int nodeWidth = (int)mWidthPerNote;
            // Position inside the touched note: 700 % 333 = 34.
            return ((int)_x) % nodeWidth;
        }

        public boolean isDifferentNote(float _x) {
            // Compares against the index saved by the last getTouchedNode call.
            return mTouchedNote != (int)(_x / mWidthPerNote);
        }

        public View getPreviousTouchedNote(LinearLayout _ll) {
            // 子供が０なのにmTouchedNote に正の値が入っているのは
            // 子供が存在していた時に触れられ、その後子供が消えたこと
            // を意味しているのでnullを返す
            if(mChildCount == 0 && mTouchedNote >= 0) return null;

            // ViewGroup.getChildAt returns null for an out-of-range index, so a saved -1 also
            // gives null.
            return _ll.getChildAt(mTouchedNote);
        }
    }

    /**
     * フッターを表示するアニメーションを表示
     */
    protected void animateFooterViews(LinearLayout _ll) {
        // Pulses each child's height 1 -> 1.7 -> 1 over 500 ms, each starting 120 ms after the
        // previous one; four children start at 0, 120, 240 and 360 ms.
        int delay = 0;
        for(int i = 0; i < _ll.getChildCount(); i++) {

            //--------------------
            // 設定
            //--------------------
            View view = _ll.getChildAt(i);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f * 1f, 1.0f * 1.7f, 1.0f * 1f)
            );
            animator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setStartDelay(delay);

            //--------------------
            // アニメ開始
            //--------------------
            animator.start();

            delay += 120;
        }
    }
}
