// Stand-in for IGAW's AdBrix Remastered SDK, com.igaworks.v2.abxExtensionApi.AbxCommon: records
// the purchase events it is given in AdBrixRm.EVENTS.
package com.igaworks.v2.abxExtensionApi;

import com.igaworks.v2.core.AdBrixRm;

import java.util.ArrayList;

public class AbxCommon {

    public static void purchase(String orderId, ArrayList<AdBrixRm.CommerceProductModel> productModels, double discount,
                                double deliveryCharge, AdBrixRm.CommercePaymentMethod paymentMethod,
                                AdBrixRm.CommonProperties.Purchase purchaseProperties) {
        AdBrixRm.record("purchase " + orderId + " " + productModels + " discount=" + discount + " delivery="
                + deliveryCharge + " " + paymentMethod + " " + purchaseProperties);
    }
}
