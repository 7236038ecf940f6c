/*
 * Holds a loaded CSJ reward video and full-screen video in two separate fields; each getter
 * returns null until its setter runs.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * A loaded CSJ reward video or full-screen video.
 */
public class BnCsjAdObject extends BnAdObject {

    private TTRewardVideoAd ttRewardVideoAd;
    private TTFullScreenVideoAd ttFullScreenVideoOb;

    public TTRewardVideoAd getTtRewardVideoAd() {
        return ttRewardVideoAd;
    }

    /**
     * A later call overwrites the reward video held before and leaves the full-screen field as it
     * is.
     */
    public void setTtRewardVideoAd(TTRewardVideoAd ttRewardVideoAd) {
        this.ttRewardVideoAd = ttRewardVideoAd;
    }

    public TTFullScreenVideoAd getTtFullScreenVideoOb() {
        return ttFullScreenVideoOb;
    }

    public void setTtFullScreenVideoOb(TTFullScreenVideoAd ttFullScreenVideoOb) {
        this.ttFullScreenVideoOb = ttFullScreenVideoOb;
    }
}
