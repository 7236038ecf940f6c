/*
 * Shares text, or an image for the timeline, to WeChat with a system send Intent aimed at one of
 * two named WeChat activities. It then infers the outcome from the game's lifecycle. share sets
 * isToWx and clears isInWx, toWx records that the game went to the background, and backFromWx
 * returns isInWx as the result and clears both flags. The calls must come in that order. The two
 * volatile flags live on a single lazily created instance.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 微信分享：没有微信的SDK，分享内容通过系统分享 Intent 交给微信的分享页面。
 * 微信不回传分享结果，结果由这一趟微信之行来判断：
 * 打开微信后游戏进入后台（onStop -> toWx），再回到游戏（onResume -> backFromWx）即为分享完成；
 * 没有离开游戏就回来了，则微信页面没有打开，分享失败。
 */
public class WxShareHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile WxShareHelper instance;

    public static WxShareHelper getInstance() {
        if (instance == null) {
            synchronized (WxShareHelper.class) {
                if (instance == null) {
                    instance = new WxShareHelper();
                }
            }
        }
        return instance;
    }

    public static final String PACKAGE_WX = "com.tencent.mm";
    /** 发送给朋友 */
    private static final String WX_SHARE_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    /** 分享到朋友圈 */
    private static final String WX_SHARE_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /** 已打开微信分享页面，等待回到游戏 */
    private volatile boolean isToWx = false;
    /** 游戏已因微信分享页面进入后台 */
    private volatile boolean isInWx = false;

    private void showLog(String msg) {
        SmallLog.show("WxShareHelper", msg);
    }

    /**
     * True from a call to share until the next backFromWx, false otherwise.
     */
    public boolean getIsToWx() {
        return isToWx;
    }

    /**
     * 打开微信的分享页面。以 startActivityForResult（Constant.INTENT_WX）打开，微信页面关闭后回到游戏；
     * 它回传的结果码不代表分享结果。
     * @param timeline true 分享到朋友圈，false 发送给朋友
     * @param text 分享文字
     * @param picUri 分享图片，朋友圈需要图片，没有时为 null
     */
    public void share(Activity activity, boolean timeline, String text, Uri picUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component sends the intent only to that WeChat activity. If it cannot be
        // resolved, the start call below throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(PACKAGE_WX, timeline ? WX_SHARE_TIMELINE : WX_SHARE_FRIEND));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Only a timeline share that has a picture sends the image. A friend share, or a timeline
        // share without picUri, goes out as text/plain with the text alone.
        if (timeline && picUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, picUri);
            // 朋友圈的配文
            intent.putExtra("Kdescription", text);
            // Lets WeChat read picUri, which it needs when the URI is a content URI owned by this
            // app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        showLog("start wx share, timeline " + timeline);
        activity.startActivityForResult(intent, Constant.INTENT_WX);
        // isInWx is reset so that a toWx left over from an earlier share cannot count toward this
        // one.
        isInWx = false;
        isToWx = true;
    }

    /**
     * 游戏进入后台，已去往微信
     */
    public void toWx() {
        showLog("to wx");
        isInWx = true;
    }

    /**
     * 回到游戏
     * @return 是否去过微信，即分享完成
     */
    public boolean backFromWx() {
        // Example: share, then toWx, then backFromWx returns true. share followed directly by
        // backFromWx returns false. Both flags are cleared, so a later resume without a new share
        // reports false.
        boolean result = isInWx;
        showLog("back from wx " + result);
        isToWx = false;
        isInWx = false;
        return result;
    }
}
