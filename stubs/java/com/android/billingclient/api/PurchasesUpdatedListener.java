/*
 * Stand-in for the Google Play Billing Library (1.x API) that the game's app ships; the real
 * library talks to the Play Store app. Only the members the SDK calls are here. The outcome of a
 * purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** responseCode is a BillingClient.BillingResponse value; purchases is null unless OK. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
