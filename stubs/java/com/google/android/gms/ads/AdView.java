/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. A banner: the view the
 * app places.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * {@link #loadAd(AdRequest)} answers on the main looper: an empty ad unit id gives
 * onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST), any other fills the banner and gives onAdLoaded.
 */
public class AdView extends TextView {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            setText("横幅广告  " + adUnitId);
            adListener.onAdLoaded();
        });
    }
}
