/*
 * Keeps the loaded Facebook rewarded video ads by ad position ID, one per position, so that a
 * later show can fetch the ad its load left. init must run first: until it does, adDataMap is null
 * and both other methods throw.
 */
package com.jaltano.bnsmallsdk.ad.facebook;

import com.facebook.ads.RewardedVideoAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 已加载的 Facebook 激励视频广告，按广告位ID保存，每个广告位一条（新加载的替换旧的）
 */
public class FacebookAdModel {

    private Map<String, RewardedVideoAd> adDataMap;

    public void init() {
        adDataMap = new HashMap<>();
    }

    public void addAdData(String adpos_id, RewardedVideoAd rewardedVideoAd) {
        SmallLog.show("FacebookAdModel", "add ad data, adpos_id : " + adpos_id);
        adDataMap.put(adpos_id, rewardedVideoAd);
    }

    public RewardedVideoAd getAdData(String adpos_id) {
        // Null when nothing has been loaded for this position.
        return adDataMap.get(adpos_id);
    }
}
