// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.core.CheckoutException.
// Not the real SDK: only the members the project calls.
package com.adyen.checkout.core;

/**
 * A failure of the checkout; getMessage() tells what failed.
 */
public class CheckoutException extends Exception {

    public CheckoutException(String message) {
        super(message);
    }
}
