/*
 * Shows one board's notes as a staggered grid where notes can be reordered by dragging, new notes
 * are created by pulling a template up from a footer, and a dragged note can be dropped on move or
 * delete areas. The adapter pads mNotes with one hidden slot per column at the top and one
 * placeholder slot; mLastFromPos records where that placeholder sits during a footer drag, and
 * mToPos records the list index a drop will use. Drag events reach two NoteDragListener instances,
 * which call findSwapTargets or findSwapTargetsWithNoItem while hovering and then onDrop and
 * onDragEnded. Those write the order through StickyDaoUtils, reload mNotes from storage and rebind
 * the adapter. mScrollHandler runs a repeating auto-scroll and is stopped when a drag exits or
 * drops, and the edit dialog callbacks persist notes and notify home-screen widgets through
 * mWidgetManager.
 */
package me.ralratia.sticky.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.R;
import me.ralratia.sticky.StickyConstant;
import me.ralratia.sticky.common.AnalyticsLog;
import me.ralratia.sticky.common.EditNoteDialogFragment;
import me.ralratia.sticky.data.BoardData;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.ui.DisplayUtils;

/**
 * Implements the drawer and edit-dialog callbacks, so choosing a board refreshes the menu and the
 * dialog buttons save notes or link them to widgets.
 */
public class GridActivity extends LayoutActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, EditNoteDialogFragment.OnEditNoteDialogClickListener {
    /**
     * Tag passed with the analytics event logged in onCreate.
     */
    public final static String TAG = "GridActivity";
    /**
     * Number of template notes built into the footer; each slot's index is also its view tag and
     * its index in mTemplateData.
     */
    private final int FOOTER_VIEW_NUM = 7;

    private RecyclerAdapter mNoteAdapter;
    private RecyclerView mRecycler;
    private RecyclerView mBoardToneRecyclerView;
    private View mImageMoveSelected;
    private View mImageDeleteSelected;
    private View mLinearDragAction;
    private View mMoveArea;
    private View mDeleteArea;
    private View mBottomTool;
    private View mTutorialOverlay;

    private ViewGroup mFrame;
    /**
     * Notes of the current board in display order; the adapter reads this list directly, and
     * loadNotes clears and refills this same instance rather than replacing it.
     */
    private ArrayList<NoteData> mNotes = new ArrayList<>();

    /**
     * Column count; the default 2 is replaced in setupViews by the saved preference, and it also
     * sets how many hidden offset items lead the adapter.
     */
    private int mGridSpanCount = 2;

    /**
     * Balloon area view.
     */
    private View mBalloonArea;
    /**
     * Balloon area textview
     */
    private TextView mBalloonAreaText;

    /**
     * Set while a move or delete dialog is open; onDragEnded then skips doDragEndProcess so the
     * grid is not reloaded under the dialog, and the dialog's own callbacks finish the drag.
     * initDragProcess clears it at the start of each drag.
     */
    private boolean mIsMoveOrDeleteDialogShowing = false;

    /**
     * Drag listener for the board frame and the grid: tracks the hover position, moves the
     * placeholder or the dragged item, and on drop either reorders an existing note or creates one
     * from a footer template.
     */
    private NoteDragDropListener mNoteDragDropListener = new NoteDragDropListener() {
        @Override
        public void onDragEnter(View view) {
        }

        // 近さ、重なり合う面積を元にどのviewをswapするかを決める.
        @Override
        public void onDragLocation(View view, DragEvent event) {
            // 背景板
            if (view.getId() == mFrame.getId()) {
                // Only drags over the frame update the last position; positions over the grid are
                // not stored here.
                mLastDragPosition.set(event.getX(), event.getY());
            }
            // recycler
            else if (view.getId() == mRecycler.getId()) {
                // note が滞在しているので.位置情報をもとに近さを解析.
                View targetView = getTargetNote();
                // A non-null target note means an existing note is being dragged; otherwise the
                // drag comes from the footer and only the placeholder slot is moved.
                if (targetView != null) {
                    // Swap checks are skipped while the grid is frozen, waiting for layout or
                    // animating, since child bounds and adapter positions are not settled then.
                    if (!(mRecycler.isLayoutFrozen() || mRecycler.isLayoutRequested()
                            || mRecycler.isAnimating())) {
                        findSwapTargets(targetView, event, mRecycler);
                    }
                } else {
                    if (!(mRecycler.isLayoutFrozen() || mRecycler.isLayoutRequested()
                            || mRecycler.isAnimating())) {
                        findSwapTargetsWithNoItem(event, mRecycler);
                    }
                }
            }
        }

        @Override
        public void onDragExited() {
            // Leaving the view stops any repeating auto-scroll.
            mScrollHandler.sendEmptyMessage(SCROLL_NONE);
        }

        @Override
        public void onDragEnded() {
            // When a move or delete dialog is open, its callbacks run the end-of-drag refresh
            // instead.
            if (!mIsMoveOrDeleteDialogShowing) {
                doDragEndProcess();
            }
            // The drag action bar slides away and the footer comes back whether or not the drop
            // was handled.
            hideLinearDragAction();
            showLinearDragAction(mLinearFooter, false);
        }


        @Override
        public void onDragPostProcess(View view) {
        }

        /**
         * 既存noteの並び替え、またはfooterから新しいnoteを作成.
         *
         */
        @Override
        public void onDrop(View view, DragEvent event) {
            // An existing note is being dragged; its card tag holds the note id.
            View targetView = getTargetNote();
            if (targetView != null) {
                Long id = (Long) targetView.getTag();
                // A card without a tag ends the drop with no change.
                if (id == null) {
                    return;
                }
                NoteData draggedData = null;
                int pos = 0;
                // Linear search for the dragged note's index in mNotes, matched by id.
                for (NoteData note : mNotes) {
                    if (note.mId == id) {
                        draggedData = note;
                        break;
                    }
                    pos++;
                }
                StickyDaoUtils utils = new StickyDaoUtils(getApplicationContext());
                // The note is removed first so mToPos indexes the list without it; an mToPos past
                // the end appends. Example: with five notes, moving index 1 to mToPos 3 leaves
                // four, then inserts at 3, so the note ends up fourth with one note after it.
                mNotes.remove(pos);
                if (mToPos > mNotes.size()) {
                    mNotes.add(draggedData);
                } else {
                    mNotes.add(mToPos, draggedData);
                }
                // Persists the new order, then refreshes stacked widgets.
                utils.updateSortByNoteData(mNotes);
                showLinearDragAction(mLinearFooter, false);
                mWidgetManager.sendBroadcast4UpdateStackWidgetItem();

                // Auto-scroll stops after every drop.
                mScrollHandler.sendEmptyMessage(SCROLL_NONE);
                return;
            }

            // add note.
            // dragされたnoteを受け取る
            final NoteData note = getTargetNoteData();
            // Footer template drop: the note from getTargetNoteData gets mToPos as its grid
            // position.
            note.mGridPosition = mToPos;
            // The toolbar height is refreshed before the insert, which is given the frame size
            // minus the footer and the toolbar height to place the note; the returned id replaces
            // the note's id.
            calculateToolbarHeight();
            StickyDaoUtils utils = new StickyDaoUtils(getApplicationContext());
            note.renewTime();
            note.mId = utils.addNewNoteWithAutoPosition(note,
                    mBoardData.mId, mFrame.getWidth(),
                    mFrame.getHeight() - mLinearFooter.getHeight(),
                    mToolbarHeight);
            // The id is kept so the quick-edit call below can find the note after mNotes is
            // reloaded.
            final long noteId = note.mId;

            // データの復元と、座標配置.
            prepare4EmptyItem();
            // The placeholder was reset just above so the adapter returns to its default layout
            // with the placeholder last. The first two branches both append; otherwise the note
            // lands at mToPos.
            if (mNotes.size() == 0) {
                mNotes.add(note);
            } else if (mToPos > mNotes.size()) {
                mNotes.add(note);
            } else {
                mNotes.add(mToPos, note);
            }
            // The order is written from the in-memory list, then loadNotes refills mNotes from
            // storage, so the grid shows what was persisted.
            utils.updateSortByNoteData(mNotes);
            loadNotes();
            updateNoteViews();
            // Clears the template data once the note exists.
            setTargetNoteData(null);
            mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
            // With quick edit on, the editor opens right away for the new note, looked up by the
            // id kept above.
            if (mPrefManager.getQuickEdit()) {
                showEditView(noteId, true);
            }
            mScrollHandler.sendEmptyMessage(SCROLL_NONE);
        }
    };

    /**
     * Listener for the move and delete areas in the drag action bar: entering one shows its
     * balloon text and highlight, dropping runs the move or delete, and onDragPostProcess removes
     * the highlight.
     */
    private NoteDragDropListener mNoteDragDrop4MoveAndDeleteListener = new NoteDragDropListener() {
        @Override
        public void onDragEnter(View view) {
            // Any view other than the move area is treated as the delete area, as setupViews gives
            // this listener only to those two views.
            if (view.getId() == mMoveArea.getId()) {
                showMoveAreaBalloonText();
                showWithScaleAnimation(mImageMoveSelected);
            } else {
                showDeleteAreaBalloonText();
                showWithScaleAnimation(mImageDeleteSelected);
            }
        }

        @Override
        public void onDragLocation(View view, DragEvent event) {
        }

        @Override
        public void onDragExited() {
        }

        @Override
        public void onDragEnded() {
        }

        @Override
        public void onDrop(View view, DragEvent event) {
            if (view.getId() == mMoveArea.getId()) {
                moveNote2otherBoard();
                showLinearDragAction(mLinearFooter, false);
                // Both actions read the target note before it is cleared here; deleteNote keeps
                // the note id for its dialog callback.
                setTargetNote(null);
            } else if (view.getId() == mDeleteArea.getId()) {
                deleteNote();
                showLinearDragAction(mLinearFooter, false);
                setTargetNote(null);
            }
        }

        @Override
        public void onDragPostProcess(View view) {
            // Leaving either area hides its highlight and fades the balloon out.
            if (view.getId() == mDeleteArea.getId()) {
                hideWithScaleAnimation(mImageDeleteSelected);
                hideBalloonText(true);
            } else if (view.getId() == mMoveArea.getId()) {
                hideWithScaleAnimation(mImageMoveSelected);
                hideBalloonText(true);
            }
        }
    };

    /** Recyclerview内のview.アイテムをswapする */
    private List<RecyclerView.ViewHolder> mTargets;

    /** 最後のdrag位置を保存. */
    private PointF mLastDragPosition = new PointF();
    /** auto scroll量の基準になるroot view. */
    private View mRootView;

    /**
     * Sentinel for mLastFromPos meaning the placeholder has not been moved and still sits at the
     * adapter's last position.
     */
    private static final int INIT_DRAG_NOTE_POSITION = 10000;
    /**
     * Fraction of the root view's height scrolled per auto-scroll step; a 2000 px root view
     * scrolls 200 px per step.
     */
    private static float AUTO_SCROLL_SIZE = 0.1f;
    /**
     * Delay before auto-scroll starts and between later steps.
     */
    private static int AUTO_SCROLL_DURATION_MILLIS = 300;
    private static final int SCROLL_UP = 1;
    /**
     * scroll down.
     */
    private static final int SCROLL_DOWN = 2;
    /**
     * scroll stop.
     */
    private static final int SCROLL_NONE = 3;

    /**
     * Keeps the balloon fade-out so a later fade-in can cancel it.
     */
    private Animator mBalloonAnimator;
    /**
     * last drag from position.
     */
    private int mLastFromPos = INIT_DRAG_NOTE_POSITION;
    /**
     * drop position.
     */
    private int mToPos;
    /**
     * Id of the note moved by findSwapTargets, or -1 when its card has no tag; read by
     * updateNoteOrder.
     */
    private long mFromNoteId;
    private LinearLayout mLinearFooter;
    /**
     * Template notes loaded from preferences for the footer, indexed by each footer view's tag.
     */
    private ArrayList<NoteData> mTemplateData;
    /**
     * Reference point for the footer pull gesture: x is the touch and y lies below the finger by a
     * fraction of the touch strip's height. The vertical gap between the finger and this point
     * measures how far a template has been pulled up.
     */
    private PointF mHeadTouchPoint = new PointF();

    /**
     * Tracks which footer template is under the finger.
     */
    private FooterNotesTouchInfo mFooterNotesTouchInfo = new FooterNotesTouchInfo();

    /**
     * A tap on a card opens the editor without the keyboard.
     */
    private View.OnClickListener mNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showEditView(v, false);
        }
    };
    /**
     * Any touch retracts the bottom tool and is consumed.
     */
    private View.OnTouchListener mFrameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            animateBottomTool(mBottomTool, false);
            return true;
        }
    };
    /**
     * Records the touched card on ACTION_DOWN so onLongPress can read it through getTargetNote,
     * then passes every event to the gesture detector and returns its result.
     */
    private View.OnTouchListener mNoteTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setTargetNote(v);
            }
            return mNoteGestureDetector.onTouchEvent(event);
        }
    };



    /**
     * Only long press is acted on; every other callback returns false.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * noteを長押しで、移動enableにしてdragする.
         * dropもそのviewにすれば、swap可能.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // The event coordinates are relative to the card, so they become the shadow's touch
            // point and the shadow stays under the finger where the card was grabbed.
            View view = getTargetNote();
            longClickNote(view, (int)e.getX(), (int)e.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    private GestureDetectorCompat mNoteGestureDetector;
    private NoteDragListener mDragListener;
    private NoteDragListener mDragListener4MoveAndDelete;


    /**
     * create grid activity.
     */
    public static void startGridtActivity(Context context, final long boardId) {
        // Starts the grid for a board; when called from an activity, the switch happens without a
        // transition animation.
        context.startActivity(startGridActivityIntent(context, boardId));
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(0, 0);
        }
    }

    /**
     * create grid activity intent.
     */
    public static Intent startGridActivityIntent(Context context, final long boardId) {
        // The class is set against the application context, and BOARD_ID carries the board to
        // show.
        final Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), GridActivity.class);
        intent.putExtra("BOARD_ID", boardId);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added when the caller passes the Application.
        if (context instanceof Application) {
            // from application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Auto-scroll state machine: SCROLL_UP or SCROLL_DOWN starts a runnable that scrolls the grid
     * and reposts itself every AUTO_SCROLL_DURATION_MILLIS, and any other message stops both
     * directions. A repeated message for the direction already running is ignored, so the running
     * cycle is not restarted.
     */
    private Handler mScrollHandler = new Handler() {
        private Runnable scrollUp = new Runnable() {
            @Override
            public void run() {
                // A negative dy scrolls toward the top; the runnable keeps reposting itself until
                // it is removed.
                mRecycler.smoothScrollBy(0, (int) (-mRootView.getHeight() * AUTO_SCROLL_SIZE));
                postDelayed(this, AUTO_SCROLL_DURATION_MILLIS);
            }
        };
        private Runnable scrollDown = new Runnable() {
            @Override
            public void run() {
                mRecycler.smoothScrollBy(0, (int) (mRootView.getHeight() * AUTO_SCROLL_SIZE));
                postDelayed(this, AUTO_SCROLL_DURATION_MILLIS);
            }
        };
        private int currentState = SCROLL_NONE;

        // スクリーンが一定領域になったら、scroll開始通信が来る.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case SCROLL_DOWN: {
                // Switching direction removes the opposite queued message and both runnables
                // before posting the new one, so only one scroll runnable is pending at a time.
                if (currentState != SCROLL_DOWN) {
                    removeMessages(SCROLL_UP);
                    removeCallbacks(scrollUp);
                    removeCallbacks(scrollDown);
                    postDelayed(scrollDown, AUTO_SCROLL_DURATION_MILLIS);
                }
                break;
            }
            case SCROLL_UP: {
                if (currentState != SCROLL_UP) {
                    removeMessages(SCROLL_DOWN);
                    removeCallbacks(scrollUp);
                    removeCallbacks(scrollDown);
                    postDelayed(scrollUp, AUTO_SCROLL_DURATION_MILLIS);
                }
                break;
            }
            // SCROLL_NONE, and any other code, cancels everything queued.
            default: {
                removeCallbacks(scrollUp);
                removeCallbacks(scrollDown);
                removeMessages(SCROLL_UP);
                removeMessages(SCROLL_DOWN);
                break;
            }
            }
            // The state is recorded for every message, including SCROLL_NONE, so the next
            // direction request starts a fresh cycle.
            currentState = msg.what;
            super.handleMessage(msg);
        }
    };


    /** onCreate finish flag. */
    private boolean mOnCreateFinished = false;





    /**
     * displays balloon with textview.
     */
    private void showBalloonText(int id) {
        // Shows the balloon at once; the argument is a string resource id.
        mBalloonArea.setVisibility(View.VISIBLE);
        mBalloonAreaText.setText(id);
    }

    /**
     * drag action areaをslide animationで表示.
     */
    private void showLinearDragAction() {
        // A visible bar is left alone. An invisible one is first moved down by its own height so
        // it can slide up into place; the bar becomes visible when the slide starts.
        if (mLinearDragAction.getVisibility() == View.VISIBLE) {
            return;
        } else if (mLinearDragAction.getVisibility() == View.INVISIBLE) {
            mLinearDragAction.setTranslationY(mLinearDragAction.getHeight());
            mLinearDragAction.setVisibility(View.INVISIBLE);
        }
        // Slides to translation 0 over 200 ms, decelerating.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLinearDragAction, "translationY", 0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                mLinearDragAction.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                // A cancelled slide still leaves the bar visible.
                mLinearDragAction.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * drag action areaをslide animationで隠す.
     * drag終了時に呼ばれる.
     */
    private void hideLinearDragAction() {
        // An invisible bar is skipped. Otherwise it slides down by its height over 200 ms and
        // becomes invisible when the slide ends or is cancelled, which is the state
        // showLinearDragAction starts from.
        if (mLinearDragAction.getVisibility() == View.INVISIBLE) {
            return;
        }
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(mLinearDragAction, "translationY",
                mLinearDragAction.getHeight());
        hideAnim.setInterpolator(new AccelerateInterpolator());
        hideAnim.setDuration(200);
        hideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mLinearDragAction.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                mLinearDragAction.setVisibility(View.INVISIBLE);
            }
        });
        hideAnim.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void setupViews() {
        setupViews(true);
    }

    /**
     * Builds the grid and footer. The gesture detector and both drag listeners are created before
     * any view receives them, and showAnimation decides whether the grid plays its layout
     * animation.
     */
    protected void setupViews(boolean showAnimation) {
        super.setupViews();
        mToolbar = findViewById(R.id.toolbar);
        mNoteGestureDetector = new GestureDetectorCompat(this, mGestureListener);
        mDragListener = new NoteDragListener(mNoteDragDropListener);
        mDragListener4MoveAndDelete = new NoteDragListener(mNoteDragDrop4MoveAndDeleteListener);
        mRecycler = findViewById(R.id.recycler_list);
        if (showAnimation) {
            // StickyAnimation supplies the layout animation; null turns it off.
            mRecycler.setLayoutAnimation(StickyAnimation.getLayoutUpdateAnimation());
        } else {
            mRecycler.setLayoutAnimation(null);
        }
        // The grid's own size may change with its content; added items animate through
        // GridItemAnimator.
        mRecycler.setHasFixedSize(false);
        mRecycler.setItemAnimator(new GridItemAnimator());
        mRootView = findViewById(R.id.rootFrame);
        mFrame = findViewById(R.id.frame);

        mLinearDragAction = findViewById(R.id.linear_drag_action);
        mMoveArea = findViewById(R.id.linear_move);
        // The move and delete areas share one listener that tells them apart by view id.
        mMoveArea.setOnDragListener(mDragListener4MoveAndDelete);
        mImageMoveSelected = findViewById(R.id.image_move_selected);
        mDeleteArea = findViewById(R.id.linear_delete);
        mDeleteArea.setOnDragListener(mDragListener4MoveAndDelete);
        mImageDeleteSelected = findViewById(R.id.image_delete_selected);
        mNoteAdapter = new RecyclerAdapter();
        mNoteAdapter.setOnClickListener(mNoteClickListener);
        // Every bound card gets both listeners; the touch listener feeds the gesture detector,
        // whose long press starts a drag.
        mNoteAdapter.setOnTouchListener(mNoteTouchListener);
        // Layout manager and adapter must be attached before setGridSpanCount runs at the end of
        // this method.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(mGridSpanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mNoteAdapter);
        mRecycler.setOnDragListener(mDragListener);

        mBalloonArea = findViewById(R.id.balloon);
        mBalloonAreaText = findViewById(R.id.textBalloon);
        mLinearFooter = findViewById(R.id.LinearFooter);
        // Touch strip over the footer: pressing picks the template under the finger and lifts it,
        // sliding across switches templates, and pulling one up past half its height starts a drag
        // that creates a new note.
        findViewById(R.id.ViewFooterTouch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN :
                     // A footer drag targets the end of the list until the placeholder is moved.
                     initDragProcess(mNotes.size());
                     mFooterNotesTouchInfo.setInfo(mLinearFooter);
                     // The reference point sits 0.6 of the strip's height below the finger.
                     // Example: a 100 px strip puts it 60 px below; for a 150 px template, 60 <
                     // 75, so its translationY becomes 75 - 60 = 15 and it is doubled in width and
                     // raised; otherwise only its alpha is set to 1.
                     float y = v.getHeight() * 0.6f;
                     mHeadTouchPoint.set(event.getX(), event.getY() + y);
                     View touchedNode = mFooterNotesTouchInfo.getTouchedNode(mLinearFooter, event.getX());
                     if (touchedNode != null) {
                         if ((-event.getY() + mHeadTouchPoint.y) < touchedNode.getHeight() * 0.5) {
                             touchedNode.setTranslationY(touchedNode.getHeight() * 0.5f + event.getY() - mHeadTouchPoint.y);
                             touchedNode.setElevation(10f);
                             touchedNode.setScaleX(2f);
                         } else {
                            touchedNode.setAlpha(1f);
                         }
                     }
                     break;
                case MotionEvent.ACTION_MOVE:
                    // Moving onto another template puts the previous one back at its resting
                    // offset of a third of the footer's height and rebases the reference point to
                    // 0.4 of the strip's height below the finger.
                    if (mFooterNotesTouchInfo.isDifferentNote(event.getX())) {
                        View nearNote = mFooterNotesTouchInfo.getPreviousTouchedNote(mLinearFooter);
                        if (nearNote != null) {
                            nearNote.setTranslationY(mLinearFooter.getHeight() / 3f);
                            nearNote.setScaleX(1f);
                            nearNote.setElevation(0f);
                            float rebasedOffsetY = v.getHeight() * 0.4f;
                            mHeadTouchPoint.set(event.getX(), event.getY() + rebasedOffsetY);
                        }
                    }
                    View currentNode = mFooterNotesTouchInfo.getTouchedNode(mLinearFooter, event.getX());
                    if (currentNode != null) {
                         // Pulled up more than half its height: the drag starts. Scaling about the
                         // centre widens the view by width × (scaleX − 1) / 2 on each side, so
                         // that amount is added to the touch offset; an 80 px template at scale 2
                         // adds 40 px. The template's tag selects its data from mTemplateData.
                         if ((-event.getY() + mHeadTouchPoint.y) > currentNode.getHeight() * 0.5f) {
                             int offsetX = mFooterNotesTouchInfo.getOffsetFromNote(event.getX());
                             NoteData data = mTemplateData.get((Integer) currentNode.getTag());
                             int width = (int) (currentNode.getWidth() * (currentNode.getScaleX() - 1f) * 0.5f);
                             offsetX = offsetX + width;
                             prepare4EmptyItem();
                             startDragNoteHead(currentNode, offsetX, (int) mHeadTouchPoint.y, data);
                             return true;
                         } else if ((event.getY() - mHeadTouchPoint.y) < 0) {
                            currentNode.setTranslationY(mLinearFooter.getHeight() / 3f + event.getY() - mHeadTouchPoint.y);
                            currentNode.setScaleX(2f);
                            currentNode.setElevation(10f);
                            return true;
                        }
                    }
                    // Every move event is consumed so the strip keeps receiving the gesture.
                    return true;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :
                    // Releasing or cancelling puts the last touched template back at rest.
                    View nearNote = mFooterNotesTouchInfo.getPreviousTouchedNote(mLinearFooter);
                    if (nearNote != null) {
                        nearNote.setTranslationY(mLinearFooter.getHeight() / 3f);
                        nearNote.setScaleX(1f);
                        nearNote.setElevation(0f);
                    }
                    break;
                }
                return true;
            }
        });
        // Footer and span count come last because setGridSpanCount needs the layout manager and
        // adapter attached above.
        setupFooterViews(mLinearFooter);
        setGridSpanCount(mPrefManager.getGridSpanCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and checks the item for the current column count; any count other than
        // 1 or 2 checks the three-column item.
        getMenuInflater().inflate(R.menu.grid, menu);

        // 列数選択.
        if (mGridSpanCount == 1) {
            menu.findItem(R.id.action_span_1).setChecked(true);
        } else if (mGridSpanCount == 2) {
            menu.findItem(R.id.action_span_2).setChecked(true);
        } else {
            menu.findItem(R.id.action_span_3).setChecked(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Changing columns also changes getSpanOffset and therefore every adapter position, which is
     * why the whole adapter is rebound.
     */
    private void setGridSpanCount(int spanCount) {
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) mRecycler.getLayoutManager();
        mGridSpanCount = spanCount;
        manager.setSpanCount(mGridSpanCount);
        mNoteAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.action_settings :
            SettingsActivity.Companion.startBackupActivity(this);
            break;

        // Switching to the free layout also finishes this grid.
        case R.id.board_free :
            FreeLayoutActivity.startFreeLayoutActivity(this, mBoardData.mId);
            finish();
            break;
        case R.id.edit_template :
            startActivity(new Intent(this, EditTemplateActivity.class)
            , ActivityOptionsCompat.makeSceneTransitionAnimation(this, mLinearFooter, "shared_element_image").toBundle());
            break;
        // Each column choice applies at once, checks its item and saves the preference that
        // setupViews reads next time.
        case R.id.action_span_1 :
            setGridSpanCount(1);
            item.setChecked(true);
            mPrefManager.setGridSpanCount(1);
            break;
        case R.id.action_span_2 :
            setGridSpanCount(2);
            item.setChecked(true);
            mPrefManager.setGridSpanCount(2);
            break;
        case R.id.action_span_3 :
            setGridSpanCount(3);
            item.setChecked(true);
            mPrefManager.setGridSpanCount(3);
            break;
        case R.id.action_rename_board :
            renameBoard();
            break;
        case R.id.action_delete_board :
            deleteBoard();
            break;

        default :
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTutorialMoveOverlay() {
    }

    /**
     * balloon text を削除エリアの選択時に表示.
     */
    private void showDeleteAreaBalloonText() {
        // Sets the delete text and fades the balloon in over 200 ms. A running fade-out is
        // cancelled first; Animator.cancel also runs its end callback, which can hide the balloon,
        // so alpha and visibility are set again after it.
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
     * balloon textを移動エリア選択時に表示.
     */
    private void showMoveAreaBalloonText() {
        // Same sequence as the delete balloon, with the move text.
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

    /**
     * balloon textを隠す. animationの有無を指定.
     */
    private void hideBalloonText(boolean animation) {
        // The animated hide fades out over 200 ms and is kept in mBalloonAnimator so a later show
        // can cancel it. At its end an empty board gets the empty-note message instead of a hidden
        // balloon; a cancel restores full alpha.
        if (animation) {
            mBalloonAnimator = fadeAnimator(mBalloonArea, 0.0f);
            mBalloonAnimator.setDuration(200);
            mBalloonAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mNotes.size() == 0) {
                        showEmptyNoteBalloonMessage();
                    } else {
                        mBalloonArea.setVisibility(View.GONE);
                        View imageView = mBalloonArea.findViewById(R.id.imageArrow);
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mBalloonArea.setAlpha(1.0f);
                }
            });
            mBalloonAnimator.start();
        } else {
            // Without animation the balloon is only removed from layout; the arrow is left as it
            // was.
            mBalloonArea.setVisibility(View.GONE);
        }
    }

    /**
     * balloon textの表示. template の新規追加へ誘導する.
     */
    private void showEmptyNoteBalloonMessage() {
        // Shows the empty-board text with the arrow and fades the balloon in over 200 ms,
        // cancelling a running fade-out first as the area balloons do.
        mBalloonAreaText.setText(R.string.balloon_no_note);
        View imageView = mBalloonArea.findViewById(R.id.imageArrow);
        imageView.setVisibility(View.VISIBLE);
        mBalloonArea.setAlpha(1.0f);
        mBalloonArea.setVisibility(View.VISIBLE);
        if (mBalloonAnimator != null && mBalloonAnimator.isRunning()) {
            mBalloonAnimator.cancel();
        }
        mBalloonArea.setAlpha(0.0f);
        Animator animator = fadeAnimator(mBalloonArea, 1.0f);
        animator.setDuration(200);
        mBalloonArea.setVisibility(View.VISIBLE);
        animator.start();
    }

    @Override
    protected void onResume() {
        // The footer is rebuilt on every resume so edited templates appear. Board background alpha
        // is 255 minus the saved transparency, so 55 gives 200. A widget request to create or edit
        // a note runs last; an edit id not in mNotes opens nothing.
        super.onResume();
        setupFooterViews(mLinearFooter);
        updateNoteViews();
        updateBoardColor(mFrame, Color.argb(255 - mPrefManager.getBackgroundTransparency(), 0, 0, 0));
        if (mIsNewNoteFromWidget) {
            createNote(mPrefManager.getQuickEdit());
        } else if (mIsEditingNoteFromWidget) {
            for (NoteData note : mNotes) {
                if (note.mId == mEditingNoteId) {
                    showEditNoteDialog(note, false);
                    return;
                }
            }
        }
    }

    /**
     * menu will be updated on this flow.
     */
    @Override
    public void onBoardItemSelected(BoardData data) {
        // Refreshes the menu before the base class handles the board switch.
        updateMenu();
        super.onBoardItemSelected(data);
    }

    public void updateMenu() {
        invalidateOptionsMenu();
    }

    /** load Notes and update base adapter. */
    @Override
    protected void loadNotes() {
        // Calls before onCreate has finished setupViews do nothing. The list is cleared and
        // refilled in place from the board's note query; a null result leaves it empty.
        if (!mOnCreateFinished) {
            return;
        }
        final StickyDaoUtils utils = new StickyDaoUtils(this);
        final ArrayList<NoteData> curNotes
                = utils.selectStickiesByBoardIdOrderBySort(mBoardData.mId, true);
        mNotes.clear();
        if (curNotes != null) {
            for (NoteData note : curNotes) {
                mNotes.add(note);
            }
        }
    }

    /**
     * note数が0なら、Message Viewを表示する.
     */
    @Override
    protected void updateNoteViews() {
        // The adapter is rebound every time. An empty board gets the empty-note balloon and the
        // footer animation; otherwise the balloon is hidden at once.
        mNoteAdapter.notifyDataSetChanged();
        if (mNotes.size() == 0) {
            showEmptyNoteBalloonMessage();
            animateFooterViews(mLinearFooter);
        } else {
            // check balloon visibility
            hideBalloonText(false);
        }
    }

    @Override
    protected ViewGroup getNotesParentView() {
        // Returns null; notes in this grid are bound through the adapter.
        return null;
    }

    /**
     * drag endのデータ更新処理. NoteData.sortの変更.
     */
    private void doDragEndProcess() {
        // Order matters: the moved note's grid position is set, the placeholder goes back to the
        // end, then mNotes is reloaded from storage and rebound.
        updateNoteOrder();
        prepare4EmptyItem();
        loadNotes();
        updateNoteViews();
    }

    private void prepare4EmptyItem() {
        // Puts the placeholder back at the adapter's last position.
        mLastFromPos = INIT_DRAG_NOTE_POSITION;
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
        // The frame is the board view used for view removal and the default screen size.
        return mFrame;
    }

    private void initDragProcess(int position) {
        // Accepts an index from 0 to mNotes.size() inclusive, where the size means append;
        // anything else falls back to the last index. Example: with five notes, 7 or -1 both
        // become 4. Also clears the dialog flag for the new drag.
        if (position >= 0 && position <= mNotes.size()) {
            mToPos = position;
        } else {
            mToPos = mNotes.size() - 1;
        }

        mIsMoveOrDeleteDialogShowing = false;
    }

    /**
     * noteのdragを開始して、本体をinvisibleにする.
     */
    private void startDragNote(View view, int x, int y) {
        // The note id from the tag travels as plain-text clip data, with a fixed label when the
        // view has no tag.
        final String tag;
        if (view.getTag() != null) {
            tag = view.getTag().toString();
        } else {
            tag = "test";
        }

        final ClipData.Item item = new ClipData.Item(tag);
        final ClipDescription description = new ClipDescription(
                tag,
                new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
        final ClipData dragData = new ClipData(description, item);
        // Full-size shadow, anchored where the finger touched.
        final NoteDragShadowBuilder shadowBuilder
                = new NoteDragShadowBuilder(view, 1f, 1f, x, y);
        // The default screen size is captured before the drag starts.
        updateDefaultScreenSize();
        ViewCompat.startDragAndDrop(view, dragData, shadowBuilder, null, 0);
        // The card is hidden so only the shadow shows, and it becomes the target note for the drop
        // handlers.
        view.setVisibility(View.INVISIBLE);
        setTargetNote(view);
    }

    /**
     * note long click 時のイベントハンドリングをする
     */
    private void longClickNote(View view, int x, int y) {
        // The card sits inside the item view, so its parent gives the holder. Adapter position
        // minus the offset slots is the note index: with two columns, position 5 gives index 3.
        View notesHolder = (View) view.getParent();
        RecyclerView.ViewHolder holder = mRecycler.getChildViewHolder(notesHolder);

        initDragProcess(holder.getAdapterPosition() - mNoteAdapter.getSpanOffset());
        startDragNote(view, x, y);
        // The drag action bar slides in and the footer hides while the drag lasts.
        showLinearDragAction();
        hideLinearDragAction(mLinearFooter, false);
    }

    /**
     * Sets the grid position of the last moved note, if it is in mNotes.
     */
    private void updateNoteOrder() {
        for (NoteData note : mNotes) {
            if (mFromNoteId == note.mId) {
                note.mGridPosition = mToPos;
                break;
            }
        }
    }

    /**
     * swapする対象を選択する.
     */
    private void findSwapTargetsWithNoItem(DragEvent event, RecyclerView parent) {
        // Footer-drag case: moves the placeholder slot to the grid item under the drag point.
        // mTargets is reused across calls.
        if (mTargets == null) {
            mTargets = new ArrayList<RecyclerView.ViewHolder>();
        } else {
            mTargets.clear();
        }
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        final int cCX = (x + x) / 2;
        final int cCY = (y + y) / 2;
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        final int childCount = lm.getChildCount();
        // mLastFromPos is where the placeholder sits now; the sentinel means it is still last.
        int fromPos = mLastFromPos;
        if (fromPos == INIT_DRAG_NOTE_POSITION) {
            parent.getAdapter().getItemCount();
        }

        int minDist = Integer.MAX_VALUE;
        // Collects on-screen children whose bounds contain the drag point and that still have an
        // adapter position.
        for (int i = 0; i < childCount; i++) {
            final View child = lm.getChildAt(i);
            // hit 対象を絞る
            if (child.getBottom() < event.getY()) {
                continue;
            } else if (child.getTop() > event.getY()) {
                continue;
            } else if (child.getRight() < event.getX()) {
                continue;
            } else if (child.getLeft() > event.getX()) {
                continue;
            }
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                continue;
            }
            final int childCenterX = child.getLeft() + child.getRight() / 2;
            final int childCenterY = child.getTop() + child.getBottom() / 2;
            final int dx = cCX - childCenterX;
            final int dy = cCY - childCenterY;
            final int distance = (dx * dx) + (dy * dy);

            if (minDist > distance) {
                // select.
                minDist = distance;
            }
            mTargets.add(holder);
        }
        // 一つ選択.
        final RecyclerView.ViewHolder target = chooseDropTargetWithNoViewHolder(mTargets, x, y);
        if (target != null) {
            int position = target.getAdapterPosition();
            // A target that has lost its position ends this step.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Positions in the offset row count as the first note slot, and mToPos becomes the
            // list index. Example: two columns and four notes put the placeholder at 6; hovering
            // position 3 gives mToPos 1, moves 6 to 3 and stores 3, after which binding shows
            // notes 0 to 3 at positions 2, 4, 5 and 6.
            final int spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            if (position < spanCount) {
                // offset要素の位置は先頭のnoteとして扱う.
                position = spanCount;
            }
            mToPos = position - spanCount;
            // No move when the placeholder already sits at the hovered position.
            if (fromPos == position) {
                // swap終わってる前提なので、もう何もしない.
                return;
            }
            // The first move starts from the adapter's last position, later ones from the stored
            // slot; the new slot is then stored.
            if (fromPos != INIT_DRAG_NOTE_POSITION) {
                mNoteAdapter.notifyItemMoved(fromPos, position);
            } else {
                // move last pos.
                mNoteAdapter.notifyItemMoved(mNoteAdapter.getItemCount() - 1, position);
            }
            // 最終位置を保存.
            mLastFromPos = position;
        }
    }

    /**
     * swapする対象を選択する.
     */
    private void findSwapTargets(View view, DragEvent event, RecyclerView parent) {
        // Existing-note case: builds a box the size of the dragged item centred on the drag point,
        // asks chooseDropTarget which hovered neighbour it has crossed, and moves the dragged item
        // there.
        if (mTargets == null) {
            mTargets = new ArrayList<RecyclerView.ViewHolder>();
        } else {
            mTargets.clear();
        }
        final RecyclerView.ViewHolder holder = parent.getChildViewHolder((View) view.getParent());
        // x and y are the box's top-left, the drag point minus half the item's size. Example: a
        // drag at (300, 400) with a 200 × 120 item gives (200, 340).
        final int x = Math.round(event.getX() - holder.itemView.getWidth() * 0.5f);
        final int y = Math.round(event.getY() - holder.itemView.getHeight() * 0.5f);
        final int right = x + holder.itemView.getWidth();
        final int bottom = y + holder.itemView.getHeight();
        final int cCX = (x + right) / 2;
        final int cCY = (y + bottom) / 2;
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        final int childCount = lm.getChildCount();
        // Stops when the dragged holder has no adapter position.
        final int fromPos = holder.getAdapterPosition();
        if (fromPos == RecyclerView.NO_POSITION) {
            return;
        }
        int minDist = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            // The dragged note itself is skipped; a child's index is not its adapter position once
            // the grid has scrolled.
            if (fromPos == parent.getChildAdapterPosition(lm.getChildAt(i))) {
                continue;
            }
            final View child = lm.getChildAt(i);
            if (child == view) {
                continue;
            }
            // hit 対象を絞る
            if (child.getBottom() < event.getY()) {
                continue;
            } else if (child.getTop() > event.getY()) {
                continue;
            } else if (child.getRight() < event.getX()) {
                continue;
            } else if (child.getLeft() > event.getX()) {
                continue;
            }
            // Only children containing the drag point and still bound to an adapter position
            // become candidates.
            final RecyclerView.ViewHolder target = parent.getChildViewHolder(child);
            if (target.getAdapterPosition() == RecyclerView.NO_POSITION) {
                continue;
            }
            final int childCenterX = child.getLeft() + child.getRight() / 2;
            final int childCenterY = child.getTop() + child.getBottom() / 2;
            final int dx = cCX - childCenterX;
            final int dy = cCY - childCenterY;
            final int distance = (dx * dx) + (dy * dy);

            if (minDist > distance) {
                // select.
                minDist = distance;
            }
            mTargets.add(target);
        }

        // 一つ選択.
        final RecyclerView.ViewHolder target = chooseDropTarget(holder, mTargets, x, y);
        if (target != null) {
            int position = target.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // 移動したnoteのIDを保存.
            final RecyclerAdapter.ViewHolder fromHolder = (RecyclerAdapter.ViewHolder) holder;
            // The card's tag is the note id; -1 is stored when there is none.
            View noteView = fromHolder.mCardView;
            if (noteView.getTag() == null) {
                mFromNoteId = -1;
            } else {
                mFromNoteId = (Long) noteView.getTag();
            }
            // Offset positions count as the first note slot. A target past the last note, the
            // trailing placeholder, is pulled back to the last note: two columns and four notes
            // turn position 6 into mToPos 3 and position 5.
            final int spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            if (position < spanCount) {
                // offset要素の位置は先頭のnoteとして扱う.
                position = spanCount;
            }
            mToPos = position - spanCount;
            // 末尾を超えた場合は最後のnoteの位置に合わせる.
            if (mToPos >= mNotes.size()) {
                mToPos = mNotes.size() - 1;
                position = mToPos + spanCount;
            }
            // Only the adapter is told about the move; mNotes itself is reordered in onDrop using
            // mToPos.
            mNoteAdapter.notifyItemMoved(fromPos, position);
        }
    }

    /**
     * Returns the first candidate whose bounds strictly contain (curX, curY), or null when none
     * does or the list is empty; points on an edge don't count.
     */
    public RecyclerView.ViewHolder chooseDropTargetWithNoViewHolder(List<RecyclerView.ViewHolder> targets, int curX, int curY) {
        final int size = targets.size();
        // 全ての個数.
        for (int i = 0; i < size; i++) {
            final RecyclerView.ViewHolder holder = targets.get(i);
            final int right = holder.itemView.getRight() - curX;
            final int left = holder.itemView.getLeft() - curX;
            final int top = holder.itemView.getTop() - curY;
            final int bottom = holder.itemView.getBottom() - curY;
            // drag位置が、viewの領域以内にあるかチェック.
            if (left < 0 && right > 0 && top < 0 && bottom > 0) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Picks the candidate whose edge the dragged box has crossed furthest in its direction of
     * travel. curX and curY are the box's top-left, and dx and dy compare them with the dragged
     * item's current place. The largest crossing over all candidates and directions wins; null
     * when none qualifies.
     */
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder dragged, List<RecyclerView.ViewHolder> targets, int curX, int curY) {
        final int right = curX + dragged.itemView.getWidth();
        final int bottom = curY + dragged.itemView.getHeight();
        RecyclerView.ViewHolder winner = null;
        int winnerScore = -1;
        final int dx = curX - dragged.itemView.getLeft();
        final int dy = curY - dragged.itemView.getTop();
        final int size = targets.size();
        // 全ての個数.
        for (int i = 0; i < size; i++) {
            final RecyclerView.ViewHolder target = targets.get(i);

            // 移動方向ごとに、targetの端をどれだけ越えたかで選ぶ.
            if (dx > 0) {
                // Moving right: the target must reach further right than the dragged item and the
                // box's right edge must be past the target's right. Example: dragged item 0–100,
                // box at 150–250, target right edge 200: diff −50, score 50.
                final int diff = target.itemView.getRight() - right;
                if (diff < 0 && target.itemView.getRight() > dragged.itemView.getRight()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dx < 0) {
                // Moving left: the box's left edge must be left of the target's left, with the
                // target starting left of the dragged item.
                final int diff = target.itemView.getLeft() - curX;
                if (diff > 0 && target.itemView.getLeft() < dragged.itemView.getLeft()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dy < 0) {
                // Moving up: the same test on top edges.
                final int diff = target.itemView.getTop() - curY;
                if (diff > 0 && target.itemView.getTop() < dragged.itemView.getTop()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dy > 0) {
                // Moving down: bottom edges, mirroring the right-hand case.
                final int diff = target.itemView.getBottom() - bottom;
                if (diff < 0 && target.itemView.getBottom() > dragged.itemView.getBottom()) {
                    final int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
        }
        return winner;
    }

    /**
     * 選択中のnoteを、別のboardに移動する.
     */
    @Override
    protected void moveNote2otherBoard() {
        // The flag keeps onDragEnded from reloading while the move dialog is open; cancelMoveNote
        // finishes the drag instead.
        mIsMoveOrDeleteDialogShowing = true;
        showMoveDialog(getTargetNote(),  mBoardData, mFrame);
    }

    /** cancelmoveNote. */
    @Override
    public void cancelMoveNote() {
        doDragEndProcess();
    }

    /**
     * 選択中のnoteを削除する.
     */
    @Override
    protected void deleteNote() {
        // Nothing happens without a target note. The card is hidden at once; deletion then waits
        // for a confirm dialog or, with the preference off, runs straight away.
        final View view = getTargetNote();
        if (view == null) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        if (mPrefManager.doesShowDeleteDialog()) {
            mIsMoveOrDeleteDialogShowing = true;
            // The id is read before the dialog because the drop handler clears the target note
            // right after this method returns.
            final Long id = (Long) view.getTag();
            showDeleteNoteDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm: find the note by id, remove its widget data, delete it from
                    // storage, reload and rebind, then update stacked widgets. An unknown id stops
                    // after the view removal.
                    getBoardView().removeView(view);
                    NoteData delNote = null;
                    for (final NoteData curNote : mNotes) {
                        if (curNote.mId == id) {
                            delNote = curNote;
                            break;
                        }
                    }
                    if (delNote == null) {
                        return;
                    }
                    // widget data deleted.
                    mWidgetManager.sendBroadcast4RemoveWidgetData(delNote.mId);
                    // データベースから削除.
                    final StickyDaoUtils utils = new StickyDaoUtils(getApplicationContext());
                    utils.deleteNote(delNote);
                    // データ更新.
                    loadNotes();
                    updateNoteViews();
                    mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
                    // When mWantNoDeleteConfirmDialogPreferenceSave is set, the preference is
                    // switched off so later deletes skip the dialog.
                    if (mWantNoDeleteConfirmDialogPreferenceSave) {
                        mPrefManager.setShowDeleteDialog(false);
                    }
                }
            },  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel restores the grid through the usual drag-end refresh.
                    doDragEndProcess();
                }
            });
            return;
        }
        // get note id from viewtag.
        final Long id = (Long) view.getTag();
        // Without the dialog the same deletion steps run at once.
        getBoardView().removeView(view);
        NoteData delNote = null;
        for (final NoteData curNote : mNotes) {
            if (curNote.mId == id) {
                delNote = curNote;
                break;
            }
        }
        if (delNote == null) {
            return;
        }
        // widget data deleted.
        mWidgetManager.sendBroadcast4RemoveWidgetData(delNote.mId);
        // データベースから削除.
        final StickyDaoUtils utils = new StickyDaoUtils(getApplicationContext());
        utils.deleteNote(delNote);
        // データ更新.
        loadNotes();
        updateNoteViews();
        mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
    }

    protected void showNote() {
        // Visibility is restored on the view's next message-queue pass, while the target note is
        // cleared immediately.
        final View view = getTargetNote();
        if (view == null) {
            return;
        }
        // move処理等でインビジブルになっている可能性があるので、表示させる.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
        setTargetNote(null);
    }

    /**
     * Adapter over mNotes with padding: positions below getSpanOffset are hidden offset items, one
     * placeholder slot sits either last or at mLastFromPos, and every other position maps to a
     * note.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private View.OnClickListener mOnClickListener;
        private View.OnTouchListener mOnTouchListener;

        public void setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        public void setOnTouchListener(View.OnTouchListener listener) {
            mOnTouchListener = listener;
        }

        /**
         * Holds the card, its text and its shape image.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;
            public TextView mTextView;
            public ImageView mImageView;

            public ViewHolder(View v) {
                super(v);
                mCardView = v.findViewById(R.id.card);
                mTextView = v.findViewById(R.id.text);
                mImageView = v.findViewById(R.id.image);
            }
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // expects.
            View v = getLayoutInflater().inflate(R.layout.grid_note, parent, false);
            return new ViewHolder(v);
        }

        /**
         * renderer if no data and card bind here.
         * because the elements of array are not based on padded version.
         */
        @Override
        public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
            // offset要素の場合は、早期リターン
            if (position < getSpanOffset()) {
                holder.mCardView.setVisibility(View.GONE);
                return;
            }

            // swap viewがプレースホルダーになっているので、隠す.
            if (position == mLastFromPos) {
                // The placeholder slot stays invisible so it keeps space for the drop.
                holder.mCardView.setVisibility(View.INVISIBLE);
                return;
            } else {
                // last pos for 1 item.
                if (mLastFromPos == INIT_DRAG_NOTE_POSITION
                        && position == getItemCount() - 1) {
                    // While no slot has been moved, the last position is the placeholder.
                    holder.mCardView.setVisibility(View.INVISIBLE);
                    return;
                }
            }

            // no data.
            if (mNotes.size() == 0 && position == getSpanOffset()) {
                // Guards the first note slot of an empty board.
                holder.mCardView.setVisibility(View.GONE);
                return;
            }
            // Positions after the placeholder are one further from their note. Example: two
            // columns with the placeholder at 3 put note 0 at position 2 and note 1 at position 4.
            int correctPosition = position;
            // offset from now.
            if (position > mLastFromPos) {
                correctPosition = position - getSpanOffset() - 1;
            } else {
                correctPosition = position - getSpanOffset();
            }
            // view renew.
            holder.mCardView.setVisibility(View.VISIBLE);
            NoteData data = mNotes.get(correctPosition);
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.mTextView.setTextSize(calcFontSize(data.mTextSize));
            holder.mTextView.setText(data.mContent);
            holder.mTextView.setTextColor(data.mTextColor);
            holder.mTextView.setGravity(DisplayUtils.convertAlign2Gravity(data.mAlign));
            // The drawable comes from StickyConstant.SHAPES for the note's shape; it is mutated
            // before alpha and colour are set, so the change stays on this card's drawable and not
            // on others loaded from the same resource.
            int id = StickyConstant.SHAPES.get(data.mNoteShape);
            Drawable shape = ResourcesCompat.getDrawable(getResources(), id, null);
            shape.mutate().setAlpha(data.mAlpha);
            shape.mutate().setColorFilter(data.mBackgroundColor,
                    PorterDuff.Mode.MULTIPLY);
            holder.mImageView.setImageDrawable(shape);
            // The note id in the card's tag is what drops, deletes and edits use to find the note.
            holder.mCardView.setTag(data.mId);
            if (mOnClickListener != null) {
                holder.mCardView.setTag(data.mId);
                holder.mCardView.setOnClickListener(mOnClickListener);
                holder.mCardView.setOnTouchListener(mOnTouchListener);
            }
        }

        /**
         * One offset item per column, matching the positions below spanCount that the drag code
         * treats as the offset row.
         */
        public int getSpanOffset() {
            StaggeredGridLayoutManager lm
                    = (StaggeredGridLayoutManager) mRecycler.getLayoutManager();
            return lm.getSpanCount();
        }

        /** dragview分を要素数に含んでいる. */
        @Override
        public int getItemCount() {
            // 先頭のoffset要素分と、末尾のdrag用要素分を加える.
            return mNotes.size() + getSpanOffset() + 1;
        }
    }

    @Override
    protected void updateDefaultScreenSize() {
        // Width and height are each captured once; 0 means not yet set.
        if (mDefaultScreenWidth == 0) {
            mDefaultScreenWidth = getBoardView().getWidth();
        }
        if (mDefaultScreenHeight == 0) {
            mDefaultScreenHeight = getBoardView().getHeight();
        }
    }

    /**
     * Drag shadow that can be scaled about its centre and anchored at a given touch point; -1
     * keeps the anchor chosen by the base builder.
     */
    private class NoteDragShadowBuilder extends View.DragShadowBuilder {
        private float mScaleX;
        private float mScaleY;


        private int mX = -1;
        private int mY = -1;

        public NoteDragShadowBuilder(View view, float scaleX, float scaleY) {
            super(view);
            mScaleX = scaleX;
            mScaleY = scaleY;
        }

        public NoteDragShadowBuilder(View view, float scaleX, float scaleY, int x, int y) {
            super(view);
            mScaleX = scaleX;
            mScaleY = scaleY;
            mX = x;
            mY = y;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            // Both coordinates must be non-negative to replace the anchor.
            if (mX >= 0 && mY >= 0) {
                // touch位置を指定された座標にする.
                outShadowTouchPoint.set(mX, mY);
            }
        }


        @Override
        public void onDrawShadow(Canvas canvas) {
            canvas.scale(mScaleX, mScaleY, canvas.getWidth() / 2, canvas.getHeight() / 2);
            super.onDrawShadow(canvas);
        }
    }

    /**
     * Adds grow in from nothing: after the default add animation is set up, the view starts at
     * scale 0 and alpha 0 and, after 300 ms, reaches full size and opacity over 600 ms,
     * overshooting on scale.
     */
    private class GridItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // call super than desired animation.
            boolean ret = super.animateAdd(holder);
            final View view = holder.itemView;

            // 初期化
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.setAlpha(0f);
            // set animation config.
            Animator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f).setDuration(600);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f).setDuration(600);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f).setDuration(600);
            scaleXAnim.setInterpolator(new OvershootInterpolator());
            scaleYAnim.setInterpolator(new OvershootInterpolator());
            alphaAnim.setStartDelay(300);
            scaleXAnim.setStartDelay(300);
            scaleYAnim.setStartDelay(300);
            // start animation.
            alphaAnim.start();
            scaleXAnim.start();
            scaleYAnim.start();
            return ret;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before setupViews looks up views, and the loaded flag is set only
        // afterwards, so loadNotes works from then on; the drawer, menu and an analytics event
        // follow.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid);

        setupViews();
        mOnCreateFinished = true;
        setupNavigationDrawerFragment();
        updateMenu();
        final FirebaseAnalytics log = AnalyticsLog.getInstance(this);
        AnalyticsLog.log(log, TAG, "onCreate");
    }

    private void setupFooterViews(LinearLayout linearFooter) {
        // Rebuilds the footer from scratch: each template slot is loaded from preferences, tinted
        // with its background colour, faded by its 0–255 alpha mapped to 0–1 (128 gives about
        // 0.5), tagged with its index and given an equal share of the width.
        linearFooter.removeAllViews();
        if (mTemplateData == null) {
            mTemplateData = new ArrayList<NoteData>();
        }
        mTemplateData.clear();
        for (int i = 0; i < FOOTER_VIEW_NUM; i++) {
            NoteData defaultNote = mPrefManager.loadFooterNote(i);
            mTemplateData.add(defaultNote);
            View footerNotes = getLayoutInflater().inflate(R.layout.template, null);
            View cardView = footerNotes.findViewById(R.id.card);
            ImageView dstFooterImage = cardView.findViewById(R.id.image);
            dstFooterImage.setImageResource(StickyConstant.SHAPES.get(defaultNote.mNoteShape));
            Drawable drawable = dstFooterImage.getDrawable();
            // mutate keeps the tint on this footer image only.
            drawable.mutate().setColorFilter(defaultNote.mBackgroundColor, PorterDuff.Mode.MULTIPLY);
            dstFooterImage.setImageDrawable(drawable);
            footerNotes.setAlpha(defaultNote.mAlpha / 255.0f);
            footerNotes.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            linearFooter.addView(footerNotes, params);
        }
    }

    /**
     * {@link EditNoteDialogFragment}
     * positive button callback
     * called from Note Edit Dialog.
     */
    @Override
    public void onClickPositiveBtn(DialogInterface dialog, int id, NoteData note, boolean isUpdate) {
        // update note.
        calculateToolbarHeight();
        // Updates an existing note or inserts a new one placed within the frame minus footer and
        // toolbar, then reloads, rebinds and notifies this note's widget and stacked widgets.
        StickyDaoUtils utils = new StickyDaoUtils(getApplicationContext());
        if (isUpdate) {
            utils.updateNote(note);
        } else {
            note.renewTime();
            utils.addNewNoteWithAutoPosition(
                    note, mBoardData.mId, mFrame.getWidth(),
                    mFrame.getHeight() - mLinearFooter.getHeight(),
                    mToolbarHeight);
        }
        loadNotes();
        updateNoteViews();
        mWidgetManager.sendBroadcast4Widget(note.mId);
        mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
    }

    @Override
    public void onClickNeutralBtn(DialogInterface dialog, int which, NoteData note) {
        // Links the note to this activity's widget id and refreshes that widget. Unless the
        // activity was opened to edit a widget's note, it returns RESULT_OK with the widget id and
        // finishes, as a widget configuration activity must.
        new StickyDaoUtils(getApplicationContext()).insertDuplicateUpdateWidget(
                mAppWidgetId, note.mId);
        mWidgetManager.sendBroadcast4Widget(note.mId, mAppWidgetId);
        if (!mIsEditingNoteFromWidget) {
            final Intent data = new Intent();
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClickNegativeBtn(DialogInterface dialog, int id) {
    }


    private void showEditView(View view, boolean openKeyboard) {
        // Tap path: the card's tag is the note id.
        Long id = (Long) view.getTag();
        showEditView(id, openKeyboard);
    }

    private void showEditView(Long id, boolean openKeyboard) {
        // A null id, or one not found in mNotes, opens nothing.
        if (id == null) {
            return;
        }
        NoteData dstEdit = null;
        for (NoteData curNote : mNotes) {
            if (curNote.mId == id) {
                dstEdit = curNote;
                break;
            }
        }
        if (dstEdit == null) {
            return;
        }
        showEditNoteDialog(dstEdit, openKeyboard);
    }

    private void showEditNoteDialog(NoteData dstEdit, boolean openKeyboard) {
        editNote(dstEdit, openKeyboard);
    }

}
