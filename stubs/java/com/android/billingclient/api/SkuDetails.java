// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.SkuDetails.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

/**
 * A product as the stand-in store lists it. The stand-in knows no prices, so the price is empty.
 */
public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    /**
     * @return the formatted price; empty, the stand-in store has no price list
     */
    public String getPrice() {
        return "";
    }

    /**
     * @return {@link BillingClient.SkuType#INAPP} or {@link BillingClient.SkuType#SUBS}
     */
    public String getType() {
        return type;
    }
}
