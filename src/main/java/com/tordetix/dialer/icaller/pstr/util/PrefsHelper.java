/*
 * Reads and writes string values in the private preferences file CallScreenPrefs. Flags and
 * indexes are stored as text such as "true" or "0", so callers must parse what they read.
 */
package com.tordetix.dialer.icaller.pstr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in one SharedPreferences file.
 */
public class PrefsHelper {

    public static final String KEY_FIRST_RUN = "first_run";
    public static final String KEY_INCOMING_ENABLED = "incoming_enabled";
    public static final String KEY_OUTGOING_ENABLED = "outgoing_enabled";
    public static final String KEY_BACKGROUND_INDEX = "background_index";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CallScreenPrefs", Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        // commit writes synchronously, so the value is persisted before this returns, at the cost
        // of blocking the calling thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        // Tells an unset key apart from a stored one, which getValue with a default cannot do.
        return prefs(context).contains(key);
    }
}
