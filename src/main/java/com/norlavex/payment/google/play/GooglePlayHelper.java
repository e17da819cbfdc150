/*
 * Wraps the Google Play Billing client in a process-wide singleton that holds the state of one
 * purchase at a time and reports each outcome both to the SDK's purchase handler and to a payment
 * server. initApplication must run first because it sets isReady and builds the listeners;
 * onCreate then builds the BillingClient and onResume connects it. A purchase runs through
 * requestPurchase, the SKU details query, the caller's callback, launchBillingFlow,
 * onPurchasesUpdated and handlePurchaseProcess. It then goes through a server notify with delayed
 * retries, acknowledgement, consumption for in-app items and the finish callback. The activity,
 * SKU type and payload of the current purchase live in fields shared by these steps, and each
 * network call runs on its own new thread.
 */
package com.norlavex.payment.google.play;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point returns without doing anything while isReady() is false, so calls made
 * before a successful initApplication are silently ignored.
 */
public class GooglePlayHelper {

    // 初始化成功
    private final int RESULT_INIT_GOOGLE_PLAY_SUCCESS = 0;
    // 初始化参数错误：没有设置支付公钥
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM = 1;
    // 未开启Google支付
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE = 2;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP = 3;
    // 初始化参数错误：没有设置区服
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL = 4;
    private final int RESULT_INIT_GOOGLE_PLAY_DISCONNECTED = 5;

    // 支付选择项列表回调
    public interface OnQuerySkuDetailCallback {
        /**
         * Invoked from the SKU details listener right after mBillingFlowParams has been built, so
         * launchBillingFlow called from here has parameters for the requested SKU.
         */
        void onResponse();
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GooglePlayHelper instance = null;

    /**
     * Set only by initApplication; true only when Google Pay is enabled, a public key is set and
     * the platform server value is non-negative.
     */
    private boolean initState = false;
    private String newDeveloperPayload = null;
    private String newSku = null;
    /**
     * SKU type of the last requested purchase; onPurchasesUpdated hands it to
     * handlePurchaseProcess and queryPurchase, so it must match the purchase Play reports.
     */
    private String newSkuType = null;
    private BillingClient mBillingClient = null;
    private OnQuerySkuDetailCallback mOnQuerySkuDetailCallback = null;
    /**
     * Activity of the last requestPurchase, passed to every handler callback, including those
     * fired later from background threads.
     */
    private Activity eglsPurchaseActivity = null;
    private boolean isFirst = true;

    /**
     * Built from the first SKU in the latest details response and kept until the next response
     * replaces it; it stays null until a query succeeds.
     */
    private BillingFlowParams mBillingFlowParams;
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    private BillingClientStateListener mBillingClientStateListener;
    private SkuDetailsResponseListener mSkuDetailsResponseListener;

    private GooglePlayHelper() {
        super();
    }

    /**
     * The method is already synchronized on the class, so only one instance is ever created even
     * when several threads ask at once.
     */
    public synchronized static GooglePlayHelper getInstance() {
        if (null == instance) {
            synchronized (GooglePlayHelper.class) {
                instance = new GooglePlayHelper();
            }
        }
        return instance;
    }

    /**
     * Checks the three preconditions in order and logs the matching result code; only the last
     * branch creates the listeners, so with any failed check the purchase, connection and SKU
     * listeners all stay null.
     */
    public void initApplication(Application application) {
        if (!EglsSupport.getInstance().isGooglePay()) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE + ")");

        } else if (TextUtils.isEmpty(Settings.googlePublicKey)) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM + ")");

        } else if (Settings.eglsPlatformServer < 0) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL + ")");

        } else {
            initState = true;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_SUCCESS + ")");

            // Play calls this after a billing flow ends; each purchase in the list is handled on
            // its own according to the one response code shared by the whole batch.
            mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():getResponseCode = " + billingResult.getResponseCode());

                    int responseCode = billingResult.getResponseCode();

                    // A null or empty list is handled in the else branch with a null purchase, so
                    // the server record then falls back to the current trade's order info.
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():OK");

                                // Reports the purchase using the current trade's order, product
                                // and amount before server notification starts.
                                AppsFlyerHelper.getInstance().handleGooglePlayPurchase(EglsSupport.getInstance().getApplication(),
                                        EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo(), EglsPayment.getInstance().getTradeInfo().getProductId(),
                                        EglsPayment.getInstance().getTradeInfo().getAmount(), purchase.getSignature(), purchase.getOriginalJson());

                                // isPurchaseNotify false marks this as the live purchase, so once
                                // the purchase is consumed or acknowledged the handler's onFinish
                                // fires; the recovery path in queryPurchase passes true and
                                // suppresses it.
                                handlePurchaseProcess(purchase, newSkuType, false);

                            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():USER_CANCELED");

                                handlePurchaseCancel(eglsPurchaseActivity, purchase);

                            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                // The owned item is usually an earlier purchase that was never
                                // consumed or acknowledged; after the error is reported,
                                // queryPurchase finds it and runs it through notification and
                                // consumption so the SKU can be bought again.
                                handlePurchaseError(eglsPurchaseActivity, purchase, "ITEM_ALREADY_OWNED", true, false);

                                queryPurchase(newSkuType);

                            } else {
                                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():ERROR");

                                // Any other code is reported by number, e.g. a response code of 6
                                // produces the message "ERROR_CODE_6".
                                handlePurchaseError(eglsPurchaseActivity, purchase, "ERROR_CODE_" + responseCode, true, false);
                            }
                        }
                    } else {
                        // With no purchases, a response code of OK matches none of these branches
                        // and nothing is reported.
                        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():USER_CANCELED");                            handlePurchaseCancel(eglsPurchaseActivity, null);

                        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            handlePurchaseError(eglsPurchaseActivity, null, "ITEM_ALREADY_OWNED", true, false);

                            queryPurchase(newSkuType);

                        } else {
                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():ERROR");

                            handlePurchaseError(eglsPurchaseActivity, null, "ERROR_CODE_" + responseCode, true, false);
                        }
                    }
                }
            };

            mBillingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished()");

                    // Both types are queried so that purchases left unfinished by an earlier
                    // session are notified and completed on every successful connect. The setup
                    // result code is not checked, because queryPurchase returns early when the
                    // client is not ready.
                    queryPurchase(BillingClient.SkuType.INAPP);

                    queryPurchase(BillingClient.SkuType.SUBS);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnect happens here; the connection is restored by the next onResume
                    // or by a request that finds the client not ready.
                    LogUtil.debug("GooglePlayHelper -> onBillingServiceDisconnected()");
                }
            };

            mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int responseCode = billingResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        if (skuDetailsList.size() > 0) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                String skuType = skuDetails.getType();

                                LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():sku =  " + sku);
                                LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():price =  " + price);
                                LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():skuType =  " + skuType);
                            }

                            // Only one SKU is ever requested, so the first entry is the requested
                            // item; the earlier loop only logs every entry.
                            SkuDetails skuDetails = skuDetailsList.get(0);//从返回来的集合中获取第一个对象

                            //创建调起谷歌支付控制管理器
                            mBillingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(newDeveloperPayload)
                                    .build();

                            // The callback is optional; without one, nothing launches the flow and
                            // the built parameters just wait for a later launchBillingFlow call.
                            if (mOnQuerySkuDetailCallback != null) {
                                mOnQuerySkuDetailCallback.onResponse();
                            }
                        } else {
                            LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():zero");

                            // An OK response with an empty list means Play knows no SKU with that
                            // id and type, which is reported as SKU_QUERY_FAILED.
                            handlePurchaseError(eglsPurchaseActivity, null, "SKU_QUERY_FAILED", true, false);
                        }
                    } else {
                        LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():null");

                        // A null list with OK also lands here, so the message can read
                        // "ERROR_CODE_0".
                        handlePurchaseError(eglsPurchaseActivity, null, "ERROR_CODE_" + responseCode, true, false);
                    }
                }
            };
        }
    }

    public boolean isReady() {
        return initState;
    }

    public void onCreate(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onCreate(" + activity.getClass().getSimpleName() + ")");

            // Pending purchases are enabled on the builder, so handlePurchaseProcess can see
            // purchases in the PENDING state. A new client replaces any previous one on every
            // call, and onResume can only connect after this has run.
            mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
        }
    }

    public void onResume(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onResume(" + activity.getClass().getSimpleName() + ")");

            // startConnection only acts when the client exists and is not yet connected, so
            // repeated resumes do not reconnect a live client.
            startConnection();
        }
    }

    public void onPause(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onPause(" + activity.getClass().getSimpleName() + ")");

        }
    }

    public void onDestroy(Activity activity) {
        if (isReady()) {
            if (mBillingClient != null && mBillingClient.isReady()) {
                LogUtil.debug("GooglePlayHelper -> onDestroy(" + activity.getClass().getSimpleName() + ")");

            }
        }
    }

    /**
     * Stores the purchase context in the shared fields and starts the SKU details query;
     * requestCode and amount are only logged.
     */
    public void requestPurchase(Activity activity, String skuType, String sku, String developerPayload, int requestCode, String amount,
                                OnQuerySkuDetailCallback onQuerySkuDetailCallback) {
        if (isReady()) {
            eglsPurchaseActivity = activity;

            if (mBillingClient == null || !mBillingClient.isReady()) {
                // The purchase is not retried after the reconnect; the caller gets onError with
                // BILLING_INIT_FAILED and must request again.
                handlePurchaseError(activity, null, "BILLING_INIT_FAILED", true, false);

                startConnection();
            } else {
                LogUtil.debug("GooglePlayHelper -> requestPurchase():skuType = " + skuType);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():sku = " + sku);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():developerPayload = " + developerPayload);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():requestCode = " + requestCode);
                LogUtil.debug("GooglePlayHelper -> requestPurchase():amount = " + amount);

                // These fields are overwritten before the async query, so a second request made
                // before the first completes replaces the SKU type, payload and callback that the
                // listeners read.
                this.newSku = sku;
                this.newSkuType = skuType;
                this.newDeveloperPayload = developerPayload;
                this.mOnQuerySkuDetailCallback = onQuerySkuDetailCallback;

                // The list always holds exactly one SKU, which is what lets the response listener
                // take element 0.
                List<String> skuStringList = new ArrayList<>();
                skuStringList.add(sku);

                querySkuDetails(skuType, skuStringList);
            }
        }
    }

    private void querySkuDetails(String skuType, List<String> skuStringList) {
        if (isReady()) {
            if (mBillingClient == null || !mBillingClient.isReady()) {
                handlePurchaseError(eglsPurchaseActivity, null, "BILLING_INIT_FAILED", true, false);

                startConnection();
            } else {
                LogUtil.debug("GooglePlayHelper -> querySkuDetails()");

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuStringList).setType(skuType);

                // The result arrives in mSkuDetailsResponseListener, which builds
                // mBillingFlowParams and calls the stored callback.
                mBillingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);
            }
        }
    }

    public void launchBillingFlow(Activity activity) {
        if (isReady()) {
            if (mBillingClient == null || !mBillingClient.isReady()) {
                handlePurchaseError(activity, null, "BILLING_INIT_FAILED", true, false);

                startConnection();
            } else {
                LogUtil.debug("GooglePlayHelper -> launchBillingFlow()");

                // The parameters come from the most recent successful SKU details response; before
                // any response they are null and the launch is reported as BILLING_LAUNCH_FAILED.
                if (mBillingFlowParams != null) {
                    mBillingClient.launchBillingFlow(activity, mBillingFlowParams);
                } else {
                    handlePurchaseError(activity, null, "BILLING_LAUNCH_FAILED", true, false);
                }
            }
        }
    }

    private void queryPurchase(final String skuType) {
        if (isReady() && mBillingClient != null && mBillingClient.isReady()) {
            // queryPurchases is a synchronous call that reads cached purchases, so it runs on a
            // new worker thread rather than the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("GooglePlayHelper -> queryPurchase()");

                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);

                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
                        int consumeSize = purchasesResult.getPurchasesList().size();
                        LogUtil.debug("GooglePlayHelper -> queryPurchase(" + skuType + "):size = " + consumeSize);

                        if (consumeSize > 0) {
                            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                // Every owned in-app purchase is still unconsumed and gets
                                // reprocessed. Subscriptions are only reprocessed while
                                // unacknowledged, because an acknowledged subscription is finished
                                // and stays in the list while active.
                                if (skuType.equals(BillingClient.SkuType.INAPP)) {
                                    //消耗品只能消耗
                                    handlePurchaseProcess(purchase, skuType, true);
                                } else {
                                    //订阅品只能确认
                                    if (!purchase.isAcknowledged()) {
                                        handlePurchaseProcess(purchase, skuType, true);
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtil.debug("GooglePlayHelper -> queryPurchase(" + skuType + "):ERROR");
                    }
                }
            }).start();
        }
    }

    private void handlePurchaseFinish(Activity activity, boolean isPurchaseNotify) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseFinish(" + isPurchaseNotify + ")");

        // Only the live purchase path (isPurchaseNotify false) with an active trade reports
        // onFinish; recovered purchases complete silently.
        if (!isPurchaseNotify && EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
            }
        }
    }

    public void handlePurchaseCancel(Activity activity, Purchase purchase) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseCancel()");

        // The record is posted even when the purchase is null, in which case the order comes from
        // the current trade info.
        sendPurchaseRecord(purchase, "USER_CANCELED");

        if (EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
            }
        }
    }

    public void handlePurchaseError(Activity activity, Purchase purchase, String message, boolean needSendPurchaseRecord,
                                    boolean supplement) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseError(" + message + ")");

        if (needSendPurchaseRecord) {
            sendPurchaseRecord(purchase, message);
        }

        if (EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                // supplement is inverted into the last argument, so errors raised while recovering
                // purchases (supplement true) reach the handler with false there.
                EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, message,
                        !supplement);
            }
        }
    }

    private void startConnection() {
        // Skips the call when the client is already connected and does nothing when onCreate has
        // not yet built the client.
        if (mBillingClient != null && !mBillingClient.isReady()) {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    private void handlePurchaseProcess(Purchase purchase, String skuType, boolean isPurchaseNotify) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess(" + purchase.getPurchaseToken() + "," + skuType + ")");

        int state = purchase.getPurchaseState();
        LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():state = " + state);

        // Only PURCHASED leads to the server notification; UNSPECIFIED and PENDING are reported
        // with the state number, e.g. PENDING (2 in the billing library) gives "PURCHASE_STATE_2",
        // and the purchase stays unconsumed for a later queryPurchase.
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            //未指定状态
            handlePurchaseError(eglsPurchaseActivity, purchase, "PURCHASE_STATE_" + state, true, isPurchaseNotify);

        } else if (state == Purchase.PurchaseState.PURCHASED) {
            // These logs include the original JSON and purchase token of the purchase.
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():isAcknowledged = " + purchase.isAcknowledged());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():getPurchaseToken = " + purchase.getPurchaseToken());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():getPurchaseState = " + purchase.getPurchaseState());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():getOriginalJson = " + purchase.getOriginalJson());

            //已付款，发送支付通知
            sendPurchaseNotify(purchase, skuType, 0, isPurchaseNotify);

        } else if (state == Purchase.PurchaseState.PENDING) {
            //待处理
            handlePurchaseError(eglsPurchaseActivity, purchase, "PURCHASE_STATE_" + state, true, isPurchaseNotify);
        }
    }

    // 发送支付记录
    private void sendPurchaseRecord(Purchase purchase, String code) {
        // The order comes from the purchase JSON when a purchase exists, otherwise from the
        // current trade; it stays empty when neither is available.
        String purchaseEglsOrder = "";

        if (purchase != null) {
            try {
                // A JSON parse error leaves the order empty, and the record is still sent.
                purchaseEglsOrder = new JSONObject(purchase.getOriginalJson()).optString("obfuscatedAccountId", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (EglsPayment.getInstance().getTradeInfo() != null) {
            purchaseEglsOrder = EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo();
        }

        final String eglsOrder = purchaseEglsOrder;

        // The record is sent once without retry; its response code is only logged and never
        // changes the purchase flow.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord(" + eglsOrder + ")");

                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer sb = new StringBuffer();

                String params = getPurchaseRecordUrlParamString(purchase, eglsOrder, code);

                LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():notifyUrl = " + "http://" +
                        Settings.passportUrl + "/paycenter/google/notify?" + params);

                try {
                    //建立连接
                    URL url = new URL("http://" + Settings.passportUrl + "/paycenter/google/notify");

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    out = new PrintWriter(conn.getOutputStream());

                    //发送请求参数
                    out.print(params);
                    //flush输出流缓冲区
                    out.flush();

                    // Reading the response code is what completes the request; the body is never
                    // read.
                    int responseCode = conn.getResponseCode();

                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():responseCode = " + responseCode);
                } catch (ProtocolException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():e = " + e.getMessage());
                } catch (MalformedURLException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():e = " + e.getMessage());
                } catch (IOException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():e = " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 发送支付通知
    private void sendPurchaseNotify(Purchase purchase, String skuType, int time, boolean isPurchaseNotify) {
        // time counts failed attempts for this purchase: 0 on the first send, and
        // handlePurchaseNotifyRetry passes the incremented count back in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify(" + purchase.getPurchaseToken() + "," + skuType + ")");

                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer sb = new StringBuffer();

                String params = getPurchaseNotifyUrlParamString(purchase);

                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = " + "http://" +
                        Settings.passportUrl + "/paycenter/google/notify?" + params);

                try {
                    //建立连接
                    URL url = new URL("http://" + Settings.passportUrl + "/paycenter/google/notify");

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    out = new PrintWriter(conn.getOutputStream());

                    //发送请求参数
                    out.print(params);
                    //flush输出流缓冲区
                    out.flush();

                    int responseCode = conn.getResponseCode();

                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():responseCode = " + responseCode);

                    // Only HTTP 200 counts as delivered; any other status or an exception
                    // schedules a retry with time + 1.
                    if (responseCode == 200) {
                        handlePurchaseNotifyFinished(purchase, skuType, isPurchaseNotify);
                    } else {
                        // The retry runs on this same worker thread, which sleeps before starting
                        // the next attempt on a new thread.
                        handlePurchaseNotifyRetry(purchase, skuType, time + 1);
                    }
                } catch (ProtocolException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());

                    handlePurchaseNotifyRetry(purchase, skuType, time + 1);

                } catch (MalformedURLException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());

                    handlePurchaseNotifyRetry(purchase, skuType, time + 1);

                } catch (IOException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());

                    handlePurchaseNotifyRetry(purchase, skuType, time + 1);

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void handlePurchaseNotifyRetry(Purchase purchase, String skuType, int time) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseNotifyRetry(" + purchase.getPurchaseToken() + "," + skuType + "," + time + ")");

        // onTry is signalled on every failed attempt, while onError is only signalled on the
        // first.
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
        }

        // The first failure tells the handler once with PURCHASE_NOTIFY_FAILED and no server
        // record; later retries stay silent apart from onTry.
        if (time == 1) {
            handlePurchaseError(eglsPurchaseActivity, purchase, "PURCHASE_NOTIFY_FAILED", false, false);
        }

        // Retries 1 to 5 wait 15, 30, 45, 60 and 75 seconds, 225 seconds in all; each resend
        // passes isPurchaseNotify true, so the finish callback is skipped even for a live
        // purchase.
        if (time <= 5) {
            try {
                // 每次重试等待 time * 15 秒
                Thread.sleep((time * 15) * 1000);

                sendPurchaseNotify(purchase, skuType, time, true);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // After the sixth failure the purchases of this type are queried again, which restarts
            // every unfinished purchase of that type from time 0.
            queryPurchase(skuType);
        }
    }

    private void handlePurchaseNotifyFinished(Purchase purchase, String skuType, boolean isPurchaseNotify) {
        // When the client is not connected nothing happens, and the unfinished purchase is picked
        // up again by queryPurchase on the next connection.
        if (mBillingClient != null && mBillingClient.isReady()) {
            LogUtil.debug("GooglePlayHelper -> handlePurchaseNotifyFinished(" + purchase.getPurchaseToken() + "," + skuType + ")");

            //没确认就要确认
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().
                        setPurchaseToken(purchase.getPurchaseToken()).build();

                // The acknowledgement result code is only logged; the flow continues to
                // consumption or finish whatever the code is.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int code = billingResult.getResponseCode();

                        LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():code = " + code);

                        // The listener captures the purchase, SKU type and flag, so completion
                        // carries on with the values of this purchase, not the shared fields.
                        handleAcknowledgePurchaseFinished(purchase, skuType, isPurchaseNotify);
                    }
                });
            } else {
                handleAcknowledgePurchaseFinished(purchase, skuType, isPurchaseNotify);
            }
        }
    }

    private void handleAcknowledgePurchaseFinished(Purchase purchase, String skuType, boolean isPurchaseNotify) {
        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseFinished(" + purchase.getPurchaseToken() + "," + skuType + ")");

        if (skuType.equals(BillingClient.SkuType.INAPP)) {
            //消耗品只能先消耗再处理
            ConsumeParams consumeParams =

                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            // Consumption runs only after the server confirmed the purchase and after
            // acknowledgement, so an item that was never delivered stays owned and is found again
            // by queryPurchase.
            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    LogUtil.debug("GooglePlayHelper -> onConsumeResponse():code = " + billingResult.getResponseCode());

                    handlePurchaseFinish(eglsPurchaseActivity, isPurchaseNotify);
                }
            });
        } else {
            //订阅品只能确认后才处理
            handlePurchaseFinish(eglsPurchaseActivity, isPurchaseNotify);
        }
    }

    /**
     * Builds a form-encoded body with seven fields; with a null purchase the order id, signature,
     * data and purchase time are sent empty.
     */
    private String getPurchaseRecordUrlParamString(Purchase purchase, String eglsOrder, String code) {
        String appId = Settings.packageName;
        String orderId = "";
        String signature = "";
        String data = "";
        String purchaseTime = "";

        if (purchase != null) {
            orderId = purchase.getOrderId();
            signature = purchase.getSignature();
            data = purchase.getOriginalJson();
            purchaseTime = purchase.getPurchaseTime() + "";
        }

        StringBuffer paramBuffer = new StringBuffer();

        try {
            // Each value is UTF-8 URL-encoded, e.g. "ERROR_CODE_6" is sent as code=ERROR_CODE_6.
            // If encoding throws, the fields appended so far are still returned.
            paramBuffer.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
            paramBuffer.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
            paramBuffer.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
            paramBuffer.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
            paramBuffer.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8") + "&");
            paramBuffer.append("eglsOrder=" + URLEncoder.encode(eglsOrder, "utf-8") + "&");
            paramBuffer.append("code=" + URLEncoder.encode(code, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String params = paramBuffer.toString();
        return params;
    }

    /**
     * Same body layout as the record; the purchase must be non-null here, because its JSON is
     * parsed without a null check.
     */
    private String getPurchaseNotifyUrlParamString(Purchase purchase) {
        String appId = Settings.packageName;
        String orderId = "";
        String signature = "";
        String data = "";
        String purchaseTime = "";

        if (purchase != null) {
            orderId = purchase.getOrderId();
            signature = purchase.getSignature();
            data = purchase.getOriginalJson();
            purchaseTime = purchase.getPurchaseTime() + "";
        }

        String eglsOrder = "";

        try {
            JSONObject originalJson = new JSONObject(purchase.getOriginalJson());
            eglsOrder = originalJson.optString("obfuscatedAccountId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuffer paramBuffer = new StringBuffer();

        try {
            paramBuffer.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
            paramBuffer.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
            paramBuffer.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
            paramBuffer.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
            paramBuffer.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8") + "&");
            paramBuffer.append("eglsOrder=" + URLEncoder.encode(eglsOrder, "utf-8") + "&");
            // The code is always "OK", which is the only detail that distinguishes this notify
            // body from a record body posted to the same URL.
            paramBuffer.append("code=" + URLEncoder.encode("OK", "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String params = paramBuffer.toString();
        return params;
    }
}
