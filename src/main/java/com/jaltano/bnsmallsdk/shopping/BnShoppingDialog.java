/*
 * Full-screen dialog fragment that hosts a web view inside a toolbar wrapper and loads the URL
 * given by setData. The web view's intercept callbacks send a non-empty login token to
 * OnOpenShopListener.onLogin and route close requests to onClose. Every dismissal destroys the
 * WebView and then calls the listener's onClose. setData must come before the view is built for
 * the page to load on open; set later, the URL is only loaded on reload.
 */
package com.jaltano.bnsmallsdk.shopping;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;
import com.jaltano.bnsmallsdk.widget.webview.BnBarWebView;

/**
 * 商城
 */

public class BnShoppingDialog extends BaseDialogFragment implements BnWebView.OnBnInterceptListener{

    public static BnShoppingDialog newInstance(){
        Bundle args = new Bundle();
        BnShoppingDialog fragment = new BnShoppingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_webfullscreen);
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_fullscreen_dialog);
    }

    private FrameLayout flContent;
    private BnBarWebView bnBarWebView;
    private BnWebView bnWebView;

    private String url;

    @Override
    protected void init() {
        super.init();
        initView();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // Skips window setup when the fragment has no dialog or window, avoiding a null
        // dereference.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // A transparent background plus MATCH_PARENT in both directions makes the dialog cover the
        // whole screen.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initView() {
        flContent = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));

        bnBarWebView = new BnBarWebView(getActivity(), 0);
        bnBarWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The toolbar wrapper's view fills flContent; the web view is later handed to it through
        // setAdapter.
        flContent.addView(bnBarWebView.getContentView());
        bnBarWebView.setOnAcitonListener(new BnBarWebView.OnAcitonListener() {
            @Override
            public void close() {
                // The toolbar's close button and the page's own close request (interceptClos) both
                // go through onClose.
                onClose();
            }

            @Override
            public void reload() {
                // Reload loads the URL from setData again, not the page currently shown, and does
                // nothing when no URL was set.
                if (url != null) {
                    bnWebView.getWebView().loadUrl(url);
                }
            }
        });

        // The listener is registered before the first load so intercepts raised by the initial
        // page already reach this dialog.
        bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        if (url != null) {
            bnWebView.getWebView().loadUrl(url);
        }
        bnBarWebView.setAdapter(bnWebView);
    }

    public void setData(String url){
        this.url = url;
    }

    private OnOpenShopListener onOpenShopListener;

    public void setOnOpenShopListener(OnOpenShopListener onOpenShopListener) {
        this.onOpenShopListener = onOpenShopListener;
    }




    @Override
    public void interceptLogin(String tokenString) {
        // Empty tokens are dropped without calling the listener.
        if (TextUtils.isEmpty(tokenString)) {
            return;
        }
        if (onOpenShopListener != null) {
            onOpenShopListener.onLogin(tokenString);
        }
    }

     @Override
    public void interceptClos(int code) {
        // The code from the page is ignored; every close request is handled the same way.
        onClose();
    }

    /**
     * The shop ignores the navigation, password and mini-program intercepts.
     */
    @Override
    public void interceptGo(String gameUrl, String sourceUrl) {

    }

    @Override
    public void interceptChgpwd(String params) {

    }

    @Override
    public void interceptFromWxMini(String[] values) {

    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The WebView is destroyed on every dismissal, so a dismissed instance cannot be shown
        // again with a working page.
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }
        // Runs on every dismissal, including one that follows a successful login, unless the
        // listener was cleared first.
        if (onOpenShopListener != null) {
            onOpenShopListener.onClose();
        }
    }
}
