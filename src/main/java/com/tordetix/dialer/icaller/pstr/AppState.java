package com.tordetix.dialer.icaller.pstr;

import java.util.ArrayList;
import java.util.Random;

/**
 * Process-wide state: the interstitial click counter and the more-apps cache.
 */
public class AppState {

    public static boolean interstitialShown = false;
    public static int clickCount = 0;
    public static int clickLimit = 3;
    public static int limitSeed = 5;

    public static ArrayList<MoreAppItem> moreAppItems = null;
    public static boolean firstMoreAppsLoad = true;

    private static final Random random = new Random();

    /**
     * A number from min to max, both included.
     */
    public static int nextLimit(int min, int max) {
        // Example: nextLimit(3, 5) adds 0, 1 or 2 to 3, giving 3, 4 or 5. If max is below min,
        // nextInt gets a bound of zero or less and throws.
        return min + random.nextInt(max - min + 1);
    }
}
