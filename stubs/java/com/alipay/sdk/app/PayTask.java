// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Not the real SDK: only the members
// the project calls. Alipay cannot be reached from here, so every payment ends as a user cancel.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an Alipay app payment for a signed order string.
 */
public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the order (blocking; called off the main thread).
     *
     * @param orderInfo the signed order string from the server
     * @param isShowPayLoading whether a loading view shows meanwhile
     * @return the result map; here always {"resultStatus": "6001"}, the user's cancel
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "stand-in: payV2(" + activity.getClass().getSimpleName() + "," + orderInfo + "):canceled");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
