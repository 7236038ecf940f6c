/*
 * Stand-in for the MSA OAID SDK that the game's app ships; the real SDK asks the phone maker's
 * service for the device identifiers. Only the members the SDK calls are here.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Finds the device's OAID and answers the listener on the main looper. This device's OAID is a
 * UUID derived from its ANDROID_ID, so it stays the same for the device; a device without an
 * ANDROID_ID is answered as not supported.
 */
public class MdidSdkHelper {

    /** The request was accepted; the listener will be answered. */
    private static final int RESULT_OK = 0;
    /** {@link JLibrary#InitEntry} has not run; the listener is not answered. */
    private static final int RESULT_NOT_LOADED = 1;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, final boolean isDebug, final IIdentifierListener listener) {
        if (JLibrary.getContext() == null) {
            Log.w(JLibrary.TAG, "InitEntry was not called");
            return RESULT_NOT_LOADED;
        }
        Context ctx = context != null ? context : JLibrary.getContext();
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = TextUtils.isEmpty(androidId) ? null
                : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isDebug) {
                    Log.d(JLibrary.TAG, "oaid " + oaid);
                }
                if (oaid == null) {
                    listener.OnSupport(false, null);
                    return;
                }
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        });
        return RESULT_OK;
    }
}
