// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.ui.CheckoutController.
// Not the real SDK: only the members the project calls. No Adyen checkout service can be reached
// from here, so starting a payment or handling a session answers onError.
package com.adyen.checkout.ui;

import android.app.Activity;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;
import com.norlavex.support.utils.LogUtil;

/**
 * The entry of Adyen's checkout.
 */
public final class CheckoutController {

    private CheckoutController() {
    }

    /**
     * Would hand the set-up parameters for a payment session to the handler; with no checkout
     * service, the handler hears onError.
     */
    public static void startPayment(Activity activity, CheckoutSetupParametersHandler handler) {
        LogUtil.debug("CheckoutController(stand-in) -> startPayment():no checkout service");
        handler.onError(new CheckoutException("No Adyen checkout service"));
    }

    /**
     * Would turn the server's payment session into payment parameters; with no checkout service,
     * the handler hears onError.
     */
    public static void handlePaymentSessionResponse(Activity activity, String paymentSessionResponse, StartPaymentParametersHandler handler) {
        LogUtil.debug("CheckoutController(stand-in) -> handlePaymentSessionResponse():no checkout service");
        handler.onError(new CheckoutException("No Adyen checkout service"));
    }

    /**
     * Gives the handler that runs the payment of initialised parameters. The stand-in never
     * initialises parameters, so there are none to handle.
     *
     * @throws IllegalStateException always: no checkout service
     */
    public static PaymentMethodHandler getCheckoutHandler(StartPaymentParameters startPaymentParameters) {
        throw new IllegalStateException("No Adyen checkout service");
    }
}
