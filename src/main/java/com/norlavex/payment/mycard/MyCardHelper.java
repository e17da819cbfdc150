/*
 * Carries a MyCard payment from the SDK's result to a server notify call, keeping each paid order
 * in a local table until the server answers. initApplication decides once whether the helper is
 * ready, and every public entry point does nothing when it is not. requestPurchase stores the auth
 * code and product id in shared fields and opens the MyCard pay screen; onActivityResult reads
 * them back, saves the order row and calls sendOrderNotify. checkUnFinishedPurchase replays every
 * stored row through sendOrderNotify on a background thread, and failed notifies call it again, so
 * unsent orders keep being retried.
 */
package com.norlavex.payment.mycard;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.db.EglsDBManager;
import com.norlavex.support.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardHelper {
	
	public static final String TYPE_TRADE_SDK = "1";
	public static final String TYPE_TRADE_WEB = "2";
	
	/**
	 * onActivityResult handles only results with this request code; RESULT_CODE's -1 is the value
	 * of Activity.RESULT_OK.
	 */
	public static final int REQUEST_CODE = 9999;
	public static final int RESULT_CODE = -1;
	
	private static MyCardHelper instance = null;
	
	/**
	 * These codes only appear in initApplication's log lines; nothing returns them.
	 */
	private final int RESULT_INIT_MYCARD_SUCCESS = 0;
	private final int RESULT_INIT_MYCARD_WITHOUT_PARAM = 1;
	private final int RESULT_INIT_MYCARD_WITHOUT_ABLE = 2;
	private final int RESULT_INIT_MYCARD_WITHOUT_APP = 3;
	private final int RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL = 4;
	
	/**
	 * Rebuilt from Settings.passportUrl by requestPurchase and checkUnFinishedPurchase, and read
	 * by each notify thread when it forms its request URL.
	 */
	private String notifyUrl;
	/**
	 * authCode and productId hold the values from the latest requestPurchase; onActivityResult
	 * copies them into the saved row, so they are null if no purchase was started in this process.
	 */
	private String authCode;
	private String productId;
	/**
	 * Count of failed notify rounds, capped at 10 and guarded by this object; it sets the back-off
	 * before a retry and goes back to 0 on a success.
	 */
	private int notifyResendTime = 0;
	// One scan of the stored orders runs at a time; a scan asked for meanwhile runs after it.
	private boolean isChecking = false;
	/**
	 * Set when a scan is requested while one is running, so the running scan starts one more pass
	 * when it ends.
	 */
	private boolean isCheckAgain = false;
	
	private boolean initState = false;
	
	private MyCardHelper() {}
	
	/**
	 * Lazily created; synchronized so two first callers cannot make two instances.
	 */
	public synchronized static MyCardHelper getInstance() {
		if (instance == null) {
			instance = new MyCardHelper();
		}
		return instance;
	}

	/**
	 * Must run before the other entry points, since isReady only reflects the result stored here.
	 * Readiness needs MyCard enabled in EglsSupport and a non-negative
	 * Settings.eglsPlatformServer.
	 */
	public void initApplication(Application app) {
		
		// 检测是否使用了MyCard支付渠道和系统参数初始化
		if (!EglsSupport.getInstance().isMycardPay()) {
			initState = false;
			LogUtil.debug("MyCardHelper -> initApplication(" + RESULT_INIT_MYCARD_WITHOUT_ABLE + ")");
		} else if (Settings.eglsPlatformServer < 0) {
			initState = false;
			LogUtil.debug("MyCardHelper -> initApplication(" + RESULT_INIT_MYCARD_WITHOUT_NOTIFY_URL + ")");
		} else {
			initState = true;
			LogUtil.debug("MyCardHelper -> initApplication(" + RESULT_INIT_MYCARD_SUCCESS + ")");
		}
	}
	
	public boolean isReady() {
		return initState;
	}
	
	public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {

		if (isReady()) {
			// Any other request or result code skips to the onError report below.
			if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {	
				try {
					JSONObject jo = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					// Only returnCode "1" with payResult "3" saves the order; any other
					// combination, a JSON parse failure or a database failure ends in the onError
					// report.
					if ("1".equals(jo.optString("returnCode"))) {
						if ("3".equals(jo.optString("payResult"))) {
							// 获取结果值
							String facTradeSeq = jo.optString("facTradeSeq");
							if (facTradeSeq == null) {
								facTradeSeq = "facTradeSeq";
							}
							String amount = jo.optString("amount");
							if (amount == null) {
								amount = "amount";
							}
							String myCardTradeNO = jo.optString("myCardTradeNO");
							if (myCardTradeNO == null) {
								myCardTradeNO = "myCardTradeNo";
							}
							String currency = jo.optString("currency");
							String myCardType = jo.optString("myCardType");
							String promoCode = jo.optString("promoCode");
							String payResult = jo.optString("payResult");
							String paymentType = jo.optString("paymentType");
							String returnCode = jo.optString("returnCode");
							String returnMsg = jo.optString("returnMsg");
							
							// The row is written before the notify, so if the server call fails
							// the order stays in the table for checkUnFinishedPurchase to resend.
							try {
								EglsDBManager db = new EglsDBManager(activity, "egls_payment.db", "mycard");
								
								ContentValues cv = new ContentValues();
								cv.put("app_id", "");
								cv.put("cp_order_id", "");
								cv.put("egls_order_id", facTradeSeq);
								cv.put("channel_order_id", myCardTradeNO);
								cv.put("purchase_cost", amount);
								cv.put("purchase_product", productId);
								cv.put("purchase_signature", "");
								cv.put("purchase_token", "");
								cv.put("purhase_time", "");
								cv.put("purchase_data", "");
								// 保持authCode, 发送通知时需要使用老的
								cv.put("extra_1", authCode);
								cv.put("extra_2", "");
								cv.put("extra_3", "");
								cv.put("extra_4", "");
								cv.put("extra_5", "");
								// Rows are later found and deleted by egls_order_id, the value
								// sent as facTradeSeq.
								db.tableReplace(null, cv);
								db.closeDB();
								
								sendOrderNotify(activity, cv, "egls_order_id", cv.getAsString("egls_order_id"));
							
								// Returning here skips the onError report; the outcome is then
								// reported from the notify thread.
								return;
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
			if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
	            EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Mycard Pay Result Error", true);
	        }
		}
	}

	public void requestPurchase(Activity activity, String authCode, String amount, String productId, boolean isTest) {
		if (isReady()) {
			notifyUrl = "https://" + Settings.passportUrl + "/paycenter/mycard/notify";
			this.authCode = authCode;
			this.productId = productId;
			
			MyCardSDK payment = new MyCardSDK(activity);
			// The auth code is the only value handed to the SDK; the order details arrive later in
			// onActivityResult.
			payment.StartPayActivityForResult(isTest, new String[]{ authCode });
		}
	}
	
	public void checkUnFinishedPurchase(final Activity activity) {
		
		if (!isReady()) {
			return;
		}
		
		LogUtil.debug("MyCardHelper -> checkUnFinishedPurchase()");
		
		// Locks this object: a second caller only sets isCheckAgain and returns, leaving the
		// running scan to pick up the request.
		synchronized (this) {
			if (isChecking) {
				isCheckAgain = true;
				return;
			}
			isChecking = true;
		}
		
		notifyUrl = "https://" + Settings.passportUrl + "/paycenter/mycard/notify";
		
		// The scan runs off the calling thread because it sleeps a minute per stored row.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					EglsDBManager db = new EglsDBManager(activity, "egls_payment.db", "mycard");
					Cursor cs = db.tableSelectAll();
					if (cs != null) {
						if (cs.moveToFirst()) {
							while (!cs.isAfterLast()) {
								// Each row is copied with the same keys onActivityResult writes,
								// so sendOrderNotify reads extra_1 and egls_order_id the same way
								// for both callers.
								ContentValues cv = new ContentValues();
								cv.put("app_id", cs.getString(cs.getColumnIndex("app_id")));
								cv.put("cp_order_id", cs.getString(cs.getColumnIndex("cp_order_id")));
					    		cv.put("egls_order_id", cs.getString(cs.getColumnIndex("egls_order_id")));
					    		cv.put("channel_order_id", cs.getString(cs.getColumnIndex("channel_order_id")));
					    		cv.put("purchase_cost", cs.getString(cs.getColumnIndex("purchase_cost")));
					    		cv.put("purchase_product", cs.getString(cs.getColumnIndex("purchase_product")));
					    		cv.put("purchase_signature", cs.getString(cs.getColumnIndex("purchase_signature")));
					    		cv.put("purchase_token", cs.getString(cs.getColumnIndex("purchase_token")));
					    		cv.put("purhase_time", cs.getString(cs.getColumnIndex("purhase_time")));
					    		cv.put("purchase_data", cs.getString(cs.getColumnIndex("purchase_data")));
					    		cv.put("extra_1", cs.getString(cs.getColumnIndex("extra_1")));
					    		cv.put("extra_2", cs.getString(cs.getColumnIndex("extra_2")));
					    		cv.put("extra_3", cs.getString(cs.getColumnIndex("extra_3")));
					    		cv.put("extra_4", cs.getString(cs.getColumnIndex("extra_4")));
					    		cv.put("extra_5", cs.getString(cs.getColumnIndex("extra_5")));
					    		
					    		if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
									EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
								}
					    		
					            // sendOrderNotify starts its own thread and returns at once; the
					            // sleep below spaces the requests, so three stored rows take about
					            // three minutes to scan.
					            sendOrderNotify(activity, cv, "egls_order_id", cv.getAsString("egls_order_id"));
					            // 等待服务器验证完、轮询已完成订单
					            Thread.sleep(1 * 60 * 1000);
								cs.moveToNext();
							}
						}
						cs.close();
					}
					db.closeDB();
				} catch (Exception e) {
		          e.printStackTrace();
				}
				// Clearing isChecking under the same lock as the check in checkUnFinishedPurchase
				// means a request made during the scan either sees it running and sets
				// isCheckAgain, or starts its own scan.
				synchronized (MyCardHelper.this) {
					isChecking = false;
					if (!isCheckAgain) {
						return;
					}
					isCheckAgain = false;
				}
				// The new pass rereads the table, so rows deleted by notifies in the meantime are
				// not sent again.
				checkUnFinishedPurchase(activity);
			}
		}).start();
	}
	
	/**
	 * Sends one order to notifyUrl on a new thread and, on an HTTP 200 reply, deletes the row
	 * whose deleteField equals deleteValue. Any other status or an exception leaves the row and
	 * asks checkUnFinishedPurchase to rescan.
	 */
	private void sendOrderNotify(final Activity activity, final ContentValues contentValues, final String deleteField, final String deleteValue) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HttpURLConnection connection = null;
				BufferedReader reader = null;
				
				StringBuffer responseResult = new StringBuffer();
				String urlParam = getUrlParamString(contentValues);

				try {
					// notifyUrl is read when the thread runs, so it uses the latest value set by
					// requestPurchase or checkUnFinishedPurchase.
					URL url = new URL(notifyUrl + "?" + urlParam);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setReadTimeout(10 * 1000);
					connection.setConnectTimeout(10 * 1000);
					
					if (connection.getResponseCode() == 200) {
						
						reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						String responseLine;
						while ((responseLine = reader.readLine()) != null) {
							responseResult.append(responseLine);
						}
						
						LogUtil.debug("MyCardHelper -> sendOrderNotify():responseResult = " + responseResult);
						
						// The whole body, joined without line breaks, must equal "success"
						// exactly.
						if (responseResult.toString().equals("success")) {
							
							if (activity != null && deleteField != null && deleteValue != null) {
								EglsDBManager db = new EglsDBManager(activity, "egls_payment.db", "mycard");
								db.tableDelete(deleteField, deleteValue);
								db.closeDB();
							}
							
							if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
								EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
							}
							
							// 服务器已收到验证申请、恢复发送时间
							synchronized (MyCardHelper.this) {
								notifyResendTime = 0;
							}
							
						} else {
							
							// A 200 reply other than "success" also deletes the row, so that order
							// is not retried; only the handler's onError reports it.
							if (activity != null && deleteField != null && deleteValue != null) {
								EglsDBManager db = new EglsDBManager(activity, "egls_payment.db", "mycard");
								db.tableDelete(deleteField, deleteValue);
								db.closeDB();
							}
														
							if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
								EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Mycard Pay Notify Error", true);
							}
						}
						
					} else {
						// Back-off is notifyResendTime times 30 seconds, read before the
						// increment: the first failure waits 0 ms, the fourth waits 3 * 30,000 =
						// 90,000 ms, and from the eleventh on it stays at 300,000 ms.
						if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
							EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
						}
						
						// 服务器未收到验证申请、保持发送时间，重复操作
						Thread.sleep(notifyResendTime * 60 * 500);
						
						// 继续发送未完成的订单
						checkUnFinishedPurchase(activity);
						
						// 记录错误次数、最多10次
						synchronized (MyCardHelper.this) {
							if (notifyResendTime < 10) {
								notifyResendTime += 1;
							}
						}
					}
				} catch (Exception e) {
					// Here the rescan is requested at once, with no back-off and no change to
					// notifyResendTime.
					e.printStackTrace();
					if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
						EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
					}
					
					// 继续发送未完成的订单
					checkUnFinishedPurchase(activity);
				} finally {
					connection.disconnect();
					
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Builds "authCode=...&facTradeSeq=...". It returns an empty string for null or empty values.
	 * A null auth code (an order kept before the payment result) is sent empty. If encoding throws,
	 * only the part built so far is returned.
	 */
	private String getUrlParamString(ContentValues contentValues) {
		StringBuffer urlParam = new StringBuffer();
		
		if (contentValues != null && contentValues.size() > 0) {
			try {
				String code = contentValues.getAsString("extra_1");
				// Values are URL-encoded as UTF-8, so a space in the auth code is sent as '+'.
				urlParam.append("authCode=" + URLEncoder.encode(code != null ? code : "", "utf-8") + "&");
				urlParam.append("facTradeSeq=" + URLEncoder.encode(contentValues.getAsString("egls_order_id"), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return urlParam.toString();
	}
	
}
