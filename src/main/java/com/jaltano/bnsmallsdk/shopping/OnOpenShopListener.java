package com.jaltano.bnsmallsdk.shopping;

/**
 * 商城页面回调
 */
public interface OnOpenShopListener {
    /** 在商城页面登录，token 为登录凭证 */
    void onLogin(String token);

    /** 关闭商城页面 */
    void onClose();

    /** 商城出错 */
    void onError(String msg);
}
