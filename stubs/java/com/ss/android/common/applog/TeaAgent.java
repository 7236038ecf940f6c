/*
 * Stand-in for the Toutiao app log SDK that the game's app ships; the real SDK sends the app's
 * events to the ad platform. Only the members the SDK calls are here. This one writes what it is
 * told (the config, the user, the sessions and the events) to the log.
 */
package com.ss.android.common.applog;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * The app log: init with the app's config, the user's id, and a session from each resume to the
 * next pause, sent as a "session" event. Each event goes out numbered, with the app's id, channel
 * and user.
 */
public class TeaAgent {

    private static final String TAG = "TeaAgent";

    private static TeaConfig config;
    private static String userUniqueId;
    private static int eventCount;
    private static String sessionActivity;
    private static long sessionStart;

    private TeaAgent() {
    }

    public static synchronized void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i(TAG, "init appName=" + teaConfig.appName + " channel=" + teaConfig.channel + " aid=" + teaConfig.aid);
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized void onResume(Activity activity) {
        sessionActivity = activity.getClass().getName();
        sessionStart = SystemClock.elapsedRealtime();
    }

    /**
     * Ends the session begun by the last resume; a pause without one sends nothing.
     */
    public static synchronized void onPause(Activity activity) {
        if (sessionActivity != null) {
            onEvent("session", "activity=" + sessionActivity + " duration_ms=" + (SystemClock.elapsedRealtime() - sessionStart));
            sessionActivity = null;
        }
    }

    /**
     * Sends one event. Public only because EventUtils, in another package, sends its events here.
     */
    public static synchronized void onEvent(String name, String params) {
        eventCount++;
        Log.i(TAG, "event #" + eventCount + " " + name + " " + params + " aid=" + config.aid
                + " channel=" + config.channel + " user=" + userUniqueId);
    }
}
