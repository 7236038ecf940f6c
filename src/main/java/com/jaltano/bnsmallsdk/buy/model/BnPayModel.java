/*
 * Sends three payment requests to the backend: pay places an order, queryOrder fetches the order
 * list, and updateOrder reports that an order was delivered. Each method reads session values such
 * as uid and app id from the BnSmallManager singleton. If one is empty it returns early through
 * its callback with code 0. Otherwise it fills a parameter map, adds a sign computed from that
 * map, and posts it through the base model's HTTP builder. Replies arrive through the matching
 * callback interface. Order-list fields are first Base64-decoded and RC4-decrypted with the
 * manager's secret.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BnPayModel extends BaseModel {

    private void showLog(String log) {
        SmallLog.show("BnPayModel", log);
    }

    /**
     * 查询订单
     *
     * @param onQueryCallBack 回调
     */
    public void queryOrder(OnQueryCallBack onQueryCallBack) {
        queryOrder(null, onQueryCallBack);
    }

    /**
     * 查询订单
     *
     * @param bnOrderID        指定订单号
     * @param onQueryCallBack 回调
     */
    public void queryOrder(String bnOrderID, OnQueryCallBack onQueryCallBack) {

        // The uid is checked before the context, so when both are missing the uid message is the
        // one reported.
        String uid = BnSmallManager.getInstance().getUid();
        Context context = BnSmallManager.getInstance().getContext();
        showLog("the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            onQueryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        if (context == null) {
            onQueryCallBack.result(0, "获取上下文失败", null);
            return;
        }

        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            onQueryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("user_id", uid);
        paramsMap.put("app_id", appId);
        paramsMap.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        // The sign goes in last, so getSign receives a map holding exactly the three fields above;
        // any key added after this line would not be in that map.
        paramsMap.put("sign", getSign(paramsMap));

        // Each item of the returned list has four fields, and each is run through decodeOrder
        // before being handed to the caller.
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build().doPost("https://api.sdk.example/light-game-api/push-olog", paramsMap, new BnHttpCallBack<List<BnPayResultEntity>>() {
            @Override
            public void onSuccess(List<BnPayResultEntity> data, int code, String msg) {
                showLog("request init result success " + code);
                if (data != null && !data.isEmpty()) {
                    try {
                        // A new entity is built per item and given only the four decoded fields,
                        // so nothing else from the server's entity is carried over.
                        List<BnPayResultEntity> orderList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            BnPayResultEntity bnPayResultEntity = new BnPayResultEntity();
                            bnPayResultEntity.setC2(decodeOrder(data.get(i).getC2()));
                            bnPayResultEntity.setXl(decodeOrder(data.get(i).getXl()));
                            bnPayResultEntity.setD9(decodeOrder(data.get(i).getD9()));
                            bnPayResultEntity.setJe(decodeOrder(data.get(i).getJe()));
                            orderList.add(bnPayResultEntity);
                        }
                        // Success is reported as code 1 whatever code the server returned, along
                        // with the server's message.
                        onQueryCallBack.result(1, msg, orderList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (onQueryCallBack != null) {
                            onQueryCallBack.result(0, "订单解析异常", null);
                        }
                    }
                    return;
                }
                // A null or empty list is reported as code 0 with a fixed message, not as a
                // success with no orders.
                if (onQueryCallBack != null) {
                    onQueryCallBack.result(0, "获取订单列表为空", null);
                }
            }

            @Override
            public void onError(List<BnPayResultEntity> data, int code, String msg) {
                // After the base handling, the server message is forwarded with code 0 instead of
                // the server's code.
                super.onError(data, code, msg);
                showLog("query orders error " + code + " " + msg);
                if (onQueryCallBack != null) {
                    onQueryCallBack.result(0, msg, null);
                }
            }
        });
    }

    /**
     * Base64-decodes the string, then RC4-decrypts it with the manager's secret. If either step
     * throws, it logs and returns the input unchanged, so a value that cannot be decoded reaches
     * the caller as received.
     */
    private String decodeOrder(String order) {
        try {
            // Base64 解码
            byte[] bytes = Base64.decode(order, Base64.DEFAULT);
            // 进行RC4解码
            return RC4.decry_RC4(bytes, BnSmallManager.getInstance().getSecret());
        } catch (Exception e) {
            showLog("getServiceTime decode error " + e.getMessage());
            e.printStackTrace();
        }
        return order;
    }

    /**
     * 发货
     */
    public void updateOrder(String orderId, OnSendProductCallBack onSendProductCallBack) {
        // Without a callback the outcome could not be reported, so no request is made.
        if (onSendProductCallBack == null) {
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("send product, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            // The order id is echoed back so the caller can match the result to its order.
            onSendProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), orderId);
            return;
        }
        String uid = BnSmallManager.getInstance().getUid();
        showLog("the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            onSendProductCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("app_id", appId);
        paramsMap.put("uid", uid);
        paramsMap.put("order_sn", orderId);
        // The time is put before sign, so it is part of the map getSign receives.
        paramsMap.put("time", TimeUtil.unixTimeString());
        paramsMap.put("sign", getSign(paramsMap));

        // Success and error both forward the server's code and message with the same order id, so
        // the caller can tell them apart only by code.
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build().doPost("https://api.sdk.example/light-game-api/notify-order", paramsMap, new BnHttpCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> data, int code, String msg) {
                showLog("request send product result success " + code);
                onSendProductCallBack.result(code, msg, orderId);
            }

            @Override
            public void onError(List<String> data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("request send product result error " + code);
                onSendProductCallBack.result(code, msg, orderId);
            }
        });
    }

    /**
     * 支付
     */
    public void pay(String payType, BnPayRequestEntity bnPayRequestEntity, OnPayCallBack onPayCallBack) {
        if (onPayCallBack == null) {
            return;
        }
        // Every order field below is read through getOrderInfo, so a missing request or order info
        // is rejected before any other lookup.
        if (bnPayRequestEntity == null || bnPayRequestEntity.getOrderInfo() == null) {
            onPayCallBack.result(0, "获取下单参数错误", true, null);
            return;
        }

        // uid, app id and channel are checked in that order, and the first empty one decides the
        // message. Every local failure passes true as needOrderValidate.
        String uid = BnSmallManager.getInstance().getUid();
        showLog("the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), true, null);
            return;
        }

        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), true, null);
            return;
        }

        String channel = BnSmallManager.getInstance().getJunhaiChannel();
        showLog("the junhaiChannel is " + channel);
        if (TextUtils.isEmpty(channel)) {
            onPayCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), true, null);
            return;
        }

        // Worked example: an empty or null notify URL gives true, and any non-empty URL gives
        // false. The flag reaches the callback as needOrderValidate for both server replies.
        final boolean isNative = TextUtils.isEmpty(bnPayRequestEntity.getOrderInfo().getNotifyUrl());

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("app_id", appId);
        paramsMap.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        paramsMap.put("os", DeviceInfoManager.getInstance().getOS());
        paramsMap.put("osv", Build.VERSION.RELEASE);
        paramsMap.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        paramsMap.put("gv", BnSmallManager.getInstance().getGameVersion());
        paramsMap.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        paramsMap.put("server", bnPayRequestEntity.getOrderInfo().getServerID());
        paramsMap.put("cp_trade_sn", bnPayRequestEntity.getOrderInfo().getCpOrderID());
        // Put in the map even when empty; an empty value is what made isNative true above.
        paramsMap.put("notify_url", bnPayRequestEntity.getOrderInfo().getNotifyUrl());
        paramsMap.put("channel", channel);
        paramsMap.put("pay_type", payType);
        paramsMap.put("commodity_id", bnPayRequestEntity.getOrderInfo().getProductID());
        paramsMap.put("commodity", bnPayRequestEntity.getOrderInfo().getProductName());
        paramsMap.put("money", bnPayRequestEntity.getOrderInfo().getAmount());
        paramsMap.put("role_id", bnPayRequestEntity.getOrderInfo().getRoleID());
        paramsMap.put("role_name", bnPayRequestEntity.getOrderInfo().getRoleName());
        paramsMap.put("imei", DeviceInfoManager.getInstance().getIMEI());
        paramsMap.put("time", TimeUtil.unixTimeString());
        paramsMap.put("ad_id", BnSmallManager.getInstance().getAdid());
        paramsMap.put("and_id", DeviceInfoManager.getInstance().getAndroidID());
        // With SDK type 2 the oaid key is never added, so it is absent from both the request and
        // the map passed to getSign.
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            paramsMap.put("oaid", BnMiitHelper.getInstance().getOaid());
        }
        // Computed after every other put, so all keys above, including oaid when present, are in
        // the map it receives.
        paramsMap.put("sign", getSign(paramsMap));

        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build().doPost("https://api.sdk.example/light-game-api/unified-order", paramsMap, new BnHttpCallBack<BnOrderResultEntity>() {
            @Override
            public void onSuccess(BnOrderResultEntity data, int code, String msg) {
                showLog("request init result success " + code);
                // Whatever order data the reply carried is stored on the caller's own request
                // entity. The same entity is handed back, keeping the original order info together
                // with the server's answer.
                bnPayRequestEntity.setBnOrderResultEntity(data);
                onPayCallBack.result(code, msg, isNative, bnPayRequestEntity);
            }

            @Override
            public void onError(BnOrderResultEntity data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("request init result error " + code);
                // The error path stores its data and reports in the same way as success, so only
                // code distinguishes the two.
                bnPayRequestEntity.setBnOrderResultEntity(data);
                onPayCallBack.result(code, msg, isNative, bnPayRequestEntity);
            }
        });

    }

    public interface OnQueryCallBack {
        void result(int code, String msg, List<BnPayResultEntity> orderList);
    }

    public interface OnSendProductCallBack {
        void result(int code, String msg, String orderId);
    }

    /**
     * needOrderValidate is true for every local validation failure and otherwise equals isNative
     * from pay.
     */
    public interface OnPayCallBack {
        void result(int code, String msg, boolean needOrderValidate, BnPayRequestEntity bnPayRequestEntity);
    }

}
