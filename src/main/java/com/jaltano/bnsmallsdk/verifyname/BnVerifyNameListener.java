package com.jaltano.bnsmallsdk.verifyname;

/**
 * 实名认证页面的结果回调
 * result：1 请求成功（realData 为服务器返回的数据），0 请求失败，2 取消认证
 */
public interface BnVerifyNameListener {
    void result(int result, String message, BnVerifyNameEnitity realData);
}
