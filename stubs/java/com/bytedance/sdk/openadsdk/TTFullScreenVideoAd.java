/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded full-screen video.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

/**
 * Shown with {@link #showFullScreenVideoAd}: the listener hears onAdShow, then onVideoComplete
 * when the video has run to its end, then onAdClose. A skip gives onSkippedVideo and onAdClose;
 * a tap on the bar gives onAdVideoBarClick.
 */
public class TTFullScreenVideoAd {

    private final AdSlot adSlot;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Log.w(TTAdSdk.TAG, "full-screen video needs a running activity");
            return;
        }
        Log.d(TTAdSdk.TAG, "show full-screen video " + adSlot.codeId + " orientation " + adSlot.orientation);
        new VideoAdPlayer(activity, "全屏视频广告\n" + adSlot.codeId, new VideoAdPlayer.Events() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onSkip() {
                listener.onSkippedVideo();
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }
        }).play();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
