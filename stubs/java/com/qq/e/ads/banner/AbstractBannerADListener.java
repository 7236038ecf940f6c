/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

/**
 * Hears a banner: received (loaded) or no ad, then its exposure. The app must handle the load
 * outcome; the other events do nothing unless the app overrides them.
 */
public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADClosed() {
    }
}
