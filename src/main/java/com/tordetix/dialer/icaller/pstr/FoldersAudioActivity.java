/*
 * Lists the audio tracks of one album. The album id comes from the launching intent, MediaStore is
 * queried for tracks with that ALBUM_ID sorted by title, and the resulting cursor is handed to
 * AudioAdapter in a vertical list. The cursor stays open for the activity's lifetime and is closed
 * in onDestroy.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.adapters.AudioAdapter;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;

public class FoldersAudioActivity extends AppCompatActivity
{
    RecyclerView foldersRecycler;
    /**
     * Stays null when the launching intent has no album id extra.
     */
    String albumId = null;
    /**
     * Shared between onCreate, which opens it, and onDestroy, which closes it.
     */
    Cursor cursor;


    private void prepareView()
    {

    }


    private void bindRecycler(FoldersAudioActivity activity)
    {
        foldersRecycler=(RecyclerView)activity.findViewById(R.id.foldersaudiorecycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_audio);


        Intent myIntent = getIntent();
        // hasExtra is checked first, so the extras bundle is only read when the key is present.
        if(myIntent.hasExtra(ContactUtils.albumIdKey))
        {
            Bundle extras = myIntent.getExtras();
            albumId = extras.getString(ContactUtils.albumIdKey);
        }

        bindRecycler(FoldersAudioActivity.this);
        prepareView();

        // Each row carries the file path, row id, title, display name and MIME type.
        String[] projection = new String[] {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE };
        // The "?" is bound from args, so the album id is passed as a value and never placed into
        // the selection text.
        String where = MediaStore.Audio.Media.ALBUM_ID +  "=?";
        String[] args=new String[]{albumId};
        // The cursor is handed straight to the adapter, which reads the rows in title order. It is
        // closed in onDestroy.
        cursor=getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,where, args, MediaStore.Audio.Media.TITLE);

        foldersRecycler.setHasFixedSize(true);
        foldersRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        AudioAdapter audioAdapter = new AudioAdapter(cursor);
        foldersRecycler.setAdapter(audioAdapter);



    }

    @Override
    protected void onDestroy()
    {
        // ContentResolver.query can return null, so the close is guarded.
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }
}
