package com.norlavex.support.facebook;

import android.os.Bundle;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;

/**
 * Sends the app events of sign-up and purchase to Facebook through AppEventsLogger. Events are
 * sent only once FacebookHelper is ready (the Facebook SDK initialized); before that they are dropped.
 */
public class FacebookLogger {

	/** Custom event name of a cancelled or failed purchase. */
	private static final String EVENT_NAME_PURCHASE_CANCELLED = "PurchaseCancelled";

	private static FacebookLogger instance = null;

	private AppEventsLogger mAppEventsLogger = null;

	public static synchronized FacebookLogger getInstance() {
		if (instance == null) {
			instance = new FacebookLogger();
		}
		return instance;
	}

	private FacebookLogger() {
	}

	/**
	 * A registration has completed.
	 *
	 * @param registrationMethod how the user registered, e.g. "guest"
	 */
	public void logCompletedRegistrationEvent(String registrationMethod) {
		AppEventsLogger logger = getLogger();
		if (logger == null) {
			return;
		}
		LogUtil.debug("FacebookLogger -> logCompletedRegistrationEvent(" + registrationMethod + ")");
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
	}

	/**
	 * A checkout has started.
	 *
	 * @param contentId id of the content bought
	 * @param contentType type of the content, e.g. "product"
	 * @param numItems number of items
	 * @param paymentInfoAvailable whether payment information is available
	 * @param currency ISO 4217 code of the currency
	 * @param totalPrice the price, summed by Facebook
	 */
	public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvailable,
										  String currency, double totalPrice) {
		AppEventsLogger logger = getLogger();
		if (logger == null) {
			return;
		}
		LogUtil.debug("FacebookLogger -> logInitiatedCheckoutEvent(" + contentId + "," + contentType + "," + numItems + ","
				+ paymentInfoAvailable + "," + currency + "," + totalPrice + ")");
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
		params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, params);
	}

	/**
	 * A purchase was cancelled or failed.
	 *
	 * @param numItems number of items
	 * @param productId id of the product
	 * @param orderId the egls order id
	 * @param currency ISO 4217 code of the currency
	 */
	public void logPurchaseCancelledEvent(int numItems, String productId, String orderId, String currency) {
		AppEventsLogger logger = getLogger();
		if (logger == null) {
			return;
		}
		LogUtil.debug("FacebookLogger -> logPurchaseCancelledEvent(" + numItems + "," + productId + "," + orderId + ","
				+ currency + ")");
		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		logger.logEvent(EVENT_NAME_PURCHASE_CANCELLED, params);
	}

	/**
	 * A purchase has finished.
	 *
	 * @param numItems number of items
	 * @param productId id of the product
	 * @param orderId the egls order id
	 * @param currency ISO 4217 code of the currency
	 * @param amount the amount paid, summed by Facebook
	 */
	public void logPurchasedEvent(int numItems, String productId, String orderId, String currency, BigDecimal amount) {
		AppEventsLogger logger = getLogger();
		if (logger == null) {
			return;
		}
		LogUtil.debug("FacebookLogger -> logPurchasedEvent(" + numItems + "," + productId + "," + orderId + ","
				+ currency + "," + amount + ")");
		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, amount.doubleValue(), params);
	}

	/**
	 * The logger, made on the application the first time it is needed; null while the Facebook
	 * SDK is not initialized.
	 */
	private AppEventsLogger getLogger() {
		if (!FacebookHelper.getInstance().isReady()) {
			return null;
		}
		if (mAppEventsLogger == null) {
			mAppEventsLogger = AppEventsLogger.newLogger(EglsSupport.getInstance().getApplication());
		}
		return mAppEventsLogger;
	}
}
