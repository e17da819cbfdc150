/*
 * Runs one purchase as an Android activity: it reads the trade details from the launching intent,
 * picks a payment channel from the trade flag and the mode EglsSupport reports, and starts that
 * channel through EglsPlatformHelper. Once the server step for a channel is done,
 * handleResultFromHelper is called with an event naming the channel; it reads the order data from
 * EglsNative.getTradeResult, checks it, and passes it to that channel's helper or opens
 * EglsBrowserAcitivity with a URL. Results from channel screens come back through
 * onActivityResult, keyed by request code. Outcomes go to the SDK purchase handler held by
 * EglsSupport as onStart, onFinish, onError or onCancel. The in-app screen has a base page and a
 * card page, switched by the pageAction and stepAction fields.
 */
package com.norlavex.platform.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.utils.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Egls Purchase Activity
 */
public class EglsPurchaseActivity extends EglsBaseActivity implements View.OnClickListener {

    // ===========================================================
    // Constants
    // ===========================================================

    private final int[] AGPUnicomCard  = {20, 30, 50, 100, 300, 500};
    /**
     * Together with the table above, these hold the whole amounts each card type accepts;
     * isHaveProduct matches the trade amount against one of them, so an amount of 20 passes the
     * mobile, unicom and telecom tables but not the J card table.
     */
    private final int[] AGPMobileCard  = {10, 20, 30, 50, 100, 300};
    private final int[] AGPTelecomCard = {20, 30, 50, 100};
    private final int[] AGPJCard       = {1, 10, 30, 50, 100, 300, 500};

    // ===========================================================
    // Member Fields
    // ===========================================================

    private TradeInfo mTradeInfo;
    /**
     * Text placed before the amount on the base page, read from the "payUnit" extra in initData.
     */
    private String    payUnit;

    /**
     * Views bound in initViews; the page setters and onClick need them bound first.
     */
    private LinearLayout      llPayRoot;
    private ConstraintLayout  clPayFrame;
    private ImageButton       ibPayClose;
    private TextView          tvPayTitle;
    private TextView          tvPayMessage;
    private TextView          tvPayTip;
    private TextView          tvPayAmount;
    private EditText          etPayNumber;
    private EditText          etPayPassword;
    private Button            btnPaySubmit;
    private TextView          tvPayWarning;
    private ImageButton       ibPayAlipay;
    private ImageButton       ibPayWeChat;
    private ImageButton       ibPayMobile;
    private ImageButton       ibPayUnicom;
    private ImageButton       ibPayTelecom;
    private ImageButton       ibPayJcard;

    /**
     * Holds an Action.UI ordinal, either PAY_BASE or PAY_CARD; changeUI and onPressCross branch on
     * it, and initData starts it at PAY_BASE.
     */
    private int pageAction;
    /**
     * Holds the Action.Step ordinal of the chosen card type; it sets the card page title and is
     * passed to startCardPay, and stays 0 until a card button is accepted.
     */
    private int stepAction;

    // ===========================================================
    // Constructors
    // ===========================================================

    public EglsPurchaseActivity() {
        // Gives mTradeInfo a value from the start; initData later replaces it with one built from
        // the intent extras.
        mTradeInfo = new TradeInfo();
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A purchase goes ahead only when EglsNative has a user record and a trade exists;
        // otherwise the activity closes at once.
        if (EglsNative.isHaveUserRecord()) {
            if (mTradeInfo != null) {
                if (mTradeInfo.getFlag() == 0) {
                    // For flag 0 the EglsSupport modes are checked in this order and the first
                    // true one wins; if none is true, nothing is started and the activity stays
                    // open on its own layout.
                    if (EglsSupport.getInstance().isGooglePay()) {
                        // Each started channel clears the root background colour to transparent
                        // before it is launched.
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startGooglePay(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isMycardPay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startMyCardPay(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isOneStorePay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startOneStorePay(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isGashPay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startGashPay(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isAdyenPay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startAdyenPayment(this, mTradeInfo);
                    }
                } else {
                    // Flags 1, 2 and 3 start their channels whatever mode EglsSupport reports; any
                    // other nonzero flag closes the activity.
                    if (mTradeInfo.getFlag() == 1) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startMyCardPayV2(this, mTradeInfo);
                    } else if (mTradeInfo.getFlag() == 2) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startEcPay(this, mTradeInfo);
                    } else if (mTradeInfo.getFlag() == 3) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().startEbPay(this, mTradeInfo);
                    } else {
                        closeSelf();
                    }
                }
            } else {
                closeSelf();
            }
        } else {
            closeSelf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if ((mTradeInfo.getFlag() == 0) && EglsSupport.getInstance().isGooglePay()) {
        }
    }

    /**
     * Back presses that repeat while the key is held, and every other key, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume the first back key press
        return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes before routing, which helps trace which channel a result belongs to.
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():requestCode = " + requestCode);
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // The request code selects the channel, and each branch acts only when EglsSupport reports
        // that channel's mode; otherwise the result is dropped. Codes from getRequestCode lie
        // between 101 and 999, so the OneStore code can never match the 9999 or 1 checked first.
        if (requestCode == 9999) {
            if (EglsSupport.getInstance().isMycardPay()) {
                if (resultCode == RESULT_OK) {
                    MyCardHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    // A non-OK result hides the progress, reports an error with an empty message,
                    // and closes the activity.
                    hideProgress();

                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "", true);

                    closeSelf();
                }
            }
        } else if (requestCode == 1) {
            if (EglsSupport.getInstance().isGashPay()) {
                // This channel counts resultCode 1 as success, not RESULT_OK (which is -1), so any
                // other code, including RESULT_CANCELED (0), takes the error path.
                if (resultCode == 1) {
                    GashHelper.getInstance().onActivityResult(this, requestCode, resultCode, data, mTradeInfo);
                } else {
                    hideProgress();

                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "", true);

                    closeSelf();
                }
            }
        } else if (requestCode == mTradeInfo.getOnestoreRequestCode()) {
            // The OneStore code is the random value the ONE_STORE branch of handleResultFromHelper
            // stored in mTradeInfo before starting the purchase.
            if (EglsSupport.getInstance().isOneStorePay()) {
                if (resultCode == RESULT_OK) {
                    OneStoreHelperV5.getInstance().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    // The error message includes the result code; a cancel, for example, reports
                    // "One Store Pay Activity Error(0)".
                    hideProgress();

                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "One Store Pay Activity Error(" + resultCode + ")", true);

                    closeSelf();
                }
            }
        } else if (requestCode == AdyenHelper.REQUEST_CODE_CHECKOUT) {
            // Every result code is forwarded here, so AdyenHelper decides on success or failure
            // itself.
            if (EglsSupport.getInstance().isAdyenPay()) {
                AdyenHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    // ===========================================================
    // Methods for General Action
    // ===========================================================

    private int getRequestCode() {
        // Returns a value between 101 and 999.
        int requestCode;

        // The loop starts at -1 only to force at least one draw; each pass sets Math.random() *
        // 999 + 1, a whole number from 1 to 999, and it repeats while the value is 100 or less.
        // For example, draws of 57 and then 430 return 430.
        for (requestCode = -1; requestCode <= 100; requestCode = (int) (Math.random() * 999) + 1) {
        }

        return requestCode;
    }

    /**
     * Hides the progress shown by showProgress before finishing, so the indicator does not outlive
     * the purchase.
     */
    private void closeSelf() {
        hideProgress();

        finish();
    }

    // ===========================================================
    // Methods for UIBase
    // ===========================================================

    @Override
    protected void changeUI(View v) {
        // Reads only pageAction, so the view passed in is not used here; it hides the current page
        // before showing the other, and any other pageAction value changes nothing.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    @Override
    protected void handleResultFromHelper(int status, int event, int result, String msg) {
        // Status 0 or 2 ends in a generic error whatever the event; any other status dispatches on
        // the event ordinal, then on whether result is SUCCESS.
        if ((status == 2) || (status == 0)) {
            handlePurchaseError(getString(R.string.egls_agp_sys_tip_5));
        } else {
            if (event == Action.Request.ALI.ordinal()) {            //请求支付宝支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    // Each channel below reads its server order data from
                    // EglsNative.getTradeResult, and an empty value is reported as an error before
                    // anything is started.
                    String orderInfo = EglsNative.getTradeResult();

                    EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);

                    if (TextUtils.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        // onStart is reported only after the order data passed its check, so the
                        // handler sees it only for purchases handed to a channel.
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                        // The callback maps the result string "9000" to onFinish and any other
                        // string to onError with the string in the message; the activity is not
                        // closed here.
                        AliPayHelper.getInstance().requestPurchase(this, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
                            @Override
                            public void onPayResult(String result) {
                                if (TextUtils.equals(result, "9000")) {
                                    //返回结果9000，表示支付成功
                                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                        EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this, true);
                                } else {
                                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "Ali Pay Result Error(" + result + ")", true);
                                }
                            }
                        });
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.ALI_WEB.ordinal()) { //请求支付宝网页支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();

                    EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);

                    if (TextUtils.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        // The web variant opens the browser on the order data as a URL and closes
                        // at once, so its result is not reported from this activity.
                        Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                        intent.putExtra("url", orderInfo);
                        startActivity(intent);

                        unlockButton();

                        closeSelf();
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.WX.ordinal()) {      //请求微信支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();

                    EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():wxpay orderInfo = " + orderInfo);

                    if (FormatUtil.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        try {
                            // The order JSON must carry five nonempty fields; optString with a ""
                            // default makes a missing key the same as an empty one, and the first
                            // one missing is logged by name and stops the purchase while the
                            // activity stays open.
                            JSONObject json = new JSONObject(orderInfo);

                            String partnerId = json.optString("partnerid", "");

                            if (FormatUtil.isEmpty(partnerId)) {
                                EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay partnerId is null");

                                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                            } else {
                                String prepayId = json.optString("prepayid", "");

                                if (FormatUtil.isEmpty(prepayId)) {
                                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay prepayId is null");

                                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                } else {
                                    String nonceStr = json.optString("noncestr", "");

                                    if (FormatUtil.isEmpty(nonceStr)) {
                                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay nonceStr is null");

                                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                    } else {
                                        String timeStamp = json.optString("timestamp", "");

                                        if (FormatUtil.isEmpty(timeStamp)) {
                                            EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay timeStamp is null");

                                            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                        } else {
                                            String sign = json.optString("sign", "");

                                            if (FormatUtil.isEmpty(sign)) {
                                                EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay sign is null");

                                                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                            } else {
                                                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                                                // The WeChatPayHelper callback maps onError,
                                                // onSuccess and onCancel to the handler's onError,
                                                // onFinish and onCancel.
                                                WeChatPayHelper.getInstance().requestPurchase(this, partnerId, prepayId, nonceStr, timeStamp, sign, new WeChatPayHelper.WeChatPurchaseCallback() {
                                                    @Override
                                                    public void onError(int errorCode, String message) {
                                                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                                            EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "Wechat Pay Result Error(" + errorCode + ")", true);
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                                            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this, true);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                                            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(EglsPurchaseActivity.this, true);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Order data that does not parse as JSON, unlike a missing field, also
                            // closes the activity after the error is reported.
                            e.printStackTrace();

                            hideProgress();

                            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, getString(R.string.egls_agp_sys_tip_45), true);

                            closeSelf();
                        }
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.GOOGLE.ordinal()) { //请求Google支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    // The order data and a fresh request code are stored in mTradeInfo before the
                    // checks, since requestGooglePurchase reads both from there.
                    mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());

                    mTradeInfo.setGooglePlayRequestCode(getRequestCode());

                    // The checks run in order: a product id is required, the order data must pass
                    // FormatUtil.isEGLSOrderId, and the request code must be positive.
                    if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else if (!FormatUtil.isEGLSOrderId(mTradeInfo.getEglsOrderInfo())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else if (mTradeInfo.getGooglePlayRequestCode() <= 0) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        // The checkout event uses the current time in milliseconds as its id and
                        // the amount parsed as a double; an amount that is not a number makes
                        // Double.parseDouble throw NumberFormatException here.
                        FacebookLogger.getInstance().logInitiatedCheckoutEvent(System.currentTimeMillis() + "", "product", 1, true, Settings.eglsPayCurrency, Double.parseDouble(mTradeInfo.getAmount()));

                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                        // A "subs" purchase needs a Google sign-in first: either token callback
                        // goes on to the purchase, while a cancel or error is reported through
                        // GooglePlayHelper with a fixed message. Other types, such as the default
                        // "inapp", go straight to the purchase.
                        if (mTradeInfo.getPurchaseType().equals("subs")) {
                            GoogleSignInHelper.getInstance().requestLogin(this, new GoogleSignInHelper.GoogleSignInCallback() {
                                @Override
                                public void onGetAuthCode(String authCode, String accessToken, String userInfo) {
                                    EglsTester.printDebug("COTINUE_SUBS");

                                    requestGooglePurchase();
                                }

                                @Override
                                public void onGetIdToken(String authorizationCode, String idToken, String displayName) {
                                    EglsTester.printDebug("COTINUE_SUBS");

                                    requestGooglePurchase();
                                }

                                @Override
                                public void onCancel() {
                                    GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null, "SUBS_SIGNIN_CANCELED", true, false);
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null, "SUBS_SIGNIN_FAILED", true, false);
                                }
                            });
                        } else {
                            requestGooglePurchase();
                        }
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.MYCARD.ordinal()) { //请求MyCard支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();

                    if (FormatUtil.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        // Flag 1, the trade onCreate starts with startMyCardPayV2, uses the web
                        // flow in the browser; any other flag passes the order data, amount,
                        // product id and sandbox setting to MyCardHelper.
                        if (mTradeInfo.getFlag() == 1) {
                            Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                            intent.putExtra("clientAction", Action.Step.MYCARD_WEB_PAY.ordinal());
                            intent.putExtra("url", orderInfo);
                            startActivity(intent);

                            unlockButton();

                            closeSelf();
                        } else {
                            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                            MyCardHelper.getInstance().requestPurchase(this, orderInfo, mTradeInfo.getAmount(), mTradeInfo.getProductId(), mTradeInfo.isSandBox());
                        }
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.ONE_STORE.ordinal()) { //请求OneStore支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    // As in the Google branch, the order data and a fresh request code are saved
                    // first, because onActivityResult matches the returned code against the stored
                    // one.
                    mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());

                    mTradeInfo.setOnestoreRequestCode(getRequestCode());

                    if (FormatUtil.isEmpty(mTradeInfo.getEglsOrderInfo())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                        OneStoreHelperV5.getInstance().requestPurchase(this, mTradeInfo.getEglsOrderInfo(), mTradeInfo.getProductName(), mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getOnestoreRequestCode());
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.GASH.ordinal()) { //请求Gash支付
                if(result == Action.Response.SUCCESS.ordinal()){
                    // The trade result has the form "order|paymentUrl"; the bar is escaped because
                    // split takes a regex. For "A|B|C", A becomes the order data and B the payment
                    // URL, and C is ignored.
                    String url = EglsNative.getTradeResult();
                    if(!FormatUtil.isEmpty(url)){
                        String[] results = url.split("\\|");
                        if (results.length > 1){
                            String orderInfo = results[0];
                            String gashPaymentUrl = results[1];

                            mTradeInfo.setEglsOrderInfo(orderInfo);

                            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                            GashHelper.getInstance().requestPurchase(this, mTradeInfo, gashPaymentUrl);
                            // The return skips the error below, which is reached when the result
                            // is empty or has no bar.
                            return;
                        }
                    }

                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                }else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.ADYEN.ordinal()) { //请求Adyen支付
                if (result == Action.Response.SUCCESS.ordinal()) {
                    // Same "order|session" form as the branch above; the session part is
                    // URL-decoded as UTF-8 before it is passed on, so "%7B%7D" arrives as "{}".
                    String[] results = EglsNative.getTradeResult().split("\\|");

                    if (results.length > 1) {
                        String orderInfo = results[0];
                        String eglsPaymentSession = results[1];

                        mTradeInfo.setEglsOrderInfo(orderInfo);

                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                        try {
                            AdyenHelper.getInstance().handlePaymentSessionResponse(this, URLDecoder.decode(eglsPaymentSession,"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        }
                    } else {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    }
                } else {
                    handlePurchaseError(msg);
                }
            } else if (event == Action.Request.EC.ordinal()) {         //请求绿界支付
                // This branch and the EB one read the trade result without checking result; they
                // rely on an empty result to report the error.
                String orderInfo = EglsNative.getTradeResult();

                if (FormatUtil.isEmpty(orderInfo)) {
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                } else {
                    try {
                        // The trade result is JSON whose "order" field holds a second JSON object
                        // as a string and whose "callbackURL" field holds the base URL;
                        // MerchantTradeNo from the inner object becomes the order data.
                        JSONObject root = new JSONObject(orderInfo);
                        String json = root.optString("order", "");

                        EglsTester.printDebug("order = " + json);

                        String callbackURL = root.optString("callbackURL", "");

                        EglsTester.printDebug("callbackURL = " + callbackURL);

                        JSONObject sub = new JSONObject(json);
                        String merchantTradeNo = sub.optString("MerchantTradeNo", "");

                        mTradeInfo.setEglsOrderInfo(merchantTradeNo);

                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                        Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                        intent.putExtra("clientAction", Action.Step.EC_WEB_PAY.ordinal());
                        // Builds a GET query from every key of the inner order with URL-encoded
                        // values. With callbackURL "cb" and an order of {"A":"1","B":"x y"} it
                        // gives "cb?A=1&B=x+y&"; key order follows JSONObject iteration.
                        String param = callbackURL + "?";
                        Iterator<String> it = sub.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            param += key + "=" + URLEncoder.encode(sub.get(key).toString(), "UTF-8") + "&";
                        }
                        // Dropping the last character removes the trailing "&", or the "?" when
                        // the order has no keys.
                        intent.putExtra("url", param.substring(0, param.length() - 1));
                        startActivity(intent);

                        unlockButton();

                        closeSelf();
                    } catch (JSONException e) {
                        // A parse or encoding failure reports the error and then closes the
                        // activity.
                        e.printStackTrace();

                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));

                        closeSelf();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));

                        closeSelf();
                    }
                }
            } else if (event == Action.Request.EB.ordinal()) {         //请求蓝新支付
                // Works like the EC branch, but takes OrderId from the inner order and opens the
                // browser with EB_WEB_PAY; its failures report the error without closing.
                String orderInfo = EglsNative.getTradeResult();

                if (FormatUtil.isEmpty(orderInfo)) {
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                } else {
                    try {
                        JSONObject root = new JSONObject(orderInfo);
                        String json = root.optString("order", "");

                        EglsTester.printDebug("order = " + json);

                        String callbackURL = root.optString("callbackURL", "");

                        EglsTester.printDebug("callbackURL = " + callbackURL);

                        JSONObject sub = new JSONObject(json);
                        String orderId = sub.optString("OrderId", "");

                        mTradeInfo.setEglsOrderInfo(orderId);

                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();

                        Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                        intent.putExtra("clientAction", Action.Step.EB_WEB_PAY.ordinal());
                        String param = callbackURL + "?";
                        Iterator<String> it = sub.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            param += key + "=" + URLEncoder.encode(sub.get(key).toString(), "UTF-8") + "&";
                        }
                        intent.putExtra("url", param.substring(0, param.length() - 1));
                        startActivity(intent);

                        unlockButton();

                        closeSelf();
                    } catch (JSONException e) {
                        e.printStackTrace();

                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    }
                }
            } else if (event == Action.Request.CARD.ordinal()) {       //请求运营商支付
                // The card result shows the server message in a dialog that cannot be cancelled;
                // on success its button closes the activity, and no handler call is made here.
                if (result == Action.Response.SUCCESS.ordinal()) {
                    hideProgress();

                    String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                    String button = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                    EglsDialog.Builder builder = new EglsDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            closeSelf();
                        }
                    });
                    builder.create().show();
                } else {
                    // On failure the button only dismisses the dialog, so the card page stays open
                    // for another try.
                    hideProgress();

                    String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                    String button = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                    EglsDialog.Builder builder = new EglsDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    @Override
    protected void onPressCross(boolean backPressed) {
        // The close button goes back from the card page to the base page. Only on the base page
        // does it close the activity, as a cancel of the purchase.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            pageAction = Action.UI.PAY_BASE.ordinal();

            changeUI(ibPayClose);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            handlePurchaseCancel();
        }
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras; each value below falls back to the default given
        // when its key is absent.
        Bundle bundle = getIntent().getExtras();

        mTradeInfo = new TradeInfo();

        mTradeInfo.setAmount(bundle.getString("amount", ""));
        mTradeInfo.setProductId(bundle.getString("productId", ""));
        mTradeInfo.setProductName(bundle.getString("productName", ""));
        mTradeInfo.setCpOrderInfo(bundle.getString("cpOrderInfo", ""));
        mTradeInfo.setSandBox(bundle.getBoolean("isSandboxMode", false));
        mTradeInfo.setOtherParam(bundle.getString("otherParam", ""));
        // Flag 0, the default, selects the mode-based dispatch in onCreate; flags 1 to 3 select
        // the fixed channels.
        mTradeInfo.setFlag(bundle.getInt("flag", 0));
        mTradeInfo.setServerId(bundle.getString("serverId", "0"));
        mTradeInfo.setRoleId(bundle.getString("roleId", "0"));
        mTradeInfo.setRoleLevel(bundle.getInt("roleLevel", 0));
        mTradeInfo.setVipLevel(bundle.getInt("vipLevel", 0));
        // "inapp" is the default type; only "subs" adds the Google sign-in step before the
        // purchase.
        mTradeInfo.setPurchaseType(bundle.getString("purchaseType", "inapp"));

        // Hands the trade to EglsPayment as well as keeping it in mTradeInfo.
        EglsPayment.getInstance().setTradeInfo(mTradeInfo);

        // Passes the server and role context to EglsNative as strings, so a role level of 12 is
        // sent as "12".
        EglsNative.setUserSubgame(mTradeInfo.getServerId());
        EglsNative.setUserRoleId(mTradeInfo.getRoleId());
        EglsNative.setUserLevel(mTradeInfo.getRoleLevel() + "");
        EglsNative.setUserVipLevel(mTradeInfo.getVipLevel() + "");

        payUnit = bundle.getString("payUnit");

        // The screen always opens on the base page; onPressCross relies on PAY_BASE to mean a
        // close cancels the purchase.
        pageAction = Action.UI.PAY_BASE.ordinal();
    }

    @Override
    protected void initViews() {
        // The layout must contain every id looked up below, as the listeners are set on the
        // results directly.
        setContentView(R.layout.egls_agp_pay_layout);

        llPayRoot = findViewById(R.id.ll_pay_root);
        clPayFrame = findViewById(R.id.cl_pay_frame);

        ibPayClose = findViewById(R.id.ib_pay_close);
        // The close, payment and card buttons all report to onClick in this activity.
        ibPayClose.setOnClickListener(this);

        tvPayTitle = findViewById(R.id.tv_pay_title);

        tvPayMessage = findViewById(R.id.tv_pay_message);
        tvPayTip = findViewById(R.id.tv_pay_tip);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        ibPayAlipay = findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);
        ibPayWeChat = findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);
        ibPayMobile = findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);
        ibPayUnicom = findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);
        ibPayTelecom = findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);
        ibPayJcard = findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);

        etPayNumber = findViewById(R.id.et_pay_number);
        etPayPassword = findViewById(R.id.et_pay_password);
        btnPaySubmit = findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);
        tvPayWarning = findViewById(R.id.tv_pay_warning);
    }

    // ===========================================================
    // View Logic Methods
    // ===========================================================

    private void setPayUI4Base(int visibility) {
        // The base page is built only in EglsPay mode; in any other mode the whole payment frame
        // is hidden.
        if (EglsSupport.getInstance().isEglsPay()) {
            tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));
            tvPayMessage.setVisibility(visibility);
            tvPayTip.setVisibility(visibility);
            // Shows the unit before the amount, so a unit "X" and an amount "30" give "X 30".
            tvPayAmount.setText(payUnit + " " + mTradeInfo.getAmount());
            tvPayAmount.setVisibility(visibility);
            // The Alipay and WeChat buttons follow the visibility passed in only when
            // AgreementState enables them; otherwise they stay gone.
            if (AgreementState.isEnableAliPay) {
                ibPayAlipay.setVisibility(visibility);
            } else {
                ibPayAlipay.setVisibility(View.GONE);
            }
            if (AgreementState.isEnableWeChatPay) {
                ibPayWeChat.setVisibility(visibility);
            } else {
                ibPayWeChat.setVisibility(View.GONE);
            }
            // The four card buttons are always hidden on this page, but are still given images
            // below.
            ibPayMobile.setVisibility(View.GONE);
            ibPayUnicom.setVisibility(View.GONE);
            ibPayTelecom.setVisibility(View.GONE);
            ibPayJcard.setVisibility(View.GONE);

            // Each card button gets one of two images depending on whether the amount is in its
            // table; an amount of 10 matches the mobile and J card tables but not the unicom or
            // telecom ones.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        } else {
            clPayFrame.setVisibility(View.GONE);
        }
    }

    private void setPayUI4Card(int visibility) {
        // The card page shows the card entry fields; its title follows stepAction, and an
        // unmatched stepAction leaves the title as it was.
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);
        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);

        if (stepAction == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepAction == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepAction == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepAction == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

    // ===========================================================
    // Button Logic Methods
    // ===========================================================

    @Override
    public void onClick(View v) {
        // Dispatches on which view was clicked, compared by identity with the bound views.
        if (v.equals(ibPayClose)) {
            onPressCross(false);
        } else if (v.equals(ibPayAlipay)) {
            // The progress stays up until handleResultFromHelper handles the ALI or WX event, or
            // an error hides it.
            showProgress();

            EglsPlatformHelper.getInstance().startAliPay(this, mTradeInfo);
        } else if (v.equals(ibPayWeChat)) {
            showProgress();

            EglsPlatformHelper.getInstance().startWxPay(this, mTradeInfo);
        } else if (v.equals(btnPaySubmit)) {
            // Both card fields are required; a missing one is reported as an error and the
            // activity stays open. Otherwise the card type in stepAction is sent with the trade,
            // and the outcome comes back as the CARD event.
            String cardNumber = etPayNumber.getText().toString();
            String cardSerial = etPayPassword.getText().toString();

            if (FormatUtil.isEmpty(cardNumber)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_46));
            } else if (FormatUtil.isEmpty(cardSerial)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_47));
            } else {
                EglsPlatformHelper.getInstance().startCardPay(this, stepAction, mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getCpOrderInfo(), cardNumber, cardSerial);
            }
        } else if (v.equals(ibPayMobile)) {
            // A card button opens the card page only when the amount is in that card's table;
            // otherwise it reports tip 44. All four pass ibPayMobile to changeUI, which does not
            // read it.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.MOBILE_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (v.equals(ibPayUnicom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.UNICOM_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (v.equals(ibPayTelecom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.TELECOM_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (v.equals(ibPayJcard)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.J_CARD_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        }
    }

    // ===========================================================
    // Way Logic Methods
    // ===========================================================

    private void requestGooglePurchase() {
        // Queries the product details first and launches the billing flow only from the query
        // callback; with no trade it does nothing.
        if (mTradeInfo != null) {
            GooglePlayHelper.getInstance().requestPurchase(this, mTradeInfo.getPurchaseType(), mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), mTradeInfo.getGooglePlayRequestCode(), mTradeInfo.getAmount(), new GooglePlayHelper.OnQuerySkuDetailCallback() {
                @Override
                public void onResponse() {
                    GooglePlayHelper.getInstance().launchBillingFlow(EglsPurchaseActivity.this);
                }
            });
        }
    }

    /**
     * Compares the amount, parsed as a float, with each whole number in the table; "30" and "30.0"
     * match 30, "30.5" matches nothing, and an empty or non-numeric amount makes Float.parseFloat
     * throw NumberFormatException.
     */
    private boolean isHaveProduct(String amount, int[] array) {
        boolean isHave = false;

        for (int code : array) {
            if (code == Float.parseFloat(amount)) {
                isHave = true;

                break;
            }
        }

        return isHave;
    }

    private void lockButton() {
        if (EglsSupport.getInstance().isEglsPay()) {
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    /**
     * Makes the four card buttons clickable again, and only in EglsPay mode; the web branches call
     * it before closing.
     */
    private void unlockButton() {
        if (EglsSupport.getInstance().isEglsPay()) {
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    // ===========================================================
    // Interactive Methods
    // ===========================================================

    private void handlePurchaseCancel() {
        // Reports a cancel to the handler without finishing the activity.
        hideProgress();

        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this, true);
    }

    /**
     * Hides the progress and reports the error while the activity stays open; the callers that end
     * the purchase call closeSelf themselves.
     */
    private void handlePurchaseError(String error) {
        hideProgress();

        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, error, true);
    }

    private void handlePurchaseFinished() {
        hideProgress();

        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler())
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
    }
}
