/*
 * Shows one board of sticky notes as freely placed views and lets the user drag, resize, edit,
 * create, delete or move them to another board. Notes flow from StickyDaoUtils into mNotes through
 * loadNotes, then updateNoteViews inflates one view per note and tags it with the note id, which
 * every listener uses to find the note again. Touch and drag listeners change a view, and
 * updateNoteData writes its position and size back to the database. Footer templates dragged onto
 * the board become new notes in onDrop. loadNotes must run before updateNoteViews, and loadNotes
 * returns early until onCreate has finished setting up the views.
 */
package me.ralratia.sticky.activity;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.common.AnalyticsLog;
import me.ralratia.sticky.common.EditNoteDialogFragment;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.ui.DisplayUtils;

public class FreeLayoutActivity extends LayoutActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, EditNoteDialogFragment.OnEditNoteDialogClickListener {
    public static final String TAG = "FreeLayoutActivity";
    private static final String SCALE_ICON_TOP_LEFT_TAG = "scale_icon_top_left";
    private static final String SCALE_ICON_BOTTOM_RIGHT_TAG = "scale_icon_bottom_right";
    /**
     * Cached in static fields: both sizes are computed once, from the density of the first
     * instance that asks, and are then reused by later instances.
     */
    private static Point MinNoteSize;
    private static Point MaxNoteSize;
    /**
     * Handle listener for the top-left corner. Resizing from it also shifts the note by the
     * finger's movement, so the bottom-right corner stays in place unless the size gets clamped.
     */
    private ScaleTouchListener mScaleTouchListenerTopLeft = new ScaleTouchListener(true);
    /**
     * Note views currently on the board, in mNotes order. Rebuilt by loadNotes and
     * updateNoteViews, and read by the scale-mode checks and by layoutNotes for the note count.
     */
    private ArrayList<View> mNoteViews;
    /**
     * Set to true when the move or delete dialog opens, so onDragEnded leaves the dragged note
     * hidden until the dialog's own callbacks decide. initDragProcess resets it at the start of
     * each drag.
     */
    private boolean mIsMoveOrDeleteDialogShowing = false;

    private LinearLayout mLinearFooter;

    private View mLinearDragAction;
    private View mMoveArea;
    private View mImageMoveSelected;
    private View mDeleteArea;
    private View mImageDeleteSelected;

    private Animator mBalloonAnimator;

    private View mBalloonArea;
    private TextView mBalloonAreaText;

    /**
     * Id of the note that onDrop just inserted. updateNoteViews animates only that note, then
     * resets the value to -1, which means animate every note.
     */
    private long mNewNoteId;
    private ViewGroup mFrame;
    private View mFrameWrapper;

    private GestureDetectorCompat mNoteGestureDetector;

    /**
     * ボード上の付箋のタッチを処理し、一定以上動いたらドラッグを開始するリスナ
     */
    private View.OnTouchListener mNoteTouchListener = new View.OnTouchListener() {
        // Fraction of the board width that the finger must travel before a drag starts. For a 1080
        // px wide frame the threshold is 21.6 px.
        private static final float MOVE_THRESHOLD = 0.02f;
        private PointF mStartPosition = new PointF();
        private PointF mPosition = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stored before the gesture detector runs, so that onSingleTapUp and onLongPress act
            // on this view.
            mTouchingView = v;
            boolean isHandled = mNoteGestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartPosition.set(event.getX(), event.getY());
                    mTouchingView.setAlpha(0.7f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPosition.set(event.getX(), event.getY());
                    // Uses the Manhattan distance from the down point. For example, a move of (15,
                    // 10) gives 25 px, which passes a 21.6 px threshold.
                    if (Math.abs(mPosition.x - mStartPosition.x) + Math.abs(mPosition.y - mStartPosition.y)
                            >= mFrame.getWidth() * MOVE_THRESHOLD) {
                        // Once a drag has started, startDragNote hides the view, so any later move
                        // events of the same stream are refused here.
                        if (v.getVisibility() != View.VISIBLE) {
                            return false;
                        }
                        // Clears the dialog flag from any earlier drag, starts the system drag,
                        // then swaps the template footer for the move/delete action bar.
                        initDragProcess();
                        startDragNote(mTouchingView, (int) mStartPosition.x, (int) mStartPosition.y);
                        hideLinearDragAction(mLinearFooter, false);
                        showLinearDragAction(mLinearDragAction, false);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Reached only when no drag started. It restores the view and the normal
                    // footer.
                    mTouchingView.setVisibility(View.VISIBLE);
                    applyNoteAlpha(mTouchingView);
                    hideLinearDragAction(mLinearDragAction, false);
                    showLinearDragAction(mLinearFooter, false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    applyNoteAlpha(mTouchingView);
                    break;
            }
            // onDown in the gesture listener returns true, so the detector's result keeps this
            // view receiving the rest of the touch stream.
            return isHandled;
        }
    };

    /**
     * ボード上へのドロップを処理するリスナ
     */
    private LayoutActivity.NoteDragDropListener mNoteDragDropListener = new LayoutActivity.NoteDragDropListener() {
        @Override
        public void onDragLocation(View v, DragEvent event) {
            // Records only positions reported over the frame wrapper. onDrop in the note-moving
            // case overwrites this with the drop event's own point.
            if (v.getId() == mFrameWrapper.getId()) {
                mLastDragPosition.set(event.getX(), event.getY());
            }
        }

        @Override
        public void onDrop(View v, DragEvent event) {
            // Non-null target note data means a footer template was dropped, which creates a new
            // note. Otherwise an existing note that was dragged on the board is moved.
            NoteData noteData = getTargetNoteData();
            if (noteData != null) {
                // The touch offset inside the shadow is subtracted so the note's top-left lands
                // where the shadow's top-left was. For example, a drop at (500, 800) with offset
                // (40, 30) gives position (460, 770).
                noteData.mPosition.set((int) (mLastDragPosition.x - mShadowOffset.x),
                        (int) (mLastDragPosition.y - mShadowOffset.y));
                StickyDaoUtils dbUtils = new StickyDaoUtils(getApplicationContext());
                noteData.renewTime();
                mNewNoteId = dbUtils.addNewNote(noteData, mBoardData.mId);
                // The id is copied first because updateNoteViews resets mNewNoteId to -1 before
                // showEditView runs.
                long noteId = mNewNoteId;
                loadNotes();
                updateNoteViews();
                setTargetNoteData(null);
                mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
                if (mPrefManager.getQuickEdit()) {
                    showEditView(noteId, true);
                }
            } else {
                // Moves the existing note, saves its translation and size with a new modified
                // time, restores its alpha, and clears the drag target.
                mLastDragPosition.set(event.getX(), event.getY());
                moveNote(getTargetNote(), mLastDragPosition.x - mShadowOffset.x, mLastDragPosition.y - mShadowOffset.y);
                updateNoteData(getTargetNote(), true);
                applyNoteAlpha(getTargetNote());
                setTargetNote(null);
            }
        }

        @Override
        public void onDragEnter(View v) {

        }

        @Override
        public void onDragEnded() {
            // While a move or delete dialog is open, the note stays hidden. The dialog callbacks
            // (doDragEndProcess or cancelMoveNote) show it again.
            if (!mIsMoveOrDeleteDialogShowing) {
                doDragEndProcess();
            }
            hideLinearDragAction(mLinearDragAction, false);
            showLinearDragAction(mLinearFooter, false);
        }

        @Override
        public void onDragExited() {

        }

        @Override
        public void onDragPostProcess(View v) {
            // Clears the highlight and balloon of whichever action area the drag last entered.
            if (v.getId() == mDeleteArea.getId()) {
                hideWithScaleAnimation(mImageDeleteSelected);
                hideBalloonText(true);
            } else if (v.getId() == mMoveArea.getId()) {
                hideWithScaleAnimation(mImageMoveSelected);
                hideBalloonText(true);
            }
        }
    };


    /**
     * Listener for the two action areas that replace the footer during a drag. Only mMoveArea and
     * mDeleteArea register it, in setupViews.
     */
    private LayoutActivity.NoteDragDropListener mNoteDragDrop4MoveAndDeleteListener = new LayoutActivity.NoteDragDropListener() {
        @Override
        public void onDragLocation(View v, DragEvent event) {

        }

        @Override
        public void onDrop(View v, DragEvent event) {
            if (v.getId() == mMoveArea.getId()) {
                moveNote2otherBoard();
            } else if (v.getId() == mDeleteArea.getId()) {
                deleteNote();
            }
        }

        @Override
        public void onDragEnter(View v) {
            // Because only those two areas register this listener, any view other than the move
            // area is the delete area.
            if (v.getId() == mMoveArea.getId()) {
                showMoveAreaBalloonText();
                showWithScaleAnimation(mImageMoveSelected);
            } else {
                showDeleteAreaBalloonText();
                showWithScaleAnimation(mImageDeleteSelected);
            }
        }

        @Override
        public void onDragEnded() {

        }

        @Override
        public void onDragExited() {

        }

        @Override
        public void onDragPostProcess(View v) {
            if (v.getId() == mDeleteArea.getId()) {
                hideWithScaleAnimation(mImageDeleteSelected);
                hideBalloonText(true);
            } else if (v.getId() == mMoveArea.getId()) {
                hideWithScaleAnimation(mImageMoveSelected);
                hideBalloonText(true);
            }
        }
    };
    private boolean mOnCreateFinished = false;

    /**
     * Builds the intent that opens a board, with its id in the BOARD_ID extra. A non-activity
     * Application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static Intent startFreeLayoutActivityIntent(Context context, long boardId) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), FreeLayoutActivity.class);
        intent.putExtra("BOARD_ID", boardId);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static void startFreeLayoutActivity(Context context, long boardId) {
        Intent intent = startFreeLayoutActivityIntent(context, boardId);
        context.startActivity(intent);
        // Turns off the enter and exit transition when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private View.OnClickListener mNoteClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View _view) {
        }
    };


    /**
     * Drag listener for the action areas. It is kept apart from mDragListener on the board so each
     * forwards to its own callbacks.
     */
    private LayoutActivity.NoteDragListener mDrag4MoveAndDeleteListener = new LayoutActivity.NoteDragListener();

    private ScaleTouchListener mScaleTouchListener = new ScaleTouchListener(false);

    /**
     * A single tap opens the note editor without quick edit. A long press toggles the note's
     * resize handles. Returning true from onDown is required for the detector to report the later
     * tap and long-press events.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            showEditView(mTouchingView, false);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            switchMode(mTouchingView);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Keyed by note id. The insertion order from the database query sets both the drawing order
     * and the Z stacking in updateNoteViews.
     */
    private LinkedHashMap<Long, NoteData> mNotes = new LinkedHashMap<>();
    private View mTouchingView;
    private PointF mHeadTouchPoint = new PointF();
    private LayoutActivity.FooterNotesTouchInfo mFooterNotesTouchInfo =
            new FooterNotesTouchInfo();
    private LayoutActivity.NoteDragListener mDragListener = new LayoutActivity.NoteDragListener();

    /**
     * Toggled by flowNotes: true while every board child is raised.
     */
    private boolean isNotesFlowingState = false;
    private ArrayList<NoteData> mTemplateData;

    private PointF mLastDragPosition = new PointF();
    /**
     * Z step added per note index, so later notes draw above earlier ones.
     */
    private float NOTES_LAYER_Z_PIXEL = 0.1f;
    /**
     * Number of template slots in the footer. Each slot is loaded from preferences by its index, 0
     * to 6.
     */
    private final int FOOTER_VIEW_NUM = 7;

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        getMenuInflater().inflate(R.menu.free_layout, _menu);
        hackTintingToolBarIcons(_menu);
        return super.onCreateOptionsMenu(_menu);
    }

    /**
     * Hides both resize handles on every note view, which leaves scale mode for the whole board.
     */
    private void setViewModeOnAllNote() {
        for (View view : mNoteViews) {
            setViewModeOnAllNote(view);
        }
    }

    /**
     * Checks each note's bottom-right handle. The first visible handle counts as scale mode.
     */
    private boolean hasScaleModeView() {
        for (View view : mNoteViews) {
            if (isScaleMode(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * メニューアイテムがクリックされた時
     *
     * @param _item 選択されたメニュー項目
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        // The board_grid case finishes this activity after opening the grid view of the same
        // board. Every case still falls through to the superclass afterwards.
        switch (_item.getItemId()) {
            case R.id.action_delete_board:
                deleteBoard();
                break;
            case R.id.action_rename_board:
                renameBoard();
                break;
            case R.id.action_settings:
                SettingsActivity.Companion.startBackupActivity(this);
                break;
            case R.id.edit_template:
                Intent intent = new Intent(this, EditTemplateActivity.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(this, mLinearFooter, "shared_element_image");
                startActivity(intent, options.toBundle());
                break;
            case R.id.board_grid:
                GridActivity.startGridtActivity(this, mBoardData.mId);
                finish();
                break;
            case R.id.action_layout_notes:
                layoutNotes();
        }

        return super.onOptionsItemSelected(_item);
    }

    /**
     * The board is exactly one display wide, in pixels.
     */
    public static int getBoardWidth(Context _context) {
        return DisplayUtils.getDisplayWidthInPixel(_context);
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_board);

        // The detector must exist before notes get mNoteTouchListener, which forwards every event
        // to it.
        mNoteGestureDetector = new GestureDetectorCompat(this, mGestureListener);

        setupViews();
        // Set only after setupViews, so any loadNotes call made before this point returns without
        // touching the views.
        mOnCreateFinished = true;

        setupNavigationDrawerFragment();
        // Fixes the frame to the display width and the full available height.
        mFrame.setLayoutParams(new LinearLayout.LayoutParams(getBoardWidth(this), LinearLayout.LayoutParams.MATCH_PARENT));
        AnalyticsLog.log(AnalyticsLog.getInstance(this), TAG, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBoardItemSelected(BoardData _board) {
        // Refreshes the menu, then lets the superclass switch boards.
        updateMenu();
        super.onBoardItemSelected(_board);
    }

    public void updateMenu() {
        invalidateOptionsMenu();
    }

    /**
     * ノートの編集ダイアログを表示する
     *
     * @param _data 編集対象のノートデータ
     */
    private void showEditNoteDialog(NoteData _data) {
        editNote(_data, false);
    }

    /**
     * 中央部の吹き出しのテキストを非表示にする
     */
    private void hideBalloonText() {
        mBalloonArea.setVisibility(View.GONE);
    }

    /**
     * 指定されたノートを自動配置でDBに追加する
     *
     * @param _data 生成したいノートのデータ
     */
    private void addNewNoteWithAutoPosition(NoteData _data, long boardId, int windowWidth, int windowHeight, int footerHeight) {
        // Hands the note to the database helper together with the area dimensions, and the helper
        // picks the note's position.
        StickyDaoUtils dbUtils = new StickyDaoUtils(getApplicationContext());
        dbUtils.addNewNoteWithAutoPosition(_data, boardId, windowWidth, windowHeight, footerHeight);
    }


    private boolean isScaleMode(View _view) {
        // Only the bottom-right handle is checked. setScaleMode and setViewModeOnAllNote always
        // change both handles together.
        return _view.findViewWithTag(SCALE_ICON_BOTTOM_RIGHT_TAG).getVisibility() == View.VISIBLE;
    }

    /**
     * Toggles only the long-pressed note. Other notes keep their current mode.
     */
    private void switchMode(View _view) {
        if (isScaleMode(_view)) {
            setViewModeOnAllNote(_view);
        } else {
            setScaleMode(_view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves scale mode. Only when no note is in scale mode does it leave the
        // activity.
        if(hasScaleModeView()) {
            setViewModeOnAllNote();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickPositiveBtn(DialogInterface _dialogInterface, int _i, NoteData _noteData, boolean _isEditMode) {
        // In edit mode the existing note is saved with a new modified time. Otherwise the note
        // gets a new time and is inserted with an automatic position inside the wrapper height
        // minus the footer.
        if (_isEditMode) {
            updateNoteData(_noteData, true);
        } else {
            _noteData.renewTime();
            addNewNoteWithAutoPosition(_noteData, mBoardData.mId, mFrameWrapper.getWidth(), mFrameWrapper.getHeight() - mLinearFooter.getHeight(), mToolbarHeight);
        }

        // Rebuilds the board without animation, then tells the note's widget and the stack widget
        // to refresh.
        loadNotes();
        updateNoteViews(false);
        mWidgetManager.sendBroadcast4Widget(_noteData.mId);
        mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
    }

    @Override
    public void onClickNeutralBtn(DialogInterface _dialogInterface, int _i, NoteData _noteData) {
        // Links the note to widget mAppWidgetId in the database and pushes it to that widget.
        StickyDaoUtils dbUtils = new StickyDaoUtils(getApplicationContext());
        dbUtils.insertDuplicateUpdateWidget(mAppWidgetId, _noteData.mId);
        mWidgetManager.sendBroadcast4Widget(_noteData.mId, mAppWidgetId);

        // Unless the note was opened from a widget for editing, the activity returns RESULT_OK
        // with the widget id to its caller and closes.
        if (!mIsEditingNoteFromWidget) {
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onClickNegativeBtn(DialogInterface _dialogInterface, int _i) {

    }
    
    /**
     * ボード上の付箋を浮かせる（浮いている場合は元に戻す）
     */
    private void flowNotes() {
        // The raised height is 24 dp in pixels, for example 48 px at density 2.0. If the notes are
        // already raised, the height is 0 so they are lowered.
        float newZ = getResources().getDisplayMetrics().density * 24.0f;
        if (isNotesFlowingState) {
            newZ = 0.0f;
        }
        int childCount = mFrame.getChildCount();
        LayoutTransition transition = new LayoutTransition();

        for (int index = 0; index < childCount; index++) {
            View child = mFrame.getChildAt(index);
            if (child != null) {
                // Animates every child to the same Z. This replaces the per-index stacking offsets
                // until the views are rebuilt.
                ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationZ", newZ);
                animator.start();
            }
        }
        isNotesFlowingState = !isNotesFlowingState;
    }


    /**
     * 選択された付箋の編集画面を表示する
     *
     * @param _view 選択されたview
     */
    private void showEditView(View _view, boolean _isVisibleQuickEdit) {
        // The tag is the note id set in updateNoteViews. A view without a tag gives null, which
        // the overload ignores.
        Long tag = (Long) _view.getTag();
        showEditView(tag, _isVisibleQuickEdit);
    }

    /**
     * 選択された付箋の編集画面を表示する
     *
     * @param _taget 選択された付箋のID
     */
    private void showEditView(Long _taget, boolean _isVisibleQuickEdit) {
        if (_taget == null) {
            return;
        }
        NoteData data = mNotes.get(_taget);
        editNote(data, _isVisibleQuickEdit);
    }

    /**
     * Undoes the 0.7 alpha set on touch-down. Views with no note id are left as they are.
     */
    private void applyNoteAlpha(View _view) {
        Long tag = (Long) _view.getTag();
        if (tag == null) {
            return;
        }
        _view.setAlpha(1.0f);
    }


    /**
     * Shows both corner handles. isScaleMode reads the bottom-right one.
     */
    private void setScaleMode(View _view) {
        _view.findViewWithTag(SCALE_ICON_TOP_LEFT_TAG).setVisibility(View.VISIBLE);
        _view.findViewWithTag(SCALE_ICON_BOTTOM_RIGHT_TAG).setVisibility(View.VISIBLE);
    }

    private void setViewModeOnAllNote(View _view) {
        _view.findViewWithTag(SCALE_ICON_TOP_LEFT_TAG).setVisibility(View.GONE);
        _view.findViewWithTag(SCALE_ICON_BOTTOM_RIGHT_TAG).setVisibility(View.GONE);
    }


    /**
     * DBから選択中のボードのノート情報を取得し、ボードの表示をDBから読み込んだ情報で更新する
     */
    @Override
    protected void loadNotes() {
        // Views and mBoardData are not ready before onCreate completes.
        if (!mOnCreateFinished) {
            return;
        }
        if (mNoteViews == null) {
            mNoteViews = new ArrayList<>();
        }
        // Views and the note map are emptied before the query. If the query returns null, the
        // board is left empty instead of showing stale notes.
        getBoardView().removeAllViews();
        mNoteViews.clear();
        StickyDaoUtils dbUtils = new StickyDaoUtils(this);
        ArrayList<NoteData> notes = dbUtils.selectStickiesByBoardId(mBoardData.mId, false);
        mNotes.clear();
        if (notes == null) {
            return;
        }
        for (NoteData note : notes) {
            mNotes.put(note.mId, note);
        }
    }

    private void updateNoteViews(boolean isAnimate) {
        int index = 0;
        for (NoteData data : mNotes.values()) {
            // Inflating against mFrame without attaching gives the view layout params from the
            // board, which setNoteContents then resizes before the view is added.
            View noteViewGroup = getLayoutInflater().inflate(R.layout.board_note, mFrame, false);
            noteViewGroup.setTag(data.mId);
            noteViewGroup.setOnTouchListener(mNoteTouchListener);
            View scaleIcon = noteViewGroup.findViewWithTag(SCALE_ICON_BOTTOM_RIGHT_TAG);
            scaleIcon.setOnTouchListener(mScaleTouchListener);
            View scaleIconTopLeft = noteViewGroup.findViewWithTag(SCALE_ICON_TOP_LEFT_TAG);
            scaleIconTopLeft.setOnTouchListener(mScaleTouchListenerTopLeft);
            /**
             * 各ノートに Z パラメータを設定し重なり順序を制御する。
             * 順序はListに登録された順に Z パラメータを大きくすることで制御する。
             */
            noteViewGroup.setTranslationZ(index * NOTES_LAYER_Z_PIXEL);

            setNoteContents((ViewGroup) noteViewGroup, data);

            mNoteViews.add(noteViewGroup);
            getBoardView().addView(noteViewGroup);
            // When mNewNoteId is set, only the matching new note animates. When it is -1, every
            // note animates.
            if (isAnimate) {
                if (mNewNoteId != -1) {
                    if (noteViewGroup.getTag() instanceof Long && (Long) noteViewGroup.getTag() == mNewNoteId) {
                        StickyAnimation.getNoteUpdateAnimation(noteViewGroup, 1.0f).start();
                    }
                } else {
                    StickyAnimation.getNoteUpdateAnimation(noteViewGroup, 1.0f).start();
                }
            }
            index++;
        }

        // Reset so the next rebuild animates every note again.
        mNewNoteId = -1;
        // An empty board shows the hint balloon and animates the footer templates. Otherwise the
        // balloon is hidden at once.
        if (mNotes.size() == 0) {
            showEmptyNoteBalloonMessage();
            animateFooterViews(mLinearFooter);
        } else {
            hideBalloonText(false);
        }
    }

    @Override
    protected void updateNoteViews() {
        updateNoteViews(true);
    }

    @Override
    protected void moveNote(View _view, float x, float y) {
        calculateToolbarHeight();
        super.moveNote(_view, x, y);
    }

    /**
     * 表示するノートの最小サイズ（単位：pixel）を取得する
     *
     * @return ノートの最小サイズ
     */
    private Point getMinNoteSize() {
        // The minimum is 72 dp on each side, for example 216 px at density 3.0.
        if (MinNoteSize == null) {
            int width = DisplayUtils.dp2pixel(this, 72.0f);
            int height = DisplayUtils.dp2pixel(this, 72.0f);
            MinNoteSize = new Point(width, height);
        }
        return MinNoteSize;
    }

    /**
     * 表示するノートの最大サイズ（単位：pixel）を取得する
     *
     * @return ノートの最大サイズ
     */
    private Point getMaxNoteSize() {
        // The maximum is 512 dp on each side, for example 1536 px at density 3.0.
        if (MaxNoteSize == null) {
            int width = DisplayUtils.dp2pixel(this, 512.0f);
            int height = DisplayUtils.dp2pixel(this, 512.0f);
            MaxNoteSize = new Point(width, height);
        }
        return MaxNoteSize;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads notes from the database and templates from preferences, so changes
        // saved while paused appear.
        loadNotes();
        setupFooterViews(mLinearFooter);
        updateNoteViews();
        // The board colour is black whose alpha is 255 minus the stored transparency. For example,
        // a transparency of 55 gives alpha 200.
        updateBoardColor(mFrame, Color.argb(255 - mPrefManager.getBackgroundTransparency(), 0, 0, 0));

        /**
         * チュートリアルを表示しているときは以降の処理は無効
         */
        if (null != mTutorialDialog && mTutorialDialog.isShowing()) {
            return;
        }
        /**
         * ウィジェットからのIntentで渡されたデータを処理する
         */
        if (mIsNewNoteFromWidget) {
            createNote(mPrefManager.getQuickEdit());
        } else if (mIsEditingNoteFromWidget && mNotes.containsKey(mEditingNoteId)) {
            showEditNoteDialog(mNotes.get(mEditingNoteId));
        }
    }

    /**
     * Shows the hidden dragged note again. The target reference itself is kept.
     */
    private void doDragEndProcess() {
        if (getTargetNote() != null) {
            getTargetNote().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected ViewGroup getBoardView() {
        return mFrame;
    }

    @Override
    protected void updateDefaultScreenSize() {
        // Each size is captured only while it is still 0. A board that has not been laid out yet
        // reports 0, so the value is taken again on the next drag.
        if (mDefaultScreenWidth == 0) {
            mDefaultScreenWidth = getBoardView().getWidth();
        }
        if (mDefaultScreenHeight == 0) {
            mDefaultScreenHeight = getBoardView().getHeight();
        }

    }

    /**
     * 指定された付箋に対してドラッグ＆ドロップを開始する
     *
     * @param _view ドラッグ対象のView
     */
    private void startDragNote(View _view, int touchX, int touchY) {
        // The clip carries the note id as text, or "test" for a view without a tag.
        String data4Clipboard;
        if (_view.getTag() != null) {
            data4Clipboard = _view.getTag().toString();
        } else {
            data4Clipboard = "test";
        }
        ClipData.Item item = new ClipData.Item(data4Clipboard);
        ClipData clipData = new ClipData(
                new ClipDescription(data4Clipboard, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), item);
        View.DragShadowBuilder shadowBuilder = new NoteDragShadowBuilder(_view, 1.0f, 1.0f, touchX, touchY);
        updateDefaultScreenSize();
        setTargetNote(_view);
        // A template dragged before but not dropped on the board is dropped here, or onDrop
        // would take this note for a new one.
        setTargetNoteData(null);
        // Stored so onDrop can turn the drop point back into the note's top-left corner.
        setShadowOffset(touchX, touchY);

        // The view itself is passed as local state. The original view is hidden while the shadow
        // follows the finger.
        ViewCompat.startDragAndDrop(_view, clipData, shadowBuilder, _view, 0);
        _view.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels a running hide animation (whose cancel handler resets alpha to 1), then starts from
     * alpha 0 with a 200 ms animator toward 1. The arrow is shown only for this empty-board
     * message.
     */
    private void showEmptyNoteBalloonMessage() {
        mBalloonAreaText.setText(R.string.balloon_no_note);
        mBalloonArea.findViewById(R.id.imageArrow).setVisibility(View.VISIBLE);
        if (mBalloonAnimator != null && mBalloonAnimator.isRunning()) {
            mBalloonAnimator.cancel();
        }
        mBalloonArea.setAlpha(0.0f);
        Animator animator = fadeAnimator(mBalloonArea, 1.0f);
        animator.cancel();
        animator.setDuration(200);
        mBalloonArea.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * フッターの真ん中の吹き出しのテキストを削除しよう！にする
     */
    private void showDeleteAreaBalloonText() {
        // Same fade-in as the empty-board message, but with the delete prompt and without changing
        // the arrow.
        mBalloonAreaText.setText(R.string.balloon_delete);
        if (mBalloonAnimator != null && mBalloonAnimator.isRunning()) {
            mBalloonAnimator.cancel();
        }
        mBalloonArea.setAlpha(0.0f);
        Animator animator = fadeAnimator(mBalloonArea, 1.0f);
        animator.cancel();
        animator.setDuration(200);
        mBalloonArea.setVisibility(View.VISIBLE);

        animator.start();
    }

    /**
     * フッターの真ん中の吹き出しのテキストを移動しよう！する
     */
    private void showMoveAreaBalloonText() {
        // Same fade-in with the move prompt. This is called when a drag enters the move area.
        mBalloonAreaText.setText(R.string.balloon_move);
        if (mBalloonAnimator != null && mBalloonAnimator.isRunning()) {
            mBalloonAnimator.cancel();
        }
        mBalloonArea.setAlpha(0.0f);

        Animator animator = fadeAnimator(mBalloonArea, 1.0f);
        animator.cancel();
        animator.setDuration(200);
        mBalloonArea.setVisibility(View.VISIBLE);
        animator.start();
    }

    private void setupFooterViews(LinearLayout linearFooter) {
        // Rebuilds every template slot. A width of 0 with weight 1 gives each of the seven slots
        // an equal share of the footer.
        linearFooter.removeAllViews();
        if (mTemplateData == null) {
            mTemplateData = new ArrayList<>();
        }
        mTemplateData.clear();
        for (int index = 0; index < FOOTER_VIEW_NUM; index++) {
            NoteData data = mPrefManager.loadFooterNote(index);
            mTemplateData.add(data);
            View template = getLayoutInflater().inflate(R.layout.template, null);
            CardView cardView = template.findViewById(R.id.card);
            ImageView image = cardView.findViewById(R.id.image);
            image.setImageResource(StickyConstant.SHAPES.get(data.mNoteShape));
            Drawable drawable = image.getDrawable();
            // mutate() keeps the colour filter from reaching other users of the same drawable
            // resource.
            drawable.mutate().setColorFilter(data.mBackgroundColor, PorterDuff.Mode.MULTIPLY);
            image.setImageDrawable(drawable);
            // Template alpha is stored as 0 to 255. For example, 128 becomes about 0.50.
            template.setAlpha(data.mAlpha / 255.0f);
            // The slot index is the tag, which the footer touch handler uses to look up
            // mTemplateData.
            template.setTag(index);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1;
            linearFooter.addView(template, param);
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mLinearFooter = findViewById(R.id.LinearFooter);

        // A transparent overlay over the footer tracks one finger. The template under it is lifted
        // and widened, and pulling it up by more than half its height starts a drag that creates a
        // note from that template.
        View viewFooterTouch = findViewById(R.id.ViewFooterTouch);
        viewFooterTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mFooterNotesTouchInfo.setInfo(mLinearFooter);
                        // The reference point is set 60% of the overlay height below the finger.
                        // For a 100 px overlay and a touch at y = 20, it lies at y = 80, a 60 px
                        // gap.
                        float towardsYOffset = v.getHeight() * 0.6f;
                        mHeadTouchPoint.set(event.getX(), event.getY() + towardsYOffset);
                        View child = mFooterNotesTouchInfo.getTouchedNode(
                                mLinearFooter, event.getX());
                        if (child != null) {
                            // With that 60 px gap, a template taller than 120 px is lifted by half
                            // its height minus 60. Otherwise it only becomes fully opaque.
                            if (-event.getY() + mHeadTouchPoint.y < child.getHeight() * 0.5) {
                                child.setTranslationY(child.getHeight() * 0.5f
                                        + event.getY() - mHeadTouchPoint.y);
                                child.setElevation(10.0f);
                                child.setScaleX(2.0f);
                            } else {
                                child.setAlpha(1.0f);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // When the finger slides onto another slot, the previous one returns to
                        // rest (lowered by a third of the footer height, normal width, no
                        // elevation), and the reference point is moved to 40% of the overlay
                        // height below the finger.
                        if (mFooterNotesTouchInfo.isDifferentNote(event.getX())) {
                            View child = mFooterNotesTouchInfo.getPreviousTouchedNote(mLinearFooter);
                            if (child != null) {
                                child.setTranslationY(mLinearFooter.getHeight() / 3.0f);
                                child.setScaleX(1.0f);
                                child.setElevation(0.0f);
                                float towardsYOffset = v.getHeight() * 0.4f;
                                mHeadTouchPoint.set(event.getX(), event.getY() + towardsYOffset);
                            }
                        }

                        View child = mFooterNotesTouchInfo.getTouchedNode(mLinearFooter, event.getX());
                        if (child != null) {
                            // The drag starts once the finger is more than half the template's
                            // height above the reference point.
                            if (-event.getY() + mHeadTouchPoint.y > child.getHeight() * 0.5f) {
                                int offset = mFooterNotesTouchInfo.getOffsetFromNote(event.getX());
                                NoteData data = mTemplateData.get((Integer) child.getTag());

                                // Adds half the extra width from the horizontal scale. For
                                // example, a 100 px slot at scaleX 2 adds 50 px, so the shadow's
                                // anchor matches the widened view.
                                int dragStartOffset = offset
                                        + (int)(child.getWidth() * (child.getScaleX()-1.0f) * 0.5f);
                                initDragProcess();
                                startDragNoteHead(child, dragStartOffset, (int) mHeadTouchPoint.y, data);
                            } else if (event.getY() - mHeadTouchPoint.y < 0) {
                                child.setTranslationY(mLinearFooter.getHeight() / 3.0f
                                        + event.getY() - mHeadTouchPoint.y);
                                child.setScaleX(2.0f);
                                child.setElevation(10.0f);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    // Releasing or cancelling puts the last touched slot back at rest.
                    case MotionEvent.ACTION_UP: {
                        View child = mFooterNotesTouchInfo.getPreviousTouchedNote(mLinearFooter);
                        if (child != null) {
                            child.setTranslationY(mLinearFooter.getHeight() / 3.0f);
                            child.setScaleX(1.0f);
                            child.setElevation(0.0f);
                        }
                        break;
                    }
                }
                // Always consumes the event, so the overlay receives the whole gesture.
                return true;
            }
        });

        mToolbar = findViewById(R.id.toolbar);
        mFrameWrapper = findViewById(R.id.frame_wrapper);
        mFrame = findViewById(R.id.frame);
        // The board wrapper moves notes and accepts templates, while the two action areas handle
        // move and delete. Each drag listener forwards to its own callbacks.
        mDragListener.setNoteDragDropListener(mNoteDragDropListener);
        mDrag4MoveAndDeleteListener.setNoteDragDropListener(mNoteDragDrop4MoveAndDeleteListener);
        mFrameWrapper.setOnDragListener(mDragListener);

        mLinearDragAction = findViewById(R.id.linear_drag_action);

        mMoveArea = findViewById(R.id.linear_move);
        mMoveArea.setOnDragListener(mDrag4MoveAndDeleteListener);

        mImageMoveSelected = findViewById(R.id.image_move_selected);
        mDeleteArea = findViewById(R.id.linear_delete);
        mDeleteArea.setOnDragListener(mDrag4MoveAndDeleteListener);

        mImageDeleteSelected = findViewById(R.id.image_delete_selected);
        mBalloonArea = findViewById(R.id.balloon);
        mBalloonAreaText = findViewById(R.id.textBalloon);

        setupFooterViews(mLinearFooter);
    }

    /**
     * Shows the dragged note again and clears it as the drag target.
     */
    protected void showNote() {
        View view = getTargetNote();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            setTargetNote(null);
        }
    }

    private void updateNoteData(View _view, boolean _mIsUpdateTime) {
        // The view's tag must be a key in mNotes. A view with no tag or an unknown tag is ignored.
        if (_view == null || mNotes == null || !mNotes.containsKey(_view.getTag())) {
            return;
        }
        NoteData note = mNotes.get(_view.getTag());
        // Position is read from the view's translation, and size from its current laid-out width
        // and height.
        note.mPosition.x = (int) _view.getTranslationX();
        note.mPosition.y = (int) _view.getTranslationY();
        note.mSize.x = _view.getWidth();
        note.mSize.y = _view.getHeight();
        updateNoteData(note, _mIsUpdateTime);
    }

    @Override
    protected ViewGroup getNotesParentView() {
        return getBoardView();
    }

    private void updateNoteData(NoteData _data, boolean _mIsUpdateTime) {
        if (_data == null) {
            return;
        }
        StickyDaoUtils dbUtils = new StickyDaoUtils(getApplicationContext());
        // The modified time changes only on request. Resize saves pass false, while moves and
        // edits pass true.
        if (_mIsUpdateTime) {
            _data.updateModifiedTime();
        }
        dbUtils.updateNote(_data);

    }

    protected void setNoteContents(ViewGroup group, NoteData data) {
        TextView textView = group.findViewById(R.id.text);
        textView.setVisibility(View.VISIBLE);

        textView.setTextSize(calcFontSize(data.mTextSize));
        textView.setText(data.mContent);
        textView.setTextColor(data.mTextColor);
        textView.setGravity(DisplayUtils.convertAlign2Gravity(data.mAlign));

        ImageView image = group.findViewById(R.id.image);
        int shapeResourceId = StickyConstant.SHAPES.get(data.mNoteShape);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), shapeResourceId, null);
        // The note's alpha is applied to the shape drawable. A note that is not fully opaque also
        // loses its card elevation.
        drawable.mutate().setAlpha(data.mAlpha);
        drawable.mutate().setColorFilter(data.mBackgroundColor, PorterDuff.Mode.MULTIPLY);
        image.setImageDrawable(drawable);
        group.setTag(data.mId);

        if (data.mAlpha != 255) {
            CardView cardView = group.findViewById(R.id.card);
            cardView.setCardElevation(0.0f);
        }
        // Keeps at least half the note inside the window width. For example, with a window of 1080
        // and a note of 400, x is capped at 880.
        if (data.mPosition.x < mWindowWidth - data.mSize.x / 2) {
            group.setX(data.mPosition.x);
        } else {
            group.setX(mWindowWidth - data.mSize.x / 2);
        }

        // Vertically, the cap also leaves out the footer height, so at least half the note stays
        // above the footer.
        if (data.mPosition.y < mWindowHeight - mFooterHeight - data.mSize.y / 2) {
            group.setY(data.mPosition.y);
        } else {
            group.setY(mWindowHeight - mFooterHeight - data.mSize.y / 2);
        }

        // These params exist because the view was inflated against mFrame. The stored size becomes
        // the view's width and height.
        ViewGroup.LayoutParams params = group.getLayoutParams();
        params.width = data.mSize.x;
        params.height = data.mSize.y;
        group.setLayoutParams(params);
    }

    /**
     * Resizes a note from one of its corner handles. Raw screen coordinates are used because the
     * note itself may move during the gesture.
     */
    private class ScaleTouchListener implements View.OnTouchListener {
        private boolean mIsTopLeft;
        private float mFirstX;
        private float mFirstY;
        private float mLastX;
        private float mLastY;
        private float mFirstWidth;
        private float mFirstHeight;
        private float mParentX;
        private float mParentY;

        public ScaleTouchListener(boolean _mIsTopLeft) {
            mIsTopLeft = _mIsTopLeft;
        }

        @Override
        public boolean onTouch(View _view, MotionEvent _event) {
            // The handle sits two levels below the note's root view, which is what gets resized.
            ViewGroup parent = (ViewGroup) _view.getParent().getParent();
            switch (_event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    mParentX = parent.getX();
                    mParentY = parent.getY();
                    mLastX = _event.getRawX();
                    mLastY = _event.getRawY();
                    mFirstX = mLastX;
                    mFirstY = mLastY;

                    mTouchingView = _view;
                    mFirstWidth = params.width;
                    mFirstHeight = params.height;

                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    mLastX = _event.getRawX();
                    mLastY = _event.getRawY();
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    if (mIsTopLeft) {
                        // Dragging the top-left handle right or down shrinks the note. For
                        // example, a first width of 300 dragged 50 px right gives 250, and the
                        // note's x moves by 50.
                        params.width = (int) (mFirstWidth - (mLastX - mFirstX));
                        params.height = (int) (mFirstHeight - (mLastY - mFirstY));
                    } else {
                        params.width = (int) (mFirstWidth + (mLastX - mFirstX));
                        params.height = (int) (mFirstHeight + (mLastY - mFirstY));
                    }
                    Point minNoteSize = getMinNoteSize();
                    Point maxNoteSize = getMaxNoteSize();
                    boolean updateX = true;
                    boolean updateY = true;
                    // A clamped axis keeps its position fixed, so a top-left resize stops moving
                    // the note once that axis hits 72 dp or 512 dp.
                    if (params.width > maxNoteSize.x) {
                        updateX = false;
                        params.width = maxNoteSize.x;
                    }
                    if (params.height > maxNoteSize.y) {
                        updateY = false;
                        params.height = maxNoteSize.y;
                    }

                    if (params.width < minNoteSize.x) {
                        updateX = false;
                        params.width = minNoteSize.x;
                    }

                    if (params.height < minNoteSize.y) {
                        updateY = false;
                        params.height = minNoteSize.y;
                    }
                    if (mIsTopLeft) {
                        if (updateX) {
                            parent.setX(mParentX + mLastX - mFirstX);
                        }
                        if (updateY) {
                            parent.setY(mParentY + mLastY - mFirstY);
                        }
                    }
                    parent.setLayoutParams(params);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // Saves the final size and position without changing the modified time.
                    updateNoteData(parent, false);
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Arranges all notes on a square grid whose side is the ceiling of the square root of the
     * count. For example, 5 notes give a 3 by 3 grid.
     */
    private void layoutNotes() {
        int noteNum = mNoteViews.size();
        if (noteNum > 0) {
            double tempSqrt = Math.sqrt(noteNum);
            int iNum = (int) tempSqrt;
            if (tempSqrt - iNum > 0.0) {
                iNum++;
            }
            int width = mFrameWrapper.getWidth();
            // The usable height leaves out the footer and the toolbar.
            int height = mFrameWrapper.getHeight() - mLinearFooter.getHeight() - mToolbarHeight;
            int i = 0;
            int j = 0;
            for (NoteData data : mNotes.values()) {
                // Fills column i from top to bottom. When row j passes the last row, it moves to
                // the next column. The grid has at least as many cells as notes.
                while (i < iNum) {
                    if (j >= iNum) {
                        i++;
                        j = 0;
                        continue;
                    }
                    // Centres the note in its column, clamped at 0. For example, a width of 1080
                    // with 3 columns and a 300 px note in column 0 gives 180 − 150 = 30. y is the
                    // row centre, used as the top edge.
                    int x = (int) ((i + 0.5f) / iNum * width - data.mSize.x / 2);
                    int y = (int) ((j + 0.5f) / iNum * height);
                    if (x < 0) {
                        x = 0;
                    }
                    data.mPosition.set(x, y);
                    updateNoteData(data, true);
                    j++;
                    break;
                }
                if (i >= iNum) {
                    i = 0;
                }
            }
        }
        // Every moved note was saved above, so reloading from the database shows the new grid.
        loadNotes();
        updateNoteViews();
    }

    private void hideBalloonText(boolean _mIsAnimate) {
        // Fades out over 200 ms. At the end, an empty board brings back the empty-board message;
        // otherwise the balloon and arrow are hidden. A cancel from the show methods resets alpha
        // to 1.
        if (_mIsAnimate) {
            mBalloonAnimator = fadeAnimator(mBalloonArea, 0.0f);
            mBalloonAnimator.setDuration(200);
            mBalloonAnimator.cancel();
            mBalloonAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mNotes.size() == 0) {
                        showEmptyNoteBalloonMessage();
                    } else {
                        mBalloonArea.setVisibility(View.GONE);
                        mBalloonArea.findViewById(R.id.imageArrow).setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mBalloonArea.setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mBalloonAnimator.start();
        } else {
            mBalloonArea.setVisibility(View.GONE);
        }
    }

    /**
     * DB上のノートを削除し、ボードの表示を更新する
     */
    @Override
    protected void deleteNote() {
        final View view = getTargetNote();
        if (view != null) {
            // Hidden first, so the note disappears as soon as it is dropped on the delete area,
            // even while the confirmation dialog is open.
            view.setVisibility(View.INVISIBLE);
            if (mPrefManager.doesShowDeleteDialog()) {
                // Tells onDragEnded not to show the note again while the user decides.
                mIsMoveOrDeleteDialogShowing = true;
                showDeleteNoteDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getBoardView().removeView(view);
                        for(View noteView : mNoteViews) {
                            if(view.getTag() == noteView.getTag()) {
                                mNoteViews.remove(noteView);
                                break;
                            }
                        }
                        long noteId = (Long) view.getTag();
                        // A NoteData is built from the id alone, and that id drives both the
                        // widget removal broadcast and the database delete.
                        NoteData data = new NoteData(noteId);
                        mWidgetManager.sendBroadcast4RemoveWidgetData(data.mId);
                        StickyDaoUtils dbUtils = new StickyDaoUtils(getApplicationContext());
                        dbUtils.deleteNote(data);
                        loadNotes();
                        updateNoteViews(false);
                        mWidgetManager.sendBroadcast4StackWidgetLayout();
                        // If the user ticked the option in the dialog, later deletes skip the
                        // confirmation.
                        if (mWantNoDeleteConfirmDialogPreferenceSave) {
                            mPrefManager.setShowDeleteDialog(false);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling brings the hidden note back in place.
                        doDragEndProcess();
                    }
                });
            }else {
                getBoardView().removeView(view);
                for(View noteView : mNoteViews) {
                    if(view.getTag() == noteView.getTag()) {
                        mNoteViews.remove(noteView);
                        break;
                    }
                }
                long noteId = (Long) view.getTag();
                NoteData data = new NoteData(noteId);
                mWidgetManager.sendBroadcast4RemoveWidgetData(data.mId);
                StickyDaoUtils dbUtils = new StickyDaoUtils(getApplicationContext());
                dbUtils.deleteNote(data);
                loadNotes();
                updateNoteViews(false);
                mWidgetManager.sendBroadcast4StackWidgetLayout();
            }
        }
    }

    @Override
    public void cancelMoveNote() {
        doDragEndProcess();
    }

    @Override
    protected void moveNote2otherBoard(){
        // Sets the flag before the dialog so the note stays hidden when the drag ends.
        mIsMoveOrDeleteDialogShowing = true;
        showMoveDialog(getTargetNote(), mBoardData, mFrame);
    }

    /**
     * Called at the start of each board or template drag, so a flag left from an earlier dialog
     * does not affect this drag.
     */
    private void initDragProcess() {
        mIsMoveOrDeleteDialogShowing = false;
    }

}
