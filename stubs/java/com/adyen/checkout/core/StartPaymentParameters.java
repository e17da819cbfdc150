// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.core.StartPaymentParameters.
// Not the real SDK: only the members the project calls. The stand-in has no checkout service,
// so it never makes payment parameters.
package com.adyen.checkout.core;

/**
 * The parameters of an initialised payment session.
 */
public final class StartPaymentParameters {

    private StartPaymentParameters() {
    }
}
