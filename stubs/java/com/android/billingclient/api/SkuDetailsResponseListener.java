// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.SkuDetailsResponseListener.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the answer of {@link BillingClient#querySkuDetailsAsync}.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
