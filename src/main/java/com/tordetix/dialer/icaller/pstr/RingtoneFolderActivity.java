/*
 * Lists the music albums from the external media store in a vertical list, with a native ad block
 * that is filled in once the ad loads. onCreate binds the recycler, starts the native ad request,
 * queries album ids and names, and passes the cursor to RingtoneAdapter. The ad listener inflates
 * and fills the ad layout only when the load succeeds. onDestroy destroys the ad and closes the
 * cursor, which the activity keeps open for its whole life.
 */
package com.tordetix.dialer.icaller.pstr;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import com.tordetix.dialer.icaller.pstr.adapter.RingtoneAdapter;

import java.util.ArrayList;
import java.util.List;

public class RingtoneFolderActivity extends AppCompatActivity {

    RecyclerView ringtoneRecycler;

    private NativeAd nativeAd;

    private LinearLayout adContainer;

    private LinearLayout adView;

    /**
     * The adapter reads rows from this cursor while the list is on screen, so it must stay open
     * until onDestroy closes it.
     */
    private Cursor cursor;

    private void initViews() {

    }

    /**
     * Loading is asynchronous. Nothing is added to the screen until onAdLoaded runs, and onError
     * leaves the container empty.
     */
    private void loadNativeAd() {
        this.nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater layoutInflater = LayoutInflater.from(RingtoneFolderActivity.this);
                // Inflated with attachToRoot false and then added explicitly, so the ad layout
                // becomes a child of native_ad_container.
                adView = (LinearLayout) layoutInflater.inflate(R.layout.native_ad_layout, adContainer, false);
                adContainer.addView(adView);
                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                // The text fields come straight from the loaded ad, the SDK downloads and sets the
                // icon, and the media view is bound to the ad itself.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                // The AdChoices view goes into its own container, looked up in the activity layout
                // rather than in the inflated ad.
                AdChoicesView adChoicesView = new AdChoicesView(RingtoneFolderActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                // Only the title and the call-to-action button are made clickable, while the whole
                // container is registered as the ad's view.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
    }

    private void bindViews(RingtoneFolderActivity activity) {
        this.ringtoneRecycler = (RecyclerView) activity.findViewById(R.id.rintonefolderrecycler);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ringtone_folder);
        bindViews(this);
        initViews();
        loadNativeAd();
        // Only the album id and the album name are queried. The cursor is handed to the adapter
        // and closed in onDestroy. The query may return null when no external media provider is
        // available.
        String[] projection = new String[]{"_id", "album"};
        this.cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
        this.ringtoneRecycler.setHasFixedSize(true);
        this.ringtoneRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        RingtoneAdapter ringtoneAdapter = new RingtoneAdapter(cursor);
        this.ringtoneRecycler.setAdapter(ringtoneAdapter);
    }

    @Override
    protected void onDestroy() {
        // Ad and cursor are released before super.onDestroy. The cursor check covers a media query
        // that returned null.
        if (this.nativeAd != null)
            this.nativeAd.destroy();
        if (this.cursor != null)
            this.cursor.close();
        super.onDestroy();
    }
}
