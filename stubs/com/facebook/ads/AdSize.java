package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's banner sizes; c is the 50dp-high banner.
 */
public class AdSize {

    public static final AdSize c = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
