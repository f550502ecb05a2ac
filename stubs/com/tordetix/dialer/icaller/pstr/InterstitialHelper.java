package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's interstitial: it logs the call and shows nothing.
 */
public class InterstitialHelper {

    public static void show(Context context) {
        Log.i("InterstitialHelper", "show");
    }
}
