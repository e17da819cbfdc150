// Stand-in for the Adyen Checkout Android SDK 2.x's checkout screen,
// com.adyen.checkout.ui.internal.CheckoutActivity (declared in the manifest, as the SDK's is).
// Adyen cannot be reached from here, so the screen answers unpaid: the shopper cancels, and the
// activity that opened it hears RESULT_CANCELED with its request code.
package com.adyen.checkout.ui.internal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class CheckoutActivity extends Activity {

    public static final String EXTRA_PAYMENT_SESSION = "adyen.payment_session";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CheckoutActivity", "stand-in: payment session " + getIntent().getStringExtra(EXTRA_PAYMENT_SESSION) + ", cancelled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
