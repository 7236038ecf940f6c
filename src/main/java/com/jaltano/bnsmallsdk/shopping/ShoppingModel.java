/*
 * Posts a coin request to the shop API. The amount is joined with TimeUtil.unixTime() and a
 * 10-character random string using "^", AES-encoded with the app secret, then URL-encoded into the
 * "gold" field. The token travels in the qdactuser-token header and app_id in the body. The HTTP
 * success and error callbacks both pass the server's code and message through unchanged, together
 * with the caller's attempt number. A missing appId or any exception while building the request
 * reports code 0 instead.
 */
package com.jaltano.bnsmallsdk.shopping;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.AESUtils;
import com.jaltano.bnsmallsdk.utils.RandomStringUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ShoppingModel extends BaseModel {

    private void showLog(String msg) {
        SmallLog.show("ShoppingModel", msg);
    }

    public void addMoney(String money, String token, int times, final AddMoneyCallBack addMoneyCallBack) {
        final String appId = BnSmallManager.getInstance().getAppId();
        SmallLog.show("MainModel", "the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            addMoneyCallBack.result(0, "获取appId失败", times);
            return;
        }
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("qdactuser-token", token);
        try {
            String randomString = RandomStringUtils.getRandomString(10);
            // Example: money "100" gives "100^<unixTime>^<10 random chars>", so each request body
            // differs even for the same amount.
            String goldStr = money +"^"+ TimeUtil.unixTime() +"^"+randomString;
            String goldEncode = AESUtils.encode(goldStr, BnSmallManager.getInstance().getSecret());
            goldEncode = URLEncoder.encode(goldEncode,"utf-8");
            Map<String,Object> params = new HashMap<>();
            params.put("gold", goldEncode);
            params.put("app_id", appId);
            getBnHttpBuilder().setRequestTime(2, true)
                    .setHeads(headMap)
                    .setTime(10L).build()
                    .doPost("https://shop.example/light-game-api/act-user/gold",
                            (HashMap)params, new BnHttpCallBack<String>() {
                        @Override
                        public void onSuccess(String data, int code, String msg) {
                            if (addMoneyCallBack != null) {
                                // The server code is passed on as the success value, so 1 and 3
                                // keep the meanings listed on AddMoneyCallBack.
                                addMoneyCallBack.result(code, msg, times);
                            }
                        }

                        @Override
                        public void onError(String data, int code, String msg) {
                            // Errors are forwarded with their code as well, so callers distinguish
                            // outcomes by the code alone, not by which callback ran.
                            super.onError(data, code, msg);
                            if (addMoneyCallBack != null) {
                                addMoneyCallBack.result(code, msg, times);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            addMoneyCallBack.result(0, "加金币失败", times);
        }
    }

    /**
     * times is echoed back unchanged, letting a caller tell a first attempt from a retry.
     */
    public interface AddMoneyCallBack {
        /**
         * 回调
         * @param success 1成功，3 token过期，其他为失败
         * @param msg 信息
         * @param times 第几次调用加币参数
         */
        void result(int success, String msg, int times);
    }
}
