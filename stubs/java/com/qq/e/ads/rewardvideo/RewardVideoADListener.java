/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/**
 * Hears a reward video: loaded, then on show: shown, exposed, video complete, reward, closed.
 * onError tells of a failed load.
 */
public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
