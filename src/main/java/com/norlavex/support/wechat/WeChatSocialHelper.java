package com.norlavex.support.wechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.StringUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChatSocialHelper.java
 * WeChat sign-in: asks WeChat to authorize the app and hands the authorization code to the caller
 * (the server exchanges it for the access token and open id); afterwards reads the user's
 * nickname with that token from WeChat's web API (GET sns/userinfo on the manifest's WX_API_URL).
 * WeChat answers in the app's entry activity (wxapi.WXEntryActivity), which must pass its intent
 * to {@link #handleIntent(Intent)}.
 */
public class WeChatSocialHelper {

    /** Permission asked at sign-in: the user's basic profile. */
    private static final String SCOPE = "snsapi_userinfo";

    /**
     * WeChat sign-in callback. onSuccess carries the authorization code.
     */
    public interface WeChatSignInCallback {
        public void onCancel();

        public void onError(int errorCode, String errorType);

        public void onSuccess(String authCode);
    }

    /**
     * Answer of a user-info request: the nickname ("" when there is none), the status (200 or
     * WeChat's error code) and the answer's text.
     */
    public interface RequestUserInfoCallback {
        public void onResponse(String nickname, int statusCode, String result);
    }

    private static WeChatSocialHelper instance = null;

    public static synchronized WeChatSocialHelper getInstance() {
        if (instance == null) {
            instance = new WeChatSocialHelper();
        }
        return instance;
    }

    private IWXAPI mIWXAPI = null;

    private WeChatSignInCallback mWeChatSignInCallback = null;

    private boolean checkState = false;

    /** Set when the session ended; WeChat asks the user again at every sign-in anyway. */
    private boolean isNeedLogout = false;

    /** Receives WeChat's answers through handleIntent. */
    private final IWXAPIEventHandler mEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
                return;
            }
            LogUtil.debug("WeChatSocialHelper -> onResp():errCode = " + resp.errCode);
            if (mWeChatSignInCallback == null) {
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                isNeedLogout = false;
                mWeChatSignInCallback.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                mWeChatSignInCallback.onCancel();
            } else {
                mWeChatSignInCallback.onError(resp.errCode, resp.errStr);
            }
        }
    };

    private WeChatSocialHelper() {
    }

    /**
     * Ready only with a non-empty Settings.wxAppId, which is registered with WeChat.
     */
    public void checkState(Activity activity) {
        if (FormatUtil.isEmpty(Settings.wxAppId)) {
            LogUtil.debug("WeChatSocialHelper -> checkState():without app id");
            checkState = false;
        } else {
            LogUtil.debug("WeChatSocialHelper -> checkState(" + Settings.wxAppId + ")");
            mIWXAPI = WXAPIFactory.createWXAPI(activity.getApplicationContext(), Settings.wxAppId);
            mIWXAPI.registerApp(Settings.wxAppId);
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Asks WeChat for a sign-in. When not ready or without an activity, it returns without calling
     * the callback. Without the WeChat app, a toast says so and the sign-in is cancelled.
     */
    public void requestLogin(Activity activity, WeChatSignInCallback weChatSignInCallback) {
        if (isReady() && activity != null) {
            LogUtil.debug("WeChatSocialHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
        } else {
            return;
        }

        mWeChatSignInCallback = weChatSignInCallback;
        if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(activity, activity.getString(R.string.egls_share_wx_uninstalled), Toast.LENGTH_SHORT).show();
            mWeChatSignInCallback.onCancel();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = "egls_" + System.currentTimeMillis();
        if (!mIWXAPI.sendReq(req)) {
            mWeChatSignInCallback.onError(BaseResp.ErrCode.ERR_SENT_FAILED, "sendReq failed");
        }
    }

    /**
     * Reads what WeChat sent to the entry activity and reports a sign-in answer to the callback.
     *
     * @return true if the intent came from WeChat
     */
    public boolean handleIntent(Intent intent) {
        return mIWXAPI != null && mIWXAPI.handleIntent(intent, mEventHandler);
    }

    /**
     * Reads the nickname of the user of an access token and open id (WeChat's sns/userinfo) and
     * answers on the main thread; a request that fails answers no nickname and status -1.
     */
    public void requestUserInfo(String accessToken, String openId, final RequestUserInfoCallback requestUserInfoCallback) {
        LogUtil.debug("WeChatSocialHelper -> requestUserInfo(" + openId + ")");
        String url = AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getString("WX_API_URL")
                + "/sns/userinfo?access_token=" + Uri.encode(accessToken) + "&openid=" + Uri.encode(openId);
        StringUtil.uriToString(url, new StringUtil.OnLoadStringCallback() {
            @Override
            public void onLoaded(String result) {
                answerUserInfo(result, requestUserInfoCallback);
            }

            @Override
            public void onFailed() {
                answerUserInfo(null, requestUserInfoCallback);
            }
        });
    }

    private void answerUserInfo(final String result, final RequestUserInfoCallback requestUserInfoCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String nickname = "";
                int statusCode = result == null ? -1 : 200;
                try {
                    JSONObject json = new JSONObject(result);
                    nickname = json.optString("nickname", "");
                    statusCode = json.optInt("errcode", 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.debug("WeChatSocialHelper -> requestUserInfo():nickname = " + nickname);
                if (requestUserInfoCallback != null) {
                    requestUserInfoCallback.onResponse(nickname, statusCode, result);
                }
            }
        });
    }

    public void setNeedLogout(boolean need) {
        isNeedLogout = need;
    }
}
