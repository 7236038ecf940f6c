/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A banner for one ad position.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * The banner is itself the view the app places. {@link #loadAD()} answers on the main looper: an
 * empty position id gives onNoAD, any other onADReceiv. Once received and on screen it is
 * exposed (onADExposure); with a refresh time (ms) above 0 it loads anew after that time while on
 * screen. A tap gives onADClicked; the close mark (setShowClose(true)) takes it off the screen
 * and gives onADClosed.
 */
public class BannerView extends FrameLayout {

    static final int ERROR_NO_POS_ID = 1001;

    private final String appId;
    private final String posId;
    private final TextView contentView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private int refresh;
    private boolean received;
    private boolean exposed;
    private int loadCount;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow()) {
                loadAD();
            }
        }
    };

    public BannerView(Activity activity, ADSize adSize, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(Math.round(adSize.heightDp * activity.getResources().getDisplayMetrics().density));
        contentView = new TextView(activity);
        contentView.setTextColor(Color.BLACK);
        contentView.setGravity(Gravity.CENTER);
        addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (received && listener != null) {
                    listener.onADClicked();
                }
            }
        });
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public void setShowClose(boolean showClose) {
        if (!showClose) {
            return;
        }
        TextView closeView = new TextView(getContext());
        closeView.setText("×");
        closeView.setTextColor(Color.DKGRAY);
        closeView.setPadding(16, 4, 16, 4);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.removeCallbacksAndMessages(null);
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(BannerView.this);
                }
                if (listener != null) {
                    listener.onADClosed();
                }
            }
        });
        addView(closeView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Log.d(AbstractBannerADListener.TAG, "load app " + appId + " position " + posId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    if (listener != null) {
                        listener.onNoAD(new AdError(ERROR_NO_POS_ID, "广告位ID为空"));
                    }
                    return;
                }
                loadCount++;
                received = true;
                exposed = false;
                contentView.setText("横幅广告 " + loadCount + "  " + posId);
                if (listener != null) {
                    listener.onADReceiv();
                }
                expose();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                expose();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacks(reload);
        // Back on screen later, it is exposed again.
        exposed = false;
    }

    private void expose() {
        if (!received || exposed || !isAttachedToWindow()) {
            return;
        }
        exposed = true;
        if (listener != null) {
            listener.onADExposure();
        }
        if (refresh > 0) {
            mainHandler.postDelayed(reload, refresh);
        }
    }
}
