// Stand-in for the ONE store app's in-app purchase service (component
// com.skt.skaf.OA00018282/com.onestore.extern.iap.InAppPurchaseService), which OneStoreHelperV5
// binds. The device stand-in (stubs/host) installs the ONE store app and binds this service. It
// supports API version 5; a purchase opens the stand-in purchase screen (InAppPurchaseActivity),
// where the player cancels, so the store owns no purchase: the purchase list is empty and a
// consume answers "not owned".
package com.onestore.extern.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppPurchaseService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final int RESULT_NEED_UPDATE = 11;

    private final IInAppPurchaseService.Stub binder = new IInAppPurchaseService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName) {
            return apiVersion == 5 ? RESULT_OK : RESULT_NEED_UPDATE;
        }

        @Override
        public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
                                        String productType, String developerPayload) {
            Log.i("InAppPurchaseService", "stand-in: getPurchaseIntent(" + productId + "," + developerPayload + ")");
            Intent intent = new Intent(InAppPurchaseService.this, InAppPurchaseActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("productName", productName);
            intent.putExtra("developerPayload", developerPayload);
            Bundle answer = answer(RESULT_OK);
            answer.putParcelable("purchaseIntent", intent);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
            Bundle answer = answer(RESULT_OK);
            answer.putStringArrayList("productIdList", new ArrayList<String>());
            answer.putStringArrayList("purchaseDetailList", new ArrayList<String>());
            answer.putStringArrayList("purchaseSignatureList", new ArrayList<String>());
            answer.putString("continuationKey", "");
            return answer;
        }

        @Override
        public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
            return answer(RESULT_ITEM_NOT_OWNED);
        }

        @Override
        public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) {
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String productId : productsBundle.getStringArrayList("productDetailList")) {
                    // Each detail holds only productId and type, with no price or title, unlike
                    // the ONE store service, whose product details also carry those.
                    details.add(new JSONObject().put("productId", productId).put("type", productType).toString());
                }
            } catch (JSONException e) {
                return answer(RESULT_ERROR);
            }
            Bundle answer = answer(RESULT_OK);
            answer.putStringArrayList("productDetailList", details);
            return answer;
        }
    };

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", responseCode);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
