// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.core.PaymentMethodHandler.
// Not the real SDK: only the members the project calls.
package com.adyen.checkout.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs the payment of an initialised session; the outcome comes back to the activity's
 * onActivityResult with the given request code.
 */
public interface PaymentMethodHandler {

    void handlePaymentMethodDetails(Activity activity, int requestCode);

    /**
     * Reads the result intent of a checkout screen.
     */
    final class Util {

        /** The result intent's extra with the payment's result code. */
        private static final String EXTRA_RESULT_CODE = "resultCode";
        /** The result intent's extra with the error message of a failed checkout. */
        private static final String EXTRA_ERROR_MESSAGE = "errorMessage";

        private Util() {
        }

        /**
         * @return the payment result the intent carries
         */
        public static PaymentResult getPaymentResult(Intent data) {
            return new PaymentResult(data.getStringExtra(EXTRA_RESULT_CODE));
        }

        /**
         * @return the failure the intent carries, or null when there is no intent or no error
         */
        public static CheckoutException getCheckoutException(Intent data) {
            if (data == null || !data.hasExtra(EXTRA_ERROR_MESSAGE)) {
                return null;
            }
            return new CheckoutException(data.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
    }
}
