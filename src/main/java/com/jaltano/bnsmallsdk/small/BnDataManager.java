/*
 * Keeps the init data in memory through BnSmallManager and as Gson JSON in a per-app file, so it
 * can be read back with getInitCacheData when a later request fails. Every file path comes from
 * getCacheDir, which depends on BnSmallManager already holding the app id. Failures are logged and
 * never thrown to the caller.
 */
package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 初始化数据的保存：当前数据交给 BnSmallManager，同时缓存到本地，
 * 请求失败时用缓存的数据继续运行
 */
public class BnDataManager {

    /** 缓存文件名，位于 jaltano/syncache/<appId> 下 */
    private static final String FILENAME_INIT = "init";

    private static void showLog(String msg) {
        SmallLog.show("BnDataManager", msg);
    }

    /***
     * 保存初始化数据，之后由 BnSmallManager.getInitEntity() 读取
     */
    public static void saveInitData(InitEntity initEntity) {
        // The memory copy is updated first, even for null. A null therefore still reaches
        // BnSmallManager, while the file from an earlier save is left in place.
        BnSmallManager.getInstance().setInitEntity(initEntity);
        if (initEntity == null) {
            showLog("the init data is null, nothing to cache");
            return;
        }
        try {
            String json = new Gson().toJson(initEntity);
            // The boolean from saveJsonToFile is only logged; the caller gets no sign of a failed
            // write.
            boolean state = FileUtils.saveJsonToFile(getCacheDir(), FILENAME_INIT, json);
            showLog("cache init data " + state);
        } catch (Exception e) {
            showLog("cache init data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /***
     * 读取本地缓存的初始化数据，没有时返回 null
     */
    public static InitEntity getInitCacheData() {
        try {
            // Any exception, including malformed JSON during parsing, is caught, so a broken file
            // gives null just like a missing one.
            String json = FileUtils.getJsonFormFile(getCacheDir(), FILENAME_INIT);
            if (!TextUtils.isEmpty(json)) {
                showLog("get init data from cache");
                return new Gson().fromJson(json, InitEntity.class);
            }
        } catch (Exception e) {
            showLog("get init cache data error " + e.getMessage());
            e.printStackTrace();
        }
        showLog("no init data in cache");
        return null;
    }

    /**
     * The app's cache directory jaltano/syncache/&lt;appId&gt;, also used by the duration statistics
     */
    public static String getCacheDir() {
        // The app id is read on every call, so this path follows whatever id BnSmallManager holds
        // at that moment.
        return FileUtils.getSDCardPath(Constant.FILENAME_SYNCACHE) + "/" + BnSmallManager.getInstance().getAppId();
    }
}
