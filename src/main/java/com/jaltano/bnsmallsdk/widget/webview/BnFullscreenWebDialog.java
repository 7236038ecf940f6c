/*
 * Shows a URL full screen in a dialog fragment, using a BnBarWebView that wraps its own BnWebView.
 * setData and setIsHideBar must be called before init runs, because init reads isHideBar to build
 * the bar and loads url at its end. The page's close link, the bar's close button and the bar's
 * back button with no history all end in onClose. Go links load in place, optionally with a
 * Referer. Dismissing the dialog detaches the listeners and destroys the WebView.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 全屏网页弹窗，可隐藏标题栏，页面的关闭链接关闭弹窗
 */
public class BnFullscreenWebDialog extends BaseDialogFragment implements BnWebView.OnBnInterceptListener {

    protected BnWebView bnWebView;

    protected String url;
    /**
     * 1：隐藏标题栏，0：显示
     */
    private int isHideBar = 0;

    /**
     * The arguments bundle is empty; the URL and bar setting are passed only through the setters.
     */
    public static BnFullscreenWebDialog newInstance() {
        Bundle args = new Bundle();
        BnFullscreenWebDialog fragment = new BnFullscreenWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String msg) {
        SmallLog.show("BnFullscreenWebDialog", msg);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_webfullscreen);
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_fullscreen_dialog);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // The dialog or its window can be null at this point, so the window is styled only when
        // both exist.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // Transparent background and match-parent size make the window fill the screen.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void init() {
        super.init();
        FrameLayout flContent =
                contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));

        BnBarWebView bnBarWebView = new BnBarWebView(getActivity(), isHideBar);
        bnBarWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent.addView(bnBarWebView.getContentView());
        bnBarWebView.setOnAcitonListener(new BnBarWebView.OnAcitonListener() {
            @Override
            public void close() {
                // Routed through interceptClos so the close button and the page's close link share
                // one path.
                interceptClos(0);
            }

            @Override
            public void reload() {
                // Reloads the URL from setData, not the current page, even after go links have
                // navigated away.
                if (url != null) {
                    bnWebView.getWebView().loadUrl(url);
                }
            }
        });

        bnWebView = new BnWebView(getActivity());
        // Registered before setAdapter and the first load, so links on the first page are already
        // handled.
        bnWebView.setOnBnInterceptListener(this);
        bnBarWebView.setAdapter(bnWebView);
        if (url != null) {
            showLog("load url " + url);
            bnWebView.getWebView().loadUrl(url);
        }
    }

    public void setData(String url) {
        this.url = url;
    }

    /**
     * @param isHideBar 1：隐藏标题栏，0：显示
     */
    public void setIsHideBar(int isHideBar) {
        this.isHideBar = isHideBar;
    }

    @Override
    public void interceptClos(int result) {
        showLog("intercept close " + result);
        onClose();
    }

    @Override
    public void interceptGo(String url, String fromurl) {
        // 在本页打开 URL 编码的地址，有来源地址时作为 Referer
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // The target and source arrive URL-encoded. A malformed escape makes decode throw, and
            // the link is only logged.
            String goUrl = URLDecoder.decode(url, "UTF-8");
            if (!TextUtils.isEmpty(fromurl)) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", URLDecoder.decode(fromurl, "UTF-8"));
                bnWebView.getWebView().loadUrl(goUrl, extraHeaders);
            } else {
                bnWebView.getWebView().loadUrl(goUrl);
            }
        } catch (Exception e) {
            showLog("intercept go error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Login, password-change and mini-program links reach these empty methods, so they do nothing
     * in this dialog.
     */
    @Override
    public void interceptLogin(String url) {
        // 不可用
    }

    @Override
    public void interceptChgpwd(String url) {
        // 不可用
    }

    @Override
    public void interceptFromWxMini(String[] results) {
        // 不可用
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null when the dialog is dismissed before init has run. Listeners and the timer are
        // cleared before destroy, so no callback reaches a destroyed WebView.
        if (bnWebView != null) {
            bnWebView.cancelAllListener();
            bnWebView.getWebView().destroy();
        }
    }
}
