package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.List;

public class SdkUtils {

    /**
     * The switch for every SDK function; off makes BnSmallSdk refuse its calls.
     */
    private static final String BN_SWITCH_ALL_SDK = "BN_SWITCH_ALL_SDK";

    /**
     * 总开关，默认开启
     */
    public static boolean getAllSwitch() {
        return functionSwitch(BN_SWITCH_ALL_SDK, true);
    }

    /**
     * A BN_SWITCH_* switch: the meta-data of that name in the game's manifest ("true"/"false",
     * or "1"/"0"), or defaultValue when the manifest does not set it.
     */
    public static boolean functionSwitch(String key, boolean defaultValue) {
        try {
            ApplicationInfo info = ManifestUtils.getApplicationInfo();
            if (info != null && info.metaData != null && info.metaData.get(key) != null) {
                String value = String.valueOf(info.metaData.get(key)).trim();
                boolean result = "true".equalsIgnoreCase(value) || "1".equals(value);
                SmallLog.show("SdkUtils", "switch " + key + " is " + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SmallLog.show("SdkUtils", "switch " + key + " not set, default " + defaultValue);
        return defaultValue;
    }

    /**
     * true when this app's process runs in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * true when the top activity of the front task belongs to this app.
     */
    public static boolean isAppOnForeground2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        return topActivity != null
                && context.getApplicationContext().getPackageName().equals(topActivity.getPackageName());
    }

    /**
     * The content view (android.R.id.content) of the game's Activity, where banners are added;
     * null when the SDK holds no Activity.
     */
    public static ViewGroup getMainContentView() {
        Context context = BnSmallManager.getInstance().getContext();
        if (!(context instanceof Activity)) {
            return null;
        }
        return ((Activity) context).findViewById(android.R.id.content);
    }
}
