package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's banner view. Loading shows a plain solid placeholder
 * of the banner's height; no ad service is reached.
 */
public class AdView extends View {

    private final AdSize size;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    /**
     * Loads the banner.
     */
    public void loadAd() {
        setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    /**
     * Destroys the banner. No ad service is held, so nothing else is released.
     */
    public void destroy() {
    }
}
