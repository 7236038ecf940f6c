/*
 * Stand-in for the Toutiao app log SDK that the game's app ships; the real SDK sends the app's
 * events to the ad platform. Only the members the SDK calls are here. This one keeps what it is
 * told (the config, the user, the events and the sessions) and logs it.
 */
package com.ss.android.common.applog;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app log: init with the app's config, the user's id, and a session from each resume to the
 * next pause. Events are kept in order, each as its name and a JSON of its values.
 */
public class TeaAgent {

    static final String TAG = "TeaAgent";

    private static TeaConfig config;
    private static String userUniqueId;
    private static final List<String> events = new ArrayList<>();
    private static String sessionActivity;
    private static long sessionStart;

    private TeaAgent() {
    }

    public static synchronized void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i(TAG, "init " + teaConfig);
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i(TAG, "user " + id);
    }

    public static synchronized void onResume(Activity activity) {
        sessionActivity = activity.getClass().getName();
        sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session start " + sessionActivity);
    }

    /**
     * Ends the session begun by the last resume and keeps it as a "session" event.
     */
    public static synchronized void onPause(Activity activity) {
        if (sessionActivity == null) {
            Log.i(TAG, "pause without a session " + activity.getClass().getName());
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("activity", sessionActivity);
            params.put("duration_ms", SystemClock.elapsedRealtime() - sessionStart);
        } catch (JSONException e) {
            Log.w(TAG, "session " + e.getMessage());
        }
        sessionActivity = null;
        onEvent("session", params);
    }

    /**
     * Keeps one event with the app's config and user, and logs it. Public only because
     * EventUtils, in another package, records its events here.
     */
    public static synchronized void onEvent(String name, JSONObject params) {
        String line = name + " " + params
                + " aid=" + (config != null ? config.aid : 0)
                + " channel=" + (config != null ? config.channel : null)
                + " user=" + userUniqueId;
        events.add(line);
        Log.i(TAG, "event #" + events.size() + " " + line);
    }
}
