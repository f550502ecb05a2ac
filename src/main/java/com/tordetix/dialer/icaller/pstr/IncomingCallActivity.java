/*
 * Incoming call screen. onCreate reads the caller's number from the intent, binds views, loads a
 * banner ad when a network is connected, loads background ids and registers a call-state listener.
 * onResume fills in the number, contact name, photo and chosen background each time the screen
 * comes back. Accept answers the call, through the telecom media session on Lollipop and later or
 * by broadcasting headset-hook key events before that, then opens OutgoingCallActivity with the
 * same number; decline hands off to ContactUtils.endCall. onDestroy releases the banner and
 * unregisters the listener.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView declineButton;
    ImageView acceptButton;

    CircleImageView callerImage;
    TextView callerNameLabel;
    TextView callerNumberLabel;
    LinearLayout topDownLayout;
    FrameLayout topFrameLayout;

    /**
     * Read from the incoming number extra in onCreate; shown, used for the contact lookups and
     * passed on to OutgoingCallActivity.
     */
    String phoneNumber;
    Uri callerPhotoUri = null;

    /**
     * Drawable ids indexed in onResume by the stored background preference.
     */
    private ArrayList<Integer> backgroundIds = new ArrayList<>();



    /**
     * The activity itself handles both clicks; onClick tells them apart by view id.
     */
    private void setClickListeners()
    {
        declineButton.setOnClickListener(IncomingCallActivity.this);
        acceptButton.setOnClickListener(IncomingCallActivity.this);
    }


    private void bindViews(IncomingCallActivity activity) {
        declineButton = (ImageView) activity.findViewById(R.id.imgdecline);
        acceptButton = (ImageView) activity.findViewById(R.id.imgaccept);
        callerImage = (CircleImageView) activity.findViewById(R.id.callerimage);
        callerNameLabel = (TextView) activity.findViewById(R.id.lblcallername);
        callerNumberLabel = (TextView) activity.findViewById(R.id.lblcallernumber);
        topDownLayout = (LinearLayout)activity.findViewById(R.id.topdownlayout);
        topFrameLayout = (FrameLayout)activity.findViewById(R.id.topframelayout);




    }
    private AdView bannerAd;
    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    private PhoneStateListener callStateListener;



    /**
     * A null active network returns false without the further checks; otherwise the network must
     * be both available and connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgaccept:
                // On Lollipop and later the work runs on a new thread, and startActivity and
                // finish are called from that thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Context appContext = IncomingCallActivity.this
                                        .getApplicationContext();
                                MediaSessionManager mediaSessionManager = (MediaSessionManager) appContext
                                        .getSystemService(Context.MEDIA_SESSION_SERVICE);
                                ComponentName serviceComponentName = new ComponentName(appContext,
                                        ServiceDemo.class);
                                // getActiveSessions needs the given component to be an enabled
                                // notification listener; otherwise it throws the SecurityException
                                // caught below.
                                List<MediaController> mediaControllerList = mediaSessionManager
                                        .getActiveSessions(serviceComponentName);
                                // Answer the call through the telecom media session, if there is one
                                MediaController telecomController = null;
                                for (MediaController mediaController : mediaControllerList) {
                                    if ("com.android.server.telecom".equals(mediaController
                                            .getPackageName())) {
                                        telecomController = mediaController;
                                        break;
                                    }
                                }
                                // With no telecom session, nothing is answered and the screen
                                // stays open.
                                if (telecomController == null) {
                                    return;
                                }
                                // A single ACTION_UP key event for KEYCODE_HEADSETHOOK is sent to
                                // the telecom session.
                                telecomController.dispatchMediaButtonEvent(
                                        new KeyEvent(KeyEvent.ACTION_UP,
                                                KeyEvent.KEYCODE_HEADSETHOOK));

                                Intent outgoingIntent = new Intent(getApplicationContext(), OutgoingCallActivity.class);
                                outgoingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // setFlags replaces the flags added above, so only
                                // FLAG_ACTIVITY_NEW_TASK remains.
                                outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                outgoingIntent.putExtra(ContactUtils.incomingNumberKey, phoneNumber);
                                startActivity(outgoingIntent);
                                finish();
                            } catch (SecurityException securityException) {
                                // On a SecurityException only the stack trace is printed; the call
                                // is not answered and the screen stays open.
                                securityException.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Simulate a headset button press and release to answer the call
                    Intent btnDown = new Intent("android.intent.action.MEDIA_BUTTON");
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                    btnDown.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
                    // Both broadcasts are ordered and go only to receivers holding
                    // CALL_PRIVILEGED; sending the down event before the up event forms one press.
                    sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");
                    Intent btnUp = new Intent("android.intent.action.MEDIA_BUTTON");
                    keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                    btnUp.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
                    sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");
                    // Unlike the Lollipop path, this start uses the activity context and adds no
                    // flags, and it runs whether or not the broadcasts answered the call.
                    Intent outgoingIntent = new Intent(this, OutgoingCallActivity.class);
                    outgoingIntent.putExtra(ContactUtils.incomingNumberKey, phoneNumber);
                    startActivity(outgoingIntent);
                    finish();
                }
                break;

            case R.id.imgdecline:
                // Decline only asks ContactUtils to end the call; this screen does not finish
                // itself here.
                ContactUtils.endCall(this);
                break;


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incoming_call);

        // Requires the launching intent to carry an extras bundle; getExtras returns null
        // otherwise, and reading from it would throw.
        phoneNumber = getIntent().getExtras().getString(ContactUtils.incomingNumberKey);

        bindViews(IncomingCallActivity.this);

        // The banner is created every time, so onDestroy can destroy it without a null check, but
        // it is only added to the layout and loaded when a network is connected.
        bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        FrameLayout adContainer = findViewById(R.id.banner_container);
        if (isNetworkAvailable()) {
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }

        setClickListeners();
        ContactUtils.loadBackgroundIds(backgroundIds);

        // Any failure here, such as a SecurityException from listen when phone-state permission is
        // missing, is swallowed, and the screen works without call-state callbacks.
        try {
            callStateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, String incomingNumber) {
                    // The call states are only logged.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Log.e("State:", "Ring");
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.e("State:", "idle");
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Log.e("State:", "off");
                    }

                    super.onCallStateChanged(state, incomingNumber);
                }


            };

            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Register our listener with the telephony manager
                // Asks to be notified of call state changes
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy()
    {
        bannerAd.destroy();
        // Listening with LISTEN_NONE stops callbacks to this listener once the activity is gone;
        // the null checks cover a listener that was never created.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && callStateListener != null)
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // These lookups run on every resume, so changes to the contact's name or photo show up
        // when the screen comes back.
        callerNumberLabel.setText(phoneNumber);
        callerNameLabel.setText(ContactUtils.getContactDisplayName(phoneNumber, IncomingCallActivity.this));
        callerPhotoUri = ContactUtils.getContactPhotoUri(phoneNumber, IncomingCallActivity.this);


        // A contact with no photo, or a number with no matching contact, falls back to the
        // contact_default drawable.
        if (callerPhotoUri == null)
            callerImage.setImageResource(R.drawable.contact_default);
        else
            callerImage.setImageURI(callerPhotoUri);


        // The stored index defaults to "0" and must parse as an int within backgroundIds' size;
        // for example, a stored "2" selects the third background id.
        topFrameLayout.setBackgroundResource(backgroundIds.get(Integer.parseInt(PrefsHelper.getValue(getApplicationContext(),PrefsHelper.KEY_BACKGROUND_INDEX,"0"))));

    }
}
