/*
 * Keeps a keyed map of pending statistics messages, saves it as JSON to a file on external storage
 * and sends each entry to the server, removing the ones the server accepts. init() restores the
 * map from the file and then starts two one-second loops on the main looper. One loop writes the
 * map to disk every few ticks after add() or delete() has changed it. The other calls upload()
 * every 300 ticks. add(), delete() and upload() lock the instance and both loops lock the
 * singleton, so on the singleton, map changes, serialization and upload passes run one at a time.
 */
package com.jaltano.bnsmallsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;

import java.util.HashMap;

public class BnQueueFileManager {

    //<key,data>
    private volatile HashMap<String, String> cacheDailys = new HashMap<>();
    /**
     * Ticks since the last save check in loop(); a check runs once it has reached 3.
     */
    private int timer = 0;
    /**
     * Number of add() or delete() calls since the last write to disk; while it is zero the save
     * loop skips writing.
     */
    private int beforeSaveTimes = 0;
    /**
     * Ticks left before the next upload(); set back to 300 after each upload attempt.
     */
    private volatile int uploadTimer = 300;
    /**
     * Time of the last add(), in TimeUtil.unixTime() units; upload() waits until more than 120 of
     * them have passed.
     */
    private long addTime = 0L;
    private Handler handler;
    private Handler uploadHandler;
    private Runnable runnable;
    private Runnable uploadRunnable;
    private static volatile BnQueueFileManager bnQueueFileManager;
    /**
     * Set only after both loops have started, so a repeated init() starts no second pair; an empty
     * app id leaves it false so init() can run again later.
     */
    private boolean isInit = false;

    public static BnQueueFileManager getInstance() {
        if (null == bnQueueFileManager) {
            synchronized (BnQueueFileManager.class) {
                if (null == bnQueueFileManager) {
                    bnQueueFileManager = new BnQueueFileManager();
                }
            }
        }
        return bnQueueFileManager;
    }

    /**
     * Does nothing until an app id is set; the saved map is loaded before the loops start, so the
     * first save or upload already sees the restored entries.
     */
    public void init() {
        SmallLog.show("BnQueueFileManager", "BnQueueFileManager init");
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId()) || this.isInit) {
            return;
        }
        getNativeCache();
        loop();
        startUpload();
        isInit = true;
    }

    /**
     * Stores or replaces the message for cacheId and marks the map as changed, so the save loop
     * writes it within a few ticks; a null or empty id is ignored. Setting addTime also holds back
     * uploads for the next 120 units.
     */
    public synchronized void add(String cacheId, String msg) {
        SmallLog.show("BnQueueFileManager", "will add data to cache " + cacheId);

        if (TextUtils.isEmpty(cacheId)) {
            SmallLog.show("BnQueueFileManager", "add data to cache error, key is null");
            return;
        }
        startAction();
        cacheDailys.put(cacheId, msg);
        addTime = TimeUtil.unixTime();
        endAction();
    }

    /**
     * Upload callbacks call this for each accepted entry; the map is marked as changed even when
     * the id was not present.
     */
    public synchronized void delete(String cacheId) {
        SmallLog.show("BnQueueFileManager", "will delete data to cache " + cacheId);
        startAction();
        cacheDailys.remove(cacheId);
        endAction();
    }

    /**
     * Sends each cached entry through its own StatisticsModel.uploadCache() call and deletes an
     * entry only when its callback reports code 1 with a non-empty id.
     */
    public void upload() {
        synchronized (this) {
            SmallLog.show("BnQueueFileManager", "will upload cache to http");
            if (cacheDailys == null || cacheDailys.size() == 0) {
                SmallLog.show("BnQueueFileManager", "cache list is not data");
                return;
            }
            // only upload once nothing has been added for more than 120 seconds
            if (TimeUtil.unixTime() - addTime > 120) {
                // Loops over a copy, so a callback that runs delete() while this loop is still
                // going changes cacheDailys and not the map being iterated.
                HashMap<String, String> temp = new HashMap<>();
                for (String key : cacheDailys.keySet()) {
                    temp.put(key, cacheDailys.get(key));
                }
                for (String key : temp.keySet()) {
                    String msg = temp.get(key);
                    SmallLog.show("BnQueueFileManager", "will upload item " + key);
                    new StatisticsModel().uploadCache(msg, key, new StatisticsModel.CacheCallBack() {
                        @Override
                        public void result(int code, String dataId) {
                            SmallLog.show("BnQueueFileManager", "upload cache result " + code + "   " + dataId);
                            if (code == 1) {
                                if (!TextUtils.isEmpty(dataId)) {
                                    // Removes by the id the callback returns; an entry whose
                                    // upload fails stays in the map for the next pass.
                                    delete(dataId);
                                }
                            }
                        }
                    });
                }
            } else {
                SmallLog.show("BnQueueFileManager", "upload error, is add less than 2");
            }
        }
    }

    /**
     * timer starts at 0 and is checked before it is raised, so the first save check comes on tick
     * 4 and later ones every third tick: ticks 1 to 3 raise it to 3, and tick 4 saves if needed,
     * resets it to 0 and then raises it to 1.
     */
    private void loop() {
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    if (timer >= 3) {
                        if (beforeSaveTimes > 0) {
                            synDataToNative();
                        }
                        timer = 0;
                    }

                    timer += 1;
                }

                if (handler != null) {
                    // Reposting itself from inside run() is what keeps the loop going.
                    handler.postDelayed(this, 1000);
                }
            }
        };
        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Counts uploadTimer down once per tick and calls upload() when it is 0 or less. Starting from
     * 300, the first call comes on tick 301. After that a call comes every 300 ticks, because the
     * reset to 300 is followed by the same tick's decrement to 299.
     */
    private void startUpload() {
        uploadHandler = new Handler(Looper.getMainLooper());
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    if (uploadTimer <= 0) {
                        upload();
                        uploadTimer = 300;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.postDelayed(this, 1000);
                    }
                    uploadTimer -= 1;
                }
            }
        };
        if (uploadHandler != null) {
            uploadHandler.postDelayed(uploadRunnable, 1000);
        }
    }

    private void startAction() {

    }

    /**
     * Each change raises the counter that tells the save loop to write the file.
     */
    private void endAction() {
        beforeSaveTimes += 1;
    }

    /**
     * Called from the save loop while it holds the singleton's lock, so the counter reset and the
     * snapshot happen together; any later add() or delete() raises the counter again and is picked
     * up by a later save. An empty map serializes to {} and is still written.
     */
    private void synDataToNative() {
        SmallLog.show("BnQueueFileManager", "will save cache to native");
        beforeSaveTimes = 0;
        String json = "";

        synchronized (bnQueueFileManager) {
            try {
                json = new Gson().toJson(cacheDailys);
            } catch (Exception e) {
                SmallLog.show("BnQueueFileManager", "save cache to native error " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(json)) {
            saveNativeCache(json);
        }

    }

    /**
     * Writes json to a file named after the package name, inside the external jaltano/daily
     * directory plus /appId. Nothing is written when there is no application context or when the
     * directory or name is empty. Exceptions are logged, not thrown.
     */
    private void saveNativeCache(String json) {
        try {
            SmallLog.show("BnQueueFileManager", "will save daily cache to native " + json);
            if (BnSmallManager.getInstance().getApplicationContext() != null) {
                String appId = BnSmallManager.getInstance().getAppId();
                String dir = FileUtils.getSDCardPath("jaltano/daily");
                String fileName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
                if (!TextUtils.isEmpty(dir))
                    if (!TextUtils.isEmpty(fileName)) {
                        String path = dir + "/" + appId;
                        FileUtils.saveJsonToFile(path, fileName, json);
                    }
            }
        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the same directory and file name that saveNativeCache() writes and replaces the whole
     * map with the parsed contents; an empty result or any exception leaves the current map in
     * place.
     */
    private void getNativeCache() {
        try {
            SmallLog.show("BnQueueFileManager", "will git daily cache from native ");
            if (BnSmallManager.getInstance().getApplicationContext() != null) {
                String appId = BnSmallManager.getInstance().getAppId();
                String dir = FileUtils.getSDCardPath("jaltano/daily");
                String fileName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
                if (!TextUtils.isEmpty(dir))
                    if (!TextUtils.isEmpty(fileName)) {
                        String path = dir + "/" + appId;
                        String json = FileUtils.getJsonFormFile(path, fileName);
                        SmallLog.show("BnQueueFileManager", "git daily cache from native " + json);
                        if (!TextUtils.isEmpty(json)) {
                            cacheDailys = new Gson().fromJson(json, HashMap.class);
                        }
                    }
            }
        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
