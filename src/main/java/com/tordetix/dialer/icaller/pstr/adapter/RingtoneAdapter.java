/*
 * Lists audio albums from a cursor with _id and album columns, one text row each. Tapping a row
 * opens FoldersAudioActivity with the album's id as a string extra under ContactUtils.albumIdKey.
 */
package com.tordetix.dialer.icaller.pstr.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.FoldersAudioActivity;
import com.tordetix.dialer.icaller.pstr.adapters.CursorRowAdapter;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;

/**
 * A row per audio album (columns _id and album); a tap lists the album's tracks.
 */
public class RingtoneAdapter extends CursorRowAdapter {

    public RingtoneAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    protected void bind(TextView row) {
        // Read while the shared cursor sits on this row, and captured now because the cursor will
        // have moved to other rows before any tap.
        final String albumId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        row.setText(cursor.getString(cursor.getColumnIndexOrThrow("album")));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FoldersAudioActivity.class);
                intent.putExtra(ContactUtils.albumIdKey, albumId);
                v.getContext().startActivity(intent);
            }
        });
    }
}
