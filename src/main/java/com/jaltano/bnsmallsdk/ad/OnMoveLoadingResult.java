package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;

/**
 * Result of loading a video or full-screen ad: 5 loaded (the ad object is set on the entity),
 * 20000 and above an error.
 */
public interface OnMoveLoadingResult {
    void result(int code, String msg, BnLoadEntity bnLoadEntity);
}
