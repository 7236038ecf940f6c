package com.jaltano.bnsmallsdk.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK log. The level is the BN_SMALL_LOG_LEVEL meta-data of the game's manifest: 0 (or no value)
 * prints only showText lines, 1 and above also prints show lines; a value that is not a number
 * counts as 0.
 * Logging starts before the SDK has a context, so the level is read on first use and read again
 * on later calls until the manifest can be reached; until then it counts as 0.
 */
public class SmallLog {

    private static final int LEVEL_DEBUG = 1;

    /**
     * null until the meta-data has been read once.
     */
    private static volatile Integer logLevel;

    /**
     * Set while the meta-data is being read, so a log line written by the manifest reader itself
     * does not start a second read.
     */
    private static final AtomicBoolean reading = new AtomicBoolean(false);

    private static int getLevel() {
        Integer level = logLevel;
        if (level != null) {
            return level;
        }
        if (!reading.compareAndSet(false, true)) {
            return 0;
        }
        try {
            // Before the SDK holds a context the manifest cannot be read; asking anyway would only
            // leave a failure trace for each early line.
            if (BnSmallManager.getInstance().getAvailableContext() == null) {
                return 0;
            }
            ApplicationInfo info = ManifestUtils.getApplicationInfo();
            if (info != null) {
                int value = 0;
                if (info.metaData != null && info.metaData.get(Constant.BN_SMALL_LOG_LEVEL) != null) {
                    try {
                        value = Integer.parseInt(String.valueOf(info.metaData.get(Constant.BN_SMALL_LOG_LEVEL)).trim());
                    } catch (NumberFormatException e) {
                        // Not a number: counts as 0.
                        value = 0;
                    }
                }
                logLevel = value;
                return value;
            }
        } catch (Throwable e) {
            // The manifest could not be read this time: try again on the next line.
        } finally {
            reading.set(false);
        }
        return 0;
    }

    /**
     * 调试日志，日志等级 1 及以上时输出
     */
    public static void show(String tag, String msg) {
        if (getLevel() >= LEVEL_DEBUG) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    /**
     * 接入提示日志，总是输出
     */
    public static void showText(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }
}
