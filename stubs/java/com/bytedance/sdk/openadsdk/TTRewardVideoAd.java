/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded reward video.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Shown with {@link #showRewardVideoAd}: the listener hears onAdShow, then onVideoComplete and
 * onRewardVerify when the video has run to its end, then onAdClose. A skip gives onSkippedVideo
 * and onAdClose without the reward; a tap on the bar gives onAdVideoBarClick.
 */
public class TTRewardVideoAd {

    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener first hears the download state of the advertised app: nothing downloaded.
     */
    public void setDownloadListener(final TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onIdle();
            }
        });
    }

    public void showRewardVideoAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Log.w(TTAdSdk.TAG, "reward video needs a running activity");
            listener.onVideoError();
            return;
        }
        Log.d(TTAdSdk.TAG, "show reward video " + adSlot.codeId + " for user " + adSlot.userID
                + " extra " + adSlot.mediaExtra + (downloadListener != null ? " (download listened)" : ""));
        new VideoAdPlayer(activity, "激励视频广告\n" + adSlot.codeId, new VideoAdPlayer.Events() {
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
                // The slot names no reward, so none is named here.
                listener.onRewardVerify(true, 0, "");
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
