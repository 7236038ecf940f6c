/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging) that the game's app ships; the real
 * SDK registers the device for push messages. Only the members the SDK calls are here. The
 * auto-init setting is kept in the app's preferences as the real SDK keeps it.
 */
package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {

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
        context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", enable).apply();
    }
}
