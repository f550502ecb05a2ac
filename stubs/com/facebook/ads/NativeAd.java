package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for Facebook Audience Network's native ad. Loading reports the ad as loaded at once,
 * with plain placeholder texts and icon; no ad service is reached.
 */
public class NativeAd implements Ad {

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back before returning; Audience Network calls back only after a network load.
     */
    public void loadAd() {
        listener.onAdLoaded(this);
    }

    /**
     * Destroys the ad: no callback reaches the listener after this.
     */
    public void destroy() {
        listener = null;
    }

    public Drawable getAdIcon() {
        return new ColorDrawable(Color.rgb(255, 193, 7));
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Ad placeholder";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "Ad";
    }

    public static void downloadAndDisplayImage(Drawable image, ImageView view) {
        view.setImageDrawable(image);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
