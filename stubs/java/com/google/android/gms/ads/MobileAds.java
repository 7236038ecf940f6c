/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. The SDK's entry point.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    /** Starts the SDK for the app with this AdMob app id. */
    public static void initialize(Context context, String applicationCode) {
        Log.d("GoogleMobileAds", "initialize app " + applicationCode + " for " + context.getPackageName());
    }
}
