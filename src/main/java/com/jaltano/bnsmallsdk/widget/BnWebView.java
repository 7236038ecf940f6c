/*
 * Wraps an Android WebView and sorts every link the page tries to open. Empty and http/https links
 * load in place, links with the SDK's intercept scheme are split and sent to
 * OnBnInterceptListener, and any other scheme goes to openApp. The client callbacks feed four
 * per-load flags and a main-thread timeout timer. onPageRealFinish fires once per load, only after
 * both the page-finished and 100% progress signals arrive with no main-frame error. Errors and
 * timeouts are reported instead through OnProgressListener.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.net.URLDecoder;

/**
 * SDK 的 WebView：网页链接在页内打开，SDK 的 f23ed13e://&lt;action&gt;/... 链接交给拦截监听，
 * 其他应用的链接（weixin:、alipays: 等）跳出到对应应用；加载进度、失败和超时交给进度监听
 */
public class BnWebView {

    private Context context;
    private WebView webView;

    private OnBnInterceptListener onBnInterceptListener;
    private OnProgressListener onProgressListener;
    private OnOpenAppListener onOpenAppListener;

    /**
     * 加载超时时间（毫秒），0 表示不计超时
     */
    private int timeOut = 0;
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread, where the WebView
     * is used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 当前页面的加载状态，每次开始加载时重置
    private boolean isPageFinish;
    private boolean isProgressFinish;
    private boolean isRealFinish;
    private boolean isError;

    /**
     * Posted by onPageStarted when timeOut is above 0, and removed on real finish, on a main-frame
     * error or on the next page start, so it only runs for a load that did none of these in time.
     */
    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            showLog("page load time out");
            webView.stopLoading();
            if (onProgressListener != null) {
                onProgressListener.onPageTimeOut();
            }
        }
    };

    private void showLog(String msg) {
        SmallLog.show("BnWebView", msg);
    }

    public BnWebView(Context context) {
        this.context = context;
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the pages. Wide viewport with overview mode fits a
        // page's layout width to the view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new BnWebViewClient());
        webView.setWebChromeClient(new BnWebChromeClient());
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
        this.onBnInterceptListener = onBnInterceptListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * 设置后，其他应用的链接交给该监听处理，不再由 BnWebView 自己跳出
     */
    public void setOnOpenAppListener(OnOpenAppListener onOpenAppListener) {
        this.onOpenAppListener = onOpenAppListener;
    }

    /**
     * @param timeOut 页面开始加载后多少毫秒仍未完成即为超时
     */
    public void setTimeOut(int timeOut) {
        // Read only in onPageStarted, so a new value takes effect from the next load.
        this.timeOut = timeOut;
    }

    /**
     * 是否显示滚动条
     */
    public void setScrollShow(boolean isShow) {
        webView.setVerticalScrollBarEnabled(isShow);
        webView.setHorizontalScrollBarEnabled(isShow);
    }

    /**
     * 取消所有监听和超时计时，之后页面的事件和链接不再回调
     */
    public void cancelAllListener() {
        // Other-app links still work after this, because openApp falls back to starting an
        // ACTION_VIEW activity itself when its listener is null.
        handler.removeCallbacks(timeOutRunnable);
        onBnInterceptListener = null;
        onProgressListener = null;
        onOpenAppListener = null;
    }

    /**
     * 处理页面要打开的链接
     *
     * @return true 表示链接已由 SDK 处理，页面不再加载
     */
    private boolean overrideUrl(String url) {
        // Returning false hands an empty link back to the WebView to handle.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        showLog("override url " + url);
        // A link with no scheme gives null here. It matches neither check below and is passed to
        // openApp.
        String scheme = Uri.parse(url).getScheme();
        if (Constant.INTERCEPT.equalsIgnoreCase(scheme)) {
            intercept(url);
            return true;
        }
        if (Constant.HTTP.equalsIgnoreCase(scheme) || Constant.HTTPS.equalsIgnoreCase(scheme)) {
            return false;
        }
        openApp(url);
        return true;
    }

    /**
     * 分发 SDK 的链接 f23ed13e://&lt;action&gt;/&lt;参数&gt;/...，拆分后下标 1 为动作，之后为参数
     */
    private void intercept(String url) {
        // Splits on "://" or "/". "<scheme>://<action>/a/b" gives [<scheme>, <action>, a, b].
        // String.split drops trailing empty pieces, so "<scheme>://<action>/" gives only two and
        // param becomes "". A parameter holding a raw slash is cut at it.
        String[] results = url.split("://|/");
        if (results.length < 2) {
            showLog("intercept url has no action");
            return;
        }
        String param = results.length > 2 ? results[2] : "";
        switch (results[1]) {
            case Constant.LOGIN:
                if (onBnInterceptListener != null) {
                    onBnInterceptListener.interceptLogin(param);
                }
                break;
            case Constant.COLOSE_WEB:
                // A missing or non-numeric parameter leaves the result code at 0, because the
                // parse failure is caught.
                int code = 0;
                try {
                    if (!TextUtils.isEmpty(param)) {
                        code = Integer.parseInt(param);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (onBnInterceptListener != null) {
                    onBnInterceptListener.interceptClos(code);
                }
                break;
            case Constant.GO_WEB:
                if (onBnInterceptListener != null) {
                    // A fourth piece, when present, is passed as the source address; otherwise
                    // null.
                    onBnInterceptListener.interceptGo(param, results.length > 3 ? results[3] : null);
                }
                break;
            case Constant.CHGPWD_WEB:
                if (onBnInterceptListener != null) {
                    onBnInterceptListener.interceptChgpwd(param);
                }
                break;
            case Constant.WFTMINI:
                if (onBnInterceptListener != null) {
                    // Gets the whole split array, so the listener reads its own pieces by index.
                    onBnInterceptListener.interceptFromWxMini(results);
                }
                break;
            case Constant.FLY_WEB:
                // 跳出到 URL 编码的目标地址
                try {
                    // Decoding happens here, so the encoded target may contain slashes and colons
                    // without being cut by the split above.
                    openApp(URLDecoder.decode(param, "utf-8"));
                } catch (Exception e) {
                    showLog("intercept fly error " + e.getMessage());
                    e.printStackTrace();
                }
                break;
            case Constant.COPY_WEB:
                // 把 URL 编码的文字复制到剪切板
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(Constant.COPY_WEB, URLDecoder.decode(param, "utf-8")));
                    // The toast text is the string resource named by BnR.string.bn_copy_success.
                    ToastUtils.show(UIManager.getText(BnR.string.bn_copy_success));
                } catch (Exception e) {
                    showLog("intercept copy error " + e.getMessage());
                    e.printStackTrace();
                }
                break;
            default:
                showLog("intercept unknown action " + results[1]);
                break;
        }
    }

    /**
     * 用其他应用打开链接
     */
    private void openApp(String url) {
        // A set listener takes every other-app link, and no intent is started.
        if (onOpenAppListener != null) {
            onOpenAppListener.onOpenApp(url);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            showLog("open app error " + e.getMessage());
            e.printStackTrace();
            ToastUtils.show(UIManager.getText("bn_web_open_app_error"));
        }
    }

    private void pageError(WebView view) {
        // Stops the pending timer, so a failed load is reported as an error and not also as a
        // timeout.
        handler.removeCallbacks(timeOutRunnable);
        // Stays set until the next onPageStarted, which keeps checkRealFinish from reporting this
        // load as finished.
        isError = true;
        if (onProgressListener != null) {
            onProgressListener.onPageError(view);
        }
    }

    /**
     * 页面结束且进度到 100 时，页面才算真正加载完成，每次加载只回调一次
     */
    private void checkRealFinish(WebView view) {
        // Progress and page-finished can arrive in either order. For example, progress 100 first
        // does nothing here because isPageFinish is false, and the later onPageFinished call
        // completes it. isRealFinish stops a second report.
        if (isPageFinish && isProgressFinish && !isError && !isRealFinish) {
            isRealFinish = true;
            handler.removeCallbacks(timeOutRunnable);
            if (onProgressListener != null) {
                onProgressListener.onPageRealFinish(view);
            }
        }
    }

    private class BnWebViewClient extends WebViewClient {

        /**
         * Older WebViews call this String overload and newer ones the request overload. Both go
         * through overrideUrl, so links are handled the same way on every version.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return overrideUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resets all four flags for the new load, so the state of a previous page cannot
            // finish or fail this one.
            isPageFinish = false;
            isProgressFinish = false;
            isRealFinish = false;
            isError = false;
            // Clears any timer left by the previous load before starting a new one. With timeOut 0
            // or below, no timer runs.
            handler.removeCallbacks(timeOutRunnable);
            if (timeOut > 0) {
                handler.postDelayed(timeOutRunnable, timeOut);
            }
            if (onProgressListener != null) {
                onProgressListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isPageFinish = true;
            if (onProgressListener != null) {
                onProgressListener.onPageFinished(view, url);
            }
            checkRealFinish(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Android 6.0 以下只有这个回调，只报主页面的错误
            showLog("page error " + errorCode + " " + description);
            pageError(view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures count; a failing image or script on the page does not show
            // the error state.
            if (request.isForMainFrame()) {
                showLog("page error " + error.getErrorCode() + " " + error.getDescription());
                pageError(view);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Any HTTP error status on the main document, such as 404, is treated like a load
            // failure.
            if (request.isForMainFrame()) {
                showLog("page http error " + errorResponse.getStatusCode());
                pageError(view);
            }
        }
    }

    private class BnWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Marks progress done at 100 and then checks whether the page-finished signal has
            // already arrived.
            if (newProgress >= 100) {
                isProgressFinish = true;
                checkRealFinish(view);
            }
        }
    }

    /**
     * SDK 链接 f23ed13e://&lt;action&gt;/... 的拦截回调
     */
    public interface OnBnInterceptListener {
        /** login：登录，参数为 token */
        void interceptLogin(String token);

        /** pclose：关闭页面，参数为页面给的结果码，没有时为 0 */
        void interceptClos(int result);

        /** go：跳转，参数为 URL 编码的目标地址和来源地址（来源可为空） */
        void interceptGo(String url, String fromurl);

        /** chgpwd：修改密码 */
        void interceptChgpwd(String url);

        /** wftmini：打开微信小程序支付，参数为拆分后的整个链接 */
        void interceptFromWxMini(String[] results);
    }

    /**
     * 页面加载进度回调
     */
    public interface OnProgressListener {
        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        /** 页面加载真正完成 */
        void onPageRealFinish(WebView webView);

        /** 主页面加载失败 */
        void onPageError(WebView webView);

        /** 加载超时 */
        void onPageTimeOut();
    }

    /**
     * 其他应用的链接
     */
    public interface OnOpenAppListener {
        void onOpenApp(String url);
    }
}
