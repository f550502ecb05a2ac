/*
 * Checks the exit screen that MainActivity opens when back is pressed. The screen should fetch an
 * app list over HTTP once, show it in a grid, open a tapped app's link, reuse the stored list on
 * later visits, and fetch nothing when offline. AppState's static fields hold the stored list and
 * the first-load flag across activities. The first test serves a three-entry JSON array and a PNG
 * logo through FeedServer on port 80, then stops the server, so the second visit can only succeed
 * from the stored list.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.freecalingapps.icallscrn.freedilr.R;
import com.sun.net.httpserver.HttpServer;

import moreapps.FeedServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards; FeedServer serves other files from
     * the folder of apps.json, so logo.png must sit beside it.
     */
    @Rule
    public TemporaryFolder feed = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Static fields outlive a single test in the same JVM; without this reset, a list stored by
     * one test would change what the next one sees.
     */
    @Before
    public void resetCache() {
        AppState.moreAppItems = null;
        AppState.firstMoreAppsLoad = true;
    }

    /**
     * Each call builds a fresh MainActivity and asserts that back both finishes it and starts
     * MoreApps; the screen is then built from that same intent.
     */
    private MoreApps backFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreApps.class.getName(), exit.getComponent().getClassName());
        return Robolectric.buildActivity(MoreApps.class, exit).setup().get();
    }

    /**
     * View holders exist only after measure and layout, so this fixed 320x480 pass lets
     * findViewHolderForAdapterPosition return rows instead of null.
     */
    private static RecyclerView grid(MoreApps screen) {
        RecyclerView grid = screen.findViewById(R.id.recycler_more);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        return grid;
    }

    /** Runs the main looper until the HTTP client's answer has been handled. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, for about 5 seconds, idling the main looper each
        // round so answers posted from other threads get handled; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void exitScreenFetchesTheFeedOnceAndShowsItInAGrid() throws Exception {
        File logo = feed.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Builds [{"logo":...,"link_path":".../app1"},...,{...app3}], adding the comma only before
        // the second and third entries.
        StringBuilder apps = new StringBuilder("[");
        for (int i = 1; i <= 3; i++) {
            apps.append(i > 1 ? "," : "").append("{\"logo\":\"http://moreapps.example/logo.png\",\"link_path\":\"https://apps.example/app")
                    .append(i).append("\"}");
        }
        File appsFile = feed.newFile("apps.json");
        Files.write(appsFile.toPath(), apps.append("]").toString().getBytes("UTF-8"));

        // FeedServer wraps the array as {"frontlink":[...]} for /more apps/json.php and serves
        // logo.png by file name.
        HttpServer server = FeedServer.start(appsFile, 80);
        final RecyclerView grid;
        try {
            MoreApps screen = backFromHome();
            await(() -> AppState.moreAppItems != null);
            grid = grid(screen);
            assertEquals(3, grid.getAdapter().getItemCount());
            // Position 2 is the last of three rows, so a drawable there shows the logo reached the
            // final row.
            await(() -> ((ImageView) grid.findViewHolderForAdapterPosition(2).itemView).getDrawable() != null);
            // Position 1 is the second entry, hence the expected app2 link.
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent link = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://apps.example/app2", link.getDataString());
        } finally {
            // Stopping in finally frees port 80 even when an assertion above fails.
            server.stop(0);
        }

        // The second visit shows the cached list; the feed is no longer there to fetch from.
        MoreApps again = backFromHome();
        assertEquals(3, grid(again).getAdapter().getItemCount());
        // Back alone leaves the exit screen open; the iv_no and iv_yes buttons below are what
        // close it.
        again.onBackPressed();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.iv_no).performClick();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        MoreApps leave = backFromHome();
        leave.findViewById(R.id.iv_yes).performClick();
        assertTrue(leave.isFinishing());
    }

    @Test
    public void offlineExitScreenFetchesNothing() {
        // With no active network info the device reads as offline; the test then checks that
        // nothing was stored, the first-load flag is still true and no adapter was set.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoreApps screen = backFromHome();
        assertNull(AppState.moreAppItems);
        assertTrue(AppState.firstMoreAppsLoad);
        assertNull(grid(screen).getAdapter());
    }
}
