/*
 * Measures foreground play time in seconds and keeps each measured span until the server confirms
 * it. startTime and endTime bracket one span. endTime files the span under a key before uploading,
 * so it survives a failed upload until a 200 reply removes it. Every read-modify-write of the file
 * runs under the object's lock, because the upload callback also calls remove.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnDataManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 前台游戏时长统计
 * startTime 与 endTime 之间为一段前台时长（秒），结束时保存到本地并通过 StatisticsSdk.uploadDur 上报，
 * 送达（回调 200）后从本地删除；未送达的在 retry 时重新上报。
 * 本地文件：jaltano/syncache/{appId}/dur {"{st}_{et}":{"st":..,"et":..,"dur":..}}
 */
public class StatisticsDurHelper {

    private static final String FILE_NAME = "dur";

    // 当前这段前台时长的开始时间（秒），0 表示没有在计时
    private long startSeconds;

    /**
     * @param startSeconds 第一段前台时长的开始时间（秒）
     */
    public StatisticsDurHelper(long startSeconds) {
        // Passing 0 starts with no span open, so the first startTime opens one.
        this.startSeconds = startSeconds;
    }

    private void showLog(String msg) {
        SmallLog.show("StatisticsDurHelper", msg);
    }

    /**
     * 开始计时，正在计时时不重新开始
     */
    public synchronized void startTime() {
        // A positive value means a span is already open, and restarting it would drop its start.
        if (startSeconds > 0) {
            showLog("dur time is starting");
            return;
        }
        startSeconds = TimeUtil.unixTime();
        showLog("start dur time " + startSeconds);
    }

    /**
     * 结束计时，保存并上报这段时长
     */
    public synchronized void endTime() {
        if (startSeconds <= 0) {
            showLog("dur time is not start");
            return;
        }
        long st = startSeconds;
        long et = TimeUtil.unixTime();
        // Cleared before anything else so that a second endTime without a new startTime is
        // ignored.
        startSeconds = 0;
        long dur = et - st;
        showLog("end dur time " + dur);
        // A clock that stepped back, or a start and end in the same second, gives 0 or less; such
        // a span is neither saved nor sent.
        if (dur <= 0) {
            return;
        }

        Map<String, String> extra = new HashMap<>();
        extra.put(Constant.ST, String.valueOf(st));
        extra.put("et", String.valueOf(et));
        extra.put(Constant.UPLOAD_DUR, String.valueOf(dur));
        // The key keeps spans apart: st 1000 and et 1060 give key "1000_1060" with dur 60.
        String key = st + "_" + et;
        // Saved first so the span is on disk before the upload can fail.
        save(key, extra);
        upload(key, extra);
    }

    /**
     * 重新上报本地未送达的时长
     */
    public synchronized void retry() {
        JSONObject root = read();
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject item = root.optJSONObject(key);
            if (item == null) {
                continue;
            }
            Map<String, String> extra = new HashMap<>();
            Iterator<String> itemKeys = item.keys();
            while (itemKeys.hasNext()) {
                String itemKey = itemKeys.next();
                // Values come back as the strings they were saved as, so the resent span matches
                // the first upload.
                extra.put(itemKey, item.optString(itemKey));
            }
            showLog("retry upload dur " + key);
            upload(key, extra);
        }
    }

    private void upload(final String key, Map<String, String> extra) {
        StatisticsSdk.getInstance().uploadDur(Constant.DUR, extra, new BnDurCallBack() {
            @Override
            public void result(int code, String msg) {
                showLog("upload dur result " + code + " " + msg);
                // Any other code, including 0 for a failed request, keeps the entry for the next
                // retry.
                if (code == 200) {
                    remove(key);
                }
            }
        });
    }

    private synchronized void save(String key, Map<String, String> extra) {
        try {
            JSONObject root = read();
            root.put(key, new JSONObject(extra));
            write(root);
        } catch (Exception e) {
            showLog("save dur error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private synchronized void remove(String key) {
        JSONObject root = read();
        if (root.has(key)) {
            root.remove(key);
            write(root);
        }
    }

    private JSONObject read() {
        try {
            // A missing, empty or unparsable file reads as an empty object, so the next save
            // replaces it with just the new span.
            String content = FileUtils.getJsonFormFile(BnDataManager.getCacheDir(), FILE_NAME);
            if (!TextUtils.isEmpty(content)) {
                return new JSONObject(content);
            }
        } catch (Exception e) {
            showLog("read dur error " + e.getMessage());
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private void write(JSONObject root) {
        FileUtils.saveJsonToFile(BnDataManager.getCacheDir(), FILE_NAME, root.toString());
    }
}
