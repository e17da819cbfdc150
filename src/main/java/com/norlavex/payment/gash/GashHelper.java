/*
 * Launches the Gash client SDK activity for a purchase and turns its result into calls on the
 * purchase handler registered with EglsSupport. initApplication sets the ready flag from
 * EglsSupport's Gash enable check, and requestPurchase and onActivityResult do nothing until that
 * flag is true. The host activity must forward its onActivityResult here for the outcome to be
 * reported.
 */
package com.norlavex.payment.gash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;
import com.gashpoint.gpclientsdk.SdkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GashHelper {

	/**
	 * Passed to startActivityForResult and matched again in onActivityResult, so both sides use
	 * this one value.
	 */
	public static final int REQUEST_CODE = 1;

	/**
	 * The Gash activity must return this result code for its result extra to be parsed.
	 */
	public static final int RESULT_CODE = 1;

	private static final int RESULT_INIT_GASH_SUCCESS = 0;
	private static final int RESULT_INIT_GASH_WITHOUT_PARAM = 1;
	private static final int RESULT_INIT_GASH_WITHOUT_ABLE = 2;
	private static final int RESULT_INIT_GASH_WITHOUT_APP = 3;
	private static final int RESULT_INIT_GASH_WITHOUT_NOTIFY_URL = 4;

	private static GashHelper instance = null;

	private boolean initState = false;

	private GashHelper() {
	}

	public synchronized static GashHelper getInstance() {
		if (GashHelper.instance == null) {
			GashHelper.instance = new GashHelper();
		}
		return GashHelper.instance;
	}
	
	/**
	 * Only the enable check decides readiness; the logged number is 0 when enabled and 2 when not.
	 */
	public void initApplication(Application application) {
		if (!EglsSupport.getInstance().isGashPay()) {
			initState = false;
			LogUtil.debug("GashHelper -> initApplication(" + RESULT_INIT_GASH_WITHOUT_ABLE + ")");
		} else {
			initState = true;
			LogUtil.debug("GashHelper -> initApplication(" + RESULT_INIT_GASH_SUCCESS + ")");
		}
	}

	public boolean isReady() {
		return initState;
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, TradeInfo tradeInfo) {
		if (isReady()) {
			// Only a matching request and result code pair is parsed; any other pair goes straight
			// to the error callback below.
			if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {
				String sdkResult = data.getStringExtra("SDKRESULT");
				LogUtil.debug("GashHelper -> onActivityResult():sdkResult = " + sdkResult);
				try {
					JSONObject jsonObject = new JSONObject(sdkResult);
					String payStatus = jsonObject.optString("PAY_STATUS", "");
					String payCode = jsonObject.optString("PAY_RCODE", "");
					// Success needs both PAY_STATUS "S" and PAY_RCODE "0000"; missing keys default
					// to empty strings and fail the test. The return keeps a success from also
					// reaching onError.
					if ("S".equals(payStatus) && "0000".equals(payCode)) {
						if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
							EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached on wrong codes, a non-success status or malformed JSON. For example, a
			// resultCode of 0 reports "Gash Pay Result Error(0)".
			if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
				EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Gash Pay Result Error(" + resultCode + ")", true);
			}
		}
	}

	public void requestPurchase(Activity activity, TradeInfo tradeInfo, String token) {
		if (isReady()) {
			Intent intent = new Intent(activity, SdkActivity.class);
			// The order info is sent as COID and the caller's token as TOKEN. The result arrives
			// later in onActivityResult under REQUEST_CODE.
			intent.putExtra("COID", tradeInfo.getEglsOrderInfo());
			intent.putExtra("TOKEN", token);
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}

}
