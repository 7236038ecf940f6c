package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * The record of one ad that the ad statistics report. A number left at -1, or a null text, is
 * left out of the report.
 */
public class BnAdDailyV2Entity implements Serializable {

    //广告位id
    public String adpos_id;
    //广告类型
    public int type = -1;
    //广告
    public int ad = -1;
    //广告商
    public int adunion = -1;
    //广告商的广告位id
    public String adunionad;
    //真实的请求时间
    public long reqTime = -1;
    //错误、奖励等附加信息
    public Map<String, String> extra;
}
