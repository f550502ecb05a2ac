/*
 * Drives both call screens end to end under Robolectric. Broadcasts reach the manifest receivers,
 * each started intent is built into the real activity, and the views are checked against a fake
 * contacts provider. Two shadows replace platform calls: one counts TelecomManager.endCall and one
 * keeps the media-button event sent to a controller. Before each test, setUp registers the
 * provider, saves background index 2 and zeroes the end-call count, so every screen must show bg_3
 * and counts start at zero.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CallScreensTest.EndCallShadow.class, CallScreensTest.MediaButtonShadow.class})
public class CallScreensTest {

    // The only number the fake provider knows; any other number looks up as no contact.
    private static final String KNOWN = "5550100";

    // Broadcasts are sent through this context, and the activities and services it starts are
    // recorded on its shadow.
    private final Application context = RuntimeEnvironment.getApplication();

    /** The device's contacts: one contact, Alice, at KNOWN, whose photo is the second background. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Built from the caller's projection, so the single column requested by
            // ContactUtils.lookup stays at index 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The PhoneLookup filter URI ends with the encoded number, so the last path segment is
            // the number itself.
            if (KNOWN.equals(uri.getLastPathSegment())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Any column other than the display name gets a resource URI for bg_2, so the
                    // photo check can compare drawable ids; for KNOWN the name is Alice.
                    row[i] = projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? "Alice"
                            : "android.resource://" + getContext().getPackageName() + "/" + R.drawable.bg_2;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * These members only fill out ContentProvider; the tests use nothing but query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Counts the calls ended through TelecomManager. */
    @Implements(TelecomManager.class)
    public static class EndCallShadow extends ShadowTelecomManager {
        /**
         * Read after the activities' decline taps; setUp resets it so each test counts from zero.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Returning true reports the call as ended to the caller.
            ended++;
            return true;
        }
    }

    /** Keeps the media-button event sent to a session. */
    @Implements(MediaController.class)
    public static class MediaButtonShadow extends ShadowMediaController {
        /**
         * Holds only the most recent event, which the accept test reads for its action and key
         * code.
         */
        static KeyEvent sent;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            sent = keyEvent;
            return true;
        }
    }

    @Before
    public void setUp() {
        // Registered under the contacts authority so the PhoneLookup queries from ContactUtils
        // reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Index 2 maps to bg_3 through ContactUtils.loadBackgroundIds, which assertCallScreen
        // expects on every screen.
        PrefsHelper.putValue(context, PrefsHelper.KEY_BACKGROUND_INDEX, "2");
        EndCallShadow.ended = 0;
    }

    private Intent broadcast(Intent intent) {
        // Delivery is queued on the main looper, so idling runs the receiver before the started
        // activity is read.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started nothing, which the idle-state check relies on.
        return shadowOf(context).getNextStartedActivity();
    }

    private Intent ringing(String number) {
        // Builds the phone-state broadcast a ringing call from this number would send.
        return broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    // Throws ClassCastException if the id is not a TextView.
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageId(android.app.Activity activity, int id) {
        // Gives the resource id that Robolectric records for the drawable shown in the ImageView.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Every call screen must show the number and name labels, the frame background from saved
    // index 2 (bg_3), and exactly one child in the banner container.
    private static void assertCallScreen(android.app.Activity activity, int frame, String number, String name) {
        assertEquals(number, text(activity, R.id.lblcallernumber));
        assertEquals(name, text(activity, R.id.lblcallername));
        assertEquals(R.drawable.bg_3, shadowOf(activity.findViewById(frame).getBackground()).getCreatedFromResId());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void ringingPhoneOpensIncomingScreenWithContact() {
        // An idle-state broadcast must start no activity.
        assertNull(broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)));

        Intent opened = ringing(KNOWN);
        // The receiver must target the incoming screen and no other activity.
        assertEquals(IncomingCallActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver's intent is passed straight to the activity, so the screen reads the same
        // number extra.
        IncomingCallActivity known = Robolectric.buildActivity(IncomingCallActivity.class, opened).setup().get();
        assertCallScreen(known, R.id.topframelayout, KNOWN, "Alice");
        // The fake provider's photo URI shows as bg_2.
        assertEquals(R.drawable.bg_2, imageId(known, R.id.callerimage));

        // A number the provider does not know falls back to the name "Unknown" and the
        // contact_default image.
        IncomingCallActivity unknown = Robolectric.buildActivity(IncomingCallActivity.class, ringing("5559999")).setup().get();
        assertCallScreen(unknown, R.id.topframelayout, "5559999", "Unknown");
        assertEquals(R.drawable.contact_default, imageId(unknown, R.id.callerimage));
    }

    @Test
    public void acceptAnswersThroughTelecomSessionAndOpensCallScreen() throws Exception {
        // A controller tagged with the telecom package name and added to the session manager, so
        // the accept handler can find it among the active sessions.
        MediaController telecom = new MediaController(context, new MediaSession(context, "telecom").getSessionToken());
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(telecom);

        IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, ringing(KNOWN)).setup().get();
        activity.findViewById(R.id.imgaccept).performClick();
        // Polls up to 100 times at 50 ms, about five seconds, for the activity to start finishing,
        // then idles the main looper to run anything posted to it.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting must send a headset-hook key release to that controller.
        assertEquals(KeyEvent.ACTION_UP, MediaButtonShadow.sent.getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, MediaButtonShadow.sent.getKeyCode());
        Intent call = shadowOf(activity).getNextStartedActivity();
        // After answering, the outgoing call screen opens with the caller's number.
        assertEquals(OutgoingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(KNOWN, call.getStringExtra(ContactUtils.incomingNumberKey));
    }

    @Test
    public void acceptBeforeLollipopSendsHeadsetHookPress() {
        IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, ringing(KNOWN)).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 only around the click, so the pre-Lollipop branch runs; finally
        // restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            activity.findViewById(R.id.imgaccept).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The key events go out as broadcasts from the application context.
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The last two broadcasts must be the key press and then the release.
        Intent down = sent.get(sent.size() - 2), up = sent.get(sent.size() - 1);
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) down.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, ((KeyEvent) up.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // The call screen still receives the number, and the incoming screen finishes.
        assertEquals(KNOWN, shadowOf(activity).getNextStartedActivity().getStringExtra(ContactUtils.incomingNumberKey));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineEndsTheCallFromEitherScreen() {
        // A decline tap on the incoming screen must reach TelecomManager.endCall once.
        Robolectric.buildActivity(IncomingCallActivity.class, ringing(KNOWN)).setup().get()
                .findViewById(R.id.imgdecline).performClick();
        // The count shows that the first decline went through endCall.
        assertEquals(1, EndCallShadow.ended);
        Intent outgoing = broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, KNOWN));
        Robolectric.buildActivity(OutgoingCallActivity.class, outgoing).setup().get()
                .findViewById(R.id.imgdecline).performClick();
        // The outgoing screen's decline adds a second call, giving two.
        assertEquals(2, EndCallShadow.ended);
    }

    @Test
    public void newOutgoingCallOpensCallScreenWithTimer() {
        Intent opened = broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, KNOWN));
        // The outgoing-call broadcast must start the outgoing screen.
        assertEquals(OutgoingCallActivity.class.getName(), opened.getComponent().getClassName());
        OutgoingCallActivity activity = Robolectric.buildActivity(OutgoingCallActivity.class, opened).setup().get();
        assertCallScreen(activity, R.id.topframayout, KNOWN, "Alice");
        assertEquals(R.drawable.bg_2, imageId(activity, R.id.callerimage));
        // The timer view's private mStarted flag is read by reflection to check that the call
        // timer is running once the screen opens.
        assertTrue((Boolean) ReflectionHelpers.getField(activity.findViewById(R.id.lblcalltimer), "mStarted"));
    }

    @Test
    public void inCallControlsFlipSpeakerAndMuteAndOpenDialpadAndContacts() {
        OutgoingCallActivity activity = Robolectric.buildActivity(OutgoingCallActivity.class,
                broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, KNOWN))).setup().get();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        View speaker = activity.findViewById(R.id.imgloudspeaker), mute = activity.findViewById(R.id.imgmutemicrophone);

        // Speaker-on also switches audio to in-call mode; each tap flips both the speaker state
        // and the icon.
        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals(R.drawable.ic_loud_speaker, imageId(activity, R.id.imgloudspeaker));
        speaker.performClick();
        // A second tap turns the speaker back off and shows the off icon.
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_loud_speaker_off, imageId(activity, R.id.imgloudspeaker));

        // Mute toggles the same way, with the icon showing the current microphone state.
        mute.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_off, imageId(activity, R.id.imgmutemicrophone));
        mute.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_mic_on, imageId(activity, R.id.imgmutemicrophone));

        activity.findViewById(R.id.imgdialpad).performClick();
        // The dialpad button opens a plain dial screen.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.imgcontact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The contact picker asks for rows of the phone-number MIME type.
        assertEquals("vnd.android.cursor.dir/phone_v2", pick.getType());
    }
}
