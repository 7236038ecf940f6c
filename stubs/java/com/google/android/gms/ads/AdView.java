/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. A banner: the view the
 * app places.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * {@link #loadAd(AdRequest)} answers on the main looper: an empty ad unit id gives
 * onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST), any other fills the banner and gives onAdLoaded.
 * A tap on a filled banner gives onAdClicked.
 */
public class AdView extends FrameLayout {

    private final TextView contentView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        contentView = new TextView(context);
        contentView.setTextColor(Color.BLACK);
        contentView.setGravity(Gravity.CENTER);
        addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumWidth(adSize.getWidthInPixels(getContext()));
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(MobileAds.TAG, "load banner " + adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || adSize == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                contentView.setText("横幅广告  " + adUnitId);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
