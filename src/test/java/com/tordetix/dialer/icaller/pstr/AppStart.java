/*
 * The single test builds MainActivity through its full setup lifecycle and draws the laid-out
 * decor view offscreen with native graphics. It then saves the image and reports visibility flags.
 * It asserts nothing, so only an exception makes it fail.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.freecalingapps.icallscrn.freedilr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in Robolectric, its host here: opens MainActivity as the launcher does, writes
 * its window to target/home.png and prints which toggle images show. Not part of the test suite:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, post-create, resume and visible, so the window is laid out and
        // has a size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // Width and height come from that layout pass; a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels depend on the native graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png.getAbsolutePath());
        // A visible switch-off image means the feature is on, since tapping that image turns the
        // feature off, as HomeTest's toggle checks show.
        System.out.println("Incoming call screen: " + (shown(activity, R.id.incomingcallswitchoff) ? "on" : "off"));
        System.out.println("Outgoing call screen: " + (shown(activity, R.id.outgoingcallswitchoff) ? "on" : "off"));
        System.out.println("Logo shown: " + shown(activity, R.id.logo_icon) + ", ad slot shown: " + shown(activity, R.id.nativeadView));
    }

    /**
     * Throws NullPointerException when the id is not in the layout.
     */
    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
