package com.norlavex.support.appsflyer;

import android.app.Application;
import android.content.Context;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyerHelper.java
 * AppsFlyer attribution: the player's id, and Google Play purchases (validated by AppsFlyer with
 * the Google Play public key before they are counted).
 */
public class AppsFlyerHelper {

    private static AppsFlyerHelper instance = null;

    public static synchronized AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    private AppsFlyerHelper() {
    }

    /**
     * Sets the player's id (the egls uid) that AppsFlyer attaches to the events.
     */
    public void setCustomerUserId(String uid) {
        LogUtil.debug("AppsFlyerHelper -> setCustomerUserId(" + uid + ")");
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * Tracks a custom event with its values (or null).
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }

    /**
     * Reports a Google Play purchase for validation and counting.
     *
     * @param application the application
     * @param eglsOrderId the egls order id
     * @param productId the product id
     * @param amount the price paid
     * @param signature the purchase's signature from Google Play
     * @param purchaseData the purchase's original JSON from Google Play
     */
    public void handleGooglePlayPurchase(Application application, String eglsOrderId, String productId, String amount,
                                         String signature, String purchaseData) {
        LogUtil.debug("AppsFlyerHelper -> handleGooglePlayPurchase(" + eglsOrderId + "," + productId + "," + amount + ")");
        HashMap<String, String> additionalParameters = new HashMap<String, String>();
        additionalParameters.put("eglsOrderId", eglsOrderId);
        additionalParameters.put("productId", productId);
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(application, Settings.googlePublicKey, signature,
                purchaseData, amount, Settings.eglsPayCurrency, additionalParameters);
    }
}
