/*
 * Starts the AppLog statistics SDK and passes the game's user and Activity lifecycle to it through
 * one lazily made instance. init works in a fixed order: start AppLogSDK, set the user id when one
 * is known, report a sign-up unless a saved flag shows one was already reported, then log in when
 * the context is an Activity. Each lifecycle method hands its Activity to the matching AppLogSDK
 * call.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.ad.statistics.toutiao.AppLogSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

/**
 * 广告统计sdk（头条 AppLog）的入口：初始化、用户、注册与生命周期
 */
public class BnStatisticsAdSDK {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile BnStatisticsAdSDK instance;

    public static BnStatisticsAdSDK getInstance() {
        if (instance == null) {
            synchronized (BnStatisticsAdSDK.class) {
                if (instance == null) {
                    instance = new BnStatisticsAdSDK();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("BnStatisticsAdSDK", msg);
    }

    /**
     * 初始化，设置用户id，首次使用时上报注册，再以当前用户开始会话
     */
    public void init(Context context) {
        if (context == null) {
            showLog("init error, context is null");
            return;
        }
        showLog("init");
        AppLogSDK.getInstance().init(context);

        // The uid is set before signUp and login, so both are reported under this user; an empty
        // uid leaves the user unset.
        String uid = BnSmallManager.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            AppLogSDK.getInstance().setUserID(uid);
        }

        // The sign-up is reported once per saved flag. The flag is written elsewhere after a
        // successful sign-up, so until that file exists every init reports again.
        if (!isSignUp()) {
            AppLogSDK.getInstance().signUp("uid", true);
        }

        // login needs an Activity; with a plain Context, init starts the SDK but no session.
        if (context instanceof Activity) {
            AppLogSDK.getInstance().login((Activity) context);
        }
    }

    /**
     * 是否已上报过注册（AppLogSDK 注册成功后保存在 jaltano/Ad/toutiaoAd 中）
     */
    private boolean isSignUp() {
        try {
            String path = FileUtils.getSDCardPath(Constant.FILENAME_JALTANO) + Constant.FILENAME_AD;
            String content = FileUtils.getJsonFormFile(path, Constant.FILENAME_TOUTIAOAD);
            if (!TextUtils.isEmpty(content)) {
                // A missing key reads as false. Unreadable JSON throws, is caught below and also
                // gives false, so the sign-up is sent again.
                return new JSONObject(content).optBoolean(Constant.BN_FILE_KEY_ISSIGNUP, false);
            }
        } catch (Exception e) {
            showLog("get sign up state error " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void onStart(Activity activity) {
        AppLogSDK.getInstance().start(activity);
    }

    public void onResume(Activity activity) {
        AppLogSDK.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        AppLogSDK.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        AppLogSDK.getInstance().stop(activity);
    }

    /**
     * onDestroy ends the session the same way exitGame does, with no Activity check, because the
     * argument is already an Activity.
     */
    public void onDestroy(Activity activity) {
        AppLogSDK.getInstance().exitGame(activity);
    }

    /**
     * 退出游戏
     */
    public void exitGame(Context context) {
        if (context instanceof Activity) {
            AppLogSDK.getInstance().exitGame((Activity) context);
        }
    }
}
