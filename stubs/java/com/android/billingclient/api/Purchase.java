/*
 * Stand-in for the Google Play Billing Library (1.x API) that the game's app ships; the real
 * library talks to the Play Store app. Only the members the SDK calls are here. One purchase, as
 * the store describes it; the stand-in's store never reports one.
 */
package com.android.billingclient.api;

public interface Purchase {

    String getOrderId();

    String getSku();

    String getPurchaseToken();
}
