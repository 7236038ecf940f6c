/*
 * Acts as the game-facing entry point of the SDK, and runs in a fixed order: sdkInit, the
 * permission request (onRequestRunPermission) when needed, then initData. sdkInit sets up the base
 * environment once and finishes its second phase only after permission is granted. initData asks
 * the server for init data, handles any update prompt, starts the function SDKs and, for sdkType
 * 0, the channel and real-name check before answering the game. The other methods send ads,
 * sharing, vibration, save data, payment, shop, server time and exit to their managers and wrap
 * each answer as a JSONObject for ICallBack. Activity lifecycle calls are passed to the channel
 * adapter and the ad statistics SDK, and foreground/background changes are tracked to report
 * offline time.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.utils.DeviceUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.buy.BnPaySdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.manager.BuyManager;
import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.channel.BnChannelAdapter;
import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.push.FirebaseMessagManager;
import com.jaltano.bnsmallsdk.share.BnShareDialogFragment;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.WxShareHelper;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.share.facebook.FbShareManager;
import com.jaltano.bnsmallsdk.shopping.BnShoppingManager;
import com.jaltano.bnsmallsdk.shopping.OnOpenShopListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.statistics.FacebookAnalytics;
import com.jaltano.bnsmallsdk.statistics.GoogleAnalytics;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.AESUtils;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyName;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyNameImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BnSmallController extends BnStatisticsController {

    /**
     * Moves only forward. It goes 0→1 when permission is known to be granted (in settingPre or
     * onRequestRunPermission) and 1→2 when sdkInit runs the second phase. compareAndSet makes each
     * step happen at most once. initData refuses to start while this is still 0.
     */
    private AtomicInteger sdkPreState = new AtomicInteger(0); // 0:初始 1:权限配置完成 2:进行Sdk初始化
    /**
     * Set to true by the first sdkInit call, so the base configuration block runs once even if
     * sdkInit is called again.
     */
    private AtomicBoolean sdkInitState = new AtomicBoolean(false); // 是否进行了初始化配置
    /**
     * A plain int, not atomic. initData sets it to 1, requestInitData sets it to 2 on any server
     * answer, and callbackError resets it to 0. Ads and sharing need 2; onResume and onStop only
     * check that it is above 0.
     */
    private int smallState = 0; // 0:初始 1:正在初始化 2:初始化完成
    /**
     * Holds the Vibrator last used by shake so that stopShake can cancel it. It is null when
     * nothing is vibrating through this class.
     */
    private Vibrator vibrator;

    private static final String NO_FUNCTION_HINT = "bnAdSdk no function";

    private void showLog(String msg){
        SmallLog.show("BnSmallController", msg);
    }

    /**
     * Sets the inherited sdkType to 0 and copies it into BnSmallManager, so code that reads
     * getSdkType() there (such as buy) sees the same value.
     */
    public void initSdkType(){
        sdkType = 0;
        BnSmallManager.getInstance().setSdkType(sdkType);
        showLog("init sdk type " + sdkType);
    }

    /***
     * sdk初始化
     */
    public void sdkInit(final Context context) {
        // Runs in two phases. The base configuration is guarded by sdkInitState. The pre
        // configuration runs only once sdkPreState has reached 1, so if permission was not yet
        // granted, sdkInit must be called again after the grant to finish the second phase.
        showLog("sdk init " + sdkType+sdkInitState+sdkPreState);
        // 基础环境配置
        if(sdkInitState.compareAndSet(false, true)) {
            showLog("sdk init base configure");
            ToastUtils.init(context.getApplicationContext());
            DeviceInfoManager.init(context);
            SharePreUtils.init(context.getApplicationContext());
            BnSmallManager.getInstance().setDataFromManifest(context);
            BuglyUtils.init(context.getApplicationContext());
            // For sdkType 2 the context is cast to Activity for BuyModel and
            // FirebaseMessagManager, so the caller must pass an Activity in that case or the cast
            // throws.
            if(sdkType == 0){
                BnChannelSdkManager.getInstance().init();
            }else if(sdkType == 2){
                BuyModel.getInstance().init((Activity) context);
                GoogleAnalytics.getInstance().init(context);
                FacebookAnalytics.getInstance().init(context);
                FirebaseMessagManager.getInstance().init((Activity)context);
                // After a 5000 ms delay on the main thread, queries the Google Play order list and
                // the user record. The record callback is empty, so its result is ignored.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    GooglePlayManager.getInstance().queryOrderList();
                    new MainModel().getUserRecordInfo((state, msg, recordInfoEntity) -> {

                    });
                }, 5000);
            }
        }

        // 等待权限授权完成
        settingPre();
        // Only the call that wins the 1→2 switch runs this block. Later calls skip it, and calls
        // made while the state is 0 skip it too.
        if(sdkPreState.compareAndSet(1, 2)) {
            // 权限申请完成后进行配置
            showLog("sdk init pre configure");
            BnSmallManager.getInstance().init(context);
            BuglyUtils.setUid();
            BnQueueFileManager.getInstance().init();
            BnPerCacheManager.getInstance().init();
            BnSmallManager.getInstance().getFirstTime();
        }
    }

    /***
     * 权限申请完成后进行的配置
     */
    private void settingPre(){
        // Acts only from state 0, so it never moves a state that has already advanced back to 1.
        if(sdkPreState.get() != 0){
            return;
        }

        // Devices below API 23 have no runtime permissions, so the state goes straight to 1.
        if(Build.VERSION.SDK_INT < 23) {
            sdkPreState.set(1);
            return;
        }

        // On newer devices the state stays 0 until PermissionManager reports the SDK permissions
        // as requested.
        if(PermissionManager.getInstance().isRequestSdkPermission()) sdkPreState.set(1);
    }

    /***
     * 初始化功能sdk
     */
    private void initFunctionSDK(){
        // Called only from requestInitData, after valid init data has arrived and no forced update
        // stopped the flow. Statistics is started with the current unix time.
        showLog("init child sdk function");

        // 统计sdk初始化
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());

        // 广告sdk初始化
        BnAdSDK.getInstance().init();

        // 分享sdk初始化
        BnShareSdk.getInstance().init();

        // 统计广告sdk初始化
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }

    /***
     * 申请手机权限
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack iCallBack) {
        showLog("sdk onRequestRunPermission");
        // Only a result state of 1 moves sdkPreState from 0 to 1. The game's callback always gets
        // PermissionManager's state and result unchanged, whether or not permission was granted.
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, (state, result)->{
            if(state == 1){
                showLog("sdk request permission success " + sdkPreState);
                sdkPreState.compareAndSet(0, 1);
            }
            iCallBack.result(state, result);
        });
    }

    /**
     * Shortcut that builds a new object holding only "msg".
     */
    public JSONObject setMsgToData(String msg){
        return setMsgToData(null, msg);
    }

    /**
     * Reuses jsonObj when one is given, so callers can first fill fields such as "extra" and then
     * add the message. "msg" is added only when it is non-empty, so setMsgToData(null, "") returns
     * an empty object. Exceptions are swallowed and the object is returned as it stands.
     */
    public JSONObject setMsgToData(JSONObject jsonObj, String msg) {
        try{
            if(jsonObj == null) jsonObj = new JSONObject();
            if(!TextUtils.isEmpty(msg)) {
                jsonObj.put("msg", msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObj;
    }

    /***
     * sdk数据初始化
     * @param initCallBack cp游戏侧 初始化回调，用以cp游戏开启
     */
    public void initData(ICallBack initCallBack){
        // Checks run in this order: permission, repeat call, then the OAID step. Without
        // permission the callback gets code 0 and smallState is left unchanged.
        if(sdkPreState.get() == 0){
            showLog("init error , no request permission");
            initCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_apply_permission)));
            return;
        }

        // Any non-zero state is rejected, including 1 while a request is still in flight. That
        // rejection is answered with result code 1, not 0.
        if(smallState != 0){
            showLog("init error , do not repeat init");
            getInitCallback(1, "请勿重复进行初始化", "", initCallBack);
            return;
        }
        // Set before the asynchronous request starts, so a second initData call during the request
        // is rejected.
        smallState = 1;

        if(sdkType != 2){
            BnMiitHelper.getInstance().init(
                    BnSmallManager.getInstance().getApplicationContext());
            // For any sdkType other than 2, the server request waits for BnMiitHelper's data
            // callback. The isSupportOaid flag it passes is not used.
            BnMiitHelper.getInstance().getData(
                    BnSmallManager.getInstance().getApplicationContext(),
                    isSupportOaid -> requestInitData(initCallBack));
        }else{
            requestInitData(initCallBack);
        }
    }

    private void requestInitData(ICallBack initCallBack){
        showLog("request init data from service");
        // The answer arrives asynchronously through MainModel.init.
        new MainModel().init((state, msg, initEntity) -> {
            showLog("init data result " + state + " " + msg);
            // Set to 2 for every answer. The failure paths then reset it to 0 through
            // callbackError. If updateSdk returns true, the flow stops with smallState at 2 and
            // initFunctionSDK not run.
            smallState = 2;
            if(state == 1) {
                if(initEntity == null){
                    // A success state with no entity is treated as a failure, which makes initData
                    // retryable.
                    callbackError("获取服务器数据失败", initCallBack);
                    return;
                }

                // Stored before the update check, so the received data is kept even when a forced
                // update ends the flow.
                BnDataManager.saveInitData(initEntity);

                // 更新判断
                if(updateSdk(state, initEntity, initCallBack)){
                    return;
                }

                initFunctionSDK();

                showLog("get init data success");
                // For sdkType 0 the success callback waits until the channel adapter has finished
                // init. For the other types it fires at once, with the server time as initTime.
                if(sdkType == 0){
                    initChannel(msg, initEntity, initCallBack);
                }else{
                    getInitCallback(1, msg, initEntity.getTime(), initCallBack);
                    afterInit();
                }
            }else {
                showLog("get init data error " + state);
                callbackError(msg, initCallBack);
            }
        });
    }

    /**
     * Acts only when the update block has state "1", and then shows the prompt through
     * BnSdkManager. It returns true, which stops init, only for update_type "1"; other types show
     * the prompt and init continues. The game is told "应用强制更新" with initState only when the
     * prompt's callback reports "1". Any exception is logged and returns false, so init goes on.
     */
    private boolean updateSdk(int initState, InitEntity initEntity, ICallBack initCallBack) {
        try {
            if (initEntity.getUpdate() != null) {
                InitEntity.Update update = initEntity.getUpdate();
                if ("1".equals(update.getState())) {
                    BnSdkManager.update(update.getUpdate_type(), update.getMsg(), update.getLink(), state->{
                        if ("1".equals(state)) {
                            JSONObject msgObject = setMsgToData("应用强制更新");
                            initCallBack.result(initState, msgObject);
                        }
                    });

                    if ("1".equals(update.getUpdate_type())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            showLog("show update dialog error, " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The channel adapter's state and result are ignored: once it calls back, success is always
     * reported and afterInit runs. Real-name verification starts only when the stored context is
     * an Activity. A verify result of 2 calls exit() and ends the process 500 ms later.
     */
    private void initChannel(String msg, InitEntity initEntity, ICallBack initCallBack){
        BnChannelAdapter.getInstance().init( (state, result) -> {
            getInitCallback(1, msg, initEntity.getTime(), initCallBack);
            afterInit();
            Context context = BnSmallManager.getInstance().getContext();
            if(context instanceof Activity) {
                BnVerifyName.getInstance().init(initEntity.getReal_name());
                BnVerifyName.getInstance().startVerifyName((Activity) context,
                        new BnVerifyNameImpl.OnVerifyNameListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(int state, String msg) {
                                if (state == 2) {
                                    exit();
                                    // The 500 ms gap lets exit() stop vibration and close
                                    // statistics before System.exit ends the process.
                                    new Handler().postDelayed(() -> System.exit(0), 500);
                                }
                            }
                        });
            }
        });
    }

    /***
     * 初始化数据获取异常回调
     */
    private void callbackError(String msg, ICallBack initCallBack){
        // 功能sdk未初始化，恢复为未初始化状态，可重新初始化
        smallState = 0;
        // Replaces the stored init data with BnDataManager's cached copy, then reports code 0 with
        // a null initTime.
        BnDataManager.saveInitData(BnDataManager.getInitCacheData());
        getInitCallback(0, msg, null, initCallBack);
    }

    /***
     * 初始化数据返回
     */
    private void getInitCallback(int state, String msg, String initTime, ICallBack initCallBack){
        // Builds the answer with msg, offline_time (StatisticsSdk's leave time for initTime, as a
        // string), uid, is_pad and app_id. If a put fails, the callback still gets the fields
        // added up to that point.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("msg", msg);
            jsonObject.put("offline_time", String.valueOf(StatisticsSdk.getInstance().getLeaveTime(initTime)));
            jsonObject.put("uid", BnSmallManager.getInstance().getUid());
            jsonObject.put("is_pad", BnSmallManager.getInstance().getIsPad());
            jsonObject.put("app_id", BnSmallManager.getInstance().getAppId());
        }catch (Exception e){
            showLog("setting init result jsonObj error " + e.getMessage());
            e.printStackTrace();
        }
        initCallBack.result(state, jsonObject);
    }

    /***
     * 初始化初始化成功回调最后所进行的配置
     */
    private void afterInit(){
        // Runs only after a successful init. It starts the leave timer used for offline time and
        // retries pending pay orders.
        StatisticsSdk.getInstance().leaveStart();
        BnPaySdk.getInstance().repairOrderFromInit();
    }

    /***
     * 加载广告
     * @param id 广告id
     * @param extra 请求广告时，使用的其他数据集合
     */
    public void loadingAd(String id, Map<String, Object> extra, ICallBack loadingAdCallBack){
        showLog("loading ad");

        // Before init is complete, the error answer repeats the ad id and the "extra" entry so the
        // game can match it to its request.
        if(smallState != 2){
            showLog("loading AD error, no init ");
            getErrorResultFromLoadingAd(id, extra, UIManager.getText(BnR.string.bn_tips_no_init), loadingAdCallBack);
            return;
        }

        // extra must be a HashMap or null, because any other Map type makes this cast throw. The
        // ad SDK's msg is dropped and only its JSONObject is passed on.
        BnAdSDK.getInstance().loadAd(id, (HashMap<String, Object>) extra, (state, msg, jsoObj)->{
            loadingAdCallBack.result(state, jsoObj);
        });
    }

    /**
     * Reads extra's "extra" entry as a String. If the value is not a String, the cast failure is
     * caught and extraText stays null.
     */
    private void getErrorResultFromLoadingAd(String id, Map<String, Object> extra, String msg, ICallBack loadingAdCallBack){
        String extraText = null;
        try {
            if (extra != null && extra.containsKey("extra")) {
                extraText = (String) extra.get("extra");
            }
        }catch (Exception e){
            e.printStackTrace();;
        }
        getErrorResultFromLoadingAd(id, extraText, msg, loadingAdCallBack);
    }

    /**
     * Always answers with code 0. org.json removes a key whose value is null, so a null extra
     * leaves no "extra" field in the result.
     */
    private void getErrorResultFromLoadingAd(String id, String extra, String msg, ICallBack loadingAdCallBack){
        JSONObject result = new JSONObject();
        try{
            result.put("msg", msg);
            result.put("ad_id", id);
            result.put("extra", extra);
        }catch (Exception e){
            showLog("get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }

        showLog("get load ad result data:" + result.toString());
        loadingAdCallBack.result(0, result);
    }

    /***
     * 播放广告
     * @param id 广告id
     * @param extra 播放广告时，使用的其他数据集合
     */
    public void showAd(String id, Map<String, Object> extra, ICallBack showAdCallBack){
        // Unlike loadingAd, this error answer carries only "msg", with no ad id.
        if(smallState != 2){
            showLog("show AD error, no init ");
            showAdCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }

        // The same HashMap-or-null rule as loadingAd applies to extra.
        BnAdSDK.getInstance().showAd(id, (HashMap<String, Object>) extra, (state, msg, jsoObj)->{
            showAdCallBack.result(state, jsoObj);
        });
    }

    /**
     * 打开分享
     * @param data 打开分享页面额外缴交，回调中的字段extra
     * @param shareCallBack 分享回调
     */
    public void share(String data, ICallBack shareCallBack){
        showLog("share");

        // sData carries the caller's data as "extra" in every error answer below.
        JSONObject sData = new JSONObject();
        try {
            sData.put("extra", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checks run in this order: sdkType 1 has no share function, init must be complete, init
        // data must exist, then sdkType 2 uses Facebook and the other types use the share dialog.
        if(sdkType == 1){
            showLog(NO_FUNCTION_HINT);
            shareCallBack.result(0, setMsgToData(sData, UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }

        if(smallState != 2){
            showLog("no finish init, can not share");
            shareCallBack.result(0, setMsgToData(sData, UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }

        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        if(initEntity == null){
            showLog("will open share view error, the initData is null ");
            shareCallBack.result(0, setMsgToData(sData, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }

        if(sdkType == 2){
            showLog("start Facebook Share");
            // The Facebook result's code is passed straight through, with type, msg and extra in
            // the object. If building that object fails, a page-error answer with code 0 is sent
            // instead.
            FbShareManager.getInstance().onFacebookShare((type, resultCode, extra, msg) -> {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", type);
                    jsonObject.put("msg", msg);
                    jsonObject.put("extra", extra);
                    shareCallBack.result(resultCode, jsonObject);
                }catch (Exception e){
                    showLog("will open share view error " + e.getMessage());
                    e.printStackTrace();
                    shareCallBack.result(0, setMsgToData(sData, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
                }

            });

            return;
        }

        // Empty when neither a WeChat nor a QQ share app id is configured.
        List<ShareViewEntity> dataList = getShareViewData();
        if(dataList.isEmpty()){
            showLog("will open share view error, the share list size is 0 ");
            shareCallBack.result(0, setMsgToData(sData, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }

        showLog("will open share view");
        try {
            // The stored context must be an Activity. A failed cast or a failure to show the
            // dialog is caught and answered with the page-error message and code 0.
            FragmentManager fragmentManager = ((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager();
            BnShareDialogFragment shareDialogFragment = new BnShareDialogFragment();
            shareDialogFragment.setData(data, dataList);
            shareDialogFragment.setOnShareLitsener((type, resultCode, extra, msg)->{
                JSONObject resultData = new JSONObject();
                try {
                    resultData.put("type", type);
                    resultData.put("msg", msg);
                    resultData.put("extra", extra);
                }catch (Exception e){
                    e.printStackTrace();
                }
                shareCallBack.result(resultCode, resultData);
            });
            shareDialogFragment.show(fragmentManager, "share");
        }catch (Exception e){
            showLog("will open share view error " + e.getMessage());
            e.printStackTrace();
            shareCallBack.result(0, setMsgToData(sData, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
        }
    }

    /**
     * Relies on share having already checked that init data is not null. With both app ids set it
     * returns four entries in type order 0, 1, 2, 3; with only the QQ id set it returns types 2
     * and 3.
     */
    private List<ShareViewEntity> getShareViewData(){
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        List<ShareViewEntity> shareViewData = new ArrayList<>();
        if(!TextUtils.isEmpty(initEntity.getWxshare_appid())){
            ShareViewEntity friends = new ShareViewEntity();
            friends.name = "微信";
            friends.type = 0;
            shareViewData.add(friends);

            ShareViewEntity circleFriends = new ShareViewEntity();
            circleFriends.name = "微信朋友圈";
            circleFriends.type = 1;
            shareViewData.add(circleFriends);
        }

        if(!TextUtils.isEmpty(initEntity.getQqshare_appid())){
            ShareViewEntity qq = new ShareViewEntity();
            qq.name = "QQ";
            qq.type = 2;
            shareViewData.add(qq);

            ShareViewEntity qZone = new ShareViewEntity();
            qZone.name = "QQZone";
            qZone.type = 3;
            shareViewData.add(qZone);
        }

        return shareViewData;
    }

    /**
     * 振动
     * @param millis 振动时长（毫秒），-1 时使用默认值
     * @param level 振动强度
     */
    public void shake(int millis, String level){
        // With sdkType 1 this does nothing and gives no callback.
        if(sdkType == 1){
            showLog(NO_FUNCTION_HINT);
            return;
        }

        // Example: shake(-1, "2") on API 26+ vibrates for 60 ms at Constant.VIBRATE_JUST.
        if(millis == -1){
            millis = 60;
        }
        try{
            // On API 26+ the level picks the amplitude: "1", "2" and "3" map to Constant values,
            // and any other level, including null, uses the default amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 按强度等级生成振动效果
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(
                        millis, "1".equals(level) ?  Constant.VIBRATE_WEAK : "2".equals(level) ?  Constant.VIBRATE_JUST :
                                "3".equals(level) ?  Constant.VIBRATE_STRONG : VibrationEffect.DEFAULT_AMPLITUDE);
                // Stored in the field so that stopShake, goAppToHome, exit and onDestroy can
                // cancel it.
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationEffect);
            }else{
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Before API 26 only the duration is used and level is ignored.
                vibrator.vibrate(millis);
            }
        }catch (Exception e){
            showLog("shake error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 取消振动
     */
    public void stopShake(){
        // Clears the field after cancelling, so a second call does nothing.
        try{
            if(vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 检测手机网络状态，结果通过回调返回
     */
    public void sdkNetworkState(Context context, ICallBack iCallBack){
        // The network is checked even when the callback is null. The result code is always 1, and
        // the actual answer is the "state" field, "1" or "0".
        boolean isNetworkState = DeviceUtils.isHaveNetwork(context.getApplicationContext());
        if(iCallBack != null){
            JSONObject jsonObj = new JSONObject();
            int state = isNetworkState ? 1 : 0;
            try {
                jsonObj.put("state", String.valueOf(state));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(1, jsonObj);
        }
    }

    /**
     * 保存游戏存档
     * @param data 存档数据
     */
    public void saveGameData(String data, ICallBack saveGameDataCallback) {
        // The manager's data argument is ignored, so the answer holds only the message.
        if(sdkType == 1){
            showLog(NO_FUNCTION_HINT);
            saveGameDataCallback.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }

        BnPerCacheManager.getInstance().saveGameData(data, (state, msg, data1)->{
            saveGameDataCallback.result(state, setMsgToData(msg));
        });
    }

    /**
     * 强制上传缓存游戏信息数据
     * @param data 保存的游戏信息json数据
     * @param forceCallBack 强制上传结果回调
     */
    public void forceUpGameData(String data, ICallBack forceCallBack){
        // There is no sdkType or init check here; the call goes straight to BnPerCacheManager.
        BnPerCacheManager.getInstance().forceUpGameData(data, (state, msg, data1)->{
            forceCallBack.result(state, setMsgToData(msg));
        });
    }

    /**
     * 获取游戏存档
     */
    public void getGameData(ICallBack getGameDataCallback) {
        // The answer carries both msg and the saved data under "data".
        if(sdkType == 1){
            showLog("bnAdSdk no share function");
            getGameDataCallback.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }

        BnPerCacheManager.getInstance().getGameData((state, msg, data)->{
            JSONObject result = new JSONObject();
            try{
                result.put("msg", msg);
                result.put("data", data);
            }catch (Exception e){
                e.printStackTrace();
            }
            getGameDataCallback.result(state, result);
        });
    }

    /**
     * 购买
     */
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack buyCallBack){
        // Reads sdkType from BnSmallManager rather than from the field. sdkType 2 hands the game's
        // callback to BuyManager unchanged. The other types use BnPaySdk and add the order fields
        // only on PAY_SUCCESS with a non-null result entity.
        if(BnSmallManager.getInstance().getSdkType() == 2){
            BuyManager.getInstance().buy(activity, orderInfo, buyCallBack);
        }else{
            showLog("pay start");
            BnPaySdk.getInstance().pay(orderInfo, (state, msg, payResultEntity)->{
                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("msg", msg);
                    if(state == BN_Constant.PAY_SUCCESS &&
                            payResultEntity != null) {
                        jsonObject.put("pay_bn_oid", payResultEntity.getC2());
                        jsonObject.put("pay_cp_oid", payResultEntity.getXl());
                        jsonObject.put("pay_pid", payResultEntity.getD9());
                        jsonObject.put("money", payResultEntity.getJe());
                    }
                }catch (Exception e){
                    showLog("pay error, joint result data error " + e.getMessage());
                    e.printStackTrace();
                }
                buyCallBack.result(state, jsonObject);
            });
        }
    }

    /**
     * 发货
     */
    public void sendProduct(Activity activity, String payData){
        showLog("will send product");
        // 保存
        try {
            showLog("save data from send product");
            // payData is stored locally before the server is told. A failure to store is logged
            // and does not stop the notification.
            BnPayOrderService.insertAll(activity.getApplicationContext(), payData);
        }catch (Exception e){
            showLog("send product save data error " + e.getMessage());
            e.printStackTrace();
        }

        // 发货通知
        BnPayModel bnPayModel = new BnPayModel();
        // On state 1 the stored row for the returned orderId is deleted. On any other state the
        // row stays stored.
        bnPayModel.updateOrder(payData, (state, msg, orderId)->{
            showLog("send product result " + state + " " + msg);
            if(state == 1) {
                try {
                    // 清理之前的保存数据
                    List<String> keys = new ArrayList<>();
                    keys.add(orderId);
                    BnPayOrderService.deleteOrder(activity, keys);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付回调
     */
    public void setOnRepairListener(OnRepairOrderListener repairOrderListener){
        // Passes the game's listener to BnPaySdk.repairOrder; no wrapping is done here.
        BnPaySdk.getInstance().repairOrder(repairOrderListener);
    }

    public interface InitCallBack{
        void result(int resultCode, String msg);
    }

    /**
     * Stops vibration before the parent class handles going to the background.
     */
    @Override
    public void goAppToHome() {
        // 停止震动
        stopShake();

        super.goAppToHome();
    }

    @Override
    public void backAppFromHome() {
        // Reports offline time before the parent class handles coming back.
        callbackTimeFromComeback(); // 回调回来的时间

        super.backAppFromHome();
    }

    /***
     * 从后台切回前台回调时长
     */
    private void callbackTimeFromComeback(){
        // Runs only when the game has set an offline listener. After the server time arrives, it
        // reports the leave time computed from it and restarts the leave timer. data is null when
        // the server request failed.
        if(StatisticsSdk.getInstance().getOnOfflineListener() == null) return;
        getServiceTimeFromSerivce((state, msg, data)-> {
            long offlineTime = StatisticsSdk.getInstance().getLeaveTime(data);
            StatisticsSdk.getInstance().callbackTimeFromComeback(offlineTime);
            StatisticsSdk.getInstance().leaveStart();
        });
    }

    /**
     * data is the decoded time text for sgVerision 0, the raw service_time for sgVerision 1, or
     * null when no time was obtained.
     */
    public interface GetServiceTimeCallBack{
        void result(int state, String msg, String data);
    }

    /**
     * Returns with no answer when the callback is null. sdkType 1 is answered as unsupported.
     */
    public void getServiceTime(ICallBack serviceTimeCallBack){
        if(serviceTimeCallBack == null) return;

        if(sdkType == 1){
            showLog("bnAdSdk no share function");
            serviceTimeCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }

        getServiceTimeFromSerivce((state, msg, data) -> {
            JSONObject jsonObject = new JSONObject();
            long time = 0;
            try {
                // sgVerision 1 needs an AES decode here. For any other sgVerision, or empty data,
                // time stays 0. If decoding or Long.valueOf throws, "time" is never put, so the
                // answer holds only msg.
                if(BnSmallManager.getInstance().sgVerision == 1) {
                    String clearData = AESUtils.decode(data);
                    if (!TextUtils.isEmpty(clearData)) {
                        time = Long.valueOf(clearData);
                    }
                }else if(BnSmallManager.getInstance().sgVerision == 0 && !TextUtils.isEmpty(data)) {
                    // deCodeTime has already turned the RC4 text into the plain seconds
                    time = Long.valueOf(data);
                }
                jsonObject.put("time", time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject = setMsgToData(jsonObject, msg);
            serviceTimeCallBack.result(state, jsonObject);
        });
    }

    /**
     * A time is passed on only for state 1 with a non-empty service_time. For sgVerision 0 it must
     * also decode successfully. Every other path answers with null data but the original state and
     * msg.
     */
    private void getServiceTimeFromSerivce(GetServiceTimeCallBack getServiceTimeCallBack) {
        new MainModel().getServiceTime((state, msg, serviceTimeEntity) -> {
            showLog("getServiceTime result " + state + " " + msg);
            if(state == 1 && !TextUtils.isEmpty(serviceTimeEntity.getService_time())) {
                if(BnSmallManager.getInstance().sgVerision == 0) {
                    if(deCodeTime(state, msg, serviceTimeEntity.getService_time(),getServiceTimeCallBack)){
                        return;
                    }
                }else if(BnSmallManager.getInstance().sgVerision == 1) {
                    if(getServiceTimeCallBack != null) {
                        getServiceTimeCallBack.result(state, msg, serviceTimeEntity.getService_time());
                    }
                    return;
                }
            }

            if(getServiceTimeCallBack != null) {
                getServiceTimeCallBack.result(state, msg, null);
            }
        });
    }

    /**
     * Base64-decodes the text, then RC4-decrypts it with BnSmallManager's secret. It returns true
     * only after passing a non-empty result to the callback. A false return, including after an
     * exception, lets the caller fall back to null data.
     */
    private boolean deCodeTime(int state, String msg, String time, GetServiceTimeCallBack getServiceTimeCallBack){
        try {
            String data = RC4.decry_RC4(Base64.decode(time, Base64.DEFAULT),
                    BnSmallManager.getInstance().getSecret());
            if (!TextUtils.isEmpty(data)) {
                if(getServiceTimeCallBack != null) {
                    getServiceTimeCallBack.result(state, msg, data);
                }
                return true;
            }
        } catch (Exception e) {
            showLog("getServiceTime decode error " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置离线时间回调
     */
    public void setOnOfflineListener(ICallBack iCallBack) {
        // Each offline time StatisticsSdk reports reaches the game with code 1 and a "time" field.
        // Setting a listener also turns on the server-time lookup in callbackTimeFromComeback.
        StatisticsSdk.getInstance().setOnOfflineListener(offlineTime -> {
            JSONObject result = new JSONObject();
            try{
                result.put("msg", "获取离线时间成功");
                result.put("time", offlineTime);
            }catch (Exception e){
                e.printStackTrace();
            }
            iCallBack.result(1, result);
        });
    }

    /**
     * 打开商城
     */
    public void openShopping(Activity activity, String data, ICallBack iCallBack){
        // Maps each shop event to a Constant result code carrying only a message. The login token
        // is not passed to the game.
        BnShoppingManager.getInstance().openShopping(activity, data, new OnOpenShopListener() {
            // 登录
            @Override
            public void onLogin(String token) {
                JSONObject jsonObject = new JSONObject();
                setMsgToData(jsonObject, "登录成功");
                iCallBack.result(Constant.SHOP_LOGIN, jsonObject);
            }

            // 关闭商城
            @Override
            public void onClose() {
                JSONObject jsonObject = new JSONObject();
                setMsgToData(jsonObject, "关闭商城");
                iCallBack.result(Constant.SHOP_COLOSE, jsonObject);
            }

            // 错误提示
            @Override
            public void onError(String msg) {
                JSONObject jsonObject = new JSONObject();
                setMsgToData(jsonObject, msg);
                iCallBack.result(Constant.SHOP_ERROR, jsonObject);
            }
        });
    }

    /**
     * 添加货币
     */
    public void addMoney(Activity activity,String data,ICallBack iCallBack){
        // The shop's state goes to the game unchanged, with its msg wrapped.
        BnShoppingManager.getInstance().addMoney(activity, data, (state, msg) -> {
            JSONObject jsonObject = new JSONObject();
            setMsgToData(jsonObject, msg);
            iCallBack.result(state, jsonObject);
        });
    }

    /**
     * 退出游戏（sdk 自带alterDialog）
     */
    public void exit(Context context, ICallBack iCallBack) {
        // Confirming runs exit() and then calls back with code 1 and a null object. Choosing to
        // continue closes the dialog with no callback. If the dialog cannot be shown, the exit
        // happens at once with the same callback.
        showLog("sdk exit");
        try {
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setTitle(UIManager.getText(BnR.string.bn_system_hint)).setMessage(UIManager.getText(BnR.string.bn_sure_exit_game)).setPositiveButton(UIManager.getText(BnR.string.bn_exit_game), (dialog, which) -> {//设置确定按钮
                exit();
                iCallBack.result(1, null);
            }).setNegativeButton(UIManager.getText(BnR.string.bn_continue_game), (dialog, which) -> {//设置取消按钮
            }).show();
        } catch (Exception e) {
            showLog("exitgame error: " + e.getMessage());
            e.printStackTrace();
            exit();
            iCallBack.result(1, null);
        }
    }

    /**
     * 退出游戏（sdk 不带alterDialog，走exit接口）
     */
    @Override
    public void exit() {
        // Stops vibration and closes the leave statistics before the parent class handles exit.
        showLog("exit");
        // 关闭震动
        stopShake();
        // 离开统计
        StatisticsSdk.getInstance().leaveEnd();
        super.exit();
    }

    /**
     * Passes onCreate only to the channel adapter.
     */
    public void onCreate(Activity activity) {
        BnChannelAdapter.getInstance().onCreate(activity);

    }

    public void onStart(Activity activity) {
        BnChannelAdapter.getInstance().onStart(activity);
        // onStart also reaches the ad statistics SDK, after the channel adapter.
        BnStatisticsAdSDK.getInstance().onStart(activity);

    }

    public void onRestart(Activity activity) {
        BnChannelAdapter.getInstance().onRestart(activity);
    }

    /**
     * Any exception from PermissionManager is swallowed, so the resume flow in onResume continues.
     */
    public void permissionResume(Activity activity) {
        try {
            PermissionManager.getInstance().onResume(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        // 当游戏处于后台，打开了系统设置使h5游戏到前台时，需要自己调用一下打开游戏活动
        permissionResume(activity);

        // Runs only once initData has started. A return counts when the background flag is set and
        // either foreground check says the app is in front.
        if(smallState > 0) {
            if (isBackground()) {
                if (SdkUtils.isAppOnForeground(activity) || SdkUtils.isAppOnForeground2(activity)) {
                    setBackground(false);
                    backAppFromHome();
                }
            }

            if(sdkType == 0) {
                backWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onResume(activity);
        BnStatisticsAdSDK.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        BnChannelAdapter.getInstance().onPause(activity);
        BnStatisticsAdSDK.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        if(smallState > 0) {
            // Here either check saying the app is not in front is enough to mark it as in the
            // background and run goAppToHome.
            if(!SdkUtils.isAppOnForeground(activity) || !SdkUtils.isAppOnForeground2(activity)) {
                setBackground(true);
                goAppToHome();
            }

            if(sdkType == 0){
                // For sdkType 0, leaving for WeChat is recorded only when the share helper reports
                // that a WeChat share was started.
                if(WxShareHelper.getInstance().getIsToWx()) {
                    toWxsendMessage();
                }
            }
        }
        BnChannelAdapter.getInstance().onStop(activity);
        BnStatisticsAdSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // Stops vibration and closes the leave statistics before the parent class's onDestroy,
        // then passes the call to the channel adapter and the ad statistics SDK.
        showLog("onDestroy");
        // 关闭震动
        stopShake();

        // 离开统计
        StatisticsSdk.getInstance().leaveEnd();
        super.onDestroy();

        BnChannelAdapter.getInstance().onDestroy(activity);
        BnStatisticsAdSDK.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        BnChannelAdapter.getInstance().onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnChannelAdapter.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The share SDK sees the activity result before the channel adapter.
        BnShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BnChannelAdapter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // PermissionManager handles the result first, so a grant is recorded before the channel
        // adapter sees it.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BnChannelAdapter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Called from onStop for sdkType 0 when a WeChat share is in progress.
     */
    public void toWxsendMessage(){
        BnShareSdk.getInstance().toWxsendMessage();
    };

    /**
     * Called from onResume for sdkType 0 once init has started.
     */
    public void backWxsendMessage(){
        BnShareSdk.getInstance().backWxsendMessage();
    };

}
