/*
 * Stand-in for the Toutiao app log SDK that the game's app ships; the real SDK sends the app's
 * events to the ad platform. Only the members the SDK calls are here.
 */
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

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
        TeaAgent.onEvent("register", "method=" + method + " is_success=" + isSuccess);
    }
}
