/*
 * Shows each more-apps entry as a logo cell. onCreateViewHolder inflates one image cell per entry.
 * onBindViewHolder starts an HTTP GET for the entry's logo URL, decodes a successful response into
 * that cell, and sets a tap to open the entry's link. The adapter keeps the list reference it was
 * given, so the count and items follow whatever the caller holds in that list.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * A cell per app showing its logo, fetched from the logo URL; a tap opens the app's link.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.Holder> {

    private final ArrayList<MoreAppItem> items;
    private final Context context;
    /**
     * One client serves every bind, and a new logo request starts each time a cell is bound,
     * including when a scrolled cell is rebound.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public MoreAppsAdapter(ArrayList<MoreAppItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.more_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final MoreAppItem item = items.get(position);
        // The root of more_app_item is cast to ImageView, so that layout must have an ImageView as
        // its root or binding throws ClassCastException.
        final ImageView logo = (ImageView) holder.itemView;
        client.get(item.getLogo(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The whole response body is decoded as one image, and the bitmap goes into the
                // view captured at bind time.
                logo.setImageBitmap(BitmapFactory.decodeByteArray(body, 0, body.length));
            }

            // A failed download leaves the cell's image as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is parsed as a URI and sent as an ACTION_VIEW intent, so whichever
                // installed app handles that URI opens it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkPath())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
