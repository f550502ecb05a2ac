/*
 * Lists audio tracks from a MediaStore cursor by title. A tap turns the row's _ID into an
 * external-storage content URI and sets that URI as the default ringtone.
 */
package com.tordetix.dialer.icaller.pstr.adapters;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

/**
 * A row per audio track (its title); a tap makes the track the phone's ringtone, which needs
 * WRITE_SETTINGS.
 */
public class AudioAdapter extends CursorRowAdapter {

    public AudioAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    protected void bind(TextView row) {
        // Captured at bind time because the shared cursor will point at another row by the time
        // this row is tapped.
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        row.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, id 42 gives EXTERNAL_CONTENT_URI with /42 appended; the settings
                // write behind this call fails without WRITE_SETTINGS.
                RingtoneManager.setActualDefaultRingtoneUri(v.getContext(), RingtoneManager.TYPE_RINGTONE,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            }
        });
    }
}
