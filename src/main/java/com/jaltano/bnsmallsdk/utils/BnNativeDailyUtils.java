/*
 * Appends an entry to a JSON log file named "log" in a per-app directory under shared external
 * storage. Each entry is keyed by the current time in milliseconds.
 */
package com.jaltano.bnsmallsdk.utils;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.json.JSONObject;

public class BnNativeDailyUtils {

    public static void save(String content) {
        try {
            String appId = BnSmallManager.getInstance().getAppId();
            String path = FileUtils.getSDCardPath("jaltano/syncache") + "/" + appId;

            String log = FileUtils.getJsonFormFile(path, "log");

            // When the stored text is empty or longer than 1024 characters, a fresh object
            // replaces it and earlier entries are dropped. Two entries written in the same
            // millisecond share a key, so the second overwrites the first.
            if (TextUtils.isEmpty(log) || log.length() > 1024) {
                JSONObject json = new JSONObject();
                json.put(String.valueOf(System.currentTimeMillis()), content);
                FileUtils.saveJsonToFile(path, "log", json.toString());
            } else {
                JSONObject json = new JSONObject(log);
                json.put(String.valueOf(System.currentTimeMillis()), content);
                FileUtils.saveJsonToFile(path, "log", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
