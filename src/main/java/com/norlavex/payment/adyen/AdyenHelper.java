/*
 * Runs an Adyen checkout in steps that share one enabled flag, which initApplication sets only
 * when EglsSupport reports Adyen payment as enabled. While the flag is false, onActivityResult and
 * handlePaymentSessionResponse do nothing and requestPurchase reports a cancel. requestPurchase
 * asks the Adyen UI library for setup parameters and passes the SDK token and return URL to the
 * caller's handler. The caller then passes a payment-session response to
 * handlePaymentSessionResponse, which opens the payment-method screen under REQUEST_CODE_CHECKOUT.
 * The host Activity must forward its onActivityResult here so that the outcome reaches the
 * purchase handler as finish, cancel or error.
 */
package com.norlavex.payment.adyen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.adyen.checkout.core.CheckoutException;
import com.adyen.checkout.core.PaymentMethodHandler;
import com.adyen.checkout.core.PaymentResult;
import com.adyen.checkout.core.StartPaymentParameters;
import com.adyen.checkout.core.handler.StartPaymentParametersHandler;
import com.adyen.checkout.ui.CheckoutController;
import com.adyen.checkout.ui.CheckoutSetupParameters;
import com.adyen.checkout.ui.CheckoutSetupParametersHandler;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;

/**
 * 名称：AdyenHelper
 * 描述：Adyen支付帮助类
 */

public class AdyenHelper {

    /**
     * These codes are sent to OnRequestPaymentSessionHandler and written to the debug log. 0 means
     * a session token was obtained, and 2 is used both when Adyen is disabled and when session
     * setup fails.
     */
    private static final int RESULT_INIT_ADYEN_SUCCESS = 0;
    private static final int RESULT_INIT_ADYEN_WITHOUT_ENABLE = 2;

    private static AdyenHelper instance;

    /**
     * Set only by initApplication and never cleared, so a later call that finds Adyen disabled
     * leaves an earlier true in place.
     */
    private boolean initState = false;

    /**
     * Public and not final. The value passed at launch in onPaymentInitialized must still equal
     * this field when the result arrives, or onActivityResult ignores the result.
     */
    public static int REQUEST_CODE_CHECKOUT = 10101;

    private AdyenHelper() {
    }

    /**
     * Creates the single instance on first use, and the method is synchronized so two threads
     * cannot each create one.
     */
    public static synchronized AdyenHelper getInstance() {
        if (instance == null) {
            instance = new AdyenHelper();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void initApplication(Application application) {
        if (EglsSupport.getInstance().isAdyenPay()) {
            initState = true;
            LogUtil.debug("AdyenHelper -> initApplication(" + RESULT_INIT_ADYEN_SUCCESS + ")");
        } else {
            LogUtil.debug("AdyenHelper -> initApplication(" + RESULT_INIT_ADYEN_WITHOUT_ENABLE + ")");
        }
    }

    /**
     * 检测状态
     */
    public boolean isReady() {
        return initState;
    }

    /**
     * 处理支付回调
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.isReady()) {
            LogUtil.debug("AdyenHelper -> onAtivityResult():requestCode = " + requestCode);
            LogUtil.debug("AdyenHelper -> onAtivityResult():resultCode = " + resultCode);
            // Results with any other request code are ignored here, as is every result while not
            // ready.
            if (requestCode == REQUEST_CODE_CHECKOUT) {
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK but no data, the payment result is not read, yet the purchase
                    // is still reported as finished. A refused or failed payment is an error.
                    if (data != null) {
                        PaymentResult paymentResult = PaymentMethodHandler.Util.getPaymentResult(data);
                        LogUtil.debug("AdyenHelper -> onAtivityResult():paymentResultCode = " + paymentResult.getResultCode());
                        // The match is exact and case-sensitive, so any other result code falls
                        // through to onFinish.
                        if ("Refused".equals(paymentResult.getResultCode()) || "Error".equals(paymentResult.getResultCode())) {
                            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Result Error(" + paymentResult.getResultCode() + ")", true);
                            }
                            return;
                        }
                    }
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
                    }
                } else {
                    PaymentMethodHandler.Util.getCheckoutException(data);
                    // Any resultCode other than OK and CANCELED ends here, and the number is put
                    // in the message: a result of 3 reads "Adyen Pay Result Error(3)".
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Result Error(" + resultCode + ")", true);
                    }
                }
            }
        }
    }

    /**
     * 请求支付结果
     */
    public void requestPurchase(final Activity activity, final OnRequestPaymentSessionHandler handler) {
        if (isReady()) {
            CheckoutController.startPayment(activity, new CheckoutSetupParametersHandler() {
                @Override
                public void onRequestPaymentSession(@NonNull CheckoutSetupParameters checkoutSetupParameters) {
                    // The token and return URL are handed to the caller's handler unchanged. With
                    // a null handler they are only logged.
                    final String sdkToken = checkoutSetupParameters.getSdkToken();
                    final String redirectUrl = checkoutSetupParameters.getReturnUrl();
                    LogUtil.debug("AdyenHelper -> onRequestPaymentSession():token = " + sdkToken);
                    LogUtil.debug("AdyenHelper -> onRequestPaymentSession():returnUrl = " + redirectUrl);
                    if (handler != null) {
                        handler.onRequestPaymentSession(RESULT_INIT_ADYEN_SUCCESS, sdkToken, redirectUrl);
                    }
                }

                @Override
                public void onError(@NonNull CheckoutException checkoutException) {
                    LogUtil.debug("AdyenHelper -> onError():message = " + checkoutException.getMessage());
                    if (handler != null) {
                        // The caller gets code 2 with a null token and URL, so a handler must
                        // check the code before using either value.
                        handler.onRequestPaymentSession(RESULT_INIT_ADYEN_WITHOUT_ENABLE, null, null);
                    }
                }
            });
        } else {
            // When not ready, the purchase is reported as a cancel rather than an error, and the
            // session handler is not called.
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
            }
        }
    }

    /**
     * 请求完成支付
     */
    public void handlePaymentSessionResponse(final Activity activity, String paymentSessionResponse) {
        // Unlike requestPurchase, this method reports nothing when not ready, so the caller gets
        // no callback at all.
        if (isReady()) {
            CheckoutController.handlePaymentSessionResponse(activity, paymentSessionResponse, new StartPaymentParametersHandler() {
                @Override
                public void onPaymentInitialized(@NonNull StartPaymentParameters startPaymentParameters) {
                    LogUtil.debug("AdyenHelper -> onPaymentInitialized()");
                    PaymentMethodHandler paymentMethodHandler = CheckoutController.getCheckoutHandler(startPaymentParameters);
                    // Opens the payment-method screen for an Activity result under the same
                    // request code that onActivityResult matches, so the outcome arrives there.
                    paymentMethodHandler.handlePaymentMethodDetails(activity, REQUEST_CODE_CHECKOUT);
                }

                @Override
                public void onError(@NonNull CheckoutException checkoutException) {
                    LogUtil.debug("AdyenHelper -> onError():message = " + checkoutException.getMessage());
                    // A failure to handle the session response is reported as an error carrying
                    // the exception message. In this case nothing reaches onActivityResult.
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Session Error(" + checkoutException.getMessage() + ")", true);
                    }
                }
            });
        }
    }

    /**
     * 支付平台回调
     */
    public interface OnRequestPaymentSessionHandler {
        /**
         * 回调函数
         */
        void onRequestPaymentSession(int initState, String sdkToken, String redirectUrl);
    }

}
