/*
 * Callback that reports a repair result code, a message and the orders to resend.
 */
package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

/**
 * 补单监听：code 为补单结果码，msg 为提示，orders 为需要补发的订单
 */
public interface OnRepairOrderListener {
    void onRepair(int code, String msg, List<BnRepairOrderEntity> orders);
}
