/*
 * Submits a name and ID card number for real-name verification over HTTP and reports the outcome
 * through one callback. verifyName first reads the uid and app id from BnSmallManager. If either
 * is empty, it fails with result 0 and a localized tip. Otherwise it builds the form map, signs
 * it, and posts it with the base class's HTTP builder. Result 1 carries the server message and the
 * response entity. Result 0 carries an error text built by getHttpErrorMsg.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证的请求类
 *
 */
public class BnVerifyNameModel extends BaseModel {

    private void showLog(String text){
        SmallLog.show(BnVerifyNameModel.class.getSimpleName(),text);
    }

    public void verifyName(String realName,String idCard,OnVerifyNameCallBack
            onVerifyNameCallBack){
        String uid = BnSmallManager.getInstance().getUid();
        showLog("verifyname request the uid is " + uid);
        if(TextUtils.isEmpty(uid)){
            // These early failures return before any network request, so the callback runs
            // synchronously on the caller's thread with a null entity.
            onVerifyNameCallBack.onResult(0,UIManager.getText(BnR.string.bn_tips_cannot_get_uid),null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if(TextUtils.isEmpty(appId)){
            onVerifyNameCallBack.onResult(0,UIManager.getText(BnR.string.bn_tips_cannot_get_appid),null);
            return;
        }
        String url = "https://sdk.example/light-game-api/user/real-name-verification";
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("uid",uid);
        map.put("app_id",appId);
        // The request time comes from TimeUtil.unixTimeString and is one of the signed fields.
        map.put("time",TimeUtil.unixTimeString());
        map.put("name",realName);
        map.put("id_card",idCard);
        // The signature is computed over the map as filled so far. Every field that must be signed
        // has to be put before this line.
        map.put("sign",getSign(map));
        getBnHttpBuilder().setRequestTime(2,true).
                setTime(10L).build().doPost(url, map,new BnHttpCallBack<BnVerifyNameEnitity>() {

            @Override
            public void onSuccess(BnVerifyNameEnitity enitity, int code, String message) {
                showLog("request init result success " + code);
                if(onVerifyNameCallBack != null)
                    onVerifyNameCallBack.onResult(1,message,enitity);

            }

            @Override
            public void onError(BnVerifyNameEnitity enitity, int code, String message) {
                super.onError(enitity, code, message);
                showLog("request init result error " + code);
                if(onVerifyNameCallBack != null){
                    // The user-facing text is derived from the HTTP code and message, not taken
                    // from the message alone. The entity is still passed along.
                    onVerifyNameCallBack.onResult(0, BaseModel.getHttpErrorMsg(code,message),enitity);
                }
            }
        });
    }

    /**
     * In this class result is 1 on success and 0 on every failure. The entity is null on the uid
     * and app id failures.
     */
    public interface OnVerifyNameCallBack{
        void onResult(int result,String message,BnVerifyNameEnitity enitity);
    }

}
