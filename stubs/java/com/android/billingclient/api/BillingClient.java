// Stand-in for Google Play Billing Library 3.x: com.android.billingclient.api.BillingClient.
// Not the real library: only the members the project calls. There is no Play Store here, so the
// stand-in store answers unpaid: every billing flow ends as a user cancel. Only a test may set
// testPaid to make the flow deliver a paid purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The Play Billing client of the stand-in store.
 * <p>
 * startConnection makes the client ready and reports OK; a SKU query answers one SkuDetails per
 * asked product; launchBillingFlow reports USER_CANCELED with no purchase. When a test has set
 * {@link #testPaid}, launchBillingFlow instead reports OK with a PURCHASED purchase whose original
 * JSON holds the flow's obfuscatedAccountId; the store then owns that purchase
 * (queryPurchases lists it) until it is consumed, and acknowledge/consume answer OK for it.
 * Listeners are called on the main thread, as Play calls them.
 */
public class BillingClient {

    /**
     * Set only by tests: true makes launchBillingFlow deliver a paid purchase instead of a
     * user cancel.
     */
    public static volatile boolean testPaid = false;

    /** The purchases the store owns for this device: paid through testPaid, not consumed yet. */
    private static final List<OwnedPurchase> ownedPurchases = new ArrayList<>();

    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects to the stand-in store: the client becomes ready and the listener hears OK.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i("BillingClient", "stand-in: startConnection()");
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Answers OK with one SkuDetails of the asked type for each asked product.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.i("BillingClient", "stand-in: querySkuDetailsAsync(" + params.getSkusList() + "," + params.getSkuType() + ")");
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /**
     * Runs the purchase: the user cancels (onPurchasesUpdated(USER_CANCELED, null)), unless a
     * test has set {@link #testPaid}; then the store owns a new purchase and
     * onPurchasesUpdated(OK, [purchase]) follows.
     *
     * @return OK: the flow started
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails skuDetails = params.getSkuDetails();
        Log.i("BillingClient", "stand-in: launchBillingFlow(" + skuDetails.getSku() + "):testPaid = " + testPaid);

        if (!testPaid) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            });
        } else {
            final List<Purchase> purchases = new ArrayList<>();
            try {
                JSONObject json = new JSONObject();
                synchronized (ownedPurchases) {
                    orderCount++;
                    json.put("orderId", String.format("GPA.0000-0000-0000-%05d", orderCount));
                }
                json.put("packageName", context.getPackageName());
                json.put("productId", skuDetails.getSku());
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
                json.put("acknowledged", false);

                OwnedPurchase owned = new OwnedPurchase(skuDetails.getType(), json);
                synchronized (ownedPurchases) {
                    ownedPurchases.add(owned);
                    purchases.add(owned.toPurchase());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                }
            });
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * @return OK with the owned purchases of that type (empty unless a test paid for some)
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (OwnedPurchase owned : ownedPurchases) {
                if (owned.skuType.equals(skuType)) {
                    try {
                        purchases.add(owned.toPurchase());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("BillingClient", "stand-in: queryPurchases(" + skuType + "):size = " + purchases.size());
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * Marks the owned purchase of that token acknowledged: OK, or ITEM_NOT_OWNED for an unknown
     * token.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (ownedPurchases) {
            for (OwnedPurchase owned : ownedPurchases) {
                if (owned.json.optString("purchaseToken").equals(params.getPurchaseToken())) {
                    try {
                        owned.json.put("acknowledged", true);
                        code = BillingResponseCode.OK;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("BillingClient", "stand-in: acknowledgePurchase(" + params.getPurchaseToken() + "):code = " + code);
        final BillingResult result = new BillingResult(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /**
     * Removes the owned purchase of that token: OK, or ITEM_NOT_OWNED for an unknown token.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String purchaseToken = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (ownedPurchases) {
            Iterator<OwnedPurchase> iterator = ownedPurchases.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().json.optString("purchaseToken").equals(purchaseToken)) {
                    iterator.remove();
                    code = BillingResponseCode.OK;
                }
            }
        }
        Log.i("BillingClient", "stand-in: consumeAsync(" + purchaseToken + "):code = " + code);
        final BillingResult result = new BillingResult(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, purchaseToken);
            }
        });
    }

    /** A purchase the store holds, with its product type. */
    private static class OwnedPurchase {

        final String skuType;
        final JSONObject json;

        OwnedPurchase(String skuType, JSONObject json) {
            this.skuType = skuType;
            this.json = json;
        }

        Purchase toPurchase() throws JSONException {
            return new Purchase(json.toString(), "");
        }
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepted; the stand-in store never makes pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * The codes of {@link BillingResult#getResponseCode()}.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * The product types.
     */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
