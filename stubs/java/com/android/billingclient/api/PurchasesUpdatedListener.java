// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.PurchasesUpdatedListener.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the outcome of {@link BillingClient#launchBillingFlow}.
 */
public interface PurchasesUpdatedListener {

    /**
     * @param billingResult the outcome code
     * @param purchases the purchases made, or null when there are none
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
