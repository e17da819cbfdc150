/*
 * Routes payment setup and activity lifecycle events to the store helpers chosen by the publishing
 * region that EglsSupport reports, and reports purchase outcomes. initApplication sets up the
 * region's helpers at application start. onCreate then registers a purchase handler with
 * EglsSupport and starts the region's helpers, with Google Play and OneStore gated by their enable
 * flags. The handler reads the trade held in mTradeInfo, which callers set through setTradeInfo,
 * to log Facebook and tracker events, then forwards the result to the SDK action handler. The
 * singleton keeps one mTradeInfo shared by every caller.
 */
package com.norlavex.payment.components;

import android.app.Activity;
import android.app.Application;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.utils.LogUtil;

import java.math.BigDecimal;

public class EglsPayment {

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls still produce
	 * one instance.
	 */
	private static EglsPayment instance = null;

	private EglsPayment() {
	}

	public synchronized static EglsPayment getInstance() {
		if (EglsPayment.instance == null) {
			EglsPayment.instance = new EglsPayment();
		}
		return EglsPayment.instance;
	}
	
	/**
	 * Trade of the purchase in progress, read by the handler callbacks registered in onCreate and
	 * kept until replaced. When it is null, the callbacks skip event logging but still close the
	 * activity and notify the action handler.
	 */
	private TradeInfo mTradeInfo = null;
	
	/**
	 * Regions are checked in the order CN, TW, KR, other, and the first match wins. Every non-CN
	 * branch initializes Google Play whatever the Google Pay flag says; that flag is checked only
	 * in the lifecycle methods.
	 */
	public void initApplication(Application application) {
		if (EglsSupport.getInstance().isCNPublishment()) {
			AliPayHelper.getInstance().initApplication(application);
			WeChatPayHelper.getInstance().initApplication(application);
		} else if (EglsSupport.getInstance().isTWPublishment()) {
			GooglePlayHelper.getInstance().initApplication(application);
			MyCardHelper.getInstance().initApplication(application);
			GashHelper.getInstance().initApplication(application);
		} else if (EglsSupport.getInstance().isKRPublishment()) {
			GooglePlayHelper.getInstance().initApplication(application);
			OneStoreHelperV5.getInstance().initApplication(application);
		} else {
			GooglePlayHelper.getInstance().initApplication(application);
			AdyenHelper.getInstance().initApplication(application);
		}
	}

	public void onCreate(Activity activity) {
		LogUtil.debug("EglsPaymentHelper -> onCreate()");
		// Replaces any handler EglsSupport held before. Store helpers such as GashHelper call this
		// handler to report outcomes.
		EglsSupport.getInstance().setSDKPurchaseHandler(new SDKPurchaseHandler() {
			@Override
			public void onStart() {
				EglsTester.printDebug("SDKPurchaseHandler -> onStart()");
			}
			@Override
			public void onTry() {
				EglsTester.printDebug("SDKPurchaseHandler -> onTry()");
			}
			@Override
			public void onCancel(Activity activity, boolean isNeedCloseActivity) {
				EglsTester.printDebug("SDKPurchaseHandler -> onCancel()");
				if (mTradeInfo != null) {
					FacebookLogger.getInstance().logPurchaseCancelledEvent(1, mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), Settings.eglsPayCurrency);
				}
				if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
					// Result code 1 marks a cancel, and no trade is passed.
					EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(1, null, "");
				}
				if (activity != null && isNeedCloseActivity) {
					activity.finish();
				}
			}
			@Override
			public void onFinish(Activity activity, boolean isNeedCloseActivity) {
				EglsTester.printDebug("SDKPurchaseHandler -> onFinish()");
				if (mTradeInfo != null) {
					// The tracker event is skipped only when Google Pay is enabled and the trade's
					// flag is 0. For example, a trade with flag 1 is always tracked.
					if (!EglsSupport.getInstance().isGooglePay() || mTradeInfo.getFlag() != 0) {
						EglsTracker.trackEventPurchase(mTradeInfo.getAmount(), mTradeInfo.getEglsOrderInfo(), mTradeInfo.getProductId(), mTradeInfo.getProductName());
					}
					// The amount string must parse as a double: "4.99" becomes BigDecimal 4.99. A
					// non-numeric amount throws NumberFormatException before the action handler is
					// notified.
					FacebookLogger.getInstance().logPurchasedEvent(1, mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), Settings.eglsPayCurrency, BigDecimal.valueOf(Double.parseDouble(mTradeInfo.getAmount())));
				}
				if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
					// Result code 0 marks success and passes the current trade, which is null if
					// none was set.
					EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(0, mTradeInfo, "");
				}
				if (activity != null && isNeedCloseActivity) {
					activity.finish();
				}
			}
			@Override
			public void onError(Activity activity, boolean needCloseActivity, String message, boolean needCallback) {
				EglsTester.printDebug("SDKPurchaseHandler -> onError()");
				// Unlike onCancel and onFinish, this callback finishes the activity before
				// logging. The action handler gets code 2 with the message only when needCallback
				// is true.
				if (activity != null && needCloseActivity) {
					activity.finish();
				}
				if (mTradeInfo != null) {
					FacebookLogger.getInstance().logPurchaseCancelledEvent(1, mTradeInfo.getProductId(), mTradeInfo.getEglsOrderInfo(), Settings.eglsPayCurrency);
				}
    			if (needCallback && EglsSupport.getInstance().isHaveSDKActionHandler()) {
    				EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(2, null, message);
    			}
			}
		});
		// CN needs no activity-level setup here; AliPay and WeChat are initialized only in
		// initApplication.
		if (EglsSupport.getInstance().isCNPublishment()) {
		} else if (EglsSupport.getInstance().isTWPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onCreate(activity);
			}
			// Runs on every TW onCreate, independent of the Google Pay flag.
			MyCardHelper.getInstance().checkUnFinishedPurchase(activity);
		} else if (EglsSupport.getInstance().isKRPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onCreate(activity);
			}
			if (EglsSupport.getInstance().isOneStorePay()) {
				OneStoreHelperV5.getInstance().onCreate(activity);
			}
		} else {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onCreate(activity);
			}
		}
	}

	/**
	 * Each lifecycle method repeats the region branching of onCreate, so only the Google Play and
	 * OneStore helpers receive these events; MyCard and Gash get no lifecycle calls.
	 */
	public void onResume(Activity activity) {
		LogUtil.debug("EglsPaymentHelper -> onResume()");
		if (EglsSupport.getInstance().isCNPublishment()) {
		} else if (EglsSupport.getInstance().isTWPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onResume(activity);
			}
		} else if (EglsSupport.getInstance().isKRPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onResume(activity);
			}
			if (EglsSupport.getInstance().isOneStorePay()) {
				OneStoreHelperV5.getInstance().onResume(activity);
			}
		} else {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onResume(activity);
			}
		}
	}
	
	public void onPause(Activity activity) {
		LogUtil.debug("EglsPaymentHelper -> onPause()");
		if (EglsSupport.getInstance().isCNPublishment()) {
		} else if (EglsSupport.getInstance().isTWPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onPause(activity);
			}
		} else if (EglsSupport.getInstance().isKRPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onPause(activity);
			}
			if (EglsSupport.getInstance().isOneStorePay()) {
				OneStoreHelperV5.getInstance().onPause(activity);
			}
		} else {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onPause(activity);
			}
		}
	}

	public void onDestroy(Activity activity) {
		LogUtil.debug("EglsPaymentHelper -> onDestroy()");
		if (EglsSupport.getInstance().isCNPublishment()) {
		} else if (EglsSupport.getInstance().isTWPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onDestroy(activity);
			}
		} else if (EglsSupport.getInstance().isKRPublishment()) {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onDestroy(activity);
			}
			if (EglsSupport.getInstance().isOneStorePay()) {
				OneStoreHelperV5.getInstance().onDestroy(activity);
			}
		} else {
			if (EglsSupport.getInstance().isGooglePay()) {
				GooglePlayHelper.getInstance().onDestroy(activity);
			}
		}
	}
	
	public void release(Activity activity) {
		LogUtil.debug("EglsPaymentHelper -> release()");
		if (EglsSupport.getInstance().isCNPublishment()) {
		} else if (EglsSupport.getInstance().isTWPublishment()) {
		} else if (EglsSupport.getInstance().isKRPublishment()) {
		} else {
		}
	}

	/**
	 * Call this before a purchase starts so the handler callbacks log and report that trade.
	 */
	public void setTradeInfo(TradeInfo tradeInfo) {
		mTradeInfo = tradeInfo;
	}

	public TradeInfo getTradeInfo() {
		return mTradeInfo;
	}
	
}
