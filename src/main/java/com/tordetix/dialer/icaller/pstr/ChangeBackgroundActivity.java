/*
 * Shows a grid of background drawables, two per row, with a native ad placed above or beside it by
 * the layout. onCreate binds the recycler, starts the ad request, fills backgroundIds through
 * ContactUtils and gives that list to BackgroundAdapter. The ad views are filled later, from the
 * listener callback, and the ad is released in onDestroy whether or not it ever loaded.
 */
package com.tordetix.dialer.icaller.pstr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.adapters.BackgroundAdapter;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeBackgroundActivity extends AppCompatActivity
{

    /**
     * Set by bindRecycler; null until onCreate has called it after setContentView.
     */
    RecyclerView backgroundRecycler;
    /**
     * Drawable resource ids filled by ContactUtils.loadBackgroundIds; the same list instance is
     * passed to the adapter as the grid's data.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<>();
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    /**
     * Inflated from native_ad_layout inside onAdLoaded; the icon, title, media, body and
     * call-to-action views are all looked up inside it, not on the activity.
     */
    private LinearLayout adView;

    /**
     * Creates the native ad and its listener. The ad layout is inflated only when the listener's
     * onAdLoaded callback runs, so adContainer and adView stay null until then.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            // Called once the native ad has loaded; fills the ad layout
            @Override
            public void onAdLoaded(Ad ad) {
                adContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(ChangeBackgroundActivity.this);
                // Add the ad view to your activity layout
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                // Inflating with attachToRoot false and then calling addView attaches the ad
                // layout once, as a child of adContainer.
                adContainer.addView(adView);


                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // The icon image is fetched and set by the ads library; the media view is handed
                // the whole ad object instead of an image.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(nativeAd);
                // Add the AdChoices icon
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(ChangeBackgroundActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews =new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole adContainer is registered with the ad, but only the title and
                // call-to-action views respond to clicks.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);

            }

            // Load errors, clicks and impressions are ignored, so after a failed load the ad
            // container stays empty and the grid still works.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        });
        // loadAd only starts the request; onAdLoaded above runs when it completes.
        nativeAd.loadAd();
    }



    /**
     * Must run after setContentView, since it looks the recycler up in the inflated layout.
     */
    private void bindRecycler(ChangeBackgroundActivity activity)
    {
        backgroundRecycler=(RecyclerView)activity.findViewById(R.id.backgroundrecycler);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        bindRecycler(ChangeBackgroundActivity.this);
        loadNativeAd();

        // The list is filled before it is handed to the adapter.
        ContactUtils.loadBackgroundIds(backgroundIds);

        // setHasFixedSize tells RecyclerView that changes to its items do not change the
        // recycler's own size.
        backgroundRecycler.setHasFixedSize(true);
        // Two columns: for example, seven backgrounds take four rows, the last row holding one
        // cell.
        backgroundRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(backgroundIds);
        backgroundRecycler.setAdapter(backgroundAdapter);
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed whether or not it finished loading.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

}
