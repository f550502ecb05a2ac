/*
 * Static helpers shared by the call screens and lists: extra keys, the ordered background list,
 * ending the current call, and looking up a caller's name and photo by number. Both look-ups go
 * through lookup, which queries the contacts PhoneLookup filter for one column and returns the
 * first row's value. Each caller then maps a missing value to its own default.
 */
package com.tordetix.dialer.icaller.pstr.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.freecalingapps.icallscrn.freedilr.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Intent-extra keys, the call-screen backgrounds, contact look-ups and ending a call.
 */
public class ContactUtils {

    /**
     * Used by both receivers for the phone-number extra they put on the call-screen intents.
     */
    public static final String incomingNumberKey = "incoming_number";
    /**
     * RingtoneAdapter passes the album id to FoldersAudioActivity under this key.
     */
    public static final String albumIdKey = "album_id";

    /**
     * The backgrounds in the order the saved background index refers to.
     */
    public static void loadBackgroundIds(ArrayList<Integer> backgroundIds) {
        // Index 0 is bg_1, so a saved background index of "2" selects bg_3; adding or reordering
        // entries changes what every saved index shows.
        backgroundIds.add(R.drawable.bg_1);
        backgroundIds.add(R.drawable.bg_2);
        backgroundIds.add(R.drawable.bg_3);
        backgroundIds.add(R.drawable.bg_4);
    }

    /**
     * TelecomManager ends calls from API 28 on; older versions reach the hidden ITelephony.
     */
    public static void endCall(Context context) {
        // Any failure on either path, such as a missing hidden method or a refused permission, is
        // caught and only printed, so the caller cannot tell whether the call ended.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reflection reaches the hidden getITelephony accessor; endCall is then looked up
                // by name on the class of the returned object.
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(telephonyManager);
                telephony.getClass().getMethod("endCall").invoke(telephony);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getContactDisplayName(String number, Context context) {
        String name = lookup(number, context, ContactsContract.PhoneLookup.DISPLAY_NAME);
        // An empty number, no matching contact, or a null query cursor all give "Unknown".
        return name == null ? "Unknown" : name;
    }

    public static Uri getContactPhotoUri(String number, Context context) {
        String photo = lookup(number, context, ContactsContract.PhoneLookup.PHOTO_URI);
        // Null when the number is empty, matches no contact, or the contact has no photo URI.
        return photo == null ? null : Uri.parse(photo);
    }

    /**
     * The column of the first contact with this phone number, or null.
     */
    private static String lookup(String number, Context context, String column) {
        // Returns early for a null or empty number, so no query is built from an empty path
        // segment.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is URI-encoded so characters such as + or # stay inside one path segment; for
        // 5550100 the query goes to the filter URI with /5550100 appended.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only the requested column is projected, which is why it is read at index 0 below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts share the number, only the first row counts; the cursor is
            // closed in finally even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
