/*
 * Sends the game's custom events to Firebase Analytics, in the same way as the Facebook path: one
 * lazily created instance, then init to obtain the FirebaseAnalytics object, then
 * uploadCustomEvent for each event. Before init, events are not queued; each one is logged as a
 * failure and lost.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.Map;

/**
 * 谷歌统计（Firebase Analytics）：海外版（sdkType 2）把游戏的自定义事件同时报给它
 */
public class GoogleAnalytics {

    private static volatile GoogleAnalytics instance;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Checked twice so that only early callers take the lock; volatile publishes the finished
     * object.
     */
    public static GoogleAnalytics getInstance() {
        if (instance == null) {
            synchronized (GoogleAnalytics.class) {
                if (instance == null) {
                    instance = new GoogleAnalytics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SmallLog.show("GoogleAnalytics", "Google Analytics init");
    }

    /**
     * 上传自定义事件，map 的值以文本报出
     */
    public void uploadCustomEvent(String eventName, Map<String, Object> map) {
        if (firebaseAnalytics == null) {
            SmallLog.show("GoogleAnalytics", "uploadCustomEvent Fail , no init , eventName : " + eventName);
            return;
        }
        Bundle bundle = new Bundle();
        // Each value is sent as text, so true arrives as "true" and 3.5 as "3.5".
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        SmallLog.show("GoogleAnalytics", "uploadCustomEvent , eventName : " + eventName + " , values : " + map);
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
