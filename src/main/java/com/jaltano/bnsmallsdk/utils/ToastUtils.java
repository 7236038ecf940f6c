/*
 * Shows short toasts from any thread. init keeps the application context, and show either makes
 * the toast at once on the main thread or posts it to the main looper; before init it only logs
 * the text.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread, with the application context given to init.
 */
public class ToastUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(final String text) {
        if (appContext == null) {
            SmallLog.show("ToastUtils", "not init, toast: " + text);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }
}
