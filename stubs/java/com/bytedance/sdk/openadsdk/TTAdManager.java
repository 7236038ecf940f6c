/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdManager makes the ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Made by {@link TTAdSdk#init}; holds the app's config for the loaders it creates.
 */
public class TTAdManager {

    private final Context appContext;
    private final TTAdConfig config;

    TTAdManager(Context appContext, TTAdConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    /**
     * A loader whose views are built with the given context (the application's when it is null).
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context != null ? context : appContext, config);
    }
}
