/*
 * Reacts to phone-state broadcasts. Only the ringing state launches IncomingCallActivity, carrying
 * the caller's number under ContactUtils.incomingNumberKey; idle and off-hook broadcasts start
 * nothing.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tordetix.dialer.icaller.pstr.IncomingCallActivity;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;

/**
 * Opens the incoming call screen while the phone rings.
 */
public class IncomingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            Intent callIntent = new Intent(context, IncomingCallActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the broadcast carries no number, the call screen gets a null extra.
            callIntent.putExtra(ContactUtils.incomingNumberKey, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            context.startActivity(callIntent);
        }
    }
}
