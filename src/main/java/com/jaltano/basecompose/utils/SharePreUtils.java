package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file. init must run first (BnSmallController.sdkInit does it with
 * the application context); the other members read and change that one file.
 */
public class SharePreUtils {

    private static final String SP_NAME = "bn_small_sdk_sp";

    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored text, or "" when the key is not set
     */
    public static String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public static void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
