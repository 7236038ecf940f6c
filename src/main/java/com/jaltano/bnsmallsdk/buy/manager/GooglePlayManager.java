/*
 * Runs a Google Play in-app purchase from the order to delivery, and keeps paid orders until the
 * server confirms them. init must have connected billing before launchPurchase, which places an
 * order, looks up the SKU and opens the billing flow, keeping the order in pendingOrder. The
 * billing listener, onPurchasesUpdated, takes that order, saves the matching paid purchase to the
 * local table through BuyModel and passes it to sendNotify. When the server confirms, sendNotify
 * deletes the row, consumes the token and reports BUY_SUCCESS; when it does not, the row's send
 * count goes up so queryOrderList can retry it.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Google Play 内购（海外版 sdkType 2）：下单，查询商品详情，拉起 Google Play 付款，付款后把购买凭证通知服务端发货并消耗商品。
 * 已付款的订单先存入本地表，通知成功后删除；启动时 {@link #queryOrderList()} 重发本地表中未通知成功的订单。
 */
public class GooglePlayManager {

    /** 下单（unified-order）时 Google Play 的支付类型 */
    private static final String PAY_TYPE_GOOGLE = "30";
    /** 付款后通知服务端的地址：服务端用购买凭证向 Google 核验并发货 */
    private static final String NOTIFY_URL = "https://sdk.example/light-game-api/google-notify";
    /** 本地订单状态：已付款，待通知发货 */
    private static final int STATUS_PAID = 1;

    /**
     * Volatile, for the double-checked locking in getInstance.
     */
    private static volatile GooglePlayManager instance;

    /**
     * Null until init runs. launchPurchase checks for that and for isReady before using it.
     */
    private BillingClient billingClient;
    /** 正在付款的订单，同一时间只有一笔 */
    private PendingOrder pendingOrder;

    public static GooglePlayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePlayManager.class) {
                if (instance == null) {
                    instance = new GooglePlayManager();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("GooglePlayManager", msg);
    }

    /**
     * 连接 Google Play 结算服务，连上之后才能购买
     */
    public void init(Activity activity) {
        // The listener is a method reference, so every purchase update goes to onPurchasesUpdated.
        // enablePendingPurchases is required by the Billing Library before the client can be
        // built.
        billingClient = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated)
                .enablePendingPurchases().build();
        // The setup result is only logged. Readiness is checked again through isReady in
        // launchPurchase.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    showLog("billing setup success");
                } else {
                    showLog("billing setup fail , code : " + responseCode + " , msg : " + getErrorMsg(responseCode));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                showLog("billing service disconnected");
            }
        });
    }

    /**
     * 购买：先向服务端下单取得平台订单号，再拉起 Google Play 付款，结果交给 callBack
     * （BUY_SUCCESS 已发货，BUY_CANCEL 取消，BUY_ERROR 失败，json 带 msg）
     */
    public void launchPurchase(final Activity activity, final PayOrderInfo orderInfo, final ICallBack callBack) {
        // With no client or no connection, the call fails at once with the not-initialised text,
        // and nothing is ordered or shown.
        if (billingClient == null || !billingClient.isReady()) {
            showLog("launchPurchase fail , billing is not ready");
            callBack.result(BN_Constant.BUY_ERROR,
                    JsonUtils.msgJson(UIManager.getText(BnR.string.bn_os_google_buy_fail_no_init)));
            return;
        }
        // The order is placed first so that the SDK order number exists before payment. The call
        // fails unless code is 1 and order_sn is non-empty.
        new MainModel().requestOrderInfo(PAY_TYPE_GOOGLE, orderInfo, (code, failMsg, data) -> {
            if (code != 1 || data == null || TextUtils.isEmpty(data.getOrder_sn())) {
                showLog("launchPurchase fail , request order error : " + failMsg);
                callBack.result(BN_Constant.BUY_ERROR,
                        JsonUtils.msgJson(UIManager.getText(BnR.string.bn_os_google_buy_fail_get_order_info_error)));
                return;
            }
            String bnOrderID = data.getOrder_sn();
            showLog("launchPurchase , bnOrderID : " + bnOrderID + " , productID : " + orderInfo.getProductID());
            // One SKU, of in-app type, so at most one detail is expected back.
            SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(orderInfo.getProductID()))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(skuParams, (billingResult, skuDetailsList) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    showLog("querySkuDetails fail , code : " + responseCode);
                    callBack.result(BN_Constant.BUY_ERROR, JsonUtils.msgJson(getErrorMsg(responseCode)));
                    return;
                }
                // An OK reply with no details means Play does not know this product id; it is
                // reported with the product-unavailable text.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    showLog("querySkuDetails , no product " + orderInfo.getProductID());
                    callBack.result(BN_Constant.BUY_ERROR,
                            JsonUtils.msgJson(getErrorMsg(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)));
                    return;
                }
                // Stored before the flow opens, because the purchase listener may fire as soon as
                // the flow ends. There is one slot, so a new launch replaces any order still in
                // it.
                pendingOrder = new PendingOrder(bnOrderID, orderInfo, callBack);
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                responseCode = billingClient.launchBillingFlow(activity, params).getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    showLog("launchBillingFlow fail , code : " + responseCode);
                    // Cleared when the flow did not open, so that a later stray update is not
                    // matched to this order.
                    pendingOrder = null;
                    callBack.result(BN_Constant.BUY_ERROR, JsonUtils.msgJson(getErrorMsg(responseCode)));
                }
            });
        });
    }

    /**
     * 付款结果：付款成功的商品存入本地表并通知服务端发货
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Read and then cleared, so each pending order is taken by one update at most. Updates
        // that arrive with no order are only logged.
        PendingOrder order = pendingOrder;
        pendingOrder = null;
        if (order == null) {
            showLog("onPurchasesUpdated , no order is being paid , code : " + responseCode);
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            String productID = order.orderInfo.getProductID();
            for (Purchase purchase : purchases) {
                // The first purchase whose SKUs include the ordered product is taken; any other
                // purchases in the list are ignored.
                if (purchase.getSkus().contains(productID)) {
                    showLog("purchase paid , google orderId : " + purchase.getOrderId() + " , bnOrderID : " + order.bnOrderID);
                    // Saved before the server is notified, so if the notify fails the row stays
                    // for queryOrderList to send again.
                    BuyModel.getInstance().savaOrderInfo(STATUS_PAID, order.bnOrderID, productID,
                            order.orderInfo.getAmount(), order.orderInfo.getCurrency(),
                            BillingClient.SkuType.INAPP, purchase.getPurchaseToken());
                    // 0 marks the first send; if it fails, the row's send count becomes 1.
                    sendNotify(order.bnOrderID, productID, purchase.getPurchaseToken(), 0, order);
                    return;
                }
            }
            // OK, but no purchase holds the product: reported as BUY_ERROR with the internal-error
            // text.
            showLog("onPurchasesUpdated , no purchase of " + productID);
            order.callBack.result(BN_Constant.BUY_ERROR,
                    JsonUtils.msgJson(UIManager.getText(BnR.string.bn_os_google_buy_fail_internal_error)));
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Only USER_CANCELED counts as BUY_CANCEL; every other failure is BUY_ERROR.
            showLog("purchase cancel , bnOrderID : " + order.bnOrderID);
            order.callBack.result(BN_Constant.BUY_CANCEL,
                    JsonUtils.msgJson(UIManager.getText(BnR.string.bn_os_buy_cancel)));
        } else {
            // This also catches OK with a null purchase list, which getErrorMsg maps to the
            // internal-error text.
            showLog("purchase fail , code : " + responseCode + " , bnOrderID : " + order.bnOrderID);
            order.callBack.result(BN_Constant.BUY_ERROR, JsonUtils.msgJson(getErrorMsg(responseCode)));
        }
    }

    /**
     * 重发本地表中已付款、尚未通知成功的订单
     */
    public void queryOrderList() {
        // Each row must hold order_id, product_id and token as strings and number as a Number, or
        // the casts throw.
        List<Map<String, Object>> orders = BuyModel.getInstance().checkOrderInfo(null, null);
        showLog("queryOrderList , unsent orders : " + orders.size());
        for (Map<String, Object> row : orders) {
            // A null order means a retry's outcome only updates the local table and never reaches
            // a game callback.
            sendNotify((String) row.get("order_id"), (String) row.get("product_id"), (String) row.get("token"),
                    ((Number) row.get("number")).intValue(), null);
        }
    }

    /**
     * 通知服务端发货：成功后删除本地订单并消耗商品；失败时记下重发次数，下次启动再发。
     * order 为空时是启动时的重发，不回调游戏
     */
    private void sendNotify(final String bnOrderID, final String productID, final String token, final int number,
                            final PendingOrder order) {
        // Only code 1 counts as delivered.
        new MainModel().sendNotifyUrl(NOTIFY_URL, token, productID, bnOrderID, (code, failMsg) -> {
            if (code == 1) {
                showLog("sendNotify success , bnOrderID : " + bnOrderID);
                // The row is deleted before consume runs, and a failed consume is only logged, so
                // the row is not restored.
                BuyModel.getInstance().delOrderInfo(bnOrderID);
                consume(token);
                if (order != null) {
                    // The success JSON holds the message plus the SDK order number, the game order
                    // id, the product id and the amount. If a put throws, it is only printed and
                    // the callback still gets the message.
                    JSONObject jsonObject = JsonUtils.msgJson(UIManager.getText(BnR.string.bn_os_buy_success));
                    try {
                        jsonObject.put(BN_Constant.PAY_BN_OID, bnOrderID);
                        jsonObject.put(BN_Constant.PAY_CP_OID, order.orderInfo.getCpOrderID());
                        jsonObject.put(BN_Constant.PAY_PID, productID);
                        jsonObject.put(BN_Constant.MONEY, order.orderInfo.getAmount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    order.callBack.result(BN_Constant.BUY_SUCCESS, jsonObject);
                }
            } else {
                // Counts sends. For example, a first send at 0 that fails writes 1, and a retry
                // read back at 1 that fails writes 2.
                BuyModel.getInstance().upDateSendNumber(number + 1, bnOrderID);
                if (order != null) {
                    order.callBack.result(BN_Constant.BUY_ERROR, JsonUtils.msgJson(failMsg));
                }
            }
        });
    }

    /**
     * 消耗已发货的商品，之后才能再次购买
     */
    private void consume(String token) {
        // An in-app product has to be consumed before the same product can be bought again.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                showLog("consume success");
            } else {
                showLog("consume fail , code : " + responseCode + " , msg : " + getErrorMsg(responseCode));
            }
        });
    }

    /**
     * Maps billing response codes to texts for the game. Codes not listed, OK among them, give the
     * internal-error text.
     */
    private String getErrorMsg(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return UIManager.getText(BnR.string.bn_os_buy_cancel);
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_network_error);
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_not_support_billing_api);
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_product_unavailable);
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_app_config_error);
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_product_already_owned);
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_play_store_conn_fail);
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_feature_not_supported);
            default:
                return UIManager.getText(BnR.string.bn_os_google_buy_fail_internal_error);
        }
    }

    /**
     * A fixed snapshot of the purchase in flight: the SDK order number, the game's order and the
     * callback that gets its result.
     */
    private static class PendingOrder {

        final String bnOrderID;
        final PayOrderInfo orderInfo;
        final ICallBack callBack;

        PendingOrder(String bnOrderID, PayOrderInfo orderInfo, ICallBack callBack) {
            this.bnOrderID = bnOrderID;
            this.orderInfo = orderInfo;
            this.callBack = callBack;
        }
    }
}
