/*
 * Checks the home screen under Robolectric against state kept in three places: the
 * SettingPreference file with integer toggle codes, PrefsHelper's string flags, and the enabled
 * state of the two call receivers. resetAppState clears the interstitial flag and click counter so
 * each test starts from zero clicks. The tests cover first-run defaults, the toggle views, the
 * WRITE_SETTINGS prompt loop, and the click count that decides when an interstitial shows.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.receivers.IncomingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.receivers.OutgoingBroadcastReceiver;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final android.app.Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetAppState() {
        AppState.interstitialShown = false;
        AppState.clickCount = 0;
    }

    /**
     * Launches with the launcher's MAIN intent and runs the full setup lifecycle, so both the
     * creation and resume code run.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the enabled setting of the receiver's component, which the toggles change.
     */
    private int state(Class<?> receiver) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, receiver));
    }

    /**
     * Flips the feature each way. Tapping the off view must store offValue, write "false", disable
     * the receiver and swap which view shows. Tapping the on view must reverse all four, so a
     * visible off view means the feature is on.
     */
    private void toggle(MainActivity activity, int onView, int offView, String storeKey, int onValue, int offValue,
                        String prefsKey, Class<?> receiver) {
        // The activity's own integer store, separate from the CallScreenPrefs file behind
        // PrefsHelper.
        SharedPreferences settings = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        activity.findViewById(offView).performClick();
        assertEquals(offValue, settings.getInt(storeKey, 0));
        assertEquals("false", PrefsHelper.getValue(context, prefsKey, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(receiver));
        assertTrue(shown(activity, onView));
        assertFalse(shown(activity, offView));

        activity.findViewById(onView).performClick();
        assertEquals(onValue, settings.getInt(storeKey, 0));
        assertEquals("true", PrefsHelper.getValue(context, prefsKey, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(receiver));
        assertTrue(shown(activity, offView));
        assertFalse(shown(activity, onView));
    }

    @Test
    public void homeShowsSavedTogglesAndLogoOrAdByNetwork() {
        // By default both features are on, and with the default network the ad slot shows instead
        // of the logo.
        MainActivity online = start();
        assertTrue(shown(online, R.id.incomingcallswitchoff));
        assertTrue(shown(online, R.id.outgoingcallswitchoff));
        assertTrue(shown(online, R.id.nativeadView));
        assertFalse(shown(online, R.id.logo_icon));

        // Codes 2 and 4 mean incoming and outgoing off, matching the off values in the toggle
        // tests.
        context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).edit()
                .putInt("in_onoff", 2).putInt("ou_onoff", 4).commit();
        // With no active network, the home screen shows the logo and hides the ad slot.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = start();
        assertTrue(shown(offline, R.id.incomingcallswitchon));
        assertFalse(shown(offline, R.id.incomingcallswitchoff));
        assertTrue(shown(offline, R.id.outgoingcallswitchon));
        assertFalse(shown(offline, R.id.outgoingcallswitchoff));
        assertTrue(shown(offline, R.id.logo_icon));
        assertFalse(shown(offline, R.id.nativeadView));
    }

    @Test
    public void incomingToggleSavesBothStoresAndReceiverState() {
        toggle(start(), R.id.incomingcallswitchon, R.id.incomingcallswitchoff, "in_onoff", 1, 2,
                PrefsHelper.KEY_INCOMING_ENABLED, IncomingBroadcastReceiver.class);
    }

    @Test
    public void outgoingToggleSavesBothStoresAndReceiverState() {
        toggle(start(), R.id.outgoingcallswitchon, R.id.outgoingcallswitchoff, "ou_onoff", 3, 4,
                PrefsHelper.KEY_OUTGOING_ENABLED, OutgoingBroadcastReceiver.class);
    }

    @Test
    public void firstRunSetsDefaultsAndResumeKeepsSavedReceiverStates() {
        MainActivity first = start();
        // After the first run, KEY_FIRST_RUN reads "false", both features read "true" and the
        // background index reads "0".
        assertEquals("false", PrefsHelper.getValue(context, PrefsHelper.KEY_FIRST_RUN, null));
        assertEquals("true", PrefsHelper.getValue(context, PrefsHelper.KEY_INCOMING_ENABLED, null));
        assertEquals("true", PrefsHelper.getValue(context, PrefsHelper.KEY_OUTGOING_ENABLED, null));
        assertEquals("0", PrefsHelper.getValue(context, PrefsHelper.KEY_BACKGROUND_INDEX, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(OutgoingBroadcastReceiver.class));
        // The three ServiceStarter steps: the listener started, its access page opened, a rebind asked.
        assertEquals(ServiceDemo.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(first).getNextStartedActivity().getAction());
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());

        // Turning incoming off disables its receiver, and a fresh start must keep it disabled
        // while leaving outgoing enabled.
        first.findViewById(R.id.incomingcallswitchoff).performClick();
        MainActivity again = start();
        assertTrue(shown(again, R.id.incomingcallswitchon));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(OutgoingBroadcastReceiver.class));
    }

    /**
     * Sets the app-op behind the write-settings permission check for this app.
     */
    private void setCanWrite(int mode) {
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), mode);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void writeSettingsPromptRepeatsUntilGrantedOrCancelled() {
        // Errored mode means the app may not write settings, so starting the activity must show
        // the prompt dialog.
        setCanWrite(AppOpsManager.MODE_ERRORED);
        MainActivity activity = start();
        // Drains any request made during launch, so the next read sees only the one the prompt
        // starts.
        shadowOf(activity).getNextStartedActivityForResult();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("need WRITE_SETTINGS permission", message(prompt));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        // Request code 1 ties the settings page's result back to the prompt loop.
        assertEquals(1, page.requestCode);

        // Returning without the permission must bring a new dialog with a different message.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(prompt, retry);
        assertEquals("you deny the permission", message(retry));
        // The negative button closes the retry dialog and opens no settings page.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(retry.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        setCanWrite(AppOpsManager.MODE_ALLOWED);
        // Once the permission is granted, a returning result must show no new dialog.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertSame(retry, ShadowDialog.getLatestDialog());
    }

    @Test
    public void clicksBringTheInterstitialOnceThenAdHelper() {
        MainActivity activity = start();
        // Alternates the incoming toggle off and on for clickLimit - 1 clicks, one short of the
        // limit; with a limit of 3, that is one off click and one on click.
        for (int i = 1; i < AppState.clickLimit; i++) {
            activity.findViewById(i % 2 == 1 ? R.id.incomingcallswitchoff : R.id.incomingcallswitchon).performClick();
        }
        assertTrue(ShadowLog.getLogsForTag("InterstitialHelper").isEmpty());
        // The click that reaches the limit logs the interstitial once, resets clickCount to 0 and
        // still opens the background screen.
        activity.findViewById(R.id.changebgcard).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialHelper").size());
        assertEquals(0, AppState.clickCount);
        assertEquals(ChangeBackgroundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next click logs no second interstitial, logs one showAd from AdHelper and still
        // opens the ringtone screen.
        activity.findViewById(R.id.changeringtonecard).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialHelper").size());
        assertEquals(1, ShadowLog.getLogsForTag("AdHelper").stream().filter(l -> l.msg.equals("showAd")).count());
        assertEquals(RingtoneFolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
