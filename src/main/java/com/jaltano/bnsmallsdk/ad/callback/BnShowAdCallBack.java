package com.jaltano.bnsmallsdk.ad.callback;

import org.json.JSONObject;

/**
 * Result of BnAdSDK.showAd, on the main thread. data holds msg, ad_id and extra, and the
 * infoflow or float ad object when there is one.
 */
public interface BnShowAdCallBack {
    void result(int code, String msg, JSONObject data);
}
