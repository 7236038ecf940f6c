/*
 * Serializable ad entity behind BnAdEntityInterface. setData stores the ad position id, the
 * caller's params map and the channel data, reads the pass-through "extra" string from params, and
 * builds a fresh report record. The other members are plain accessors for the ad state, preload
 * flag, banner control object, loading result and platform infoflow ad. The report record is read
 * through getDailyData.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.ad.BnAdEntityInterface;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BnAdV2Entity implements Serializable, BnAdEntityInterface {

    private String adpos_id;
    //广告当前状态
    private int adState;
    //上传数据
    private BnAdDailyV2Entity bnAdDailyV2Entity;
    //渠道广告数据
    private AdObtainV2Entity adObtainV2Entity;
    //横幅广告 广告加载条控制对象
    private BnAdObject bnAdObject;
    /**
     * The caller's map itself, kept by reference as given to setData.
     */
    private HashMap<String, Object> params;

    /**
     * 业务方透传参数
     */
    private String extra;
    /**
     * 是否需要预加载广告 - 默认 false
     */
    private boolean needPreloading;
    /**
     * 移动端返回结果，包含 loading 页面和浮标静态资源
     */
    private AdLoadingResult adLoadingResult;

    /**
     * 平台广告
     */
    private BnInfoflowAd bnInfoflowAd;

    @Override
    public void setData(String adpos_id, HashMap<String, Object> params, AdObtainV2Entity adObtainV2Entity) {
        // The fields are set before initDailyData runs, because it reads adpos_id and
        // adObtainV2Entity from them.
        this.adpos_id = adpos_id;
        this.adObtainV2Entity = adObtainV2Entity;
        this.params = params;
        // A non-String "extra" value makes the cast throw. The exception is only printed, extra
        // stays null (an earlier call's value is not kept), and the report record is still built.
        this.extra = null;
        try {
            // Null params, or params without the key, leave extra null.
            if(params != null){
                if(params.containsKey("extra")){
                    this.extra = (String) params.get("extra");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Runs even after a cast failure. Each setData call builds a new record, so a record
        // fetched earlier through getDailyData is no longer the one returned afterwards.
        initDailyData(params);
    }

    private void initDailyData(HashMap<String, Object> params) {
        // Fills the record from adpos_id and, when channel data is present, its union id, type and
        // union ad id; the params argument is not read.
        bnAdDailyV2Entity = new BnAdDailyV2Entity();
        bnAdDailyV2Entity.adpos_id = adpos_id;
        if(adObtainV2Entity != null){
            bnAdDailyV2Entity.adunion = adObtainV2Entity.getAdunion_id();
            bnAdDailyV2Entity.type = adObtainV2Entity.getType();
            bnAdDailyV2Entity.adunionad = adObtainV2Entity.getAdunion_adid();
        }
    }

    public BnAdDailyV2Entity getDailyData(){
        return bnAdDailyV2Entity;
    }

    @Override
    public void updateAdState(int adState) {
        // Stored as given, with no range or transition check.
        this.adState = adState;
    }

    @Override
    public int getAdState() {
        return adState;
    }

    @Override
    public AdObtainV2Entity getAdData() {
        return adObtainV2Entity;
    }

    @Override
    public String getAdpos_id() {
        return adpos_id;
    }

    public void setAdpos_id(String adpos_id) {
        this.adpos_id = adpos_id;
    }

    public BnAdObject getBnAdObject() {
        return bnAdObject;
    }

    public void setBnAdObject(BnAdObject bnAdObject) {
        this.bnAdObject = bnAdObject;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void uploadAction(String action, Map<String, String> extra) {

    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public AdLoadingResult getAdLoadingResult() {
        return adLoadingResult;
    }

    public void setAdLoadingResult(AdLoadingResult adLoadingResult) {
        this.adLoadingResult = adLoadingResult;
    }

    @Override
    public boolean isNeedPreloading() {
        return needPreloading;
    }

    @Override
    public void setNeedPreloading(boolean needPreloading) {
        this.needPreloading = needPreloading;
    }

    public BnInfoflowAd getBnInfoflowAd() {
        return bnInfoflowAd;
    }

    public void setBnInfoflowAd(BnInfoflowAd bnInfoflowAd) {
        this.bnInfoflowAd = bnInfoflowAd;
    }

    /**
     * Loading-page id and float-image value, kept as plain strings with no checks.
     */
    public static class AdLoadingResult implements Serializable {

        private String loadingId;

        private String floatPic;

        public String getLoadingId() {
            return loadingId;
        }

        public void setLoadingId(String loadingId) {
            this.loadingId = loadingId;
        }

        public String getFloatPic() {
            return floatPic;
        }

        public void setFloatPic(String floatPic) {
            this.floatPic = floatPic;
        }
    }
}
