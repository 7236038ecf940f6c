package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

/**
 * Reads the host app's manifest. No caller hands in a context, so the one kept by BnSmallManager
 * is used. SmallLog reads its level through this class, so nothing here logs through SmallLog.
 */
public class ManifestUtils {

    /**
     * 获取应用信息（含meta-data）
     *
     * @return the app's ApplicationInfo with its metaData filled, or null when no context is set
     * yet or the package cannot be read
     */
    public static ApplicationInfo getApplicationInfo() {
        try {
            Context context = BnSmallManager.getInstance().getAvailableContext();
            if (context == null) {
                // early log lines come here before the SDK has a context
                return null;
            }
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
