/*
 * Checks that WeChat payment is configured, then hands a signed payment request to the WeChat open
 * SDK. initApplication must run first: it sets the ready flag only when Settings holds both an app
 * id and a secret, and requestPurchase returns silently while that flag is false. The first
 * purchase creates and registers the shared IWXAPI, and later calls reuse it. The latest callback
 * is stored and exposed through getWeChatPurchaseCallback; within this class it only ever receives
 * onCancel.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付助手。
 */
public class WeChatPayHelper {

    public interface WeChatPurchaseCallback {
        void onSuccess();
        void onCancel();
        void onError(int errCode, String errMsg);
    }

    /**
     * Status codes written into the debug logs of initApplication.
     */
    private static final int RESULT_INIT_WECHAT_SUCCESS = 0;
    private static final int RESULT_INIT_WECHAT_WITHOUT_APPID = 1;
    private static final int RESULT_INIT_WECHAT_WITHOUT_SECRET = 2;
    private static final int RESULT_INIT_WECHAT_WITHOUT_APP = 3;

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
     * build one.
     */
    public static synchronized WeChatPayHelper getInstance() {
        if (instance == null) {
            instance = new WeChatPayHelper();
        }
        return instance;
    }

    /**
     * @param application {@link Application}
     */
    public void initApplication(final Application application) {
        // The app id is checked before the secret, so a config missing both logs code 1. Each
        // failure also clears a ready state set by an earlier call.
        if (TextUtils.isEmpty(Settings.wxAppId)) {
            LogUtil.debug("WeChatPayHelper -> initApplication(" + RESULT_INIT_WECHAT_WITHOUT_APPID + ")");
            initState = false;
            return;
        }
        if (TextUtils.isEmpty(Settings.wxSecret)) {
            LogUtil.debug("WeChatPayHelper -> initApplication(" + RESULT_INIT_WECHAT_WITHOUT_SECRET + ")");
            initState = false;
            return;
        }
        LogUtil.debug("WeChatPayHelper -> initApplication(" + RESULT_INIT_WECHAT_SUCCESS + ")");
        initState = true;
    }

    public boolean isReady() {
        return initState;
    }

    /**
     * @param activity {@link Activity}
     * @param partnerId The partner id
     * @param prepayId The prepayId
     * @param nonceStr The nonce string
     * @param timeStamp The time stamp
     * @param sign The sign info
     * @param payCallback The wechat purchase callback
     */
    public void requestPurchase(Activity activity, String partnerId, String prepayId, String nonceStr, String timeStamp,
                                String sign, WeChatPurchaseCallback payCallback) {
        // Returns without calling the callback when not initialised, so the caller gets no result
        // at all.
        if (!isReady()) return;
        // Must precede checkInstallation, which treats a missing API object as WeChat not being
        // installed.
        init(activity);
        // Stored before the checks, so the stored callback always belongs to the latest request,
        // even one that fails below.
        mWeChatPurchaseCallback = payCallback;
        if (checkInstallation()) {
            if (mIWXAPI != null) {
                PayReq payReq = new PayReq();
                payReq.appId = Settings.wxAppId;
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.packageValue = "Sign=" + "WXPay";
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.sign = sign;
                // sendReq only hands the request to WeChat; no payment result is produced inside
                // this method.
                mIWXAPI.sendReq(payReq);
            } else {
                if (mWeChatPurchaseCallback != null) {
                    mWeChatPurchaseCallback.onCancel();
                }
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.egls_share_wx_uninstalled), Toast.LENGTH_SHORT).show();
            if (mWeChatPurchaseCallback != null) {
                mWeChatPurchaseCallback.onCancel();
            }
        }
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public WeChatPurchaseCallback getWeChatPurchaseCallback() {
        return mWeChatPurchaseCallback;
    }

    private WeChatPayHelper() {
    }

    private boolean checkInstallation() {
        return mIWXAPI != null && mIWXAPI.isWXAppInstalled();
    }

    private void init(Activity activity) {
        if (isReady()) {
            // Created once with the context of the first activity passed in. registerApp follows
            // so the API is registered under the configured app id.
            if (mIWXAPI == null) {
                mIWXAPI = WXAPIFactory.createWXAPI(activity, Settings.wxAppId);
                mIWXAPI.registerApp(Settings.wxAppId);
            }
            this.thumbSize = 0;
            if (this.thumbSize == 0) {
                this.thumbSize = 150;
            }
        }
    }

    private static WeChatPayHelper instance = null;
    private IWXAPI mIWXAPI;
    private WeChatPurchaseCallback mWeChatPurchaseCallback = null;
    private boolean initState = false;
    private int thumbSize = 0;
}
