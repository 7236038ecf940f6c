/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdManager makes the ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Made by {@link TTAdSdk#init}.
 */
public class TTAdManager {

    TTAdManager() {
    }

    /**
     * A loader whose views are built with the given context.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
