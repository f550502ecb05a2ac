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
     * Loads the ad.
     */
    public void b() {
        listener.a(this);
    }

    /**
     * Destroys the ad: no callback reaches the listener after this.
     */
    public void c() {
        listener = null;
    }

    /** The icon. */
    public Drawable e() {
        return new ColorDrawable(Color.rgb(255, 193, 7));
    }

    /** The title. */
    public String g() {
        return "Sponsored";
    }

    /** The body. */
    public String h() {
        return "Ad placeholder";
    }

    /** The call to action. */
    public String i() {
        return "Open";
    }

    /** The social context. */
    public String j() {
        return "Ad";
    }

    public static void downloadAndDisplayImage(Drawable image, ImageView view) {
        view.setImageDrawable(image);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
