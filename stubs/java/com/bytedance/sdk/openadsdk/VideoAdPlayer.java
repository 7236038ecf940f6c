/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Not part of the SDK's API: the player that the stand-ins' video ads share (the GDT
 * stand-in's too).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plays a video ad full screen over the activity: shown, then after {@link #VIDEO_MILLIS} the
 * video is complete and the ad closes.
 */
public final class VideoAdPlayer {

    private static final long VIDEO_MILLIS = 5000;

    public interface Events {
        void onShow();

        void onComplete();

        void onClose();
    }

    private VideoAdPlayer() {
    }

    public static void play(Activity activity, String title, final Events events) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        dialog.setContentView(titleView);
        dialog.setOnShowListener(d -> {
            events.onShow();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                events.onComplete();
                dialog.dismiss();
                events.onClose();
            }, VIDEO_MILLIS);
        });
        dialog.show();
    }
}
