/*
 * Holds the startup configuration the server returns: the encrypted server time, the update rule,
 * the real-name settings, and the share and ad app ids. The private fields have no setters, so
 * only a reflection-based parser can fill them, and each field name has to match its key in the
 * response exactly.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 初始化接口（/light-game-api/initial）返回的 content
 */
public class InitEntity {

    /** 服务器时间（AESUtils 加密文本） */
    private String time;
    /** 更新信息 */
    private Update update;
    /** 实名认证配置 */
    private RealName real_name;
    /** 微信分享 appid，为空时不显示微信分享 */
    private String wxshare_appid;
    /** QQ分享 appid，为空时不显示QQ分享 */
    private String qqshare_appid;
    /** 穿山甲广告 appid */
    private String adcsj_appid;
    /** 广点通广告 appid */
    private String adgdt_appid;
    /** 谷歌广告 appid */
    private String adgg_appid;

    public String getTime() {
        return time;
    }

    /**
     * Null when the response has no update object.
     */
    public Update getUpdate() {
        return update;
    }

    /**
     * Null when the response has no real_name object, unlike the int fields inside it, which fall
     * back to 0.
     */
    public RealName getReal_name() {
        return real_name;
    }

    public String getWxshare_appid() {
        return wxshare_appid;
    }

    public String getQqshare_appid() {
        return qqshare_appid;
    }

    public String getAdcsj_appid() {
        return adcsj_appid;
    }

    public String getAdgdt_appid() {
        return adgdt_appid;
    }

    public String getAdgg_appid() {
        return adgg_appid;
    }

    /**
     * 更新信息：state "1" 需要更新，update_type "1" 强制更新
     */
    public static class Update {
        private String state;
        private String update_type;
        private String msg;
        private String link;

        public String getState() {
            return state;
        }

        public String getUpdate_type() {
            return update_type;
        }

        public String getMsg() {
            return msg;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * 实名认证配置：state 0 关闭实名认证，is_realname 1 已实名，adult 0 未成年
     */
    public static class RealName {
        /**
         * A key missing from the response leaves its int at 0, which under the rule above reads as
         * real-name off, not real-named and minor.
         */
        private int state;
        private int is_realname;
        private int adult;

        public int getState() {
            return state;
        }

        public int getIs_realname() {
            return is_realname;
        }

        public int getAdult() {
            return adult;
        }
    }
}
