/*
 * Stand-in for the ad network's banner view, which is not served here: it takes the banner's place
 * in the layout and accepts a request, and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
