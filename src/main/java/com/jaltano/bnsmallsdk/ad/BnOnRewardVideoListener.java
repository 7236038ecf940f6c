package com.jaltano.bnsmallsdk.ad;

import android.media.MediaPlayer;

/**
 * The stages of the own reward video in BnRewardVideoActivity.
 */
public interface BnOnRewardVideoListener {
    //页面创建，视频尚未播放
    void create();

    //视频开始播放
    void videoShow(MediaPlayer mediaPlayer);

    //视频播放出错
    void videoError(MediaPlayer mediaPlayer, int what, int extra);

    //视频播放完成
    void VideoCompletion(MediaPlayer mediaPlayer);
}
