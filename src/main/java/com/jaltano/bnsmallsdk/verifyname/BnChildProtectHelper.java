/*
 * Shows a one-button hint dialog for minor protection and reports back once the user confirms.
 * startChildProtect fills a BnHintDialog with two texts looked up by resource name. Its right
 * button closes the dialog before calling the listener.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnHintDialog;

/**
 * 未成年保护的提示
 *
 */
public class BnChildProtectHelper {

    /**
     * Held in a field so the click handler dismisses this same dialog; each call to
     * startChildProtect replaces it.
     */
    private BnHintDialog bnHintDialog;

    private void showLog(String text) {
        SmallLog.show(BnChildProtectHelper.class.getSimpleName(), text);
    }

    /**
     * 弹出未成年保护提示，点击确定后关闭并回调
     */
    public void startChildProtect(Activity activity, final OnChildProtectListener onChildProtectListener) {
        showLog("show child protect hint");
        bnHintDialog = new BnHintDialog(activity);
        bnHintDialog.setData(UIManager.getText("bn_child_protect_hint"), UIManager.getText("bn_child_protect_sure"));
        bnHintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                // 只有一个按钮，左侧按钮已隐藏
            }

            @Override
            public void clickRight() {
                bnHintDialog.dissmiss();
                onChildProtectListener.result();
            }
        });
        bnHintDialog.show();
    }

    public interface OnChildProtectListener {
        void result();
    }
}
