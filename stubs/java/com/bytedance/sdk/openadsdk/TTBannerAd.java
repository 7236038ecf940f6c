/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded banner.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The banner's view holds one ad; each time it is put on screen the listener hears onAdShow with
 * the ad's index (0). It carries no close mark and slides nowhere, so the slide interval and the
 * dislike callback have nothing to act on here.
 */
public class TTBannerAd {

    private final TextView bannerView;
    private AdInteractionListener listener;

    TTBannerAd(Context context, AdSlot adSlot) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        bannerView = new TextView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Counted once laid out, so a listener set right after addView still hears it.
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onAdShow(this, 0);
                    }
                });
            }
        };
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setText("横幅广告  " + adSlot.codeId);
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setSlideIntervalTime(int slideIntervalTime) {
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
