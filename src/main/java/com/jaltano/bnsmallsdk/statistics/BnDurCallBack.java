package com.jaltano.bnsmallsdk.statistics;

/**
 * 时长上报结果回调
 * code：200 已送达，其他为失败（0 表示网络请求失败，其余为 http 状态码）
 */
public interface BnDurCallBack {
    void result(int code, String msg);
}
