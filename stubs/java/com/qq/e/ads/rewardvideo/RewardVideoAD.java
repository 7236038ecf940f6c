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
import android.util.Log;

import com.qq.e.comm.util.AdError;

/**
 * {@link #loadAD()} answers on the main looper: an empty position id fails through onError, any
 * other loads (onADLoad, onVideoCached) and stays valid for {@link #VALID_MILLIS}.
 * {@link #showAD()} plays it once over the activity it was made with.
 */
public class RewardVideoAD {

    static final String TAG = "GdtRewardVideoAD";
    static final long VALID_MILLIS = 30 * 60 * 1000L;
    static final int ERROR_NO_POS_ID = 1001;
    static final int ERROR_NOT_LOADED = 1002;
    static final int ERROR_NO_ACTIVITY = 1003;

    private final Context context;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;
    /** In {@link SystemClock#elapsedRealtime()} milliseconds; 0 until loaded. */
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d(TAG, "load app " + appId + " position " + posId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(ERROR_NO_POS_ID, "广告位ID为空"));
                    return;
                }
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded) {
            listener.onError(new AdError(ERROR_NOT_LOADED, "广告未加载"));
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onError(new AdError(ERROR_NO_ACTIVITY, "展示广告需要运行中的Activity"));
            return;
        }
        shown = true;
        new VideoAdPlayer((Activity) context, "激励视频广告\n" + posId, new VideoAdPlayer.Events() {
            @Override
            public void onShow() {
                listener.onADShow();
                listener.onADExpose();
            }

            @Override
            public void onClick() {
                listener.onADClick();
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
        }).play();
    }
}
