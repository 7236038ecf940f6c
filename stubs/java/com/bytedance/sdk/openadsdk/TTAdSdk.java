/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdSdk is the SDK's entry point.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Initialises the ad SDK for the app and hands out its {@link TTAdManager}.
 */
public class TTAdSdk {

    private static volatile TTAdManager adManager;

    private TTAdSdk() {
    }

    /**
     * Builds the manager (a later init replaces it); with debug on, the app is logged.
     */
    public static synchronized void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
        if (config.debug) {
            Log.i("TTAdSdk", "init appId=" + config.appId + " appName=" + config.appName);
        }
    }

    /**
     * The manager built by {@link #init}; null before init.
     */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
