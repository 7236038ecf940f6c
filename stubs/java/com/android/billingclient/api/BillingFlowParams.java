/*
 * Stand-in for the Google Play Billing Library (1.x API) that the game's app ships; the real
 * library talks to the Play Store app. Only the members the SDK calls are here. What to buy in a
 * purchase flow: the sku (the stand-in's store treats every product type alike).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String sku;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getSku() {
        return sku;
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
