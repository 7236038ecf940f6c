/*
 * Stand-in for the Google Play Billing Library (1.x API) that the game's app ships; the real
 * library talks to the Play Store app. Only the members the SDK calls are here. The outcome of
 * connecting to the store.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    /** responseCode is a BillingClient.BillingResponse value. */
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
