/*
 * Wraps an express native ad from the ByteDance ad SDK as an infoflow ad. load() attaches an
 * interaction listener to the ad. Clicks and views are uploaded to StatisticsSdk through the
 * entity's report record and passed to the inherited onInfoflowListener. A render result goes to
 * OnLoadListener, and on success the rendered view is handed to the base class's load(View). When
 * the context is an Activity, choosing a dislike reason calls remove(), which runs the base
 * cleanup and destroys the held ad.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * DESC: 平台信息流
 */
public class CsjInfoflowAd extends BnInfoflowAd {

    /**
     * Ad given to the latest load(); remove() destroys it and clears this field.
     */
    private TTNativeExpressAd ad;

    private void showLog(String msg){
        SmallLog.show("CsjInfoflowAd", msg);
    }

    public CsjInfoflowAd(Context context) {
        super(context);
    }

    /**
     * 加载
     * @param ad
     * @param bnLoadEntity
     * @param onLoadListener 加载结果通知
     */
    public void load(final TTNativeExpressAd ad, final BnLoadEntity bnLoadEntity, final OnLoadListener onLoadListener){
        // Kept so that remove() can destroy this ad later, including from the dislike callback.
        this.ad = ad;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                showLog("ad click");
                // A null entity only skips the statistics upload; the infoflow listener is still
                // told.
                if(bnLoadEntity != null){
                    StatisticsSdk.getInstance().uploadAd(bnLoadEntity.getAdDaily(), "click");
                }
                if(onInfoflowListener != null){
                    onInfoflowListener.click();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                showLog("ad show");
                if(bnLoadEntity != null){
                    StatisticsSdk.getInstance().uploadAd(bnLoadEntity.getAdDaily(), "view");
                }
                if(onInfoflowListener != null){
                    onInfoflowListener.show();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showLog("ad render fail");
                // Render failure passes the SDK's code and message through unchanged and never
                // calls load(View), so nothing is handed to the base class.
                if(onLoadListener != null){
                    onLoadListener.fail(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                showLog("ad render success " + width + "  " + height);
                // The load listener hears of success before the rendered view goes to the base
                // class's load(View).
                if(onLoadListener != null){
                    onLoadListener.success(CsjInfoflowAd.this);
                }
                CsjInfoflowAd.this.load(view);
            }
        });

        // The dislike callback needs an Activity, so with any other context choosing a dislike
        // reason removes nothing.
        if(context instanceof Activity){
            //设置不喜欢关闭触发
            ad.setDislikeCallback((Activity)context, new TTAdDislike.DislikeInteractionCallback() {

                @Override
                public void onSelected(int position, String value) {
                    // Any selected reason removes the ad; cancelling the dialog leaves it in
                    // place.
                    remove();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 加载监听
     */
    public interface OnLoadListener{
        /**
         * 成功
         */
        void success(CsjInfoflowAd ad);
        /**
         * 失败
         * @param code
         * @param msg
         */
        void fail(int code, String msg);
    }

    @Override
    public void remove() {
        super.remove();
        // Clearing the field afterwards makes a second remove() skip destroy().
        if(ad != null){
            ad.destroy();
        }
        ad = null;
    }
}
