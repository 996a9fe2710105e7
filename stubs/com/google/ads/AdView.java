// A stand-in for the old AdMob SDK's com.google.ads.AdView (that SDK is served by no registry):
// a View a layout can hold; it shows no ad and requests none.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
