/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded banner.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The banner's view holds the slot's ads (its ad count, at least one) and, when it holds more
 * than one, slides to the next every slide interval (ms) while it is on screen. Each ad shown on
 * screen gives onAdShow with its index; a tap gives onAdClicked with the index of the ad shown.
 * With {@link #setShowDislikeIcon} the banner carries a close mark that asks for the reason.
 */
public class TTBannerAd {

    private final Context context;
    private final AdSlot adSlot;
    private final int count;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout bannerView;
    private final TextView pageView;
    private AdInteractionListener listener;
    private int slideIntervalTime;
    private int current;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (!bannerView.isAttachedToWindow()) {
                return;
            }
            showPage((current + 1) % count);
        }
    };

    TTBannerAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
        this.count = Math.max(1, adSlot.adCount);
        bannerView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Counted once laid out, so a listener set right after addView still hears it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPage(current);
                    }
                });
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                mainHandler.removeCallbacks(slide);
            }
        };
        bannerView.setBackgroundColor(Color.LTGRAY);
        if (adSlot.imageHeight > 0) {
            bannerView.setMinimumHeight(adSlot.imageHeight);
        }
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, current);
                }
            }
        });
        pageView = new TextView(context);
        pageView.setTextColor(Color.BLACK);
        pageView.setGravity(Gravity.CENTER);
        bannerView.addView(pageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setPageText();
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setSlideIntervalTime(int slideIntervalTime) {
        this.slideIntervalTime = slideIntervalTime;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDislikeIcon(final TTAdDislike.DislikeInteractionCallback callback) {
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.DKGRAY);
        closeView.setPadding(16, 4, 16, 4);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DislikeDialog.show(v.getContext(), callback);
            }
        });
        bannerView.addView(closeView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    private void setPageText() {
        pageView.setText("广告 " + (current + 1) + "/" + count + "  " + adSlot.codeId);
    }

    private void showPage(int page) {
        if (!bannerView.isAttachedToWindow()) {
            return;
        }
        current = page;
        setPageText();
        if (listener != null) {
            listener.onAdShow(bannerView, current);
        }
        mainHandler.removeCallbacks(slide);
        if (count > 1 && slideIntervalTime > 0) {
            mainHandler.postDelayed(slide, slideIntervalTime);
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
