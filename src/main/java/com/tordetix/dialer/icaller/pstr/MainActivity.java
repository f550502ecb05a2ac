/*
 * Runs the home screen that turns call handling for incoming and outgoing calls on and off.
 * onCreate binds the views and opens the "SettingPreference" store. It then shows a native ad or
 * the logo depending on connectivity, restores each on/off image pair from stored codes, and asks
 * for the write-settings permission. Each tap goes through maybeShowAd first. A switch tap then
 * writes both a numeric code in prefs and a string flag through PrefsHelper, and enables or
 * disables the matching receiver component through PackageManager. onResume starts the helper
 * services, seeds defaults on first run and re-enables any receiver whose flag reads true. Back
 * leads to MoreApps.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Public and static, so any class can read it, but it is only assigned in onCreate, so a read
     * before the first onCreate finds null. It holds the codes in_onoff and ou_onoff, a store
     * separate from the PrefsHelper flags; onClick writes both on every switch tap.
     */
    public static SharedPreferences prefs;

    /**
     * For each direction, onClick and onCreate show one image of the pair and hide the other, and
     * the visible image is the one whose tap moves to the opposite state.
     */
    ImageView incomingOnSwitch, incomingOffSwitch, outgoingOnSwitch, outgoingOffSwitch, changeBgCard, changeRingtoneCard;
    NativeExpressAdView nativeAdView;

    private void bindViews(MainActivity activity) {
        incomingOnSwitch = (ImageView) activity.findViewById(R.id.incomingcallswitchon);
        incomingOffSwitch = (ImageView) activity.findViewById(R.id.incomingcallswitchoff);
        outgoingOnSwitch = (ImageView) activity.findViewById(R.id.outgoingcallswitchon);
        outgoingOffSwitch = (ImageView) activity.findViewById(R.id.outgoingcallswitchoff);
        changeBgCard = (ImageView) activity.findViewById(R.id.changebgcard);
        changeRingtoneCard = (ImageView) activity.findViewById(R.id.changeringtonecard);
    }

    /**
     * When the permission is missing, shows a dialog whose positive button opens the system
     * write-settings screen for this package, and returns false; otherwise it returns true. From
     * API 23 it asks Settings.System.canWrite, and below that it checks the manifest permission.
     * The denied flag only changes the wording: false for the first request from onCreate, true
     * when onActivityResult checks again. Neither caller uses the return value, so the dialog is
     * the only effect.
     */
    private boolean requestWriteSettings(boolean denied) {
        String msg = denied ? "you deny the permission" : "need WRITE_SETTINGS permission";
        String button = denied ? "try again" : "ok";
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                new AlertDialog.Builder(this).setMessage(msg).
                        setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                // Request code 1 is the one onActivityResult matches, so the check
                                // runs again when the user comes back.
                                startActivityForResult(intent, 1);
                            }
                        }).
                        setNegativeButton("cancel", null).
                        create().show();
                // The dialog does not block, so false is returned at once, before the user presses
                // any button.
                granted = false;
            }
        } else {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setMessage(msg).
                        setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1);
                            }
                        }).
                        setNegativeButton("cancel", null).
                        create().show();
                granted = false;
            }
        }
        return granted;
    }

    private void setClickListeners() {
        incomingOnSwitch.setOnClickListener(this);
        incomingOffSwitch.setOnClickListener(this);
        outgoingOnSwitch.setOnClickListener(this);
        outgoingOffSwitch.setOnClickListener(this);
        changeBgCard.setOnClickListener(this);
        changeRingtoneCard.setOnClickListener(this);
    }

    /**
     * True only when an active network exists and it reports both available and connected; no
     * active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Stores the incoming flag as the text "true" and sets the receiver component to enabled, a
     * setting PackageManager keeps across restarts. DONT_KILL_APP keeps the running process alive
     * through the change. onResume calls it on first run.
     */
    public void enableIncomingReceiver() {
        PrefsHelper.putValue(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
        ComponentName receiver = new ComponentName(getApplicationContext(), IncomingBroadcastReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void enableOutgoingReceiver() {
        PrefsHelper.putValue(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
        ComponentName receiver = new ComponentName(getApplicationContext(), OutgoingBroadcastReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Paces ads by user action. Until an interstitial has been shown, each call adds one to
     * AppState.clickCount. When the count equals clickLimit, or the value nextLimit returns for
     * limitSeed, the count is reset, the flag is set and the interstitial is shown. From then on
     * every call goes to AdHelper.showAd with no counting. For example, with a clickLimit of 3 and
     * no earlier nextLimit match, the third tap shows the interstitial and the fourth goes to
     * AdHelper.
     */
    public void maybeShowAd() {
        if (AppState.interstitialShown) {
            AdHelper.showAd(getApplicationContext());
        } else {
            AppState.clickCount++;
            if (AppState.clickCount == AppState.clickLimit
                    || AppState.clickCount == AppState.nextLimit(AppState.limitSeed, AppState.limitSeed)) {
                AppState.clickCount = 0;
                AppState.interstitialShown = true;
                InterstitialHelper.show(getApplicationContext());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. Code 1 comes back from the write-settings screen;
        // passing true checks again and, if the permission is still missing, shows the retry
        // wording.
        switch (requestCode) {
            case 1:
                requestWriteSettings(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. MoreApps is started in its place, so
        // leaving the home screen with back always passes through MoreApps.
        super.onBackPressed();
        startActivity(new Intent(MainActivity.this, MoreApps.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.incomingcallswitchon: {
                maybeShowAd();
                // Code 1 marks incoming as on, and onCreate reads it to pick the visible image.
                // commit writes synchronously, so the code is stored before the receiver state
                // changes.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("in_onoff", 1);
                editor.commit();
                // onResume reads this flag rather than the code above, so both stores must be
                // updated together on every tap.
                PrefsHelper.putValue(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
                ComponentName receiver = new ComponentName(getApplicationContext(), IncomingBroadcastReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                // The off image becomes the visible one and the next tap target.
                incomingOnSwitch.setVisibility(View.INVISIBLE);
                incomingOffSwitch.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.incomingcallswitchoff: {
                maybeShowAd();
                SharedPreferences.Editor editor = prefs.edit();
                // Code 2 marks incoming as off.
                editor.putInt("in_onoff", 2);
                editor.commit();
                PrefsHelper.putValue(this, PrefsHelper.KEY_INCOMING_ENABLED, "false");
                ComponentName receiver = new ComponentName(getApplicationContext(), IncomingBroadcastReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                // A disabled component gets no broadcasts until enabled again. onResume leaves it
                // disabled because the flag now reads "false".
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                incomingOnSwitch.setVisibility(View.VISIBLE);
                incomingOffSwitch.setVisibility(View.INVISIBLE);
                break;
            }

            case R.id.outgoingcallswitchon: {
                maybeShowAd();
                SharedPreferences.Editor editor = prefs.edit();
                // Outgoing uses its own key, with 3 for on and 4 for off.
                editor.putInt("ou_onoff", 3);
                editor.commit();
                PrefsHelper.putValue(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
                ComponentName receiver = new ComponentName(getApplicationContext(), OutgoingBroadcastReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                outgoingOnSwitch.setVisibility(View.INVISIBLE);
                outgoingOffSwitch.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.outgoingcallswitchoff: {
                maybeShowAd();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ou_onoff", 4);
                editor.commit();
                PrefsHelper.putValue(this, PrefsHelper.KEY_OUTGOING_ENABLED, "false");
                ComponentName receiver = new ComponentName(getApplicationContext(), OutgoingBroadcastReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                outgoingOnSwitch.setVisibility(View.VISIBLE);
                outgoingOffSwitch.setVisibility(View.INVISIBLE);
                break;
            }
            // The two cards also count toward ad pacing before opening their screens.
            case R.id.changebgcard:
                maybeShowAd();
                startActivity(new Intent(this, ChangeBackgroundActivity.class));
                break;
            case R.id.changeringtonecard:
                maybeShowAd();
                startActivity(new Intent(this, RingtoneFolderActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Analytics.init(this, "APP_ID", "Sample Dialer");
        AdHelper.init(getApplicationContext());
        bindViews(this);
        // Assigned before the reads below, and before setClickListeners lets any tap reach
        // onClick.
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        ImageView im = (ImageView) findViewById(R.id.logo_icon);

        this.nativeAdView = (NativeExpressAdView) findViewById(R.id.nativeadView);
        // With a network, the logo is hidden and the native ad loads. Without one, the ad view is
        // hidden and the logo is shown. An exception while building or loading the request is
        // swallowed, which leaves the logo hidden.
        if (isNetworkAvailable()) {
            try {
                im.setVisibility(View.INVISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                nativeAdView.loadAd(adRequest);
            } catch (Exception ex) {

            }
        } else {
            nativeAdView.setVisibility(View.INVISIBLE);
            im.setVisibility(View.VISIBLE);
        }

        setClickListeners();
        // A missing in_onoff reads as 1, so a fresh install shows incoming as on. The second read,
        // with default 2, only matters when a value is stored: a stored 2 shows the on image, and
        // any other stored value leaves the layout's own visibility.
        if (prefs.getInt("in_onoff", 1) == 1) {
            incomingOnSwitch.setVisibility(View.INVISIBLE);
            incomingOffSwitch.setVisibility(View.VISIBLE);

        } else if (prefs.getInt("in_onoff", 2) == 2) {

            incomingOnSwitch.setVisibility(View.VISIBLE);
            incomingOffSwitch.setVisibility(View.INVISIBLE);
        }

        // Same scheme for outgoing: a missing code reads as 3 (on), and a stored 4 shows the on
        // image.
        if (prefs.getInt("ou_onoff", 3) == 3) {
            outgoingOnSwitch.setVisibility(View.INVISIBLE);
            outgoingOffSwitch.setVisibility(View.VISIBLE);

        } else if (prefs.getInt("ou_onoff", 4) == 4) {

            outgoingOnSwitch.setVisibility(View.VISIBLE);
            outgoingOffSwitch.setVisibility(View.INVISIBLE);
        }

        // Runs on every onCreate; when the permission is already granted, nothing is shown.
        requestWriteSettings(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Each ServiceStarter step has its own try, so an exception in one still lets the next
            // one run; failures are only printed.
            ServiceStarter.startServices(MainActivity.this, getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ServiceStarter.checkServices(MainActivity.this, getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ServiceStarter.resumeServices(MainActivity.this, getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // First Run
        if (!PrefsHelper.contains(this, PrefsHelper.KEY_FIRST_RUN)) {
            // Only the presence of the key is checked, not its value, so storing any text ends
            // first-run seeding for good. The seeding sets both direction flags to "true" and the
            // background index to "0", which OutgoingCallActivity parses to pick its background.
            PrefsHelper.putValue(this, PrefsHelper.KEY_FIRST_RUN, "false");
            PrefsHelper.putValue(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
            PrefsHelper.putValue(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
            PrefsHelper.putValue(this, PrefsHelper.KEY_BACKGROUND_INDEX, "0");
            enableIncomingReceiver();
            enableOutgoingReceiver();
        }

        // start Receivers if enabled
        if (Boolean.parseBoolean(PrefsHelper.getValue(this, PrefsHelper.KEY_INCOMING_ENABLED, "true"))) {
            // Reached when the flag is missing or reads "true" in any letter case, since
            // parseBoolean with default "true" treats a missing flag as on. Each resume then
            // rewrites the flag and re-enables the component, so a component that was disabled
            // while its flag still read true is enabled again.
            PrefsHelper.putValue(this, PrefsHelper.KEY_INCOMING_ENABLED, "true");
            ComponentName receiverI = new ComponentName(getApplicationContext(), IncomingBroadcastReceiver.class);
            PackageManager pmI = getApplicationContext().getPackageManager();
            pmI.setComponentEnabledSetting(receiverI,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }

        if (Boolean.parseBoolean(PrefsHelper.getValue(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true"))) {
            PrefsHelper.putValue(this, PrefsHelper.KEY_OUTGOING_ENABLED, "true");
            ComponentName receiverO = new ComponentName(getApplicationContext(), OutgoingBroadcastReceiver.class);
            PackageManager pmO = getApplicationContext().getPackageManager();
            pmO.setComponentEnabledSetting(receiverO,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
