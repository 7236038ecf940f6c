/*
 * Stand-in for Firebase Analytics (firebase-analytics) that the game's app ships; the real SDK
 * sends the events to Google Analytics for Firebase. Only the members the SDK calls are here.
 * Here each event is written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static volatile FirebaseAnalytics instance;

    private final String packageName;

    private FirebaseAnalytics(Context context) {
        this.packageName = context.getApplicationContext().getPackageName();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics(context);
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "Logging event (" + packageName + "): " + name + ", " + params);
    }
}
