/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. The size of a banner.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The screen's width, 50 dp high (the smart banner of a phone). */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
