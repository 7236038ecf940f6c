/*
 * Holds the material of one own ad, as carried in the bn_adinfo part of the ad position info. The
 * fields cover the app's name, text and icon, the cover, the video address, the layout flag, the
 * jump type and target, the package and the click monitor address. The class has getters only, so
 * its values come from the data it is filled from, not from callers.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

/**
 * 自有广告的素材信息（广告位信息中的 bn_adinfo）
 */
public class BnVideoInfoEntity implements Serializable {

    /**
     * A fixed serial version, so that a serialised copy still reads back while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 应用名称 */
    private String app_title;
    /** 应用文案 */
    private String app_copywriting;
    /** 应用图标地址 */
    private String app_icon;
    /** 封面图地址 */
    private String cover;
    /** 视频地址（RC4 加密后的 Base64） */
    private String video_url;
    /** "1" 为横版视频 */
    private String screen_pattern;
    /** 跳转类型，"1" 为下载应用 */
    private String jump_type;
    /** 跳转地址 */
    private String jump_url;
    /** 应用包名 */
    private String package_name;
    /** 点击监测地址 */
    private String monitor_url;

    public String getApp_title() {
        return app_title;
    }

    public String getApp_copywriting() {
        return app_copywriting;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returned as stored, still encrypted, so whoever plays the video has to decode it first.
     */
    public String getVideo_url() {
        return video_url;
    }

    public String getScreen_pattern() {
        return screen_pattern;
    }

    public String getJump_type() {
        return jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getMonitor_url() {
        return monitor_url;
    }
}
