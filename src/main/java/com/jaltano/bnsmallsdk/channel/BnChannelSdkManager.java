/*
 * Finds the channel SDK at runtime by loading the class named in Constant.CHANNEL_CLASS_NAME, and
 * keeps one instance of it for BnChannelAdapter to call. The instance comes from a static
 * getInstance() when the class has one, and otherwise from the no-argument constructor. When the
 * class is absent, the instance stays null and callers treat that as having no channel SDK.
 */
package com.jaltano.bnsmallsdk.channel;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.lang.reflect.Method;

/**
 * 渠道sdk的加载
 * 游戏包中带有 Constant.CHANNEL_CLASS_NAME 这个类时，通过反射取得它的实例（静态 getInstance()，没有时用无参构造）
 */
public class BnChannelSdkManager {

    private static volatile BnChannelSdkManager instance;

    // 渠道sdk实例，游戏包中没有渠道sdk时为 null
    private volatile Object channelSdk;

    public static BnChannelSdkManager getInstance() {
        if (instance == null) {
            synchronized (BnChannelSdkManager.class) {
                if (instance == null) {
                    instance = new BnChannelSdkManager();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("BnChannelSdkManager", msg);
    }

    /**
     * 加载渠道sdk
     */
    public void init() {
        // Stops after one success; when loading failed the field is still null, so a later call
        // tries the whole lookup again.
        if (channelSdk != null) {
            return;
        }
        try {
            Class<?> channelClass = Class.forName(Constant.CHANNEL_CLASS_NAME);
            Object sdk;
            try {
                Method getInstance = channelClass.getMethod("getInstance");
                // invoke(null) works only for a static getInstance; an instance method throws
                // NullPointerException, caught below. A getInstance that returns null leaves the
                // field null.
                sdk = getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                // Needs an accessible no-argument constructor; if it is missing or throws, the
                // catch for Throwable below only logs.
                sdk = channelClass.newInstance();
            }
            channelSdk = sdk;
            showLog("load channel sdk " + Constant.CHANNEL_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            showLog("no channel sdk");
        } catch (Throwable e) {
            showLog("load channel sdk error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 渠道sdk实例，没有时为 null
     */
    public Object getChannelSdk() {
        return channelSdk;
    }
}
