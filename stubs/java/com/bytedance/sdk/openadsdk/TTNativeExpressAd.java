/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. A loaded express (infoflow) ad.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * {@link #render()} builds the ad's view at the slot's express size (dp; a height of 0 wraps
 * the content) and hands it to onRenderSuccess, or calls onRenderFail when the slot gives no
 * width. Once the view is on screen the listener hears onAdShow; a tap gives onAdClicked. With a
 * dislike callback the view carries a close mark that asks for the reason.
 */
public class TTNativeExpressAd {

    static final int ERROR_RENDER = 1002;

    private final Context context;
    private final AdSlot adSlot;
    /** The ad's position in the answer of its load. */
    private final int index;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View expressView;
    private boolean shown;

    TTNativeExpressAd(Context context, AdSlot adSlot, int index) {
        this.context = context;
        this.adSlot = adSlot;
        this.index = index;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    public void render() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adSlot.expressWidth <= 0) {
                    listener.onRenderFail(null, "信息流广告宽度未设置", ERROR_RENDER);
                    return;
                }
                View view = buildView();
                float density = context.getResources().getDisplayMetrics().density;
                float height = adSlot.expressHeight;
                if (height <= 0) {
                    view.measure(View.MeasureSpec.makeMeasureSpec(Math.round(adSlot.expressWidth * density), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height = view.getMeasuredHeight() / density;
                }
                expressView = view;
                listener.onRenderSuccess(view, adSlot.expressWidth, height);
            }
        });
    }

    /**
     * Takes the view off the screen and drops the listeners; the ad is not used again.
     */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (expressView != null && expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
        expressView = null;
        listener = null;
        dislikeCallback = null;
        dislikeActivity = null;
    }

    private View buildView() {
        float density = context.getResources().getDisplayMetrics().density;
        final FrameLayout root = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                reportShow(this);
            }
        };
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(Math.round(adSlot.expressWidth * density));
        if (adSlot.expressHeight > 0) {
            root.setMinimumHeight(Math.round(adSlot.expressHeight * density));
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, index);
                }
            }
        });

        TextView titleView = new TextView(context);
        titleView.setText("信息流广告\n" + adSlot.codeId);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(16, 16, 16, 16);
        root.addView(titleView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView tagView = new TextView(context);
        tagView.setText("广告");
        tagView.setTextColor(Color.GRAY);
        tagView.setPadding(8, 4, 8, 4);
        root.addView(tagView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        if (dislikeCallback != null && dislikeActivity != null) {
            TextView closeView = new TextView(context);
            closeView.setText("×");
            closeView.setTextColor(Color.GRAY);
            closeView.setPadding(16, 4, 16, 4);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeCallback != null) {
                        DislikeDialog.show(dislikeActivity, dislikeCallback);
                    }
                }
            });
            root.addView(closeView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        return root;
    }

    /**
     * The show is counted once, after the view has been laid out on screen.
     */
    private void reportShow(final View view) {
        if (shown) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!shown && listener != null && view.isAttachedToWindow()) {
                    shown = true;
                    listener.onAdShow(view, index);
                }
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
