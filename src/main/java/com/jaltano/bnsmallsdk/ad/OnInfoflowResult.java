package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;

/**
 * Result of loading an infoflow ad: 5 loaded and rendered, 20000 and above an error.
 */
public interface OnInfoflowResult {
    void result(int code, String msg, BnLoadEntity bnLoadEntity);
}
