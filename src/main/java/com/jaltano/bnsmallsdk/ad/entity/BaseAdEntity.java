/*
 * Base for ad entities that hold an ad position id, channel ad data and a report record built by
 * initDaily(). setErrorExtra and setRewardExtra each create the record and its extra map if
 * missing, then add string entries. They therefore work in any order, even before a subclass has
 * called initDaily.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class BaseAdEntity{

    //广告位id
    protected String adposId;

    //渠道广告数据
    protected AdObtainV2Entity adObtainV2Entity;

    //上传数据
    protected BnAdDailyV2Entity bnAdDailyV2Entity;

    /**
     * 初始化日志数据
     */
    protected void initDaily() {
        // Each call replaces the record, dropping extras set earlier. adposId is copied even when
        // null, and the channel fields stay unset without channel data.
        bnAdDailyV2Entity = new BnAdDailyV2Entity();
        bnAdDailyV2Entity.adpos_id = adposId;
        if(adObtainV2Entity != null){
            bnAdDailyV2Entity.adunion = adObtainV2Entity.getAdunion_id();
            bnAdDailyV2Entity.type = adObtainV2Entity.getType();
            bnAdDailyV2Entity.adunionad = adObtainV2Entity.getAdunion_adid();
        }
    }

    public String getAdposId(){
        return adposId;
    }


    /**
     * 广告失败信息
     * @param code
     * @param msg
     */
    public void setErrorExtra(int code, String msg) {
        if(bnAdDailyV2Entity == null){
            initDaily();
        }
        // The map is created on first use; later calls overwrite the same keys and keep the rest.
        if(bnAdDailyV2Entity.extra == null){
            bnAdDailyV2Entity.extra = new HashMap<>();
        }
        // Null or empty msg is stored as "", so setErrorExtra(404, null) stores code "404" and msg
        // "".
        if(TextUtils.isEmpty(msg)){
            msg = "";
        }
        bnAdDailyV2Entity.extra.put("code", String.valueOf(code));
        bnAdDailyV2Entity.extra.put("msg", msg);
    }

    /**
     * 激励视频
     * @param verify
     * @param amount
     * @param name
     */
    public void setRewardExtra(boolean verify, int amount, String name) {
        if(bnAdDailyV2Entity == null){
            initDaily();
        }
        if(bnAdDailyV2Entity.extra == null){
            bnAdDailyV2Entity.extra = new HashMap<>();
        }
        // Values go in as strings, so setRewardExtra(true, 10, null) stores verify "1", namd ""
        // and amount "10".
        String verifyStr = verify ? "1" : "0";
        if(TextUtils.isEmpty(name)){
            name = "";
        }
        bnAdDailyV2Entity.extra.put("verify", verifyStr);
        bnAdDailyV2Entity.extra.put("namd", name);
        bnAdDailyV2Entity.extra.put("amount", String.valueOf(amount));
    }

    public BnAdDailyV2Entity getAdDaily(){
        return bnAdDailyV2Entity;
    }

    public AdObtainV2Entity getAdObtainV2Entity() {
        return adObtainV2Entity;
    }
}
