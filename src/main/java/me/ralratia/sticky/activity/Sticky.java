/*
 * Wraps a single StickyContent child in a frame and forwards text, size, colour and background
 * calls to it, while keeping its own creation time and the width and height it was first built
 * with. One of the init overloads must run before any forwarding method, because the child is
 * created only there and _sticky is null until then. The touch-listener setter and the other hook
 * methods have empty bodies, so touches are handled by the child view itself.
 */
package me.ralratia.sticky.activity;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 付箋を表すクラス.
 */
public class Sticky extends FrameLayout {
	/**
	 * ユーザが操作を行ったことを伝えるコールバックイベント.
	 */
	public interface OnTouchCallbackListener {
		/**
		 * Distinct codes carried in the action argument of onTouchCallback, so a receiver can tell
		 * the kinds of gesture apart.
		 */
		public static final int ACTION_DOWN = 0;
		public static final int ACTION_MOVE = 1;
		public static final int ACTION_CANCEL = 2;
		public static final int ACTION_SINGLETAPUP = 3;
		public static final int ACTION_PRE_MOVE = 4;
		
		public static final int ACTION_RESET = 5;
		
		/**
		 * ユーザからの操作.
		 */
		public void onTouchCallback(MotionEvent motionEvent, Sticky sticky, ViewGroup parentViewGroup, int action);
	}

	/**
	 * Set only through setCreateTime and stays 0 until then.
	 */
	private long _createTime;

	/**
	 * Size given to init; setScale changes the child's layout size but leaves these values as they
	 * were first set.
	 */
	private int _originalWidth;
	private int _originalHeight;

	/**
	 * Only child view, created in init; every text and background method of this class delegates
	 * to it.
	 */
	private StickyContent _sticky;

	public Sticky(Context context) {
		super(context);
	}

	public void setListener() {
	}

	public void callDialog() {
	}
	
	/**
	 * 初期化.
	 * 
	 * @param textSizeType
	 * @param originalWidth
	 * @param originalHeight
	 * @param title
	 */
	public void init(int textSizeType, int originalWidth, int originalHeight,
			CharSequence title) {
		init(originalWidth, originalHeight, title);
	}

	/**
	 * 初期化.
	 * 
	 * @param originalWidth
	 * @param originalHeight
	 * @param title
	 */
	public void init(int originalWidth, int originalHeight,
			CharSequence title) {
		_originalWidth = originalWidth;
		_originalHeight = originalHeight;
		// Example: init(200, 150, title) adds the child at 200 by 150 pixels, and the child's own
		// init then places its text view at 180 by 140 inside it.
		LayoutParams lp = new FrameLayout.LayoutParams(originalWidth,
		originalHeight);
		_sticky = new StickyContent(getContext(), 0, originalWidth, originalHeight, title);
		addView(_sticky, lp);
	}

	/**
	 * 作成時間を取得する.
	 * 
	 * @return 作成時間.
	 */
	public long getCreateTime() {
		return _createTime;
	}

	/**
	 * 作成時間を設定する.
	 * 
	 * @param createTime
	 *            作成時間.
	 */
	public void setCreateTime(long createTime) {
		_createTime = createTime;
	}

	/**
	 * テキストサイズを設定する.
	 * 
	 * @param textSize
	 *            テキストサイズ.
	 */
	public void setTextSize(float textSize) {
		_sticky.setTextSize(textSize);
	}

	/**
	 * テキストを取得する.
	 * 
	 * @return テキスト.
	 */
	public CharSequence getText() {
		return _sticky.getText();
	}

	/**
	 * 高さを取得する.
	 * 
	 * @return
	 */
	public int getOriginalHeight() {
		return _originalHeight;
	}

	/**
	 * 幅を取得する.
	 * 
	 * @return
	 */
	public int getOriginalWidth() {
		return _originalWidth;
	}

	/**
	 * 付箋のサイズを指定されたサイズにする.
	 * 
	 * @param contentWidth
	 * @param contentHeight
	 */
	public void setScale(int contentWidth, int contentHeight) {
		// The cast holds because init added the child with FrameLayout.LayoutParams; setting them
		// again makes the child lay out at the new size, for example 400 by 300 after
		// setScale(400, 300).
		LayoutParams lp = (LayoutParams) _sticky.getLayoutParams();
		lp.width = contentWidth;
		lp.height = contentHeight;
		_sticky.setLayoutParams(lp);
	}

	/**
	 * 背景を設定する.
	 * 
	 * @param alpha
	 * @param color
	 * @param shape
	 */
	public void setBackground(int alpha, int color, int shape) {
		_sticky.setBackground(alpha, color, shape);
	}

	/**
	 * 背景の透明度を設定する.
	 * @param alpha
	 */
	public void setBackgroundAlpha(int alpha) {
		_sticky.setBackgroundAlpha(alpha);
	}

	/**
	 * 背景色通し番号を取得する.
	 * @return
	 */
	public int getBackgroundColorId() {
		return _sticky.getBackgroundId();
	}

	/**
	 * 背景色色コードを取得する.
	 * @return
	 */
	public int getBackgroundColor() {
		return _sticky.getBackgroundColor();
	}

	/**
	 * 背景色を設定する.
	 * @param color 背景色色コード
	 */
	@Override
	public void setBackgroundColor(int color) {
		// Overrides the view method so the colour tints the child's background rather than this
		// frame's own, and getBackgroundColor then returns the same value.
		_sticky.setBackgroundColor(color);
	}
	
	/**
	 * テキスト色を設定する.
	 * @param color
	 */
	public void setStickyTextColor(int color) {
		_sticky.setStickyTextColor(color);
	}

	/**
	 * テキストを設定する.
	 */
	public void setStickyText(Editable text) {
		// The child keeps a String copy, so later edits to the Editable do not show until this is
		// called again.
		_sticky.setStickyText(text);
	}

	/**
	 * タッチ操作のコールバックを設定する（現在は何もしない）.
	 * 
	 * @param onTouchCallbackListener
	 * @param parentViewGroup
	 */
	public void setOnTouchCallbackListener(
			OnTouchCallbackListener onTouchCallbackListener,
			ViewGroup parentViewGroup) {
	}
}
