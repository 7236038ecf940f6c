/*
 * Wraps the imported TTAdSdk as one shared instance that loads and shows reward video, full-screen
 * video, express feed and banner ads. init has to succeed first: it stores the context and a
 * TTAdManager and sets isInit. Every load method checks isInit and then builds a TTAdNative from
 * that stored context. Each load reads the code id from getAdObtainV2Entity().getAdunion_adid()
 * and optional game_uid and extra from the params map, builds an AdSlot, and reports outcomes to
 * the caller's listener with numeric codes. Reward and full-screen ads are parked in a
 * BnCsjAdObject on the BnLoadEntity and later played on the show context, which must be an
 * Activity; banners load and attach to the main content view in one call.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnInfoflowResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnCsjAdObject;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;
import java.util.Map;

/**
 * getBannerLocation, used for banner gravity, is not declared here, so it comes from
 * BaseAdManager.
 */
public class CsjAdManager extends BaseAdManager {

    /**
     * Set by init whenever its argument is non-null, even if the app id later turns out empty.
     * Each load method passes it to createAdNative. The play methods do not use it; they ask
     * BnSmallManager for the show context instead.
     */
    private Context context;
    /**
     * Assigned only when TTAdSdk.init and getAdManager both finish without throwing. After a later
     * failed init it can keep an older value, but isInit then blocks every path that uses it.
     */
    private TTAdManager ttAdManager;

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile CsjAdManager csjAdManager;
    /**
     * Gate checked by every load method. init resets it to false before doing anything, so a
     * failed re-init blocks loads even if ttAdManager still holds a manager from an earlier run.
     */
    private boolean isInit = false;

    private CsjAdManager() {
    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static CsjAdManager getInstance() {
        if (csjAdManager == null) {
            synchronized (CsjAdManager.class) {
                if (csjAdManager == null) {
                    csjAdManager = new CsjAdManager();
                }
            }
        }
        return csjAdManager;
    }

    /**
     * Every log line from this class goes through SmallLog under the fixed tag "CsjAdManager", so
     * the messages can be filtered together.
     */
    private void showLog(String msg) {
        SmallLog.show("CsjAdManager", msg);
    }

    /**
     * Sets up TTAdSdk with the app id from the init entity. If that yields null, the id comes from
     * qd config instead. isInit becomes true only when an non-empty id was found and TTAdSdk
     * started.
     */
    public void init(Context context) {
        // Cleared first, so each early return below leaves the manager uninitialised rather than
        // keeping the result of an earlier call.
        isInit = false;
        if (context == null) {
            showLog("the context is null , can`t user AATd");
            return;
        }
        // Stored before the app id is checked, so a call that later fails on the id still replaces
        // the context used by later loads.
        this.context = context;

        String csjAppId = null;
        try {
            // When there is no init entity, csjAppId stays null, and that null is what sends the
            // code to the config fallback below.
            if (BnSmallManager.getInstance().getInitEntity() != null) {
                csjAppId = BnSmallManager.getInstance().getInitEntity().getAdcsj_appid();
            }
        } catch (Exception e) {
            showLog("get ttAdAppId error, " + e.getMessage());
            e.printStackTrace();
        }
        // The fallback runs when there is no entity, reading it failed or it returned null. An
        // empty id from the entity skips it and stops at the next check.
        if (csjAppId == null) {
            csjAppId = BnSmallManager.getInstance().getQdConfigData("adcsj_appid");
        }

        // TextUtils.isEmpty treats both null and "" as missing. An empty id from the init entity,
        // which skipped the fallback, therefore also ends here.
        if (TextUtils.isEmpty(csjAppId)) {
            showLog("the csjAppId is null , can`t user AATd");
            return;
        }

        try {

            // appName and debug are fixed values; only the app id varies. Any exception from
            // building the config, from TTAdSdk.init or from getAdManager returns before isInit is
            // set.
            TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                    .appId(csjAppId)
                    .appName("SampleSDK")
                    .debug(true)
                    .build();
            // 初始化SDK
            TTAdSdk.init(context, ttAdConfig);
            // 获取TTAdManager对象
            ttAdManager = TTAdSdk.getAdManager();
        } catch (Exception e) {
            showLog("create ttAdConfig/ttAdManager/ mTTAdNative error, " + e.getMessage());
            e.printStackTrace();
            return;
        }
        // Reached only after the SDK manager was obtained, so load methods may call
        // ttAdManager.createAdNative without a null check.
        isInit = true;
        showLog("csj init finish");
    }


    /**
     * Result codes seen by the listener: 20011 when init did not succeed, 20012 for a missing code
     * id, 20014 when the AdSlot could not be built, 20021 for an SDK error or a synchronous throw,
     * and AD_LOAD once the ad object is on the entity. A null listener returns quietly after the
     * first log line.
     */
    public void loadingMoveAd(final BnLoadEntity bnLoadEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        showLog("start loading csj move ad");

        if (onMoveLoadingResult == null) {
            return;
        }

        if (!isInit) {
            showLog("load move ad error, don`t init csj");
            onMoveLoadingResult.result(20011, "广告未进行初始化或者初始化失败", bnLoadEntity);
            return;
        }

        // Created before the code id is validated, so a TNative is built even on the 20012 path.
        final TTAdNative adNative = ttAdManager.createAdNative(context);
        AdSlot adSlot = null;
        String codeId = null;
        try {
            // A null entity or a null result anywhere in this chain throws inside the try and
            // leaves codeId null, which the next check reports as 20012.
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("load move ad error, the codeId is null");
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        // Both values default to "" when params or the keys are absent. A non-String value makes
        // the cast throw; the catch then leaves the remaining value at its default, for example
        // extra stays "" when game_uid was not a String.
        String uid = "";
        String extra = "";
        try {
            if (bnLoadEntity.getParams() != null) {
                if (bnLoadEntity.getParams().containsKey("game_uid")) {
                    uid = (String) bnLoadEntity.getParams().get("game_uid");
                }
                if (bnLoadEntity.getParams().containsKey("extra")) {
                    extra = (String) bnLoadEntity.getParams().get("extra");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Builder exceptions are only logged here; the null check that follows turns them into
            // the 20014 result.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(uid)                 //用户id
                    .setMediaExtra(extra)             //附加参数
                    .build();
        } catch (Exception e) {
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
        }

        if (adSlot == null) {
            onMoveLoadingResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }
        //load调用为异步过程,加载广告结果的回调在TTAdNative.RewardVideoAdListener 里面
        try {
            // Loading is asynchronous, so the callbacks below run later. The caller must not
            // expect the entity to hold an ad when this method returns.
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    showLog("move error, " + code + "  " + message);
                    onMoveLoadingResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnLoadEntity);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    showLog("move onRewardVideoAdLoad");
                    // The reward ad is wrapped in a BnCsjAdObject under its reward field.
                    // showMoveAd looks only at that field, so a full-screen object will not be
                    // found there.
                    BnCsjAdObject bnCsjAdObject = new BnCsjAdObject();
                    bnCsjAdObject.setTtRewardVideoAd(ttRewardVideoAd);
                    bnLoadEntity.setBnAdObject(bnCsjAdObject);

                    onMoveLoadingResult.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                }

                // Only logged; success was already reported in onRewardVideoAdLoad, which fires
                // before this callback.
                @Override
                public void onRewardVideoCached() {
                    showLog("move onRewardVideoCached");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("load move catch " + e.getMessage());
            onMoveLoadingResult.result(20021, "激励视频加载失败," + e.getMessage(), bnLoadEntity);
        }
    }


    /**
     * Turns the ad stored at load time back into a playable reward ad. A missing entity ad, an
     * object of another type, or an empty reward field all lead to 20032, because instanceof is
     * false for null and the lookup is guarded.
     */
    public void showMoveAd(BnShowEntity bnShowEntity, OnMoveResult onMoveResult) {
        showLog("will show move ad");

        TTRewardVideoAd ttRewardVideoAd = null;
        try {
            if (bnShowEntity.getAdObject() instanceof BnCsjAdObject) {
                ttRewardVideoAd = ((BnCsjAdObject) bnShowEntity.getAdObject()).getTtRewardVideoAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ttRewardVideoAd != null) {
            showLog("get cache ad success");
            playMove(bnShowEntity, ttRewardVideoAd, onMoveResult);
        } else {
            showLog("get cache ad error");
            onMoveResult.result(20032, "获取广告对象失败");
        }
    }


    /**
     * Both listeners are registered before showRewardVideoAd, so events from the start of playback
     * reach onMoveResult. The reward details from onRewardVerify are written onto bnShowEntity for
     * the caller to read.
     */
    public void playMove(final BnShowEntity bnShowEntity, final TTRewardVideoAd ad, final OnMoveResult onMoveResult) {
        showLog("will play move ad");
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                showLog("move onAdShow");
                // Each callback that forwards maps one SDK event to one result code with a
                // localized text from UIManager.
                onMoveResult.result(BN_Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onAdVideoBarClick() {
                showLog("move onAdVideoBarClick");
                onMoveResult.result(BN_Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClose() {
                showLog("move onAdClose");
                onMoveResult.result(BN_Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
                showLog("move onVideoComplete");
            }

            @Override
            public void onVideoError() {
                showLog("move onVideoError");
                // Reported as 20030, the same code used when the show context is not an Activity
                // and when the video is skipped.
                onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
            }

            // invoke when user get video play reward
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                showLog("move onRewardVerify, " + rewardVerify + " " + rewardAmount + " " + rewardName);
                // The reward fields are stored on the entity before the result is sent, so a
                // listener reacting to AD_ENCOURAGE can already read them.
                bnShowEntity.setRewardExtra(rewardVerify, rewardAmount, rewardName);

                if (rewardVerify) {
                    onMoveResult.result(BN_Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
                } else {
                    onMoveResult.result(BN_Constant.AD_ENCOURAGE_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                }
            }

            @Override
            public void onSkippedVideo() {
                showLog("move onSkippedVideo");
                // Here a skip is reported as 20030 with the skip text, while the full-screen path
                // reports AD_SKIP for the same event.
                onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_skip));
            }
        });

        //设置视频广告的下载监听，用于监听下载进度和状态，比如下载开始、下载暂停、下载失败和下载完成等状态
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                showLog("move onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadActive, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadPaused, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadFailed, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                showLog("move onDownloadFinished, " + totalBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                showLog("move onInstalled, " + fileName + "  " + appName);
            }
        });
        // This local value shadows the field: playing uses the context BnSmallManager supplies for
        // showing, not the one passed to init.
        Context context = BnSmallManager.getInstance().getShowAdContext();
        // instanceof also rejects null, so a missing show context gives the 20030 result instead
        // of an exception.
        if (context instanceof Activity) {
            ad.showRewardVideoAd((Activity) context);
        } else {
            showLog("move onVideoError");
            onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }

    /**
     * 加载全屏广告
     */
    public synchronized void loadingFullScreenVideoAd(final BnLoadEntity bnLoadEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        if (onMoveLoadingResult == null) {
            return;
        }

        showLog("start loading csj FullScreenVideo ad");


        if (!isInit) {
            showLog("don`t init csj");
            onMoveLoadingResult.result(20011, "广告未进行初始化或者初始化失败", bnLoadEntity);
            return;
        }

        // Built from the context stored by init, like the reward path.
        TTAdNative adNative = ttAdManager.createAdNative(context);
        AdSlot adSlot = null;
        String codeId = null;
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }
        String uid = "";
        String extra = "";
        try {
            if (bnLoadEntity.getParams() != null) {
                if (bnLoadEntity.getParams().containsKey("game_uid")) {
                    uid = (String) bnLoadEntity.getParams().get("game_uid");
                }
                if (bnLoadEntity.getParams().containsKey("extra")) {
                    extra = (String) bnLoadEntity.getParams().get("extra");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(uid)
                    .setMediaExtra(extra)
                    .build();
        } catch (Exception e) {
            // Unlike the reward path, builder failures are reported with 20014 right here and the
            // method returns.
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            onMoveLoadingResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        if (adSlot == null) {
            onMoveLoadingResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        try {
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    showLog("move error, " + code + "  " + message);
                    onMoveLoadingResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnLoadEntity);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    showLog("move onRewardVideoAdLoad");
                    BnCsjAdObject bnCsjAdObject = new BnCsjAdObject();
                    // Stored under the full-screen field of BnCsjAdObject, which is the only field
                    // showFullScreenMoveAd reads.
                    bnCsjAdObject.setTtFullScreenVideoOb(ttFullScreenVideoAd);
                    bnLoadEntity.setBnAdObject(bnCsjAdObject);
                    onMoveLoadingResult.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                }

                @Override
                public void onFullScreenVideoCached() {
                    showLog("move onFullScreenVideoCached");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("load fullscreen move catch " + e.getMessage());
            // Only a synchronous throw from loadFullScreenVideoAd ends here; asynchronous failures
            // come through onError with the SDK code mapped by BaseModel.getHttpErrorMsg.
            onMoveLoadingResult.result(20021, "全屏视频加载失败", bnLoadEntity);
        }
    }

    /**
     * 展示全屏广告
     */
    public void showFullScreenMoveAd(BnShowEntity bnShowEntity, OnMoveResult onMoveResult) {
        showLog("will show fullscreen move ad");

        TTFullScreenVideoAd ad = null;
        try {
            if (bnShowEntity.getAdObject() instanceof BnCsjAdObject) {
                ad = ((BnCsjAdObject) bnShowEntity.getAdObject()).getTtFullScreenVideoOb();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ad != null) {
            showLog("get fullscreen ad cache success");
            playFullScreenMove(bnShowEntity, ad, onMoveResult);
        } else {
            showLog("get fullscreen ad cache error");
            onMoveResult.result(20032, "获取广告对象失败");
        }
    }


    /**
     * Registers the interaction listener and then shows the ad on the show context. No download
     * listener and no reward callback are attached on this path.
     */
    public void playFullScreenMove(BnShowEntity bnShowEntity, TTFullScreenVideoAd ad, final OnMoveResult onMoveResult) {

        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                showLog("ful move onAdShow");
                onMoveResult.result(BN_Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onAdVideoBarClick() {
                showLog("ful move onAdVideoBarClick");
                onMoveResult.result(BN_Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClose() {
                showLog("ful move onAdClose");
                onMoveResult.result(BN_Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onVideoComplete() {
                // Completion is only logged; no result code is sent for it.
                showLog("ful move onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                showLog("ful move onSkippedVideo");
                // Sent as AD_SKIP, so callers can tell a skip apart from the 20030 error code.
                onMoveResult.result(BN_Constant.AD_SKIP, UIManager.getText(BnR.string.bn_tips_ad_skip));
            }
        });

        Context context = BnSmallManager.getInstance().getShowAdContext();
        // Requires an Activity for the same reason as playMove; anything else, including null, is
        // reported as 20030.
        if (context instanceof Activity) {
            ad.showFullScreenVideoAd((Activity) context);
        } else {
            showLog("move onVideoError");
            onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }


    /**
     * 加载信息流
     */
    public void loadingInfoflowAd(final BnLoadEntity bnLoadEntity, final OnInfoflowResult onInfoflowResult) {
        if (onInfoflowResult == null) {
            return;
        }

        showLog("start loading csj infoflow ad");


        if (!isInit) {
            showLog("don`t init csj");
            onInfoflowResult.result(20011, "广告未进行初始化或者初始化失败", bnLoadEntity);
            return;
        }

        TTAdNative adNative = ttAdManager.createAdNative(context);
        AdSlot adSlot;
        String codeId = null;
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            onInfoflowResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        String uid = "";
        String extra = "";
        // Default express view size when params give none. These values go to
        // setExpressViewAcceptedSize.
        float width = 350.0f;
        float height = 350.0f;
        try {
            Map<String, Object> paramsMap = bnLoadEntity.getParams();
            if (paramsMap != null) {
                if (paramsMap.containsKey("width")) {
                    // String.valueOf accepts both numbers and strings: an Integer 300 becomes
                    // "300" and then 300.0f. A parse failure leaves the rest of the try unread, so
                    // height, uid and extra keep their defaults.
                    width = Float.parseFloat(String.valueOf(paramsMap.get("width")));
                }
                if (paramsMap.containsKey("height")) {
                    height = Float.parseFloat(String.valueOf(paramsMap.get("height")));
                }
                if (paramsMap.containsKey("game_uid")) {
                    uid = (String) bnLoadEntity.getParams().get("game_uid");
                }
                if (paramsMap.containsKey("extra")) {
                    extra = (String) bnLoadEntity.getParams().get("extra");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Exactly one ad is requested, which is why only the first list element is used below.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量
                    .setExpressViewAcceptedSize(width,height)
                    .setImageAcceptedSize(640, 320)
                    .setUserID(uid)                 //用户id
                    .setMediaExtra(extra)             //附加参数
                    .build();
        } catch (Exception e) {
            showLog("infoflow create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            onInfoflowResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        try {
            // The wrapper is built from BnSmallManager's load context, not the context field used
            // for createAdNative.
            Context context = BnSmallManager.getInstance().getLoadAdContext();
            CsjInfoflowAd csjInfoflowAd = new CsjInfoflowAd(context);
            // Attached to the entity before the request, so the entity holds the wrapper even if
            // the load later fails.
            bnLoadEntity.setBnAdObject(csjInfoflowAd);
            adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    showLog("infoflow error, " + code + "  " + message);
                    onInfoflowResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnLoadEntity);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty list is reported as 20021 with its own message, not through
                    // BaseModel.
                    if (list == null || list.isEmpty()) {
                        onInfoflowResult.result(20021, "信息流广告加载失败，无法正常获取广告数据", bnLoadEntity);
                        return;
                    }
                    final TTNativeExpressAd ad = list.get(0);
                    if (ad == null) {
                        return;
                    }
                    // For this path, the AD_LOAD or failure result comes from CsjInfoflowAd's
                    // OnLoadListener, not from this callback. The listener is registered before
                    // render() is called.
                    csjInfoflowAd.load(ad, bnLoadEntity, new CsjInfoflowAd.OnLoadListener() {
                        @Override
                        public void success(CsjInfoflowAd csjInfoflowAd) {
                            onInfoflowResult.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            onInfoflowResult.result(20021, BaseModel.getHttpErrorMsg(errorCode, errorMsg), bnLoadEntity);
                        }
                    });
                    showLog("infoflow ad will render");
                    ad.render();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            showLog("load infoflow catch " + e.getMessage());
            onInfoflowResult.result(20021, "信息流广告加载失败", bnLoadEntity);
        }
    }

    /**
     * Loads and displays a banner in one call. Results: 20011 when init did not succeed, 20012 for
     * a missing code id, 20014 for a slot build failure, 20021 for SDK errors, and 20015 when no
     * view or no container is available. After that, AD_LOAD, AD_SHOW, AD_CLICK and AD_CLOSE
     * follow.
     */
    public void showBannerAd(final BnShowEntity bnShowEntity, final OnBannerAdResult onBannerAdResult) {
        if (onBannerAdResult == null) {
            return;
        }
        if (!isInit) {
            showLog("don`t init csj");
            onBannerAdResult.result(20011, "广告未进行初始化或者初始化失败", bnShowEntity);
            return;
        }
        TTAdNative adNative = ttAdManager.createAdNative(context);

        String codeId = null;
        try {
            codeId = bnShowEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            onBannerAdResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnShowEntity);
            return;
        }

        String uid = "";
        String extra = "";
        try {
            // Same parsing rule as the other loads: a non-String value aborts the try and leaves
            // any later value at "".
            Map<String, Object> paramsMap = bnShowEntity.getParams();
            if (paramsMap != null) {
                if (paramsMap.containsKey("game_uid")) {
                    uid = (String) paramsMap.get("game_uid");
                }
                if (paramsMap.containsKey("extra")) {
                    extra = (String) paramsMap.get("extra");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdSlot adSlot;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 300)
                    .setUserID(uid)                    //用户id
                    .setMediaExtra(extra)               //附加参数
                    .build();
        }catch (Exception e){
            e.printStackTrace();
            onBannerAdResult.result(20014, "广告创建失败", bnShowEntity);
            return;
        }
        showLog("start banner");
        // Unlike the other loads, this call has no try around it, so a synchronous exception
        // propagates to the caller.
        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                showLog("bannner error " + code + "  " + message);
                onBannerAdResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnShowEntity);
            }

            // 返回一个广告view
            @Override
            public void onBannerAdLoad(final TTBannerAd ttBannerAd) {
                showLog("bannner onBannerAdLoad ");

                //获取广告view
                View bannerView = ttBannerAd.getBannerView();
                // A missing view is reported as 20015, even though the log line mentions the
                // codeId.
                if (bannerView == null) {
                    showLog("the codeId is null");
                    onBannerAdResult.result(20015, "获取广告控件失败", bnShowEntity);
                    return;
                }
                // AD_LOAD is sent before layout and attachment, so a listener can receive AD_LOAD
                // and then 20015 if no content view is found.
                onBannerAdResult.result(BN_Constant.AD_LOAD, "banner广告加载成功", bnShowEntity);
                // 设置广告播放样式，并且添加到指定容器中
                Map<String, Object> paramsMap = bnShowEntity.getParams();
                // Screen size in pixels from the SDK context. Every offset and size param below is
                // a percentage of these values.
                int bnWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
                int bnHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
                int gravity;
                // Default location passed to getBannerLocation when params carry none; its meaning
                // is decided there.
                String location = "7";
                int leftMargin = 0;
                int topMargin = 0;
                // Without width or hight params, the banner spans the container width and wraps
                // its content height.
                int bnViewWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                int bnViewHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
                // The rotation interval is kept in milliseconds, so the 3-second default is 3000.
                int slideIntervalTime = 3 * 1000;

                if (paramsMap != null) {
                    if (paramsMap.containsKey("location")) {
                        location = (String) paramsMap.get("location");
                    }
                    if (paramsMap.containsKey("offsetX")) {
                        try {
                            int offsetX = Integer.parseInt((String) paramsMap.get("offsetX"));
                            // Integer division runs first: with a 1080-pixel screen, 1080 / 100 =
                            // 10, so offsetX 25 gives a left margin of 250, not 270.
                            leftMargin = bnWidth / 100 * offsetX;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (paramsMap.containsKey("offsetY")) {
                        try {
                            int offsetY = Integer.parseInt((String) paramsMap.get("offsetY"));
                            topMargin = bnHeight / 100 * offsetY;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Skipped when the screen width is reported as 0, so the MATCH_PARENT default
                    // stays. The offset params above have no such guard.
                    if (paramsMap.containsKey("width") && bnWidth != 0) {
                        try {
                            int width = Integer.parseInt((String) paramsMap.get("width"));
                            bnViewWidth = bnWidth / 100 * width;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The key is spelled "hight", so a "height" param is ignored here. With a
                    // 1920-pixel screen and hight 10, the height is 19 * 10 = 190.
                    if (paramsMap.containsKey("hight") && bnHeight != 0) {
                        try {
                            int hight = Integer.parseInt((String) paramsMap.get("hight"));
                            bnViewHeight = bnHeight / 100 * hight;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (paramsMap.containsKey("interval")) {
                        try {
                            // The param is in seconds: "5" becomes 5000 milliseconds. A bad value
                            // leaves the 3000 default.
                            slideIntervalTime = Integer.parseInt((String) paramsMap.get("interval"));
                            slideIntervalTime *= 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                gravity = getBannerLocation(location);

                // Gravity and margins are set together, so the margins are offsets from the edge
                // that getBannerLocation chooses.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bnViewWidth, bnViewHeight);
                layoutParams.gravity = gravity;
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                bannerView.setLayoutParams(layoutParams);

                // The container is looked up only after layout params are built; if it is null,
                // the banner is never attached.
                final ViewGroup contentView = SdkUtils.getMainContentView();
                if (contentView == null) {
                    showLog("get viewgroup is null");
                    onBannerAdResult.result(20015, "获取广告控件失败", bnShowEntity);
                    return;
                }
                ttBannerAd.setSlideIntervalTime(slideIntervalTime);
                //添加广告view
                contentView.addView(bannerView);
                //设置广告互动监听回调
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        showLog("bannner onAdClicked " + type);
                        // type is shown one-based in the message: type 0 reads as the first
                        // banner.
                        onBannerAdResult.result(BN_Constant.AD_CLICK, "点击第" + (type + 1) + "个banner", bnShowEntity);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        showLog("bannner onAdShow " + type);
                        onBannerAdResult.result(BN_Constant.AD_SHOW, "Banner广告展示", bnShowEntity);
                    }
                });
                //设置不喜欢原因
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        showLog("bannner onSelected " + position + "  " + value);
                        // Choosing a dislike reason removes the banner from the container and
                        // reports AD_CLOSE. Cancelling the dialog keeps it.
                        contentView.removeView(bannerView);
                        onBannerAdResult.result(BN_Constant.AD_CLOSE, "Banner关闭", bnShowEntity);
                    }

                    @Override
                    public void onCancel() {
                        showLog("bannner onCancel ");
                    }
                });
            }
        });
    }

    /**
     * 设置开屏广告展示的回调
     */
    public interface OnSplashAdListener {
        //展示该广告
        void onShow(View view, int type);

        //点击该广告
        void onClick(View view, int type);

        //跳过
        void onSkip();

        //广告播放结束
        void onTimeEnd();

        //广告播放超时
        void onTimeOut();

        //广告播放错误
        void onError(int code, String errorMsg);

        //广告播放开始
        void onStart();
    }
}
