/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Not part of the SDK's API: the reason list behind an ad's close mark.
 */
package com.bytedance.sdk.openadsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks why the user dislikes an ad; a reason goes to onSelected, a cancel to onCancel.
 */
final class DislikeDialog {

    private static final String[] REASONS = {"不感兴趣", "看过了", "内容质量差"};

    private DislikeDialog() {
    }

    static void show(Context context, final TTAdDislike.DislikeInteractionCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("选择不感兴趣的原因")
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which, REASONS[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
