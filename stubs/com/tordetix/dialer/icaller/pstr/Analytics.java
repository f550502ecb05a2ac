package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK that MainActivity sets up: it logs the call and reaches no
 * service.
 */
public class Analytics {

    public static void init(Context context, String appId, String appName) {
        Log.i("Analytics", "init " + appId + " " + appName);
    }
}
