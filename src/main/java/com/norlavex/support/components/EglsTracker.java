package com.norlavex.support.components;

import android.app.Application;

import com.igaworks.v2.core.AdBrixRm;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.igaw.IgawHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.utils.LogUtil;

import java.util.Map;

/**
 * 名称：EglsTracker
 * 描述：事件统计组件
 * <p>
 * The game's and the platform's single entry for tracking. Purchases go to IgawHelper (which
 * sends them only in KR publishment with its keys set); custom events go to AppsFlyer and
 * TalkingData, and to IGAW where IgawHelper is ready.
 */
public class EglsTracker {

    /**
     * Starts the trackers. It runs first in GameApplication, before the game starts the support
     * library, so it has EglsSupport read the application's settings (publishment area) first.
     */
    public static void initApplication(Application application) {
        LogUtil.debug("EglsTracker -> initApplication()");
        EglsSupport.getInstance().loadApplication(application);
        IgawHelper.getInstance().initApplication(application);
    }

    /**
     * Tracks a custom event.
     *
     * @param eventName the event (event_one_splash_image, event_new_character, …)
     * @param values    the event's values, or null
     */
    public static void trackEventCustom(String eventName, Map<String, Object> values) {
        LogUtil.debug("EglsTracker -> trackEventCustom(" + eventName + (values == null ? "" : "," + values) + ")");
        AppsFlyerHelper.getInstance().trackEvent(EglsSupport.getInstance().getApplication(), eventName, values);
        TalkingDataHelper.getInstance().onEvent(eventName, values);
        if (IgawHelper.getInstance().isReady()) {
            AdBrixRm.event(eventName);
        }
    }

    /**
     * Tracks a finished purchase.
     *
     * @param revenue     the amount paid
     * @param orderId     the EGLS order id
     * @param productId   the product id
     * @param productName the product name
     */
    public static void trackEventPurchase(String revenue, String orderId, String productId, String productName) {
        LogUtil.debug("EglsTracker -> trackEventPurchase(" + revenue + "," + orderId + "," + productId + "," + productName + ")");
        IgawHelper.getInstance().trackEventPurchase(revenue, orderId, productId, productName);
    }
}
