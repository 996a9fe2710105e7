/*
 * Draws the color picker's flag, kept always visible, as an image tinted with the picked color's
 * RGB, while its alpha channel is applied separately as the image's opacity.
 */
package me.ralratia.sticky;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.flag.FlagView;

class CustomFlag extends FlagView {
    private ImageView imageView;

    public CustomFlag(Context context, int layout) {
        super(context, layout);

        imageView = findViewById(R.id.flag_color_pick);

        setFlagMode(FlagMode.ALWAYS);
    }

    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        int[] argb = colorEnvelope.getArgb();

        // argb holds alpha, red, green, blue in that order; the tint is built opaque and alpha 128
        // becomes about 0.50 opacity.
        imageView.setImageTintList(ColorStateList.valueOf(Color.rgb(argb[1], argb[2], argb[3])));
        imageView.setAlpha(argb[0] / 255.0f);
    }
}
