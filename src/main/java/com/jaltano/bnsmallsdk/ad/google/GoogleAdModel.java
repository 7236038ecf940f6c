/*
 * Keeps the loaded Google rewarded ads by ad position ID, one per position, so that a later show
 * can fetch the ad its load left. init must run first: until it does, adDataMap is null and both
 * other methods throw.
 */
package com.jaltano.bnsmallsdk.ad.google;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 已加载的 Google 激励视频广告，按广告位ID保存，每个广告位一条（新加载的替换旧的）
 */
public class GoogleAdModel {

    private Map<String, RewardedAd> adDataMap;

    public void init() {
        adDataMap = new HashMap<>();
    }

    public void addAdData(String adpos_id, RewardedAd rewardedAd) {
        SmallLog.show("GoogleAdModel", "add ad data, adpos_id : " + adpos_id);
        adDataMap.put(adpos_id, rewardedAd);
    }

    public RewardedAd getAdData(String adpos_id) {
        // Null when nothing has been loaded for this position.
        return adDataMap.get(adpos_id);
    }
}
