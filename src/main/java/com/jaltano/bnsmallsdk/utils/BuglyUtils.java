/*
 * Sets up Bugly crash reporting once, using the SDK's channel, version and the package name. It
 * also provides helpers that attach the user id, log the active app id and report exceptions the
 * app has already caught, and each helper catches library exceptions instead of passing them to
 * the caller.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyUtils {

    /**
     * Set only after initCrashReport returns, so a later call can retry an init that threw.
     */
    private static boolean isInit = false;

    public static void init(Context context) {
        SmallLog.show("BuglyUtils", "init bugly");
        if (!isInit) {
            try {
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
                strategy.setAppChannel(BnSmallManager.getInstance().getAppId());
                strategy.setAppChannel(BnSmallManager.getInstance().getJunhaiChannel());
                strategy.setAppVersion(BnSmallManager.getInstance().getSdkVersion());
                strategy.setAppPackageName(context.getPackageName());
                strategy.setEnableUserInfo(true);
                // Logs each crash message, then returns whatever the base callback returns as the
                // extra crash data.
                strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                    @Override
                    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                        SmallLog.show("BuglyUtils", "buglu crash " + errorMessage);
                        return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                    }
                });
                // false turns off Bugly's debug mode; the app id comes from the manifest through
                // getBuglyId().
                CrashReport.initCrashReport(context, getBuglyId(), false, strategy);
                isInit = true;
            } catch (Exception e) {
                SmallLog.show("BuglyUtils", "init bugly error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the manifest meta-data BN_SMALL_BUGLY_ID as a string. It falls back to the built-in
     * default when the key is absent or when the lookup throws, for example when the application
     * has no meta-data bundle.
     */
    private static String getBuglyId() {
        String buglyId = "YOUR_BUGLY_APP_ID";
        try {
            if (ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_BUGLY_ID") == null) {
                buglyId = "YOUR_BUGLY_APP_ID";
            } else {
                buglyId = "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_BUGLY_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buglyId;
    }

    /**
     * Attaches the SDK user id to crash reports; a null or empty id is skipped.
     */
    public static void setUid() {
        SmallLog.show("BuglyUtils", "setuid to bugly");
        try {
            String uid = BnSmallManager.getInstance().getUid();
            if (!TextUtils.isEmpty(uid)) {
                CrashReport.setUserId(uid);
            }
        } catch (Exception e) {
            SmallLog.show("BuglyUtils", "login bugly error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void queryId() {
        String id = "";
        try {
            id = CrashReport.getAppID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SmallLog.show("BuglyUtils", "the bugly id is:" + id);
    }

    /**
     * Reports an exception the app has already caught as a handled error, without ending the
     * process.
     */
    public static void crash(Throwable e) {
        try {
            CrashReport.postCatchedException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
