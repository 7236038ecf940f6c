/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded full-screen video.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Shown with {@link #showFullScreenVideoAd}: the listener hears onAdShow, then onVideoComplete
 * when the video has run to its end, then onAdClose.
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
        VideoAdPlayer.play(activity, "全屏视频广告\n" + adSlot.codeId, new VideoAdPlayer.Events() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
