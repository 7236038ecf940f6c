package com.jaltano.bnsmallsdk.share;

/**
 * 分享结果回调
 */
public interface OnShareLitsener {
    /**
     * @param type  分享的平台
     * @param code  1 成功，0 失败
     * @param extra 打开分享时游戏传入的额外数据
     * @param msg   结果描述
     */
    void result(String type, int code, String extra, String msg);
}
