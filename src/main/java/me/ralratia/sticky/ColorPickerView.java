package me.ralratia.sticky;

import android.content.Context;
import android.util.AttributeSet;

import com.skydoves.colorpickerview.listeners.ColorListener;

/**
 * The colour picker of StickyColorDialog (layout edit_color, id colorpicker). The picking is done
 * by the skydoves ColorPickerView; this class gives it the calls the dialog makes.
 */
public class ColorPickerView extends com.skydoves.colorpickerview.ColorPickerView {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int color) {
        setInitialColor(color);
    }

    public void setColor(int color) {
        try {
            selectByHsvColor(color);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                // Only the user's picks are passed on, not setColor's own echo.
                if (fromUser) listener.onColorChanged(color);
            }
        });
    }
}
