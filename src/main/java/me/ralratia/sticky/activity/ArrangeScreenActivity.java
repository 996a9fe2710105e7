/*
 * Shows the stored screens in a list where a tap opens a rename/delete dialog, the menu adds a
 * screen, and a long press starts a drag to reorder. A drag removes the row from the adapter and
 * re-creates it as a floating view added through the WindowManager. DragObserver events then move
 * that view, open a gap under the hovered row and finally reinsert it at that row, persisting the
 * new sort order. Dropping on the trash can asks for confirmation and deletes the screen, its
 * notes and their widget data. mCurrentScreen (the pressed row), mCurrentWindowScreen (the
 * floating view) and mOriginX/mOriginY (the touch offset) are shared by all these steps. A static
 * Handler shows the footer on touch and hides it 5 seconds after the finger lifts.
 */
package me.ralratia.sticky.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.GestureDetector;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.ralratia.sticky.R;
import me.ralratia.sticky.common.DialogUtils;
import me.ralratia.sticky.common.DisplayUtils;
import me.ralratia.sticky.common.EditNoteDialog;
import me.ralratia.sticky.common.LogPlus;
import me.ralratia.sticky.common.ScreenLayout;
import me.ralratia.sticky.common.ScreenListAdapter;
import me.ralratia.sticky.data.DummyScreenInfo;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.data.ScreenList;
import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.storage.ScreenDaoPipe;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.ui.DispatchableListView;
import me.ralratia.sticky.ui.DragObserver;
import me.ralratia.sticky.ui.RelativeLayoutPlus;
import me.ralratia.sticky.ui.TemplateAndScreenListAnimationHelper;
import me.ralratia.sticky.ui.ViewData;
import me.ralratia.sticky.widget.StickyWidgetManager;

public class ArrangeScreenActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Duration in milliseconds of the gap grow and shrink animations run by doCellAnimation.
	 */
	private static final int SCREEN_SCROLL_DURATION = 200;
	private static final int SCREEN_SCROLL_OFFSET_TIME = 400;
	private static final int SCREEN_SCROLL_AMOUNT = 100;
	/**
	 * Opacity of the floating screen while it is over the trash can; DRAG_EXITED restores 1.0.
	 */
	private static final float DRAG_ALPHA = 0.5f;
	/**
	 * Snap step in pixels applied by moveScreenInWindow when grid movement is on.
	 */
	private static final int GRID_MOVEMENT_VAL = 20;

	private StickyPreferenceManager mPrefManager;
	public DispatchableListView mListView;
	/**
	 * Only ever cleared, by removeCurrentScreenStub on each drag location and drag end.
	 */
	ScreenLayout mCurrentScreenStub;
	private ScreenListAdapter mScreenListAdapter;
	private DragObserver mObserver;
	/**
	 * Row view under the finger, set by a long click or ACTION_DOWN;
	 * convertScreenFromContentToWindow nulls it after lifting, so each lift needs a fresh press.
	 */
	private View mCurrentScreen;
	/**
	 * Floating copy of the dragged screen; non-null exactly while it is attached to the
	 * WindowManager, and convertScreenFromWindowToListContent removes and nulls it.
	 */
	private View mCurrentWindowScreen;
	/**
	 * Offset of the touch point inside the dragged view, subtracted from every drag coordinate so
	 * the view does not jump under the finger.
	 */
	private int mOriginX;
	private int mOriginY;
	private FrameLayout mFooterTrashCan;
	/**
	 * Rebuilt from storage by every loadScreenList; also holds the selected position read by the
	 * dialog callbacks.
	 */
	private ScreenList mScreenList;
	private ScreenDaoPipe mScreenDaoPipe;
	private RelativeLayoutPlus mRelativeRoot;
	private DisplayUtils mDisplayUtils;
	/**
	 * Static, so it outlives a single activity instance; setupViews rebinds it to the current root
	 * layout.
	 */
	private static TemplateAndScreenListAnimationHelper sAnimationHelper = new TemplateAndScreenListAnimationHelper();
	private EditNoteDialog mEditScreenDialog;
	private GestureDetector mGestureDetector;
	private TextView mTextToast;
	private ImageView mImageViewScreenUp;
	private ImageView mImageViewScreenDown;

	DialogUtils.DialogUtilsCallback<String> mEditScreenPositiveCallback = new DialogUtils.DialogUtilsCallback<String>() {
		@Override
		public void callback(String obj) {
			// Uses the position recorded by onItemClick, so this callback is only valid after a
			// row tap.
			ScreenInfo info = mScreenListAdapter
					.getScreenInfoList().get(mScreenList.getSelectedPosition());
			info.setName(obj);
			mScreenListAdapter.notifyDataSetChanged();
			mScreenDaoPipe.update(info);
		}
	};

	DialogUtils.DialogUtilsCallback<Void> mEditScreenNeutralCallback = new DialogUtils.DialogUtilsCallback<Void>() {
		@Override
		public void callback(Void obj) {
			// The last remaining screen cannot be deleted; a toast is shown instead.
			if (mScreenList.getArrayList().size() <= 1) {
				String text = getResources().getString(
						R.string.cannot_delete_screen);
				Toast.makeText(ArrangeScreenActivity.this, text,
						Toast.LENGTH_SHORT).show();
			} else {
				if (mScreenList.getArrayList().size() <= 1) {
					String text = getResources().getString(
							R.string.cannot_delete_screen);
					Toast.makeText(ArrangeScreenActivity.this, text,
							Toast.LENGTH_SHORT).show();
				} else {
					// Storage rows and widget data are removed before the in-memory list is
					// changed.
					deleteScreenInfo(mScreenList.getSelectedScreenId());
					ArrayList<ScreenInfo> list = mScreenList.getArrayList();
					list.remove(mScreenList.getSelectedPosition());
					mScreenList.setArrayList(list);
					mScreenList.setSelectedPosition(-1);
					int position = mScreenList.getSelectedPosition();
					ScreenInfo info = list.get(position);
					mScreenListAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private boolean mGridMovementEnabled = false;

	private DragObserver.OnDragListener mDragListener = new DragObserver.OnDragListener() {
		@Override
		public void onDrag(View v, DragObserver.DragObserverEvent e) {
			// Events without a view carry nothing to act on.
			if (v == null) {
				return;
			}

			// While the rename/delete dialog is open, drag events are ignored.
			if (mEditScreenDialog != null && mEditScreenDialog.isShowing()) {
				return;
			}

			int action = e.getAction();

			// Drag actions concern the dragged view itself; the other branch handles enter, exit
			// and drop on target views.
			if (DragObserver.DragObserverEvent.isDragging(action)) {
				switch (action) {
				case DragObserver.DragObserverEvent.DRAG_STARTED:
					// Offset of the touch inside the row, in list coordinates.
					mOriginX = (int) (e.getX() - v.getLeft());
					mOriginY = (int) (e.getY() - v.getTop());
					// pointToPosition-style lookup returns INVALID_POSITION for views that are not
					// list rows, which convertScreenFromContentToWindow ignores.
					convertScreenFromContentToWindow(mListView.getPositionForView(v));
					sAnimationHelper.setScreenSelectionState(TemplateAndScreenListAnimationHelper.SELECTION_STATE_SHOW_BRIEF);
					sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_SHOW_TRASHCAN);
					sAnimationHelper.setScreenEnabled(true);
					break;
				case DragObserver.DragObserverEvent.DRAG_LOCATION:
					removeCurrentScreenStub();
					// The view's top-left follows the finger minus the offset; a touch at (120,
					// 300) with origin (20, 40) places it at (100, 260).
					moveScreenInWindow((int) (e.getX() - mOriginX),
							(int) (e.getY() - mOriginY));
					// Only when the hovered row differs from the previous one is a gap opened
					// there and the old gap closed.
					int position = mListView.pointToPosition(e.getX(),
							e.getY());
					if (mScreenListAdapter
							.checkHoveredPositionIfHaveADifference(position)) {
						doCellAnimation(position,
								mScreenListAdapter.getPreHoveredPosition(),
								v.getHeight(), false);
					}
					// Auto-scroll is driven by the top edge of the dragged view, not the finger.
					mListView.runAutoScrollToPosition(e.getY() - mOriginY);
					break;

				case DragObserver.DragObserverEvent.DRAG_END:
					// Targets are cleared before reinsertion, so no further hit tests run against
					// them once the screen is back in the list.
					removeCurrentScreenStub();
					mObserver.clearViewData();
					convertScreenFromWindowToListContent();
					sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_SHOW_TEMPLATE);
					mListView.stopAutoScroll();

					break;
				default:
					break;
				}
			} else {
				switch (action) {
				case DragObserver.DragObserverEvent.DRAG_ENTERED:
					switch (v.getId()) {
					case R.id.FrameTrashcan:
						// Entering the trash can highlights it and dims the floating screen as a
						// delete cue.
						v.setBackgroundResource(R.drawable.trashcan_grad);
						setScreenAlphaInWindow(DRAG_ALPHA);
						break;

					case R.id.ImageScreenTab:
						// Entering the screen tab registers a callback that makes the observer
						// refresh its target bounds when the helper calls it.
						sAnimationHelper.setCallback(new TemplateAndScreenListAnimationHelper.OnCallback() {
							@Override
							public void callBack() {
								mObserver.updateAllInfo();
							}
						});
						break;

					default:
						break;
					}
					break;

				case DragObserver.DragObserverEvent.DRAG_EXITED:
					// Opacity is restored on leaving any target, not only the trash can.
					setScreenAlphaInWindow(1.0f);
					switch (v.getId()) {
					case R.id.FrameTrashcan:
						v.setBackgroundColor(Color.TRANSPARENT);
						break;
					default:
						break;
					}
					break;

				case DragObserver.DragObserverEvent.DROP:
					// Round-tripping the parcel's bytes and rewinding to position 0 lets readValue
					// read the ScreenInfo written in convertScreenFromContentToWindow from the
					// start.
					Parcel parcel = e.getParcel();
					byte[] b = parcel.marshall();
					parcel.unmarshall(b, 0, b.length);
					parcel.setDataPosition(0);
					ScreenInfo screenInfo = (ScreenInfo) parcel
							.readValue(ScreenInfo.class.getClassLoader());
					// After recycle the parcel returns to the platform pool and must not be read
					// again.
					parcel.recycle();
					switch (v.getId()) {
					case R.id.FrameTrashcan:
						// Only the trash can acts on a drop; reinsertion into the list happens at
						// DRAG_END.
						dropToTrashcan(screenInfo);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * スクリーンのTouchListener
	 */
	private View.OnTouchListener mScrrenTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On ACTION_DOWN the list, the trash can and, if present, the arrow views are
			// registered as drop targets before the press reaches the observer; returning true
			// claims the gesture.
			boolean ret = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurrentScreen = v;
				ViewData vd = ViewData.build(mListView);
				mObserver.addViewData(vd);
				vd = ViewData.build(mFooterTrashCan);
				mObserver.addViewData(vd);
				// The screen list's layout has no scroll arrows, so these stay null here.
				if (mImageViewScreenDown != null && mImageViewScreenUp != null) {
					vd = ViewData.build(mImageViewScreenDown);
					mObserver.addViewData(vd);
					vd = ViewData.build(mImageViewScreenUp);
					mObserver.addViewData(vd);
				}
				mObserver.check(mCurrentScreen, event);
				ret = true;
				break;
			default:
				// Any other action forgets the pressed row and leaves the event unconsumed.
				mCurrentScreen = null;
				break;
			}
			return ret;
		}
	};
	/**
	 * スクリーンのGestureListener
	 */
	private GestureDetector.OnGestureListener mScreenGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap ends any drag: the observer is reset and a floating screen is put back
			// into the list with the footer hidden.
			mObserver.reset();
			if (mCurrentWindowScreen != null) {
				convertScreenFromWindowToListContent();
				sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_HIDE);
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	/**
	 * ルートのDispatchTouchListener
	 */
	private View.OnTouchListener mRootDispatchTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Footer auto-hide: while hidden any touch shows it at once and cancels a pending
			// hide; while shown, finger-up schedules a hide after 5000 ms and other actions cancel
			// it, so it stays up during contact.
			if (!sAnimationHelper.isShowFooter()) {
				mUIHandler.removeMessages(2);
				mUIHandler.sendEmptyMessage(0);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mUIHandler.sendEmptyMessageDelayed(2, 5000);
			} else {
				mUIHandler.removeMessages(2);
			}

			// A true result from the detector is a single tap that already ended the drag, so
			// targets are cleared; otherwise single-pointer events feed the observer against the
			// floating view, and multi-touch falls through.
			boolean result = mGestureDetector.onTouchEvent(event);
			if (mCurrentWindowScreen != null) {
				int pntCnt = event.getPointerCount();
				if (pntCnt == 1) {
					if (result) {
						mObserver.clearViewData();
					} else {
						mObserver.check(mCurrentWindowScreen, event);
					}
					return true;
				}
			}
			return false;
		}
	};

	private static Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 hides the footer and message 0 shows it, each only if that changes the
			// state; both kinds are then purged so queued toggles do not pile up.
			if (msg.what == 2 && sAnimationHelper.isShowFooter()) {
				sAnimationHelper.showFooter(false, false);
			} else if (msg.what == 0 && !sAnimationHelper.isShowFooter()) {
				sAnimationHelper.showFooter(true, true);
			}
			removeMessages(2);
			removeMessages(0);
			super.handleMessage(msg);
		}
	};

	private void initListView() {
		// The adapter starts empty; onResume fills it through loadScreenList.
		ArrayList<ScreenInfo> list = new ArrayList<ScreenInfo>();
		mScreenListAdapter = new ScreenListAdapter(this, list);
		mListView.setAdapter(mScreenListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * List内のViewを更新する
	 */
	private void updateListView() {
		// Reloads from storage and replays the list's layout animation.
		loadScreenList();
		mListView.startLayoutAnimation();
	}

	/**
	 * Screenの追加を行う
	 */
	private void addScreen() {
		DialogUtils.createScreenInfoNewDialog(ArrangeScreenActivity.this,
				new DialogUtils.DialogUtilsCallback<String>() {
					@Override
					public void callback(String obj) {
						ScreenInfo info = new ScreenInfo(obj);
						// The screen is stored first; -1 means the insert failed, which is only
						// logged and leaves the list unchanged.
						long lastInsertId = mScreenDaoPipe.insert(info);
						if (lastInsertId != -1) {
							// The generated id is set before the screen enters the list so later
							// updates and deletes can find it.
							info.setScreenId(lastInsertId);
							mScreenList.add(info);
							mScreenListAdapter.notifyDataSetChanged();
						} else {
							LogPlus.e("Failed add screen");
						}
					}
				}).show();
	}

	/**
	 * ListViewに表示するScreenListロード
	 */
	private void loadScreenList() {
		mScreenList = new ScreenList();
		// The list comes back in stored sort order and is handed to both the ScreenList and the
		// adapter.
		ArrayList<ScreenInfo> list = mScreenDaoPipe.selectBySort();
		mScreenList.setArrayList(list);
		mScreenListAdapter.setScreenInfoList(list);
		mScreenListAdapter.notifyDataSetChanged();
	}

	/**
	 * onPauseイベント処理
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Content→Windowの画面切り替え
	 * 
	 * @param position
	 */
	private void convertScreenFromContentToWindow(int position) {
		// A view that is no row of the list, such as the screen already in the window, is not
		// lifted again.
		if (mCurrentScreen == null || position == AdapterView.INVALID_POSITION) {
			return;
		}
		Rect r = new Rect();
		mCurrentScreen.getGlobalVisibleRect(r);
		// The global rect includes the status bar, so its height is subtracted to get window
		// coordinates; x stays 0 because the floating view spans the list width.
		int y = r.top - getStatusbarHeight();
		int x = 0;
		// The row leaves the adapter data, yet the same position is marked hovered and given a
		// stub of the row's height, so the list keeps a gap where the row was.
		mScreenListAdapter.getScreenInfoList().remove(position);

		mScreenListAdapter.resetHoveredPosition();
		mScreenListAdapter.checkHoveredPositionIfHaveADifference(position);
		mScreenListAdapter.notifyDatasetChangedWithResizePosition(position,
				r.height());

		// ドラッグ用のダミー情報
		DummyScreenInfo info = new DummyScreenInfo(
				((ScreenLayout) mCurrentScreen).getScreen(), x, y);
		info.setDummyWidth(mListView.getWidth());
		info.setDummyX(x);
		info.setDummyY(y);

		// The visible rect height is 0 for a row scrolled out of view; the dummy height is used
		// then.
		int height = r.height() != 0 ? r.height() : info.getDummyHeight();

		mCurrentWindowScreen = FreeLayoutUtils.createScreenLayout(
				ArrangeScreenActivity.this, info, mScrrenTouchListener);
		((ScreenLayout) mCurrentWindowScreen).resize(info.getDummyWidth(),
				height);
		WindowManager.LayoutParams params = FreeLayoutUtils
				.getWindowLayoutParams(info.getDummyX(), info.getDummyY(),
						mListView.getWidth(), height);
		if (mCurrentWindowScreen instanceof ScreenLayout) {
			ScreenInfo screen = ((ScreenLayout) mCurrentWindowScreen)
					.getScreen();
			Parcel parcel = Parcel.obtain();
			// The screen travels with the observer as a parcel and is read back on DROP.
			parcel.writeValue(screen);
			mObserver.setContentParcel(parcel);
		}
		// Cleared before the view is added, so a repeated drag event cannot lift a second copy.
		mCurrentScreen = null;
		getWindowManager().addView(mCurrentWindowScreen, params);
	}

	public int getStatusbarHeight() {
		Rect rect = new Rect();
		Window window = getWindow();
		// The top of the decor view's visible display frame equals the status bar height.
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	private void removeScreenFromList(long id) {
		List<ScreenInfo> list = mScreenListAdapter.getScreenInfoList();
		// Removes only the first entry with the id; if none matches, only the refresh happens.
		for (int i = 0, size = list.size(); i < size; i++) {
			if (id == list.get(i).getScreenId()) {
				list.remove(i);
				break;
			}
		}
		mScreenListAdapter.notifyDataSetChanged();
	}

	private void removeCurrentScreenStub() {
		if (mCurrentScreenStub == null) {
			return;
		}
		mCurrentScreenStub = null;
	}

	/**
	 * WindowViewのスクリーンの位置を移動
	 * 
	 * @param x
	 * @param y
	 */
	private void moveScreenInWindow(int x, int y) {
		if (mCurrentWindowScreen == null) {
			return;
		}
		if (mGridMovementEnabled == true) {
			// Java's remainder keeps the sign of the dividend, so 57 snaps to 40 and -7 snaps to 0
			// with a step of 20.
			x -= x % GRID_MOVEMENT_VAL;
			y -= y % GRID_MOVEMENT_VAL;
		}
		FreeLayoutUtils.resizeScreen(getWindowManager(), mCurrentWindowScreen,
				x, y);
	}

	/**
	 * ListItemのアニメーション処理を実行
	 * 
	 * @param position
	 *            現在Hoverされている位置
	 * @param prePosition
	 *            前回Hoverされていた位置
	 * @param height
	 *            アニメーションの開始、終了に伴う高さ
	 * @param isImmediately
	 *            アニメーションせずに即座に反映するか
	 */
	public void doCellAnimation(int position, int prePosition,
			final int height, boolean isImmediately) {
		// Lets the adapter honor stub heights during the drag;
		// convertScreenFromWindowToListContent turns this off again.
		mScreenListAdapter.canResizeStubCellHeight(true);
		// Child index is the adapter position minus the first visible position; rows off screen
		// give null and are skipped.
		View cell = mListView.getChildAt(position
				- mListView.getFirstVisiblePosition());
		if (cell != null) {
			final View expandCell = cell.findViewById(ScreenLayout.STUB_ID);
			if (isImmediately) {
				// 一気に広げる
				changeCellItemSize(expandCell, height);
			} else {
				if (expandCell != null) {
					// 徐々に広げる
					expandCell.clearAnimation();
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(
								float interpolatedTime, Transformation t) {
							super.applyTransformation(interpolatedTime, t);

							// Grows the stub from 0 to height; with height 120 an interpolated
							// time of 0.5 gives 60, and DecelerateInterpolator front-loads the
							// growth.
							changeCellItemSize(expandCell,
									(int) (height * interpolatedTime));
						}
					};
					animation.setDuration(SCREEN_SCROLL_DURATION);
					animation.setInterpolator(new DecelerateInterpolator());
					expandCell.startAnimation(animation);
					expandCell.requestLayout();
				}
			}
		}

		// The previously hovered row's stub shrinks over the same duration; with height 120 at
		// time 0.25 it is 90.
		cell = mListView.getChildAt(prePosition
				- mListView.getFirstVisiblePosition());
		if (cell != null) {
			final View shrinkCell = cell.findViewById(ScreenLayout.STUB_ID);
			if (isImmediately) {
				// 一気に狭める
				changeCellItemSize(shrinkCell, 0);
			} else {
				if (shrinkCell != null) {
					// 徐々に狭める
					shrinkCell.clearAnimation();
					Animation animation = new Animation() {
						@Override
						protected void applyTransformation(
								float interpolatedTime, Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							changeCellItemSize(shrinkCell,
									(int) (height - height * interpolatedTime));
						}
					};
					if (isImmediately) {
						animation.setDuration(0);
					} else {
						animation.setDuration(SCREEN_SCROLL_DURATION);
					}
					animation.setInterpolator(new DecelerateInterpolator());
					shrinkCell.startAnimation(animation);
					shrinkCell.requestLayout();
				}
			}
		}
	}

	/**
	 * ListView内のItemの大きさ変更
	 * 
	 * @param v
	 *            変更対象のView
	 * @param height
	 *            高さ
	 */
	private void changeCellItemSize(View v, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// The new height takes effect at the next layout pass.
		params.height = height;
		v.setLayoutParams(params);
	}

	/**
	 * Window→Contentへ画面切り替え
	 */
	private void convertScreenFromWindowToListContent() {
		mListView.setOnDispatchTouchListener(null);// WindowLayerをコンテンツにもどす時に必ずRoot感知用のTouchListenerをクリアする
		if (mCurrentWindowScreen == null) {
			return;
		}
		ScreenInfo info = ((ScreenLayout) mCurrentWindowScreen).getScreen();
		// The screen goes back at the hovered row; a hovered position outside 0..count-1, such as
		// -1, appends it at the end.
		int position = mScreenListAdapter.getHoveredPosition();
		View cell = mListView.getChildAt(position
				- mListView.getFirstVisiblePosition());
		if (cell != null) {
			View toggleView = cell.findViewById(ScreenLayout.STUB_ID);
			if (toggleView != null) {
				// The gap under the hovered row is closed before the screen fills that slot.
				changeCellItemSize(toggleView, 0);
			}
		}
		if (position >= 0 && position < mScreenListAdapter.getCount()) {
			mScreenListAdapter.getScreenInfoList().add(position, info);
		} else {
			mScreenListAdapter.getScreenInfoList().add(info);
		}
		mScreenListAdapter.canResizeStubCellHeight(false);
		mScreenListAdapter.notifyDataSetChanged();
		// The view must be removed from the WindowManager before the reference is dropped.
		getWindowManager().removeView(mCurrentWindowScreen);
		mCurrentWindowScreen = null;
		// The adapter order after reinsertion becomes the stored sort order.
		mScreenDaoPipe.updateSortOrder(mScreenListAdapter.getScreenInfoList());
	}

	/**
	 * 透過設定
	 * 
	 * @param alpha
	 */
	private void setScreenAlphaInWindow(float alpha) {
		if (mCurrentWindowScreen == null) {
			return;
		}
		WindowManager.LayoutParams curParams = (WindowManager.LayoutParams) mCurrentWindowScreen
				.getLayoutParams();
		// The alpha lives in the window layout params, so updateViewLayout is needed for it to
		// take effect.
		curParams.alpha = alpha;
		getWindowManager().updateViewLayout(mCurrentWindowScreen, curParams);
	}

	/**
	 * ゴミ箱へドロップする処理
	 * 
	 * @param info
	 */
	private void dropToTrashcan(final ScreenInfo info) {
		// The last remaining screen cannot be deleted; a toast explains why and no dialog opens.
		if (mScreenList.getArrayList().size() <= 1) {
			String text = getResources()
					.getString(R.string.cannot_delete_screen);
			Toast.makeText(ArrangeScreenActivity.this, text, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		DialogUtils.createDeleteScreenConfirmDialog(this,
				new DialogUtils.DialogUtilsCallback<Void>() {
					@Override
					public void callback(Void obj) {
						// Runs only on confirmation; the adapter entry goes first, then storage.
						removeScreenFromList(info.getScreenId());
						deleteScreenInfo(info.getScreenId());
					}
				}).show();
	}

	/**
	 * スクリーンの削除を行う
	 * 
	 * @param info
	 */
	private void deleteScreenInfo(long screenId) {
		NoteDaoPipe noteDaoPipe = new NoteDaoPipe(
				getApplicationContext());
		StickyWidgetManager widgetManager = new StickyWidgetManager(
				getApplicationContext());
		// Notes are read before the screen is deleted so their ids are still available for the
		// widget broadcasts.
		ArrayList<NoteInfo> noteList = noteDaoPipe
				.select(screenId);
		for (NoteInfo noteInfo : noteList) {
			widgetManager.sendBroadcast4RemoveWidgetData(noteInfo
					.getId());
		}
		// Deletes the screen together with its notes in storage.
		mScreenDaoPipe.deleteAlsoStickies(screenId);
	}

	/**
	 * Viewのセットアップを行う
	 */
	private void setupViews() {
		mRelativeRoot = findViewById(R.id.RelativeRoot);
		// The root's dispatch listener drives footer auto-hide and forwards touches to the
		// observer during a drag.
		mRelativeRoot.setOnDispatchTouchListener(mRootDispatchTouchListener);
		mListView = findViewById(R.id.list);
		// The observer reports every drag event to mDragListener.
		mObserver = new DragObserver(mDragListener);
		mFooterTrashCan = findViewById(R.id.FrameTrashcan);
		sAnimationHelper.init(mRelativeRoot);
		mTextToast = findViewById(R.id.TextToast);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_list);
		// Managers and the gesture detector are created before setupViews and initListView, whose
		// listeners use them.
		mPrefManager = new StickyPreferenceManager(this);
		mScreenDaoPipe = new ScreenDaoPipe(this);
		mDisplayUtils = new DisplayUtils(this.getApplicationContext());
		mGestureDetector = new GestureDetector(this, mScreenGestureListener);

		setupViews();
		initListView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The fade layout animation depends on the stored preference.
		if (mPrefManager.getAnimationEnabled()) {
			mListView.setLayoutAnimation(StickyAnimation
					.getLayoutFadeAnimation());
			mListView.startLayoutAnimation();
		} else {
			mListView.setLayoutAnimation(null);
		}

		// Reloading on each resume picks up changes made elsewhere.
		loadScreenList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.screen_list_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.item_add_screen:
			addScreen();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the last list position opens no dialog; otherwise the position is recorded for
		// the dialog callbacks.
		if (position != mListView.getCount() - 1) {
			ScreenInfo info = mScreenListAdapter
					.getScreenInfoList().get(position);
			mScreenList.setSelectedPosition(position);
			DialogUtils.createScreenInfoDialog(this, info.getName(),
					mEditScreenPositiveCallback, mEditScreenNeutralCallback)
					.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v,
			int position, long id) {
		// A long click at a position equal to the adapter count starts no drag; true is still
		// returned, so no click follows.
		if (position != mScreenListAdapter.getCount()) {
			mCurrentScreen = v;
			Rect hitRect = new Rect();
			v.getHitRect(hitRect);
			MotionEvent e = ((DispatchableListView) adapter)
					.getLastMotionEvent();
			// x comes from the list-relative touch, y from the raw screen touch minus the row top
			// and status bar height.
			mOriginX = (int) e.getX();
			mOriginY = (int) e.getRawY() - hitRect.top - getStatusbarHeight();
			convertScreenFromContentToWindow(position);
			sAnimationHelper.setFooterState(TemplateAndScreenListAnimationHelper.FOOTER_STATE_SHOW_TRASHCAN);
			ViewData vd = ViewData.build(mFooterTrashCan);
			mObserver.addViewData(vd);
			// Routing the list's touches through the root listener lets the following moves drive
			// the drag; reinsertion clears this listener again.
			mListView.setOnDispatchTouchListener(mRootDispatchTouchListener);
		}
		return true;
	}
}
