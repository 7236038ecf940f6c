package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

/**
 * 实名认证的接口
 *
 */
public interface BnVerifyNameImpl {

    /**
     * 开始实名认证
     */
    void startVerifyName(Activity activity, OnVerifyNameListener onVerifyNameListener);

    /**
     * 结束实名认证
     */
    void endVerifyName();

    /**
     * 实名认证结果
     * state：1 认证成功，0 无需认证或未完成，2 取消认证或用户未成年
     */
    interface OnVerifyNameListener {
        void onStart();

        void onResult(int state, String msg);
    }

    /**
     * 未成年保护结果
     * result：1 已成年，2 未成年
     */
    interface OnChildProtectListener {
        void onResult(int result, String message);
    }
}
