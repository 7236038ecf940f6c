/*
 * Hosts a splash ad screen that finishes itself if the ad never starts. onCreate reads a limitTime
 * from the ad entry in the intent bundle, shows a white placeholder with a logo, and starts a
 * countdown that ticks once a second. result, the OnSplashResult callback, moves timeState from 0
 * to 1 when the ad starts, which stops the countdown and removes the placeholder. It moves
 * timeState to 2 on error or close, which finishes the activity. If the countdown runs out while
 * timeState is still 0, the activity finishes on its own.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnSplashActivity extends Activity implements OnSplashResult {

    private static final int TIME_SPACE = 1000;
    private BnAdV2Entity bnAdV2Entity;
    /**
     * Number of one-second ticks before the timeout. It is replaced by the ad's limitTime
     * parameter and reset to 3 when that value is zero or negative.
     */
    private int limitTime = 3;
    private boolean isCallBack = false;

    //开屏控制
    private FrameLayout contenView;
    private RelativeLayout emptyView;
    private Handler timeHandler;
    private int defaultCode = 0;//默认code 0
    private String defaultMsg = "开屏页内部错误";

    /**
     * 0 means waiting for the ad, 1 the ad has started, 2 the ad has ended or failed. Only state 0
     * lets the countdown start or finish the activity.
     */
    private int timeState = 0;
    /**
     * Each run consumes one tick and reposts itself. With limitTime 3 it runs at about 1s, 2s and
     * 3s, bringing the count to 0, and the run at about 4s finishes the activity if timeState is
     * still 0.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if(limitTime > 0) {
                SmallLog.show("BnSplashActivity", "close time " + limitTime);
                limitTime --;
                timeHandler.postDelayed(this, TIME_SPACE);
            } else {
                if(timeState == 0) {
                    SmallLog.show("BnSplashActivity", "limitTime overtime");
                    splashFinish(defaultCode, getResources().getString(UIManager.getString(BnSplashActivity.this, BnR.string.bn_tips_ad_show_error)));
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SmallLog.show("BnSplashActivity", "BnSplashActivity onCreate");
        // A recreated instance is closed at once instead of rebuilding the ad screen.
        if(savedInstanceState != null) {
            splashFinish(defaultCode, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
        } else {
            initData();
            // The handler must exist before startCountDown is called, because that method skips
            // posting when it is null.
            timeHandler = new Handler(Looper.getMainLooper());
            contenView = new FrameLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(contenView, layoutParams);
            initView();
            startCountDown();
        }
    }

    private void initData() {

        try {
            Intent intent = getIntent();
            if(intent == null) {
                splashFinish(defaultCode, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
            } else {
                // A missing bundle, or a value that is not a BnAdV2Entity, throws here and is
                // caught below, which closes the screen.
                Bundle bundle = intent.getBundleExtra("bn_bundle");
                bnAdV2Entity = (BnAdV2Entity) bundle.getSerializable("ad_data");
                if(bnAdV2Entity != null && bnAdV2Entity.getParams() != null && bnAdV2Entity.getParams().size() > 0) {
                    if(bnAdV2Entity.getParams().containsKey("limitTime")) {
                        // The parameter must be stored as a numeric String. Any other type or a
                        // non-numeric string throws and lands in the catch.
                        limitTime = Integer.parseInt((String) bnAdV2Entity.getParams().get("limitTime"));
                        SmallLog.show("BnSplashActivity", "setting limt time " + limitTime);
                    }

                } else {
                    //走异常流程，关闭开屏
                    SmallLog.show("BnSplashActivity", "bnAdEntity data is null or params is null");
                    splashFinish(defaultCode, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("BnSplashActivity", "get intent data error, " + e.getMessage());
            splashFinish(defaultCode, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
            return;
        }
        if(limitTime <=0 ) {
            limitTime = 3;
        }
    }

    private void initView() {
        try {
            SmallLog.show("BnSplashActivity", "set empty view");
            emptyView = new RelativeLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            emptyView.setBackgroundColor(Color.parseColor("#ffffff"));
            ImageView logView = new ImageView(this);
            logView.setImageResource(UIManager.getDrawable(this, BnR.drawable.test_logo));
            // Fixed 540x540 pixel logo pinned to the bottom centre; -1 is RelativeLayout.TRUE for
            // both rules.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(540, 540);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            emptyView.addView(logView, lp);
            contenView.addView(emptyView);
        } catch (Exception e) {
            SmallLog.show("BnSplashActivity", "add emptyview error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    //开始计时，保护机制
    private void startCountDown() {
        // Once closeCountDown has nulled the handler and runnable, or timeState has left 0, no
        // countdown is posted.
        if(timeHandler != null && timeRunnable != null && timeState == 0) {
            timeHandler.postDelayed(timeRunnable, TIME_SPACE);
        }
    }

    //取消计时
    private void closeCountDown() {
        // Nulling both fields makes later startCountDown calls no-ops. The catch covers a handler
        // that is already null.
        try {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
            timeRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //启动广告
    public void startSplashShow() {
        // Setting timeState to 1 stops any remaining tick from finishing the screen, and the
        // countdown is then cancelled before the placeholder view is removed.
        SmallLog.show("BnSplashActivity", "start splash in activity");
        timeState = 1;
        closeCountDown();
        try {
            contenView.removeView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void splashShowError(int code, String msg) {
        SmallLog.show("BnSplashActivity", "error splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = msg;
        splashFinish(defaultCode, defaultMsg);
    }

    /**
     * Handled the same way as splashShowError: both store the code and message, then finish the
     * activity.
     */
    public void splashClose(int code, String msg) {
        SmallLog.show("BnSplashActivity", "finish splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = msg;
        splashFinish(defaultCode, defaultMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmallLog.show("BnSplashActivity", "onDestroy in activity, and state is " + timeState);
        if(timeHandler != null) {
            closeCountDown();
        }
        if(!isCallBack) {
            isCallBack = true;
        }
    }

    /**
     * Marks isCallBack and finishes the activity.
     */
    private void splashFinish(int type, String msg) {
        SmallLog.show("BnSplashActivity", "call back to sdk in activity");
        if(!isCallBack) {
            isCallBack = true;
        }

        finish();
    }

    @Override
    public void result(int type, String msg) {
        // 0 maps to error, 1 to ad start and 2 to close; any other value is ignored.
        switch (type) {
            case 0:
                //异常关闭
                splashShowError(type, msg);
                break;
            case 1:
                //启动广告
                startSplashShow();
                break;
            case 2:
                //完成任务
                splashClose(type, msg);
                break;
        }
    }
}
