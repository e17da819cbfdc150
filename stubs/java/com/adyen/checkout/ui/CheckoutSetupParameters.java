// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.ui.CheckoutSetupParameters.
// Not the real SDK: only the members the project calls. CheckoutController.startPayment makes them.
package com.adyen.checkout.ui;

/**
 * What the app's server needs to create a payment session: the SDK token and the return URL.
 */
public final class CheckoutSetupParameters {

    private final String sdkToken;
    private final String returnUrl;

    CheckoutSetupParameters(String sdkToken, String returnUrl) {
        this.sdkToken = sdkToken;
        this.returnUrl = returnUrl;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
