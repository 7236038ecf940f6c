/*
 * Stand-in for Google Mobile Ads (play-services-ads) that the game's app ships; the real SDK
 * fetches ads from its network. Only the members the SDK calls are here. The size of a banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    static final int FULL_WIDTH = -1;
    static final int AUTO_HEIGHT = -2;

    /** The screen's width; 32, 50 or 90 dp high for a screen up to 400 dp, 720 dp or taller. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return widthDp == FULL_WIDTH ? metrics.widthPixels : Math.round(widthDp * metrics.density);
    }

    int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = heightDp;
        if (heightDp == AUTO_HEIGHT) {
            float screenHeightDp = metrics.heightPixels / metrics.density;
            dp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        }
        return Math.round(dp * metrics.density);
    }
}
