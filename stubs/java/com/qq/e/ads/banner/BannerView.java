/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A banner for one ad position.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * The banner is itself the view the app places. {@link #loadAD()} answers on the main looper: an
 * empty position id gives onNoAD, any other onADReceiv. Once received and on screen it is exposed
 * (onADExposure). It is loaded once and carries no close mark, so the refresh time and the close
 * setting have nothing to act on here.
 */
public class BannerView extends TextView {

    private static final int ERROR_NO_POS_ID = 1001;

    private final String posId;
    private AbstractBannerADListener listener;
    private boolean received;
    private boolean exposed;

    public BannerView(Activity activity, ADSize adSize, String appId, String posId) {
        super(activity);
        this.posId = posId;
        setGravity(Gravity.CENTER);
        setMinimumHeight(Math.round(adSize.heightDp * activity.getResources().getDisplayMetrics().density));
    }

    public void setRefresh(int refresh) {
    }

    public void setShowClose(boolean showClose) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(ERROR_NO_POS_ID, "广告位ID为空"));
                return;
            }
            received = true;
            setText("横幅广告  " + posId);
            listener.onADReceiv();
            expose();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        if (received && !exposed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure();
        }
    }
}
