/*
 * Shared purchase bookkeeping kept in one eagerly created singleton. init builds a
 * GooglePersonService from the activity and initialises GooglePlayManager. After that, the save,
 * update, delete and check methods forward to that service. checkBuyParams names the first
 * required order field that is empty.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.database.buy.GooglePersonService;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.List;
import java.util.Map;

public class BuyModel {

    public static String BUY_VIEW = "buyView";

    public static final BuyModel instance = new BuyModel();

    public static BuyModel getInstance() {
        return instance;
    }

    /**
     * Null until init runs, and every storage method below dereferences it, so init must be called
     * first.
     */
    private GooglePersonService personService;

    public void init(Activity activity) {
        personService = new GooglePersonService(activity);
        GooglePlayManager.getInstance().init(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        }).start();
    }

    /**
     * Checks cpOrderID, amount, currency, productID and productName in that order and returns the
     * name of the first empty one, or "" when all are set. For example, with amount and currency
     * both empty it returns "amount". A null payOrderInfo throws.
     */
    public String checkBuyParams(PayOrderInfo payOrderInfo) {
        String error = "";
        if (TextUtils.isEmpty(payOrderInfo.getCpOrderID())) {
            error = "cpOrderID";
        } else if (TextUtils.isEmpty(payOrderInfo.getAmount())) {
            error = "amount";
        } else if (TextUtils.isEmpty(payOrderInfo.getCurrency())) {
            error = "currency";
        } else if (TextUtils.isEmpty(payOrderInfo.getProductID())) {
            error = "productID";
        } else if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
            error = "productName";
        }
        return error;
    }

    public void savaOrderInfo(int status, String orderID, String productID, String amount, String currency, String productType, String payload) {
        String userID = BnSmallManager.getInstance().getUid();
        // Adds the current uid, a fixed 0 as the fifth argument, and the current unix time to the
        // caller's values.
        personService.save(status, userID, orderID, productID, 0, amount, currency, productType, payload, TimeUtil.unixTime());
    }

    public void upDateSendNumber(int number, String bnOrderID) {
        SmallLog.showText("Google Play", "onSendNotifyUrl Fail , upDateSendNumber : " + number + " , bnOrderID : " + bnOrderID);
        // Sets the number column to the given value on the row whose order_id equals bnOrderID.
        personService.update("number", String.valueOf(number), "order_id", bnOrderID);
    }

    public void delOrderInfo(String bnOrderID) {
        personService.delete(bnOrderID);
    }

    public void delOrderToken(String purchaseToken) {
        personService.deleteToken(purchaseToken);
    }

    public List<Map<String, Object>> checkOrderInfo(String orderID, String purchaseToken) {
        // Queries the order_info table by order id and purchase token and returns the rows as
        // column-to-value maps.
        return personService.checkInfo("order_info", orderID, purchaseToken);
    }

}
