/*
 * Configures and runs Alipay app payments. initApplication may replace a short key in
 * Settings.alipayAppId with a full app id, and it sets the ready flag only if the resulting id is
 * non-empty. requestPurchase and checkInstallation act only when that flag is set. A purchase runs
 * the Alipay PayTask on a new thread and passes the result status string to the caller's callback.
 */
package com.norlavex.payment.alipay;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.Map;

/**
 * 名称：AliPayHelper
 * 描述：支付宝帮助辅助类
 */

public class AliPayHelper {

    /**
     * Full app ids that initApplication chooses when Settings.alipayAppId holds BJEGLS, XJEGLS or
     * BJZJQK.
     */
    private static final String APP_ID_XJEGLS = "YOUR_ALIPAY_APP_ID_XJEGLS";
    private static final String APP_ID_BJEGLS = "YOUR_ALIPAY_APP_ID_BJEGLS";
    private static final String APP_ID_BJZJQK = "YOUR_ALIPAY_APP_ID_BJZJQK";

    /**
     * initApplication logs 0 when an app id is present and 1 when it is empty.
     */
    private static final int RESULT_INIT_ALIPAY_SUCCESS = 0;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_ABLE = 2;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_APP = 3;
    private static final int RESULT_INIT_ALIPAY_WITHOUT_NOTIFY_URL = 4;

    private static AliPayHelper instance;

    private boolean checkState = false;

    private AliPayHelper() {
    }

    public static synchronized AliPayHelper getInstance() {
        if (instance == null) {
            instance = new AliPayHelper();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void initApplication(Application application) {
        // Settings.alipayAppId must be non-null, or equals throws. A short key is swapped for its
        // full id, so "BJEGLS" becomes APP_ID_BJEGLS, and any other value is kept. A second call
        // therefore leaves the id unchanged.
        if (Settings.alipayAppId.equals("BJEGLS")) {
            Settings.alipayAppId = APP_ID_BJEGLS;
        } else if (Settings.alipayAppId.equals("XJEGLS")) {
            Settings.alipayAppId = APP_ID_XJEGLS;
        } else if (Settings.alipayAppId.equals("BJZJQK")) {
            Settings.alipayAppId = APP_ID_BJZJQK;
        }
        // Readiness is worked out again on each call, so a later call with an empty id turns the
        // helper off.
        if (FormatUtil.isEmpty(Settings.alipayAppId)) {
            checkState = false;
            LogUtil.debug("AliPayHelper -> initApplication(" + RESULT_INIT_ALIPAY_WITHOUT_APPID + ")");
        } else {
            checkState = true;
            LogUtil.debug("AliPayHelper -> initApplication(" + RESULT_INIT_ALIPAY_SUCCESS + ")");
        }
    }

    /**
     * 检测状态
     */
    public boolean isReady() {
        return checkState;
    }

    /**
     * 请求支付结果
     */
    public void requestPurchase(final Activity activity, final String orderInfo, final OnAliPayResultCallback callback) {
        if (isReady()) {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The
                    // callback is therefore invoked on that worker thread, not the main thread.
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // AliPayResult wraps the returned map, and only its result status string goes
                    // to the callback.
                    AliPayResult payResult = new AliPayResult(result);
                    String resultStatus = payResult.getResultStatus();
                    if (callback != null) {
                        callback.onPayResult(resultStatus);
                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            if (callback != null) {
                // When not ready, the callback gets "1" at once on the calling thread.
                callback.onPayResult("1");
            }
        }
    }

    /**
     * 检查安装
     */
    public boolean checkInstallation(Activity activity) {
        boolean installed = false;
        if (isReady()) {
            try {
                // A missing package raises NameNotFoundException, which is caught, so the result
                // stays false. When not ready, the lookup is skipped and false is returned.
                PackageInfo info = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                if (info != null) installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return installed;
    }

    /**
     * 支付宝结果回调
     */
    public interface OnAliPayResultCallback {

        /**
         * 回调支付结果
         */
        void onPayResult(String resultStatus);

    }

}
