package com.jaltano.bnsmallsdk.sdk;

/**
 * Each method receives the SDK reply with "code" added, or null on failure; setOnRepairListener
 * may also receive an empty string.
 */
public interface BnEngineCallBack {
    void sdkInit(String json);//出现错误返回null

    void sdkShare(String json);//出现错误返回null

    void sdkSaveData(String json);//出现错误返回null

    void sdkGetData(String json);//出现错误返回null

    void sdkForceUpData(String json);//出现错误返回null

    void sdkNetworkState(String json);//出现错误返回null

    void sdkGetServiceTime(String json);//出现错误返回null

    void sdkOnOfflineListener(String json);//出现错误返回null

    void sdkLoadingAd(String json);//出现错误返回null

    void sdkAd(String json);//出现错误返回null

    void setOnRepairListener(String json);//出现错误返回null

    void sdkPay(String json);//出现错误返回null

    void sdkDownload(String json);//出现错误返回null
}
