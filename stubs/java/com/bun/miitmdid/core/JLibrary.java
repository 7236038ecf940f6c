/*
 * Stand-in for the MSA OAID SDK that the game's app ships; the real SDK asks the phone maker's
 * service for the device identifiers. Only the members the SDK calls are here.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Loads the library; {@link MdidSdkHelper#InitSdk} answers only after this has run.
 */
public class JLibrary {

    static final String TAG = "MdidSdk";

    private static volatile Context appContext;

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "library loaded");
    }

    static Context getContext() {
        return appContext;
    }
}
