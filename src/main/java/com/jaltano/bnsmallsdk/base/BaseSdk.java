package com.jaltano.bnsmallsdk.base;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;
import java.util.List;

/**
 * The calls every SDK entry offers: init, the runtime permission request and exit. Lifecycle is
 * the game Activity's lifecycle, forwarded to the SDK.
 */
public interface BaseSdk {

    //初始化
    void init(Activity activity, HashMap<String, Object> params, ICallBack callBack);

    //权限申请
    void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack);

    //退出
    void exit(Activity activity, ICallBack callBack);

    /**
     * 生命周期
     */
    interface Lifecycle {
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        void onWindowFocusChanged(Activity activity, boolean hasFocus);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }
}
