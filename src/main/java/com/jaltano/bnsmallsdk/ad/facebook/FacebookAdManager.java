/*
 * Drives Facebook Audience Network ads and must be initialised with an activity first. init()
 * starts the SDK and creates the FacebookAdModel cache. loadBannerView creates a 50-high banner,
 * and once it loads, showBannerView places it in the main content view. loadRewardedVideoAd loads
 * an ad and stores it in the model under its ad position id. showRewardedVideoAd plays a cached,
 * valid ad, or first loads one behind a progress dialog. playRewardedVideo then swaps in a
 * listener that reports reward or failure. videoState (2 while playing) and moveLoadState (1 while
 * loading) are integer flags shared across these calls.
 */
package com.jaltano.bnsmallsdk.ad.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.BuildConfig;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class FacebookAdManager extends BaseAdManager {

    /**
     * True only after init received a non-null activity. Without it, both load methods return
     * without calling any callback, and showing a rewarded video answers 20011.
     */
    public boolean isInit = false;
    /**
     * Activity from init, used to create every ad and the progress dialog.
     */
    private Activity mActivity;
    /**
     * Content view the banner was last added to; the next banner load removes the old banner from
     * it.
     */
    private ViewGroup rootView;

    /**
     * Cache of loaded rewarded ads keyed by ad position id, created in init.
     */
    private FacebookAdModel facebookAdModel;

    //加载条广告
    private AdView bannerView;
    private Handler handler;
    private Runnable runnable;

    //播放状态
    private int videoState = 0;
    /**
     * Latest rewarded ad created by a load or fetched by a show; onDestroy destroys whichever one
     * it holds.
     */
    private RewardedVideoAd rewardedVideoAd;
    //加载状态
    private int moveLoadState = 0;

    /**
     * Shown only while showRewardedVideoAd waits for a fallback load.
     */
    private ProgressDialog progressDialog;


    public void init(Activity activity) {
        // A null activity leaves isInit false, so every later load and show stops early.
        if (activity == null) {
            SmallLog.show("FacebookAdManager", "The activity is null");
            return;
        }
        mActivity = activity;

        isInit = true;

        //加载广告请求类
        facebookAdModel = new FacebookAdModel();
        facebookAdModel.init();

        // Applied before initialize(). The crash-on-integration-error mode crashes only in a debug
        // build, so a release build of the SDK reports integration errors without crashing.
        AdSettings.setDebugBuild(BuildConfig.DEBUG);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        AudienceNetworkAds.initialize(activity);

        SmallLog.showText("FacebookAdManager", "Facebook Ad Init Success");
    }


    /**
     * 加载横幅广告
     */
    public void loadBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
        SmallLog.showText("FacebookAdManager", "Start loading banner ad");

        // The earlier banner is taken down and destroyed, on screen or not. This runs before the
        // init check, so it is taken down even when loading stops.
        if (bannerView != null) {
            SmallLog.showText("FacebookAdManager", "remove and destroy the earlier bannerView");
            if (rootView != null) {
                rootView.removeView(bannerView);
            }
            bannerView.destroy();
        }

        if(!isInit){
            SmallLog.showText("FacebookAdManager", "Facebook Ad , No init");
            return;
        }

        String adUnitId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        // The field points to the new banner at once, before it loads, so onDestroy and the next
        // load act on this one.
        bannerView = new AdView(mActivity, adUnitId, AdSize.BANNER_HEIGHT_50);

        //广告监听
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // A failed banner load is only logged; onBannerAdResult is not called.
                SmallLog.showText("FacebookAdManager", "Banner Load Fail " +
                        ", Code : " + adError.getErrorCode() + " , Msg : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager", "Banner load success");
                // The banner is placed on screen only after it has loaded.
                showBannerView(bnAdEntity, onBannerAdResult);
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager", "onClick Banner Ad");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager", "Banner show success");
            }

        });

        //开始加载
        bannerView.loadAd();
    }

    /**
     * 展示横幅广告
     */
    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
        // Any exception while placing the banner is printed and swallowed, which leaves the banner
        // off screen with no callback.
        try {
            SmallLog.showText("FacebookAdManager", "Start showBannerView");

            int gravity;
            String location = "";
            // Null params or a missing "location" key leave location as "", which picks "7". A
            // value such as Integer 1 becomes "1" through toString and picks "1".
            if(bnAdEntity.getParams() != null){
                if (bnAdEntity.getParams().containsKey("location")) {
                    location = bnAdEntity.getParams().get("location").toString();
                }
            }
            if("1".equals(location)){
                gravity = getBannerLocation("1");
            } else {
                gravity = getBannerLocation("7");
            }

            //banner位置
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = gravity;
            frameLayoutParams.leftMargin = 0;
            frameLayoutParams.topMargin = 0;
            bannerView.setLayoutParams(frameLayoutParams);

            //root view
            rootView = SdkUtils.getMainContentView();
            rootView.addView(bannerView);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 加载激励视频
     */
    public void loadRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        SmallLog.showText("FacebookAdManager", "Start loading Facebook rewarded video ad");
        if(!isInit){
            SmallLog.showText("FacebookAdManager", "Facebook Ad , No init");
            return;
        }
        String adUnitId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        // A null or empty unit id answers 20012 at once and starts no load.
        if (TextUtils.isEmpty(adUnitId)) {
            SmallLog.showText("FacebookAdManager", "Adid is null");
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", null);
            return;
        }
        // Set to 1 while this load runs; onError and onAdLoaded both set it back to 0.
        moveLoadState = 1;
        // Each load creates a new ad and overwrites the field, even if an earlier one is still
        // loading; this load's listener keeps its own ad.
        rewardedVideoAd = new RewardedVideoAd(mActivity, adUnitId);
        final RewardedVideoAd loadingAd = rewardedVideoAd;
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager", "loadRewardedVideoAd fail, " +
                        "Code : " + adError.getErrorCode() + " , Msg : " + adError.getErrorMessage());
                moveLoadState = 0;
                // A load failure answers 20021 with the SDK's message and leaves nothing cached
                // for the position.
                onMoveLoadingResult.result(20021, adError.getErrorMessage(), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager", "loadRewardedVideoAd Success");
                moveLoadState = 0;

                String adpos_id = bnAdEntity.getAdpos_id();
                // loadingAd is stored rather than the field, so a later load that overwrote the
                // field does not change which ad is cached here.
                facebookAdModel.addAdData(adpos_id, loadingAd);
                // Caching happens before this callback, so a caller that receives AD_LOAD can
                // fetch the ad from the model at once; showRewardedVideoAd relies on this.
                onMoveLoadingResult.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), null);
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager", "激励视频 广告被点击 !");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager", "激励视频 广告展示记录了 !");
            }

            @Override
            public void onRewardedVideoCompleted() {
                SmallLog.showText("FacebookAdManager", "用户看完了 激励视频 , 开始发放奖励 !");
            }

            @Override
            public void onRewardedVideoClosed() {
                SmallLog.showText("FacebookAdManager", "激励视频 广告被关闭 !");
            }
        });

        //开始加载
        rewardedVideoAd.loadAd();
    }


    /**
     * 展示激励视频广告
     */
    public void showRewardedVideoAd(BnAdEntity bnAdEntity, final OnMoveResult result) {
        SmallLog.showText("FacebookAdManager", "Start showRewardedVideoAd");
        if(!isInit){
            SmallLog.showText("FacebookAdManager", "Facebook Ad , No init");
            // Unlike the load methods, a show before init answers the caller rather than returning
            // silently.
            result.result(20011, "广告未进行初始化或者初始化失败");
            return;
        }

        // The field now holds the cached ad, or null if nothing was cached for this position.
        rewardedVideoAd = facebookAdModel.getAdData(bnAdEntity.getAdpos_id());

        String msg = "current ad no data loading , adpos_id : " + bnAdEntity.getAdpos_id();
        if (rewardedVideoAd != null) {
            // Plays only a loaded, still-valid ad. Otherwise it logs the state and loads one behind
            // a non-cancelable loading dialog.
            if (rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                playRewardedVideo(bnAdEntity, rewardedVideoAd, result);
                return;
            } else {
                msg += " , isLoaded : " + rewardedVideoAd.isAdLoaded()
                        + " , isAdInvalidated : " + rewardedVideoAd.isAdInvalidated();
            }
        }
        SmallLog.showText("FacebookAdManager", msg);
        showProgress();
        // The dialog closes when this load ends; then the ad plays or the failure is reported.
        loadRewardedVideoAd(bnAdEntity, (code, loadMsg, bnLoadEntity) -> {
            closeProgress();
            if (code == BN_Constant.AD_LOAD) {
                // The ad is fetched again from the model; it is the one this load's onAdLoaded
                // cached just before answering.
                playRewardedVideo(bnAdEntity, facebookAdModel.getAdData(bnAdEntity.getAdpos_id()), result);
            } else {
                // Load failures, such as 20012 or 20021, are passed on to the show caller with
                // their message.
                result.result(code, loadMsg);
            }
        });
    }


    /**
     * 播放激励视频广告
     */
    public void playRewardedVideo(final BnAdEntity bnAdEntity, final RewardedVideoAd rewardedVideoAd, final OnMoveResult result) {
        SmallLog.showText("FacebookAdManager", "Start play rewardedVideo");
        // While a video is playing, a second play returns without calling result.
        if (videoState == 2) {
            SmallLog.showText("FacebookAdManager", "RewardedVideo is playing...");
            return;
        }

        // Replaces the load listener, so this ad's load callbacks stop and play events go to
        // result from here on.
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager", "RewardedVideo Play Fail " +
                        ", Code : " + adError.getErrorCode() + " , Msg : " + adError.getErrorMessage());
                // Reset so the next play is allowed after a failure.
                videoState = 0;
                result.result(20030, adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager", "playRewardedVideo onAdLoaded success");
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager", "onClick rewardedVideo");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager", "playRewardedVideo onLoggingImpression");
            }

            @Override
            public void onRewardedVideoCompleted() {
                SmallLog.showText("FacebookAdManager", "RewardedVideo play end");
                Map<String, String> map = new HashMap<String, String>();
                map.put("verify", "1");
                map.put("namd", "");
                map.put("amount", "");
                // Completion reports AD_ENCOURAGE; videoState stays 2 until the close callback.
                result.result(BN_Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
            }

            @Override
            public void onRewardedVideoClosed() {
                SmallLog.showText("FacebookAdManager", "playRewardedVideo close");
                // Closing only clears the playing flag; result is not called on close.
                videoState = 0;
            }
        });


        // Set before show() so that any play request arriving during playback is refused.
        videoState = 2;
        rewardedVideoAd.show();
    }

    private void showProgress() {
        SmallLog.showText("GoogleAdManager", "showProgress");
        // A new dialog is created on each call. Cancelable is false, so only closeProgress removes
        // it.
        progressDialog = new ProgressDialog(mActivity, 0);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UIManager.getText(BnR.string.bn_os_loading_in));
        progressDialog.show();
    }

    private void closeProgress() {
        try {
            // The null check covers a call made before any dialog has been shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                SmallLog.showText("GoogleAdManager", "closeProgress");
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            //非重点异常
        }
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        try {
            // Destroys the banner and the latest rewarded ad; only the rewarded field is cleared,
            // and any exception is swallowed.
            if (bannerView != null) {
                bannerView.destroy();
            }
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
        } catch (Exception e) {
            //非重点异常
        }
    }
}
