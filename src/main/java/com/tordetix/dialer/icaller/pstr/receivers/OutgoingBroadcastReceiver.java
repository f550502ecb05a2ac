/*
 * Launches OutgoingCallActivity for every broadcast it receives, without checking the action. It
 * passes the dialled number under the same key the incoming screen uses.
 */
package com.tordetix.dialer.icaller.pstr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordetix.dialer.icaller.pstr.OutgoingCallActivity;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;

/**
 * Opens the call screen for a new outgoing call.
 */
public class OutgoingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent callIntent = new Intent(context, OutgoingCallActivity.class);
        // A receiver context has no task of its own, so the activity is started in a new one.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra(ContactUtils.incomingNumberKey, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        context.startActivity(callIntent);
    }
}
