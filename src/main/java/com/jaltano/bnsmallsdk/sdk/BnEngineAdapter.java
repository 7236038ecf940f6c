/*
 * Bridges a game engine to the BnQdSDK singleton. Each public sdk* entry takes a JSON string from
 * the game, reads the fields it needs or copies every key into a map, and passes them to a private
 * helper that calls BnQdSDK. Results come back through ICallBack, where the SDK's code is written
 * into the returned JSONObject under "code" and the text goes to the matching BnEngineCallBack
 * method, with null for a failure. initEngine must run first, since every call shares the Activity
 * and callback it stores. The permission request, ad loading and payment are posted to the main
 * looper.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.small.BnOrdersResult;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QdSDK适配器，它集成了QdSDK支持的接口示例
 */
public class BnEngineAdapter {
    /**
     * Host Activity for every BnQdSDK call that needs a context; it stays null until initEngine,
     * and most helpers check it before use.
     */
    private Activity mActivity;
    /**
     * Lazily created singleton; getInstance reads it once outside the lock and checks it again
     * inside the lock.
     */
    private static BnEngineAdapter bnEngineAdapter;
    /**
     * Receives every result sent back to the game. Each send is guarded by a null check, so
     * results are dropped until initEngine sets this field.
     */
    private BnEngineCallBack bnEngineCallBack;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an adapter.
     */
    public static BnEngineAdapter getInstance() {
        if (bnEngineAdapter == null) {
            synchronized (BnEngineAdapter.class) {
                if (bnEngineAdapter == null) {
                    bnEngineAdapter = new BnEngineAdapter();
                }
            }
        }
        return bnEngineAdapter;
    }

    private void showLog(String log) {
        SmallLog.show("BnEngineAdapter", log);
    }

    /**
     * Calling this again replaces both fields. The anonymous listeners read bnEngineCallBack only
     * when they fire, so replies to requests still pending also go to the new callback.
     */
    public void initEngine(Activity mActivity, BnEngineCallBack callBack) {
        this.mActivity = mActivity;
        bnEngineCallBack = callBack;
    }

    /**
     * Expects an object with a string gameVersion, e.g. {"gameVersion":"1.0"}. A missing key, a
     * numeric value (the String cast fails) or malformed JSON lands in the catch, and the game
     * gets sdkInit(null).
     */
    public void sdkInit(String json) {//初始化
        try {
            showLog("game call sdkInit");
            JSONObject jsonObject = new JSONObject(json);
            String gameVersion = (String) jsonObject.get("gameVersion");
            // API 23 is the level where runtime permissions begin, so from there init waits for
            // the permission result; on older devices it runs at once.
            if (Build.VERSION.SDK_INT >= 23) {
                getPermission(gameVersion);
            } else {
                init(gameVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkInit error");
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkInit(null);
            }
        }
    }

    private void getPermission(String gameVersion) {
        // The request is posted to the main looper, so sdkInit returns before the permission
        // request is made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The list is passed empty; nothing is added to it here.
                ArrayList<String> permissions = new ArrayList<String>();
                BnQdSDK.getInstance().onRequestRunPermission(mActivity, permissions, new ICallBack() {
                    @Override
                    public void result(int responseCode, JSONObject object) {
                        // Only code 1 leads to init. Code 0 is only logged and any other code is
                        // ignored, so in both cases no sdkInit result reaches the game.
                        if (responseCode == 0)
                            Log.v("MainActivity", "申请权限失败");
                        else if (responseCode == 1) {
                            Log.v("MainActivity", "动态申请权限成功");
                            init(gameVersion);
                        }
                    }
                });
            }
        });
    }

    private void init(String gameVersion) {
        // Without an Activity the SDK cannot be initialised, so the game is told at once with
        // sdkInit(null).
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkInit(null);
            }
            return;
        }
        showLog("start sdk init");
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("gameVersion", gameVersion);
        // The only parameter passed is gameVersion.
        BnQdSDK.getInstance().init(mActivity, paramsMap, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                Log.v("mmp","初始化结束");
                try {
                    // The code is merged into the SDK's own payload, so {"uid":"x"} with code 0
                    // reaches the game as {"uid":"x","code":0}. A failed put is only logged, and
                    // the payload is still sent.
                    data.put("code",code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (bnEngineCallBack != null) {
                    bnEngineCallBack.sdkInit(data.toString());
                }
            }
        });
    }
    /**
     * extra is optional. When it is absent, share receives null. A non-string extra fails the
     * cast, and the game gets sdkShare(null).
     */
    public void sdkShare(String json) {//分享
        try {
            showLog("game call sdkShare");
            JSONObject jsonObject = new JSONObject(json);
            String params = null;
            if (jsonObject.has("extra")) {
                params = (String) jsonObject.get("extra");
            }
            share(params);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkShare error");
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkShare(null);
            }
        }
    }

    /**
     * Sends sdkShare(null) when there is no Activity; otherwise params is passed as it is, null
     * included.
     */
    private void share(String params) {
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkShare(null);
            }
            return;
        }
        showLog("start sdk share");
        BnQdSDK.getInstance().share(mActivity, params, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                // The put and the send share one try, so any exception here becomes sdkShare(null)
                // instead of a partial reply.
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkShare(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkShare(null);
                    }
                }
            }
        });
    }

    /**
     * There is no result callback. Errors, including malformed JSON, are only logged.
     */
    public void sdkCustomAction(String json) {//上传自定义事件
        try {
            showLog("game call sdkCustomAction");
            JSONObject jsonObject = new JSONObject(json);
            uploadGame(jsonObject);
        } catch (Exception e) {
            showLog("game call sdkCustomAction error");
            e.printStackTrace();
        }
    }

    /**
     * event is required. A non-string value fails the cast, and an empty one stops the upload
     * without any report. rid, rn and rl are copied only when present and not JSON null, and extra
     * is flattened to string values.
     */
    private void uploadGame(JSONObject jsonObject) {
        try {
            showLog("start sdk uploadGame");
            HashMap<String, Object> params = new HashMap<String, Object>();
            String event = (String) jsonObject.get("event");
            if (TextUtils.isEmpty(event)) {
                return;
            }
            params.put("event", event);
            //角色ID
            if (jsonObject.has("rid") && !jsonObject.isNull("rid")) {
                params.put("rid", jsonObject.get("rid"));
            }
            //角色名称
            if (jsonObject.has("rn") && !jsonObject.isNull("rn")) {
                params.put("rn", jsonObject.get("rn"));
            }
            //角色等级
            if (jsonObject.has("rl") && !jsonObject.isNull("rl")) {
                params.put("rl", jsonObject.get("rl"));
            }
            // The inner try keeps a bad extra from cancelling the upload. For example,
            // "extra":null or "extra":"a" fails the JSONObject cast, and the event is still sent
            // without extra.
            if (jsonObject.has("extra")) {
                try {
                    Map<String, String> extra = new HashMap<String, String>();
                    JSONObject extraJson = (JSONObject) jsonObject.get("extra");
                    Iterator<String> keys = extraJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString turns every value into text, so {"lv":5} is stored as lv ->
                        // "5", and a nested object is stored as its JSON text.
                        String value = extraJson.getString(key);
                        extra.put(key, value);
                    }
                    params.put("extra", extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Fire-and-forget; the game hears nothing back about the upload.
            BnQdSDK.getInstance().uploadGame(params);//上传事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both time and strength must be JSON strings. A numeric time such as 200 fails the cast, and
     * the shake is skipped with only a log entry.
     */
    public void sdkShake(String json) {//震动
        try {
            showLog("game call sdkShake");
            JSONObject jsonObject = new JSONObject(json);
            String time = (String) jsonObject.get("time");
            String strength = (String) jsonObject.get("strength");
            shake(time, strength);
        } catch (Exception e) {
            showLog("game call sdkShake error");
            e.printStackTrace();
        }
    }

    private void shake(String time, String strength) {
        try {
            showLog("start sdk shake");
            // time must parse as an int, so "200" works, while "200ms" or "1.5" throws and is only
            // logged. strength is passed on unchanged.
            int stime = Integer.parseInt(time);
            BnQdSDK.getInstance().shake(stime, strength);//震动
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is parsed and then written back out, so only a valid JSON object reaches the
     * SDK. Its formatting may differ from the text the game sent.
     */
    public void sdkSaveData(String json) {//保存进度
        try {
            showLog("game call sdkSaveData");
            JSONObject jsonObject = new JSONObject(json);
            String gameData = jsonObject.toString();
            saveGameData(gameData);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkSaveData error");
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkSaveData(null);
            }
        }
    }

    /**
     * There is no Activity check; the save goes straight to the SDK.
     */
    private void saveGameData(String gameData) {
        BnQdSDK.getInstance().saveGameData(gameData, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    // This log runs in the result callback, after the save has returned, not
                    // before the request.
                    showLog("start sdk saveGameData");
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkSaveData(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkSaveData(null);
                    }
                }
            }
        });
    }

    /**
     * Takes no input. The saved data arrives later in the payload of sdkGetData.
     */
    public void sdkGetData() {//获取存档
        showLog("game call sdkGetData");
        getGameData();
    }

    private void getGameData() {

        showLog("start sdk getGameData");
        BnQdSDK.getInstance().getGameData(new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkGetData(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("getGameData error ");
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkGetData(null);
                    }
                }
            }
        });
    }

    /**
     * Validates the payload the same way as sdkSaveData, but sends it through forceUpGameData and
     * reports through sdkForceUpData.
     */
    public void sdkForceUpData(String json) {//强制覆盖存档
        try {
            showLog("game call sdkForceUpData");
            JSONObject jsonObject = new JSONObject(json);
            String gameData = jsonObject.toString();
            forceUpGameData(gameData);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkForceUpData error");
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkForceUpData(null);
            }
        }
    }

    private void forceUpGameData(String gameData) {
        showLog("start sdk forceUpGameData");
        BnQdSDK.getInstance().forceUpGameData(gameData, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkForceUpData(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("forceUpGameData error ");
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkForceUpData(null);
                    }
                }
            }
        });
    }

    /**
     * The url is passed on without parsing or checks. There is no result callback, so failures
     * appear only in the log.
     */
    public void sdkOpenOutsideApp(String url) {//打开外部应用
        try {
            showLog("game call sdkOpenOutsideApp");
            openOutsideApp(url);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkOpenOutsideApp error");
        }
    }

    private void openOutsideApp(String url) {
        showLog("start sdk openOutsideApp");
        BnQdSDK.getInstance().openOutsideApp(mActivity, url);
    }

    public void sdkNetworkState() {//获取当前网络的状态
        showLog("game call sdkNetworkState");
        getNetworkState();
    }

    /**
     * Reports sdkNetworkState(null) at once when there is no Activity, because the SDK call needs
     * it.
     */
    private void getNetworkState() {
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkNetworkState(null);
            }
            return;
        }
        showLog("start sdk getNetworkState");
        BnQdSDK.getInstance().sdkNetworkState(mActivity, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkNetworkState(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkNetworkState(null);
                    }
                }
            }
        });
    }

    /**
     * Takes no input. The time comes back in the payload passed to sdkGetServiceTime.
     */
    public void sdkGetServiceTime() {//获取服务器时间
        showLog("game call sdkGetServiceTime");
        getServiceTime();
    }

    private void getServiceTime() {
        showLog("start sdk getServiceTime");
        BnQdSDK.getInstance().sdkGetServiceTime(new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkGetServiceTime(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkGetServiceTime(null);
                    }
                }
            }
        });
    }

    public void sdkOnOfflineListener() {//玩家异地登陆
        showLog("game call sdkGetServiceTime");
        setOnOfflineListener();
    }

    /**
     * Registers a listener rather than making a one-off request. Every report from it is sent to
     * sdkOnOfflineListener with the code merged in.
     */
    private void setOnOfflineListener() {
        showLog("start sdk setOnOfflineListener");
        BnQdSDK.getInstance().setOnOfflineListener(new ICallBack() {//监听下线事件
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkOnOfflineListener(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkOnOfflineListener(null);
                    }
                }
            }
        });
    }

    /**
     * ad_id must be a string. Every key of the payload, ad_id included, is copied into params, and
     * values keep their JSON types.
     */
    public void sdkLoadingAd(String json) {//加载广告
        try {
            showLog("game call sdkLoadingAd");
            JSONObject jsonObject = new JSONObject(json);
            final String adId = (String) jsonObject.get("ad_id");
            final HashMap<String, Object> params = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jsonObject.get(key));
            }
            // Loading is posted to the main looper, so sdkLoadingAd returns at once. An exception
            // inside loadingAd therefore never reaches this catch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadingAd(adId, params);
                }
            });
        } catch (Exception e) {
            showLog("game call sdkLoadingAd error");
            e.printStackTrace();
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkLoadingAd(null);
            }
        }
    }

    private void loadingAd(String adId, HashMap<String, Object> params) {
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkLoadingAd(null);
            }
            return;
        }
        showLog("start sdk loadingAd");
        // adpos_id is added next to the copied ad_id, so the SDK sees the same id under both keys:
        // {"ad_id":"a1"} becomes {ad_id=a1, adpos_id=a1}.
        params.put("adpos_id", adId);
        BnQdSDK.getInstance().loadingAd(mActivity, params, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkLoadingAd(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkLoadingAd(null);
                    }
                }
            }
        });
    }

    /**
     * Parses the payload the same way as sdkLoadingAd, but showAd runs on the caller's thread
     * instead of being posted.
     */
    public void sdkAd(String json) {//展示广告
        try {
            showLog("game call sdkAd");
            JSONObject jsonObject = new JSONObject(json);
            String adId = (String) jsonObject.get("ad_id");
            HashMap<String, Object> params = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jsonObject.get(key));
            }
            showAd(adId, params);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("game call sdkAd error");
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkAd(null);
            }
        }
    }

    private void showAd(String adId, HashMap<String, Object> params) {
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkAd(null);
            }
            return;
        }
        showLog("start sdk showAd");
        params.put("adpos_id", adId);
        BnQdSDK.getInstance().showAd(mActivity, params, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkAd(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkAd(null);
                    }
                }
            }
        });
    }

    public void setOnRepairListener() {//补单
        showLog("game call setOnRepairListener");
        repairListener();
    }

    /**
     * The listener can fire whenever the SDK reports orders to deliver again. Each report is sent
     * to setOnRepairListener on the game callback.
     */
    private void repairListener() {
        showLog("start sdk repairListener");
        BnQdSDK.getInstance().setOnRepairListener(new OnRepairOrderListener() {// 补单
            @Override
            public void onRepair(int responseCode, String msg, List<BnRepairOrderEntity> list) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", responseCode);
                    jsonObject.put(",msg", msg);
                    // The game receives the Gson form of BnOrdersResult, which carries the
                    // response code, the message and the order list as that class's fields.
                    BnOrdersResult bnOrdersResult = new BnOrdersResult();
                    bnOrdersResult.code = responseCode;
                    bnOrdersResult.msg = msg;
                    bnOrdersResult.datas = list;
                    // If Gson throws, json stays "", so the game gets an empty string; null is
                    // sent only from the outer catch.
                    String json = "";
                    try {
                        json = new Gson().toJson(bnOrdersResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showLog("start call back repairListener");
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.setOnRepairListener(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.setOnRepairListener(null);
                    }
                }
            }
        });
    }

    /**
     * The product string goes to the SDK as it is, with no parsing and no result callback.
     */
    public void sdkSendProduct(String product) {//上传商品列表
        showLog("game call sdkSendProduct " + product);
        sendProduct(product);
    }

    private void sendProduct(String product) {
        // Without an Activity the list is dropped with no report to the game.
        if (mActivity == null) {
            return;
        }
        showLog("start sdk sendProduct");
        BnQdSDK.getInstance().sendProduct(mActivity, product);
    }

    /**
     * All keys are copied with their JSON types. getPayInfo later turns them into text, so an
     * amount of 6 and of "6" both become "6".
     */
    public void sdkPay(String json) {//支付
        try {
            showLog("game call sdkPay");
            JSONObject jsonObject = new JSONObject(json);
            final HashMap<String, Object> params = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jsonObject.get(key));
            }
            pay(params);
        } catch (Exception e) {
            showLog("game call sdkPay error");
            e.printStackTrace();
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkPay(null);
            }
        }
    }

    private void pay(final HashMap<String, Object> params) {
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkPay(null);
            }
            return;
        }
        // The order is built before posting, so a level that is not a whole number reaches
        // sdkPay's catch and the game gets sdkPay(null).
        final PayOrderInfo payOrderInfo = getPayInfo(params);
        // Only the buy call is posted to the main looper. The order is built on the caller's
        // thread before posting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLog("start sdk pay");
                BnQdSDK.getInstance().buy(mActivity, payOrderInfo, new ICallBack() {
                    @Override
                    public void result(int code, JSONObject data) {
                        try {
                            data.put("code",code);
                            if (bnEngineCallBack != null) {
                                bnEngineCallBack.sdkPay(data.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (bnEngineCallBack != null) {
                                bnEngineCallBack.sdkPay(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the payload's snake_case keys onto PayOrderInfo. String fields missing from the payload
     * stay null, and the two levels default to -1. A key present as JSON null becomes the text
     * "null", not null, because String.valueOf is applied to JSONObject.NULL.
     */
    private PayOrderInfo getPayInfo(HashMap<String, Object> params) {
        String orderId = null;
        String roleId = null;
        String roleName = null;
        String serverId = null;
        String serverName = null;
        String productMoney = null;
        String productCount = null;
        String productName = null;
        String productType = null;
        String productId = null;
        String desc = null;
        String rate = null;
        int roleLevel = -1;
        int vipLevel = -1;
        if (params.containsKey("cp_order_id")) {//订单号
            orderId = String.valueOf(params.get("cp_order_id"));
        }
        if (params.containsKey("role_id")) {
            roleId = String.valueOf(params.get("role_id"));
        }
        if (params.containsKey("role_name")) {
            roleName = String.valueOf(params.get("role_name"));
        }
        if (params.containsKey("server_id")) {
            serverId = String.valueOf(params.get("server_id"));
        }
        if (params.containsKey("server_name")) {
            serverName = String.valueOf(params.get("server_name"));
        }
        // The payload key amount is held in productMoney and set through setAmount.
        if (params.containsKey("amount")) {
            productMoney = String.valueOf(params.get("amount"));
        }

        if (params.containsKey("product_count")) {
            productCount =  String.valueOf(params.get("product_count"));
        }

        if (params.containsKey("product_name")) {
            productName = String.valueOf(params.get("product_name"));
        }
        if (params.containsKey("product_type")) {
            productType = String.valueOf(params.get("product_type"));
        }
        if (params.containsKey("product_id")) {
            productId = String.valueOf(params.get("product_id"));
        }
        if (params.containsKey("desc")) {
            desc = String.valueOf(params.get("desc"));
        }
        if (params.containsKey("rate")) {
            rate = String.valueOf(params.get("rate"));
        }
        // role_level and vip_level must be whole numbers or digit strings: 30 or "30" give 30,
        // while 30.0 becomes "30.0" and throws NumberFormatException, which fails the pay call.
        if (params.containsKey("role_level")) {
            roleLevel = Integer.parseInt(String.valueOf(params.get("role_level")));
        }
        if (params.containsKey("vip_level")) {
            vipLevel = Integer.parseInt(String.valueOf(params.get("vip_level")));
        }
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCpOrderID(orderId);
        payOrderInfo.setRoleID(roleId);
        payOrderInfo.setRoleName(roleName);
        payOrderInfo.setRoleLevel(roleLevel);
        payOrderInfo.setVipLevel(vipLevel);
        payOrderInfo.setServerID(serverId);
        payOrderInfo.setServerName(serverName);
        payOrderInfo.setAmount(productMoney);
        payOrderInfo.setProductCount(productCount);
        payOrderInfo.setProductName(productName);
        payOrderInfo.setProductType(productType);
        payOrderInfo.setProductID(productId);
        payOrderInfo.setDesc(desc);
        payOrderInfo.setRate(rate);
        return payOrderInfo;
    }

    /**
     * Copies every key into params as sdkPay does, but logs nothing on entry.
     */
    public void sdkDownload(String json) {//下载应用
        try {
            JSONObject jsonObject = new JSONObject(json);
            final HashMap<String, Object> params = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jsonObject.get(key));
            }
            download(params);
        } catch (Exception e) {
            showLog("game call sdkDownload error");
            e.printStackTrace();
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkDownload(null);
            }
        }
    }

    /**
     * Unlike pay, the request is not posted; easyDownload is called on the caller's thread.
     */
    private void download(final HashMap<String, Object> params) {
        if (mActivity == null) {
            if (bnEngineCallBack != null) {
                bnEngineCallBack.sdkDownload(null);
            }
            return;
        }
        showLog("start sdk download");
        BnQdSDK.getInstance().easyDownload(mActivity, params, new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                try {
                    data.put("code",code);
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkDownload(data.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bnEngineCallBack != null) {
                        bnEngineCallBack.sdkDownload(null);
                    }
                }
            }
        });
    }
}
