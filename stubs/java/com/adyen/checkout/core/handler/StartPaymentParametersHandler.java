// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.core.handler.StartPaymentParametersHandler.
// Not the real SDK: only the members the project calls.
package com.adyen.checkout.core.handler;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.StartPaymentParameters;

/**
 * Hears the outcome of CheckoutController.handlePaymentSessionResponse.
 */
public interface StartPaymentParametersHandler {

    void onPaymentInitialized(StartPaymentParameters startPaymentParameters);

    void onError(CheckoutException checkoutException);
}
