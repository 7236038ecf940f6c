/*
 * Wraps an ad SDK's reward-video and banner ads behind the project's result callbacks, using a
 * lazily created singleton. Loading a reward video creates a GdtAdMoveHelper and passes its
 * listener into a new RewardVideoAD. When the SDK reports the load, the helper is stored in a
 * BnGdtAdObject on the load entity. showMoveAd later takes that helper from the show entity and
 * plays it, so a load must succeed before a show. The helper's adState is shared by the load and
 * show paths and decides where SDK errors go. Banner display reads layout percentages from the
 * show entity's params, builds a BannerView and attaches it to the main content view.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnGdtAdObject;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 广点通
 */
public class GdtAdManager extends BaseAdManager {

    /**
     * volatile is required for the double-checked locking below, so a thread that reads a non-null
     * reference also sees a fully constructed object.
     */
    private volatile static GdtAdManager gdtAdManager = null;
    public static GdtAdManager getInstance(){
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if(gdtAdManager == null){
            synchronized (GdtAdManager.class) {
                if (gdtAdManager == null) {
                    gdtAdManager = new GdtAdManager();
                }
            }
        }
        return gdtAdManager;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private GdtAdManager(){

    }


    /*********************************** 激励视频广告 Start ****************************************/
    public synchronized void loadingMoveAd(final BnLoadEntity bnLoadEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        // The method is synchronized on the singleton, so concurrent load requests set up their
        // helpers one at a time. The lock covers only the setup and the loadAD call.
        SmallLog.show("GdtAdManager", "start loading gdt move Ad");
        // With no callback there is nowhere to report to, so the load is skipped silently after
        // the log line.
        if(onMoveLoadingResult == null){
            return;
        }

        String codeId = null;
        // A null entity or a null nested entity throws here and is swallowed. codeId then stays
        // null and the request falls into the 20012 branch instead of crashing.
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            SmallLog.show("GdtAdManager", "the codeId is null");
            onMoveLoadingResult.result(20012,
                    "\u5e7f\u544a\u914d\u7f6e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5e7f\u544a\u53c2\u6570\u662f\u5426\u6b63\u786e",
                    bnLoadEntity);
            return;
        }
        // The app id is checked only after the unit id, and it reports the same code 20012.
        String gdtAppId = getAppId();
        if(TextUtils.isEmpty(gdtAppId)){
            onMoveLoadingResult.result(20012,
                    "\u5e7f\u544a\u914d\u7f6e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5e7f\u544a\u53c2\u6570\u662f\u5426\u6b63\u786e",
                    bnLoadEntity);
            return;
        }

        try {
            // Each load gets a fresh helper, so every loaded ad carries its own state and
            // callbacks. loadingAd puts the state at 0.
            final GdtAdMoveHelper gdtAdMoveHelper = new GdtAdMoveHelper();
            gdtAdMoveHelper.loadingAd();
            // The helper's listener goes into the SDK constructor. SDK events therefore reach the
            // helper first, and it forwards them to whichever callbacks are set when the event
            // fires.
            RewardVideoAD rewardVideoAD = new RewardVideoAD(BnSmallManager.getInstance().getContext(),
                    gdtAppId, codeId, gdtAdMoveHelper.getRewardVideoADListener());
            gdtAdMoveHelper.setRewardVideoAD(rewardVideoAD);
            // This callback must be set before loadAD runs. If onADLoad fired first, the
            // listener's null check would drop the event and the caller would never get a result.
            gdtAdMoveHelper.setOnRewardLoadingCallBack(new OnRewardLoadingCallBack() {
                @Override
                public void loading() {
                    // On success the helper is wrapped in a BnGdtAdObject and attached to the load
                    // entity. showMoveAd looks for exactly this type on the show entity.
                    BnGdtAdObject bnGdtAdObject = new BnGdtAdObject();
                    bnGdtAdObject.setGdtAdMoveHelper(gdtAdMoveHelper);
                    bnLoadEntity.setBnAdObject(bnGdtAdObject);
                    onMoveLoadingResult.result(BN_Constant.AD_LOAD, "\u5e7f\u544a\u52a0\u8f7d\u6210\u529f", bnLoadEntity);
                }

                @Override
                public void error(AdError adError) {
                    String loadError = "\u89c6\u9891\u52a0\u8f7d\u5931\u8d25"
                            + "，" + adError.getErrorMsg();
                    // The SDK message is appended to the fixed prefix, then getHttpErrorMsg may
                    // replace the text based on the SDK error code. The result is reported as code
                    // 20021.
                    loadError = BaseModel.getHttpErrorMsg(adError.getErrorCode(), loadError);
                    onMoveLoadingResult.result(20021, loadError, bnLoadEntity);
                }
            });
            rewardVideoAD.loadAD();
        }catch (Exception e){
            // Any exception from building the ad or starting the load reports 20021 immediately,
            // and no helper is attached to the entity.
            e.printStackTrace();
            onMoveLoadingResult.result(20021,
                    "\u6fc0\u52b1\u89c6\u9891\u52a0\u8f7d\u5931\u8d25", bnLoadEntity);
        }
    }

    /**
     * Recovers the helper stored by loadingMoveAd's success callback and plays it. If onMoveResult
     * is null, nothing is reported.
     */
    public void showMoveAd(BnShowEntity bnShowEntity, final OnMoveResult onMoveResult) {
        SmallLog.show("GdtAdManager", "start show gdt move Ad");
        if(onMoveResult == null){
            return;
        }

        GdtAdMoveHelper gdtAdMoveHelper = null;
        try {
            // An entity holding a different ad object type fails the instanceof check. A null
            // entity throws and is swallowed. In both cases the helper stays null.
            if(bnShowEntity.getAdObject() instanceof BnGdtAdObject){
                BnGdtAdObject bnGdtAdObject = (BnGdtAdObject) bnShowEntity.getAdObject();
                gdtAdMoveHelper = bnGdtAdObject.getGdtAdMoveHelper();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // isLoaded is false before the load finishes and also after an earlier showAd moved the
        // state to 2. So one loaded helper passes this gate only once, and any refusal reports
        // 20032.
        if(gdtAdMoveHelper == null || !gdtAdMoveHelper.isLoaded()){
            onMoveResult.result(20032, "\u83b7\u53d6\u5e7f\u544a\u5bf9\u8c61\u5931\u8d25");
            return;
        }

        playMove(gdtAdMoveHelper, bnShowEntity, onMoveResult);
    }

    /**
     * Maps helper show events to result codes: expose gives AD_SHOW, reward gives AD_ENCOURAGE,
     * and click and close give AD_CLICK and AD_CLOSE. SDK errors and an expired or already-shown
     * ad both give 20030. Unlike showMoveAd, it does not check isLoaded, so the helper passed in
     * must already hold a loaded RewardVideoAD.
     */
    public void playMove(GdtAdMoveHelper gdtAdMoveHelper, final BnShowEntity bnShowEntity, final OnMoveResult onMoveResult){
        gdtAdMoveHelper.showAd(new OnRewardShowCallBack() {
            @Override
            public void onADExpose() {
                onMoveResult.result(BN_Constant.AD_SHOW, "\u5c55\u793a\u6fc0\u52b1\u89c6\u9891");
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onReward() {
                onMoveResult.result(BN_Constant.AD_ENCOURAGE, "\u89c6\u9891\u89c2\u770b\u6210\u529f");
            }

            @Override
            public void onADClick() {
                onMoveResult.result(BN_Constant.AD_CLICK, "\u89c6\u9891\u5e7f\u544a\u70b9\u51fb");
            }

            @Override
            public void onADClose() {
                onMoveResult.result(BN_Constant.AD_CLOSE, "\u5173\u95ed\u89c6\u9891");
            }

            @Override
            public void onError(AdError adError) {
                String showError = "\u89c6\u9891\u64ad\u653e\u5931\u8d25"
                        + "，" + adError.getErrorMsg();
                showError = BaseModel.getHttpErrorMsg(adError.getErrorCode(), showError);
                onMoveResult.result(20030, showError);
            }

            @Override
            public void invalid() {
                // Raised by showAd itself when the ad has expired or was already shown. It uses
                // the same code 20030 as a playback error, and only the message tells the two
                // apart.
                String showError = "\u5e7f\u544a\u64ad\u653e\u5931\u8d25" + "，广告失效";
                onMoveResult.result(20030, showError);
            }

        });
    }

    /**
     * loading fires from the helper's onADLoad. error fires for any SDK error that arrives while
     * the state is not 2.
     */
    public interface OnRewardLoadingCallBack{
        void loading();
        void error(AdError adError);
    }

    /**
     * Each method mirrors an SDK listener event, except invalid, which showAd raises before any
     * playback starts.
     */
    public interface OnRewardShowCallBack{
        void onADExpose();
        void onVideoComplete();
        void onReward();
        void onADClick();
        void onADClose();
        void onError(AdError adError);
        void invalid();
    }

    /**
     * Holds one RewardVideoAD, its state and the two callbacks, plus the single listener handed to
     * the SDK. The state runs from 0 (loading) to 1 (loaded) to 2 (showing). A load error returns
     * it to 0, and nothing here moves it back from 2.
     */
    public static class GdtAdMoveHelper{
        private RewardVideoAD rewardVideoAD;
        /**
         * loadingAd writes 0, onADLoad writes 1, showAd writes 2, and a load error writes 0 again.
         */
        private int adState = 0;//0加载中，1加载完成，2展示中...
        private OnRewardLoadingCallBack onRewardLoadingCallBack;
        private OnRewardShowCallBack onRewardShowCallBack;

        public void loadingAd(){
            adState = 0;
        }

        /**
         * True only after onADLoad has set state 1 with an ad attached.
         * It turns false once showAd sets state 2.
         */
        public boolean isLoaded(){
            return rewardVideoAD != null && adState == 1;
        }

        public void showAd(OnRewardShowCallBack onRewardShowCallBack){
            // The state becomes 2 before any check. Even an expired ad therefore fails isLoaded
            // afterwards, and later SDK errors go to the show callback.
            adState = 2;
            this.onRewardShowCallBack = onRewardShowCallBack;
            // Needs rewardVideoAD to be non-null; showMoveAd guarantees this through isLoaded.
            if (!rewardVideoAD.hasShown()) {
                long showTime = SystemClock.elapsedRealtime();
                long delta = 1000;//单位毫秒
                // The ad plays only if at least 1000 ms remain before the SDK's expire timestamp,
                // compared against elapsedRealtime. For example, with an expiry of 50000, showing
                // at 48999 plays, while showing at 49000 reports invalid.
                if (showTime < rewardVideoAD.getExpireTimestamp() - delta) {
                    rewardVideoAD.showAD();
                } else {
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.invalid();
                    }
                    SmallLog.show("GdtAdManager", "the video is overdue");
                }
            }else{
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.invalid();
                }
                SmallLog.show("GdtAdManager", "the video has show");
            }
        }

        public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
            this.rewardVideoAD = rewardVideoAD;
        }

        public void setOnRewardLoadingCallBack(OnRewardLoadingCallBack onRewardLoadingCallBack) {
            this.onRewardLoadingCallBack = onRewardLoadingCallBack;
        }

        /**
         * Created by the field initializer, so every getRewardVideoADListener call returns this
         * same listener. It reads the callback fields at event time, which is why callbacks set
         * after the RewardVideoAD is built still receive events.
         */
        private RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                SmallLog.show("GdtAdManager", "move onADLoad");
                // The state is set to 1 before notifying, so isLoaded is already true when the
                // caller's load result runs.
                adState = 1;
                if(onRewardLoadingCallBack != null){
                    onRewardLoadingCallBack.loading();
                }
            }

            // onVideoCached and onADShow only log; callers learn about display through onADExpose.
            @Override
            public void onVideoCached() {
                SmallLog.show("GdtAdManager", "move onVideoCached");
            }

            @Override
            public void onADShow() {
                SmallLog.show("GdtAdManager", "move onADShow");
            }

            @Override
            public void onADExpose() {
                SmallLog.show("GdtAdManager", "move onADExpose");
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.onADExpose();
                }
            }

            @Override
            public void onReward() {
                SmallLog.show("GdtAdManager", "move onReward");
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.onReward();
                }
            }

            @Override
            public void onADClick() {
                SmallLog.show("GdtAdManager", "move onADClick");
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.onADClick();
                }
            }

            @Override
            public void onVideoComplete() {
                SmallLog.show("GdtAdManager", "move onVideoComplete");
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                SmallLog.show("GdtAdManager", "move onADClose");
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.onADClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                // The error goes to the show callback only while showing (state 2). Any other
                // state counts as a load failure, which resets the state to 0 so isLoaded() stays
                // false.
                if(adState == 2){//展示中...
                    SmallLog.show("GdtAdManager", "move show onError");
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.onError(adError);
                    }
                }else{//加载...
                    adState = 0;
                    SmallLog.show("GdtAdManager", "move loading onError");
                    if(onRewardLoadingCallBack != null){
                        onRewardLoadingCallBack.error(adError);
                    }
                }
            }
        };

        public RewardVideoADListener getRewardVideoADListener() {
            return rewardVideoADListener;
        }
    }

    /*********************************** 激励视频广告 End ******************************************/

    public void showBannerAd(final BnShowEntity bnShowEntity, final OnBannerAdResult onBannerAdResult) {
        // Banners have no separate load step. One call validates the ids, reads the layout params,
        // builds the view, starts loading and attaches it. Results then arrive through the
        // listener, and each one carries this same show entity.
        if(onBannerAdResult == null){
            return;
        }

        String codeId = null;
        try {
            codeId = bnShowEntity.getAdObtainV2Entity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            onBannerAdResult.result(20012,
                    "\u5e7f\u544a\u914d\u7f6e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5e7f\u544a\u53c2\u6570\u662f\u5426\u6b63\u786e",
                    bnShowEntity);
            return;
        }
        String gdtAppId = getAppId();
        if(TextUtils.isEmpty(gdtAppId)){
            onBannerAdResult.result(20012,
                    "\u5e7f\u544a\u914d\u7f6e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5e7f\u544a\u53c2\u6570\u662f\u5426\u6b63\u786e",
                    bnShowEntity);
            return;
        }

        // Defaults: location "7", full width, wrap-content height, no auto refresh, no close
        // button and zero offsets. Numeric params must be Strings; a bad value for one key is
        // swallowed and leaves only that key's default.
        Map<String, Object> bnMap = bnShowEntity.getParams();
        String location = "7";
        int refresh = 0;
        int offsetX = 0;
        int offsetY = 0;
        boolean closable = false;

        int windowWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
        int windowHigh = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
        int globalWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        int globalHigh = FrameLayout.LayoutParams.WRAP_CONTENT;
        if(bnMap != null){
            if(bnMap.containsKey("location")){
                location = (String) bnMap.get("location");
            }
            if(bnMap.containsKey("offsetX")){
                try {
                    int val = Integer.parseInt((String) bnMap.get("offsetX"));
                    // Offsets are percentages of the screen, and the integer division by 100
                    // happens first. With a width of 1080 and offsetX "10", that gives 1080/100 =
                    // 10, then 10 * 10 = 100 px.
                    offsetX = val * (windowWidth / 100);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(bnMap.containsKey("offsetY")){
                try {
                    int val = Integer.parseInt((String) bnMap.get("offsetY"));
                    offsetY = val * (windowHigh / 100);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(bnMap.containsKey("width")){
                // A zero screen dimension leaves MATCH_PARENT in place rather than producing a
                // zero width.
                if(windowWidth != 0){
                    try {
                        int width = Integer.parseInt((String) bnMap.get("width"));
                        // Division comes before multiplication, so the remainder is lost. With a
                        // width of 1080 and width "50", that gives 10 * 50 = 500 px, not 540.
                        globalWidth = windowWidth / 100 * width;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // The height percentage is read from the key "hight" and uses the same divide-first
            // arithmetic as the width.
            if(bnMap.containsKey("hight")){
                if(windowHigh != 0){
                    try {
                        int hight = Integer.parseInt((String) bnMap.get("hight"));
                        globalHigh = windowHigh / 100 * hight;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if(bnMap.containsKey("interval")){
                try {
                    int intervalSeconds = Integer.parseInt((String) bnMap.get("interval"));
                    // The interval is given in seconds and converted to milliseconds for
                    // setRefresh, so "30" becomes 30000. Without the key, refresh stays 0.
                    refresh = intervalSeconds * 1000;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(bnMap.containsKey("closable")){
                try {
                    // Only the exact String "1" shows the close button. Any other value, including
                    // an Integer 1, leaves it hidden.
                    closable = "1".equals(bnMap.get("closable"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // The inherited getBannerLocation turns the location string into the FrameLayout gravity
        // used below.
        int gravity = getBannerLocation(location);

        // The shared context must be an Activity for this cast. The cast sits outside the try
        // block below.
        BannerView bannerView = new BannerView((Activity) BnSmallManager.getInstance().getContext(), ADSize.BANNER, gdtAppId, codeId);
        bannerView.setRefresh(refresh);
        bannerView.setShowClose(closable);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                SmallLog.show("GdtAdManager", "onNoAD " + adError.getErrorCode());
                String showError = BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMsg());
                onBannerAdResult.result(20030, showError, bnShowEntity);
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                SmallLog.show("GdtAdManager", "onADExposure");
                onBannerAdResult.result(BN_Constant.AD_SHOW, "Banner\u5e7f\u544a\u5c55\u793a", bnShowEntity);
            }

            @Override
            public void onADReceiv() {
                SmallLog.show("GdtAdManager", "onADReceiv");
                onBannerAdResult.result(BN_Constant.AD_LOAD, "Banner\u52a0\u8f7d\u5b8c\u6210", bnShowEntity);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                SmallLog.show("GdtAdManager", "onADClicked");
                onBannerAdResult.result(BN_Constant.AD_CLICK, "\u70b9\u51fb\u5e7f\u544a", bnShowEntity);
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                SmallLog.show("GdtAdManager", "onADClosed");
                onBannerAdResult.result(BN_Constant.AD_CLOSE, "\u5173\u95ed\u5e7f\u544a", bnShowEntity);
            }
        });
        try {
            // Loading starts before the view has layout params or a parent. Any exception from
            // loading, layout or addView reports 20015.
            bannerView.loadAD();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(globalWidth, globalHigh);
            // Gravity picks the anchoring edge, and the margins computed from the offset
            // percentages shift the banner from there.
            layoutParams.gravity = gravity;//位置
            layoutParams.leftMargin = offsetX;//x坐标
            layoutParams.topMargin = offsetY;//y坐标
            bannerView.setLayoutParams(layoutParams);

            SdkUtils.getMainContentView().addView(bannerView);
        }catch (Exception e){
            e.printStackTrace();
            onBannerAdResult.result(20015,
                    "\u83b7\u53d6\u5e7f\u544a\u63a7\u4ef6\u5931\u8d25", bnShowEntity);
        }
    }

    /**
     * The init entity's value wins. The config fallback is used when there is no entity or its
     * value is null, not when it is empty, so callers still check for emptiness.
     */
    private String getAppId(){
        // Starts as null, so the config lookup runs whenever no init entity is present.
        String gdtAppId = null;
        if(BnSmallManager.getInstance().getInitEntity() != null){
            gdtAppId = BnSmallManager.getInstance().getInitEntity().getAdgdt_appid();
        }
        if(gdtAppId == null){
            gdtAppId = BnSmallManager.getInstance().getQdConfigData("adgdt_appid");
        }
        return gdtAppId;
    }
}
