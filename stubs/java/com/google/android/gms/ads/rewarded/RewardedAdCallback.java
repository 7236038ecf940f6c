/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. The events of showing a
 * rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    /** errorCode: 0 internal error, 1 ad already shown, 2 ad not loaded. */
    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
