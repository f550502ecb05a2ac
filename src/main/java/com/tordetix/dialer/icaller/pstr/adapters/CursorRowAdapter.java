/*
 * Base for cursor-backed text lists. onBindViewHolder moves the one shared cursor to the row's
 * position and then calls bind, so a subclass reads the current row straight from cursor. The
 * cursor is neither requeried nor closed here, so its owner must keep it open while the list
 * shows.
 */
package com.tordetix.dialer.icaller.pstr.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freecalingapps.icallscrn.freedilr.R;

/**
 * A text row per cursor row, filled by bind with the cursor moved to that row. A null cursor
 * gives an empty list.
 */
public abstract class CursorRowAdapter extends RecyclerView.Adapter<CursorRowAdapter.Holder> {

    protected final Cursor cursor;

    protected CursorRowAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Called with the cursor already on the row; the view is the list_item root, which must be a
     * TextView for the cast in onBindViewHolder.
     */
    protected abstract void bind(TextView row);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Subclasses read columns without moving the cursor themselves, so this positioning must
        // happen before bind.
        cursor.moveToPosition(position);
        bind((TextView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null cursor reports zero rows, so onBindViewHolder is never called and moveToPosition
        // never runs on null.
        return cursor == null ? 0 : cursor.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
