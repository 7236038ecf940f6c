package com.jaltano.bnsmallsdk.ad;

/**
 * Result of showing a video or full-screen ad: 1 shown, 2 closed, 3 clicked, 4 rewarded, 5 loaded
 * (own video), 6 reward not verified, 7 skipped, 20000 and above an error.
 */
public interface OnMoveResult {
    void result(int code, String msg);
}
