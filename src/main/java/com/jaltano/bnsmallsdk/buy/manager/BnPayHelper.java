/*
 * Routes a payment callback URL to exactly one method of the caller's OnSwitchPayCallBack based on
 * the part before the first colon. A null or empty URL, or one without a usable colon, goes to
 * error. Any scheme not matched explicitly goes to onOtherCallBack.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.text.TextUtils;

public class BnPayHelper {

    // 切换支付
    public static void switchPay(String url, OnSwitchPayCallBack onSwitchPayCallBack) {
        // With no callback there is nobody to report to, so the call does nothing.
        if (onSwitchPayCallBack == null) {
            return;
        }
        // 判断回调地址
        if (!TextUtils.isEmpty(url)) {
            String[] urlParts = url.split(":");
            // 判断链接是否有效
            if (urlParts.length <= 1) {
                onSwitchPayCallBack.error("支付链接格式错误");
                return;
            }
            // 获取协议类型
            String scheme = urlParts[0];

            switch (scheme) {
                case "f23ed13e":
                    String[] bnCallBacks = url.split("://|/");
                    if (bnCallBacks != null && bnCallBacks.length > 1) {
                        // 跳转具体回调
                        onSwitchPayCallBack.onBnCallBack(bnCallBacks);
                        return;
                    }
                    onSwitchPayCallBack.onOtherCallBack(url);
                    break;
                case "https":
                case "http":
                    onSwitchPayCallBack.onHttpCallBack(url);
                    break;
                case "weixin":
                    onSwitchPayCallBack.onWxCallBack(url);
                    break;
                default:
                    onSwitchPayCallBack.onOtherCallBack(url);
                    break;
            }
        } else {
            onSwitchPayCallBack.error("不存在回调链接");
        }
    }

    /**
     * 切换支付回调
     */
    public interface OnSwitchPayCallBack {
        void error(String msg);

        void onBnCallBack(String[] bnCallBacks);

        void onHttpCallBack(String url);

        void onWxCallBack(String url);

        void onOtherCallBack(String url);
    }

}
