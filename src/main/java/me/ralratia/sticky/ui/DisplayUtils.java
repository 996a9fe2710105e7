/*
 * Static helpers that convert between pixels, dp and sp using the current display metrics, and
 * read the screen size and density. They also tint a Snackbar with the app's colours and map
 * stored setting codes onto AppCompat night modes and Gravity flags. No state is kept; every
 * method reads only from the Context or preference manager passed in.
 */
package me.ralratia.sticky.ui;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.snackbar.Snackbar;

import me.ralratia.sticky.R;
import me.ralratia.sticky.storage.StickyPreferenceManager;

public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * pixel to dp
     */
    public static float pixel2dp(Context context, int pixel) {
        // Divides by the density factor; for example, 144 px at density 2.0 gives 72 dp.
        return pixel / context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp to pixel
     */
    public static int dp2pixel(Context context, float dp) {
        // The cast truncates toward zero; for example, 10.5 dp at density 1.5 is 15.75 and becomes
        // 15 px, so a round trip through pixel2dp can lose a pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * pixel to sp
     */
    public static float pixel2sp(Context context, int pixel) {
        // scaledDensity includes the user's font scale, so the sp result changes with the system
        // text-size setting, unlike pixel2dp.
        return (pixel / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * sp to pixel
     */
    public static int sp2pixel(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Apply Snackbar theme
     */
    public static void applySnackbarTheme(Snackbar snackbar, Context context) {
        // Colours are resolved against the context's theme, so themed colour resources pick up the
        // current day or night values.
        snackbar.setBackgroundTint(context.getResources().getColor(R.color.colorPrimary, context.getTheme()));
        snackbar.setTextColor(context.getResources().getColor(R.color.textPrimary, context.getTheme()));
        snackbar.setActionTextColor(context.getResources().getColor(R.color.colorAccent, context.getTheme()));
    }

    /**
     * Returns display width in pixel
     */
    public static int getDisplayWidthInPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns display height in pixel
     */
    public static int getDisplayHeightInPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns display dpi
     */
    public static int getDisplayDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }


    /**
     * Codes accepted by changeDayNightTheme, where THEME_DEVICE follows the system setting.
     */
    public static final int THEME_DEVICE = 0;
    public static final int THEME_LIGHT = 1;
    public static final int THEME_DARK = 2;

    /**
     * Returns the given text size plus the default text size from preferences
     *
     * @param textSize DP if PX is REQUIRED, call #sp2pixel
     */
    public static float getDisplayTextSize(float textSize, StickyPreferenceManager manager) {
        // Plain addition of the stored default; for example, a note size of 4 with a default of 14
        // gives 18, which callers pass to setTextSize.
        return textSize + manager.getDefaultTextSize();
    }

    /**
     * Change day night theme; unknown values are ignored
     */
    public static void changeDayNightTheme(int theme) {
        // setDefaultNightMode applies app-wide. Codes outside the three constants leave the
        // current mode untouched.
        switch (theme) {
            case DisplayUtils.THEME_LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DisplayUtils.THEME_DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case DisplayUtils.THEME_DEVICE:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same alignment codes as the widget builders: 1 centres, 2 right-aligns, and 0 or
     * any other value left-aligns.
     */
    public static final int convertAlign2Gravity(int align) {
        switch (align) {
            case 1: {
                return Gravity.CENTER;
            }
            case 2: {
                // Left and right alignment are also centred vertically, matching the full centring
                // of case 1 on the vertical axis.
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
            default:
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }
}
