/*
 * Shows each background drawable id as an image cell and, on a tap, saves the cell's position as a
 * string under KEY_BACKGROUND_INDEX through PrefsHelper. Only the position is stored, never the
 * drawable id. The list must therefore be in the order ContactUtils.loadBackgroundIds fills, the
 * same order in which the call screens turn index 2 back into bg_3.
 */
package com.tordetix.dialer.icaller.pstr.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.tordetix.dialer.icaller.pstr.util.PrefsHelper;

import java.util.ArrayList;

/**
 * A cell per background; a tap saves its position as the background index of both call screens.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

    private final ArrayList<Integer> backgroundIds;

    public BackgroundAdapter(ArrayList<Integer> backgroundIds) {
        this.backgroundIds = backgroundIds;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.background_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(backgroundIds.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, not the bound position, so a holder
                // reused for another row saves that row's index; position 2 is stored as the
                // string "2".
                PrefsHelper.putValue(v.getContext(), PrefsHelper.KEY_BACKGROUND_INDEX, String.valueOf(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return backgroundIds.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
