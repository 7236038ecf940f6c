/*
 * Asks the user for the runtime permissions the SDK needs, plus any the game adds, and reports the
 * outcome to one stored callback. onRequestRunPermission records the callback and the merged list.
 * requestDeniedPermissions then asks only for the permissions still missing. The answer comes back
 * through onRequestPermissionsResult, or through onResume after a trip to the settings page. A
 * denial reports 0 but keeps the callback, so a later grant from the dialog's retry or from
 * settings can still report 1. After 1 the callback is cleared.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.widget.BnHintDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运行时权限申请
 * 申请 assets/yhsdk/config/permission_config.json 中列出且尚未授予的权限：
 * 全部授予回调 1，有权限被拒绝回调 0 并弹出提示框（重新获取 / 前往设置），之后全部授予时再回调 1。
 */
public class PermissionManager {

    /**
     * 权限申请的请求码，与 Constant 中的请求码（0x32 - 0x35、0x1A1）不同
     */
    private static final int REQUEST_PERMISSION_CODE = 0x36;

    private static volatile PermissionManager instance;

    // 配置文件中的权限
    private List<String> configPermissions;
    // 当前需要的权限（配置 + 游戏传入）
    private List<String> needPermissions = new ArrayList<>();
    // 等待结果的回调，全部授予后清空
    private ICallBack permissionCallBack;
    // 是否去了系统设置页，回到前台时重新检查
    private boolean isGotoSetting = false;
    /**
     * The dialog last shown; showFailDialog checks it so repeated denials do not stack dialogs.
     */
    private BnHintDialog hintDialog;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("PermissionManager", msg);
    }

    /**
     * sdk 所需的权限是否都已授予
     */
    public boolean isRequestSdkPermission() {
        // This check needs no Activity and asks for nothing; with no context it reports false.
        Context context = BnSmallManager.getInstance().getAvailableContext();
        if (context == null) {
            return false;
        }
        // Only the config list counts here; permissions the game adds are not checked.
        boolean state = getDeniedPermissions(context, getConfigPermissions(context)).isEmpty();
        showLog("sdk permission granted " + state);
        return state;
    }

    /**
     * 申请权限
     * @param permissions 游戏额外需要的权限，可为空
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack iCallBack) {
        showLog("request run permission");
        // A new request replaces any callback still waiting from an earlier one.
        this.permissionCallBack = iCallBack;
        // Copied so that adding the game's permissions does not change the cached config list,
        // which later requests and isRequestSdkPermission reuse.
        List<String> all = new ArrayList<>(getConfigPermissions(activity));
        if (permissions != null) {
            for (String permission : permissions) {
                // Empty names and repeats are skipped: config [CAMERA] plus game [CAMERA, "",
                // RECORD_AUDIO] gives [CAMERA, RECORD_AUDIO].
                if (!TextUtils.isEmpty(permission) && !all.contains(permission)) {
                    all.add(permission);
                }
            }
        }
        needPermissions = all;
        requestDeniedPermissions(activity);
    }

    private void requestDeniedPermissions(Activity activity) {
        List<String> denied = getDeniedPermissions(activity, needPermissions);
        // Nothing is missing, so the success callback fires without showing the system prompt.
        if (denied.isEmpty()) {
            showLog("all permission granted");
            callbackResult(1, UIManager.getText(BnR.string.bn_tips_permission_success));
            return;
        }
        showLog("will request permission " + denied);
        // getDeniedPermissions returns nothing below API 23, so this API 23 call is reached only
        // on 23 and up.
        activity.requestPermissions(denied.toArray(new String[0]), REQUEST_PERMISSION_CODE);
    }

    /**
     * 系统权限申请结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A late result is ignored when no callback is waiting, and the callback is cleared after
        // success.
        if (requestCode != REQUEST_PERMISSION_CODE || permissionCallBack == null) {
            return;
        }
        // 申请被打断时 grantResults 为空，按拒绝处理
        boolean granted = grantResults != null && grantResults.length > 0;
        // Every entry has to be granted: results [GRANTED, DENIED] give false.
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        showLog("request permission result " + granted);
        if (granted) {
            callbackResult(1, UIManager.getText(BnR.string.bn_tips_permission_success));
        } else {
            callbackResult(0, UIManager.getText(BnR.string.bn_get_permission_fail));
            showFailDialog(activity);
        }
    }

    /**
     * 从系统设置页回到游戏时重新检查权限
     */
    public void onResume(Activity activity) {
        if (!isGotoSetting || permissionCallBack == null) {
            return;
        }
        // Cleared first so that later resumes without a new trip to settings do nothing.
        isGotoSetting = false;
        // Checks the whole needed list again, since any of these permissions may have been changed
        // in settings.
        if (getDeniedPermissions(activity, needPermissions).isEmpty()) {
            showLog("permission granted from setting");
            callbackResult(1, UIManager.getText(BnR.string.bn_tips_permission_success));
        } else {
            showFailDialog(activity);
        }
    }

    /**
     * 权限被拒绝的提示：重新获取 或 前往设置
     */
    private void showFailDialog(final Activity activity) {
        try {
            if (hintDialog != null && hintDialog.isShow()) {
                return;
            }
            hintDialog = new BnHintDialog(activity);
            hintDialog.setData(UIManager.getText(BnR.string.bn_get_permission_fail_tips),
                    UIManager.getText(BnR.string.bn_get_permission_regain),
                    UIManager.getText(BnR.string.bn_get_permission_goto_setting));
            hintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    hintDialog.dissmiss();
                    // Asks again only for the permissions in the needed list that are still
                    // missing.
                    requestDeniedPermissions(activity);
                }

                @Override
                public void clickRight() {
                    hintDialog.dissmiss();
                    gotoSetting(activity);
                }
            });
            hintDialog.show();
        } catch (Exception e) {
            showLog("show permission dialog error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void gotoSetting(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // Set before leaving so that onResume, run when the user comes back, knows to recheck.
            isGotoSetting = true;
            activity.startActivity(intent);
        } catch (Exception e) {
            // No settings page could open, so the flag is undone and the user gets the dialog
            // again.
            isGotoSetting = false;
            showLog("goto setting error " + e.getMessage());
            e.printStackTrace();
            showFailDialog(activity);
        }
    }

    private void callbackResult(int state, String msg) {
        // Read into a local first so the field can be cleared before the call on success, which
        // makes 1 reach the callback once.
        ICallBack callBack = permissionCallBack;
        if (state == 1) {
            // 全部授予后不再回调
            permissionCallBack = null;
        }
        if (callBack == null) {
            return;
        }
        callBack.result(state, JsonUtils.msgJson(msg));
    }

    /**
     * 未授予的权限，api 23 以下安装时已授予
     */
    private List<String> getDeniedPermissions(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 23) {
            return denied;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * 读取 yhsdk/config/permission_config.json：{"permissions":["android.permission.xxx", ...]}
     */
    private synchronized List<String> getConfigPermissions(Context context) {
        // Cached after the first call even when the file was missing or broken, so an empty result
        // stays for the life of the process.
        if (configPermissions != null) {
            return configPermissions;
        }
        List<String> list = new ArrayList<>();
        try {
            String config = AssetUtils.getAssetContent(context, Constant.PATH_permission_config);
            if (!TextUtils.isEmpty(config)) {
                JSONArray array = new JSONObject(config).optJSONArray("permissions");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String permission = array.optString(i);
                        // Blank and repeated entries are dropped: ["A","A",""] gives ["A"].
                        if (!TextUtils.isEmpty(permission) && !list.contains(permission)) {
                            list.add(permission);
                        }
                    }
                }
            }
        } catch (Exception e) {
            showLog("read permission config error " + e.getMessage());
            e.printStackTrace();
        }
        showLog("permission config " + list);
        configPermissions = list;
        return list;
    }
}
