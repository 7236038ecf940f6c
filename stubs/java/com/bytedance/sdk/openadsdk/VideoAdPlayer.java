/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Not part of the SDK's API: the player that the stand-in's video ads share.
 */
package com.bytedance.sdk.openadsdk;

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
 * with a countdown that can skip it, then the end card stays {@link #END_CARD_SECONDS} seconds
 * (or until its close button is tapped) and the ad closes. The bar at the bottom is the ad's
 * click target.
 */
final class VideoAdPlayer {

    static final int VIDEO_SECONDS = 5;
    static final int END_CARD_SECONDS = 3;

    interface Events {
        void onShow();

        void onBarClick();

        void onComplete();

        void onSkip();

        void onClose();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Events events;
    private final Dialog dialog;
    private final TextView timeView;
    private final TextView closeView;
    private int remaining = VIDEO_SECONDS;
    private boolean completed;
    private boolean closed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                timeView.setText(remaining + "s | 跳过");
                handler.postDelayed(this, 1000);
            } else {
                complete();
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
        timeView.setText(remaining + "s | 跳过");
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(24, 24, 24, 24);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        root.addView(timeView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(24, 24, 24, 24);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        TextView barView = new TextView(activity);
        barView.setText("了解详情");
        barView.setTextColor(Color.WHITE);
        barView.setBackgroundColor(Color.DKGRAY);
        barView.setGravity(Gravity.CENTER);
        barView.setPadding(24, 24, 24, 24);
        barView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAdPlayer.this.events.onBarClick();
            }
        });
        root.addView(barView, new FrameLayout.LayoutParams(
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

    private void complete() {
        completed = true;
        timeView.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        events.onComplete();
        handler.postDelayed(autoClose, END_CARD_SECONDS * 1000L);
    }

    private void skip() {
        if (completed || closed) {
            return;
        }
        handler.removeCallbacks(tick);
        events.onSkip();
        close();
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
