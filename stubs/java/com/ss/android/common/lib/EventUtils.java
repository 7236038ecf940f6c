/*
 * Stand-in for the Toutiao app log SDK that the game's app ships; the real SDK sends the app's
 * events to the ad platform. Only the members the SDK calls are here.
 */
package com.ss.android.common.lib;

import android.util.Log;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app log's standard events.
 */
public class EventUtils {

    private EventUtils() {
    }

    /**
     * A registration: how the user signed up and whether it succeeded.
     */
    public static void setRegister(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            Log.w("EventUtils", "register " + e.getMessage());
        }
        TeaAgent.onEvent("register", params);
    }
}
