/*
 * Stand-in for the CSJ ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here. TTAdNative loads ads; each load answers on
 * the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads reward videos, full-screen videos, express (infoflow) ads and banners for a slot. A slot
 * with an empty code id fails through the listener's onError; any other slot loads.
 */
public class TTAdNative {

    private static final int ERROR_NO_CODE_ID = 1001;
    private static final String ERROR_NO_CODE_ID_MSG = "广告位ID为空";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adSlot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adSlot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
            } else {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(adSlot));
            }
        });
    }

    /**
     * Answers with as many express ads as the slot's ad count asks for.
     */
    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adSlot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, adSlot, i));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadBannerAd(final AdSlot adSlot, final BannerAdListener listener) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adSlot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
            } else {
                listener.onBannerAdLoad(new TTBannerAd(context, adSlot));
            }
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }
}
