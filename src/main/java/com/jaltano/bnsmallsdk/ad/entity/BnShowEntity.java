package com.jaltano.bnsmallsdk.ad.entity;

import java.util.Map;

/**
 * One show of an ad position, with the ad object that its load left (null for the own video,
 * which loads when shown).
 */
public class BnShowEntity extends BaseAdEntity {

    //游戏传入的参数
    private Map<String, Object> params;

    //要展示的广告对象
    private Object adObject;

    public BnShowEntity(String adposId, AdObtainV2Entity adObtainV2Entity, Map<String, Object> params, Object adObject) {
        this.adposId = adposId;
        this.adObtainV2Entity = adObtainV2Entity;
        this.params = params;
        this.adObject = adObject;
        initDaily();
    }

    public Object getAdObject() {
        return adObject;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
