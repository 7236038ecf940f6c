/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded express (infoflow) ad.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * {@link #render()} builds the ad's view and hands it to onRenderSuccess with the slot's express
 * size (dp). The first time the view is on screen the listener hears onAdShow with the ad's index
 * in its load. The view carries no close mark, so the dislike callback has nothing to act on here.
 */
public class TTNativeExpressAd {

    private final Context context;
    private final AdSlot adSlot;
    private final int index;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot adSlot, int index) {
        this.context = context;
        this.adSlot = adSlot;
        this.index = index;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        TextView view = new TextView(context) {
            private boolean shown;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!shown && listener != null) {
                    shown = true;
                    listener.onAdShow(this, index);
                }
            }
        };
        view.setGravity(Gravity.CENTER);
        view.setText("信息流广告\n" + adSlot.codeId);
        listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
    }

    /**
     * The ad is not used again: its listener hears nothing more.
     */
    public void destroy() {
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
