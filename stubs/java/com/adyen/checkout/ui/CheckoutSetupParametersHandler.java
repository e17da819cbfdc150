// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.ui.CheckoutSetupParametersHandler.
// Not the real SDK: only the members the project calls.
package com.adyen.checkout.ui;

import com.adyen.checkout.core.CheckoutException;

/**
 * Hears the outcome of CheckoutController.startPayment.
 */
public interface CheckoutSetupParametersHandler {

    void onRequestPaymentSession(CheckoutSetupParameters checkoutSetupParameters);

    void onError(CheckoutException checkoutException);
}
