/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging) that the game's app ships; the real
 * SDK registers the device for push messages. Only the members the SDK calls are here. The
 * auto-init setting is kept in the app's preferences as the real SDK keeps it.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_AUTO_INIT = "auto_init";

    private static volatile FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** Needs the default FirebaseApp. */
    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            synchronized (FirebaseMessaging.class) {
                if (instance == null) {
                    instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** With auto-init on, the device registers for push messages at each app start. */
    public void setAutoInitEnabled(boolean enable) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_AUTO_INIT, enable).apply();
        Log.d(TAG, "auto init " + (enable ? "enabled" : "disabled"));
    }
}
