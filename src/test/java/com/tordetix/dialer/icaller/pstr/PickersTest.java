/*
 * Opens the background and ringtone pickers from MainActivity's cards and checks what each one
 * saves. The background test taps the third of four backgrounds, then checks the stored index and
 * the drawable OutgoingCallActivity shows. The ringtone test first sees an empty album list. It
 * then registers Media as the media-store provider, opens the albums again, follows the first
 * album to its tracks, and taps one to make it the default ringtone. Media answers each query from
 * an in-memory SQLite database, choosing the table from the query URI.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** The device's media store: albums 1 Rock and 2 Jazz, and their tracks, answered by SQLite. */
    public static class Media extends ContentProvider {
        /**
         * A null path gives an in-memory database that lives as long as the provider; onCreate
         * fills it before any query arrives.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE albums (_id INTEGER, album TEXT)");
            // Only _id, album_id and title get values, so the remaining columns read as null.
            db.execSQL("CREATE TABLE media (_id INTEGER, album_id INTEGER, title TEXT, _data TEXT, _display_name TEXT, mime_type TEXT)");
            db.execSQL("INSERT INTO albums VALUES (1, 'Rock'), (2, 'Jazz')");
            // Album 1 holds Zeta (10) inserted before Alpha (11), so the Alpha-then-Zeta order
            // asserted later depends on the sort passed to query; track 11 is the one tapped.
            db.execSQL("INSERT INTO media (_id, album_id, title) VALUES (10, 1, 'Zeta'), (11, 1, 'Alpha'), (12, 2, 'Blues')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(uri.getPathSegments().get(2), projection, selection, args, null, null, sort);
        }

        /**
         * Every track reports an audio/mpeg type; insert returns null, and delete and update
         * report zero rows.
         */
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Taps a home card, asserts it started the given screen class, and builds that screen from the
     * same intent.
     */
    private <T extends Activity> T openFromHome(int card, Class<T> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(card).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return open(screen, opened);
    }

    /**
     * Idling after setup lets anything posted to the main looper during creation run before the
     * caller asserts.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A 2000-pixel height keeps every row laid out, so each position has a view holder.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /**
     * Each row's item view is cast directly to TextView.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void backgroundPickerSavesTheTappedBackgroundForTheCallScreens() {
        ChangeBackgroundActivity picker = openFromHome(R.id.changebgcard, ChangeBackgroundActivity.class);
        // After setup the picker's ad container holds exactly one child view.
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.native_ad_container)).getChildCount());
        RecyclerView grid = list(picker, R.id.backgroundrecycler);
        assertEquals(4, grid.getAdapter().getItemCount());

        // Position 2 is the third background; it is stored as the string "2", and the call screen
        // then shows bg_3.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("2", PrefsHelper.getValue(context, PrefsHelper.KEY_BACKGROUND_INDEX, null));
        OutgoingCallActivity call = open(OutgoingCallActivity.class,
                new Intent(context, OutgoingCallActivity.class).putExtra(ContactUtils.incomingNumberKey, "5550100"));
        // getCreatedFromResId tells which drawable resource built the top frame's background.
        assertEquals(R.drawable.bg_3, shadowOf(call.findViewById(R.id.topframayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void ringtonePickerListsAlbumsThenTracksAndSetsTheRingtone() {
        // No provider is registered yet, so the album list has no rows.
        RingtoneFolderActivity empty = openFromHome(R.id.changeringtonecard, RingtoneFolderActivity.class);
        assertEquals(0, list(empty, R.id.rintonefolderrecycler).getAdapter().getItemCount());

        // Queries to the media-store authority now reach Media, so a new picker sees both albums.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        RecyclerView albums = list(openFromHome(R.id.changeringtonecard, RingtoneFolderActivity.class), R.id.rintonefolderrecycler);
        assertEquals(2, albums.getAdapter().getItemCount());
        // Row 1 is Jazz, album id 2, the second album inserted.
        assertEquals("Jazz", rowText(albums, 1));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent is read from the application's shadow, and the album id arrives as the string
        // "1".
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra(ContactUtils.albumIdKey));

        // Only album 1's tracks are listed, two of the three rows.
        RecyclerView tracks = list(open(FoldersAudioActivity.class, opened), R.id.foldersaudiorecycler);
        assertEquals(2, tracks.getAdapter().getItemCount());
        assertEquals("Alpha", rowText(tracks, 0));
        assertEquals("Zeta", rowText(tracks, 1));
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping Alpha, _id 11, makes the external audio URI with 11 appended the default
        // ringtone.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "11"),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }
}
