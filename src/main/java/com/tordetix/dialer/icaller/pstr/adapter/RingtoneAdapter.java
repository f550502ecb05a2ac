package com.tordetix.dialer.icaller.pstr.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.FoldersAudioActivity;
import com.tordetix.dialer.icaller.pstr.util.ContactUtils;

/**
 * A row per audio album (columns _id and album); a tap lists the album's tracks. A null cursor
 * gives an empty list.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.Holder> {

    private final Cursor cursor;

    public RingtoneAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        cursor.moveToPosition(position);
        final String albumId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        ((TextView) holder.itemView).setText(cursor.getString(cursor.getColumnIndexOrThrow("album")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FoldersAudioActivity.class);
                intent.putExtra(ContactUtils.albumIdKey, albumId);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
