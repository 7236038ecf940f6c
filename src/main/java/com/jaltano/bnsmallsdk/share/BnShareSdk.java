/*
 * Shares to WeChat friends, WeChat Moments, QQ friends or QZone by handing text, and for WeChat an
 * optional picture, to the installed app. init fetches the share content once and starts
 * downloading its picture into the cache. share checks the app is installed, gets the content, and
 * startShare records the pending share and opens the target. The result arrives through
 * onActivityResult for QQ or backWxsendMessage for WeChat, and callbackResult sends it to the
 * listener once and uploads a success statistic. Only one pending share is tracked; a new share
 * replaces the stored name, type, extra and listener.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.ShareInfoEntity;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 分享：微信好友、微信朋友圈、QQ、QQ空间。
 * 没有微信、QQ 的SDK，分享内容（服务器 share/info 下发）通过系统分享 Intent 交给对应应用的分享页面。
 * 微信的结果由 WxShareHelper 按游戏离开、回来判断；QQ 以 startActivityForResult 打开，结果在 onActivityResult 回传。
 */
public class BnShareSdk {

    private static volatile BnShareSdk instance;

    public static BnShareSdk getInstance() {
        if (instance == null) {
            synchronized (BnShareSdk.class) {
                if (instance == null) {
                    instance = new BnShareSdk();
                }
            }
        }
        return instance;
    }

    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    /** 发送给QQ好友 */
    private static final String QQ_SHARE_FRIEND = "com.tencent.mobileqq.activity.JumpActivity";
    /** 分享到QQ空间 */
    private static final String QQ_SHARE_QZONE = "cooperation.qzone.share.QZoneShareActivity";

    /**
     * Must match a FileProvider authority in the app manifest; otherwise getUriForFile throws
     * IllegalArgumentException, which startShare turns into an error result.
     */
    private static final String FILE_PROVIDER = "com.jaltano.demo.fileProvider";
    private static final String SHARE_PIC_NAME = "bn_share_pic";

    private ShareInfoEntity shareInfo;
    /**
     * volatile because it is written on the download callback thread and read when a share starts.
     */
    private volatile File sharePic;

    /** 等待结果的分享 */
    private String shareName;
    private int shareType;
    private String shareExtra;
    private OnShareLitsener onShareLitsener;
    /** 已打开QQ分享页面，等待 onActivityResult */
    private boolean isToQq = false;

    private void showLog(String msg) {
        SmallLog.show("BnShareSdk", msg);
    }

    /**
     * 初始化数据获取成功后，预先获取分享内容和分享图片
     */
    public void init() {
        showLog("init");
        // A null callback only fills the cache and starts the picture download, so a later share
        // can skip the request.
        getShareInfo(null);
    }

    /**
     * 分享到选中的平台
     */
    public void share(final Activity activity, final ShareViewEntity entity, final String extra, final OnShareLitsener litsener) {
        showLog("share type " + entity.type);
        // Types 0 and 1 are WeChat and everything else goes to QQ. For example, type 3 checks the
        // QQ package and later opens QZoneShareActivity.
        boolean isWx = entity.type == 0 || entity.type == 1;
        String packageName = isWx ? WxShareHelper.PACKAGE_WX : PACKAGE_QQ;
        String noAppText = isWx ? BnR.string.bn_tips_share_fail_no_wx : BnR.string.bn_tips_share_fail_no_qq;

        // Fails at once without storing pending state or uploading any statistic.
        if (!isAppInstalled(activity, packageName)) {
            showLog("share error, not install " + packageName);
            litsener.result(entity.name, BN_Constant.CODE_ERROR, extra, UIManager.getText(noAppText));
            return;
        }

        getShareInfo((state, msg, shareInfoEntity) -> {
            // Null when the fetch failed and nothing was cached before.
            if (shareInfoEntity == null) {
                showLog("share error, no share info " + msg);
                litsener.result(entity.name, BN_Constant.CODE_ERROR, extra, UIManager.getText(BnR.string.bn_os_share_text_not_exist));
                return;
            }
            startShare(activity, entity, extra, litsener, shareInfoEntity);
        });
    }

    private void startShare(Activity activity, ShareViewEntity entity, String extra, OnShareLitsener litsener, ShareInfoEntity info) {
        String text = getShareText(info);
        // Stored before the launch so callbackResult can report the name and extra even when the
        // launch throws.
        shareName = entity.name;
        shareType = entity.type;
        shareExtra = extra;
        onShareLitsener = litsener;
        try {
            if (entity.type == 0 || entity.type == 1) {
                // The boolean is true for Moments. The picture Uri is null if the download has not
                // finished or failed, and the WeChat share then goes without it.
                WxShareHelper.getInstance().share(activity, entity.type == 1, text, getSharePicUri(activity));
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // An explicit component picks the QQ activity for type 2 and the QZone activity
                // for any other non-WeChat type; ActivityNotFoundException is caught below.
                intent.setComponent(new ComponentName(PACKAGE_QQ, entity.type == 2 ? QQ_SHARE_FRIEND : QQ_SHARE_QZONE));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivityForResult(intent, Constant.INTENT_OUT);
                // Set only after startActivityForResult returns without throwing, so a failed
                // launch never waits for a result.
                isToQq = true;
            }
        } catch (Exception e) {
            showLog("start share page error " + e.getMessage());
            e.printStackTrace();
            // Returns before the request statistic, so a failed launch uploads nothing.
            callbackResult(BN_Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_intent_page_error));
            return;
        }
        // Counts a share request only once the target app was opened.
        uploadShare(Constant.UPLOAD_SHAREREQ);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and any result when no QQ share is pending; clearing isToQq
        // makes a repeated result a no-op.
        if (requestCode != Constant.INTENT_OUT || !isToQq) {
            return;
        }
        showLog("back from qq share " + resultCode);
        isToQq = false;
        if (resultCode == Activity.RESULT_OK) {
            callbackResult(BN_Constant.CODE_SUCCESS, UIManager.getText(BnR.string.bn_os_share_success));
        } else {
            callbackResult(BN_Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_os_share_fail));
        }
    }

    /**
     * 打开微信分享后游戏进入后台
     */
    public void toWxsendMessage() {
        // Called when the game goes to the background after WeChat was opened; WxShareHelper uses
        // it to judge the result later.
        WxShareHelper.getInstance().toWx();
    }

    /**
     * 回到游戏，告知微信分享的结果
     */
    public void backWxsendMessage() {
        // Does nothing unless a WeChat share was opened; backFromWx decides whether the share
        // counts as a success.
        if (!WxShareHelper.getInstance().getIsToWx()) {
            return;
        }
        if (WxShareHelper.getInstance().backFromWx()) {
            callbackResult(BN_Constant.CODE_SUCCESS, UIManager.getText(BnR.string.bn_os_share_success));
        } else {
            callbackResult(BN_Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_os_share_fail));
        }
    }

    private void callbackResult(int code, String msg) {
        // The listener is read and cleared first, so each share notifies it at most once; a later
        // result finds null and only logs.
        OnShareLitsener litsener = onShareLitsener;
        onShareLitsener = null;
        showLog("share result " + code + " " + msg);
        if (code == BN_Constant.CODE_SUCCESS) {
            uploadShare(Constant.UPLOAD_SHARESUCC);
        }
        if (litsener != null) {
            litsener.result(shareName, code, shareExtra, msg);
        }
    }

    private void uploadShare(String event) {
        Map<String, String> extra = new HashMap<>();
        // The share type is sent as a string, for example "1" for Moments; extra is added only
        // when the caller gave one.
        extra.put(Constant.UPLOAD_TYPE, String.valueOf(shareType));
        if (shareExtra != null) {
            extra.put(Constant.UPLOAD_EXTRA, shareExtra);
        }
        StatisticsSdk.getInstance().uploadShare(event, extra);
    }

    /**
     * 分享内容，已获取过则直接使用
     */
    private void getShareInfo(final ShareModel.ShareInfoCallBack shareInfoCallBack) {
        if (shareInfo != null) {
            if (shareInfoCallBack != null) {
                // A cache hit always reports state 1 with an empty message.
                shareInfoCallBack.result(1, "", shareInfo);
            }
            return;
        }
        new ShareModel().getShareInfo((state, msg, shareInfoEntity) -> {
            // Only state 1 caches the content and starts the picture download; a failed fetch
            // leaves the cache empty, so the next call asks the server again.
            if (state == 1) {
                shareInfo = shareInfoEntity;
                loadSharePic(shareInfoEntity.getIcon());
            }
            if (shareInfoCallBack != null) {
                // Passes the cached field, not shareInfoEntity, so a failed fetch gives null here
                // unless an earlier fetch filled the cache.
                shareInfoCallBack.result(state, msg, shareInfo);
            }
        });
    }

    private String getShareText(ShareInfoEntity info) {
        StringBuilder text = new StringBuilder();
        // Joins the non-empty parts with newlines. For example, title "T", empty content and url
        // "U" give "T\nU"; all empty gives "".
        for (String part : new String[]{info.getTitle(), info.getContent(), info.getUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * 下载分享图片（朋友圈分享需要图片）到缓存目录
     */
    private void loadSharePic(String url) {
        final Context context = BnSmallManager.getInstance().getApplicationContext();
        // Skipped when the content has no picture URL or the SDK has no application context yet.
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        new BnHttpHelper.Builder().build().easyDownload(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLog("load share pic error " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A fixed file name, so each download overwrites the previous picture.
                File file = new File(context.getCacheDir(), SHARE_PIC_NAME);
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    response.close();
                }
                // Assigned only after the whole body is copied, so a failed copy leaves the
                // earlier picture, if any, in use.
                sharePic = file;
                showLog(UIManager.getText(BnR.string.bn_tips_loading_pic_success));
            }
        });
    }

    private Uri getSharePicUri(Context context) {
        File file = sharePic;
        // Null when nothing was downloaded or the cached file was removed.
        if (file == null || !file.exists()) {
            return null;
        }
        return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
    }

    private boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
