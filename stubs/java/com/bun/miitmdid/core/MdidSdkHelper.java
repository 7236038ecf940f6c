/*
 * Stand-in for the MSA OAID SDK that the game's app ships; the real SDK asks the phone maker's
 * service for the device identifiers. Only the members the SDK calls are here.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Finds the device's OAID and answers the listener. This device's OAID is a UUID derived from its
 * ANDROID_ID, so it stays the same for the device; a device without an ANDROID_ID is answered as
 * not supported.
 */
public class MdidSdkHelper {

    /** The request was accepted and the listener answered. */
    private static final int RESULT_OK = 0;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            listener.OnSupport(false, null);
        } else {
            String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
            listener.OnSupport(true, () -> oaid);
        }
        return RESULT_OK;
    }
}
