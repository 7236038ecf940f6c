/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. A rewarded video ad of
 * one ad unit.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

/**
 * {@link #loadAd} answers on the main looper: an empty ad unit id gives
 * onRewardedAdFailedToLoad(ERROR_CODE_INVALID_REQUEST), any other loads the ad. A loaded ad shows
 * once: {@link #show} gives onRewardedAdOpened, onUserEarnedReward and onRewardedAdClosed in that
 * order.
 */
public class RewardedAd {

    /** The reward set on the stand-in's ad units. */
    private static final String REWARD_TYPE = "Reward";
    private static final int REWARD_AMOUNT = 1;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded && !shown;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        shown = true;
        mainHandler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return REWARD_TYPE;
                }

                @Override
                public int getAmount() {
                    return REWARD_AMOUNT;
                }
            });
            callback.onRewardedAdClosed();
        });
    }
}
