/*
 * Shows the in-call screen for an outgoing call: the number from the launching intent, the
 * matching contact name and photo, a running timer and a background chosen by a stored index.
 * onCreate reads the number, binds the views, loads a banner ad when online, fills the background
 * list and registers a call-state listener that only logs. onResume refreshes the caller details
 * and starts the timer each time the screen returns, and onDestroy frees the ad and unregisters
 * the listener. The buttons end the call, switch speaker and microphone through AudioManager, or
 * open the dialer or the phone contact picker.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OutgoingCallActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView loudspeakerButton, dialpadButton, contactButton, muteButton, declineButton;

    CircleImageView callerImage;

    TextView callerNameView, callerNumberView;

    Chronometer callTimer;

    LinearLayout topDownLayout;

    FrameLayout topFrameLayout;

    /**
     * Photo URI of the matched contact, or null when ContactUtils finds none; onResume sets it
     * again on every resume.
     */
    Uri contactUri = null;

    String phoneNumber;

    private com.facebook.ads.AdView bannerAd;

    private PhoneStateListener mStateListener;

    /**
     * Drawable ids filled by ContactUtils.loadBackgroundIds in onCreate. onResume indexes this
     * list with the stored background index, so that index must be a valid position in it.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<>();

    private void setClickListeners() {
        this.declineButton.setOnClickListener(this);
        this.loudspeakerButton.setOnClickListener(this);
        this.dialpadButton.setOnClickListener(this);
        this.contactButton.setOnClickListener(this);
        this.muteButton.setOnClickListener(this);
    }

    private void bindViews(OutgoingCallActivity activity) {
        this.declineButton = (ImageView) activity.findViewById(R.id.imgdecline);
        this.callerImage = (CircleImageView) activity.findViewById(R.id.callerimage);
        this.callerNameView = (TextView) activity.findViewById(R.id.lblcallername);
        this.callerNumberView = (TextView) activity.findViewById(R.id.lblcallernumber);
        this.callTimer = (Chronometer) activity.findViewById(R.id.lblcalltimer);
        this.topDownLayout = (LinearLayout) activity.findViewById(R.id.topdownlayout);
        this.topFrameLayout = (FrameLayout) activity.findViewById(R.id.topframayout);
        this.loudspeakerButton = (ImageView) activity.findViewById(R.id.imgloudspeaker);
        this.dialpadButton = (ImageView) activity.findViewById(R.id.imgdialpad);
        this.contactButton = (ImageView) activity.findViewById(R.id.imgcontact);
        this.muteButton = (ImageView) activity.findViewById(R.id.imgmutemicrophone);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager.getActiveNetworkInfo().isConnected());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.imgdecline:
                // The timer is stopped before the call is ended so the shown duration stays fixed;
                // the screen itself is not finished here.
                callTimer.stop();
                ContactUtils.endCall(this);
                return;
            case R.id.imgloudspeaker: {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Each tap reads the current speaker state from AudioManager and flips it, so no
                // local flag has to stay in step. The icon is set to match the new state.
                if (!audioManager.isSpeakerphoneOn()) {
                    // The in-call mode is set before the speaker or microphone is toggled.
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    loudspeakerButton.setImageResource(R.drawable.ic_loud_speaker);
                    return;
                }
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                loudspeakerButton.setImageResource(R.drawable.ic_loud_speaker_off);
                return;
            }
            case R.id.imgdialpad:
                // Opens the dialer with no number filled in.
                startActivity(new Intent("android.intent.action.DIAL"));
                return;
            case R.id.imgcontact:
                // Opens a pick list of phone numbers. It is started with startActivity, so the
                // chosen contact is never returned to this screen.
                Intent pickIntent = new Intent("android.intent.action.PICK");
                pickIntent.setType("vnd.android.cursor.dir/phone_v2");
                startActivity(pickIntent);
                return;
            case R.id.imgmutemicrophone: {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Same read-and-flip scheme as the speaker: a muted microphone is unmuted and
                // shows the on icon, otherwise it is muted and shows the off icon.
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setMicrophoneMute(false);
                    muteButton.setImageResource(R.drawable.ic_mic_on);
                    return;
                }
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setMicrophoneMute(true);
                muteButton.setImageResource(R.drawable.ic_mic_off);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_outgoing_call);
        // The launching intent must carry extras, or getExtras returns null and this line throws.
        // A missing ContactUtils.incomingNumberKey entry leaves phoneNumber null, and onResume
        // then shows and looks up null.
        this.phoneNumber = getIntent().getExtras().getString(ContactUtils.incomingNumberKey);
        bindViews(this);
        // The banner is created even when offline, so onDestroy can always destroy it; it is
        // attached and loaded only when a network is present.
        bannerAd = new com.facebook.ads.AdView(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_container);
        if (isNetworkAvailable()) {
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }
        setClickListeners();
        // Must run before onResume, which indexes this list.
        ContactUtils.loadBackgroundIds(this.backgroundIds);
        try {
            // The try keeps a thrown exception while creating or registering the listener from
            // stopping the screen. A null telephony service simply skips registration, and
            // onDestroy unregisters only when both the service and the listener exist.
            mStateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, String number) {
                    // The call states are only logged. The listener is unregistered in
                    // onDestroy.
                    if (state == TelephonyManager.CALL_STATE_RINGING)
                        Log.e("State:", "Ring");
                    else if (state == TelephonyManager.CALL_STATE_IDLE)
                        Log.e("State:", "idle");
                    else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
                        Log.e("State:", "off");

                    super.onCallStateChanged(state, number);
                }
            };
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null)
                telephony.listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        this.bannerAd.destroy();
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && this.mStateListener != null)
            telephony.listen(this.mStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the name and photo are looked up again after returning from the
        // dialer or the contact picker.
        this.callerNumberView.setText(this.phoneNumber);
        this.callerNameView.setText(ContactUtils.getContactDisplayName(this.phoneNumber, this));
        this.contactUri = ContactUtils.getContactPhotoUri(this.phoneNumber, this);
        if (this.contactUri == null) {
            this.callerImage.setImageResource(R.drawable.contact_default);
        } else {
            this.callerImage.setImageURI(this.contactUri);
        }
        // The chronometer's base is never set here, so starting it again on resume keeps counting
        // from that base rather than from zero. The "%s" format shows only the elapsed time.
        this.callTimer.start();
        this.callTimer.setFormat("%s");
        // Reads the stored index as text with default "0" and parses it; for example, a stored "2"
        // selects backgroundIds.get(2). Non-numeric text throws NumberFormatException, and an
        // index past the end of the list throws IndexOutOfBoundsException.
        this.topFrameLayout.setBackgroundResource(backgroundIds.get(Integer.parseInt(PrefsHelper.getValue(getApplicationContext(), PrefsHelper.KEY_BACKGROUND_INDEX, "0"))));
    }
}
