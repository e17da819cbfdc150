// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.ConsumeParams.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

/**
 * The purchase token a {@link BillingClient#consumeAsync} call is about.
 */
public class ConsumeParams {

    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
