/*
 * Stand-in for Firebase core (firebase-common) that the game's app ships. Only the members the SDK
 * calls are here. The app's default Firebase instance, which the other Firebase parts use.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static volatile FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Makes the default app once; later calls return it. */
    public static FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            synchronized (FirebaseApp.class) {
                if (defaultApp == null) {
                    defaultApp = new FirebaseApp(context.getApplicationContext());
                }
            }
        }
        return defaultApp;
    }

    /** The app made by {@link #initializeApp(Context)}. */
    public static FirebaseApp getInstance() {
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
