/*
 * Bundles one ad position's id, the game's params and its provider position data, read back
 * through getters.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 海外广告（Google、Facebook）的一个广告位：广告位ID、游戏传入的参数和广告商的广告位信息
 */
public class BnAdEntity implements Serializable {

    /** 广告位id */
    private String adpos_id;
    /** 业务方参数，如横幅位置 "location" */
    private HashMap<String, Object> params;
    /** 渠道广告数据 */
    private AdObtainEntity adObtainEntity;

    public String getAdpos_id() {
        return adpos_id;
    }

    /**
     * Returns the held map itself, not a copy, so a caller's changes show here.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    public AdObtainEntity getAdObtainEntity() {
        return adObtainEntity;
    }
}
