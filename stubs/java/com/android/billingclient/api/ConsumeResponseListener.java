// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.ConsumeResponseListener.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

/**
 * Hears the answer of {@link BillingClient#consumeAsync}.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
