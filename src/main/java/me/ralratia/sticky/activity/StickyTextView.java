package me.ralratia.sticky.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * テキストビュークラス.
 * 背景を透明にし、余白を設定する.
 */
public class StickyTextView extends TextView {

	/**
	 * コンストラクタ.
	 *
	 * @param context
	 * @param attrs
	 */
	public StickyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor calls init, so views made in code and views inflated from XML look the
		// same.
		init();
	}
	/**
	 * コンストラクタ.
	 *
	 * @param context
	 */
	public StickyTextView(Context context) {
		super(context);
		init();
	}
	/**
	 * コンストラクタ.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public StickyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * 初期化する.
	 */
	public void init(){
		// Transparent, so the content's tinted background shows through the text. Padding is in
		// pixels: 10 left, 4 top, 15 right, 0 bottom.
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(10, 4, 15, 0);
	}
}
