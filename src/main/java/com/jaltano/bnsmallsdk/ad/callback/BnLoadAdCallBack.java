package com.jaltano.bnsmallsdk.ad.callback;

import org.json.JSONObject;

/**
 * Result of BnAdSDK.loadAd, on the main thread. data holds msg, ad_type, ad_id and extra.
 */
public interface BnLoadAdCallBack {
    void onResult(int code, String msg, JSONObject data);
}
