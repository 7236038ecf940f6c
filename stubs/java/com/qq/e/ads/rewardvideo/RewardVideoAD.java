/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A reward video for one ad position.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.VideoAdPlayer;
import com.qq.e.comm.util.AdError;

/**
 * {@link #loadAD()} answers on the main looper: an empty position id fails through onError, any
 * other loads (onADLoad) and stays valid for {@link #VALID_MILLIS}. {@link #showAD()} plays it
 * over the activity it was made with: shown and exposed, video complete, reward, closed.
 */
public class RewardVideoAD {

    private static final long VALID_MILLIS = 30 * 60 * 1000L;
    private static final int ERROR_NO_POS_ID = 1001;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean shown;
    /** In {@link SystemClock#elapsedRealtime()} milliseconds; 0 until loaded. */
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(ERROR_NO_POS_ID, "广告位ID为空"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
            listener.onADLoad();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        VideoAdPlayer.play((Activity) context, "激励视频广告\n" + posId, new VideoAdPlayer.Events() {
            @Override
            public void onShow() {
                listener.onADShow();
                listener.onADExpose();
            }

            @Override
            public void onComplete() {
                listener.onVideoComplete();
                listener.onReward();
            }

            @Override
            public void onClose() {
                listener.onADClose();
            }
        });
    }
}
