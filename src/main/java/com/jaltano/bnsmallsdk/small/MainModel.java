/*
 * Sends the SDK's signed server requests for init, ads, saved game data, server time, orders,
 * products, the user record and purchase notices, and downloads files. Each request method reads
 * identity values such as uid, app id and channel from the BnSmallManager singleton at call time,
 * and device fields from DeviceInfoManager. It fills a fresh parameter map, adds a sign from
 * getSign over that map, and sends it through the builder from BaseModel. The replies are turned
 * into small per-call callback interfaces where 1 means success, and most failures report 0.
 * easyDownload keeps each download in a file named after the hash of its URL and reuses a file
 * whose size already matches.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BaseCallBack;
import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Has no fields of its own, so calls share no state here; values set later in BnSmallManager or
 * DeviceInfoManager are picked up by the next request without any reset.
 */
public class MainModel extends BaseModel {

    /**
     * 请求init的数据
     * @param initCallBack
     */
    public void init(final InitCallBack initCallBack) {
        BnSmallManager.getInstance().getContext();
        SmallLog.show("MainModel", "start to get init data");

        //uid
        String uid = BnSmallManager.getInstance().getUid();
        SmallLog.show("MainModel", "the uid is " + uid);
        // The uid, app id and channel are checked in that order, and the first empty one ends the
        // call with code 0, its localized text and null data, so no request is sent. initCallBack
        // is called on these early paths without the null check used in the HTTP callbacks below,
        // so callers must pass one.
        if(TextUtils.isEmpty(uid)) {
            initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }

        //appid
        String appid = BnSmallManager.getInstance().getAppId();
        SmallLog.show("MainModel", "the appId is " + appid);
        if(TextUtils.isEmpty(appid)) {
            initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        //channel
        String junhaiChannel = BnSmallManager.getInstance().getJunhaiChannel();
        SmallLog.show("MainModel", "the junhaiChannel is " + appid);
        if(TextUtils.isEmpty(junhaiChannel)) {
            initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), null);
            return;
        }

        // This map carries the device and version fields plus the channel. Every value must be put
        // before the sign line, because getSign only receives the entries present when it is
        // called.
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("uid", uid);
        pm.put("app_id", appid);
        pm.put("os", DeviceInfoManager.getInstance().getOS());
        pm.put("imei",DeviceInfoManager.getInstance().getIMEI());
        pm.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        pm.put("gv",BnSmallManager.getInstance().getGameVersion());
        pm.put("dn",DeviceInfoManager.getInstance().getDeviceName());
        pm.put("channel",junhaiChannel);
        pm.put("time", TimeUtil.unixTimeString());
        pm.put("osv",Build.VERSION.RELEASE);
        pm.put("sdkv",BnSmallManager.getInstance().getSdkVersion());
        pm.put("ad_id",BnSmallManager.getInstance().getAdid());
        pm.put("sa_gr",BnSmallManager.getInstance().sgVerision);
        pm.put("and_id",DeviceInfoManager.getInstance().getAndroidID());
        // When the SDK type is 2, the oaid key is left out entirely rather than sent empty, so the
        // set of signed keys differs between SDK types.
        if(BnSmallManager.getInstance().getSdkType() != 2) {
            pm.put("oaid", BnMiitHelper.getInstance().getOaid());
        }

        // The sign is computed over all entries put so far and is itself put last. A field added
        // below this line would be sent without being part of what getSign received.
        pm.put("sign", getSign(pm));

        // The same setRequestTime(2, true) and setTime(10) pair is used by most calls in this
        // class. The two persistence calls use setTime(30) instead.
        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doPost("https://api.sdk.example/light-game-api/initial", pm, new BnHttpCallBack<InitEntity>() {
                    @Override
                    public void onSuccess(InitEntity initEntity, int errCode, String errMsg) {
                        SmallLog.show("MainModel", "request init result success " + errCode);
                        if(initCallBack != null) {
                            // Success is reported as code 1 whatever errCode the server sent, and
                            // the server message is passed through unchanged.
                            initCallBack.result(1, errMsg, initEntity);
                        }
                    }

                    @Override
                    public void onError(InitEntity initEntity, int errCode, String errMsg) {
                        // The base onError runs first. The text for the caller then comes from
                        // getHttpErrorMsg, which is given both the code and the raw message.
                        super.onError(initEntity, errCode, errMsg);
                        SmallLog.show("MainModel", "request init result error " + errCode);
                        if(initCallBack != null) {
                            initCallBack.result(0, getHttpErrorMsg(errCode, errMsg), initEntity);
                        }
                    }
                });
    }

    /**
     * On success the code is 1 and data is the parsed entity. On failure the code is 0, and data
     * is null when validation stopped the call before any request was made.
     */
    public interface InitCallBack {
        void result(int code, String failMsg, InitEntity data);
    }

    /**
     * Fetches the ad list for one ad position. The uid, app id and position id are required; the
     * first empty one ends the call with code 0 through showAdCallBack, which is not null-checked
     * on those paths.
     */
    public void showAd(String adposId, final ShowAdCallBack showAdCallBack) {
        SmallLog.show("MainModel", "get show AD data start");

        //用户uid
        String uid = BnSmallManager.getInstance().getUid();
        if(TextUtils.isEmpty(uid)) {
            SmallLog.show("MainModel", "the uid is " + uid);
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }

        //appid
        String appid = BnSmallManager.getInstance().getAppId();
        if(TextUtils.isEmpty(appid)) {
            SmallLog.show("MainModel", "the appId is " + appid);
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        if(TextUtils.isEmpty(adposId)) {
            SmallLog.show("MainModel", "the adpos_id is " + appid);
            showAdCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), null);
            return;
        }

        // Unlike init, this map has no channel, imei, and_id or sa_gr entries, and it adds
        // adpos_id. The oaid rule for SDK type 2 is the same.
        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("uid", uid);
        pm.put("app_id", appid);
        pm.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        pm.put("os",  DeviceInfoManager.getInstance().getOS());
        pm.put("osv",  Build.VERSION.RELEASE);
        pm.put("sdkv",  BnSmallManager.getInstance().getSdkVersion());
        pm.put("gv", BnSmallManager.getInstance().getGameVersion());
        pm.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        pm.put("adpos_id", adposId);
        pm.put("time", TimeUtil.unixTimeString());
        if(BnSmallManager.getInstance().getSdkType() != 2) {
            pm.put("oaid", BnMiitHelper.getInstance().getOaid());
        }

        pm.put("sign", getSign(pm));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doPost("https://api.sdk.example/light-game-api/ads/obtain-v2", pm, new BnHttpCallBack<List<AdObtainV2Entity>>() {
                    @Override
                    public void onSuccess(List<AdObtainV2Entity> adObtainV2Entity, int errCode, String errMsg) {
                        if(showAdCallBack != null) {
                            showAdCallBack.result(1, errMsg, adObtainV2Entity);
                        }
                    }

                    @Override
                    public void onError(List<AdObtainV2Entity> adObtainV2Entity, int errCode, String errMsg) {
                        super.onError(adObtainV2Entity, errCode, errMsg);
                        if(showAdCallBack != null) {
                            // On error the raw errCode is passed on instead of 0, so callers of
                            // showAd cannot treat every non-1 code the same way they can with the
                            // other callbacks here.
                            showAdCallBack.result(errCode, errMsg, adObtainV2Entity);
                        }
                    }
                });
    }

    public interface ShowAdCallBack {
        void result(int code, String msg, List<AdObtainV2Entity> data);
    }

    /**
     * Uploads a caller string to the persistence endpoint. If saveCallBack is null, the whole call
     * does nothing, because there would be nowhere to report the result.
     */
    public void saveDataTosService(String data, final SaveCallBack saveCallBack) {
        if(saveCallBack == null) {
            return;
        }

        //用户uid
        String uid = BnSmallManager.getInstance().getUid();
        if(TextUtils.isEmpty(uid)) {
            SmallLog.show("MainModel", "the uid is " + uid);
            saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid));
            return;
        }

        //appid
        String appid = BnSmallManager.getInstance().getAppId();
        if(TextUtils.isEmpty(appid)) {
            SmallLog.show("MainModel", "the appId is " + appid);
            saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid));
            return;
        }

        // An empty data string is rejected before signing, so an empty payload is never uploaded.
        if(TextUtils.isEmpty(data)) {
            SmallLog.show("MainModel", "the data is null");
            saveCallBack.result(0, UIManager.getText(BnR.string.bn_tips_data_null));
            return;
        }

        // Only uid, app_id, data and time are sent and signed; no device fields are included.
        Map<String, Object> pm = new HashMap<>();
        pm.put("uid", uid);
        pm.put("app_id", appid);
        pm.put("data", data);
        pm.put("time", TimeUtil.unixTimeString());

        pm.put("sign", getSign(pm));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(30)
                .build()
                .doPost("https://api.sdk.example/light-game-api/date-persistence", pm, new BnHttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o, int errCode, String errMsg) {
                        // A transport success is not enough: only errCode 1 from the server counts
                        // as saved. Any other code is reported as 0 with the server's message, so
                        // errCode 3 becomes (0, msg).
                        if(errCode == 1) {
                            saveCallBack.result(errCode, errMsg);
                        }else {
                            saveCallBack.result(0, errMsg);
                        }
                    }

                    @Override
                    public void onError(Object o, int errCode, String errMsg) {
                        super.onError(o, errCode, errMsg);
                        saveCallBack.result(0, getHttpErrorMsg(errCode, errMsg));
                    }
                });
    }

    public interface SaveCallBack {
        void result(int code, String msg);
    }

    /**
     * Loads the string stored by saveDataTosService. A null putCallBack makes the call a no-op,
     * and the uid and app id are validated the same way as in the save path.
     */
    public void getDataFromService(boolean needRetry, final PutCallBack putCallBack) {
        if(putCallBack == null) {
            return;
        }

        //用户uid
        String uid = BnSmallManager.getInstance().getUid();
        if(TextUtils.isEmpty(uid)) {
            SmallLog.show("MainModel", "the uid is " + uid);
            putCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }

        //appid
        String appid = BnSmallManager.getInstance().getAppId();
        if(TextUtils.isEmpty(appid)) {
            SmallLog.show("MainModel", "the appId is " + appid);
            putCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        // needRetry only changes the first argument of setRequestTime, from 2 to -2. How the
        // builder reads that value is up to the builder.
        int requestType = 2;
        if(needRetry) {
            requestType = -2;
        }

        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("uid", uid);
        pm.put("app_id", appid);
        pm.put("time", TimeUtil.unixTimeString());
        // The sign here covers just uid, app_id and time, because those are the only entries put
        // before it.
        pm.put("sign", getSign(pm));

        getBnHttpBuilder()
                .setRequestTime(requestType, true)
                .setTime(30)
                .build()
                .doGet("https://api.sdk.example/light-game-api/date-persistence", pm, new BnHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String data, int errCode, String errMsg) {
                        // A reply with code 1 but empty data is treated as a failure. Callers
                        // therefore see code 1 only together with non-empty data, and errCode 1
                        // with empty data yields (0, msg, data).
                        if(errCode == 1 && !TextUtils.isEmpty(data)) {
                            putCallBack.result(errCode, errMsg, data);
                        }else {
                            putCallBack.result(0, errMsg, data);
                        }
                    }

                    @Override
                    public void onError(String data, int errCode, String errMsg) {
                        super.onError(data, errCode, errMsg);
                        // After a transport error, data is always null here, even if the base
                        // callback had a value.
                        putCallBack.result(0, getHttpErrorMsg(errCode, errMsg), null);
                    }
                });
    }

    /**
     * errCode is 1 only when data is non-empty. data is null after validation or transport
     * failures, and it may hold the server's value when the server rejected the request.
     */
    public interface PutCallBack {
        void result(int errCode, String errMsg, String data);
    }

    //获取服务端时间的回调
    public interface GetServiceCaallBack {
        /**
         * Code 1 carries the parsed entity. Code 0 from a server rejection may still carry
         * whatever entity was parsed, and it is null after a transport error.
         */
        void result(int code, String msg, ServiceTimeEntity data);
    }

    /**
     * 获取服务端时间
     * @param getServiceCaallBack
     */
    public void getServiceTime(final GetServiceCaallBack getServiceCaallBack) {
        //appid
        String appid = BnSmallManager.getInstance().getAppId();
        // No uid is read, so this call does not depend on one being set; only the app id is
        // required. Unlike the later null checks, getServiceCaallBack is called here without one.
        if(TextUtils.isEmpty(appid)) {
            SmallLog.show("MainModel", "the appId is " + appid);
            getServiceCaallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }


        Map<String, Object> pm = new HashMap<String, Object>();
        pm.put("app_id", appid);
        pm.put("time", TimeUtil.unixTimeString());
        pm.put("sa_gr", BnSmallManager.getInstance().sgVerision);

        pm.put("sign", getSign(pm));
        // setRequestTime is not called here, unlike the other requests, so whatever the builder
        // does without it applies.
        getBnHttpBuilder().setTime(10)
                .build()
                .doGet("https://api.sdk.example/light-game-api/service-time", pm, new BnHttpCallBack<ServiceTimeEntity>() {

                    @Override
                    public void onSuccess(ServiceTimeEntity serviceTimeEntity, int errCode, String errMsg) {
                        // As with the save path, only errCode 1 from the server is passed through
                        // as success; any other code becomes 0.
                        if(errCode == 1) {
                            if(getServiceCaallBack != null) {
                                getServiceCaallBack.result(errCode, errMsg, serviceTimeEntity);
                            }
                        }else {
                            if(getServiceCaallBack != null) {
                                getServiceCaallBack.result(0, errMsg, serviceTimeEntity);
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceTimeEntity serviceTimeEntity, int errCode, String errMsg) {
                        super.onError(serviceTimeEntity, errCode, errMsg);
                        if(getServiceCaallBack != null) {
                            getServiceCaallBack.result(0, getHttpErrorMsg(errCode, errMsg), null);
                        }
                    }
                });
    }

    /**
     * Code 1 on success with the order entity, or 0 with a message from getHttpErrorMsg and
     * whatever entity the error path received.
     */
    public interface RequestOrderCallBack {
        void result(int code, String failMsg, OrderEntity data);
    }

    /**
     * [下单]
     * @param payType
     * @param payOrderInfo
     * @param callBack
     */
    public void requestOrderInfo(String payType, PayOrderInfo payOrderInfo, final RequestOrderCallBack callBack){
        // Creates an order on the server. None of the fields are validated here: empty identity
        // values are sent as they are, and payOrderInfo must be non-null because its getters are
        // called directly.
        SmallLog.showText("MainModel","start requestOrderInfo");

        final HashMap<String,Object> params = new HashMap<String,Object>();

        //用户id
        params.put("uid", BnSmallManager.getInstance().getUid());
        //游戏id
        params.put("app_id", BnSmallManager.getInstance().getAppId());
        //设备id
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        //手机系统(anroid,ios,web)
        params.put("os",  DeviceInfoManager.getInstance().getOS());
        //操作系统版本
        params.put("osv",  Build.VERSION.RELEASE);
        //sdk版本
        params.put("sdkv",  BnSmallManager.getInstance().getSdkVersion());
        //游戏版本号
        params.put("gv", BnSmallManager.getInstance().getGameVersion());
        //手机品牌
        params.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        //游戏区服ID
        params.put("server", payOrderInfo.getServerID());
        //CP服订单Id
        params.put("cp_trade_sn", payOrderInfo.getCpOrderID());
        //结果回调url
        params.put("notify_url", payOrderInfo.getNotifyUrl());
        //渠道id
        params.put("channel", BnSmallManager.getInstance().getJunhaiChannel());
        //支付渠道(支付类型)
        params.put("pay_type", payType);
        //计费号
        params.put("commodity_id", payOrderInfo.getProductID());
        //商品名称
        params.put("commodity", payOrderInfo.getProductName());
        //金额
        params.put("money", payOrderInfo.getAmount());
        //角色id
        params.put("role_id", payOrderInfo.getRoleID());
        //角色名称
        params.put("role_name", payOrderInfo.getRoleName());
        //imei
        params.put("imei",DeviceInfoManager.getInstance().getIMEI());
        //时间戳
        params.put("time",TimeUtil.unixTimeString());

        // Every order field is put before this line, so the sign covers all of them, including the
        // CP order id, the amount and the notify URL.
        params.put("sign",getSign(params));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doPost("https://api.sdk.example/light-game-api/unified-order", params, new BnHttpCallBack<OrderEntity>() {
                    @Override
                    public void onSuccess(OrderEntity entity, int code, String msg) {
                        SmallLog.showText("MainModel","request requestOrderInfo success");
                        if(callBack != null) {
                            // Success is reported as 1 regardless of the code the base callback
                            // supplied.
                            callBack.result(1, msg, entity);
                        }
                    }

                    @Override
                    public void onError(OrderEntity entity, int code, String msg) {
                        super.onError(entity, code, msg);
                        SmallLog.showText("MainModel","request requestOrderInfo fail , code : "+code+" , msg : "+msg);
                        if(callBack != null){
                            callBack.result(0,getHttpErrorMsg(code,msg),entity);
                        }
                    }
                });
    }

    public interface ProductListCallBack {
        void result(int code,String failMsg,ProductInfo data);
    }

    /**
     * Fetches the product list with no validation of the identity values, which are sent as they
     * are. The result is also cached in the ProductInfo singleton.
     */
    public void getProductList(final ProductListCallBack callBack){

        SmallLog.showText("MainModel","start getProductList");

        HashMap<String,Object> params = new HashMap<String,Object>();

        //游戏版本
        params.put("gv", BnSmallManager.getInstance().getGameVersion());
        //用户ID
        params.put("uid",BnSmallManager.getInstance().getUid());
        //sdk版本
        params.put("sdkv",BnSmallManager.getInstance().getSdkVersion());
        //时间戳
        params.put("time",TimeUtil.unixTimeString());
        //应用ID
        params.put("app_id",BnSmallManager.getInstance().getAppId());
        //渠道
        params.put("channel",BnSmallManager.getInstance().getJunhaiChannel());
        //操作系统
        params.put("os", DeviceInfoManager.getInstance().getOS());
        //签名
        params.put("sign",getSign(params));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doPost("https://api.sdk.example/light-game-api/get-currency", params, new BnHttpCallBack<ProductInfo>() {
                    @Override
                    public void onSuccess(ProductInfo entity, int code, String msg) {
                        SmallLog.showText("MainModel","request getProductList success");
                        // The reply is handed to ProductInfo's shared instance before the caller
                        // is notified, so code run from the callback can already use
                        // ProductInfo.getInstance().
                        ProductInfo.getInstance().setProductInfo(entity);
                        if(callBack != null) {
                            callBack.result(1, msg, entity);
                        }
                    }

                    @Override
                    public void onError(ProductInfo entity, int code, String msg) {
                        super.onError(entity, code, msg);
                        SmallLog.showText("MainModel","request getProductList fail , code : "+code+" , msg : "+msg);
                        if(callBack != null){
                            callBack.result(0,getHttpErrorMsg(code,msg),entity);
                        }
                    }
                });
    }

    public interface GetUserRecordInfoCallBack {
        void result(int code,String failMsg,JSONObject json);
    }

    /**
     * Fetches the user record by parsing the raw JSON reply itself instead of using a typed
     * callback. Only uid and app_id are signed, and no time stamp is sent. Every result is
     * delivered on the main thread.
     */
    public void getUserRecordInfo(final GetUserRecordInfoCallBack callBack){
        SmallLog.showText("MainModel","start getUserRecordInfo");

        HashMap<String,Object> params = new HashMap<String,Object>();

        params.put("uid",BnSmallManager.getInstance().getUid());
        params.put("app_id",BnSmallManager.getInstance().getAppId());
        params.put("sign",getSign(params));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doGet("https://api.sdk.example/light-game-api/renew/user-record", params, new BaseCallBack() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response body can only be read once. It is read here, before the hop
                        // to the main thread, and captured as final so the Runnable can use it.
                        final String body = response.body().string();

                        // Posting to the main looper makes callBack run on the UI thread,
                        // whichever thread onResponse was called on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject json = new JSONObject(body);
                                    // ret defaults to 0 when missing, so a reply without ret
                                    // counts as a failure. msg falls back to a fixed failure text
                                    // when it is absent.
                                    int code =  json.optInt("ret",0);
                                    String msg = json.optString("msg","获取订阅信息失败");

                                    if(code == 1){
                                        SmallLog.showText("MainModel","getUserRecordInfo success , data : "+json);
                                        JSONObject jsonContent = json.optJSONObject("content");
                                        // A success without a content object still yields an empty
                                        // JSONObject. Every path that calls back passes a non-null
                                        // json, so callers need no null check.
                                        if(jsonContent != null){
                                            callBack.result(1,msg,jsonContent);
                                        }else{
                                            callBack.result(1,msg,new JSONObject());
                                        }
                                    }else {
                                        callBack.result(0,msg,new JSONObject());
                                    }

                                }catch (Exception e){
                                    // Any exception inside the parsing block, including a body
                                    // that is not JSON, is reported as code 0 with a fixed
                                    // parse-error text.
                                    e.printStackTrace();
                                    callBack.result(0,"数据解析异常",new JSONObject());
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object entity, int code, String msg) {

                    }

                    @Override
                    public void onError(Object entity, int code,final String message) {

                        // Errors are posted to the main thread as well, so callBack sees one
                        // thread for both success and failure.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.result(0, message,new JSONObject());
                            }
                        });
                    }
                });
    }

    public interface SendNotifyCallBack {
        void result(int code,String failMsg);
    }

    /**
     * Posts purchase details to a URL the caller supplies, not to a fixed endpoint. The sign
     * covers the token, package name, product id, order id and app id, and no time stamp is added.
     */
    public void sendNotifyUrl(String url,String token,String productId,String orderId,final SendNotifyCallBack callBack){

        SmallLog.showText("MainModel","start sendNotifyUrl");

        // The package name is read from the application context of the context held by
        // BnSmallManager, so that context must already be set.
        String packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();

        HashMap<String,Object> params = new HashMap<>();

        params.put("token",token);
        params.put("packageName",packageName);
        params.put("productId",productId);
        params.put("orderId",orderId);
        params.put("app_id",BnSmallManager.getInstance().getAppId());
        params.put("sign",getSign(params));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doPost(url, params, new BnHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String s, int code, String msg) {
                        SmallLog.showText("MainModel","request sendNotifyUrl success");
                        if(callBack != null){
                            // Success is reported as 1, and the server's reply string is not
                            // passed to the caller.
                            callBack.result(1,msg);
                        }
                    }

                    @Override
                    public void onError(String s, int code, String msg) {
                        super.onError(s, code, msg);
                        SmallLog.showText("MainModel","request sendNotifyUrl fail , code : "+code+" , msg : "+msg);
                        if(callBack != null){
                            callBack.result(0,getHttpErrorMsg(code,msg));
                        }
                    }
                });
    }

    /**
     * Downloads url into a cached file and reports start, percent progress, complete or fail
     * through downloadListener. It uses a new BnHttpHelper.Builder directly rather than
     * getBnHttpBuilder, and it does not sign the request.
     */
    public void easyDownload(final String url, final DownloadListener downloadListener) {
        new BnHttpHelper.Builder().build().easyDownload(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(downloadListener != null) {
                    // The fail code here is 0, and the message appends the exception's own text
                    // after a fixed prefix.
                    downloadListener.fail(0, "网络请求错误，" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                int currentLoading = 0;
                File file = null;
                try {
                    // contentLength is -1 when the server sends no length, which affects both the
                    // cache check and the progress.
                    long total = response.body().contentLength();
                    file = getFile(url);
                    if (file != null && file.exists()) {
                        long fileLength = file.length();
                        // An existing file whose length equals the advertised length is reused,
                        // and the call returns without reading the body, but only when a listener
                        // is set; otherwise the download proceeds and the file is overwritten. A
                        // 500-byte leftover for a 4096-byte body is deleted and fetched again.
                        // With total -1, an existing file never matches.
                        if (fileLength == total) {//已经下载完成的文件
                            if (downloadListener != null) {
                                // The body is not read on this path, so the response is closed
                                // here to release it.
                                response.close();
                                downloadListener.complete(file.getAbsoluteFile() + "");
                                return;
                            }
                        }else{
                            file.delete();
                        }
                    }
                    if (downloadListener != null) {
                        // start receives the advertised total, which may be -1.
                        downloadListener.start(total);
                    }

                    is = response.body().byteStream();
                    long sum = 0;
                    // Opening the stream creates the file, or truncates any file already at this
                    // path, before the first chunk is written.
                    fos = new FileOutputStream(file);
                    int progress = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // This is the integer percent done. For example, 1024 of 4096 bytes gives
                        // 25. It stays 0 when the length is unknown (-1).
                        currentLoading = total > 0 ? (int) (sum * 1.0f / total * 100f) : 0;
                        // loading fires only when the integer percent changes, so it is called at
                        // most 100 times rather than once per 2048-byte chunk. A 4096-byte body
                        // read in two chunks reports 50 and then 100. A percent of 0 is never
                        // reported, and with an unknown length loading never fires.
                        if (progress != currentLoading) {
                            progress = currentLoading;
                            if (downloadListener != null) {
                                downloadListener.loading(progress);
                            }
                        }
                    }
                    // The output is flushed before complete is called, so the listener is not told
                    // the file is done until all buffered bytes are written.
                    fos.flush();
                    if (downloadListener != null) {
                        downloadListener.complete(file.getAbsoluteFile() + "");
                    }
                } catch (Throwable e) {
                    // Throwable is caught, so any error while opening, reading or writing ends in
                    // fail(0, ...) instead of escaping the HTTP callback. A partly written file is
                    // not removed here; the size check on the next download deletes it unless its
                    // length matches.
                    e.printStackTrace();
                    if (downloadListener != null) {
                        downloadListener.fail(0, "下载失败");
                    }
                } finally {
                    // Each stream is closed in its own try, so a failing close of the input still
                    // lets the output be closed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps a URL to a file in the app's external files directory named update, using the MD5 hash
     * of the URL as the file name, so the same URL keeps mapping to the same file. It returns null
     * when getExternalFilesDir gives null, the url is empty, or the hash comes back empty.
     */
    private File getFile(String url) {
        Context context = BnSmallManager.getInstance().getContext();
        File externalFilesDir = context.getExternalFilesDir("update");
        if (externalFilesDir != null && !TextUtils.isEmpty(url)) {
            String path = externalFilesDir.getPath();
            String fileName = HashUtils.md5(url);
            if (!TextUtils.isEmpty(fileName)) {
                return new File(path, fileName);
            }
        }
        return null;
    }
}
