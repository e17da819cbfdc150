// Stand-in for the Adyen Checkout Android SDK 2.x: com.adyen.checkout.ui.CheckoutController.
// Not the real SDK: only the members the project calls. startPayment makes the set-up parameters
// from the activity (an SDK token of this device and app, and the app's return URL);
// handlePaymentSessionResponse reads the payment session that the app's server made for them;
// the checkout handler opens the stand-in checkout screen (CheckoutActivity), which answers
// unpaid: the shopper cancels.
package com.adyen.checkout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;
import com.adyen.checkout.ui.internal.CheckoutActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The entry of Adyen's checkout.
 */
public final class CheckoutController {

    private CheckoutController() {
    }

    /**
     * Hands the handler the set-up parameters for a payment session: the SDK token (Base64 of the
     * JSON of this device's identifier and the app's package) and the return URL
     * "adyencheckout://&lt;package&gt;".
     */
    public static void startPayment(Activity activity, CheckoutSetupParametersHandler handler) {
        try {
            JSONObject token = new JSONObject();
            token.put("deviceIdentifier", UUID.nameUUIDFromBytes(("adyen|" + Build.MANUFACTURER + "|" + Build.MODEL + "|"
                    + Build.SERIAL + "|" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8)).toString());
            token.put("packageName", activity.getPackageName());
            String sdkToken = Base64.encodeToString(token.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Log.i("CheckoutController", "stand-in: startPayment():token = " + token);
            handler.onRequestPaymentSession(new CheckoutSetupParameters(sdkToken, "adyencheckout://" + activity.getPackageName()));
        } catch (JSONException e) {
            handler.onError(new CheckoutException(e.getMessage()));
        }
    }

    /**
     * Turns the server's payment session (JSON with "paymentSession") into payment parameters;
     * an answer without one is an error.
     */
    public static void handlePaymentSessionResponse(Activity activity, String paymentSessionResponse, StartPaymentParametersHandler handler) {
        Log.i("CheckoutController", "stand-in: handlePaymentSessionResponse(" + paymentSessionResponse + ")");
        try {
            handler.onPaymentInitialized(new StartPaymentParameters(new JSONObject(paymentSessionResponse).getString("paymentSession")));
        } catch (JSONException e) {
            handler.onError(new CheckoutException("Invalid payment session: " + e.getMessage()));
        }
    }

    /**
     * @return the handler that opens the checkout screen for the parameters' payment session
     */
    public static PaymentMethodHandler getCheckoutHandler(final StartPaymentParameters startPaymentParameters) {
        return new PaymentMethodHandler() {
            @Override
            public void handlePaymentMethodDetails(Activity activity, int requestCode) {
                Intent intent = new Intent(activity, CheckoutActivity.class);
                intent.putExtra(CheckoutActivity.EXTRA_PAYMENT_SESSION, startPaymentParameters.getPaymentSession());
                activity.startActivityForResult(intent, requestCode);
            }
        };
    }
}
