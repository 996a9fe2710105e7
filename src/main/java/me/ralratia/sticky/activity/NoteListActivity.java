/*
 * Shows the notes of one screen, or of all notes in single-screen mode, in a list, and lets the
 * user create, edit, reorder, delete, move or copy them. A long press or drag start lifts a row
 * out of the list into a separate window view that follows the finger, and leaves an open stub in
 * the list. A DragObserver reports events over registered target views: the list, trash can,
 * screen tab, screen grid and its two scroll arrows. The drop target decides the outcome: put the
 * note back at the hovered row, delete it, or move or copy it to another screen. onCreate reads
 * any share or widget intent, onResume loads screens and notes, and changes are written back
 * through the DAO pipes with broadcasts to the widget manager.
 */
package me.ralratia.sticky.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.R;
import me.ralratia.sticky.common.DialogUtils;
import me.ralratia.sticky.common.EditNoteDialog;
import me.ralratia.sticky.common.LogPlus;
import me.ralratia.sticky.common.NoteLayout;
import me.ralratia.sticky.common.NoteListAdapter;
import me.ralratia.sticky.common.StickyNotification;
import me.ralratia.sticky.common.StickyScreenAdapter;
import me.ralratia.sticky.data.DummyNoteInfo;
import me.ralratia.sticky.data.NoteData;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.data.ScreenList;
import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.storage.ScreenDaoPipe;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DispatchableListView;
import me.ralratia.sticky.ui.DragObserver;
import me.ralratia.sticky.ui.FooterTemplate;
import me.ralratia.sticky.ui.RelativeLayoutPlus;
import me.ralratia.sticky.ui.TemplateAndScreenListAnimationHelper;
import me.ralratia.sticky.ui.UiHelper;
import me.ralratia.sticky.ui.ViewData;
import me.ralratia.sticky.widget.StickyWidgetManager;

/**
 * Acts as the click and long-click listener of its own note list, as wired in initListView.
 */
public class NoteListActivity extends Activity
		implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private NoteListAdapter mNoteListAdapter;
	private NoteDaoPipe mNoteDaoPipe;
	
	/**
	 * Screens in sort order plus the selected position; the selected screen id is where new notes
	 * and template notes are inserted.
	 */
	private ScreenList mScreenList;
	
	private ScreenDaoPipe mScreenDaoPipe;
	private LinearLayout mLinearScreen;
	private StickyScreenAdapter mScreenAdapter;
	private ImageView mImageViewScreenUp;
	private ImageView mImageViewScreenDown;
	private GridView mGridScreen;
	private TextView mTextScreenTitle;
	private String mScreenTitle;
	
	private RelativeLayoutPlus mRelativeRoot;
	public DispatchableListView mListView;
	private DragObserver mObserver;
	private GestureDetector mGestureDetector;
	/**
	 * Row view under the finger at ACTION_DOWN or long press; it is cleared as soon as the row has
	 * been lifted into a window.
	 */
	private View mCurrentNote;
	/**
	 * Note shown in its own window during a drag; while it is non-null the root touch listener
	 * feeds single-pointer events to the observer.
	 */
	private View mCurrentWindowNote; 
	NoteLayout mCurrentNoteStub;
	
	private FrameLayout mFooterTrashCan;
	
	private StickyPreferenceManager mPrefManager;
	private View mScreenButton;
	
	private ImageView mImageEditScreen;
	
	/**
	 * Static, so one helper serves every instance; setupViews binds it to the current root view
	 * each time the activity is created.
	 */
	private static TemplateAndScreenListAnimationHelper sAnimationHelper =
			new TemplateAndScreenListAnimationHelper();
	private StickyWidgetManager mWidgetManager;
	
	private TextView mTextToast;
	
	/**
	 * Offset of the touch point from the dragged note's top-left, subtracted from pointer
	 * coordinates so the note keeps its grip point under the finger.
	 */
	private int mOriginX;
	private int mOriginY;
	
	/**
	 * Message 0 shows the screen selection and footer when the footer is hidden; message 2 hides
	 * them and the screen list when it is shown.
	 */
	private static Handler mUIHandler = new Handler()  {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					if (!sAnimationHelper.isShowFooter()) {
						sAnimationHelper.showScreenSelection(true,true);
						sAnimationHelper.showFooter(true, true);
					}
					break;
				case 2:
					if (sAnimationHelper.isShowFooter() ){
						sAnimationHelper.showScreenSelection(false, false);
						sAnimationHelper.showFooter(false, false);
						sAnimationHelper.hideScreenList();
					}
					break;
				}
				// Every handled message drops both pending codes, so a delayed hide queued by the
				// root touch listener cannot fire after a newer show or hide.
				removeMessages(2);
				removeMessages(0);
				super.handleMessage(msg);
			}
		};

	/**
	 * Renames the selected screen: setScreenTitle with true stores the name through the screen DAO
	 * and refreshes the stack widget layout, and the grid is then redrawn with the new name.
	 */
	DialogUtils.DialogUtilsCallback<String> mEditScreenPositiveCallback = new DialogUtils.DialogUtilsCallback<String>(){
		@Override
		public void callback(String obj) {
			setScreenTitle(obj, true);
			ScreenInfo selectedScreenInfo =
				mScreenList.getArrayList().get(mScreenList.getSelectedPosition());
			selectedScreenInfo.setName(obj);
			mScreenAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Deletes the selected screen with its notes. The last remaining screen is refused with a
	 * toast, so the list never becomes empty and a screen stays selectable afterwards.
	 */
	DialogUtils.DialogUtilsCallback<Void> mEditScreenNeutralCallback = new DialogUtils.DialogUtilsCallback<Void>() {

		@Override
		public void callback(Void obj) {
			if (mScreenList.getArrayList().size() <= 1) {
				String s = getResources().getString(R.string.cannot_delete_screen);
				Toast.makeText(NoteListActivity.this, s, Toast.LENGTH_SHORT).show();
			} else {
				// The notes are read before the delete, while they can still be found by screen
				// id, so that each note's widget data can be removed by its id.
				final ArrayList<NoteInfo> array =
						mNoteDaoPipe.select(mScreenList.getSelectedScreenId());
				for (NoteInfo info : array) {
					mWidgetManager.sendBroadcast4RemoveWidgetData(info.getId());
				}
				mScreenDaoPipe.deleteAlsoStickies(mScreenList.getSelectedScreenId());
				final ArrayList<ScreenInfo> list = mScreenList.getArrayList();
				list.remove(mScreenList.getSelectedPosition());
				mScreenList.setArrayList(list);
				// The new position is read back from ScreenList rather than taken as -1, and that
				// screen's notes and name are then shown.
				mScreenList.setSelectedPosition(-1);
				int newIndex = mScreenList.getSelectedPosition();
				ScreenInfo newLastScreenInfo = list.get(newIndex);
				loadStickies(newLastScreenInfo.getScreenId());
				setScreenTitle(newLastScreenInfo.getName(), false);
				mScreenAdapter.setScreenInfoList(list);
				mScreenAdapter.setSelectedPosition(newIndex);
				mScreenAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Set from a widget configure intent. While it is valid, callDialog opens the note dialog in
	 * widget mode, and its neutral button binds the widget to the note and finishes with
	 * RESULT_OK.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * When true, moveNoteInWindow snaps the window note to multiples of GRID_MOVEMENT_VAL.
	 */
	private boolean mGridMovementEnabled = false;
	/**
	 * Note and screen ids passed by a widget, -1 when absent; loadScreenList selects a screen from
	 * them and onResume opens the edit or create dialog.
	 */
	private long mNoteIdSentByWidget = -1L;
	private long mScreenIdSentByWidget = -1L;
	
	/**
	 * Snap step in pixels: with snapping on, x 47 becomes 47 - 7 = 40.
	 */
	private static final int GRID_MOVEMENT_VAL = 20;
	private static final float DRAG_ALPHA = 0.5f;
	/**
	 * Number of footer templates; each is stored in preferences under its index 0 to 6.
	 */
	private static final int FOOTER_VIEW_NUM = 7;
	/**
	 * Grid auto-scroll while hovering an arrow: 100 px over 200 ms, repeated every 400 ms, so each
	 * scroll is followed by a 200 ms pause.
	 */
	private static final int SCREEN_SCROLL_AMOUNT = 100;
	private static final int SCREEN_SCROLL_DURATION = 200;
	private static final int SCREEN_SCROLL_OFFSET_TIME =
			SCREEN_SCROLL_DURATION * 2;
	
	/**
	 * Handles DragObserver events. Actions for which isDragging is true concern the dragged note
	 * itself; the others concern the target view v. Nothing is done while the edit-note dialog is
	 * showing.
	 */
	private DragObserver.OnDragListener mDragListener = new DragObserver.OnDragListener() {
		@Override
		public void onDrag(View v, DragObserver.DragObserverEvent event) {
			if (v == null
				|| (mEditNoteDialog != null
					&& mEditNoteDialog.isShowing())) {
				return;
			}
			final int action = event.getAction();
			if (DragObserver.DragObserverEvent.isDragging(action)) {
				switch (action) {
				case DragObserver.DragObserverEvent.DRAG_STARTED:
					// The pointer's offset from v's left and top, used later to place the window
					// note.
					mOriginX = (int)(event.getX() - v.getLeft());
					mOriginY = (int) (event.getY() - v.getTop());
					convertNoteFromContentToWindow(mListView.getPositionForView(v));
					// The footer shows the trash can and the screen tab is enabled, so that the
					// lifted note has drop targets.
					sAnimationHelper.setScreenSelectionState(TemplateAndScreenListAnimationHelper.SELECTION_STATE_SHOW_BRIEF);
					sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_SHOW_TRASHCAN);
					sAnimationHelper.setScreenEnabled(true);
					break;
				case DragObserver.DragObserverEvent.DRAG_LOCATION:
					// Each move first positions the note, then finds the row under the pointer to
					// open a gap there.
					removeCurrentNoteStub();
					moveNoteInWindow((int)event.getX() - mOriginX,
							(int) event.getY() - mOriginY);
					// The row under the pointer: the raw point less the list's place on screen.
					int[] list = new int[2];
					mListView.getLocationOnScreen(list);
					int hoverdPosition = mListView.pointToPosition(
							(int) event.getX() - list[0], (int) event.getY() - list[1]);
					// Rows animate only when the hovered row changes: the new row's stub opens to
					// the note's height and the adapter's previous hovered row closes.
					if (mNoteListAdapter.checkHoveredPositionIfHaveADifference(
							hoverdPosition)) {
						doCellAnimation(hoverdPosition,
								mNoteListAdapter.getPreHoveredPosition(),
								v.getHeight(), false);
					}
					// The list is asked to auto-scroll using the note's top y on screen.
					mListView.runAutoScrollToPosition((int) event.getY() - mOriginY);
					break;
				// Puts the note back at the hovered row, drops all registered targets so the next
				// drag registers them again, returns the footer to the templates and stops list
				// scrolling.
				case DragObserver.DragObserverEvent.DRAG_END:
					removeCurrentNoteStub();
					mObserver.clearViewData();
					convertNoteFromWindowToListContent();
					sAnimationHelper.hideScreenList();
					sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_SHOW_TEMPLATE);
					sAnimationHelper.setScreenEnabled(false);
					mListView.stopAutoScroll();
	
					break;
				}
			} else {
				switch (action) {
				case DragObserver.DragObserverEvent.DRAG_ENTERED: // entered a drop target
					switch (v.getId()) {
					case R.id.FrameTrashcan:
						v.setBackgroundResource(R.drawable.trashcan_grad);
						setNoteAlphaInWindow(DRAG_ALPHA);
						break;
					// Opens the screen list when the dragged note enters the tab. The helper's
					// callback makes the observer update its target data for the grid and arrows
					// the list contains.
					case R.id.ImageScreenTab:
						sAnimationHelper
							.setCallback(new TemplateAndScreenListAnimationHelper.OnCallback() {
								@Override
								public void callBack() {
									mObserver.
											updateAllInfo();
								}
							});
						if (!sAnimationHelper.isScreenListShowing()) {
							sAnimationHelper.showScreenList();
						}
						break;
					// After 500 ms over the up arrow, mForwardRunnable starts scrolling the grid;
					// DRAG_EXITED cancels it if the note leaves first.
					case R.id.ImageScreenUp:
						if (sAnimationHelper.isScreenListShowing()) {
							v.setBackgroundResource(R.drawable.trashcan_grad);
							setNoteAlphaInWindow(DRAG_ALPHA);
							mGridScreen.postDelayed(mForwardRunnable, 500);
						}
						break;
					case R.id.GridScreen:
						if (sAnimationHelper.isScreenListShowing()){
							setNoteAlphaInWindow(DRAG_ALPHA);
						}
						break;
					case R.id.ImageScreenDown:
						if (sAnimationHelper.isScreenListShowing()) {
							v.setBackgroundResource(R.drawable.trashcan_grad);
							setNoteAlphaInWindow(DRAG_ALPHA);
							mGridScreen.postDelayed(mAfterwardRunnable, 500);
						}
						break;
					}
					break;
				case DragObserver.DragObserverEvent.DRAG_EXITED: // left a drop target
					// Every exit restores full opacity, whichever target was left.
					setNoteAlphaInWindow(1f);
					switch (v.getId()) {
					case R.id.FrameTrashcan:
						v.setBackgroundColor(0x00000000);
						break;
					case R.id.GridScreen:
						// Leaving the grid clears the hovered cell, so a drop elsewhere cannot use
						// a stale cell.
						mScreenAdapter.resetHoveredPosition();
						mScreenAdapter.notifyDataSetChanged();
						break;
					case R.id.ImageScreenUp:
						v.setBackgroundColor(0x00000000);
						mGridScreen.removeCallbacks(mForwardRunnable);
						break;
					case R.id.ImageScreenDown:
						v.setBackgroundColor(0x00000000);
						mGridScreen.removeCallbacks(mAfterwardRunnable);
						break;
					}
					break;
				case DragObserver.DragObserverEvent.DROP: // dropped on a drop target
					// The note was written into this parcel when it was lifted. Marshalling its
					// bytes back into the same parcel and rewinding to 0 lets readValue build a
					// new NoteInfo, and the parcel is then recycled.
					Parcel contentParcel = event.getParcel();
					byte[] bytes = contentParcel.marshall();
					contentParcel.unmarshall(bytes, 0, bytes.length);
					contentParcel.setDataPosition(0);
					NoteInfo dropedNote = (NoteInfo) contentParcel.readValue(NoteInfo.class.getClassLoader());
					contentParcel.recycle();
	
					switch (v.getId()) {
					case R.id.FrameTrashcan:
						dropToTrashcan(dropedNote);
						break;
					// The target screen is the last hovered cell, not the drop point; with no
					// hovered cell nothing happens, and a drop on the current screen is ignored.
					case R.id.GridScreen:
						int newIndex = mScreenAdapter.getHoveredPosition();
						if (newIndex == GridView.INVALID_POSITION) {
							break;
						}
						ArrayList<ScreenInfo> listScreen = mScreenList.getArrayList();
						long newScreenId =
								listScreen.get(newIndex).getScreenId();
						if (newIndex != GridView.INVALID_POSITION &&
							mScreenList.getSelectedScreenId() !=
								newScreenId) {
							showMoveOrCopyDialogIfNeeded(dropedNote, newIndex);
						}
						mScreenAdapter.resetHoveredPosition();
						mScreenAdapter.notifyDataSetChanged();
						break;
					}
					break;
				case DragObserver.DragObserverEvent.DRAG_ENTERED_LOCATION: // moving over a drop target
					if (sAnimationHelper.isScreenListShowing()){
						// The cell under the pointer: the raw point less the grid's place on
						// screen, in any orientation. Example: grid at y 100 on screen, not
						// scrolled, rows 50 high: raw y 260 is 160 into the grid, position 3.
						// Over no cell, the hovered cell is not updated.
						int[] grid = new int[2];
						mGridScreen.getLocationOnScreen(grid);
						int index = mGridScreen.pointToPosition(
								event.getX() - grid[0], event.getY() - grid[1]);
						if (index == GridView.INVALID_POSITION)
							break;
						if (mScreenAdapter.getHoveredPosition() !=
							index)  {
							mScreenAdapter.setHoveredPosition(index);
							mScreenAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Opens the edit dialog on template i, where i is the tag set in setupFooterViews. Saving
	 * stores the note in preferences under i; both buttons leave edit mode and re-enable the list
	 * that item_edit_template disabled. Clicks only come through in edit mode, because outside it
	 * the touch listener consumes ACTION_DOWN.
	 */
	private View.OnClickListener mTemplateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object val = v.getTag();
			if (val == null || !(val instanceof Integer)) {
				return;
			}
			final int i = (Integer)val;
			final FooterTemplate tmpl = mFooterTemplates[i];
			editNote(tmpl.getNoteInfo(), new EditNoteDialog.OnEditNoteDialogClickListener() {
				@Override
				public void onClickPositiveBtn(DialogInterface dialog, int which,
						NoteInfo info) {
					tmpl.setNoteInfo(info);
					NoteListActivity.this.setFooterEditMode(false);
					NoteListActivity.this.mPrefManager.saveFooterView(i, info);
					NoteListActivity.this.mListView.setEnabled(true);
				}

				@Override
				public void onClickNeutralBtn(DialogInterface dialog, int which,
						NoteInfo info) {
				}

				@Override
				public void onClickNegativeBtn(DialogInterface dialog,
						int which) {
					NoteListActivity.this.setFooterEditMode(false);
					NoteListActivity.this.mListView.setEnabled(true);
				}
			});
		}
	};
	/**
	 * Cancels both arrow runnables, clears the hovered cell, scrolls the grid up by
	 * SCREEN_SCROLL_AMOUNT and reposts itself, so scrolling repeats until DRAG_EXITED removes it.
	 */
	Runnable mForwardRunnable = new Runnable() {
		@Override
		public void run() {
			mGridScreen.removeCallbacks(mForwardRunnable);
			mGridScreen.removeCallbacks(mAfterwardRunnable);
			mScreenAdapter.resetHoveredPosition();
			UiHelper.smoothScrollBy(mGridScreen,
					-SCREEN_SCROLL_AMOUNT , SCREEN_SCROLL_DURATION);
			mGridScreen.postDelayed(this, SCREEN_SCROLL_OFFSET_TIME);
			mScreenAdapter.notifyDataSetChanged();
		}
	};
	private boolean mIsFooterEditModeEnabled = false;
	/**
	 * Mirror of mForwardRunnable that scrolls the grid down by the same amount and timing.
	 */
	Runnable mAfterwardRunnable = new Runnable() {
		@Override
		public void run() {
			mGridScreen.removeCallbacks(mForwardRunnable);
			mGridScreen.removeCallbacks(mAfterwardRunnable);
			mScreenAdapter.resetHoveredPosition();
			UiHelper.smoothScrollBy(mGridScreen,
					SCREEN_SCROLL_AMOUNT, SCREEN_SCROLL_DURATION);
			mGridScreen.postDelayed(this, SCREEN_SCROLL_OFFSET_TIME);
			mScreenAdapter.notifyDataSetChanged();
		}
	};
	private FooterTemplate[] mFooterTemplates;
	private EditNoteDialog mEditNoteDialog;
	private LinearLayout mFooterTemplateLinearLayout;
	/**
	 * Outside edit mode, ACTION_DOWN is consumed so the template keeps receiving moves. A move
	 * creates a window note from the template at the raw touch point; while a window note exists
	 * convertNoteFromTemplateToWindow ignores further calls, and the origin becomes the template's
	 * visible size.
	 */
	private View.OnTouchListener mTemplateTouchListener
		= new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mIsFooterEditModeEnabled) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_MOVE:
						Object val = v.getTag();
						if (val == null || !(val instanceof Integer)) {
							break;
						}
						int i = (Integer)val;
						final FooterTemplate tmpl = mFooterTemplates[i];
						convertNoteFromTemplateToWindow(tmpl, 
								(int)event.getRawX(), (int) (event.getRawY()));
						mNoteListAdapter.resetHoveredPosition();
						Rect r = new Rect();
						v.getGlobalVisibleRect(r);
						mOriginX = r.width();
						mOriginY = r.height();
						break;
					}
				}
				return false;
			}
		};
	/**
	 * Used by window notes. On ACTION_DOWN it registers every drop target, the list included, and
	 * passes the event to the observer; any other action forgets mCurrentNote and is not consumed.
	 */
	private View.OnTouchListener mNoteTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!mIsFooterEditModeEnabled) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mCurrentNote = v;
					ViewData vd = ViewData.build(mListView);
					mObserver.addViewData(vd);
					vd = ViewData.build(mFooterTrashCan);
					mObserver.addViewData(vd);
					vd = ViewData.build(mScreenButton);
					mObserver.addViewData(vd);
					vd = ViewData.build(mImageViewScreenDown);
					mObserver.addViewData(vd);
					vd = ViewData.build(mImageViewScreenUp);
					mObserver.addViewData(vd);
					vd = ViewData.build(mGridScreen, true);
					mObserver.addViewData(vd);

					mObserver.check(mCurrentNote, event);
					return true;
				default:
					mCurrentNote = null;
					break;
				}
			}
			return false;
		}
	};
	/**
	 * Only a single tap acts: it resets the observer and drops the window note back into the list.
	 * The other callbacks return false so that drags go to the observer.
	 */
	private GestureDetector.OnGestureListener mNoteGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mObserver.reset();
			if (mCurrentWindowNote != null) {
				convertNoteFromWindowToListContent();
				sAnimationHelper.hideScreenList();
				sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_HIDE);
			}
			return true;
		}
	};
	/**
	 * Installed on the root, and on the list during a long-press drag. When the footer is hidden
	 * any touch shows it at once; when it is shown, ACTION_UP hides it after 5 s and any other
	 * action cancels that pending hide.
	 */
	private View.OnTouchListener mRootDispatchTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!mIsFooterEditModeEnabled) {
				if (!sAnimationHelper.isShowFooter()) {
					mUIHandler.removeMessages(2);
					mUIHandler.sendEmptyMessage(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					mUIHandler.sendEmptyMessageDelayed(2, 5000);
				} else {
					mUIHandler.removeMessages(2);
				}
				boolean result = mGestureDetector.onTouchEvent(event);
				// With a window note, single-pointer events are consumed: a gesture the detector
				// handled clears the targets, anything else goes to the observer. Multi-pointer
				// events fall through.
				if (mCurrentWindowNote != null) {
					int pointerCount = event.getPointerCount();
					if (pointerCount == 1) {
						if (result) {
							mObserver.clearViewData();
							return true;
						} else {
							mObserver.check(mCurrentWindowNote, event);
							return true;
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * The adapter starts empty and is filled by loadStickies in onResume. The widget manager is
	 * created here because onPause and the dialogs use it.
	 */
	private void initListView() {
		ArrayList<NoteInfo> list = new ArrayList<NoteInfo>();
		mNoteListAdapter = new NoteListAdapter(this, list);
		mListView.setAdapter(mNoteListAdapter);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		mWidgetManager = new StickyWidgetManager(this);
	}

	/**
	 * Reloads the notes and replays the list's layout animation.
	 */
	private void updateListView(){
		loadStickies();
		mListView.startLayoutAnimation();
	}
	
	/**
	 * Stores the new screen and adds it only when the insert returns an id other than -1. The grid
	 * adapter is then given ScreenList's list and selected position.
	 */
	private void addScreen() {
		
		DialogUtils.createScreenInfoNewDialog(this, 
				new DialogUtils.DialogUtilsCallback<String>() {
				@Override
				public void callback(String obj) {
					ScreenInfo infoTmp = new ScreenInfo(obj);
					
					final long lastInsertId = mScreenDaoPipe.insert(infoTmp);
					if (lastInsertId != -1L) {
						infoTmp.setScreenId(lastInsertId);
						mScreenList.add(infoTmp);
						mScreenAdapter.
							setScreenInfoList(
									mScreenList.getArrayList());
						mScreenAdapter.
							setSelectedPosition(
									mScreenList.getSelectedPosition());
						mScreenAdapter.notifyDataSetChanged();
					} else {
						LogPlus.e("Failed add screen");
					}
				}
			}).show();
	}

	/**
	 * The selected screen is the last saved id by default. A widget note id picks the screen
	 * holding that note when one is found; otherwise a widget screen id is used only if it matches
	 * a listed screen.
	 */
	private void loadScreenList(){
		mScreenList = new ScreenList();
		final ArrayList<ScreenInfo> list =
				mScreenDaoPipe.selectBySort();
		mScreenList.setArrayList(list);
		long id = mPrefManager.getLastScreenId();
		
		if (mNoteIdSentByWidget != -1L) {
			ScreenInfo info = mScreenDaoPipe.
					selectScreenByStickyId(mNoteIdSentByWidget);
			if (info != null) {
				id = info.getScreenId();
			}
		} else if (mScreenIdSentByWidget != -1L) {
			for (ScreenInfo info : list) {
				if(mScreenIdSentByWidget ==
						info.getScreenId()) {
					id = mScreenIdSentByWidget;
					break;
				}
			}
		}
		mScreenList.setSelectedPositionByScreenId(id);
		int index = mScreenList.getSelectedPosition();

		mScreenAdapter.setScreenInfoList(list);
		mScreenAdapter.setSelectedPosition(index);
		mScreenAdapter.notifyDataSetChanged();
		setScreenTitle(list.get(index).getName(), false);
	}
	
	/**
	 * In single-screen mode the last screen id is left unchanged.
	 */
	private void saveLastScreenId() {
		if (!mPrefManager.getSingleScreenEnabled()) {
			final long index = mScreenList.getSelectedScreenId();
			mPrefManager.setLastScreenId(index);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		saveLastScreenId();
		// Stack widget items are refreshed whenever the activity leaves the foreground.
		mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
	}
	
	/**
	 * With updateWidget true, the selected screen's name is also stored and the stack widget
	 * layout refreshed. Screen switches pass false, since the name has not changed.
	 */
	private void setScreenTitle(String name, boolean updateWidget) {
		mTextScreenTitle.setText(name);
		mScreenTitle = name;
		if (updateWidget) {
			ScreenInfo selectedScreenInfo =
					mScreenList.getArrayList().
					get(mScreenList.getSelectedPosition());
			if (selectedScreenInfo != null) {
				selectedScreenInfo.setName(mScreenTitle);
				mScreenDaoPipe.update(selectedScreenInfo);
			}
			mWidgetManager.sendBroadcast4StackWidgetLayout();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves footer edit mode instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsFooterEditModeEnabled) {
			setFooterEditMode(false);
			NoteListActivity.this.mListView.setEnabled(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void editScreen() {
		DialogUtils.createScreenInfoDialog(
			this,
			mScreenTitle,
			mEditScreenPositiveCallback,
			mEditScreenNeutralCallback)
			.show();
	}
	
	/**
	 * Takes the note at pos out of the list and leaves a stub of its height in its place. The same
	 * note is then shown as a separate window at the same spot, following the finger. A view that
	 * is no row of the list, such as a note already in the window, is not lifted again.
	 */
	private void convertNoteFromContentToWindow(int pos) {
		// The window note is placed at x 0, since it spans the list width, and at y equal to the
		// row's top on screen less the status bar height.
		if (mCurrentNote != null && pos != AdapterView.INVALID_POSITION) {
			Rect r = new Rect();
			mCurrentNote.getGlobalVisibleRect(r);
			final int x = 0;
			final int y = r.top - getStatusbarHeight();
			// The row is removed and its position marked as hovered. The adapter then resizes the
			// stub at pos to the row's height, so the rows below keep their places.
			mNoteListAdapter.getNoteInfoList().remove(pos);
			mNoteListAdapter.resetHoveredPosition();
			mNoteListAdapter.checkHoveredPositionIfHaveADifference(pos);
			mNoteListAdapter.notifyDatasetChangedWithResizePosition(pos, r.height());
			
			DummyNoteInfo info = new DummyNoteInfo(((NoteLayout)mCurrentNote).getNote());
			info.setDummyWidth(mListView.getWidth());
			info.setDummyX(x);
			info.setDummyY(y);
			// If the row's visible rect has no height, the note's own height is used for the stub
			// and the window.
			final int stubHeight = (r.height() != 0) ?
					r.height() : info.getHeight();
			mCurrentWindowNote = FreeLayoutUtils.createNoteLayout(this, info, mNoteTouchListener);
			((NoteLayout)mCurrentWindowNote).resize(info.getDummyWidth(), stubHeight);
			
			WindowManager.LayoutParams params = FreeLayoutUtils.getWindowLayoutParams(info.getDummyX(),
					info.getDummyY(), mListView.getWidth(), stubHeight);
			if (mCurrentWindowNote instanceof NoteLayout) {
				NoteInfo dropedNote = ((NoteLayout) mCurrentWindowNote).getNote();
				// The observer holds the lifted note as a parcel; the DROP handler reads it back
				// from there.
				Parcel contentParcel = Parcel.obtain();
				contentParcel.writeValue(dropedNote);
				mObserver.setContentParcel(contentParcel);
			}
			// The row reference is cleared before the window view is added; later touches use
			// mCurrentWindowNote instead.
			mCurrentNote = null;
			getWindowManager().addView(mCurrentWindowNote, params);
		}
	}
	
	/**
	 * Top of the window's visible display frame; for example 50 when a 50-pixel status bar covers
	 * the top.
	 */
	public int getStatusbarHeight() { 
		Rect rect= new Rect(); 
		Window window= getWindow(); 
		window.getDecorView().getWindowVisibleDisplayFrame(rect); 
		return rect.top; 
	}
	
	/**
	 * Removes only the first note with a matching id; with no match the adapter is just notified.
	 */
	private void removeNoteFromList(long id) {
		List<NoteInfo> list = mNoteListAdapter.getNoteInfoList();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			if (id == list.get(i).getId()) {
				list.remove(i);
				break;
			}
		}
		mNoteListAdapter.notifyDataSetChanged();
	}

	private void removeCurrentNoteStub() {
		if (mCurrentNoteStub != null) {
			mCurrentNoteStub = null;
		}
	}
	
	/**
	 * With snapping on, both coordinates are rounded toward zero to multiples of 20: (47, 133)
	 * becomes (40, 120). FreeLayoutUtils then applies the new position to the window view.
	 */
	private void moveNoteInWindow(int x, int y) {
		if (mCurrentWindowNote != null) {
			if (mGridMovementEnabled) {
				x -= (x % GRID_MOVEMENT_VAL);
				y -= (y % GRID_MOVEMENT_VAL);
			}
			FreeLayoutUtils.resizeNote(getWindowManager(),
					mCurrentWindowNote, x, y);
		}
	}
	
	/**
	 * Opens the stub inside the hovered row to height and closes the stub in the previous row.
	 * List positions become child indexes by subtracting the first visible position; rows that are
	 * off screen give no child and are skipped.
	 */
	public void doCellAnimation(int hoverdPosition, int preHoveredPosition,
			int height, boolean immediate) {
		
		mNoteListAdapter.canResizeStubCellHeight(true);
		View preHoveredView, hoveredView;
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		hoveredView = mListView.getChildAt(hoverdPosition - firstVisiblePosition);
		if (hoveredView != null) {
			final View expandCell = hoveredView.findViewById(NoteLayout.STUB_ID);
			// When immediate is true, the size is set at once. Otherwise a 200 ms decelerating
			// animation sets the layout height on every frame: with height 120, the opening stub
			// is 60 at interpolated time 0.5.
			if (immediate) {
				changeCellItemSize(expandCell, height);
			} else {
				if (expandCell != null) {
					expandCell.clearAnimation();
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							changeCellItemSize(expandCell, (int)(height * interpolatedTime));
						}
					};
					animation.setDuration(200);
					animation.setInterpolator(new DecelerateInterpolator());
					expandCell.startAnimation(animation);
					expandCell.requestLayout();
				}
			}
		}
		preHoveredView = mListView.getChildAt(preHoveredPosition - firstVisiblePosition);
		if (preHoveredView != null) {
			final View shrinkCell = preHoveredView.findViewById(NoteLayout.STUB_ID);
			if (immediate) {
				changeCellItemSize(shrinkCell, 0);
			} else {
				if (shrinkCell != null) {
					shrinkCell.clearAnimation();
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							// The closing stub runs the opposite way: with height 120 it is 60 at
							// time 0.5 and 0 at the end.
							changeCellItemSize(shrinkCell,(int)(height - (height * interpolatedTime)));
						}
					};
					if (immediate) {
						animation.setDuration(0);
					} else {
						animation.setDuration(200);
					}
					animation.setInterpolator(new DecelerateInterpolator());
					shrinkCell.startAnimation(animation);
					shrinkCell.requestLayout();
				}
			}
		}
	}

	/**
	 * The params are set again on the view so that the new height triggers a layout pass.
	 */
	private void changeCellItemSize(View v, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = height;
		v.setLayoutParams(params);
	}


	private void convertNoteFromWindowToListContent() {
		// The list stops forwarding touches to the root listener; onItemLongClick installed that
		// forwarding for the drag.
		mListView.setOnDispatchTouchListener(null);
		if (mCurrentWindowNote != null) {
			NoteInfo note = ((NoteLayout)mCurrentWindowNote).getNote();
			int hoverdPosition = mNoteListAdapter.getHoveredPosition();
			View cell;
			// The hovered row's stub is closed before the note is inserted, so no gap remains.
			cell = mListView.getChildAt(hoverdPosition - mListView.getFirstVisiblePosition());
			if (cell != null) {
				View toggleView = cell.findViewById(NoteLayout.STUB_ID);
				if (toggleView != null) {
					changeCellItemSize(toggleView, 0);
				}
			}
			// The note goes in at the hovered row; any out-of-range value appends it. With 5
			// notes, hovered 2 puts it at index 2, and hovered -1 puts it at index 5.
			if (hoverdPosition >= 0 && hoverdPosition < mNoteListAdapter.getCount()) {
				mNoteListAdapter.getNoteInfoList().add(hoverdPosition, note);
			} else {
				mNoteListAdapter.getNoteInfoList().add(note);
			}
			mNoteListAdapter.canResizeStubCellHeight(false);
			mNoteListAdapter.notifyDataSetChanged();
			// The window view is removed, the whole list's order is written to storage and the
			// widget items are refreshed.
			getWindowManager().removeView(mCurrentWindowNote);
			mCurrentWindowNote = null;
			mNoteDaoPipe.updateSortOrder(mNoteListAdapter.getNoteInfoList());
			mWidgetManager.sendBroadcast4UpdateStackWidgetItem();
		}
	}
	
	/**
	 * Removes the note from the shown list and relinks it to the screen at newIndex.
	 */
	private void dropToOtherScreen(NoteInfo dropedNote, int newIndex) {
		removeNoteFromList(dropedNote.getId());
		ArrayList<ScreenInfo> listScreen = mScreenList.getArrayList();
		long screenId = listScreen.get(newIndex).getScreenId();
		mNoteDaoPipe.updateScreenRel(dropedNote, screenId);
	}
	
	/**
	 * Relinks the stored note to the screen at newIndex and leaves the shown list alone; callers
	 * remove the row themselves.
	 */
	private void dropMoveToOtherScreen(NoteInfo dropedNote, int newIndex) {
		ArrayList<ScreenInfo> listScreen = mScreenList.getArrayList();
		long screenId = listScreen.get(newIndex).getScreenId();
		mNoteDaoPipe.updateScreenRel(dropedNote, screenId);
		
	}

	private void dropCopyToOtherScreen(NoteInfo dropedNote, int newIndex) {
		ArrayList<ScreenInfo> listScreen = mScreenList.getArrayList();
		long screenId = listScreen.get(newIndex).getScreenId();
		// The id is set to -1, as for notes created in callCreateDialog, so the copy is inserted
		// under the target screen while the original stays in the list.
		dropedNote.setId(-1);
		mNoteDaoPipe.insert(dropedNote, screenId);
	}

	private void showMoveOrCopyDialogIfNeeded(final NoteInfo dropedNote,
			final int newIndex) {
		// The preference decides the outcome: MOVE relinks the note and removes its row, COPY
		// inserts a copy, SELECT asks, where the first callback moves and the second copies. Any
		// other value does nothing.
		int actionId =
				mPrefManager.actionMoveOrCopyActionWhenDropNoteOnOtherScreen();
		switch(actionId) {
		case StickyPreferenceManager.MOVE:
			removeNoteFromList(dropedNote.getId());
			dropMoveToOtherScreen(dropedNote, newIndex);
			break;
		case StickyPreferenceManager.COPY:
			dropCopyToOtherScreen(dropedNote, newIndex);
			break;
		case StickyPreferenceManager.SELECT: // ask what to do
			DialogUtils.createCopyOrMoveNoteConfirmDialog(this,
				new DialogUtils.DialogUtilsCallback<Void>() {
					@Override
					public void callback(Void obj) {
						removeNoteFromList(dropedNote.getId());
						dropMoveToOtherScreen(dropedNote, newIndex);				
					}
				},
				new DialogUtils.DialogUtilsCallback<Void>(){
					@Override
					public void callback(Void obj) {
						dropCopyToOtherScreen(dropedNote, newIndex);
					}
				})
				.show();
			break;
		}
	}
	/**
	 * Window views take their params through the WindowManager, so the alpha is applied with
	 * updateViewLayout.
	 */
	private void setNoteAlphaInWindow(float fraction) {
		if (mCurrentWindowNote != null) {
			WindowManager.LayoutParams curParams = (WindowManager.LayoutParams) mCurrentWindowNote.getLayoutParams();
			curParams.alpha = fraction;
			getWindowManager().updateViewLayout(mCurrentWindowNote, curParams);
		}
	}
	
	/**
	 * Only after confirmation is the row removed, the widget data broadcast for removal and the
	 * note deleted from storage.
	 */
	private void dropToTrashcan(final NoteInfo info) {
    	DialogUtils.createDeleteNoteConfirmDialog(this, 
    			new DialogUtils.DialogUtilsCallback<Void>() {
    			@Override
    			public void callback(Void t) {
					removeNoteFromList(info.getId());
					mWidgetManager.sendBroadcast4RemoveWidgetData(info.getId());
					deleteNoteInfo(info);
    			}
    		}).show();
	}

	private void deleteNoteInfo(NoteInfo info) {
    	mNoteDaoPipe.delete(info);
	}
	
	private void setupViews() {
		mRelativeRoot = findViewById(R.id.RelativeRoot);
		// Every touch inside the activity first passes through the root dispatch listener, which
		// drives the footer timer and the window drag.
		mRelativeRoot.setOnDispatchTouchListener(mRootDispatchTouchListener);
		mListView = findViewById(R.id.list);
		
		mObserver = new DragObserver(mDragListener);
		mFooterTrashCan = findViewById(R.id.FrameTrashcan);
		mTextScreenTitle = findViewById(R.id.TextScreenName);
		
		mLinearScreen = findViewById(R.id.LinearScreen);
		
		mScreenAdapter = new StickyScreenAdapter();
		// The grid starts with an empty screen list; loadScreenList fills it in onResume.
		mScreenAdapter.setScreenInfoList(new ArrayList<ScreenInfo>());
		
		mScreenDaoPipe = new ScreenDaoPipe(this);
		
		mImageViewScreenUp = findViewById(R.id.ImageScreenUp);
		mImageViewScreenDown = findViewById(R.id.ImageScreenDown);
		mImageEditScreen = findViewById(R.id.ImageEditScreen);
		mImageEditScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ArrangeScreenActivity.class);
				startActivity(intent);
			}
			
		});
		mGridScreen = findViewById(R.id.GridScreen);
		mGridScreen.setAdapter(mScreenAdapter);
		mGridScreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				// Switches screens on a grid tap. Taps on the current screen or past the end of
				// the list are ignored; otherwise the screen list hides, the title changes without
				// being stored and the notes are reloaded.
				if (mScreenList == null) {
					return;
				}
				ArrayList<ScreenInfo> list = mScreenList.getArrayList();
				if (position != mScreenList.getSelectedPosition()
						&& list != null
						&& position < list.size()) {
					ScreenInfo info = list.get(position);
					sAnimationHelper.hideScreenList();
					setScreenTitle(info.getName(), false);
					mScreenList.setSelectedPosition(position);
					mScreenAdapter.setScreenInfoList(list);
					mScreenAdapter.setSelectedPosition(position);
					mScreenAdapter.notifyDataSetChanged();
					updateListView();
				}
			}

		});
		mScreenButton = findViewById(R.id.ImageScreenTab);
		mScreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sAnimationHelper.switchScreenList();
			}
		});
		
		// Binds the shared static helper to this activity's root before the footer and screen
		// views are used.
		sAnimationHelper.init(mRelativeRoot);

		findViewById(R.id.ButtonAddScreen)
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addScreen();
				}
		});
		findViewById(R.id.TextScreenName)
			.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					editScreen();
				}
		});
		
		mFooterTemplateLinearLayout = findViewById(R.id.LinearFooter);
		
		mTextToast = findViewById(R.id.TextToast);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list);
		// Preferences, the note DAO and the gesture detector must exist before setupViews and
		// initListView, whose listeners use them.
		mPrefManager = new StickyPreferenceManager(this);
		
		mNoteDaoPipe = new NoteDaoPipe(this);
		
		mGestureDetector = new GestureDetector(this, mNoteGestureListener);
		setupViews();
        initListView();
        
		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		if (action != null) {
			// A shared text opens the create dialog at once; its save button runs only after
			// onResume has loaded mScreenList, whose selected screen receives the note.
			if (action.equals(Intent.ACTION_SEND)) {
				String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
				String shareTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				// Subject "Hi" and text "there" give "Hi there"; with only text the message is
				// just the text.
				String message = "";
				if (shareTitle != null) {
					message = message + shareTitle + " ";
				}
				if (shareText != null) {
					message = message + shareText;
				}
				callCreateDialog(message);
			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
				if (bundle != null) {
					mAppWidgetId = bundle.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
					// A widget configure intent carries the widget id and, optionally, a note id.
					mNoteIdSentByWidget = bundle.getLong("EXTRA_NOTE_ID", -1L);
				}
			} else if (action.equals("me.ralratia.sticky.widget.ACTION_STACK_WIDGET_CONFIGURE")
					&& bundle != null) {
				mNoteIdSentByWidget = bundle.getLong("EXTRA_NOTE_ID", -1L);
				// The stack widget sends a note to edit or, under "EXTRA_ADD_NOTE", a screen id
				// for a new note.
				mScreenIdSentByWidget = bundle.getLong("EXTRA_ADD_NOTE", -1L);
			}
		}
    }

    /**
     * In multi-screen mode the selected screen's notes are loaded, and none when there are no
     * screens; in single-screen mode all notes are loaded.
     */
    private void loadStickies() {
		if (!mPrefManager.getSingleScreenEnabled()) {
			ArrayList<ScreenInfo> list = mScreenList.getArrayList();
			if (list != null && list.size() > 0) {
				ScreenInfo selectScreen = list.get(mScreenList.getSelectedPosition());
				long screenId = selectScreen.getScreenId();
				loadStickies(screenId);
			}
		} else {
			loadAllStickies();
		}
		
	}
    
    private void loadStickies(long id) {
		ArrayList<NoteInfo> list = mNoteDaoPipe.selectBySort(id, true);
		
		mNoteListAdapter.setNoteInfoList(list);
		mNoteListAdapter.notifyDataSetChanged();
		// Shows the empty-list toast when the adapter reports at most one item.
		if (mNoteListAdapter.getCount() <= 1) {
            Toast.makeText(this, getResources().getString(R.string.list_no_item), Toast.LENGTH_SHORT).show();
		}
	}
    
    private void loadAllStickies() {
		ArrayList<NoteInfo> list = mNoteDaoPipe.selectBySort(true);
		
		mNoteListAdapter.setNoteInfoList(list);
		mNoteListAdapter.notifyDataSetChanged();
		if (mNoteListAdapter.getCount() <= 1) {
            Toast.makeText(this, getResources().getString(R.string.list_no_item), Toast.LENGTH_SHORT).show();
		}
	}
	
	
    @Override
	protected void onResume() {
    	super.onResume();
        
		// Footer templates are rebuilt from preferences on every resume, so edits made in settings
		// appear.
		setupFooterViews(mFooterTemplateLinearLayout);
        
        EasyTracker.getInstance().setContext(getApplicationContext());
        EasyTracker.getTracker().sendView("/List");
    	if (mPrefManager.getNotificationEnabled()) {
	    	final StickyNotification stickyNotification =
	    			new StickyNotification(this);
	    	stickyNotification.setNotification(false);
    	}
        
        if (mPrefManager.getAnimationEnabled()) {
        	mListView.setLayoutAnimation(StickyAnimation.getLayoutFadeAnimation());
        	mListView.startLayoutAnimation();
        } else {
        	mListView.setLayoutAnimation(null);
        }
        
        // loadScreenList must run before loadStickies, which reads the selected position it sets.
        setupMultiScreenViews();
        loadScreenList();
        loadStickies();
        // A widget note id opens that note's edit dialog if the preference allows; a widget screen
        // id opens the create dialog.
        if (mNoteIdSentByWidget != -1) {
        	if (mPrefManager.getWidgetEditDialogDirectryEnabled()) {
        		callDialogById(mNoteIdSentByWidget);
        	}
        } else if (mScreenIdSentByWidget != -1) {
        	callCreateDialog(null);
        }
    }
    
    private void setupMultiScreenViews() {
    	int viewStatus = View.VISIBLE;
		// Single-screen mode hides the screen bar and title; otherwise the screen list is reset
		// and the selection bar shown.
		if (mPrefManager.getSingleScreenEnabled()) {
			viewStatus = View.GONE;
		} else {
			sAnimationHelper.hideScreenListOnResume();
			sAnimationHelper.showScreenSelection(true, true);
		}
		mLinearScreen.setVisibility(viewStatus);
		mTextScreenTitle.setVisibility(viewStatus);
    }
    

	@Override
	protected void onStop() {
		// The widget id is dropped so that later dialogs open in normal mode.
		mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		saveLastScreenId();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;
		switch (item.getItemId()) {
		case R.id.item_add:
			callCreateDialog(null);
			break;
		case R.id.item_add_screen:
			addScreen();
			return true;
		case R.id.item_edit_template:
			// The list is disabled while the templates are edited; the template dialog buttons and
			// Back re-enable it.
			mListView.setEnabled(false);
			switchFooterEditMode();
			return true;
		case R.id.item_setting:
            intent = new Intent();
            intent.setClass(getApplicationContext(),StickyPreferenceActivity.class);
            startActivity(intent);
			break;
		case R.id.item_home:
			// Opens the free layout activity and finishes this one.
			intent = new Intent(this, FreeLayoutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void switchFooterEditMode() {
		// Message 0 shows the footer so the templates are visible while editing.
		mUIHandler.sendEmptyMessage(0);
		setFooterEditMode(!mIsFooterEditModeEnabled);
	}
	
	private void setFooterEditMode(boolean enable) {
		mIsFooterEditModeEnabled = enable;
		final int num = mFooterTemplates.length;
		for (int i = 0; i < num; i++) {
			mFooterTemplates[i].setEditMode(enable);
		}
		if (enable) {
			// The hint text is shown only during footer edit mode.
			mTextToast.setVisibility(View.VISIBLE);
		} else {
			mTextToast.setVisibility(View.GONE);
		}
	}
	/**
	 * Finds the note by id and opens its dialog; returns false when no shown note has the id.
	 */
	public boolean callDialogById(long id) {
		NoteListAdapter adapter = (NoteListAdapter)
				mListView.getAdapter();
		ArrayList<NoteInfo> infoList = (ArrayList<NoteInfo>)
				adapter.getNoteInfoList();
		for (int i = 0; i < infoList.size(); i++) {
			if (id == infoList.get(i).getId()) {
				callDialog(i);
				return true;
			}
		}
		return false;
	}
	public void callDialog(final int position) {
		NoteListAdapter adapter = (NoteListAdapter)
				mListView.getAdapter();
		final ArrayList<NoteInfo> infoList = (ArrayList<NoteInfo>)
				adapter.getNoteInfoList();

		// Positions past the end of the list are ignored.
		if (position >= infoList.size()) {
			return;
		}
		NoteInfo info = infoList.get(position);

		final EditNoteDialog dialog = new EditNoteDialog(this);
		dialog.setMode(EditNoteDialog.DIALOG_MODE.EDIT_AND_DELETE);
		dialog.setOnDialogClickListener(new EditNoteDialog.OnEditNoteDialogClickListener() {
			@Override
			public void onClickPositiveBtn(DialogInterface dialog,
					int which, NoteInfo info) {
				// Saving stores the note, refreshes its widget and reloads the list.
				mNoteDaoPipe.update(info);
				mWidgetManager.sendBroadcast4Widget(info.getId());
				updateListView();
			}

			@Override
			public void onClickNeutralBtn(DialogInterface dialog,
					int which, NoteInfo info) {
				// Used while configuring a widget: binds the widget to the note, returns the
				// widget id with RESULT_OK and closes the activity.
				mNoteDaoPipe.update(info);
				mWidgetManager.saveWidgetAndTag(mAppWidgetId, info.getId());
				mWidgetManager.sendBroadcast4Widget(info.getId());
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				NoteListActivity.this.setResult(RESULT_OK, resultValue);
				finish();
			}

			@Override
			public void onClickNegativeBtn(DialogInterface dialog, int which) {
				AlertDialog.Builder builder =
						new AlertDialog.Builder(NoteListActivity.this);
				Resources res = getResources();
				builder
					.setTitle(res.getString(R.string.delete_confirmation_title))
					.setPositiveButton(res.getString(
						R.string.delete_confirmation_positive), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirmation, the note captured at position when the dialog
							// opened is deleted from storage, from its widget and from the list.
							final NoteInfo info = infoList.get(position);
							final long noteId = info.getId();
							mWidgetManager.sendBroadcast4RemoveWidgetData(noteId);
							mWidgetManager.removeWidget(noteId);
							mNoteDaoPipe.delete(info);
							infoList.remove(position);
							updateListView();
						}
					})
					.setNegativeButton(res.getString(
							R.string.delete_confirmation_negative), null)
					.show();
			}
		});
		
		// Kept so the drag listener can ignore drags while this dialog is showing.
		mEditNoteDialog = dialog;
		
		// The dialog opens in widget mode only when a valid widget id came with the intent.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			dialog.callDialog(this, info, false);
		} else {
			dialog.callDialog(this, info, true);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		callDialog(position);
	}
	public void callCreateDialog(String s) {
		EditNoteDialog dialog = new EditNoteDialog(this);
		dialog.setMode(EditNoteDialog.DIALOG_MODE.CREATE);
		dialog.setOnDialogClickListener(new EditNoteDialog.OnEditNoteDialogClickListener() {
			@Override
			public void onClickPositiveBtn(DialogInterface dialog,
					int which, NoteInfo info) {
				// Both times are set from the current clock, and the note is inserted under the
				// selected screen.
				info.setCreateTime(System.currentTimeMillis());
				info.setUpdateTime(System.currentTimeMillis());
				mNoteDaoPipe.insert(info, mScreenList.getSelectedScreenId());
				updateListView();
			}

			@Override
			public void onClickNeutralBtn(DialogInterface dialog, int which,
					NoteInfo info) {
			}

			@Override
			public void onClickNegativeBtn(DialogInterface dialog, int which) {
			}
		});
		// Id -1 marks a note that is not yet stored; s is null when called from the menu.
		NoteInfo info = new NoteInfo(-1L);
		info.setText(s);
		dialog.callDialog(this, info, false);
	}
	
	private void setupFooterViews(LinearLayout root) {
		// Old template views are removed first, so repeated resumes do not add duplicates.
		root.removeAllViews();
		mFooterTemplates = new FooterTemplate[FOOTER_VIEW_NUM];
		for (int i = 0; i < FOOTER_VIEW_NUM; i++) {
			mFooterTemplates[i] = new FooterTemplate(this, null);
			setFooterTemplate(mFooterTemplates[i], i);
			View child = mFooterTemplates[i].getView();
			// The index tag is how the touch and click listeners find the template; the zero width
			// with weight 1 splits the footer into equal parts.
			child.setTag(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			child.setOnTouchListener(mTemplateTouchListener);
			child.setOnClickListener(mTemplateClickListener);
			root.addView(child, params);
		}
	}
	/**
	 * Loads the template's note from preferences by index.
	 */
	private void setFooterTemplate(FooterTemplate template, int position) {
		if (position < FOOTER_VIEW_NUM) {
			NoteInfo info = NoteData.convertFromNoteData(mPrefManager.loadFooterNote(position));
			template.setNoteInfo(info);
		}
	}
	
	private void convertNoteFromTemplateToWindow(FooterTemplate tmpl, int x, int y) {
		// Acts only when no drag is active. The note spans the list width and is centred on the
		// finger: x 300 with width 480 gives left 60.
		if (mCurrentNote == null && mCurrentWindowNote == null) {
			DummyNoteInfo info = (DummyNoteInfo)
					tmpl.getDummyNoteInfo().clone(true);
			info.setDummyWidth(mListView.getWidth());
			info.setDummyX(x - (info.getDummyWidth() / 2));
			info.setDummyY(y);
			mCurrentNote = FreeLayoutUtils.createNoteLayout(this, info, mNoteTouchListener);
			WindowManager.LayoutParams params = FreeLayoutUtils.getWindowLayoutParams(info.getDummyX(),
					info.getDummyY(), mListView.getWidth(), info.getDummyHeight());
			mCurrentWindowNote = mCurrentNote;
			if (mCurrentWindowNote instanceof NoteLayout) {
				NoteInfo dropedNote = ((NoteLayout) mCurrentWindowNote).getNote();
				Parcel contentParcel = Parcel.obtain();
				contentParcel.writeValue(dropedNote);
				mObserver.setContentParcel(contentParcel);
			}
			mCurrentNote = null;
			getWindowManager().addView(mCurrentWindowNote, params);
			
			// The new note is stored under the current screen as soon as it leaves the footer,
			// before it is dropped.
			mNoteDaoPipe.insert(info, mScreenList.getSelectedScreenId());
		}
	}

	/**
	 * One dialog is reused; each call replaces its listener.
	 */
	private void editNote(NoteInfo info,
			EditNoteDialog.OnEditNoteDialogClickListener listener) {
		if (mEditNoteDialog == null) {
			mEditNoteDialog = new EditNoteDialog(this);
		}
		mEditNoteDialog.setOnDialogClickListener(listener);
		mEditNoteDialog.callDialog(this, info, false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
		// The origin's x is the touch x in the list, since the window note starts at x 0. Its y is
		// the raw touch y less the row's top and the status bar height.
		if (pos != mNoteListAdapter.getCount()) {
			mCurrentNote = v;
			Rect hitRect = new Rect();
			v.getHitRect(hitRect);
			DispatchableListView listView = (DispatchableListView) adapter;
			MotionEvent e =
					listView.getLastMotionEvent();
			mOriginX = (int)(e.getX());
			mOriginY = (int)(e.getRawY()) - hitRect.top - getStatusbarHeight();
			convertNoteFromContentToWindow(pos);
			sAnimationHelper.setScreenSelectionState(TemplateAndScreenListAnimationHelper.SELECTION_STATE_SHOW_BRIEF);
			sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_SHOW_TRASHCAN);
			sAnimationHelper.setScreenEnabled(true);
	
			// The trash can, tab, arrows and grid are registered as targets, but not the list.
			// Touches on the list are then forwarded to the root listener so that the drag
			// continues; returning true stops a click from following the long press.
			ViewData vd = ViewData.build(mFooterTrashCan);
				mObserver.addViewData(vd);
			vd = ViewData.build(mScreenButton);
				mObserver.addViewData(vd);
			vd = ViewData.build(mImageViewScreenDown);
				mObserver.addViewData(vd);
			vd = ViewData.build(mImageViewScreenUp);
				mObserver.addViewData(vd);
			vd = ViewData.build(mGridScreen, true);
				mObserver.addViewData(vd);
			mListView.setOnDispatchTouchListener(mRootDispatchTouchListener);
		}
		return true;
	}
}
