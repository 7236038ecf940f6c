package com.jaltano.bnsmallsdk.buy;

import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;

/**
 * 支付结果回调：code 为 BN_Constant 中的支付结果码（1 失败，2 支付成功，4 取消，8 未确认，10 支付完成），
 * msg 为提示，bnPayResultEntity 为订单数据（支付成功时为服务器返回的订单）
 */
public interface OnPayListener {
    void result(int code, String msg, BnPayResultEntity bnPayResultEntity);
}
