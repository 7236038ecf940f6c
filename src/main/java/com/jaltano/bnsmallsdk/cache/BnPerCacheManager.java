/*
 * Keeps a game's save data in a file on external storage and copies it to a server through
 * MainModel. The data is RC4-encrypted with the SDK secret and wrapped in a JSON envelope. The
 * singleton's init schedules a main-looper task that uploads the local file every 60 s. A separate
 * "userinfo" file holds a perCacheState flag. forceUpGameData sets that flag to 1 after a
 * successful upload, so the next getGameData reads the server first and falls back to the local
 * file. Otherwise getGameData reads the local file first and then the server. Each fallback is a
 * BnActionBus step that calls next() on failure, and a finish step reports failure.
 */
package com.jaltano.bnsmallsdk.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.BnActionBus;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

public class BnPerCacheManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BnPerCacheManager bnPerCacheManager = null;
    private Handler handler;
    /**
     * Set only after the loop is scheduled, so repeated init calls do not start a second loop.
     */
    private boolean isInit = false;

    public static BnPerCacheManager getInstance() {
        if (bnPerCacheManager == null) {
            synchronized (BnPerCacheManager.class) {
                if (bnPerCacheManager == null) {
                    bnPerCacheManager = new BnPerCacheManager();
                }
            }
        }
        return bnPerCacheManager;
    }

    public interface EditDataCallBack {
        public void result(int result, String message, String data);
    }

    /**
     * With an empty app id this returns without setting isInit, so init can be called again once
     * the app id is known.
     */
    public void init() {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())
                || isInit)
            return;
        startSynchro();
        isInit = true;
    }

    /**
     * 开始轮询
     */
    private void startSynchro() {
        SmallLog.show("BnPerCacheManager", "start loop");
        // The upload task therefore runs on the main thread, including its file read.
        handler = new Handler(Looper.getMainLooper());
        //60s 进行一次上传
        handler.postDelayed(runnable, 60 * 1000);
    }

    /**
     * Reposts itself after each run, so the first upload happens 60 s after init and then one
     * follows every 60 s while handler is set.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            uploadDataToServer();
            if (null != handler) {
                handler.postDelayed(this, 60 * 1000);
            }
        }
    };


    /**
     * 网络请求上传数据
     */
    private void uploadDataToServer() {
        // The file already holds the v2 envelope written by saveNativeCache, so it is sent as
        // read.
        String nativeData = getNativeData();
        SmallLog.show("BnPerCacheManager", "get native data is "+nativeData);
        //若是本地数据不存在 不进行上传
        if (!TextUtils.isEmpty(nativeData)) {
            // The outcome is only logged and perCacheState is not touched; a failed upload is
            // simply tried again on the next tick.
            new MainModel().saveDataTosService(nativeData, new MainModel.SaveCallBack() {
                @Override
                public void result(int result, String message) {
                    SmallLog.show("BnPerCacheManager", "upload native data result "+result+message);
                }
            });
        }
    }

    /**
     * 保存游戏数据到native
     * 1，保存到native，返回保存数据成功的回调
     * 2，轮询1分钟时间到，进行上传网络请求
     */
    public synchronized void saveGameData(String gameData, EditDataCallBack editDataCallBack) {
        // Only writes the local file and leaves the upload to the timer. The callback gets 1 on
        // success and 0 on failure, and its data is always null.
        SmallLog.show("BnPerCacheManager", "will save data to Native "+gameData);
        // Null when gameData is empty or encoding throws, which sends control to the error branch
        // below.
        String v2Data = assembleV2Data(gameData);
        if (!TextUtils.isEmpty(v2Data)) {
            //保存持久化数据到本地native
            if (!saveNativeCache(v2Data)) {
                if (editDataCallBack != null) {
                    editDataCallBack.result(0, "保存数据失败", null);
                }
                return;
            }
            //保存持久化数据到native成功
            if (editDataCallBack != null) {
                //结果的回调data为null
                editDataCallBack.result(1, UIManager.getText(BnR.string.bn_tips_save_data_success), null);
            }
        } else {
            SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
            if (editDataCallBack != null) {
                editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
            }
        }

    }

    /**
     * 强制上传持久化数据
     */
    public synchronized void forceUpGameData(String gameData, EditDataCallBack editDataCallBack) {
        // The local write result is ignored, so the upload is attempted even when the file could
        // not be saved.
        String v2Data = assembleV2Data(gameData);
        if (!TextUtils.isEmpty(v2Data)) {
            saveNativeCache(v2Data);
            new MainModel().saveDataTosService(v2Data, new MainModel.SaveCallBack() {
                @Override
                public void result(int result, String message) {
                    SmallLog.show("BnPerCacheManager", "upload data result "+result+message);
                    if (result == 1) {
                        // Marks that the server holds the newest data, so the next getGameData
                        // asks the server first.
                        updateNativePcState(1);
                        if (editDataCallBack != null) {
                            editDataCallBack.result(1, "上传持久化数据成功",null);
                        }
                    } else if (editDataCallBack != null) {
                        editDataCallBack.result(0, "上传持久化数据失败",null);
                    }

                }
            });
        } else {
            SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
            if (editDataCallBack != null) {
                editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null),null);
            }
        }
    }


    /**
     * 获取游戏数据
     * 1，状态为1：先从服务器获取数据，失败则从native获取
     * 2，其他状态：先从native获取数据，失败则从服务器获取
     * 都失败时回调获取失败
     */
    public synchronized void getGameData(EditDataCallBack editDataCallBack) {
        // Results are delivered only through the callback, so without one there is nothing to do.
        if (editDataCallBack == null)
            return;
        // A state of 1 is set only by a successful forceUpGameData upload. Any read error yields
        // 0, which chooses the local-first branch.
        if (getNativePcState() == 1) {
            BnActionBus.build()
                    .addAction((param) -> {
                        //从服务器获取数据作为最终数据
                        getServiceData(editDataCallBack, param,true);
                    })
                    .addAction((param) -> {
                        //从本地获取数据作为兜底数据
                        requestNative(editDataCallBack, param);
                    })
                    .addFinish(() -> {
                        //获取数据失败
                        editDataCallBack.result(0, "获取持久化数据失败", "");
                    })
                    .start();
        } else {
            BnActionBus.build()
                    .addAction((param) -> {
                        //从native获取数据
                        //1，若是获取成功的话，作为最终数据
                        //2，若是获取不成功的话，进行网络请求，并做为最终数据
                        requestNative(editDataCallBack, param);
                    })
                    .addAction((param) -> {
                        //从服务器获取数据作为最终数据
                        getServiceData(editDataCallBack, param,false);
                    })
                    .addFinish(() -> {
                        //获取数据失败
                        editDataCallBack.result(0, "获取持久化数据失败", "");
                    })
                    .start();
        }

    }

    /**
     * 使用native方式请求
     */
    private void requestNative(EditDataCallBack editDataCallBack, BnActionBus param) {
        // Accepts only JSON that has a bnsycVERSION key; the value is not checked. An empty file,
        // a parse error or a missing key moves on to the next step through param.next().
        String nativeData = getNativeData();
        if (!TextUtils.isEmpty(nativeData)) {
            try {
                JSONObject jsonObject = new JSONObject(nativeData);
                if (jsonObject.has("bnsycVERSION")) {
                    // The content field is RC4-decoded with the same secret that assembleV2Data
                    // used to encode it.
                    String content = RC4.decode_RC4(String.valueOf(jsonObject.get("content")),
                            BnSmallManager.getInstance().getSecret());
                    SmallLog.show("BnPerCacheManager", "get game data success, native data "+content);
                    Context context = BnSmallManager.getInstance().getContext();
                    String result = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success));
                    editDataCallBack.result(1, result, content);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (param != null) {
            param.next();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getServiceData(final EditDataCallBack editDataCallBack,
                                BnActionBus param,boolean isDelete) {
        // isDelete is passed on to MainModel and also decides whether the state flag is reset
        // here.
        new MainModel().getDataFromService(isDelete,new MainModel.PutCallBack() {
            @Override
            public void result(int result, String message, String data) {
                SmallLog.show("BnPerCacheManager", "get game data from http "+result+data);
                if (result == 1 && !TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("bnsycVERSION")) {
                            String content = RC4.decode_RC4(String.valueOf(jsonObject.get("content")), BnSmallManager.getInstance().getSecret());
                            Context context = BnSmallManager.getInstance().getContext();
                            String resultMsg = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success));
                            editDataCallBack.result(1, resultMsg, content);
                            // The flag is reset after a successful read, so the server-first order
                            // applies to one getGameData call only.
                            if (isDelete){
                                updateNativePcState(0);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reset on failure too, so a failed server-first read does not keep getGameData
                // server-first.
                if (isDelete){
                    updateNativePcState(0);
                }
                if (param != null) {
                    param.next();
                }
            }
        });
    }


    /**
     * 从native获取持久化数据状态
     */
    private int getNativePcState() {
        // Reads <sdcard>/jaltano/syncache/<appId>/userinfo. Any failure, such as no context, a
        // missing file, bad JSON or a missing content node, leaves state at 0.
        int state = 0;
        try {
            if (BnSmallManager.getInstance().getContext() != null) {
                String sdkAppId = BnSmallManager.getInstance().getAppId();
                String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
                if (!TextUtils.isEmpty(cacheDir)) {
                    String fileName = "userinfo";
                    cacheDir = cacheDir + "/" + sdkAppId;
                    String content = FileUtils.getJsonFormFile(cacheDir, fileName);
                    SmallLog.show("BnPerCacheManager", "get cache from native " + content);
                    JSONObject jsonObject = new JSONObject(content);
                    try {
                        // A missing content node gives null here, and the resulting exception is
                        // caught with state still 0.
                        JSONObject contentNode = (JSONObject) jsonObject.opt("content");
                        state = contentNode.optInt("perCacheState");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }


    /**
     * 更新native持久化数据状态
     */
    private void updateNativePcState(int state) {
        // Uses the same userinfo path as getNativePcState. An empty file gets a fresh
        // {"content":{"perCacheState":state}}. Otherwise only perCacheState inside the existing
        // content node changes, and the node's other keys are kept.
        try {
            if (BnSmallManager.getInstance().getContext() != null) {
                String sdkAppId = BnSmallManager.getInstance().getAppId();
                String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
                if (!TextUtils.isEmpty(cacheDir)) {
                    String fileName = "userinfo";
                    cacheDir = cacheDir + "/" + sdkAppId;
                    String content = FileUtils.getJsonFormFile(cacheDir, fileName);
                    //若为空，新建文件内容
                    if (TextUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("perCacheState", state);
                            JSONObject root = new JSONObject();
                            root.put("content", jsonObject);
                            FileUtils.saveJsonToFile(cacheDir, fileName, root.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    SmallLog.show("BnPerCacheManager", "get cache from native " + content);
                    JSONObject jsonObject = new JSONObject(content);
                    try {
                        // If the file has no content node this is null, the put throws, and the
                        // file is left unchanged.
                        JSONObject contentNode = (JSONObject) jsonObject.opt("content");
                        contentNode.put("perCacheState", state);
                        jsonObject.put("content", contentNode);
                        FileUtils.saveJsonToFile(cacheDir, fileName, jsonObject.toString());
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
     * 从native读取原始缓存内容
     */
    private String getNativeData() {
        // The data file is named after the app's package name and sits in the same <appId>
        // directory as userinfo. Returns null when there is no context, the path or package name
        // is empty, or the read throws.
        String result = null;
        try {
            SmallLog.show("BnPerCacheManager", "will get cache from native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String sdkAppId = BnSmallManager.getInstance().getAppId();
                String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
                String packageName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(cacheDir)
                        && !TextUtils.isEmpty(packageName)) {
                    cacheDir = cacheDir + "/" + sdkAppId;
                    result = FileUtils.getJsonFormFile(cacheDir, packageName);
                    SmallLog.show("BnPerCacheManager", "get cache from native " + result);
                }

            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }


    /**
     * //组装成最终的数据格式
     * {
     * "bnsycVERSION":2,
     * "content":""
     * }
     */
    private String assembleV2Data(String gameData) {
        // For gameData "abc" this yields {"bnsycVERSION":2,"content":<RC4 of "abc">}. Empty input
        // or an exception yields null.
        try {
            if (!TextUtils.isEmpty(gameData)) {
                JSONObject jsonObject = new JSONObject();
                String encrypted = RC4.encode_RC4(gameData, BnSmallManager.getInstance().getSecret());
                jsonObject.put("bnsycVERSION", 2);
                jsonObject.put("content", encrypted);
                return jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存数据到native，返回是否保存成功
     */
    private boolean saveNativeCache(String data) {
        // Writes to the same path getNativeData reads and returns FileUtils' result. It returns
        // false when there is no context, the path or package name is empty, or the write throws.
        try {
            SmallLog.show("BnPerCacheManager", "will save cache to native "+data);
            if (BnSmallManager.getInstance().getContext() != null) {
                String sdkAppId = BnSmallManager.getInstance().getAppId();
                String cacheDir = FileUtils.getSDCardPath("jaltano/syncache");
                String packageName = "";
                if (BnSmallManager.getInstance().getContext() != null) {
                    packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
                }
                if (!TextUtils.isEmpty(cacheDir)
                        && !TextUtils.isEmpty(packageName)) {
                    cacheDir = cacheDir + "/" + sdkAppId;
                    return FileUtils.saveJsonToFile(cacheDir, packageName, data);
                }

            }
        } catch (Exception e) {
            SmallLog.show("BnPerCacheManager", "save daily cache data error "+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
