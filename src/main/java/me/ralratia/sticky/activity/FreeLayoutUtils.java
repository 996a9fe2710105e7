/*
 * Static helpers for overlay windows: they set the position and size of views already added to a
 * WindowManager, build WindowManager and RelativeLayout params, create note and screen layouts
 * wired to a touch listener, and rescale x positions between orientations. setWindowInfo stores
 * the display width, height and orientation in static fields that calibratePositionX reads; until
 * it has run the size fields are 0 and calibratePositionX returns x unchanged.
 */
package me.ralratia.sticky.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import me.ralratia.sticky.R;
import me.ralratia.sticky.common.NoteLayout;
import me.ralratia.sticky.common.ScreenLayout;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;

class FreeLayoutUtils {
    
    /**
     * Lower bounds that resizeNote applies to a nonzero width and height.
     */
    public static final int MINIMUM_WIDTH = 100;
    public static final int MINIMUM_HEIGHT = 50;
    
    /**
     * for saving meta information of current window, used for position calibration
     */
    static int sWidth = 0;
    static int sHeight = 0;
    static int sOrientation = 0;

    /**
     * Utility method for moving screen.
     * Configuration of position only.
     * @param manager WindowManager
     * @param view screen view
     * @param x position in x-axis
     * @param y position in y-axis
     */
    static void resizeScreen(WindowManager manager, View view, int x, int y) {
        // The view must have been added through a WindowManager, or the cast fails; only x and y
        // change and the size is kept.
        WindowManager.LayoutParams curParams = (WindowManager.LayoutParams)view.getLayoutParams();
        curParams.x = x;
        curParams.y = y;
        manager.updateViewLayout(view, curParams);
    }
    
    static void resizeNote(WindowManager manager, View view, int x, int y) {
        // Zero width and height tell the full overload to keep the current size.
        resizeNote(manager, view, x, y, 0, 0);
    }
    
    static WindowManager.LayoutParams getLayoutParam(WindowManager manager, View view) {
        return (WindowManager.LayoutParams)view.getLayoutParams();
    }
    
    static void resizeNote(WindowManager manager, View view,int x, int y, int width, int height) {
        WindowManager.LayoutParams curParams = (WindowManager.LayoutParams)view.getLayoutParams();
        // The child FrameContent must sit in a LinearLayout; its size is kept equal to the
        // window's.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.findViewById(R.id.FrameContent).getLayoutParams();
        
        curParams.x = x;
        curParams.y = y;
        
        // Width 0 leaves the size alone; a smaller width is raised to the minimum, so 80 becomes
        // 100.
        if (width != 0) {
        	int resizedWidth = width < MINIMUM_WIDTH ? MINIMUM_WIDTH : width;
        	curParams.width = resizedWidth;
        	params.width = resizedWidth;
        }
        // Same rule for height with a minimum of 50, so 30 becomes 50.
        if (height != 0) {
            int resizedHeight = height != 0 && height < MINIMUM_HEIGHT ? MINIMUM_HEIGHT : height;
            curParams.height = resizedHeight;
            params.height = resizedHeight;
        }
        
        manager.updateViewLayout(view, curParams);
    }
    
    static ScreenLayout createScreenLayout(Context context, ScreenInfo info, OnTouchListener listener) {
        ScreenLayout screen = new ScreenLayout(context, info);
        screen.setOnTouchListener(listener);
        return screen;
    }
    
    static NoteLayout createNoteLayout(Context context, NoteInfo info, OnTouchListener listener) {
        NoteLayout note = new NoteLayout(context);
        note.setNote(info);
        note.setOnTouchListener(listener);
        return note;
    }
    
    static NoteLayout cloneNoteLayout(NoteLayout view, OnTouchListener listener) {
        NoteLayout layout = view.clone();
        layout.setOnTouchListener(listener);
        return layout;
    }
    
    static WindowManager.LayoutParams getWindowLayoutParams(int x, int y, int width, int height){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        // These flags keep the window from taking focus or touches and let it extend past the
        // screen edges while keeping the screen on.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                       WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                       WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes x and y offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.windowAnimations = 0; // default animation
        return params;
    }
    
    static RelativeLayout.LayoutParams getRLPFromWLP(WindowManager.LayoutParams fromParams) {
        // Copies width and height; x and y become left and top margins so the same placement holds
        // inside a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fromParams);
        params.leftMargin = fromParams.x;
        params.topMargin = fromParams.y;
        return params;
    }
    
    static void updateNoteInfo(NoteInfo info, int x, int y, int width, int height) {
        info.setWidth(width);
        info.setHeight(height);
        info.setX(x);
        info.setY(y);
    }

    /**
     * Saves information about current window.
     * @param activity activity started
     */
    static void setWindowInfo(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        sWidth = display.getWidth();
        sHeight = display.getHeight();
        
        sOrientation = activity.getResources().getConfiguration().orientation;
    }
    
    static int calibratePositionX(int x, boolean portrait2landscape) {
        // Skipped while the size is unknown, which also avoids dividing by zero.
        if (sWidth != 0 && sHeight != 0) {
            // Scales x by the ratio of the two display sides: with sWidth 480 and sHeight 800, x
            // 240 gives 400 going to landscape and 144 going to portrait; the cast truncates.
            if (portrait2landscape) {
                // portrait -> landscape
                x = (int) (((float) x / sWidth) * sHeight);
            } else {
                // landscape -> portrait
                x = (int) (((float) x / sHeight) * sWidth);
            }
        }
        return x;
    }
}
