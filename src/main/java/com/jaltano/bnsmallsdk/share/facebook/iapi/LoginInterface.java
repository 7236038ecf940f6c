package com.jaltano.bnsmallsdk.share.facebook.iapi;

/**
 * Facebook 登录结果回调
 */
public interface LoginInterface {

    /**
     * @param token Facebook 访问令牌
     * @param email 邮箱；没有时为 "名字(用户ID)" 或用户ID
     * @param id    Facebook 用户ID
     */
    void onLoginSuccess(String token, String email, String id, String msg);

    void onLoginFail(String msg);

    void onLoginCancel();
}
