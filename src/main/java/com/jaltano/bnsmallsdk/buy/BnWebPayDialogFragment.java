/*
 * Takes one web payment from the page to a single result. init routes app links from the web view
 * to openApp, which sets intentOutState before leaving, and onResume reads that flag to finish
 * with TYPE_FINISH when the user comes back. The page's close link and the title bar finish with
 * TYPE_CANCEL, and onDismiss reports TYPE_CANCEL for any other way of closing. Because report
 * passes at most one result on, the onDismiss that follows finish adds nothing.
 */
package com.jaltano.bnsmallsdk.buy;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.utils.BnNativeDailyUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnPayHideWebView;
import com.jaltano.bnsmallsdk.widget.BnWebView;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

/**
 * 网页支付：在 BnWebView 中打开支付页面，微信和其他应用的链接跳出到对应应用，
 * 从应用返回时支付结束；页面的关闭链接（f23ed13e://pclose）、标题栏的关闭和返回键为取消。
 * 结束时只回调一次结果，然后关闭。
 */
public class BnWebPayDialogFragment extends BnFullscreenWebDialog {

    /** 结果：取消支付（页面关闭） */
    public static final int TYPE_CANCEL = BN_Constant.PAY_CANCEL;
    /** 结果：支付流程结束（从支付应用返回），需要查询订单 */
    public static final int TYPE_FINISH = BN_Constant.PAY_FINISH;

    /**
     * Must be set before the dialog can end: report calls it without a null check.
     */
    private OnPayDialogResult onPayDialogResult;

    /** 微信小程序支付时使用 */
    private BnPayHideWebView bnPayHideWebView;

    /** 1：已跳出到其他应用支付，返回时结束支付 */
    private int intentOutState = 0;
    /** 结果是否已回调 */
    private boolean isReported = false;

    /**
     * An empty argument bundle. All payment data reaches the page through the parent web dialog
     * and the listener setter.
     */
    public static BnWebPayDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        BnWebPayDialogFragment fragment = new BnWebPayDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLog(String msg) {
        SmallLog.show("BnWebPayDialogFragment", msg);
    }

    @Override
    protected void init() {
        BnNativeDailyUtils.save("[BUY] open pay page");
        super.init();
        // App links found by the web view are opened here instead of in the page.
        bnWebView.setOnOpenAppListener(new BnWebView.OnOpenAppListener() {
            @Override
            public void onOpenApp(String appUrl) {
                openApp(appUrl);
            }
        });
        bnWebView.setTimeOut(20000);
    }

    public void setOnPayDialogResult(OnPayDialogResult onPayDialogResult) {
        this.onPayDialogResult = onPayDialogResult;
    }

    /**
     * 跳出到微信或其他应用支付
     */
    private void openApp(String appUrl) {
        showLog("open app to pay " + appUrl);
        BnNativeDailyUtils.save("[BUY] pay page open app");
        try {
            // 在跳出之前标记，返回时 onResume 结束支付
            intentOutState = 1;
            // The flag is set before leaving, because the onResume on return is what ends the
            // payment. If startActivity throws, the flag is reset so that a later resume does not
            // end the payment as finished.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (Exception e) {
            showLog("open app error " + e.getMessage());
            e.printStackTrace();
            intentOutState = 0;
            ToastUtils.show(UIManager.getText("bn_web_open_app_error"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (intentOutState == 1) {
            intentOutState = 0;
            showLog("back from pay app");
            // TYPE_FINISH only means the user came back from the pay app; the order still has to
            // be queried to learn whether it was paid.
            finish(TYPE_FINISH, "支付完成");
        }
    }

    /**
     * 回调结果并关闭
     */
    private void finish(int type, String msg) {
        report(type, msg);
        onClose();
    }

    /**
     * 结果只回调一次
     */
    private void report(int type, String msg) {
        // Guards against the second call that always follows finish, since onClose leads to
        // onDismiss, which reports TYPE_CANCEL.
        if (isReported) {
            return;
        }
        isReported = true;
        showLog("pay page result " + type + " " + msg);
        onPayDialogResult.onResult(type, msg);
    }

    /**
     * 页面的关闭链接和标题栏的关闭为取消
     */
    @Override
    public void interceptClos(int result) {
        showLog("intercept close " + result);
        finish(TYPE_CANCEL, "取消支付");
    }

    @Override
    public void interceptFromWxMini(String[] results) {
        // 由 BnPayHideWebView 打开微信小程序支付，返回时结束支付
        showLog("intercept wx mini pay");
        // Made once and reused for later calls; it is closed in onDismiss.
        if (bnPayHideWebView == null) {
            bnPayHideWebView = new BnPayHideWebView();
            bnPayHideWebView.init(getActivity());
        }
        // The same flag as in openApp, so coming back from the mini pay also ends with
        // TYPE_FINISH.
        intentOutState = 1;
        bnPayHideWebView.interceptFromWxMini(results);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The hidden web view is closed before the cancel report. After a finish, that report is a
        // no-op because isReported is already true.
        if (bnPayHideWebView != null) {
            bnPayHideWebView.close();
        }
        // 返回键等其他方式关闭时为取消
        report(TYPE_CANCEL, "取消支付");
    }

    public interface OnPayDialogResult {
        void onResult(int type, String msg);
    }
}
