/*
 * Starts Firebase in the given Activity and turns on automatic Firebase Cloud Messaging
 * initialisation, so the device gets a registration token without further calls.
 */
package com.jaltano.bnsmallsdk.push;

import android.app.Activity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 推送（Firebase Cloud Messaging）：海外版（sdkType 2）初始化时开启，设备每次启动时注册推送
 */
public class FirebaseMessagManager {

    private static volatile FirebaseMessagManager instance;

    public static FirebaseMessagManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseMessagManager.class) {
                if (instance == null) {
                    instance = new FirebaseMessagManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        // FirebaseApp.initializeApp must come before FirebaseMessaging.getInstance(), which needs
        // a default FirebaseApp.
        FirebaseApp.initializeApp(activity);
        // Turning auto-init on lets Firebase generate and refresh the messaging token by itself on
        // later app starts.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        SmallLog.show("FirebaseMessagManager", "Firebase Messaging init");
    }
}
