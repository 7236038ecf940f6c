/*
 * Counts minutes of play and records an offline time string, keeping both in a JSON file named
 * userinfo under the app id folder of the SD-card cache path, shaped as
 * {"content":{"offlinecount":n,"offlinetime":t}}. startPlayTimes seeds the in-memory count from
 * that file, then a runnable on the main looper adds one each minute and writes it back until end
 * stops it. Every write reads the file, changes one field and saves it whole, so the two fields
 * survive each other's updates. moveV1DataToV2 copies older SharedPreferences values into the file
 * once, and getOfflineTimeEnd records a new time and resets the count.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

/**
 * @Purpose userinfo
 * @Descrip user info
 * {"content":{"offlinecount":3,"offlinetime":"yyyy-MM-dd HH:mm:ss"}}
 */
public class StatisticsLeaveHelper {
    public static final int SAVE_VERSION = 2;
    /**
     * One minute in milliseconds; each tick adds one to playTimes, so a partial minute before end
     * is not counted.
     */
    public static final int INTERVAL = 1000 * 60;

    /**
     * 0 means idle and 1 means counting; the runnable checks it so that a tick arriving after end
     * does not reschedule itself.
     */
    private int state = 0;
    /**
     * Seeded from the file on start and written to the file after every tick, so at most one
     * minute is lost if the process dies.
     */
    private int playTimes = 0;
    private Handler handler;

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The runnable re-posts itself only while state is 1, which keeps exactly one pending
            // tick per started session.
            if (state == 1) {
                playTimes++;
                savePlayTimes();
                handler.postDelayed(this, INTERVAL);
            }
        }

    };

    private void showLog(String log) {
        SmallLog.show("StatisticsLeaveHelper", log);
    }

    /**
     * Records the given string as offlinetime, keeping any stored count.
     */
    public void updateStartTime(String offLineTime) {
        saveLeaveTime(offLineTime);
    }

    public void startPlayTimes() {
        // Guards against a second start creating a second handler and runnable chain, which would
        // double the count rate.
        if (state != 0) {
            showLog("can not repeat start");
            return;
        }
        state = 1;
        // Resumes from the stored count so play time accumulates across sessions instead of
        // restarting at zero.
        playTimes = getPlayTimes();

        startCountDown();
    }

    private void startCountDown() {
        // Bound to the main looper, so ticks and their file writes run on the main thread whatever
        // thread called start.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, INTERVAL);
    }

    /**
     * Drops all pending ticks and the handler so the next start builds a fresh one; playTimes is
     * not saved here, so the file holds the value of the last completed tick.
     */
    public void end() {
        showLog("end time");
        state = 0;
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveLeaveTime(String time) {
        updateNativeStartTime(time);
    }

    private void savePlayTimes() {
        updateNativeCount(playTimes);
    }

    /**
     * Reads the file rather than the playTimes field, so while counting it reflects the last tick
     * written.
     */
    public int getPlayTimes() {
        return getNativeTimes();
    }

    //save to native
    private void updateNativeStartTime(String time) {
        // Without a context from BnSmallManager nothing is written and the call returns silently.
        try {
            if (BnSmallManager.getInstance().getContext() == null)
                return;
            String appId = BnSmallManager.getInstance().getAppId();
            String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
            // An empty path means no usable storage, so nothing is read or written.
            if (!TextUtils.isEmpty(cacheDir)) {
                cacheDir += "/" + appId;
                String content = FileUtils.getJsonFormFile(cacheDir, "userinfo");
                JSONObject root;
                // With no file yet, a new root holding only offlinetime is written.
                if (TextUtils.isEmpty(content)) {
                    try {
                        JSONObject node = new JSONObject();
                        node.put("offlinetime", time);
                        root = new JSONObject();
                        root.put("content", node);
                        showLog("save time to native");
                        FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SmallLog.show("BnPerCacheManager", "get cache from native " + content);
                    // Parsed outside the inner try, so malformed content throws into the outer
                    // catch and leaves the file unchanged.
                    root = new JSONObject(content);
                    try {
                        // Keeps the existing node so offlinecount survives:
                        // {"content":{"offlinecount":3}} with time T becomes
                        // {"content":{"offlinecount":3,"offlinetime":T}}. If content is missing,
                        // opt returns null and put throws, so nothing is saved.
                        JSONObject node = (JSONObject) root.opt("content");
                        node.put("offlinetime", time);
                        root.put("content", node);
                        showLog("save time to native");
                        FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read-modify-write as updateNativeStartTime, but sets offlinecount and leaves
     * offlinetime untouched.
     */
    private void updateNativeCount(int times) {
        try {
            if (BnSmallManager.getInstance().getContext() == null)
                return;
            String appId = BnSmallManager.getInstance().getAppId();
            String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
            if (!TextUtils.isEmpty(cacheDir)) {
                cacheDir += "/" + appId;
                String content = FileUtils.getJsonFormFile(cacheDir, "userinfo");
                JSONObject root;
                if (TextUtils.isEmpty(content)) {//create a new one
                    try {
                        JSONObject node = new JSONObject();
                        node.put("offlinecount", times);
                        root = new JSONObject();
                        root.put("content", node);
                        showLog("save count to native");
                        FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SmallLog.show("BnPerCacheManager", "get cache from native " + content);
                    root = new JSONObject(content);
                    try {
                        JSONObject node = (JSONObject) root.opt("content");
                        node.put("offlinecount", times);
                        root.put("content", node);
                        showLog("save count to native");
                        FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no context, no storage path, an empty file, a file that fails to
     * parse or no offlinecount key, since optInt defaults to 0.
     */
    private int getNativeTimes() {
        int times = 0;
        try {
            if (BnSmallManager.getInstance().getContext() == null)
                return times;
            String appId = BnSmallManager.getInstance().getAppId();
            String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
            if (!TextUtils.isEmpty(cacheDir)) {
                cacheDir += "/" + appId;
                String content = FileUtils.getJsonFormFile(cacheDir, "userinfo");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject root = new JSONObject(content);
                    JSONObject contentNode = (JSONObject) root.opt("content");
                    times = contentNode.optInt("offlinecount");
                    showLog("get native count");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Returns null when nothing could be read, but an empty string when the file exists without
     * offlinetime, because optString defaults to "".
     */
    public String getOldStartTime() {
        String oldTime = null;
        try {
            if (BnSmallManager.getInstance().getContext() == null)
                return oldTime;
            String appId = BnSmallManager.getInstance().getAppId();
            String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
            if (!TextUtils.isEmpty(cacheDir)) {
                cacheDir += "/" + appId;
                String content = FileUtils.getJsonFormFile(cacheDir, "userinfo");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject root = new JSONObject(content);
                    JSONObject contentNode = (JSONObject) root.opt("content");
                    oldTime = contentNode.optString("offlinetime");
                    showLog("get old time from native");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldTime;
    }

    /**
     * Reads the older play_times preference; a non-numeric value makes parseInt throw, which is
     * caught, giving 0.
     */
    private int getSpTimes() {
        int times = 0;
        try {
            String spTimes = SharePreUtils.getString("play_times");
            if (!TextUtils.isEmpty(spTimes)) {
                times = Integer.parseInt(spTimes);
            }
            showLog("get times from sp " + times);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Migrates leave_time and play_times independently into the userinfo file. Values already in
     * the file win over the older ones, and each preference key is removed once read whether or
     * not the file write went through, so each older value is migrated at most once.
     */
    public void moveV1DataToV2() {
        String time = SharePreUtils.getString("leave_time");
        if (!TextUtils.isEmpty(time)) {
            try {
                if (BnSmallManager.getInstance().getContext() != null) {
                    String appId = BnSmallManager.getInstance().getAppId();
                    String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
                    if (!TextUtils.isEmpty(cacheDir)) {
                        cacheDir += "/" + appId;
                        String content = FileUtils.getJsonFormFile(cacheDir, "userinfo");
                        JSONObject root;
                        if (TextUtils.isEmpty(content)) {
                            try {
                                JSONObject node = new JSONObject();
                                node.put("offlinetime", time);
                                root = new JSONObject();
                                root.put("content", node);
                                showLog("move v1 time to v2");
                                FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            root = new JSONObject(content);

                            try {
                                JSONObject node = (JSONObject) root.opt("content");
                                // Only fills a missing field, so a newer time already in the file
                                // is not overwritten by the older preference value.
                                if (!node.has("offlinetime")) {
                                    node.put("offlinetime", time);
                                    root.put("content", node);
                                    showLog("move v1 time to v2");
                                    FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharePreUtils.remove("leave_time");
        }

        String times = SharePreUtils.getString("play_times");
        if (!TextUtils.isEmpty(times)) {
            try {
                // Parsed before any file access; a non-numeric value throws into the outer catch,
                // and the key is still removed below.
                int count = Integer.parseInt(times);
                if (BnSmallManager.getInstance().getContext() != null) {
                    String appId = BnSmallManager.getInstance().getAppId();
                    String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
                    if (!TextUtils.isEmpty(cacheDir)) {
                        cacheDir += "/" + appId;
                        String content = FileUtils.getJsonFormFile(cacheDir, "userinfo");
                        JSONObject root;
                        if (TextUtils.isEmpty(content)) {
                            try {
                                JSONObject node = new JSONObject();
                                node.put("offlinecount", count);
                                root = new JSONObject();
                                root.put("content", node);
                                showLog("move v1 count to v2");
                                FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            root = new JSONObject(content);
                            try {
                                JSONObject node = (JSONObject) root.opt("content");
                                // As with the time, an offlinecount already present is kept rather
                                // than replaced.
                                if (!node.has("offlinecount")) {
                                    node.put("offlinecount", count);
                                    root.put("content", node);
                                    showLog("move v1 count to v2");
                                    FileUtils.saveJsonToFile(cacheDir, "userinfo", root.toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharePreUtils.remove("play_times");
        }
    }

    /**
     * Two separate read-modify-write passes: {"content":{"offlinecount":7,"offlinetime":A}} with B
     * becomes offlinetime B, then offlinecount 0. The in-memory playTimes is not reset, so if
     * counting is still active the next tick writes playTimes plus one over the 0.
     */
    public void getOfflineTimeEnd(String time) {
        showLog("clean native data");
        saveLeaveTime(time);
        updateNativeCount(0);
    }
}
