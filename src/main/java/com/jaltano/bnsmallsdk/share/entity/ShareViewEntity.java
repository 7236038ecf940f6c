package com.jaltano.bnsmallsdk.share.entity;

/**
 * 分享面板上的一项
 */
public class ShareViewEntity {
    /** 显示的名称 */
    public String name;
    /** 0 微信好友，1 微信朋友圈，2 QQ，3 QQ空间 */
    public int type;
}
