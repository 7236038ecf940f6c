package com.jaltano.bnsmallsdk.ad.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Mobile Ads backend for banner and rewarded video ads. Both load methods return early
 * until init has succeeded, and showing a rewarded video answers 20011. The rewarded methods also
 * rely on googleAdModel, which is only created in init.
 */
public class GoogleAdManager extends BaseAdManager {

    private GoogleAdModel googleAdModel;

    public boolean isInit = false; // Whether initialization or not
    private int videoState = 0; // 保存当前视频播放的状态  0 停止,  2 开始播放
    private int moveLoadState = 0; // 保存当前激励广告的加载状态

    private Activity mActivity;
    private String googleAppId;

    private AdView bannerView;
    private ViewGroup rootView;
    private Runnable runnable;
    private Handler handler;
    private ProgressDialog progressDialog;

    private boolean isMoveLoadingFinish;  // 激励广告是否加载完毕

    /**
     * Needs a non-null activity and a non-empty app id from the init entity. Otherwise it returns
     * with isInit still false. The stored activity is later used to build ad views and to show
     * ads.
     */
    public void init(final Activity activity){
        if(activity == null){
            SmallLog.showText("GoogleAdManager", "The activity is null");
            return;
        }
        mActivity = activity;

        //Get Google Ad id
        try {
            // A failure reading the init entity is logged and swallowed. The empty-id check below
            // then stops init unless an earlier call already set an id.
            if(BnSmallManager.getInstance().getInitEntity() != null){
                googleAppId = BnSmallManager.getInstance().getInitEntity().getAdgg_appid();
            }
        } catch (Exception e) {
            SmallLog.showText("GoogleAdManager", "get googleAdId error, " + e.getMessage());
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(googleAppId)){
            SmallLog.showText("GoogleAdManager", "the googleAdId is null");
            return;
        }

        // The model is created before isInit is set, so any caller that sees isInit true also has
        // a model.
        googleAdModel = new GoogleAdModel();
        googleAdModel.init();

        //初始化谷歌广告 , Initialize google ads
        MobileAds.initialize(activity, googleAppId);
        isInit = true;

        SmallLog.showText("GoogleAdManager", "Google Ad Init Success");

    }

    /**
     * Each call builds a new AdView and destroys the earlier one. The banner reaches the screen only
     * from onAdLoaded through showBannerView. A failed load is only logged.
     */
    public void loadBannerView(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        SmallLog.showText("GoogleAdManager", "Start loading banner ad");

        //上一次的 bannerView 无论是否显示，都移除并销毁
        if (bannerView != null) {
            SmallLog.showText("GoogleAdManager", "remove and destroy the earlier bannerView");
            if (rootView != null) {
                rootView.removeView(bannerView);
            }
            bannerView.destroy();
        }

        if(!isInit){
            SmallLog.showText("GoogleAdManager", "Google Ad , No init");
            return;
        }

        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();

        // 加载banner广告
        bannerView = new AdView(mActivity);
        // SMART_BANNER spans the screen width, and its height depends on the device.
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(adid);
        //广告的回调函数
        bannerView.setAdListener(new AdListener() {
            // This can fire more than once for the same AdView. showBannerView's visibility check
            // skips a second add while the banner is visible.
            public void onAdLoaded() {
                //Called when an ad is loaded.
                SmallLog.showText("GoogleAdManager", "Banner load success");
                showBannerView(bnAdEntity, onBannerAdResult);
            }

            public void onAdFailedToLoad(int errorCode) {
                //Called when an ad request failed. int errorCode 相关错误码请见 AdRequest.ERROR_CODE_*
                SmallLog.showText("GoogleAdManager", "Banner Load Fail , Code : " + errorCode + " , Msg : " + showErrorMsg(errorCode, "Banner"));
            }

            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.
                SmallLog.showText("GoogleAdManager", "onClick Banner Ad");
            }

            public void onAdClicked() {
                //Called when an adView was clicked.
                SmallLog.showText("GoogleAdManager", "用户点击了 Banner 广告 !");
            }

            public void onAdLeftApplication() {
                //Code to be executed when the user has left the app.
                SmallLog.showText("GoogleAdManager", "onClick Banner Ad , Start open app");
            }

            public void onAdClosed() {
                //Called when the user is about to return to the application after clicking on an ad.
                SmallLog.showText("GoogleAdManager", "Banner ad close or back to the game");
            }
        });

        //设置Google Ad 平台的请求类及参数
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

    }

    //显示banner广告，内部参数包含：广告位置
    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {

        try {
            SmallLog.showText("GoogleAdManager", "Start showBannerView");

            // 判断 bannerView 是否显示 , 是的话，返回
            if (bannerView != null && bannerView.getLocalVisibleRect(new Rect()) && rootView != null) {
                SmallLog.showText("FacebookAdManager", "Banner isShow , no show bannerView , upload showAd data");
                return;
            }

            String locationCode = "";

            // With no params, or no "location" key, the fallback below yields "7".
            if(bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("location")){
                locationCode = bnAdEntity.getParams().get("location").toString();
            }

            //Only "1" is kept, any other location falls back to "7"
            locationCode = "1".equals(locationCode) ? "1" : "7";

            int gravity = getBannerLocation(locationCode);//获取广告位置

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = gravity;  // 广告位置
            layoutParams.leftMargin = 0;   // 外边距
            layoutParams.topMargin = 0;
            bannerView.setLayoutParams(layoutParams);

            // rootView is kept so the next loadBannerView can remove this banner.
            rootView = SdkUtils.getMainContentView();
            rootView.addView(bannerView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads into a fresh RewardedAd. On success, the ad is stored in googleAdModel under the
     * entity's adpos_id, where showRewardedVideoAd looks it up, and result gets 5; a missing ad id
     * gives 20012 and a failed load 20021. moveLoadState is 1 while a request is in flight and goes
     * back to 0 on success or failure.
     */
    public void loadRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult result) {
        SmallLog.showText("GoogleAdManager", "Start loading Google rewarded video ad");

        if(!isInit){
            SmallLog.showText("GoogleAdManager", "Google Ad , No init");
            return;
        }

        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();//广告ID

        if(TextUtils.isEmpty(adid)){
            SmallLog.showText("GoogleAdManager", "Adid is null");
            result.result(20012, "广告配置失败，请检查广告参数是否正确", null);
            return;
        }

        moveLoadState = 1;

        final RewardedAd rewardedAd = new RewardedAd(mActivity, adid);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdLoaded() {
                SmallLog.showText("GoogleAdManager", "onRewardVideoAdLoad Success");
                moveLoadState = 0;
                final String adpos_id = bnAdEntity.getAdpos_id();//广告位ID
                googleAdModel.addAdData(adpos_id, rewardedAd);
                // Ad successfully loaded.
                result.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), null);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                String msg = showErrorMsg(errorCode, "激励视频");
                SmallLog.showText("GoogleAdManager", "loadRewardedVideoAd fail, Code : " + errorCode + " , Msg : " + msg);
                moveLoadState = 0;
                // Ad failed to load.
                result.result(20021, msg, null);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }


    /**
     * Before a successful init it answers 20011, because googleAdModel is only created there. The
     * ad plays at once if one is stored for this adpos_id and it reports isLoaded. Otherwise the
     * state is logged and one is loaded behind a loading dialog, which closes when the load ends.
     */
    public void showRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult){
        SmallLog.showText("GoogleAdManager", "Start showRewardedVideoAd");

        if(!isInit){
            SmallLog.showText("GoogleAdManager", "Google Ad , No init");
            onMoveResult.result(20011, "广告未进行初始化或者初始化失败");
            return;
        }

        RewardedAd rewardedAd = googleAdModel.getAdData(bnAdEntity.getAdpos_id());

        String logMsg = "current ad no data loading , adpos_id : " + bnAdEntity.getAdpos_id();

        if (rewardedAd != null) {

            if(rewardedAd != null && rewardedAd.isLoaded()){

                //已经加载完成的广告 , 直接播放
                playRewardedVideo(bnAdEntity, rewardedAd, onMoveResult);
                return;

            }else{
                // Reached only when an ad is stored but not loaded, so the log records that state.
                logMsg += " , isLoaded : " + rewardedAd.isLoaded();
            }
        }

        SmallLog.showText("GoogleAdManager", logMsg);

        //显示loading弹窗转圈
        showProgress();
        // 加载结束时关闭弹窗，成功则播放，失败则回调错误
        loadRewardedVideoAd(bnAdEntity, (code, msg, bnLoadEntity) -> {
            closeProgress();
            if (code == BN_Constant.AD_LOAD) {
                playRewardedVideo(bnAdEntity, googleAdModel.getAdData(bnAdEntity.getAdpos_id()), onMoveResult);
            } else {
                onMoveResult.result(code, msg);
            }
        });
    }

    /**
     * videoState 2 means an ad is on screen, and a call in that state returns without showing. The
     * state goes back to 0 when the ad closes or fails to show.
     */
    public void playRewardedVideo(final BnAdEntity bnAdEntity, RewardedAd rewardedVideoAd, final OnMoveResult onMoveResult){
        SmallLog.showText("GoogleAdManager", "Start play rewardedVideo");

        if (videoState == 2) {
            SmallLog.showText("GoogleAdManager", "RewardedVideo is playing...");
            return;
        }

        // 播放过程的回调
        RewardedAdCallback adCallback = new RewardedAdCallback() {

                // 显示成功
                @Override
                public void onRewardedAdOpened(){
                    SmallLog.showText("GoogleAdManager", "rewardedVideo start play , onRewardedAdOpened");
                    videoState = 2;
                }

                // 视频广告关闭的时候
                @Override
                public void onRewardedAdClosed(){
                    SmallLog.showText("GoogleAdManager", "RewardedVideo close");
                    videoState = 0;
                }

                //用户获得视频奖励
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward){
                    SmallLog.showText("GoogleAdManager", "RewardedVideo play end , Earned reward type : " + reward.getType() + " , Amount : " + reward.getAmount());

                    Map<String, Object> extras = new HashMap<String, Object>();

                    extras.put("verify", "1"); //1 表示验证成功 , 正常播放结束
                    extras.put("namd", reward.getType());
                    extras.put("amount", ""+reward.getAmount());
                    onMoveResult.result(BN_Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
                }

                // 播放视频错误回调
                @Override
                public void onRewardedAdFailedToShow(int code){
                    //还没加载完毕，却点击了展示 , 广告没准备好的时候展示 , code = 中间态 激励广告展示错误
                    String msg = showErrorMsg(code, "激励视频");

                    SmallLog.showText("GoogleAdManager", "RewardedVideo Play Fail");
                    videoState = 0;
                    onMoveResult.result(20030, msg);
                }

        };

        //不加载广告，直接播放，目的是为了监听广告播放的过程
        rewardedVideoAd.show(mActivity, adCallback);
    }

    //展示loading进度条
    private void showProgress() {
        SmallLog.showText("GoogleAdManager", "showProgress");

        // A theme of 0 means no explicit theme, so the default dialog theme applies.
        progressDialog = new ProgressDialog(mActivity, 0);
        // Back cannot dismiss the dialog; only closeProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UIManager.getText(BnR.string.bn_os_loading_in));
        progressDialog.show();
    }

    //关闭loading进度条
    private void closeProgress(){
        // Does nothing when no dialog exists or it is already hidden. A failing dismiss is
        // swallowed.
        try {
            if(progressDialog != null && progressDialog.isShowing()){
                SmallLog.showText("GoogleAdManager", "closeProgress");
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the four AdRequest error codes to localised text, and any other code to the
     * unknown-error text. The result is always logged as well. Show-failure codes go through the
     * same mapping.
     */
    public String showErrorMsg(int errorCode, String adType){
        String msg;
        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
            //1. 内部错误 - Something happened internally; for instance, an invalid response was received from the ad server.
            msg = UIManager.getText(BnR.string.bn_os_ad_internal_error);
        } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
            //2. 无效的请求 - The ad request was invalid; for instance, the ad unit ID was incorrect.
            msg = UIManager.getText(BnR.string.bn_os_ad_invalid_request_error);
        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            //3. 网络错误 - The ad request was unsuccessful due to network connectivity.
            msg = UIManager.getText(BnR.string.bn_os_ad_network_error);
        } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
            //4. 广告填充 - The ad request was successful, but no ad was returned due to lack of ad inventory.
            msg = UIManager.getText(BnR.string.bn_os_ad_no_fill);
        }else{
            msg = UIManager.getText(BnR.string.bn_os_ad_unknown_error);
        }

        SmallLog.showText("GoogleAdManager", adType + " 广告加载失败 , Code : " + errorCode + " , Msg : " + msg);

        return msg;
    }

}
