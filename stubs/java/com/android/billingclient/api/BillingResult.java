// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.BillingResult.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

/**
 * The answer code of a billing call (one of {@link BillingClient.BillingResponseCode}).
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * @return the response code, one of {@link BillingClient.BillingResponseCode}
     */
    public int getResponseCode() {
        return responseCode;
    }
}
