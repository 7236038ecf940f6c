/*
 * Holds the title, content, link and icon strings of the share content; it has no setters and is
 * read through getters only.
 */
package com.jaltano.bnsmallsdk.share.entity;

/**
 * 服务器下发的分享内容（share/info）
 */
public class ShareInfoEntity {
    private String title;
    private String content;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
