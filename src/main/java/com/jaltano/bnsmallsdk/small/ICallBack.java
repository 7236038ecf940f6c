package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

/**
 * 结果回调：code 为结果码（BN_Constant / Constant 中的值），json 为回传给游戏的数据
 */
public interface ICallBack {
    void result(int code, JSONObject json);
}
