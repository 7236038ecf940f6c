/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here.
 */
package com.qq.e.ads.banner;

import android.util.Log;

import com.qq.e.comm.util.AdError;

/**
 * Hears a banner: received (loaded) or no ad, then exposure, clicks and its close. The app must
 * handle the load outcome; the other events are logged unless the app overrides them.
 */
public abstract class AbstractBannerADListener {

    static final String TAG = "GdtBannerView";

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();

    public void onADExposure() {
        Log.d(TAG, "banner exposed");
    }

    public void onADClicked() {
        Log.d(TAG, "banner clicked");
    }

    public void onADClosed() {
        Log.d(TAG, "banner closed");
    }
}
