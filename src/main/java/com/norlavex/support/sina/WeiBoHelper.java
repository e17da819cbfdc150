package com.norlavex.support.sina;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * WeiBoHelper.java
 * Sina Weibo: installs the Weibo SDK with the app key of the manifest meta-data weibo_app_key and
 * hands the sign-in pages' activity results to its SSO handler.
 */
public class WeiBoHelper {

    /** Weibo's default redirect page for mobile apps. */
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /** No extra permissions are asked. */
    private static final String SCOPE = "";

    private static WeiBoHelper instance = null;

    public static synchronized WeiBoHelper getInstance() {
        if (instance == null) {
            instance = new WeiBoHelper();
        }
        return instance;
    }

    private SsoHandler mSsoHandler = null;

    private WeiBoHelper() {
    }

    /**
     * Installs the SDK only when the meta-data weibo_app_key is set.
     */
    public void checkState(Activity activity) {
        String appKey = AppUtil.getAppMeta(activity).getString("weibo_app_key", "");
        if (FormatUtil.isEmpty(appKey)) {
            LogUtil.debug("WeiBoHelper -> checkState():without app key");
            mSsoHandler = null;
        } else {
            LogUtil.debug("WeiBoHelper -> checkState(" + appKey + ")");
            WbSdk.install(activity, new AuthInfo(activity, appKey, REDIRECT_URL, SCOPE));
            mSsoHandler = new SsoHandler(activity);
        }
    }

    /**
     * Hands an activity result to the Weibo SDK, which picks out its authorization's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
