/*
 * Stand-in for the Google Play Billing Library (1.x API) that the game's app ships; the real
 * library talks to the Play Store app. Only the members the SDK calls are here. Here the store
 * is reached but nobody pays: every purchase flow ends unpaid (USER_CANCELED) and there is nothing
 * owned to consume.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Answers come on the main looper. {@link #startConnection} connects (OK);
 * {@link #launchBillingFlow} needs a sku, returns OK and then reports USER_CANCELED with no
 * purchases to the listener; {@link #consumeAsync} reports ITEM_NOT_OWNED.
 */
public class BillingClient {

    /** The response codes of the library. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The kinds of products. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (TextUtils.isEmpty(params.getSku())) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        mainHandler.post(() -> consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken));
    }
}
