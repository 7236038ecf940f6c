/*
 * Passes SDK initialisation and Activity lifecycle events to the channel SDK object that
 * BnChannelSdkManager loaded, calling methods on it by reflection because its type is not known at
 * compile time. init calls the SDK's init(Activity, ICallBack) and maps its result to
 * C_INIT_SUCCESS or C_INIT_ERROR. Every lifecycle method goes through invokeChannel, which does
 * nothing when no SDK is loaded or the SDK lacks that method. BnChannelSdkManager.init has to run
 * before any of these, or getChannelSdk is still null and every call is skipped.
 */
package com.jaltano.bnsmallsdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 渠道sdk的适配
 * 初始化与生命周期交给 BnChannelSdkManager 加载的渠道sdk（反射调用同名方法），
 * 渠道sdk的初始化：init(Activity, ICallBack)，回调 1 为成功。
 * 初始化结果使用 Constant.Channel 中的值，没有渠道sdk时立即回调 NO_CHANNEL。
 */
public class BnChannelAdapter {

    /**
     * Lazily created singleton; volatile plus the second null check inside the lock keeps two
     * threads from building two adapters.
     */
    private static volatile BnChannelAdapter instance;

    public static BnChannelAdapter getInstance() {
        if (instance == null) {
            synchronized (BnChannelAdapter.class) {
                if (instance == null) {
                    instance = new BnChannelAdapter();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("BnChannelAdapter", msg);
    }

    /**
     * 渠道sdk初始化
     */
    public void init(final ICallBack callBack) {
        // Reads the SDK on each call, so init made before BnChannelSdkManager.init reports
        // NO_CHANNEL.
        Object channelSdk = BnChannelSdkManager.getInstance().getChannelSdk();
        if (channelSdk == null) {
            showLog("init, no channel sdk");
            callBack.result(Constant.Channel.NO_CHANNEL, JsonUtils.msgJson("没有渠道sdk"));
            return;
        }

        // getMethod needs exact public parameter types, so the SDK must declare init(Activity,
        // ICallBack) exactly. The stored Context is passed as the Activity; if it is not an
        // Activity, invoke throws IllegalArgumentException and the catch reports C_INIT_ERROR.
        Context context = BnSmallManager.getInstance().getContext();
        try {
            Method method = channelSdk.getClass().getMethod("init", Activity.class, ICallBack.class);
            method.invoke(channelSdk, context, new ICallBack() {
                @Override
                public void result(int code, JSONObject json) {
                    showLog("channel sdk init result " + code);
                    // Only C_INIT_SUCCESS counts as success; any other code the SDK returns is
                    // collapsed to C_INIT_ERROR. A null json is replaced with a default message so
                    // the caller always gets an object.
                    if (code == Constant.Channel.C_INIT_SUCCESS) {
                        callBack.result(Constant.Channel.C_INIT_SUCCESS,
                                json != null ? json : JsonUtils.msgJson("渠道初始化成功"));
                    } else {
                        callBack.result(Constant.Channel.C_INIT_ERROR,
                                json != null ? json : JsonUtils.msgJson("渠道初始化失败"));
                    }
                }
            });
        } catch (Throwable e) {
            showLog("channel sdk init error " + e.getMessage());
            e.printStackTrace();
            callBack.result(Constant.Channel.C_INIT_ERROR, JsonUtils.msgJson("渠道初始化失败"));
        }
    }

    /**
     * 调用渠道sdk的方法，没有渠道sdk或者渠道sdk没有该方法时不做处理
     */
    private void invokeChannel(String name, Class<?>[] types, Object... args) {
        Object channelSdk = BnChannelSdkManager.getInstance().getChannelSdk();
        if (channelSdk == null) {
            return;
        }
        try {
            // Looks up the method by name and exact parameter types on every call, with no
            // caching. A public method inherited by the SDK class also matches.
            Method method = channelSdk.getClass().getMethod(name, types);
            method.invoke(channelSdk, args);
        } catch (NoSuchMethodException e) {
            showLog("channel sdk has no " + name);
        } catch (Throwable e) {
            showLog("channel sdk " + name + " error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onCreate(Activity activity) {
        invokeChannel("onCreate", new Class<?>[]{Activity.class}, activity);
    }

    public void onStart(Activity activity) {
        invokeChannel("onStart", new Class<?>[]{Activity.class}, activity);
    }

    public void onRestart(Activity activity) {
        invokeChannel("onRestart", new Class<?>[]{Activity.class}, activity);
    }

    public void onResume(Activity activity) {
        invokeChannel("onResume", new Class<?>[]{Activity.class}, activity);
    }

    public void onPause(Activity activity) {
        invokeChannel("onPause", new Class<?>[]{Activity.class}, activity);
    }

    public void onStop(Activity activity) {
        invokeChannel("onStop", new Class<?>[]{Activity.class}, activity);
    }

    public void onDestroy(Activity activity) {
        invokeChannel("onDestroy", new Class<?>[]{Activity.class}, activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        invokeChannel("onNewIntent", new Class<?>[]{Activity.class, Intent.class}, activity, intent);
    }

    /**
     * boolean.class matches a primitive boolean parameter; hasFocus is boxed into the varargs and
     * unboxed again by invoke.
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        invokeChannel("onWindowFocusChanged", new Class<?>[]{Activity.class, boolean.class}, activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The int parameters are declared as int.class, so the SDK method must take primitive
        // ints, not Integer, to be found.
        invokeChannel("onActivityResult", new Class<?>[]{Activity.class, int.class, int.class, Intent.class},
                activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        invokeChannel("onRequestPermissionsResult", new Class<?>[]{Activity.class, int.class, String[].class, int[].class},
                activity, requestCode, permissions, grantResults);
    }
}
