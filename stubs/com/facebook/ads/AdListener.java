package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad listener: a(ad) when the ad has loaded, b(ad) on a
 * click, c(ad) on an impression.
 */
public interface AdListener {

    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);
}
