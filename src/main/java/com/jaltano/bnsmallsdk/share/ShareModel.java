/*
 * Fetches the share content for the current app and user from the server and reports it through
 * ShareInfoCallBack. getShareInfo puts app id, uid and the current time into a map, adds a
 * signature computed over those entries, and posts the map to Constant.URL_SHARE. Both the success
 * path and the error path end by calling the callback with a state of 1 or 0.
 */
package com.jaltano.bnsmallsdk.share;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.ShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取分享内容
 */
public class ShareModel extends BaseModel {

    public void getShareInfo(final ShareInfoCallBack shareInfoCallBack) {
        String appId = BnSmallManager.getInstance().getAppId();
        SmallLog.show("ShareModel", "get share info, the appId is " + appId);

        Map<String, Object> pm = new HashMap<>();
        pm.put(Constant.APP_ID, appId);
        pm.put(Constant.UID, BnSmallManager.getInstance().getUid());
        pm.put(Constant.TIME, TimeUtil.unixTimeString());
        // The sign is computed over the map as it stands at this point, so any parameter added
        // after this line would be sent but left out of the signature.
        pm.put(Constant.SIGN, getSign(pm));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10)
                .build()
                .doPost(Constant.URL_SHARE, (HashMap) pm, new BnHttpCallBack<ShareInfoEntity>() {
                    @Override
                    public void onSuccess(ShareInfoEntity shareInfoEntity, int code, String msg) {
                        SmallLog.show("ShareModel", "get share info result " + code + " " + msg);
                        // A server code of 1 is not enough on its own: the state is 1 only when
                        // the entity is also non-null, so a receiver of 1 can use the entity
                        // directly. For example, code 1 with a null body gives state 0 and the
                        // server's msg.
                        shareInfoCallBack.result(code == 1 && shareInfoEntity != null ? 1 : 0, msg, shareInfoEntity);
                    }

                    @Override
                    public void onError(ShareInfoEntity shareInfoEntity, int code, String msg) {
                        super.onError(shareInfoEntity, code, msg);
                        SmallLog.show("ShareModel", "get share info error " + code + " " + msg);
                        // On error the entity is always null and the text comes from
                        // getHttpErrorMsg, so the callback sees state 0 here.
                        shareInfoCallBack.result(0, getHttpErrorMsg(code, msg), null);
                    }
                });
    }

    /**
     * state is the value derived in getShareInfo, not the raw server code.
     */
    public interface ShareInfoCallBack {
        /**
         * @param state 1 成功，0 失败
         */
        void result(int state, String msg, ShareInfoEntity shareInfoEntity);
    }
}
