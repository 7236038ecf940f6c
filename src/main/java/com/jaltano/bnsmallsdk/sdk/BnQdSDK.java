/*
 * Serves as the single entry point for the SDK: a lazily created singleton that implements the
 * same set of interfaces as BnQdAdapterSdk. Each public method follows the same three steps: it
 * writes a verbose log line naming itself, calls check() to make sure the adapter exists, then
 * hands its arguments unchanged to the adapter. The adapter in turn forwards to BnSmallSdk.
 * Because check() runs inside every method, any call, even a lifecycle one, can come first without
 * failing for lack of an adapter. No return values or extra logic are added at this layer.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.SmallSdk;

import java.util.HashMap;
import java.util.List;

/**
 * Mirrors BnQdAdapterSdk's interface list, so any method called here has a matching adapter method
 * to delegate to.
 */
public class BnQdSDK implements
        SmallSdk,
        SmallSdk.AdSdk,
        SmallSdk.BuySdk,
        SmallSdk.ShopSdk,
        SmallSdk.GameDataSdk, BaseSdk.Lifecycle {
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile BnQdSDK bnQdSDK = null;

    /**
     * Starts as null and is filled on demand by check(). It belongs to this BnQdSDK instance, not
     * to the class.
     */
    private  BnQdAdapterSdk bnQdAdapterSdk = null;

    /**
     * The constructor is public. An instance created directly, instead of through getInstance,
     * builds and holds its own adapter.
     */
    public BnQdSDK() {

    }

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating an instance: the thread that
     * enters second finds the field already set and returns the same object.
     */
    public static BnQdSDK getInstance() {
        if (bnQdSDK == null) {
            synchronized (BnQdSDK.class) {
                if (bnQdSDK == null) {
                    bnQdSDK = new BnQdSDK();
                }
            }
        }
        return bnQdSDK;
    }

    /**
     * Called at the start of every public method before the adapter is used. The first call of any
     * kind therefore creates the adapter, and later calls reuse it.
     */
    private void check(){
        if (bnQdAdapterSdk == null){
            bnQdAdapterSdk = new BnQdAdapterSdk();
        }
    }

    /**
     * Logs at verbose level under the "BN_DEBUG" tag. Each caller passes "[BnQdSDK]" followed by
     * its own method name, so the log shows the order of SDK calls.
     */
    private void showLog(String str){
        Log.v("BN_DEBUG", str);
    }

    /**
     * Logging happens before check() and the delegation. The line therefore appears even if the
     * adapter or BnSmallSdk fails afterward.
     */
    @Override
    public void init(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] init");
        check();
        bnQdAdapterSdk.init(activity,params,callBack);
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack) {
        showLog("[BnQdSDK] onRequestRunPermission");
        check();
        bnQdAdapterSdk.onRequestRunPermission(activity,permissions,callBack);
    }

    /**
     * The activity is passed through here; the adapter is what records it in BnSmallManager as the
     * load-ad context.
     */
    @Override
    public void loadingAd(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] loadingAd");
        check();
        bnQdAdapterSdk.loadingAd(activity,params,callBack);
    }

    @Override
    public void showAd(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] showAd");
        check();
        bnQdAdapterSdk.showAd(activity,params,callBack);
    }

    @Override
    public void share(Activity activity, String key, ICallBack callBack) {
        showLog("[BnQdSDK] share");
        check();
        bnQdAdapterSdk.share(activity,key,callBack);
    }

    @Override
    public void shake(int millis, String strength) {
        showLog("[BnQdSDK] shake");
        check();
        bnQdAdapterSdk.shake(millis,strength);
    }

    @Override
    public void uploadGame(HashMap<String, Object> params) {
        showLog("[BnQdSDK] uploadGame");
        check();
        bnQdAdapterSdk.uploadGame(params);
    }

    @Override
    public void saveGameData(String data, ICallBack callBack) {
        showLog("[BnQdSDK] saveGameData");
        check();
        bnQdAdapterSdk.saveGameData(data,callBack);
    }

    @Override
    public void getGameData(ICallBack callBack) {
        showLog("[BnQdSDK] getGameData");
        check();
        bnQdAdapterSdk.getGameData(callBack);
    }

    @Override
    public void forceUpGameData(String data, ICallBack callBack) {
        showLog("[BnQdSDK] forceUpGameData");
        check();
        bnQdAdapterSdk.forceUpGameData(data,callBack);
    }

    @Override
    public void sdkNetworkState(Activity activity, ICallBack callBack) {
        showLog("[BnQdSDK] sdkNetworkState");
        check();
        bnQdAdapterSdk.sdkNetworkState(activity,callBack);
    }

    @Override
    public void sdkGetServiceTime(ICallBack callBack) {
        showLog("[BnQdSDK] sdkGetServiceTime");
        check();
        bnQdAdapterSdk.sdkGetServiceTime(callBack);
    }

    @Override
    public void setOnOfflineListener(ICallBack callBack) {
        showLog("[BnQdSDK] setOnOfflineListener");
        check();
        bnQdAdapterSdk.setOnOfflineListener(callBack);
    }

    @Override
    public void openOutsideApp(Activity activity, String data) {
        showLog("[BnQdSDK] openOutsideApp");
        check();
        bnQdAdapterSdk.openOutsideApp(activity,data);
    }

    public void easyDownload(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] easyDownload");
        check();
        bnQdAdapterSdk.easyDownload(activity,params,callBack);
    }

    @Override
    public void getProductList(Activity activity, ProductCallBack callBack) {
        showLog("[BnQdSDK] getProductList");
        check();
        bnQdAdapterSdk.getProductList(activity,callBack);
    }

    /**
     * The order info is handed on as received. Any context setup for payment happens in the
     * adapter, not here.
     */
    @Override
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack callBack) {
        showLog("[BnQdSDK] buy");
        check();
        bnQdAdapterSdk.buy(activity,orderInfo,callBack);
    }

    @Override
    public void sendProduct(Activity activity, String data) {
        showLog("[BnQdSDK] sendProduct");
        check();
        bnQdAdapterSdk.sendProduct(activity,data);
    }

    @Override
    public void setOnRepairListener(OnRepairOrderListener listener) {
        showLog("[BnQdSDK] setOnRepairListener");
        check();
        bnQdAdapterSdk.setOnRepairListener(listener);
    }

    @Override
    public void getSubProductInfo(List<String> productIds, ICallBack callBack) {
        showLog("[BnQdSDK] getSubProductInfo");
        check();
        bnQdAdapterSdk.getSubProductInfo(productIds,callBack);
    }

    @Override
    public void openShopping(Activity activity, String data, ICallBack callBack) {
        showLog("[BnQdSDK] openShopping");
        check();
        bnQdAdapterSdk.openShopping(activity,data,callBack);
    }

    @Override
    public void addMoney(Activity activity, String data, ICallBack callBack) {
        showLog("[BnQdSDK] addMoney");
        check();
        bnQdAdapterSdk.addMoney(activity,data,callBack);
    }

    @Override
    public void exit(Activity activity, ICallBack callBack) {
        showLog("[BnQdSDK] exit");
        check();
        bnQdAdapterSdk.exit(activity,callBack);
    }

    /**
     * The onCreate log line is written even when the adapter's ActivityUtils.preventOpenActivity
     * check stops the call from reaching BnSmallSdk.
     */
    @Override
    public void onCreate(Activity activity) {
        showLog("[BnQdSDK] onCreate");
        check();
        bnQdAdapterSdk.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        showLog("[BnQdSDK] onStart");
        check();
        bnQdAdapterSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        showLog("[BnQdSDK] onRestart");
        check();
        bnQdAdapterSdk.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        showLog("[BnQdSDK] onResume");
        check();
        bnQdAdapterSdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        showLog("[BnQdSDK] onPause");
        check();
        bnQdAdapterSdk.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        showLog("[BnQdSDK] onStop");
        check();
        bnQdAdapterSdk.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        showLog("[BnQdSDK] onDestroy");
        check();
        bnQdAdapterSdk.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        showLog("[BnQdSDK] onNewIntent");
        check();
        bnQdAdapterSdk.onNewIntent(activity,intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        showLog("[BnQdSDK] onWindowFocusChanged");
        check();
        bnQdAdapterSdk.onWindowFocusChanged(activity,hasFocus);
    }

    /**
     * Request and result codes are not filtered at this layer. Every activity result is passed
     * down, whichever component started the request.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        showLog("[BnQdSDK] onActivityResult");
        check();
        bnQdAdapterSdk.onActivityResult(activity,requestCode,resultCode,data);
    }

    /**
     * The permission and grant arrays are passed on as the same references, without copying or
     * checking their lengths.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        showLog("[BnQdSDK] onRequestPermissionsResult");
        check();
        bnQdAdapterSdk.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }
}
