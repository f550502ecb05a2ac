/*
 * Shows a three-column grid of other apps, fetched from a remote JSON endpoint and kept in
 * AppState.moreAppItems so later visits can reuse it. onCreate wires the two buttons. Using
 * AppState.firstMoreAppsLoad and connectivity, it then decides whether to fetch, reuse the cache
 * or do nothing. loadMoreApps posts the request and, on success, parses the entries and calls
 * showMoreApps to build the adapter. Back is swallowed, so the screen closes only through the no
 * button, which reopens MainActivity, or the yes button, which only finishes.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class MoreApps extends Activity implements View.OnClickListener {

    ArrayList<MoreAppItem> items;
    ImageView noButton, yesButton;
    private RecyclerView recyclerView;
    private MoreAppsAdapter adapter;

    private void loadMoreApps() {
        // Fetches only when nothing is cached and a network is present. With a cache it just shows
        // the cache, and with neither it does nothing.
        if (AppState.moreAppItems == null && isNetworkAvailable()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("categoryName", "Free Calling Apps");
            String url = "http://moreapps.example/more%20apps/json.php";
            // The response arrives on a callback after onCreate has returned, so the grid appears
            // only once onSuccess has parsed it.
            client.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Expects an object whose "frontlink" array holds entries with "logo" and
                        // "link_path" strings. The cache list is assigned before the loop, so an
                        // entry missing a key stops parsing with the earlier entries kept in the
                        // cache, and showMoreApps is not called.
                        JSONArray jsonArray = json.getJSONArray("frontlink");
                        AppState.moreAppItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            MoreAppItem moreAppItem = new MoreAppItem();
                            moreAppItem.setLogo(entry.getString("logo"));
                            moreAppItem.setLinkPath(entry.getString("link_path"));
                            AppState.moreAppItems.add(moreAppItem);
                        }
                        showMoreApps();
                    } catch (Exception ex) {
                    }
                    return;

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                }
            });
        } else if (AppState.moreAppItems != null) {
            showMoreApps();
        }
    }

    private void showMoreApps() {
        // Copies the cached items into a fresh list for a new adapter. The RecyclerView is looked
        // up here, so this must run after setContentView.
        this.items = new ArrayList<>();
        for (int i = 0; i < AppState.moreAppItems.size(); i++) {
            if (i < AppState.moreAppItems.size())
                this.items.add(AppState.moreAppItems.get(i));
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_more);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.adapter = new MoreAppsAdapter(this.items, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager.getActiveNetworkInfo().isConnected());
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // No opens a new MainActivity and closes this screen; yes only closes this screen, without
        // starting MainActivity again.
        if (view.getId() == R.id.iv_no) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
        if (view.getId() == R.id.iv_yes)
            finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.moreapps);
        this.noButton = (ImageView) findViewById(R.id.iv_no);
        this.yesButton = (ImageView) findViewById(R.id.iv_yes);
        this.noButton.setOnClickListener(this);
        this.yesButton.setOnClickListener(this);
        // While the flag is true, it is cleared only when a fetch can start, so an offline first
        // visit shows nothing and the next visit tries again. Once the flag is cleared, an offline
        // visit shows any cache, and an online visit goes through loadMoreApps, which reuses the
        // cache or fetches if it is still null.
        if (AppState.firstMoreAppsLoad) {
            if (isNetworkAvailable()) {
                AppState.firstMoreAppsLoad = false;
                loadMoreApps();
            }
        } else if (!isNetworkAvailable() && AppState.moreAppItems != null) {
            showMoreApps();
        } else if (AppState.firstMoreAppsLoad) {
            try {
                AppState.firstMoreAppsLoad = false;
                loadMoreApps();
            } catch (Exception ex) {
            }
        } else {
            try {
                loadMoreApps();
            } catch (Exception ex) {
            }
        }
    }
}
