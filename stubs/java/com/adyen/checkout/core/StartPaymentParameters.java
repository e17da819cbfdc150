// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.core.StartPaymentParameters.
// Not the real SDK: only the members the project calls, and what the stand-in checkout needs.
package com.adyen.checkout.core;

/**
 * The parameters of an initialised payment session.
 */
public final class StartPaymentParameters {

    private final String paymentSession;

    public StartPaymentParameters(String paymentSession) {
        this.paymentSession = paymentSession;
    }

    public String getPaymentSession() {
        return paymentSession;
    }
}
