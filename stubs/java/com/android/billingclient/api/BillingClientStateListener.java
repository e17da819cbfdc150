// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.BillingClientStateListener.
// Not the real library: only the members the project calls.
package com.android.billingclient.api;

/**
 * Hears the state of the connection started by {@link BillingClient#startConnection}.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
