package com.jaltano.bnsmallsdk.ad;

/**
 * Result of a splash ad: 0 failed, 1 started, 2 finished.
 */
public interface OnSplashResult {
    void result(int type, String msg);
}
