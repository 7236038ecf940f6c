/*
 * Loads an ad described by a BnLoadEntity, dispatching on ad type and then on network id, and
 * reports results through OnLoadAdListener. Video loads go to CSJ or GDT when that network's
 * switch in BnAdSDK is on. Full-screen and infoflow loads go only to CSJ, and float ads are built
 * by BnFloatAd. Each network callback is wrapped so its code, message and entity pass straight to
 * the listener. Failures use 20001 for missing data, 20002 for an unknown type and 20003 when the
 * network is off or does not support that type.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Holds no fields, so any instance behaves the same.
 */
public class BnAdV3Helper {

    private void showLog(String tips){
        SmallLog.show("BnAdHelper",tips);
    }


    private void loadError(int code, String msg, BnLoadEntity bnLoadEntity,OnLoadAdListener onLoadAdListener){
        if (onLoadAdListener != null){
            onLoadAdListener.onResult(code,msg,bnLoadEntity);
        }
    }

    public void loadAdFromType(BnLoadEntity bnLoadEntity,OnLoadAdListener onLoadAdListener) {
        // Without a listener the load is skipped and nothing is reported.
        if (onLoadAdListener  == null) {
            return;
        }
        // This is the only null check; the loaders below dereference getAdObtainV2Entity directly.
        if (bnLoadEntity == null || bnLoadEntity.getAdObtainV2Entity() == null) {
            showLog("will loading ad error, the data is null");
            loadError(20001,"广告数据异常，获取数据失败",bnLoadEntity,onLoadAdListener);
            return;
        }
        showLog("load ad from type " + bnLoadEntity.getAdObtainV2Entity().getType());
        switch (bnLoadEntity.getAdObtainV2Entity().getType()) {
            case 1: //视频广告
                loadingVideoAd(bnLoadEntity,onLoadAdListener);
                break;
            case 5: //悬浮广告
                loadingFloatAd(bnLoadEntity,onLoadAdListener);
                break;
            case 6: //全屏广告
                loadingFullScreenVideoAd(bnLoadEntity,onLoadAdListener);
                break;
            case 7: //信息流广告
                loadingInfoflowAd(bnLoadEntity,onLoadAdListener);
                break;
            default: //不存在的广告样式
                loadError(20002,"不存在广告类型",bnLoadEntity,onLoadAdListener);
                break;
        }
    }

    private void loadingVideoAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        showLog("will loading video ad");
        // The parameter shadows the captured entity, so the listener receives whatever entity the
        // network manager passes back.
        OnMoveLoadingResult onMoveLoadingResult = new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, BnLoadEntity bnLoadEntity) {
                showLog("the loading ad video result on OnMoveResult is " + code + "  " + msg);
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }
        };
        showLog("load ad from aid " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
        switch (bnLoadEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ://穿山甲
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    showLog("will loading csj move ad");
                    CsjAdManager.getInstance().loadingMoveAd(bnLoadEntity, onMoveLoadingResult);
                }else{
                    loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                }
                break;
            case Constant.BN_AD_CHANNEL_GDT://广点通
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    showLog("will loading gdt move ad");
                    GdtAdManager.getInstance().loadingMoveAd(bnLoadEntity, onMoveLoadingResult);
                }else{
                    loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                }
                break;
            case Constant.BN_AD_CHANNEL_BN://自研视频 需要展示的时候再加载
                // No network call is made for this channel; success with AD_LOAD and localized
                // text is reported at once.
                onMoveLoadingResult.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success),bnLoadEntity);
                break;
            default:
                showLog("the ad no need load move and type is " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
                loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                break;
        }
    }

    /**
     * Public and without the checks in loadAdFromType, so callers must pass a non-null entity and
     * listener; both are dereferenced.
     */
    public void loadingFloatAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        BnFloatAd bnFloatAd = new BnFloatAd();
        // onCreate forwards the entity BnFloatAd supplies, while onError supplies none, so the
        // captured entity is passed instead.
        bnFloatAd.create(bnLoadEntity, new BnFloatAd.OnCreateCallback() {
            @Override
            public void onCreate(int code, String msg, BnLoadEntity bnLoadEntity) {
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }

            @Override
            public void onError(int code, String msg) {
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }
        });
    }

    private void loadingFullScreenVideoAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        showLog("will loading fullscreen video ad");
        OnMoveLoadingResult onMoveLoadingResult = new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, BnLoadEntity bnLoadEntity) {
                showLog("the loading fullscreen ad result on OnMoveResult " + code + "  " + msg);
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }
        };
        // Only CSJ loads full-screen video; with CSJ switched off or any other channel, the result
        // is 20003.
        switch (bnLoadEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ://穿山甲
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    showLog("will loading csj fullscreen video ad");
                    CsjAdManager.getInstance().loadingFullScreenVideoAd(bnLoadEntity, onMoveLoadingResult);
                }else{
                    loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                }
                break;
            default:
                showLog("the ad no need load fullscreen video and type is " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
                loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                break;
        }
    }

    /**
     * Public without the null checks of loadAdFromType, so the entity and its AdObtainV2Entity
     * must be non-null; like full-screen, only CSJ is supported.
     */
    public void loadingInfoflowAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        showLog("will loading infoflow ad");
        OnInfoflowResult onInfoflowResult = new OnInfoflowResult() {
            @Override
            public void result(int code, String msg, BnLoadEntity bnLoadEntity) {
                showLog("the loading infoflow ad result on OnMoveResult " + code + "  " + msg);
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }
        };
        switch (bnLoadEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ://穿山甲
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    showLog("will loading csj infoflew video ad");
                    CsjAdManager.getInstance().loadingInfoflowAd(bnLoadEntity, onInfoflowResult);
                } else {
                    loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                }
                break;
            default:
                showLog("the ad no need load fullscreen video and type is " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
                loadError(20003,"不存在广告商",bnLoadEntity,onLoadAdListener);
                break;
        }
    }

    /**
     * Each result carries a BN_Constant or network code on success, or a 2xxxx error, together
     * with the entity involved.
     */
    public interface OnLoadAdListener{
        void onResult(int code, String msg, BnLoadEntity bnLoadEntity);
    }
}
