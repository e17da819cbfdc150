/*
 * Connects an Android app to ONE store in-app billing. initApplication decides from manifest
 * meta-data and Settings whether billing is enabled, and onCreate then binds the store's purchase
 * service. The connection callback checks billing support and sweeps for unconsumed purchases.
 * requestPurchase launches the store's purchase screen, and onActivityResult parses the purchase
 * JSON that comes back. Each purchase found then goes through handlePurchaseProcess to
 * sendPurchaseNotify, which POSTs it to the platform server on a worker thread and retries with
 * growing delays; on HTTP 200 it consumes the purchase in the store and fires the SDK finish
 * callback. All state lives in one process-wide singleton that the UI thread and worker threads
 * share.
 */
package com.norlavex.payment.onestore;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlavex.payment.components.EglsPayment;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.AppInstaller;
import com.onestore.iap.api.IapEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreHelperV5 {

	/**
	 * These init outcome codes appear only in initApplication's debug logs; code 1 is logged both
	 * for missing api_version meta-data and for an empty app id.
	 */
	private final static int RESULT_INIT_ONESTORE_SUCCESS = 0;
	private final static int RESULT_INIT_ONESTORE_WITHOUT_PARAM = 1;
	private final static int RESULT_INIT_ONESTORE_WITHOUT_ABLE = 2;
	private final static int RESULT_INIT_ONESTORE_WITHOUT_APP = 3;
	private final static int RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL = 4;
	private static OneStoreHelperV5 instance;
	/**
	 * The default of 5 is overwritten in initApplication by manifest meta-data, and a missing
	 * entry makes it 0, which blocks initialization. Every service call passes this value, and it
	 * is also sent to the platform server.
	 */
	private int apiVersion = 5;

	// 应用是否初始化
	private boolean initState = false;
	// 是否可以使用支付相关功能
	private boolean isBillingSupported = false;
	
	/** For interworking with In-App Billing. */
	private ServiceConnection mServiceConnection = null;
	/** For interworking with In-App Billing. */
	private IInAppPurchaseService mIInAppPurchaseService = null;
	/**
	 * True between onServiceConnected and a disconnect or unbind; the other methods test
	 * mIInAppPurchaseService for null rather than this flag.
	 */
	private boolean isConnected = false;

	/**
	 * Sent as the request list to getProductDetails and then replaced by the details list the
	 * service returns.
	 */
	private ArrayList<String> productList; // 상품목록

	/**
	 * The request code of the last purchase screen launched; onActivityResult ignores any result
	 * whose code differs. It stays -1 until the first successful purchase request.
	 */
	private int newRequestCode = -1;
	/**
	 * Retry counter shared by every pending server notification; it is reset after a successful
	 * finish or after the tenth failed retry.
	 */
	private int notifyResendTime = 0;
	/**
	 * Paging token for getPurchases, where empty asks for the first page; it is kept in the field
	 * between queryPurchase runs.
	 */
	private String continuationKey = "";

	/**
	 * 发起购买的activity 作为支付回调的参数
	 */
	private Activity eglsPurchaseActivity = null;

	/**
	 * This constructor is declared private, programmatic access to this class is only achieved through the facility
	 * of the {@link OneStoreHelperV5#getInstance()} method.
	 */
	private OneStoreHelperV5() {
	}

	/**
	 * This method facilitates access to the {@link OneStoreHelperV5} object and to its members. A
	 * {@link OneStoreHelperV5} instance is actually held a reference to via a class variable and every time
	 * entering this method reference variable value is checked whether is initialized or not. The method ensures that
	 * it has exclusive access to the class {@link OneStoreHelperV5}, requesting it via the synchronized block. If at
	 * the time, the caller gets the lock, instance is still not initialized, it instantiates an object. After
	 * initialization, this {@link OneStoreHelperV5} reference is returned to the caller, who eventually have an
	 * access to all available members of this object. Since the method guarantees initialization of the
	 * {@link OneStoreHelperV5} object, it is thread safe.
	 * 
	 * @return the instance, guarantees that this method will not return a <code>null</code> reference.
	 */
	public static synchronized OneStoreHelperV5 getInstance() {
		if (instance == null) {
			instance = new OneStoreHelperV5();
		}
		return instance;
	}

	/**
	 * 根据配置文件和平台配置 决定是否开启ONE store支付
	 * <p/>
	 * <p>
	 * <br>
	 * 完成应用程序的初始化(通过initState变量标示)<br>
	 * @param application
	 *        平台客户端所属游戏所在包的Application
	 */
	public void initApplication(Application application) {
		// Checks run in order and the first failure leaves initState false, which makes isReady()
		// turn every other public method into a no-op.
		if (!EglsSupport.getInstance().isOneStorePay()) {
			initState = false;
			LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_ABLE + ")");
		} else {
			// Reads the integer meta-data "iap:api_version" through EglsSupport's application, not
			// the parameter; a missing entry yields 0.
			apiVersion = AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getInt("iap:api_version", 0);
			if (apiVersion == 0) {
				initState = false;
				LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_PARAM + ")");
			} else if (TextUtils.isEmpty(Settings.oneStoreAppId)) {
				initState = false;
				LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_PARAM + ")");
			} else if (Settings.eglsPlatformServer < 0) {
				initState = false;
				LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_WITHOUT_NOTIFY_URL + ")");
			} else {
				initState = true;
				LogUtil.debug("OneStoreHelperV5 -> initApplication(" + RESULT_INIT_ONESTORE_SUCCESS + ")");
			}
		}
	}

	/**
	 * 是否支持ONE store支付
	 * <p/>
	 * <p>
	 * <br>
	 * 检测当前应用程序的初始化状态<br>
	 * @return 应用程序初始化成功返回<code>true</code> 失败<code>false</code>
	 */
	public boolean isReady() {
		return initState;
	}

	/**
	 * 必须在游戏Activity的onCreate中调用<br>
	 * 检测当前应用程序的初始化状态<br>
	 * 跟ONE store支付服务绑定 开启应用内支付
	 * <p/>
	 * <p>
	 * <br>
	 * 完成应用程序的初始化该方法内使用的activity为游戏类的根activity<br>
	 * 及fragment中context为getActivity()获得的activity<br>
	 * @param activity
	 *        平台客户端所属游戏所在包的Activity
	 */
	public void onCreate(final Activity activity) {
		if (this.isReady()) {
			LogUtil.debug("OneStoreHelperV5 -> onCreate(" + activity.getClass().getSimpleName() + ")");
			// Android delivers these callbacks on the main thread once bindService succeeds.
			mServiceConnection = new ServiceConnection() {
				// 当service连接
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					isConnected = true;
					mIInAppPurchaseService = IInAppPurchaseService.Stub.asInterface(service);
					try {
						// Response 0 marks billing usable and sweeps owned purchases so anything
						// paid but not yet delivered gets notified; 11 opens the install/update
						// flow; any other code just leaves billing off.
						int responseCode = mIInAppPurchaseService.isBillingSupported(apiVersion, Settings.packageName);
						LogUtil.debug("OneStoreHelperV5 -> onServiceConnected():responseCode = " + responseCode);
						if (responseCode == 0) {
							// ONE store支持应用内支付
							isBillingSupported = true;
							// The sweep can only start here, because mIInAppPurchaseService is
							// non-null only after the connection arrives.
							queryPurchase(IapEnum.ProductType.IN_APP.getType());
						} else if (responseCode == 11) {
							updateOrInstall(activity);
							// ONE store不支持应用内支付
							isBillingSupported = false;
						} else {
							// ONE store不支持应用内支付
							isBillingSupported = false;
						}
					} catch (RemoteException e) {
						// On a remote failure isConnected stays true while isBillingSupported
						// keeps its previous value.
						e.printStackTrace();
					}
				}

				// 当service连接断开
				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Clearing the service makes later purchase requests report "One Store Pay
					// Service Error" until a new connection arrives.
					isConnected = false;
					isBillingSupported = false;
					mIInAppPurchaseService = null;
				}
			};

			// 为了能和In App Pay Service绑定，要创建组件名和Action，Action要设为"com.onestore.extern.iap.InAppPurchaseService.ACTION"
			Intent intent = new Intent();
			// The explicit component and action target the store's billing service; resolveService
			// is checked first so a missing store app leads to the install prompt instead of a
			// bind that cannot succeed.
			intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
			intent.setAction("com.onestore.extern.iap.InAppPurchaseService.ACTION");
			ResolveInfo info = activity.getApplicationContext().getPackageManager().resolveService(intent, 0);
			if (info != null) {
				LogUtil.debug("OneStoreHelperV5 -> onCreate():bind service");
				// The service is bound to the application context, so onDestroy must unbind
				// through the application context as well.
				activity.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				LogUtil.debug("OneStoreHelperV5 -> onCreate():no service");
				isConnected = false;
				isBillingSupported = false;
				// With the connection nulled, every later requestPurchase reports the service
				// error.
				mServiceConnection = null;
				//no app
                updateOrInstall(activity);
			}
		}
	}

	/**
	 * 在游戏Activity的onResume中调用
	 * <p/>
	 * <p>
	 * <br>
	 * 该方法内使用的activity为游戏类的根activity<br>
	 * 及fragment中context为getActivity()获得的activity<br>
	 * @param activity
	 *        平台客户端所属游戏所在包的Activity
	 */
	public void onResume(final Activity activity) {
		if (this.isReady()) {
			LogUtil.debug("OneStoreHelperV5 -> onResume(" + activity.getClass().getSimpleName() + ")");
			if (mServiceConnection != null && mIInAppPurchaseService == null) {
				// 故意留空
			}
		}
	}

	/**
	 * 在游戏Activity的onPause中调用
	 * <p/>
	 * <p>
	 * <br>
	 * 该方法内使用的activity为游戏类的根activity<br>
	 * 及fragment中context为getActivity()获得的activity<br>
	 * @param activity
	 *        平台客户端所属游戏所在包的Activity
	 */
	public void onPause(final Activity activity) {
		if (this.isReady()) {
			LogUtil.debug("OneStoreHelperV5 -> onPause(" + activity.getClass().getSimpleName() + ")");
		}
	}

	/**
	 * 初始化结束后调用<br>
	 * 跟ONE store支付服务解绑 关闭应用内支付
	 * <p/>
	 * <p>
	 * <br>
	 * 完成应用程序的初始化(通过initState变量标示)<br>
	 * 该方法内使用的activity为游戏类的根activity<br>
	 * 及fragment中context为getActivity()获得的activity<br>
	 * @param activity
	 *        平台客户端所属游戏所在包的Activity
	 */
	public void onDestroy(final Activity activity) {
		if (this.isReady()) {
			// ONE store支付服务解绑
			if (mServiceConnection != null && mIInAppPurchaseService != null) {
				LogUtil.debug("OneStoreHelperV5 -> onDestroy(" + activity.getClass().getSimpleName() + ")");
				activity.getApplicationContext().unbindService(mServiceConnection);
				mServiceConnection = null;
				mIInAppPurchaseService = null;
				isBillingSupported = false;
				isConnected = false;
			}
			eglsPurchaseActivity = null;
		}
	}

	/**
	 * 跟ONE store支付服务 确认支付情况
	 * <p/>
	 * <p>
	 * <br>
	 * 完成应用程序的初始化(通过initState变量标示)<br>
	 * 该方法内使用的activity类型以及context为startActivityForResult的传参activity<br>
	 * @param activity
	 *        平台客户端所属游戏所在包的Activity或fragment的父Activity
	 * @param requestCode
	 *        请求码
	 * @param resultCode
	 *        结果状态
	 * @param intent
	 *        返回数据
	 */
	public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
		// Results are ignored unless init succeeded and the service is connected, so no callback
		// fires in those states.
		if (this.isReady() && mServiceConnection != null && mIInAppPurchaseService != null) {
			LogUtil.debug("OneStoreHelperV5 -> onActivityResult(" + requestCode + "," + resultCode + ")");
			// Only the code saved by requestPurchase is handled, so other activity results passing
			// through this method are skipped.
			if (requestCode == newRequestCode) {
				if (resultCode == Activity.RESULT_OK) {
					// A missing extra gives -1, which falls through to the generic response error.
					int responseCode = intent.getIntExtra("responseCode", -1);
					LogUtil.debug("OneStoreHelperV5 -> onActivityResult():responseCode = " + responseCode);
					if (responseCode == 0) {
						// 应用内商品购买成功
						String purchaseData = intent.getStringExtra("purchaseData");
						JSONObject jsonPurchase = null;
						try {
							jsonPurchase = new JSONObject(purchaseData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonPurchase != null) {
							// Success enters the same notify-and-consume chain that the purchase
							// sweep uses.
							this.handlePurchaseProcess(IapEnum.ProductType.IN_APP.getType(), jsonPurchase);
						} else {
							this.handlePurchaseError("One Store Pay Data Error");
						}
					} else if (responseCode == 1) {
						// 应用内商品购买已取消
						this.handlePurchaseCancel();
					} else if (responseCode == 7) {
						// 应用内商品已经购买过了,查询未处理的已购商品
						this.handlePurchaseError("One Store Pay Response Error(" + responseCode + ")");
						// For code 7 the caller first gets an error, then owned purchases are
						// swept so the earlier purchase of this item gets notified and consumed.
						queryPurchase(IapEnum.ProductType.IN_APP.getType());
					} else if (responseCode == 11) {
						// 没有安装ONE store或版本过低
						this.handlePurchaseCancel();
					} else {
						this.handlePurchaseError("One Store Pay Response Error(" + responseCode + ")");
					}
				} else {
					this.handlePurchaseError("One Store Pay Activity Error(" + resultCode + ")");
				}
			}
		}
	}

	/**
	 * 由游戏或平台调用的充值接口 请求ONE store支付
	 * <p/>
	 * <p>
	 * <br>
	 * 该方法启动支付的activity<br>
	 * @param activity
	 *        平台客户端所属游戏所在包的Activity
	 * @param orderId
	 *        订单id
	 * @param productName
	 *        商品名称
	 * @param productId
	 *        商品id
	 * @param amount
	 *        金额
	 * @param requestCode
	 *        请求码
	 */
	public void requestPurchase(final Activity activity, String orderId, String productName, String productId, String amount, final int requestCode) {
		if (this.isReady()) {
			// The activity is stored before any check so that error callbacks also receive it.
			this.eglsPurchaseActivity = activity;
			if (mServiceConnection != null && mIInAppPurchaseService != null) {
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():orderId = " + orderId);
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():productName = " + productName);
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():productId = " + productId);
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():amount = " + amount);
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():requestCode = " + requestCode);
				
				Bundle bundle = new Bundle();
				try {
					bundle = mIInAppPurchaseService.getPurchaseIntent(apiVersion, Settings.packageName, productId, productName, IapEnum.ProductType.IN_APP.getType(), orderId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():result = " + bundle);
				// Code 0 saves requestCode and launches the store's purchase screen from the
				// bundle's "purchaseIntent"; every other code reports a request error.
				int responseCode = bundle.getInt("responseCode");
				LogUtil.debug("OneStoreHelperV5 -> requestPurchase():responseCode = " + responseCode);
				if (responseCode == 0) {
					// 应用内商品购买请求成功
					this.newRequestCode = requestCode;
					Intent purchaseIntent = bundle.getParcelable("purchaseIntent");
					activity.startActivityForResult(purchaseIntent, requestCode);
				} else if (responseCode == 11) {
					// 没有安装ONE store或版本过低
					this.handlePurchaseError("One Store Pay Request Error(" + responseCode + ")");
				} else {
					// 购买请求失败
					this.handlePurchaseError("One Store Pay Request Error(" + responseCode + ")");
				}
			} else {
				this.handlePurchaseError("One Store Pay Service Error");
			}
		} else {
			this.handlePurchaseError("One Store Pay Init Error");
		}
	}

	/**
	 * 查询未处理的已购商品
	 * <p/>
	 * <p>
	 * <br>
	 * 该方法在服务连接成功后及商品已购买时被调用<br>
	 * 返回continuationKey时会持续查询 只处理最后一次返回的商品<br>
	 * @param productType
	 *        产品类型
	 */
	private void queryPurchase(final String productType) {
		if (this.isReady() && mServiceConnection != null && mIInAppPurchaseService != null) {
			// getPurchases is a blocking remote call, so the sweep runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.debug("OneStoreHelperV5 -> queryPurchase()");
					ArrayList<String> purchaseDataList;
					// Each page overwrites purchaseDataList, so with pages A then B only B's
					// entries reach handlePurchaseProcess.
					do {
						Bundle bundle = new Bundle();
						try {
							// Re-checked on every pass, because a disconnect on the main thread
							// can null the service between pages.
							if (mIInAppPurchaseService == null)
								return;
							LogUtil.debug("OneStoreHelperV5 -> queryPurchase():apiVersion = " + apiVersion);
							LogUtil.debug("OneStoreHelperV5 -> queryPurchase():packageName = " + Settings.packageName);
							LogUtil.debug("OneStoreHelperV5 -> queryPurchase():productType = " + productType);
							LogUtil.debug("OneStoreHelperV5 -> queryPurchase():continuationKey = " + continuationKey);
							bundle = mIInAppPurchaseService.getPurchases(apiVersion, Settings.packageName, productType, continuationKey);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						int responseCode = bundle.getInt("responseCode");
						LogUtil.debug("OneStoreHelperV5 -> queryPurchase():responseCode = " + responseCode);
						// A non-zero code aborts the whole sweep, including pages already fetched,
						// and leaves continuationKey at the last page's token for the next run.
						if (responseCode != 0) {
							return;
						}
						// 应用内已购商品查询成功
						ArrayList<String> productIdList = bundle.getStringArrayList("productIdList");
						LogUtil.debug("OneStoreHelperV5 -> queryPurchase():recordProductIdList.size = " + productIdList.size());
						purchaseDataList = bundle.getStringArrayList("purchaseDetailList");
						LogUtil.debug("OneStoreHelperV5 -> queryPurchase():recordPurchaseDataList.size = " + purchaseDataList.size());
						ArrayList<String> purchaseSignatureList = bundle.getStringArrayList("purchaseSignatureList");
						LogUtil.debug("OneStoreHelperV5 -> queryPurchase():recordPurchaseSignatureList.size = " + purchaseSignatureList.size());
						// The loop ends when FormatUtil.isEmpty reports the returned key empty,
						// which lets the next sweep start from the first page.
						continuationKey = bundle.getString("continuationKey");
					} while (!FormatUtil.isEmpty(continuationKey));
					// 处理未完成的购买
					if (purchaseDataList != null && purchaseDataList.size() > 0) {
						for (int i = 0; i < purchaseDataList.size(); i++) {
							String purchaseData = purchaseDataList.get(i);
							JSONObject jsonPurchase = null;
							try {
								jsonPurchase = new JSONObject(purchaseData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonPurchase != null) {
								// An empty product type is passed; it is only logged and forwarded
								// down the notify chain.
								handlePurchaseProcess("", jsonPurchase);
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 调用用户提供的回调.
	 */
	private void handlePurchaseFinish() {
		LogUtil.debug("OneStoreHelperV5 -> handlePurchaseFinish()");
		// Callbacks fire only while EglsPayment holds trade info and an SDK handler is registered;
		// otherwise a recovered purchase is notified and consumed silently.
		if (EglsPayment.getInstance().getTradeInfo() != null && EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
			EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this.eglsPurchaseActivity, true);
		}
		// Reset after success so the next failed notification starts again at zero delay.
		notifyResendTime = 0;
	}

	/**
	 * 调用用户提供的回调.
	 */
	private void handlePurchaseCancel() {
		LogUtil.debug("OneStoreHelperV5 -> handlePurchaseCancel()");
		if (EglsPayment.getInstance().getTradeInfo() != null && EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
			EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this.eglsPurchaseActivity, true);
		}
	}

	/**
	 * 调用用户提供的回调.
	 * <p/>
	 * <p>
	 * <br>
	 * 支付出错后调用用户提供的回调<br>
	 * @param msg
	 *        错误信息
	 */
	private void handlePurchaseError(String msg) {
		LogUtil.debug("OneStoreHelperV5 -> handlePurchaseError(" + msg + ")");
		if (EglsPayment.getInstance().getTradeInfo() != null && EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
			// The same guard as the finish and cancel callbacks decides whether the error reaches
			// the handler.
			EglsSupport.getInstance().getSDKPurchaseHandler().onError(this.eglsPurchaseActivity, true, msg, true);
		}
	}

	/**
	 * 根据购买结果 进行 支付流程
	 * <p/>
	 * <p>
	 * <br>
	 * 支付流程：<br>
	 * 用户支付成功<br>
	 * 支付成功后调用为游戏提供的服务器的回调接口<br>
	 * 此时 相应游戏平台服务器完成了支付通知<br>
	 * 发送ONE store服务器的消费请求<br>
	 * @param productType
	 *        产品类型
	 * @param jsonPurchase
	 *        购买的商品信息
	 */
	private void handlePurchaseProcess(String productType, JSONObject jsonPurchase) {
		LogUtil.debug("OneStoreHelperV5 -> handlePurchaseProcess(" + productType + "," + jsonPurchase.toString() + ")");
		if (jsonPurchase != null) {
			// Both callers pass a parsed JSONObject, so in practice this forwards straight to the
			// server notify.
			this.sendPurchaseNotify(productType, jsonPurchase);
		} else {
			this.handlePurchaseError("One Store Pay Process Error");
		}
	}

	/**
	 * 发送购买结果到平台服务器
	 * <p/>
	 * <p>
	 * <br>
	 * 在新线程中执行<br>
	 * 避免上传等待的时候 UI僵死<br>
	 * @param productType
	 *        产品类型
	 * @param jsonPurchase
	 *        购买的商品信息
	 */
	private void sendPurchaseNotify(final String productType, final JSONObject jsonPurchase) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify(" + productType + "," + jsonPurchase.toString() + ")");
				HttpURLConnection urlConnection = null;
				PrintWriter out = null;
				BufferedReader in = null;
				StringBuffer sb = new StringBuffer();
				// The body is form-encoded, for example
				// "sandbox=false&apiVersion=5&purchaseData=%7B...%7D", with the purchase JSON
				// URL-encoded as UTF-8.
				String urlParamString = getUrlParamString(jsonPurchase);
				LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():notifyUrl = " + "http://" + Settings.passportUrl + "/paycenter/onestore/notify?" + urlParamString);
				try {
					URL url = new URL("http://" + Settings.passportUrl + "/paycenter/onestore/notify");
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("POST");
					// Connect and read each have a separate 10-second limit, and an expiry
					// surfaces as an IOException that goes to retry.
					urlConnection.setReadTimeout(10000);
					urlConnection.setConnectTimeout(10000);
					out = new PrintWriter(urlConnection.getOutputStream());
					out.print(urlParamString);
					out.flush();
					// getResponseCode sends the request and waits; only 200 counts as delivered,
					// and any other status or exception goes to handlePurchaseNotifyRetry.
					int statuCode = urlConnection.getResponseCode();
					if (statuCode == 200) {
						handlePurchaseNotifyFinished(productType, jsonPurchase);
						// The finally block still runs after this return, closing the writer and
						// the connection.
						return;
					} else {
						handlePurchaseNotifyRetry(productType, jsonPurchase);
					}
				} catch (ProtocolException e) {
					LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():e = " + e.getMessage());
					handlePurchaseNotifyRetry(productType, jsonPurchase);
				} catch (MalformedURLException e) {
					LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():e = " + e.getMessage());
					handlePurchaseNotifyRetry(productType, jsonPurchase);
				} catch (IOException e) {
					LogUtil.debug("OneStoreHelperV5 -> sendPurchaseNotify():e = " + e.getMessage());
					handlePurchaseNotifyRetry(productType, jsonPurchase);
				} finally {
					urlConnection.disconnect();
					try {
						if (out != null)
							out.close();
						if (in != null)
							in.close();
					} catch (IOException ex) {
						LogUtil.debug("OneStoreHelperV5 -> sendOrderNotify():ex = " + ex.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * 平台服务器未通知到的情况下 在当前线程延迟若干分钟后重新发送消息至平台.
	 * @param productType
	 *        产品类型
	 * @param jsonPurchase
	 *        购买的商品信息
	 */
	private void handlePurchaseNotifyRetry(String productType, JSONObject jsonPurchase) {
		LogUtil.debug("OneStoreHelperV5 -> handlePurchaseNotifyRetry(" + productType + "," + jsonPurchase.toString() + ")");
		
		// onTry is invoked on every failure, including the one that ends in the final error.
		if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()){
			EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
		}
		
		// The retry sleeps notifyResendTime minutes on the failed worker thread and then starts a
		// new notify thread. The delays run 0, 1, ..., 9 minutes, 45 minutes in all. That makes
		// eleven attempts: the first plus ten retries. The eleventh failure sees 10 and reports
		// the error.
		if (notifyResendTime < 10) {
			try {
				Thread.sleep(notifyResendTime * 60 * 1000); // 依次延迟0,1,2,...,9分钟后发送
				sendPurchaseNotify(productType, jsonPurchase);
				// The counter rises only after the new notify thread has started; an interrupted
				// sleep skips both the resend and the increment.
				notifyResendTime++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Reset so the next purchase's retries start again at zero delay.
			notifyResendTime = 0;
			this.handlePurchaseError("One Store Pay Notify Error");
		}
	}

	/**
	 * 平台服务器已经通知到的情况 调用handlePurchaseFinish.
	 * <p/>
	 * <p>
	 * <br>
	 * 同时通知ONE store服务器消费该订单<br>
	 * @param productType
	 *        产品类型
	 * @param jsonPurchase
	 *        购买的商品信息
	 */
	private void handlePurchaseNotifyFinished(String productType, JSONObject jsonPurchase) {
		// Without a live service the purchase is neither consumed nor reported finished, even
		// though the server accepted it.
		if (mServiceConnection != null && mIInAppPurchaseService != null) {
			LogUtil.debug("OneStoreHelperV5 -> handlePurchaseNotifyFinished(" + productType + "," + jsonPurchase.toString() + ")");
			Bundle bundle = new Bundle();
			try {
				// The purchase is consumed by its "purchaseId"; optString gives an empty string
				// when the field is absent.
				bundle = mIInAppPurchaseService.consumePurchase(apiVersion, Settings.packageName, jsonPurchase.optString("purchaseId"));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The default -1 covers a failed remote call; the consume result is only logged, and
			// the finish callback fires regardless.
			int responseCode = bundle.getInt("responseCode", -1);
			LogUtil.debug("OneStoreHelperV5 -> handlePurchaseNotifyFinished():consume purchase responseCode = " + responseCode);
			this.handlePurchaseFinish();
		}
	}

	/**
	 * 整理 上传的返回数据为 可理解的参数
	 * <p/>
	 * <p>
	 * <br>
	 * @return 可上传的参数
	 */
	private String getUrlParamString(JSONObject jsonPurchase) {
		StringBuffer sbParams = new StringBuffer();
		try {
			// "utf-8" is always supported on Android, so the catch only matters in theory; if it
			// did trigger, the string would be returned partially built.
			sbParams.append("sandbox=" + URLEncoder.encode("false", "utf-8") + "&");
			sbParams.append("apiVersion=" + apiVersion + "&");
			sbParams.append("purchaseData=" + URLEncoder.encode(jsonPurchase.toString(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbParams.toString();
	}

	/**
	 * 从ONE store获取商品信息
	 */
	private void getProductDetails() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isReady()) {
					Bundle productBundle = new Bundle();
					// The current productList is sent under "productDetailList", the same key the
					// response uses for the returned details.
					productBundle.putStringArrayList("productDetailList", productList);
					Bundle bundle = new Bundle();
					try {
						bundle = mIInAppPurchaseService.getProductDetails(apiVersion, Settings.packageName, IapEnum.ProductType.IN_APP.getType(), productBundle);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Code 0 replaces productList with the returned details and logs each entry;
					// any other code is only logged.
					int responseCode = bundle.getInt("responseCode");
					if (responseCode == 0) {
						// 应用内商品信息已成功获取
						productList = bundle.getStringArrayList("productDetailList");
						if (productList != null && productList.size() > 0) {
							for (int i = 0; i < productList.size(); i++) {
								LogUtil.debug("OneStoreHelperV5 -> getProductDetails():productList[" + i + "] = " + productList.get(i));
							}
						}
					} else {
						LogUtil.debug("OneStoreHelperV5 -> getProductDetails():responseCode = " + responseCode);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Posts AppInstaller.updateOrInstall to the activity's UI thread, so this method can be called
	 * from any thread.
	 */
	private void updateOrInstall(final Activity activity){
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppInstaller.updateOrInstall(activity);
			}
		});
	}
}
