/*
 * Reads the display density, window size in pixels and orientation from a context once, at
 * construction, and converts between dp and pixels using that density.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * ディスプレイのDPIを処理するクラス.
 */
public class DisplayUtils {

	private final float mDensity;
	private final DisplayMetrics mOutMetrics;
	private final Configuration mConfiguration;

	public DisplayUtils(Context context) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		mDensity = metrics.density;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Filled only once here, so the width and height do not follow later rotations.
		mOutMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mOutMetrics);

		mConfiguration = res.getConfiguration();
	}

	/**
	 * Multiplies by density: at 2.0, 16 dp gives 32 px.
	 */
	public float dp2px(float dp) {
		return dp * mDensity;
	}

	/**
	 * Float division, so 45 px at density 2.0 gives 22.5 dp rather than a rounded value.
	 */
	public float px2dp(int px) {
		return px / mDensity;
	}

	public int getDisplayWidth() {
		return mOutMetrics.widthPixels;
	}

	public int getDisplayHeight() {
		return mOutMetrics.heightPixels;
	}

	public float getDensity() {
		return mDensity;
	}

	/**
	 * Only ORIENTATION_LANDSCAPE returns true; portrait and undefined orientations return false.
	 */
	public boolean isLandscape() {
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}
}
