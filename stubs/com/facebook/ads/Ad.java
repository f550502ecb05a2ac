package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad, the type the listener callbacks receive.
 */
public interface Ad {
}
