package com.jaltano.bnsmallsdk.ad.entity;

import java.util.Map;

/**
 * One load of one source of an ad position. The provider puts the loaded ad object on it.
 */
public class BnLoadEntity extends BaseAdEntity {

    //游戏传入的参数
    private Map<String, Object> params;

    //加载完成的广告对象
    public Object adObject;

    public BnLoadEntity(String adposId, AdObtainV2Entity adObtainV2Entity, Map<String, Object> params) {
        this.adposId = adposId;
        this.adObtainV2Entity = adObtainV2Entity;
        this.params = params;
        initDaily();
    }

    public void setBnAdObject(Object adObject) {
        this.adObject = adObject;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
