/*
 * Builds a page with a title bar (back, title, close) above a frame. The frame holds an empty view
 * with a reload button and, once setAdapter is called, a BnWebView's view underneath it.
 * setAdapter installs the progress listener that drives the state. A page start shows the progress
 * bar, an error or timeout shows the empty view, and a real finish hides both. Close and reload
 * clicks are only forwarded to OnAcitonListener; the owner does the actual closing and loading.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

/**
 * 带标题栏（返回、标题、关闭）的网页：setAdapter 放入 BnWebView，页面加载失败或超时时显示空页面，可重新加载
 */
public class BnBarWebView {

    private Context context;
    private View contentView;

    private TextView tvTitle;
    private FrameLayout flWeb;
    private ProgressBar pbContent;

    private View emptyView;
    private TextView tvEmptyHide;
    private View tvEmptyReload;
    private View pbEmptyLoad;

    private BnWebView bnWebView;
    private OnAcitonListener onAcitonListener;

    private void showLog(String msg) {
        SmallLog.show("BnBarWebView", msg);
    }

    /**
     * @param isHideBar 1：隐藏标题栏，其他：显示标题栏
     */
    public BnBarWebView(Context context, int isHideBar) {
        this.context = context;
        // Every layout and view id is looked up by name through UIManager, so findView returns
        // null when a name is absent from the app's resources.
        contentView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.yh_barwebview), null);
        View rlTitle = findView(contentView, BnR.id.yh_rl_title);
        tvTitle = (TextView) findView(contentView, BnR.id.yh_tv_title);
        View ivClose = findView(contentView, BnR.id.yh_iv_close);
        View ivBack = findView(contentView, BnR.id.yh_iv_back);
        flWeb = (FrameLayout) findView(contentView, BnR.id.yh_fl_web);
        pbContent = (ProgressBar) findView(contentView, BnR.id.yh_pb_content);

        // Inflated with flWeb as parent but not attached, so it gets FrameLayout params, then
        // added by hand. It starts hidden until a load fails.
        emptyView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.bn_web_emptyview), flWeb, false);
        tvEmptyHide = (TextView) findView(emptyView, BnR.id.yh_tv_empty_hide);
        tvEmptyReload = findView(emptyView, BnR.id.yh_tv_empty_reload);
        pbEmptyLoad = findView(emptyView, BnR.id.yh_pb_empty_load);
        emptyView.setVisibility(View.GONE);
        flWeb.addView(emptyView);

        // Only the value 1 hides the bar; any other value shows it.
        rlTitle.setVisibility(isHideBar == 1 ? View.GONE : View.VISIBLE);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click close");
                if (onAcitonListener != null) {
                    onAcitonListener.close();
                }
            }
        });

        // 返回上一页，没有上一页时关闭
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before setAdapter, bnWebView is null and back acts as close.
                if (bnWebView != null && bnWebView.getWebView().canGoBack()) {
                    showLog("click back, go back");
                    bnWebView.getWebView().goBack();
                } else if (onAcitonListener != null) {
                    showLog("click back, close");
                    onAcitonListener.close();
                }
            }
        });

        tvEmptyReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click reload");
                // Switches the empty view to its loading state. It stays visible until
                // onPageRealFinish hides it, or showEmpty resets it to the reload button if the
                // new load fails too.
                tvEmptyReload.setVisibility(View.GONE);
                pbEmptyLoad.setVisibility(View.VISIBLE);
                tvEmptyHide.setText(UIManager.getText(BnR.string.bn_web_loading_now));
                if (onAcitonListener != null) {
                    onAcitonListener.reload();
                }
            }
        });
    }

    private View findView(View parent, String idName) {
        // Ids are resolved against this object's context, the same one the layouts were inflated
        // with.
        return parent.findViewById(UIManager.getID(context, idName));
    }

    public View getContentView() {
        return contentView;
    }

    public void setOnAcitonListener(OnAcitonListener onAcitonListener) {
        this.onAcitonListener = onAcitonListener;
    }

    /**
     * 放入网页，并由标题栏显示它的加载状态
     */
    public void setAdapter(BnWebView bnWebView) {
        // Replaces any progress listener already set on that BnWebView, so only this bar sees its
        // load events.
        this.bnWebView = bnWebView;
        // 网页在空页面之下
        flWeb.addView(bnWebView.getWebView(), 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                pbContent.setVisibility(View.VISIBLE);
                // The title shows loading text until the page finishes, and keeps that text if the
                // page has no title.
                tvTitle.setText(UIManager.getText(BnR.string.bn_web_loading_now));
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (!TextUtils.isEmpty(webView.getTitle())) {
                    tvTitle.setText(webView.getTitle());
                }
            }

            @Override
            public void onPageRealFinish(WebView webView) {
                // Also the only place that hides the empty view again after a successful reload.
                pbContent.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onPageError(WebView webView) {
                showEmpty();
            }

            @Override
            public void onPageTimeOut() {
                showEmpty();
            }
        });
    }

    /**
     * 页面加载失败，显示空页面和重新加载
     */
    private void showEmpty() {
        showLog("page load fail, show empty view");
        pbContent.setVisibility(View.GONE);
        // Clears the title, and puts back the reload button that the reload click hid.
        tvTitle.setText("");
        tvEmptyHide.setText(UIManager.getText(BnR.string.bn_web_loading_error));
        tvEmptyReload.setVisibility(View.VISIBLE);
        pbEmptyLoad.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏和空页面的操作
     */
    public interface OnAcitonListener {
        void close();

        void reload();
    }
}
