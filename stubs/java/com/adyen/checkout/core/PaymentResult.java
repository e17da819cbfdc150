// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.core.PaymentResult.
// Not the real SDK: only the members the project calls.
package com.adyen.checkout.core;

/**
 * The outcome of a payment, as a checkout screen hands it back.
 */
public class PaymentResult {

    private final String resultCode;

    PaymentResult(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the result code (e.g. "Authorised", "Refused", "Cancelled"), or null if the
     * result carried none
     */
    public String getResultCode() {
        return resultCode;
    }
}
