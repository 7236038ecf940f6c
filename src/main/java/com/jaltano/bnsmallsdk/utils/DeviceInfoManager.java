package com.jaltano.bnsmallsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device values sent with the requests and reports. init must run first (BnSmallController
 * does it in sdkInit); before that the values that need a context are "".
 */
public class DeviceInfoManager {

    /**
     * The OS code the server and the reports use for Android.
     */
    private static final String OS_ANDROID = "2";

    private static final String PREFS_NAME = "bn_device_info";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static volatile DeviceInfoManager instance;

    private Context context;
    private String deviceUUID;

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoManager();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
        SmallLog.show("DeviceInfoManager", "init, device " + getInstance().getDeviceName());
    }

    public String getOS() {
        return OS_ANDROID;
    }

    /**
     * The IMEI, or "" where the system does not give it (no READ_PHONE_STATE, Android 10 and up).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = tm.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception e) {
            SmallLog.show("DeviceInfoManager", "get imei error " + e.getMessage());
        }
        return "";
    }

    /**
     * An id for this device, made once and kept in the app's preferences: from the Android id
     * when there is one, otherwise random.
     */
    public synchronized String getDeviceUUID() {
        if (!TextUtils.isEmpty(deviceUUID)) {
            return deviceUUID;
        }
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_DEVICE_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            String androidId = getAndroidID();
            if (!TextUtils.isEmpty(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                uuid = UUID.randomUUID().toString();
            }
            sp.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        deviceUUID = uuid;
        return deviceUUID;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
