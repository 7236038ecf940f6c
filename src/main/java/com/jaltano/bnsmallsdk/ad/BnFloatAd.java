/*
 * Turns a loaded ad entry into a clickable floating ad. create pulls the ad unit id, the ad info
 * and the cover picture out of the load entity, keeps them on this object, builds a statistics
 * record and hands itself back through the entity; getPicUrl then exposes the cover for display.
 * click acts only after setOnShowCallback has supplied a callback. It reads the jump type from the
 * stored ad info and either downloads an APK, opens a fullscreen web dialog or takes no action,
 * then reports the click to statistics and to the callback.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdDailyV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

import java.util.HashMap;

public class BnFloatAd {
    private String codeId;
    private String picUrl;
    /**
     * Statistics record built in create. It stays null until a create succeeds, which is how
     * showError decides whether to upload anything.
     */
    private BnAdDailyV2Entity bnAdDailyV2Entity;
    private BnVideoInfoEntity bnVideoInfoEntity;
    private OnActionCallback onActionCallback;
    private OnCreateCallback onCreateCallback;

    public interface OnCreateCallback {
        void onCreate(int code, String msg, BnLoadEntity data);
        void onError(int code, String msg);
    }

    public void setOnShowCallback(OnActionCallback show) {
        onActionCallback = show;
    }

    public interface OnActionCallback {
        void onResult(int code, String msg);
    }

    private void showLog(String msg) {
        SmallLog.show("BnFloatAd", msg);
    }

    /**
     * Without a callback the call returns silently and nothing is stored. All three values must be
     * non-empty, otherwise onError gets code 20012 and the fields from an earlier successful
     * create are left as they were.
     */
    public void create(BnLoadEntity entity, OnCreateCallback onCreateCallback) {
        if(onCreateCallback == null) {
            return;
        }
        String codeId = null;
        BnVideoInfoEntity bnVideoInfoEntity = null;
        String picUrl = null;
        // getBn_adinfo() is dereferenced twice. If it returns null, the second call throws, the
        // catch logs it, and the still-empty picUrl sends the call to onError.
        try {
            if(entity != null && entity.getAdObtainV2Entity() != null) {
                codeId = entity.getAdObtainV2Entity().getAdunion_adid();
                bnVideoInfoEntity = entity.getAdObtainV2Entity().getBn_adinfo();
                picUrl = entity.getAdObtainV2Entity().getBn_adinfo().getCover();
            }
        } catch (Exception e) {
            showLog("loading pic get data error " + e.getMessage());
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(codeId) && bnVideoInfoEntity != null && !TextUtils.isEmpty(picUrl)) {
            this.codeId = codeId;
            this.bnVideoInfoEntity = bnVideoInfoEntity;
            this.picUrl = picUrl;

            bnAdDailyV2Entity = new BnAdDailyV2Entity();

            this.bnAdDailyV2Entity = new BnAdDailyV2Entity();
            this.bnAdDailyV2Entity.adpos_id = entity.getAdposId();
            if(entity.getAdObtainV2Entity() != null) {
                this.bnAdDailyV2Entity.adunion = entity.getAdObtainV2Entity().getAdunion_id();
                this.bnAdDailyV2Entity.type = entity.getAdObtainV2Entity().getType();
                this.bnAdDailyV2Entity.adunionad = entity.getAdObtainV2Entity().getAdunion_adid();
            }

            // Stores this object on the entity before the entity is passed to onCreate.
            entity.setBnAdObject(this);

            onCreateCallback.onCreate(BN_Constant.AD_LOAD, "悬浮广告创建成功", entity);
        } else {
            onCreateCallback.onError(20012, "获取参数失败");
        }
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    /**
     * With no callback set through setOnShowCallback, nothing happens and not even an error is
     * reported. Missing ad info, or an empty jump type or URL, yields code 20001.
     */
    public void click(final Context context) {
        if(onActionCallback == null) {
            return;
        }
        if(bnVideoInfoEntity == null) {
            showError(20001, "获取广告数据失败");
            return;
        }
        String jumpType = bnVideoInfoEntity.getJump_type();
        final String jumpUrl = bnVideoInfoEntity.getJump_url();

        if(TextUtils.isEmpty(jumpType) || TextUtils.isEmpty(jumpUrl)) {
            showError(20001, "获取广告数据失败");
            return;
        }
        // Type 1 downloads from the jump URL. A URL the download manager already has in progress
        // is rejected with 20030, so the same file is not fetched twice.
        if("1".equals(jumpType)) {
            //下载资源
            if(BnDownloadManager.getInstance().isDownloading(jumpUrl)) {
                SmallLog.show("BnFloatAdManager", "show float error, the url is download now");
                showError(20030, "当前广告正在下载，请勿重复下载");
                return;
            }

            final String name = bnVideoInfoEntity.getApp_title();
            final String icon = bnVideoInfoEntity.getApp_icon();
            final String packName = bnVideoInfoEntity.getPackage_name();
            //下载图片
            BnVideoModel.downloadPic(icon, new OnDownloadPicCallback() {
                @Override
                public void result(int type, Bitmap bitmap) {

                    if(type == 1 && bitmap != null) {
                        //通知栏显示icon
                        downloadApk(context, jumpUrl, name, bitmap, packName);
                    } else {
                        //图片下载失败，通知栏不显示icon
                        downloadApk(context, jumpUrl, name, null, packName);
                    }
                }
            });
        } else if("2".equals(jumpType)) {
            showWebView(context, jumpUrl);
        } else {
            // Type 4 takes no action but still falls through to the click report below. Any type
            // other than 1, 2 or 4 is reported as 20002 and is not counted as a click.
            if(!"4".equals(jumpType)) {
                showError(20002, "获取广告类型错误");
                return;
            }
        }

        // Reached only for types 1, 2 and 4, once the action has been started rather than
        // finished.
        StatisticsSdk.getInstance().uploadAd(bnAdDailyV2Entity, "click");
        onActionCallback.onResult(BN_Constant.AD_CLICK, "点击广告");
    }

    /**
     * Called only from click after its callback check, so onActionCallback is non-null here. The
     * callback always receives code 0. The specific code and message go only into the statistics
     * extras, e.g. a missing URL uploads code 20001 under "err".
     */
    private void showError(int code, String msg) {
        //创建失败或未创建时没有统计数据，只回调错误
        if(bnAdDailyV2Entity != null) {
            if(bnAdDailyV2Entity.extra == null) {
                bnAdDailyV2Entity.extra = new HashMap<>();
            }

            bnAdDailyV2Entity.extra.put("code", String.valueOf(code));
            bnAdDailyV2Entity.extra.put("msg", msg);
            StatisticsSdk.getInstance().uploadAd(bnAdDailyV2Entity, "err");
        }
        onActionCallback.onResult(0, "点击广告");
    }

    /**
     * Builds a download whose notification shows the given name and icon (the icon may be null)
     * and saves under the bnfloat download folder on external storage. The listener only toasts
     * when the download starts and logs completion or failure; nothing is reported back to
     * onActionCallback.
     */
    private void downloadApk(Context context, String url, String name, Bitmap bitmap, String packName) {
        showLog("start download apk");
        BnDownloadHelper.OnDownloadListener downloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void startAgain() {

            }

            @Override
            public void stop() {

            }

            @Override
            public void start(long total) {
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_start_download));
            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void complete(String filePath) {
                showLog("download apk complete");
            }

            @Override
            public void fail(int code, String msg) {
                showLog("download apk fail " + code + "  " + msg);
            }

            @Override
            public void close() {

            }

            @Override
            public void loadfail(String msg) {
                showLog("download apk loadfail " + msg);
            }

            @Override
            public void startInstall() {

            }

            @Override
            public void openApp() {

            }

            @Override
            public void installError(String msg) {

            }
        };

        BnDownloadHelper downloadHelper = new BnDownloadHelper.Builder(context)
                .setDownloadType(0)
                .setNotice(true, bitmap, name)
                .setUrl(url)
                .setOnDownloadListener(downloadListener)
                .setPackName(packName)
                .setPath(FileUtils.getSDCardPath("jaltano/Ad/bnfloat") + "/download")
                .build();
        downloadHelper.download();
    }

    /**
     * The dialog needs an Activity's fragment manager, so a non-Activity context only gets a
     * toast. Any exception while building or showing is logged and swallowed.
     */
    private void showWebView(Context context, String url) {
        showLog("start intent web");

        try {
            BnFullscreenWebDialog webDialog = BnFullscreenWebDialog.newInstance();
            webDialog.setData(url);
            webDialog.setIsHideBar(1);
            if(context instanceof Activity) {
                webDialog.show(((Activity) context).getFragmentManager(), "fullscreen_web_dialog");
            } else {
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_intent_page_error));
            }
        } catch (Exception e) {
            showLog("intent web error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
