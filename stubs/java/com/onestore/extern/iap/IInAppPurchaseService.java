// Stand-in for the ONE store In-App Purchase v5 AIDL interface
// com.onestore.extern.iap.IInAppPurchaseService. Not the real SDK: only the members the project
// calls. The ONE store app's service that implements it is InAppPurchaseService.
package com.onestore.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The ONE store in-app purchase service. Answers are Bundles with the int "responseCode"
 * (0 = success) and the call's data.
 */
public interface IInAppPurchaseService extends IInterface {

    /**
     * @return 0 if in-app billing of that API version is supported for the package
     */
    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    /**
     * @return "responseCode" and, on 0, the Intent "purchaseIntent" that runs the purchase
     */
    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType,
                             String developerPayload) throws RemoteException;

    /**
     * @return "responseCode" and, on 0, "productIdList", "purchaseDetailList",
     * "purchaseSignatureList" and "continuationKey"
     */
    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException;

    /**
     * @return "responseCode"
     */
    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    /**
     * @return "responseCode" and, on 0, "productDetailList"
     */
    Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException;

    /**
     * The service side. A binder of this process that carries an implementation turns back into
     * it; the stand-in has no proxy for a binder of another process.
     */
    abstract class Stub extends Binder implements IInAppPurchaseService {

        private static final String DESCRIPTOR = "com.onestore.extern.iap.IInAppPurchaseService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the implementation the binder carries, or null (no binder, or one of another
         * process)
         */
        public static IInAppPurchaseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppPurchaseService) {
                return (IInAppPurchaseService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
