/*
 * Holds one order that still has to be delivered to the game. It has setters but no getters, so it
 * is filled value by value and then read only by serialization. Each JSON key comes from the
 * BN_Constant name on its field, and a value that is never set stays null.
 */
package com.jaltano.bnsmallsdk.small.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltano.bnsmallsdk.BN_Constant;

/**
 * 需要补发的订单，由 Gson 回传给游戏，字段名与支付成功回调一致
 */
public class BnRepairOrderEntity {

    /** 平台订单号 */
    @SerializedName(BN_Constant.PAY_BN_OID)
    private String bnOId;
    /** CP订单号 */
    @SerializedName(BN_Constant.PAY_CP_OID)
    private String cpOId;
    /** 商品ID */
    @SerializedName(BN_Constant.PAY_PID)
    private String productId;
    /** 金额 */
    @SerializedName(BN_Constant.MONEY)
    private String money;

    public void setBnOId(String bnOId) {
        this.bnOId = bnOId;
    }

    public void setCpOId(String cpOId) {
        this.cpOId = cpOId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
