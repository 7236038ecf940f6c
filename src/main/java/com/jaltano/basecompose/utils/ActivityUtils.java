package com.jaltano.basecompose.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /**
     * 防止启动页重复打开
     * <p>
     * When the app is started from the installer's "open" and later from the launcher icon, the
     * launcher starts the main activity again on top of the running task instead of bringing that
     * task forward. Such a second launch is a MAIN/LAUNCHER intent for an activity that is not the
     * root of its task: it is finished, and true tells the SDK to skip its onCreate.
     *
     * @return true when the activity was a duplicate launch and has been finished
     */
    public static boolean preventOpenActivity(Activity activity) {
        if (!activity.isTaskRoot()) {
            Intent intent = activity.getIntent();
            if (intent != null
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                activity.finish();
                return true;
            }
        }
        return false;
    }
}
