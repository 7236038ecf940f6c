package com.jaltano.bnsmallsdk.buy.iapi;

import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;

/**
 * 商品列表回调：code 为结果码（1 成功，0 失败），msg 为提示，productInfo 为 get-currency 返回的商品列表
 */
public interface ProductCallBack {
    void result(int code, String msg, ProductInfo productInfo);
}
