/*
 * Shows a caller-supplied view as a floating window over an Activity, using that Activity's
 * WindowManager. The window is placed at the top, centre or bottom and centred horizontally. The
 * caller sets the position with setyType and setOffsetY, hands over the view with load, then calls
 * show. hide and display only toggle visibility while the window stays attached, and remove
 * detaches it. The isShow flag is shared by show and remove, so the view is added at most once and
 * removed only when it was added.
 */
package com.jaltano.bnsmallsdk.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BnInfoflowAd {

    protected Context context;

    protected WindowManager mWindowManager;// 实现弹窗的管理

    protected WindowManager.LayoutParams mWindowMangerlp;// 弹出的布局参数

    protected OnInfoflowListener onInfoflowListener;

    protected AtomicBoolean isShow;

    private View adView;

    /**
     * Read only in setDataToLp: 1 gives CENTER, 2 gives BOTTOM, and 0 or any other value falls
     * back to TOP.
     */
    private int yType = 0; //0,上 1，中 2，下
    //y轴偏移量
    private int offsetY  = 0;

    public BnInfoflowAd(Context context) {
        this.context = context;
        isShow = new AtomicBoolean(false);
        // The context must be an Activity, because initWindow casts it to get that Activity's
        // window manager; any other Context throws ClassCastException here.
        initWindow();
    }

    private void showLog(String msg){
        SmallLog.show("BnInfoflowAd",msg);
    }

    private void initWindow() {

        mWindowManager = ((Activity) context).getWindowManager();
        mWindowMangerlp = new WindowManager.LayoutParams();
        // 设置窗口标志
        mWindowMangerlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | // 不自动获取焦点
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | // 窗口外的触摸事件交给后面的窗口
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // 接收窗口外的触摸通知
    }


    /**
     * set infoflow direction
     *
     * @param yType
     */
    public void setyType(int yType) {
        this.yType = yType;
    }

    /**
     * set Ad Y offset
     * @param offsetY
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }


    /**
     * load infoflow ad
     */
    public void load(View adView) {

        // Only stores the view and sets the pixel format and a WRAP_CONTENT size; nothing is
        // attached until show, and the position is not applied here.
        showLog("will load infoflow ad");

        //要展示的信息流广告视图
        this.adView = adView;

        // 设置窗口的格式
        mWindowMangerlp.format = PixelFormat.RGBA_8888;

        // 设置窗口宽度
        mWindowMangerlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口高度
        mWindowMangerlp.height = WindowManager.LayoutParams.WRAP_CONTENT;


    }


    /**
     * set infoflow listner
     *
     * @param onInfoflowListener
     */
    public void setOnInfoflowListener(OnInfoflowListener onInfoflowListener) {
        this.onInfoflowListener = onInfoflowListener;
    }

    /**
     * show floating ad
     */
    public void show() {

        showLog("will show infoflow ad");
        // Nothing happens unless load has supplied a view; remove clears the view, so load must be
        // called again before the next show.
        if (mWindowManager == null || adView == null) {
                return;

        }
        // compareAndSet turns a second show into a no-op until remove resets the flag, since
        // WindowManager throws when the same view is added twice.
        if (!isShow.compareAndSet(false, true)) {
            showLog("info flow is show now");
            return;
        }

        /** 设置位置 */
        setDataToLp();

        //添加ADView
        mWindowManager.addView(adView, mWindowMangerlp);


    }

    /**
     * 设置lp
     */
    private void setDataToLp(){

        //初始化位置
        int initGravity = Gravity.TOP ;
        // Evaluated on every show, so setyType or setOffsetY called while the ad is visible only
        // take effect at the next show.
        if (yType == 1){
            initGravity = Gravity.CENTER;
        }else if (yType == 2){
            initGravity = Gravity.BOTTOM;
        }

        // Example: yType 2 with offsetY 40 gives gravity BOTTOM | CENTER_HORIZONTAL and y 40.
        mWindowMangerlp.gravity = initGravity | Gravity.CENTER_HORIZONTAL;
        //y轴偏移量
        mWindowMangerlp.y = offsetY;
    }


    /**
     * hide infoflow
     */
    public void hide() {

        showLog("will hide infoflow ad");

        if (adView != null) {
            // GONE hides the view without detaching the window, so isShow stays true and show
            // still refuses to add it again; display makes it visible again.
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * display infoflow
     */
    public void display() {
        showLog("will display infoflow ad");

        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * remove infoflow ad
     */
    public void remove() {

        showLog("will remove infoflow ad");

        // Only a shown ad is detached, but adView is cleared either way, so remove also discards a
        // view that was loaded and never shown.
        if (isShow.compareAndSet(true, false)) {
            if (mWindowManager != null && adView != null) {
                mWindowManager.removeView(adView);
            }

        }
        adView = null;
    }

    /****************************信息流回调接口***************************************/
    public interface OnInfoflowListener {
        void show(); // 广告显示

        void click(); // 广告点击
    }

}
