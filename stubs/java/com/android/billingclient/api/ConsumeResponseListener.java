/*
 * Stand-in for the Google Play Billing Library (1.x API) that the game's app ships; the real
 * library talks to the Play Store app. Only the members the SDK calls are here. The outcome of
 * consuming a purchase.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    /** responseCode is a BillingClient.BillingResponse value. */
    void onConsumeResponse(int responseCode, String purchaseToken);
}
