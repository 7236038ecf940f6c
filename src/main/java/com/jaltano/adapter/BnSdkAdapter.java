/*
 * Bridges a LayaAir game and the BnQdSDK through static calls. Each public entry takes a JSON
 * string from the game, pulls out or copies its fields, and hands them to a private helper. Most
 * helpers call the BnQdSDK singleton with an ICallBack, add the SDK's result code to the returned
 * JSON and send it back through callbackToGame under the entry's own function name; a parse or
 * setup failure sends null instead. callbackToGame always reaches the game on the main looper.
 * init(Activity) must run first, because most helpers read the shared Activity and report null or
 * skip the call while it is unset.
 */
package com.jaltano.adapter;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnOrdersResult;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏与 SDK 之间的桥接
 */

public class BnSdkAdapter {
    /**
     * Activity shared by every helper that needs one; only init(Activity) sets it, and the ad,
     * share, network, pay, download, init and sendProduct helpers check it for null before calling
     * the SDK.
     */
    private static Activity mActivity;

    /**
     * 保存当前 Activity
     */
    public static void init(Activity activity) {
        // Each call replaces the stored Activity, so the most recent one is used by all later SDK
        // calls.
        mActivity = activity;
    }

    /**
     * All adapter logs go to the "BN_DEBUG" tag at verbose level with a class prefix, so filtering
     * on that tag shows the whole call flow.
     */
    private static void showLog(String txt) {
        Log.v("BN_DEBUG", "[BnSdkAdapter] " + txt);
    }

    /**
     * 1.初始化
     * sdkInit
     * 参数：
     * {
     * gameVersion : 游戏版本号
     * }
     */
    public static void sdkInit(String params) {
        try {
            showLog("game call sdkInit");
            JSONObject jsonObject = new JSONObject(params);
            // The cast requires gameVersion to be a JSON string; a number such as
            // {"gameVersion":3} throws ClassCastException, and a missing key makes get throw
            // JSONException, so either case ends in a null sdkInit callback.
            String gameVersion = (String) jsonObject.get("gameVersion");//游戏版本号
            // On API 23 and above, initialization waits for the permission request in
            // getPermission; below 23 it runs at once on the calling thread.
            if (Build.VERSION.SDK_INT >= 23) {
                getPermission(gameVersion);
            } else {
                init(gameVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkInit error");
            //调用失败
            callbackToGame("sdkInit", null);
        }
    }


    /**
     * 2.分享
     * sdkShare
     */
    public static void sdkShare(String params) {
        try {
            showLog("game call sdkShare");
            JSONObject jsonObject = new JSONObject(params);
            String shareEntity = null;
            // "extra" is optional; without it share receives null. A value that is not a string
            // fails the cast and reaches the catch.
            if (jsonObject.has("extra")) {
                shareEntity = (String) jsonObject.get("extra");
            }
            share(shareEntity);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkShare error");
            //调用失败
            callbackToGame("sdkShare", null);
        }
    }

    /**
     * 3.游戏自定义埋点
     * sdkCustomAction
     */
    public static void sdkCustomAction(String params) {
        try {
            showLog("game call sdkCustomAction");
            JSONObject jsonObject = new JSONObject(params);
            // Unlike most entries, this one sends nothing back to the game, neither on success nor
            // on failure; errors are only logged.
            uploadGame(jsonObject);
        } catch (Exception e) {
            showLog("game call sdkCustomAction error");
            e.printStackTrace();
        }

    }

    /**
     * 4.震动调用
     * sdkShake
     */
    public static void sdkShake(String params) {
        try {
            showLog("game call sdkShake");
            JSONObject jsonObject = new JSONObject(params);
            // Both values must be JSON strings; {"time":500} fails the cast and is only logged,
            // while {"time":"500"} goes on to shake.
            String inTime = (String) jsonObject.get("time");
            String inStrength = (String) jsonObject.get("strength");
            shake(inTime, inStrength);
        } catch (Exception e) {
            showLog("game call sdkShake error");
            e.printStackTrace();
        }
    }

    /**
     * 5.保存游戏档
     * sdkSaveData
     * 参数：
     * String gamedata: 游戏数据
     */
    public static void sdkSaveData(String params) {
        try {
            showLog("game call sdkSaveData");
            JSONObject jsonObject = new JSONObject(params);
            // The whole parsed object is serialized again and stored as the save data, so parsing
            // here checks the input is valid JSON rather than picking out a field.
            String gameData = jsonObject.toString();//游戏数据
            saveGameData(gameData);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkSaveData error");
            //调用失败
            callbackToGame("sdkSaveData", null);
        }
    }

    /**
     * 6.获取游戏档,回调函数name固定为 sdkGetData
     * sdkGetData
     */
    public static void sdkGetData() {
        showLog("game call sdkGetData");
        // The game reads the save only through the sdkGetData callback that getGameData posts.
        getGameData();
    }

    /**
     * 7.游戏强制存档
     * sdkForceUpData
     */
    public static void sdkForceUpData(String params) {
        try {
            showLog("game call sdkForceUpData");
            JSONObject jsonObject = new JSONObject(params);
            String gameData = jsonObject.toString();//游戏数据
            // Same handling as sdkSaveData: the full object becomes the data, and a parse failure
            // sends a null sdkForceUpData callback.
            forceUpGameData(gameData);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkForceUpData error");
            //调用失败
            callbackToGame("sdkForceUpData", null);
        }
    }

    /**
     * 8.外跳调用
     * sdkOpenOutsideApp
     */
    public static void sdkOpenOutsideApp(String params) {
        try {
            showLog("game call sdkOpenOutsideApp");
            // The string goes to the SDK unparsed; no callback reaches the game from this entry.
            openOutsideApp(params);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkOpenOutsideApp error");
        }
    }

    /**
     * 9.获取网络状态
     * sdkNetworkState
     */
    public static void sdkNetworkState() {
        showLog("game call sdkNetworkState");
        getNetworkState();
    }

    /**
     * 10.获取服务器时间
     * sdkGetServiceTime
     */
    public static void sdkGetServiceTime() {
        showLog("game call sdkGetServiceTime");
        getServiceTime();
    }

    /**
     * 11.设置下线回调
     * sdkOnOfflineListener
     */
    public static void sdkOnOfflineListener() {
        showLog("game call sdkOnOfflineListener");
        setOnOfflineListener();
    }

    /**
     * 12.预加载广告
     * sdkLoadingAd
     */
    public static void sdkLoadingAd(String params) {
        try {
            showLog("game call sdkLoadingAd");
            JSONObject jsonObject = new JSONObject(params);
            // ad_id must be a string. It is also copied into the map with every other top-level
            // key, and values keep the types JSONObject.get returns, such as nested JSONObject or
            // JSONArray. Both locals are final because the Runnable below captures them.
            final String adId = (String) jsonObject.get("ad_id");//广告位ID
            final HashMap<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                map.put(key, jsonObject.get(key));
            }
            // loadingAd runs later on the main thread, after this method has returned, so
            // exceptions inside it do not reach this catch; its outcome reaches the game only
            // through loadingAd's own callbacks.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingAd(adId, map);
                }
            });
        } catch (Exception e) {
            //调用失败
            callbackToGame("sdkLoadingAd", null);
            showLog("game call sdkLoadingAd error");
            e.printStackTrace();
        }
    }

    /**
     * 13.填充广告
     * sdkAd
     */
    public static void sdkAd(String params) {
        try {
            showLog("game call sdkAd");
            JSONObject jsonObject = new JSONObject(params);
            String adId = (String) jsonObject.get("ad_id");//广告位ID
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                map.put(key, jsonObject.get(key));
            }
            // Unlike sdkLoadingAd, the ad is shown directly on the calling thread.
            showAd(adId, map);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkAd error");
            //调用失败
            callbackToGame("sdkAd", null);
        }
    }

    /**
     * 14.1补单监听
     * setOnRepairListener
     */
    public static void setOnRepairListener() {
        showLog("game call setOnRepairListener");
        // Registers the repair-order listener once; each report from the SDK reaches the game as a
        // setOnRepairListener callback.
        repairListener();
    }

    /**
     * 14.2增加订单后再调这个函数
     * sendProduct
     */
    public static void sdkSendProduct(String order) {
        showLog("game call sdkSendProduct " + order);
        // The order string is passed through unchanged as the order id; no callback is sent for
        // this call.
        sendProduct(order);
    }

    /**
     * 14.3充值
     * sdkPay
     */
    public static void sdkPay(String params) {
        try {
            showLog("game call sdkPay");
            JSONObject jsonObject = new JSONObject(params);
            // Every key is copied; getPayInfo later keeps only the keys it knows.
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                map.put(key, jsonObject.get(key));
            }
            pay(map);
        } catch (Exception e) {
            //调用失败
            callbackToGame("sdkPay", null);
            showLog("game call sdkPay error");
            e.printStackTrace();
        }

    }

    /**
     * 15.下载
     * sdkDownload
     */
    public static void sdkDownload(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                map.put(key, jsonObject.get(key));
            }
            // The full parameter map goes to the SDK's download call, so any keys the game sends
            // reach it unchanged.
            download(map);
        } catch (Exception e) {
            //调用失败
            callbackToGame("sdkDownload", null);
            showLog("game call sdkDownload error");
            e.printStackTrace();
        }

    }

    /**
     * 初始化
     */
    private static void init(String gameVersion) {
        // This overload takes the version string and is separate from init(Activity); without a
        // stored Activity the game gets a null sdkInit result.
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkInit", null);
            return;
        }
        showLog("start sdk init");
        HashMap<String, Object> map = new HashMap<>();
        map.put("gameVersion", gameVersion);
        // The game version travels to the SDK in a one-entry map under "gameVersion".
        BnQdSDK.getInstance().init(mActivity, map, new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                Log.v("mmp", "初始化结束");
                try {
                    // put replaces any "code" key already in the SDK's JSON. A JSONException here
                    // is only printed, and the JSON is still sent without the code.
                    extend.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callbackToGame("sdkInit", extend.toString());
            }
        });
    }

    /**
     * 申请运行时权限，成功后初始化
     *
     * @param gameVersion 游戏版本号
     */
    private static void getPermission(final String gameVersion) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The request runs as a main-thread task after sdkInit returns, so failures inside it
        // never reach sdkInit's catch.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> permissions = new ArrayList<>();
                BnQdSDK.getInstance().onRequestRunPermission(mActivity, permissions, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject json) {
                        //Code=1表示申请权限成功，Code=0表示申请权限失败
                        if (code == 1) {
                            Log.v("MainActivity", "动态申请权限成功");
                            init(gameVersion);
                        } else if (code == 0) {
                            Log.v("MainActivity", "申请权限失败");
                        }

                    }
                });
            }
        });

    }

    /**
     * 分享
     */
    private static void share(String shareEntity) {
        // Without a stored Activity the share is not attempted and the game receives null.
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkShare", null);
            return;
        }

        showLog("start sdk share");
        BnQdSDK.getInstance().share(mActivity, shareEntity, new ICallBack() {
            @Override
            public void result(int code, JSONObject json) {
                try {
                    // The put and the callback share one try, so a failure sends null to sdkShare
                    // instead of partial JSON.
                    json.put("code", code);
                    callbackToGame("sdkShare", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkShare", null);
                }

            }
        });

    }

    /**
     * 游戏自定义埋点
     */
    private static void uploadGame(JSONObject jsonObject) {
        try {
            showLog("start sdk uploadGame");
            HashMap<String, Object> map = new HashMap<>();
            // event is required: a missing key throws into the outer catch and a non-string fails
            // the cast, both only printed. An empty string returns quietly with nothing uploaded.
            String event = (String) jsonObject.get("event");//事件编号
            if (TextUtils.isEmpty(event)) return;
            map.put("event", event);
            // Optional role fields are copied only when present and not JSON null, so
            // JSONObject.NULL never enters the map.
            if (jsonObject.has("rid") && !jsonObject.isNull("rid")) {
                map.put("rid", jsonObject.get("rid"));
            }
            if (jsonObject.has("rn") && !jsonObject.isNull("rn")) {
                map.put("rn", jsonObject.get("rn"));
            }
            if (jsonObject.has("rl") && !jsonObject.isNull("rl")) {
                map.put("rl", jsonObject.get("rl"));
            }

            //解析extra key值为字符串
            if (jsonObject.has("extra")) {
                try {
                    HashMap<String, String> extraMap = new HashMap<>();
                    // extra must be a nested JSON object; each value becomes text through
                    // getString, e.g. {"lv":3} gives "lv" → "3". If extra is not an object, the
                    // inner catch drops it and the event is still uploaded without it.
                    JSONObject json = (JSONObject) jsonObject.get("extra");
                    Iterator<String> it = json.keys();
                    String key;
                    while (it.hasNext()) {
                        key = it.next();
                        extraMap.put(key, json.getString(key));
                    }
                    map.put("extra", extraMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BnQdSDK.getInstance().uploadGame(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 震动调用
     */
    private static void shake(String time, String strength) {
        try {
            showLog("start sdk shake");
            // The duration must be an integer string: "500" becomes 500, while "1.5" or "abc"
            // throws NumberFormatException and no shake happens. Strength is passed as received.
            int inTime = Integer.parseInt(time);//震动时长
            BnQdSDK.getInstance().shake(inTime, strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存游戏档
     */
    private static void saveGameData(String data) {
        // This helper has no Activity check; the log line runs inside the callback, so it appears
        // only after the SDK replies.
        BnQdSDK.getInstance().saveGameData(data, new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    showLog("start sdk saveGameData");
                    extend.put("code", code);
                    callbackToGame("sdkSaveData", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkSaveData", null);
                }


            }
        });
    }

    /**
     * Fetches the save through the SDK; the reply JSON with the code added is the only way the
     * game receives its data.
     */
    private static void getGameData() {
        showLog("start sdk getGameData");
        BnQdSDK.getInstance().getGameData(new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkGetData", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("getGameData error ");
                    //调用失败
                    callbackToGame("sdkGetData", null);
                }

            }
        });
    }

    /**
     * 游戏强制存档
     */
    private static void forceUpGameData(String data) {
        // Same pattern as saveGameData, with results and failures reported under sdkForceUpData.
        showLog("start sdk forceUpGameData");
        BnQdSDK.getInstance().forceUpGameData(data, new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkForceUpData", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("forceUpGameData error ");
                    //调用失败
                    callbackToGame("sdkForceUpData", null);
                }

            }
        });
    }

    /**
     * 外跳调用
     */
    private static void openOutsideApp(String appInfo) {
        showLog("start sdk openOutsideApp");
        // The stored Activity and the raw app info string go straight to the SDK with no result
        // sent to the game.
        BnQdSDK.getInstance().openOutsideApp(mActivity, appInfo);
    }

    /**
     * 获取网络状态
     */
    private static void getNetworkState() {
        // Without a stored Activity the game receives a null network state at once.
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkNetworkState", null);
            return;
        }
        showLog("start sdk getNetworkState");
        BnQdSDK.getInstance().sdkNetworkState(mActivity, new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkNetworkState", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkNetworkState", null);
                }

            }
        });
    }

    /**
     * 获取服务器时间
     */
    private static void getServiceTime() {
        showLog("start sdk getServiceTime");
        // The server time comes back to the game only inside the SDK reply JSON, under
        // sdkGetServiceTime.
        BnQdSDK.getInstance().sdkGetServiceTime(new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkGetServiceTime", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkGetServiceTime", null);
                }

            }
        });
    }

    /**
     * 设置下线回调
     */
    private static void setOnOfflineListener() {
        showLog("start sdk setOnOfflineListener");
        // The listener stays registered with the SDK; every result it reports is forwarded as
        // sdkOnOfflineListener.
        BnQdSDK.getInstance().setOnOfflineListener(new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkOnOfflineListener", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkOnOfflineListener", null);
                }


            }
        });
    }

    /**
     * 预加载广告
     */
    private static void loadingAd(String adId, HashMap<String, Object> map) {
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkLoadingAd", null);
            return;
        }
        showLog("start sdk loadingAd");
        // The id is stored under "adpos_id" as well as the original "ad_id"; e.g. {"ad_id":"a1"}
        // yields both keys set to "a1", overwriting any adpos_id the game sent.
        map.put("adpos_id", adId);
        BnQdSDK.getInstance().loadingAd(mActivity, map, new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkLoadingAd", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkLoadingAd", null);
                }
            }
        });
    }

    /**
     * 填充广告
     */
    private static void showAd(String adId, HashMap<String, Object> map) {
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkAd", null);
            return;
        }
        showLog("start sdk showAd");
        // Same key copy as loadingAd: the map carries both ad_id and adpos_id with the same value.
        map.put("adpos_id", adId);
        BnQdSDK.getInstance().showAd(mActivity, map, new ICallBack() {
            @Override
            public void result(final int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkAd", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkAd", null);
                }

            }
        });
    }

    /**
     * 补单监听
     */
    private static void repairListener() {
        showLog("start sdk repairListener");
        BnQdSDK.getInstance().setOnRepairListener(new OnRepairOrderListener() {
            @Override
            public void onRepair(int code, String msg, List<BnRepairOrderEntity> orders) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);
                    jsonObject.put(",msg", msg);
                    // The game receives the BnOrdersResult as Gson JSON built from its code, msg
                    // and datas fields.
                    BnOrdersResult bnOrdersResult = new BnOrdersResult();
                    bnOrdersResult.code = code;
                    bnOrdersResult.msg = msg;
                    bnOrdersResult.datas = orders;
                    // If Gson throws, sendText stays empty, so the game receives an empty string
                    // rather than null.
                    String sendText = "";
                    try {
                        sendText = new Gson().toJson(bnOrdersResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showLog("start call back repairListener");
                    callbackToGame("setOnRepairListener", sendText);

                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("setOnRepairListener", null);
                }
            }
        });
    }

    /**
     * 对应上面repairListener 获取到订单并增加订单后执行这个函数
     * orderid为唯一订单号
     */
    private static void sendProduct(String orderId) {
        // Without a stored Activity the order is dropped silently; no callback is sent either way.
        if (mActivity == null) {
            return;
        }
        showLog("start sdk sendProduct");
        BnQdSDK.getInstance().sendProduct(mActivity, orderId);
    }

    /**
     * 充值
     */
    private static void pay(final HashMap<String, Object> map) {
        // Without a stored Activity the game receives a null sdkPay result and no order is built.
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkPay", null);
            return;
        }

        // The order is built before posting, so a level that is not a whole number reaches
        // sdkPay's catch; the purchase runs on the main looper, after sdkPay has returned.
        final PayOrderInfo orderInfo = getPayInfo(map);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLog("start sdk pay");
                BnQdSDK.getInstance().buy(mActivity, orderInfo, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject extend) {
                        try {
                            extend.put("code", code);
                            callbackToGame("sdkPay", extend.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            //调用失败
                            callbackToGame("sdkPay", null);
                        }
                    }
                });

            }
        });

    }

    /**
     * 下载
     */
    private static void download(HashMap<String, Object> map) {
        if (mActivity == null) {
            //调用失败
            callbackToGame("sdkDownload", null);
            return;
        }
        showLog("start sdk download");
        BnQdSDK.getInstance().easyDownload(mActivity, map, new ICallBack() {
            @Override
            public void result(int code, JSONObject extend) {
                try {
                    extend.put("code", code);
                    callbackToGame("sdkDownload", extend.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    //调用失败
                    callbackToGame("sdkDownload", null);
                }

            }
        });
    }

    /**
     * 由游戏传入的参数构造订单信息
     *
     * @param payPamars 充值参数
     * @return 订单信息
     */
    private static PayOrderInfo getPayInfo(HashMap<String, Object> payPamars) {
        // Each field stays null when its key is absent. Present values become text through
        // String.valueOf, e.g. amount 6 gives "6", 6.5 gives "6.5", and a JSON null gives "null".
        String cpOrderId = null, roleId = null, roleName = null, serverId = null
                , serverName = null, amount = null, productCount = null, productName = null
                , productType = null, productId = null, desc = null, rate = null;
        // -1 marks a level the game did not send.
        int roleLevel = -1;
        int vipLevel = -1;

        if (payPamars.containsKey("cp_order_id")) {
            cpOrderId = String.valueOf(payPamars.get("cp_order_id"));
        }

        if (payPamars.containsKey("role_id")) {
            roleId = String.valueOf(payPamars.get("role_id"));
        }

        if (payPamars.containsKey("role_name")) {
            roleName = String.valueOf(payPamars.get("role_name"));
        }

        if (payPamars.containsKey("server_id")) {
            serverId = String.valueOf(payPamars.get("server_id"));
        }

        if (payPamars.containsKey("server_name")) {
            serverName = String.valueOf(payPamars.get("server_name"));
        }

        if (payPamars.containsKey("amount")) {
            amount = String.valueOf(payPamars.get("amount"));
        }

        if (payPamars.containsKey("product_count")) {
            productCount = String.valueOf(payPamars.get("product_count"));
        }

        if (payPamars.containsKey("product_name")) {
            productName = String.valueOf(payPamars.get("product_name"));
        }

        if (payPamars.containsKey("product_type")) {
            productType = String.valueOf(payPamars.get("product_type"));
        }

        if (payPamars.containsKey("product_id")) {
            productId = String.valueOf(payPamars.get("product_id"));
        }

        if (payPamars.containsKey("desc")) {
            desc = String.valueOf(payPamars.get("desc"));
        }

        if (payPamars.containsKey("rate")) {
            rate = String.valueOf(payPamars.get("rate"));
        }

        if (payPamars.containsKey("role_level")) {
            // The value goes through text before parsing: 12 gives "12" and then 12, but 12.5
            // gives "12.5" and throws NumberFormatException out of getPayInfo.
            roleLevel = Integer.parseInt(String.valueOf(payPamars.get("role_level")));
        }

        if (payPamars.containsKey("vip_level")) {
            vipLevel = Integer.parseInt(String.valueOf(payPamars.get("vip_level")));
        }

        // Each parsed value, including nulls and -1 defaults, is copied into the order as is.
        PayOrderInfo orderInfo = new PayOrderInfo();
        orderInfo.setCpOrderID(cpOrderId);//CP订单号
        orderInfo.setRoleID(roleId);//角色ID
        orderInfo.setRoleName(roleName);//角色名
        orderInfo.setRoleLevel(roleLevel);//角色等级
        orderInfo.setVipLevel(vipLevel);//VIP
        orderInfo.setServerID(serverId);//角色充值所在服务器ID
        orderInfo.setServerName(serverName);//角色充值所在服务器名称

        orderInfo.setAmount(amount);//订单金额
        orderInfo.setProductCount(productCount);//购买商品数量
        orderInfo.setProductName(productName);//商品名称
        orderInfo.setProductType(productType);//商品类型
        orderInfo.setProductID(productId);//商品ID
        orderInfo.setDesc(desc);//商品描述
        orderInfo.setRate(rate);//充值比率
        return orderInfo;
    }

    /**
     * 在主线程把结果回调给游戏
     *
     * @param function 回调函数名
     * @param param    回调数据
     */
    private static void callbackToGame(final String function, final String param) {
        // Every result, including nulls for failure, is posted to the main looper, so the game
        // receives it later on the main thread even when called from the main thread, and posts
        // run in order.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLog("callbackToGame " + function);
                showLog("测试结果数据 " + param);
                // The adapter class and the function name pick the game-side callback, and param
                // is passed unchanged, including null.
                ExportJavaFunction.CallBackToJS(BnSdkAdapter.class, function, param);
            }
        });

    }
}
