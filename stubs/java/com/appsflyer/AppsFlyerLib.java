// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: records every call it is given in
// EVENTS (readable by a run or a test) and logs a line for it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    /** What the SDK was given, one line each. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static AppsFlyerLib instance = null;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    private AppsFlyerLib() {
    }

    public void setCustomerUserId(String id) {
        record("setCustomerUserId " + id);
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        record("validateAndTrackInAppPurchase " + price + " " + currency + " " + purchaseData + " signature=" + signature
                + " " + (additionalParameters == null ? "{}" : new TreeMap<String, String>(additionalParameters)));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + (eventValues == null ? "{}" : new TreeMap<String, Object>(eventValues)));
    }

    private static void record(String line) {
        EVENTS.add(line);
        Log.i("AppsFlyerLib", "stand-in: " + line);
    }
}
