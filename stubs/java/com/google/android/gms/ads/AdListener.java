/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. The outcome of loading a
 * banner; the app overrides the ones it wants.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** errorCode is one of the AdRequest.ERROR_CODE_* values. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
