/*
 * Forwards the game's custom events to Facebook App Events through one shared, lazily created
 * instance. init has to run first: until it sets logger, uploadCustomEvent drops each event with
 * only a log line.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.Map;

/**
 * Facebook 统计（App Events）：海外版（sdkType 2）把游戏的自定义事件同时报给它
 */
public class FacebookAnalytics {

    private static volatile FacebookAnalytics instance;

    private AppEventsLogger logger;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock keeps two threads from each creating one.
     */
    public static FacebookAnalytics getInstance() {
        if (instance == null) {
            synchronized (FacebookAnalytics.class) {
                if (instance == null) {
                    instance = new FacebookAnalytics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        logger = AppEventsLogger.newLogger(context);
        SmallLog.show("FacebookAnalytics", "Facebook Analytics init");
    }

    /**
     * 上传自定义事件，map 的值以文本报出
     */
    public void uploadCustomEvent(String eventName, Map<String, Object> map) {
        if (logger == null) {
            SmallLog.show("FacebookAnalytics", "uploadCustomEvent Fail , no init , eventName : " + eventName);
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf turns 5 into "5" and a null value into "null".
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        SmallLog.show("FacebookAnalytics", "uploadCustomEvent , eventName : " + eventName + " , values : " + map);
        logger.logEvent(eventName, bundle);
    }
}
