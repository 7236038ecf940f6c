/*
 * Forwards every SDK call a game makes (setup, permission requests, ads, sharing, vibration,
 * game-data saves, purchases, shop screens, exit and activity lifecycle events) to the shared
 * BnSmallSdk instance, passing the arguments through unchanged. Before ad loading, ad showing,
 * sharing and buying, it first records the calling activity in BnSmallManager under a context
 * specific to that action. For ads, it also pulls the ad position id out of the parameter map. The
 * class keeps no state of its own, so the result of a call depends only on the two shared
 * singletons it reaches.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.basecompose.utils.ActivityUtils;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.SmallSdk;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the core, ad, purchase, shop, game-data and lifecycle interfaces, so one object can
 * answer every entry point BnQdSDK forwards. It declares no fields, so any two instances behave
 * the same.
 */
public class BnQdAdapterSdk implements
    SmallSdk,
    SmallSdk.AdSdk,
    SmallSdk.BuySdk,
    SmallSdk.ShopSdk,
    SmallSdk.GameDataSdk, BaseSdk.Lifecycle {
    @Override
    public void init(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        BnSmallSdk.getInstance().init(activity, params, callBack);
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack) {
        BnSmallSdk.getInstance().onRequestRunPermission(activity, permissions, callBack);
    }

    /**
     * BnSmallSdk.loadingAd receives only the position id and the params, not the activity. That is
     * why the activity is stored as the load-ad context on BnSmallManager before the request goes
     * out.
     */
    @Override
    public void loadingAd(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        BnSmallManager.getInstance().setLoadAdContext(activity);
        String adPosId = getAdposidFromMap(params);
        BnSmallSdk.getInstance().loadingAd(adPosId, params, callBack);
    }

    /**
     * Stores the activity as the show-ad context rather than the load-ad one. A game that loads an
     * ad in one activity and shows it in another therefore keeps both recorded separately.
     */
    @Override
    public void showAd(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        BnSmallManager.getInstance().setShowAdContext(activity);
        String adPosId = getAdposidFromMap(params);
        BnSmallSdk.getInstance().showAd(adPosId, params, callBack);
    }

    /**
     * Reads the string stored under the "adpos_id" key. The whole map, that key included, is still
     * passed on to BnSmallSdk next to the extracted id.
     */
    private String getAdposidFromMap(HashMap<String, Object> params) {
        return HashUtils.getHashStrValue(params, "adpos_id");
    }

    /**
     * BnSmallSdk.share takes no activity, so the share context must be set on BnSmallManager first
     * for the call to have one on record.
     */
    @Override
    public void share(Activity activity, String key, ICallBack callBack) {
        BnSmallManager.getInstance().setShareContext(activity);
        BnSmallSdk.getInstance().share(key, callBack);
    }

    @Override
    public void shake(int millis, String strength) {
        BnSmallSdk.getInstance().shake(millis, strength);
    }

    @Override
    public void uploadGame(HashMap<String, Object> params) {
        BnSmallSdk.getInstance().uploadGame(params);
    }

    @Override
    public void saveGameData(String data, ICallBack callBack) {
        BnSmallSdk.getInstance().saveGameData(data, callBack);
    }

    @Override
    public void getGameData(ICallBack callBack) {
        BnSmallSdk.getInstance().getGameData(callBack);
    }

    @Override
    public void forceUpGameData(String data, ICallBack callBack) {
        BnSmallSdk.getInstance().forceUpGameData(data, callBack);
    }

    @Override
    public void sdkNetworkState(Activity activity, ICallBack callBack) {
        BnSmallSdk.getInstance().sdkNetworkState(activity, callBack);
    }

    @Override
    public void sdkGetServiceTime(ICallBack callBack) {
        BnSmallSdk.getInstance().sdkGetServiceTime(callBack);
    }

    @Override
    public void setOnOfflineListener(ICallBack callBack) {
        BnSmallSdk.getInstance().setOnOfflineListener(callBack);
    }

    @Override
    public void openOutsideApp(Activity activity, String data) {
        BnSmallSdk.getInstance().openOutsideApp(activity, data);
    }

    public void easyDownload(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        BnSmallSdk.getInstance().easyDownload(activity, params, callBack);
    }

    @Override
    public void getProductList(Activity activity, ProductCallBack callBack) {
        BnSmallSdk.getInstance().getProductList(activity, callBack);
    }

    /**
     * Unlike the ad and share calls, the activity is both stored as the pay context and passed
     * directly to BnSmallSdk.buy.
     */
    @Override
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack callBack) {
        BnSmallManager.getInstance().setPayContext(activity);
        BnSmallSdk.getInstance().buy(activity, orderInfo, callBack);
    }

    @Override
    public void sendProduct(Activity activity, String data) {
        BnSmallSdk.getInstance().sendProduct(activity, data);
    }

    @Override
    public void setOnRepairListener(OnRepairOrderListener listener) {
        BnSmallSdk.getInstance().setOnRepairListener(listener);
    }

    @Override
    public void getSubProductInfo(List<String> productIds, ICallBack callBack) {
        BnSmallSdk.getInstance().getSubProductInfo(productIds, callBack);
    }

    @Override
    public void openShopping(Activity activity, String data, ICallBack callBack) {
        BnSmallSdk.getInstance().openShopping(activity, data, callBack);
    }

    @Override
    public void addMoney(Activity activity, String data, ICallBack callBack) {
        BnSmallSdk.getInstance().addMoney(activity, data, callBack);
    }

    @Override
    public void exit(Activity activity, ICallBack callBack) {
        BnSmallSdk.getInstance().exit(activity, callBack);
    }

    /**
     * When ActivityUtils.preventOpenActivity returns true, the method returns before BnSmallSdk
     * sees this creation. The remaining lifecycle callbacks have no such check, so they still
     * forward for that same activity.
     */
    @Override
    public void onCreate(Activity activity) {
        if (ActivityUtils.preventOpenActivity(activity)) {
            return;
        }
        BnSmallSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        BnSmallSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        BnSmallSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        BnSmallSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        BnSmallSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        BnSmallSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        BnSmallSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BnSmallSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnSmallSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BnSmallSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BnSmallSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
