// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.AcknowledgePurchaseResponseListener.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

/**
 * Hears the answer of {@link BillingClient#acknowledgePurchase}.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
