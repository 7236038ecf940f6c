/*
 * Stand-in for Firebase Analytics (firebase-analytics) that the game's app ships; the real SDK
 * sends the events to Google Analytics for Firebase. Only the members the SDK calls are here.
 * Here each accepted event is written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    /** 1 to 40 letters, digits or underscores, starting with a letter. */
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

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

    /** An event with an invalid or reserved name is dropped with an error in the log. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches()) {
            Log.e(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                Log.e(TAG, "Reserved event name, event dropped: " + name);
                return;
            }
        }
        Log.i(TAG, "Logging event (" + packageName + "): " + name + ", " + params);
    }
}
