package com.jaltano.bnsmallsdk.verifyname;

/**
 * 实名认证请求返回的数据
 *
 */
public class BnVerifyNameEnitity {

    // 是否成年：1 成年，0 未成年
    private int adult;

    public int getAdult() {
        return adult;
    }
}
