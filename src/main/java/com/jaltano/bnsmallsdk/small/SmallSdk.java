/*
 * Declares the contract a small-game SDK implementation provides on top of BaseSdk: network state,
 * offline listening, opening outside apps, uploading game parameters, server time, vibration and
 * sharing. Every method returns void, so results reach the caller only through the ICallBack or
 * ProductCallBack it passes in. The nested interfaces group ads, purchases, cloud game data and an
 * outside shop; by Java rules an implementation of SmallSdk need not implement them, so each can
 * be provided on its own.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;

import java.util.HashMap;
import java.util.List;

public interface SmallSdk extends BaseSdk {
    //sdkNetworkState
    void sdkNetworkState(final Activity activity, ICallBack callBack);

    //setOnOfflineListener
    void setOnOfflineListener(ICallBack callBack);

    //Open outside app
    void openOutsideApp(final Activity activity, String outsideUrl);

    //uploadGame
    void uploadGame(HashMap<String, Object> cpParams);

    //sdkGetServiceTime
    void sdkGetServiceTime(ICallBack callBack);

    /**
     * Takes a duration in milliseconds and a strength given as text; which strength values are
     * accepted is left to the implementation.
     */
    void shake(int millis, String strength);

    /**
     * 广告接入
     */
    interface AdSdk {
        //广告加载
        void loadingAd(Activity activity, HashMap<String, Object> adParams, ICallBack callBack);

        //广告显示
        void showAd(final Activity activity, HashMap<String, Object> adParams, ICallBack callBack);
    }

    /**
     * Besides buy, covers order repair: a listener set through setOnRepairListener is paired with
     * sendProduct, which re-delivers goods for a given order id.
     */
    interface BuySdk {
        //支付
        void buy(final Activity activity, PayOrderInfo orderInfo, ICallBack callBack);

        //补单配置
        void setOnRepairListener(OnRepairOrderListener onRepairListener);

        //补发商品
        void sendProduct(final Activity activity, String orderId);

        //查询商品信息列表
        void getProductList(final Activity activity, ProductCallBack callBack);

        //订阅商品类型查询
        void getSubProductInfo(List<String> productIds,ICallBack callBack);


    }

    /**
     * Game data travels as one opaque String in both directions; forceUpGameData and saveGameData
     * take the same input and differ only in how the implementation syncs it.
     */
    interface GameDataSdk {
        /********储存游戏数据组*********/
        //强制同步
        void forceUpGameData(String gameData, ICallBack callBack);

        //存游戏数据
        void saveGameData(String gameData, ICallBack callBack);

        //取游戏数据
        void getGameData(ICallBack callBack);
    }

    //外部商店接入
    interface ShopSdk {
        //开始商店
        void openShopping(final Activity activity, String url, ICallBack callBack);

        //商店加成
        void addMoney(Activity activity, String money, ICallBack callBack);
    }

    /*****************分享*****************/
    void share(Activity activity, String json, ICallBack callBack);
}
