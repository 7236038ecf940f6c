/*
 * Routes the game's purchase calls. The product list request goes through MainModel, and its code,
 * message and list go unchanged to the game's callback. Subscription queries always answer at once
 * with QUERY_SUB_ERROR. buy checks the order with BuyModel and hands a complete order to
 * GooglePlayManager, which does its own readiness check and reports through the same callback.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;

/**
 * 内购：商品列表、订阅信息和 Google Play 购买
 */
public class BuyManager {

    private static volatile BuyManager instance;

    private BuyManager() {
    }

    public static BuyManager getInstance() {
        if (instance == null) {
            synchronized (BuyManager.class) {
                if (instance == null) {
                    instance = new BuyManager();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("BuyManager", msg);
    }

    /**
     * 获取内购商品列表（/light-game-api/get-currency），结果原样交给游戏的回调
     */
    public void getInAppCurrency(final ProductCallBack productCallBack) {
        showLog("get in app currency");
        // No check is made here: a failed request reaches the game as whatever code and message
        // MainModel gives.
        new MainModel().getProductList((code, msg, productInfo) -> {
            showLog("get in app currency result " + code);
            productCallBack.result(code, msg, productInfo);
        });
    }

    /**
     * 查询订阅商品信息，国内 SDK 没有订阅功能
     */
    public void querySubProductInfo(List<String> productIds, ICallBack iCallBack) {
        showLog("query sub product info, no function");
        // Answers synchronously, on the caller's thread, without any request.
        iCallBack.result(BN_Constant.QUERY_SUB_ERROR,
                JsonUtils.msgJson(UIManager.getText(BnR.string.bn_tips_no_function)));
    }

    /**
     * Google Play 购买：先检查订单参数，缺少参数时返回失败，否则交给 GooglePlayManager 发起购买
     */
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack buyCallBack) {
        // An empty result means every required parameter is present. Otherwise the text names what
        // is missing and is appended to the message, for example the missing-parameter text
        // followed by a space and that name.
        String error = BuyModel.getInstance().checkBuyParams(orderInfo);
        if (!TextUtils.isEmpty(error)) {
            showLog("buy error, missing parameter " + error);
            buyCallBack.result(BN_Constant.BUY_ERROR,
                    JsonUtils.msgJson(UIManager.getText(BnR.string.bn_os_missing_parameter) + " " + error));
            return;
        }
        showLog("buy start google play");
        // Billing readiness is checked inside launchPurchase, so a valid order can still fail
        // there with BUY_ERROR.
        GooglePlayManager.getInstance().launchPurchase(activity, orderInfo, buyCallBack);
    }
}
