package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

/**
 * 广告位信息（/light-game-api/ads/obtain-v2 返回列表中的一项），随 Intent 传给广告页面
 */
public class AdObtainV2Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 广告样式：1 视频，5 悬浮，6 全屏，7 信息流 */
    private int type;
    /** 广告商：1 穿山甲，2 广点通，3 自有广告 */
    private int adunion_id;
    /** 广告商的广告位ID */
    private String adunion_adid;
    /** 价格等级：2 最高，1 次高，其余最低 */
    private int price_attribute;
    /** 同等级内的排序，越大越先加载 */
    private int sort;
    /** 自有广告的素材信息 */
    private BnVideoInfoEntity bn_adinfo;

    public int getType() {
        return type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }

    public int getPrice_attribute() {
        return price_attribute;
    }

    public int getSort() {
        return sort;
    }

    public BnVideoInfoEntity getBn_adinfo() {
        return bn_adinfo;
    }
}
