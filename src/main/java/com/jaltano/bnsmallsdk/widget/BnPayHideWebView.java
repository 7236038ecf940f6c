/*
 * Runs a payment flow in BnWebView instances that this class never adds to a layout, and reacts to
 * the intercept callbacks their pages trigger. init creates the main BnWebView with a timeout and
 * registers this object as its intercept listener. loadUrl installs a progress listener and loads
 * the URL. It retries once on a timeout or on an error for the same URL, and otherwise shows a
 * message and closes. interceptGo opens each jump in a new BnWebView kept in goWebViews,
 * interceptClos closes everything, and interceptFromWxMini passes payment values to a
 * content-provider query. init must come before loadUrl; while bnWebView is null, loadUrl does
 * nothing.
 */
package com.jaltano.bnsmallsdk.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付隐形的webview（自己处理支付），可进行网页跳转，关闭时，结束网页
 */
public class BnPayHideWebView implements BnWebView.OnBnInterceptListener {

    private Context context;

    private void showLog(String text){
        SmallLog.show("BnPayHideWebView",text);
    }

    /**
     * 初始化webview的基本设置
     *
     */
    public void init(Context context){
        this.context = context;
        bnWebView = new BnWebView(context);
        bnWebView.setOnBnInterceptListener(this);
        // Sets BnWebView's load timeout; onPageTimeOut below handles it when it expires.
        bnWebView.setTimeOut(20000);
    }

    /**
     * 处理支付逻辑
     */
    public void loadUrl(final String url) {
        try {
            if (bnWebView != null){
                // A new listener is installed on every call, retries included; each one captures
                // the same url.
                bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {

                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                        showLog("this progress is start " + times);
                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        showLog("this progress is finish " + times);
                    }

                    // 页面加载真正完成
                    @Override
                    public void onPageRealFinish(WebView webView) {
                        showLog("this progress is realfinish " + times + "   " + webView.getUrl());
                    }

                    // 加载失败回调
                    @Override
                    public void onPageError(WebView webView) {
                        String pageUrl = webView.getUrl();
                        try {
                            // Decodes the page URL so it can be compared with the original url; if
                            // decoding fails, the raw page URL is kept.
                            pageUrl = URLDecoder.decode(webView.getUrl(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showLog("this progress is error: " + times + "   the url is: "+pageUrl+" the base url is:"+url);
                        // Retries only when the failing page is the original url. On the first
                        // error times is 0, so it reloads and times becomes 1; on the next error
                        // it shows a message and closes. Errors on other pages only show a
                        // message.
                        if (url != null && url.equals(pageUrl)){
                            // 如果是第一次，则再次访问页面
                            if (times == 0) {
                                loadUrl(url);
                                times++;
                            } else {
                                ToastUtils.show("页面加载失败");
                                close();
                            }
                        }
                        else {
                            ToastUtils.show("页面加载失败");
                        }
                    }

                    // 加载超时：第一次重试，再次超时则提示并关闭
                    @Override
                    public void onPageTimeOut() {
                        showLog("this progress is timeout " + times);
                        // Shares times with the error path and times is never reset, so this
                        // object gets one retry in total across timeouts, errors and later loadUrl
                        // calls.
                        if (times == 0) {
                            loadUrl(url);
                            times++;
                        } else {
                            // 超时后主动关闭
                            ToastUtils.show("页面加载超时");
                            close();
                        }
                    }
                });

                bnWebView.getWebView().loadUrl(url);
            }
        }
        catch (Exception e){
            // Any exception while setting up or starting the load closes every webview.
            e.printStackTrace();
            close();
        }
    }

    private int times = 0; // 用于判断是否再次访问

    private BnWebView bnWebView;

    /**
     * Owned here. Each one gets its listeners cancelled in close.
     */
    private List<BnWebView> goWebViews = new ArrayList<>(); // 跳转打开的webview，关闭时一并结束

    @Override
    public void interceptClos(int result) {
        showLog("intercept the pay result is " + result);
        close();
    }

    @Override
    public void interceptGo(String url, String fromurl){
        // Each jump opens a new webview with this listener, kept so that close ends it too.
        BnWebView goWebView = new BnWebView(context);
        goWebViews.add(goWebView);
        goWebView.setOnBnInterceptListener(BnPayHideWebView.this);
        goWebView.setScrollShow(false);

        // When fromurl is given, its decoded form is sent as the Referer header. Both values
        // arrive URL-encoded and are decoded as UTF-8. With an empty url the new webview is still
        // kept, but nothing is loaded.
        if (TextUtils.isEmpty(fromurl) == false){
            if (TextUtils.isEmpty(url) == false) {
                try {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer",java.net.URLDecoder.decode(fromurl,"UTF-8"));
                    goWebView.getWebView().loadUrl(java.net.URLDecoder.decode(url, "UTF-8"), extraHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            if (TextUtils.isEmpty(url) == false) {
                try {
                    goWebView.getWebView().loadUrl(java.net.URLDecoder.decode(url, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interceptChgpwd(String url) {
        // 不可用
    }

    @Override
    public void interceptLogin(String url) {
        // 不可用
    }

    @Override
    public void interceptFromWxMini(String[] results) {
        // Indices 2, 3 and 4 are read below, so fewer than 5 entries is rejected.
        if (results.length < 5){
            showLog("get results size is have empty");
            return;
        }

        boolean hasEntryActivity = false;
        try {

            // Checks that the host app contains a class named <package>.wxapi.WXEntryActivity; if
            // it does not, closes and skips the query.
            String path = context.getPackageName() + ".wxapi.WXEntryActivity";
            showLog("WXEntryActivity path: " + path);
            Class.forName(path);
            hasEntryActivity = true;
        } catch (Exception e) {
            e.printStackTrace();
            showLog("can not find WXEntryActivity");
        }
        if (hasEntryActivity == false){
            close();
            return;
        }
        // Queries a provider URI kept as a Base64 string. The selection arguments are results[2],
        // results[3], a result page path with results[4] as tokenid, and "0". Only the call itself
        // is used; the cursor is closed unread.
        Cursor cursor = context.getContentResolver().query(Uri.parse(new String(Base64.decode("Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=".getBytes(), Base64.DEFAULT))), null, null, new String[]{results[2], results[3], "pages/payment/result?tokenid=" + results[4]+"&isBack=1","0"}, null);
        if (cursor != null) {
            cursor.close();
        }
    }


    public void close(){
        try {
            if (bnWebView != null){
                bnWebView.cancelAllListener();
                // After this, loadUrl does nothing until init runs again.
                bnWebView = null;
            }
            for (BnWebView goWebView : goWebViews) {
                goWebView.cancelAllListener();
            }
            // Clearing the list ends this object's ownership of the jump webviews, but a later
            // interceptGo can still add new ones.
            goWebViews.clear();
        }
        catch (Exception e){
            e.printStackTrace();
            showLog("close hide webview error " + e.getMessage());
        }
    }

}
