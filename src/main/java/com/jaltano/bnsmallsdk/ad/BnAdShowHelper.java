/*
 * Singleton that shows an already loaded BnShowEntity, dispatching first on ad type and then on ad
 * network id. Video and full-screen ads share one moveState flag. showAd takes the flag with
 * compare-and-set before showing, and the network's result callback releases it, so only one of
 * them plays at a time. Float and infoflow types are answered at once with AD_SHOW and the entity
 * itself. Results go back through OnShowAdListener, with errors 20001 for missing data, 20002 for
 * an unknown type, 20003 for an unavailable network and 20031 for a video already playing.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.concurrent.atomic.AtomicInteger;

public class BnAdShowHelper {

    private static volatile BnAdShowHelper bnAdShowHelper;
    /**
     * 0 means no video or full-screen ad is on screen and 1 means one is; both kinds share this
     * flag.
     */
    private AtomicInteger moveState = new AtomicInteger(0);
    /**
     * Same 0/1 guard pattern as moveState, driven by startSplash and endSplash.
     */
    private AtomicInteger splashState = new AtomicInteger(0);

    public static BnAdShowHelper getInstance() {
        if (bnAdShowHelper == null) {
            synchronized (BnAdShowHelper.class) {
                if (bnAdShowHelper == null) {
                    bnAdShowHelper = new BnAdShowHelper();
                }
            }
        }
        return bnAdShowHelper;
    }



    private void showLog(String tips){
        SmallLog.show("BnAdShowHelper",tips);
    }

    private void showError(int code, String msg, BnShowEntity bnShowEntity,OnShowAdListener onShowAdListener){
        if(onShowAdListener !=null){
            onShowAdListener.onResult(code,msg,bnShowEntity);
        }
    }

    public void showAd(BnShowEntity bnShowEntity,OnShowAdListener onShowAdListener) {
        // With no listener nothing is shown and nothing is reported.
        if (onShowAdListener == null){
            return;
        }
        if (bnShowEntity == null || bnShowEntity.getAdObtainV2Entity() == null) {
            showLog("show video can not get adunion_id");
            showError(20001,"广告数据异常，获取数据失败",bnShowEntity,onShowAdListener);
            return;
        }
        showLog("show ad from type " + bnShowEntity.getAdObtainV2Entity().getType());
        switch (bnShowEntity.getAdObtainV2Entity().getType()) {
            case 1: //视频广告
                // Example: the first call moves moveState from 0 to 1 and shows; a second call
                // before the first ends finds 1, fails the compare-and-set and gets 20031 without
                // reaching any network.
                if (!startMove()) {
                    showLog("show move now , can not repeat");
                    showError(20031,"当前视频广告正在展示，请勿重复展示",bnShowEntity,onShowAdListener);
                    return;
                }
                showVideoAd(bnShowEntity,onShowAdListener);
                break;
            case 5: //悬浮广告
                // No network call is made here; the entity itself is handed back with AD_SHOW.
                onShowAdListener.onResult(BN_Constant.AD_SHOW,"获取已加载广告成功",bnShowEntity);
                break;
            case 6: //全屏广告
                if (!startMove()) {
                    showLog("show move now , can not repeat");
                    showError(20031,"当前视频广告正在展示，请勿重复展示",bnShowEntity,onShowAdListener);
                    return;
                }
                showFullScreenVideoAd(bnShowEntity,onShowAdListener);
                break;
            case 7: //信息流广告
                onShowAdListener.onResult(BN_Constant.AD_SHOW,"获取已加载广告成功",bnShowEntity);
                break;
            default: //不存在的广告样式
                showError(20002,"不存在广告类型",bnShowEntity,onShowAdListener);
                break;
        }
    }


    //展示视频
    private void showVideoAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        showLog("will show video ad ");
        // Releases the guard on any code of 20000 or above, on AD_CLOSE and on AD_ENCOURAGE; other
        // codes leave it held. Every code is still forwarded to the listener.
        OnMoveResult onMoveResult = new OnMoveResult() {
            @Override
            public void result(int code, String msg) {
                showLog("the ad result on OnMoveResult " + code + "  " + msg);
                if (code >= 20000) {
                    endMove();
                }else if(code == BN_Constant.AD_CLOSE){
                    endMove();
                }else if(code == BN_Constant.AD_ENCOURAGE){
                    endMove();
                }
                if(onShowAdListener != null){
                    onShowAdListener.onResult(code,msg,bnShowEntity);
                }
            }
        };
        showLog("show ad from aid " + bnShowEntity.getAdObtainV2Entity().getAdunion_id());
        switch (bnShowEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ://穿山甲
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showMoveAd(bnShowEntity, onMoveResult);
                }else{
                    // Errors go through onMoveResult rather than showError so that the 20003 path
                    // also releases the guard taken in showAd; otherwise moveState would stay 1
                    // and every later video would get 20031.
                    onMoveResult.result(20003,"不存在广告商");
                }
                break;
            case Constant.BN_AD_CHANNEL_GDT://广点通
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showMoveAd(bnShowEntity, onMoveResult);
                }else{
                    onMoveResult.result(20003,"不存在广告商");
                }
                break;
            case Constant.BN_AD_CHANNEL_BN://自研视频
                showLog("will show bn move ad");
                // This channel has no switch check, unlike CSJ and GDT.
                BnVideoManager.getInstance().showMoveAd(bnShowEntity,onMoveResult);
                break;
            default:
                onMoveResult.result(20003,"不存在广告商");
                break;
        }
    }

    private boolean startMove() {
        return moveState.compareAndSet(0, 1);
    }

    private void endMove() {
        // Compare-and-set from 1 makes a repeated release harmless, because a second endMove finds
        // 0 and changes nothing.
        moveState.compareAndSet(1, 0);
    }

    //展示banner
    private void showBannerAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        // Banner results are forwarded unchanged, and no guard is taken or released.
        OnBannerAdResult onBannerAdResult = new OnBannerAdResult() {
            @Override
            public void result(int code, String msg, BnShowEntity bnShowEntity) {
                onShowAdListener.onResult(code,msg,bnShowEntity);
            }
        };
        showLog("show ad from aid " + bnShowEntity.getAdObtainV2Entity().getAdunion_id());
        switch (bnShowEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ://穿山甲
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showBannerAd(bnShowEntity, onBannerAdResult);
                }else{
                    showError(20003,"不存在广告商",bnShowEntity,onShowAdListener);
                }
                break;
            case Constant.BN_AD_CHANNEL_GDT://广点通
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showBannerAd(bnShowEntity, onBannerAdResult);
                }else{
                    showError(20003,"不存在广告商",bnShowEntity,onShowAdListener);
                }
                break;
            default:
                showLog("the adObtainEntity.getAdunion_id() is not 1 or 2");
                showError(20003,"不存在广告商",bnShowEntity,onShowAdListener);
                break;
        }
    }

    private boolean startSplash() {
        return splashState.compareAndSet(0, 1);
    }

    private void endSplash() {
        splashState.compareAndSet(1, 0);
    }



    //展示全屏视频
    private void showFullScreenVideoAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        showLog("will show video ad ");
        OnMoveResult onMoveResult = new OnMoveResult() {
            @Override
            public void result(int code, String msg) {
                showLog("the ful ad result on OnMoveResult " + code + "  " + msg);
                if (code >= 20000) {
                    endMove();
                }else if(code == BN_Constant.AD_CLOSE){
                    endMove();
                }else if(code == BN_Constant.AD_ENCOURAGE){
                    endMove();
                }
                if(onShowAdListener != null){
                    onShowAdListener.onResult(code,msg,bnShowEntity);
                }
            }
        };
        showLog("show ad from aid " + bnShowEntity.getAdObtainV2Entity().getAdunion_id());
        // Only CSJ shows full-screen video; GDT and every other channel fall to the default and
        // report 20003, which also releases the guard.
        switch (bnShowEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ://穿山甲
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showFullScreenMoveAd(bnShowEntity, onMoveResult);
                }else{
                    onMoveResult.result(20003,"不存在广告商");
                }
                break;
            default:
                onMoveResult.result(20003,"不存在广告商");
                break;
        }
    }


    /**
     * The entity given to showAd is echoed back with each code, whether the code comes from
     * BN_Constant, a network manager or the 2xxxx errors above.
     */
    public interface OnShowAdListener{
        void onResult(int code, String msg, BnShowEntity bnShowEntity);
    }

}
