package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK that MainActivity sets up and shows ads through: it logs each call
 * and shows nothing.
 */
public class AdHelper {

    public static void init(Context context) {
        Log.i("AdHelper", "init");
    }

    public static void showAd(Context context) {
        Log.i("AdHelper", "showAd");
    }
}
