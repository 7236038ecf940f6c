package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;

/**
 * Result of a banner: 5 loaded, 1 shown, 3 clicked, 2 closed, 20000 and above an error.
 */
public interface OnBannerAdResult {
    void result(int code, String msg, BnShowEntity bnShowEntity);
}
