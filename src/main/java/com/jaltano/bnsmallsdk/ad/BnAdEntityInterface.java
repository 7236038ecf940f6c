package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one ad position: its channel data, the game's params and the load state.
 */
public interface BnAdEntityInterface {

    void setData(String adpos_id, HashMap<String, Object> params, AdObtainV2Entity adObtainV2Entity);

    void updateAdState(int adState);

    int getAdState();

    AdObtainV2Entity getAdData();

    String getAdpos_id();

    //业务方透传参数
    String getExtra();

    void uploadAction(String action, Map<String, String> extra);

    boolean isNeedPreloading();

    void setNeedPreloading(boolean needPreloading);
}
