/*
 * Coordinates a rewarded video ad and its click-through download as a process-wide singleton.
 * showMoveAd checks that no video is loading and that the ad entry has an ad unit id. It then
 * stores the entry and callback and launches BnRewardVideoActivity with the ad data and the
 * current orientation. bnVideoResult maps each BN_VIDEO_* state passed to it onto a callback code
 * and clears the loading state on error or close. clickAdButton records the click, notifies the
 * callback and starts an APK download, with clickState guarding against repeat taps.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnVideoManager {
    private static BnVideoManager bnVideoManager;
    /**
     * Set to 1 when an activity is launched, and set to 2 only by BN_VIDEO_ERROR or
     * BN_VIDEO_CLOSE. While it is 1, showMoveAd refuses with 20031.
     */
    private volatile int bnVideoState = 0; //广告状态 0初始状态 1正在加载  2加载错误或者结束
    private OnMoveResult onMoveResult; //移动广告回调
    private BnDownloadHelper bnDownloadHelper; //下载器
    private BnShowEntity bnShowEntity;
    /**
     * Any value above 0 blocks clickAdButton: 1 while a download is active, 2 after it is stopped.
     * It returns to 0 when the download completes or closes, or when it fails while in state 1.
     */
    private int clickState = 0;//点击状态 0初始状态 1正在点击 2点击结束

    public static final int BN_VIDEO_START = 0;
    public static final int BN_VIDEO_LOAD = 1;
    public static final int BN_VIDEO_SHOW = 2;
    public static final int BN_VIDEO_COMPLE = 3;
    public static final int BN_VIDEO_REWARDVERIFY = 4;
    public static final int BN_VIDEO_ERROR = 5;
    public static final int BN_VIDEO_CLOSE = 6;
    public static final int BN_VIDEO_CLICK = 7;
    public static final int BN_VIDEO_CACHE = 8;//视频缓存回调

    public static BnVideoManager getInstance() {
        if(bnVideoManager == null) {
            synchronized (BnVideoManager.class) {
                if(bnVideoManager == null) {
                    bnVideoManager = new BnVideoManager();
                }
            }
        }
        return bnVideoManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BnVideoManager", msg);
    }

    /**
     * Without a callback nothing is done. The state and callback are stored only after validation,
     * so a rejected call leaves an earlier show untouched.
     */
    public void showMoveAd(BnShowEntity bnShowEntity, OnMoveResult onMoveResult) {
        showLog("start show bn move Ad");
        if(onMoveResult == null) {
            return;
        }

        Context context = BnSmallManager.getInstance().getShowAdContext();
        if(bnVideoState == 1) {
            onMoveResult.result(20031, "当前视频正在加载，请勿重复展示");
            return;
        }

        if(bnShowEntity == null || bnShowEntity.getAdObtainV2Entity() == null) {
            onMoveResult.result(20001, "获取广告数据失败");
            return;
        }

        this.bnShowEntity = bnShowEntity;

        String adId = null;
        try {
            adId = this.bnShowEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(adId)) {
            showLog("the adId is null");
            onMoveResult.result(20001, "获取广告数据失败");
            return;
        }

        // The callback must be stored before the non-Activity branch below, because bnVideoResult
        // calls it directly.
        bnVideoState = 1; //加载中状态
        this.onMoveResult = onMoveResult;

        if(context instanceof Activity) {
            Intent intent = new Intent(context, BnRewardVideoActivity.class);
            // Orientation is passed as the string "0" for landscape and "1" otherwise.
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                intent.putExtra("orientation", "0");
            } else {
                //竖屏
                intent.putExtra("orientation", "1");
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("ad_data", bnShowEntity.getAdObtainV2Entity());
            intent.putExtra("bn_bundle", bundle);
            context.startActivity(intent);
        } else {
            // Starting the activity needs an Activity context. Without one the show fails at once
            // through the error state, which also puts bnVideoState back to 2.
            bnVideoResult(BN_VIDEO_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }

    /**
     * Dereferences onMoveResult for the load, show, reward, error, close and click states, so it
     * expects showMoveAd to have stored a callback first. Start, complete and cache are only
     * logged.
     */
    public void bnVideoResult(int state, String msg) {
        switch (state) {
            case BN_VIDEO_START:
                showLog("bn video start");
                break;
            case BN_VIDEO_LOAD:
                showLog("bn video load");
                onMoveResult.result(BN_Constant.AD_LOAD, "广告加载完成");
                break;
            case BN_VIDEO_SHOW:
                showLog("bn video show");
                onMoveResult.result(BN_Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
                break;
            case BN_VIDEO_COMPLE:
                showLog("bn video comple");
                break;
            case BN_VIDEO_REWARDVERIFY:
                showLog("bn video reward");

                if(bnShowEntity != null) {
                    // Marks the stored entry as rewarded before the AD_ENCOURAGE callback is made.
                    bnShowEntity.setRewardExtra(true, 0, "");
                }

                onMoveResult.result(BN_Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_complete));
                break;
            case BN_VIDEO_ERROR:
                bnVideoState = 2;
                showLog("bn video error");
                onMoveResult.result(20030, msg);
                break;
            case BN_VIDEO_CLOSE:
                bnVideoState = 2;
                showLog("bn video close");
                onMoveResult.result(BN_Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                break;
            case BN_VIDEO_CLICK:
                showLog("bn video click");
                onMoveResult.result(BN_Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
                break;
            case BN_VIDEO_CACHE:
                SmallLog.show("BnVideoManager", "bn video cache");
                break;
        }
    }

    /**
     * Requires a prior showMoveAd with full ad info. A missing entry or ad info throws out to the
     * caller before clickState changes.
     */
    public void clickAdButton(Bitmap bitmap, String name, String url, String packageName) throws Exception {
        //如果点击时，按钮还在点击中，那么后续将不在进入
        if(clickState > 0) {
            showLog("click now , do not repeat");
            return;
        }

        StatisticsModel statisticsModel = new StatisticsModel();
        // The click is uploaded before the guard state is set, so a throw here leaves clickState
        // at 0.
        statisticsModel.uploadBnVideoClick(bnShowEntity.getAdObtainV2Entity().getBn_adinfo().getMonitor_url(), bnShowEntity.getAdObtainV2Entity().getAdunion_adid(), "3", bnShowEntity.getAdposId(), null);

        Context context = BnSmallManager.getInstance().getShowAdContext();

        bnVideoResult(BN_VIDEO_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
        // From here until the listener resets it, further taps return early.
        clickState = 1;

        showLog("will start action click");

        BnDownloadHelper.OnDownloadListener downloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void startAgain() {
                clickState = 1;
            }

            @Override
            public void stop() {
                clickState = 2;
            }

            @Override
            public void start(long total) {

            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void complete(String filePath) {
                clickState = 0;
            }

            @Override
            public void fail(int code, String msg) {
                // Only an active download (state 1) is released on failure; a stopped download in
                // state 2 stays blocked.
                if(clickState == 1) {
                    clickState = 0;
                }
            }

            @Override
            public void close() {
                clickState = 0;
            }

            @Override
            public void loadfail(String msg) {
                if(clickState == 1) {
                    clickState = 0;
                }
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

        // The helper is kept in a field, and files go under the reward download folder on external
        // storage.
        bnDownloadHelper = new BnDownloadHelper.Builder(context)
                .setDownloadType(0)
                .setNotice(true, bitmap, name)
                .setPackName(packageName)
                .setUrl(url)
                .setPath(FileUtils.getSDCardPath("jaltano/Ad/reward") + "/download")
                .setOnDownloadListener(downloadListener)
                .build();
        bnDownloadHelper.download();
    }
}
