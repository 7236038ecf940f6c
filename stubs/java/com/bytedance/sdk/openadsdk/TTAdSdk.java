/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdSdk is the SDK's entry point.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Initialises the ad SDK once per process and hands out its {@link TTAdManager}.
 */
public class TTAdSdk {

    static final String TAG = "TTAdSdk";

    private static volatile TTAdManager adManager;

    private TTAdSdk() {
    }

    /**
     * Keeps the config and builds the manager. A later init replaces both.
     */
    public static synchronized void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager(context.getApplicationContext(), config);
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName + " debug=" + config.debug);
    }

    /**
     * The manager built by {@link #init}; null before init.
     */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
