/*
 * Shares the game's Google Play page through Facebook. It builds the store link from the package
 * name of the SDK's context and passes it, with the listener, to FaceBookLoginModel. One shared
 * instance is created lazily.
 */
package com.jaltano.bnsmallsdk.share.facebook;

import android.app.Activity;

import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 海外版（sdkType 2）的分享：通过 Facebook 分享游戏在 Google Play 的页面
 */
public class FbShareManager {

    private static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * volatile lets the double-checked locking in getInstance publish the instance safely.
     */
    private static volatile FbShareManager instance;

    public static FbShareManager getInstance() {
        if (instance == null) {
            synchronized (FbShareManager.class) {
                if (instance == null) {
                    instance = new FbShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开 Facebook 分享框，结果（type "Facebook"）交给 onShareLitsener
     */
    public void onFacebookShare(OnShareLitsener onShareLitsener) {
        // The SDK's context must be an Activity here; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) BnSmallManager.getInstance().getContext();
        // The app's own package name is appended as the id query value, so the link points at this
        // game's store page.
        String link = PLAY_STORE_LINK + activity.getPackageName();
        SmallLog.show("FbShareManager", "start facebook share , link : " + link);
        FaceBookLoginModel.getInstance().onFacebookShare(activity, link, onShareLitsener);
    }
}
