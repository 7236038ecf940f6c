/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. The outcome of loading a
 * rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    /** errorCode is one of the AdRequest.ERROR_CODE_* values. */
    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
