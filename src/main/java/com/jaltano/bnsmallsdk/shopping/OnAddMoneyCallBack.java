package com.jaltano.bnsmallsdk.shopping;

/**
 * 加金币回调
 */
public interface OnAddMoneyCallBack {
    /**
     * @param state 1 成功，0 失败
     * @param msg   信息
     */
    void onResult(int state, String msg);
}
