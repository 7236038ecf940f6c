/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded reward video.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Shown with {@link #showRewardVideoAd}: the listener hears onAdShow, then onVideoComplete and
 * onRewardVerify when the video has run to its end, then onAdClose.
 */
public class TTRewardVideoAd {

    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The ad advertises no app download, so the listener hears only that nothing is downloading.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        downloadListener.onIdle();
    }

    public void showRewardVideoAd(Activity activity) {
        VideoAdPlayer.play(activity, "激励视频广告\n" + adSlot.codeId, new VideoAdPlayer.Events() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onComplete() {
                listener.onVideoComplete();
                // The slot names no reward, so none is named here.
                listener.onRewardVerify(true, 0, "");
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
