/*
 * Builds the visible body of a sticky note: a frame that holds one StickyTextView inset from its
 * edges, listens to its own touches and recolours its existing background drawable. Text calls go
 * straight to the text view. Background calls change the drawable already set on the frame and
 * record the colour so it can be read back. The frame consumes down events on itself so that the
 * rest of each gesture is delivered to it.
 */
package me.ralratia.sticky.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * コンテンツ部分（メモ部分).
 */
public class StickyContent extends FrameLayout implements View.OnTouchListener {

	// デフォルト色
	public static final int DEFAULT_COLOR = Color.WHITE;

	/**
	 * Created in init; every text method needs init to have run first.
	 */
	private StickyTextView _txtView;

	private ViewGroup _viewGroup;


	/**
	 * フレームレイアウト.
	 * @param context
	 */
	public StickyContent(Context context, int textSize, int originalWidth, int originalHeight,
			CharSequence title) {
		super(context);

		init(textSize, originalWidth, originalHeight, title);
	}

	/**
	 * 初期化.
	 * @param textSizeType
	 * @param originalWidth
	 * @param originalHeight
	 * @param title
	 */
	public void init(
			int textSizeType,
			int originalWidth,
			int originalHeight,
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
		// The text view is 20 pixels narrower (10 for each side) and 10 pixels shorter than the
		// frame; for a 200 by 150 note it is 180 by 140 and sits at the frame's top left.
		LayoutParams stickyLayoutParams = new LayoutParams(
				originalWidth - 10 * 2, originalHeight - 10);
		LayoutParams stickyContentLayoutParams = new LayoutParams(
				originalWidth, originalHeight);

		_txtView = new StickyTextView(getContext());
		_txtView.setText(title);

		// A parent that adds this view with its own layout params replaces these.
		setLayoutParams(stickyContentLayoutParams);

		addView(_txtView, stickyLayoutParams);

		// Registering itself means onTouch below receives this view's own events.
		setOnTouchListener(this);
	}

	/**
	 * テキスト色を設定する.
	 *
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		_txtView.setTextColor(textColor);
	}

	/**
	 * テキストサイズを設定する.
	 *
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		// Sizes in scaled pixels, so the user's font scale setting enlarges the text as well.
		_txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/**
	 * テキストを取得する.
	 *
	 * @return
	 */
	public CharSequence getText() {
		return _txtView.getText();
	}

	/**
	 * テキストを設定する.
	 *
	 * @param charSequence
	 */
	public void setText(CharSequence charSequence) {
		_txtView.setText(charSequence);
	}

	/**
	 * 矩形を取得する.
	 *
	 * @return
	 */
	public Rect getRect() {
		Rect _rect = new Rect();
		// Fills the rectangle with the part of this view visible on screen, in the root view's
		// coordinates.
		getGlobalVisibleRect(_rect);

		return _rect;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for a down event makes the framework keep sending the rest of that
		// gesture here; every other action, and events for any other view, return false so they
		// are not consumed.
		if (v == this) {
			switch (event.getAction()) {
			// 押下時はイベントを消費する
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				return true;

			default:
				break;
			}
		}
		return false;
	}

	/**
	 * 背景色の透明度を設定する.
	 *
	 * @param alpha
	 */
	public void setBackgroundAlpha(int alpha) {
		// A background drawable must already be set, as it is used directly; alpha runs from 0,
		// transparent, to 255, opaque, and any colour filter from setBackgroundColor stays on it.
		Drawable background = getBackground();
		background.setAlpha(alpha);
		setBackgroundDrawable(background);
	}

	/**
	 * 背景の形を設定する.
	 *
	 * @param shapeType
	 */
	public void setBackgroundShape(int shapeType) {
	}

	/**
	 * 背景を設定する.
	 *
	 * @param alpha
	 * @param color
	 * @param shape
	 */
	public void setBackground(int alpha, int color,
			int shape) {
	}

	/**
	 * Read back by the getters below; _currentBackgroundColor is updated by setBackgroundColor.
	 */
	private int _currentBackgroundId;
	private int _currentBackgroundColor;

	/**
	 * 背景の通し番号を取得する.
	 * @return
	 */
	public int getBackgroundId(){
		return _currentBackgroundId;
	}

	/**
	 * 背景色を取得する.
	 * @return
	 */
	public int getBackgroundColor(){
		return _currentBackgroundColor;
	}

	/**
	 * 背景色を設定する.
	 * @param color
	 */
	@Override
	public void setBackgroundColor(int color){
		// MULTIPLY multiplies each channel of the drawable by the colour's channel, so white areas
		// take the colour exactly and darker areas darken it: a grey channel of 128 under a red
		// channel of 255 stays 128. A background drawable must already be set.
		Drawable background = getBackground();
		// 乗算フィルタで背景に色を付ける
		PorterDuffColorFilter colorFilter;

		colorFilter = new PorterDuffColorFilter(color,
		PorterDuff.Mode.MULTIPLY);
		background.setColorFilter(colorFilter);
		setBackgroundDrawable(background);

		// Stored after the filter is applied, so getBackgroundColor returns the last colour
		// applied.
		_currentBackgroundColor = color;
	}

	/**
	 * テキスト色を設定する.
	 * @param color
	 */
	public void setStickyTextColor(int color){
		_txtView.setTextColor(color);
	}

	/**
	 * テキストを設定する.
	 * @param text
	 */
	public void setStickyText(Editable text){
		// toString copies the current characters and drops any spans on the Editable.
		_txtView.setText(text.toString());
	}
}
