/*
 * Stand-in for the MSA OAID SDK that the game's app ships; the real SDK asks the phone maker's
 * service for the device identifiers. Only the members the SDK calls are here.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Loads the library. The real one loads its native code; the stand-in has none to load.
 */
public class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        Log.i("MdidSdk", "library loaded for " + context.getPackageName());
    }
}
