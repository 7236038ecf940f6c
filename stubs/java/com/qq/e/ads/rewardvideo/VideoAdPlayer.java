/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Not part of the SDK's API: the player behind RewardVideoAD.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plays a video ad full screen over the activity: the video runs {@link #VIDEO_SECONDS} seconds
 * under a countdown, then the end card stays {@link #END_CARD_SECONDS} seconds and the ad
 * closes. The close mark closes it at any time (before the end: without the video's end). The
 * button at the bottom is the ad's click target.
 */
final class VideoAdPlayer {

    static final int VIDEO_SECONDS = 5;
    static final int END_CARD_SECONDS = 3;

    interface Events {
        void onShow();

        void onClick();

        void onComplete();

        void onClose();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Events events;
    private final Dialog dialog;
    private final TextView timeView;
    private int remaining = VIDEO_SECONDS;
    private boolean closed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                timeView.setText(remaining + "s | 关闭");
                handler.postDelayed(this, 1000);
            } else {
                timeView.setText("关闭");
                events.onComplete();
                handler.postDelayed(autoClose, END_CARD_SECONDS * 1000L);
            }
        }
    };

    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    VideoAdPlayer(Activity activity, String title, Events events) {
        this.events = events;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        timeView = new TextView(activity);
        timeView.setText(remaining + "s | 关闭");
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(24, 24, 24, 24);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(timeView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        TextView buttonView = new TextView(activity);
        buttonView.setText("查看详情");
        buttonView.setTextColor(Color.WHITE);
        buttonView.setBackgroundColor(Color.DKGRAY);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setPadding(24, 24, 24, 24);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAdPlayer.this.events.onClick();
            }
        });
        root.addView(buttonView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        dialog.setContentView(root);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                VideoAdPlayer.this.events.onShow();
                handler.postDelayed(tick, 1000);
            }
        });
    }

    void play() {
        dialog.show();
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(autoClose);
        dialog.dismiss();
        events.onClose();
    }
}
