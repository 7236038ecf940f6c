package com.jaltano.bnsmallsdk.ad;

import java.util.HashMap;

/**
 * One load or show request for an ad position, queued in BnAdHandler. A load request carries a
 * load callback, a show request a show callback.
 */
public class BnAdV3Request {

    //广告位id
    private String adposId;
    //游戏传入的参数
    private HashMap<String, Object> params;
    private BnAdHandler.LoadCallBack loadCb;
    private BnAdHandler.ShowCallBack showCb;

    public BnAdV3Request(String adposId, HashMap<String, Object> params) {
        this.adposId = adposId;
        this.params = params;
    }

    public String getAdposId() {
        return adposId;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public BnAdHandler.LoadCallBack getLoadCb() {
        return loadCb;
    }

    public void setLoadCb(BnAdHandler.LoadCallBack loadCb) {
        this.loadCb = loadCb;
    }

    public BnAdHandler.ShowCallBack getShowCb() {
        return showCb;
    }

    public void setShowCb(BnAdHandler.ShowCallBack showCb) {
        this.showCb = showCb;
    }
}
