/*
 * Reports in-app purchases to the AdBrix Remastered SDK through one shared IgawHelper instance.
 * initApplication reads the app's metadata and starts the SDK only when the igaw_enable flag is
 * true, EglsSupport reports isKRPublishment, and both AdBrixRmAppKey and AdBrixRmSecretKey are
 * non-empty; only that path sets checkState. trackEventPurchase returns without sending anything
 * unless isEnable and checkState are both true, so initApplication must run before any purchase is
 * tracked.
 */
package com.norlavex.support.igaw;

import android.app.Application;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;

import java.util.ArrayList;

/**
 * IgawHelper.java
 * IGAW 助手类
 *
 */
public class IgawHelper {
    /** 初始化IGAW的结果,0:成功 */
    private static final int RESULT_INIT_IGAW_SUCCESS = 0;

    /** 初始化IGAW的结果,1:没有AdBrixRmAppKey metadata */
    private static final int RESULT_INIT_IGAW_WITHOUT_APP_KEY = 1;

    /** 初始化IGAW的结果,2:没有AdBrixRmSecretKey metadata */
    private static final int RESULT_INIT_IGAW_WITHOUT_HASH_KEY = 2;

    /** 初始化IGAW的结果,3:不在韩国统计范围 */
    private static final int RESULT_INIT_IGAW_WITHOUT_ABLE = 3;

    /** instance */
    private static IgawHelper instance = null;

    /**
     * getInstance
     */
    public static synchronized IgawHelper getInstance() {
        // Creation is inside the synchronized method, so two threads asking at the same time still
        // get one shared helper.
        if (instance == null) {
            instance = new IgawHelper();
        }
        return instance;
    }

    /** 是否可用 */
    private boolean isEnable = false;

    /** 状态检测 */
    private boolean checkState = false;

    /** 防止外部实例化 */
    private IgawHelper() {
    }

    /**
     * 初始化Application
     *
     * @param application Application
     */
    public void initApplication(final Application application) {
        // isEnable is stored even when the later checks fail; a missing igaw_enable key reads as
        // false.
        isEnable = AppUtil.getAppMeta(application).getBoolean("igaw_enable", false);
        if (isEnable && EglsSupport.getInstance().isKRPublishment()) {
            final String adBrixRmAppKey = AppUtil.getAppMeta(application).getString("AdBrixRmAppKey", "");
            final String adBrixRmSecretKey = AppUtil.getAppMeta(application).getString("AdBrixRmSecretKey", "");
            // If either key is empty, the SDK is not started and checkState stays false, so
            // isReady returns false and every later purchase is dropped.
            if (!FormatUtil.isEmpty(adBrixRmAppKey) && !FormatUtil.isEmpty(adBrixRmSecretKey)) {
                AbxActivityHelper.initializeSdk(application, adBrixRmAppKey, adBrixRmSecretKey);
                // The lifecycle callbacks are registered only after initializeSdk has been given
                // the keys.
                application.registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
                checkState = true;
            }
        }
    }

    /**
     * 获取状态
     *
     * @return true 通过<br />
     *         false 没有通过
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * Event Purchase
     *
     * @param revenue Revenue
     * @param eglsOrderId EGLSOrderId
     * @param productId ProductId
     * @param productName ProductName
     */
    public void trackEventPurchase(final String revenue, final String eglsOrderId, final String productId,
                                   final String productName) {
        // Both flags are checked: isEnable alone is not enough, because it can be true while the
        // keys were missing.
        if (isEnable && isReady()) {
            LogUtil.debug("IgawHelper -> trackEventPurchase(" + revenue + "," + eglsOrderId + "," + productId + ","
                    + productName + ")");
        } else {
            return;
        }

        try {
            final AdBrixRm.CommerceCategoriesModel productCategory = new AdBrixRm.CommerceCategoriesModel()
                    .setCategory("iap");
            // Each product carries the fixed attribute type=normal, and each purchase carries
            // quantity 1 in its own attributes.
            final AdBrixRm.AttrModel productAttr = new AdBrixRm.AttrModel().setAttrs("type", "normal");
            final AdBrixRm.AttrModel purchaseAttr = new AdBrixRm.AttrModel().setAttrs("quantity", 1L);
            final AdBrixRm.CommonProperties.Purchase purchaseProperties = new AdBrixRm.CommonProperties.Purchase()
                    .setAttrModel(purchaseAttr);
            // revenue must parse as a number, for example "1100" becomes a price of 1100.0 in KRW
            // with quantity 1 and discount 0; null or non-numeric text throws and the catch below
            // skips the event.
            final AdBrixRm.CommerceProductModel productModel = new AdBrixRm.CommerceProductModel()
                    .setProductID(productId)
                    .setProductName(productName)
                    .setPrice(Double.parseDouble(revenue))
                    .setQuantity(1)
                    .setDiscount(0)
                    .setCurrency(AdBrixRm.Currency.KR_KRW)
                    .setCategory(productCategory)
                    .setAttrModel(productAttr);
            ArrayList<AdBrixRm.CommerceProductModel> productModelArrayList = new ArrayList<AdBrixRm.CommerceProductModel>();
            productModelArrayList.add(productModel);
            // Sends the order id with a one-item product list, two zero amounts and MobilePayment
            // as the payment method.
            AbxCommon.purchase(
                    eglsOrderId,
                    productModelArrayList,
                    0,
                    0,
                    AdBrixRm.CommercePaymentMethod.MobilePayment,
                    purchaseProperties
            );
        } catch (Exception e) {
            // A failure is only printed; the caller is not told that the event was not sent.
            e.printStackTrace();
        }
    }
}
