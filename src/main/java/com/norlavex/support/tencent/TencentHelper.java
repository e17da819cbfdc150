package com.norlavex.support.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * TencentHelper.java
 * QQ sign-in: logs in through the QQ open SDK, then reads the user's nickname, and hands
 * (openId, accessToken, nickname) to the caller. The login screen answers through the page's
 * onActivityResult, which must be passed to {@link #onActivityResult(int, int, Intent)}.
 */
public class TencentHelper {

    /**
     * QQ sign-in callback. onSuccess carries (openId, accessToken, nickname).
     */
    public interface TencentSignInCallback {
        public void onCancel();

        public void onError();

        public void onSuccess(String uid, String authCode, String name);
    }

    private static TencentHelper instance = null;

    public static synchronized TencentHelper getInstance() {
        if (instance == null) {
            instance = new TencentHelper();
        }
        return instance;
    }

    private Tencent mTencent = null;

    private Context mContext = null;

    private TencentSignInCallback mTencentSignInCallback = null;

    private boolean checkState = false;

    /** Whether the next login must end the current session first. */
    private boolean isNeedLogout = false;

    /** Receives the answer of the login screen. */
    private final IUiListener mLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;
                final String openId = json.getString("openid");
                final String accessToken = json.getString("access_token");
                String expiresIn = json.optString("expires_in");
                LogUtil.debug("TencentHelper -> login onComplete():openId = " + openId);
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expiresIn);
                requestNickname(openId, accessToken);
            } catch (Exception e) {
                e.printStackTrace();
                handleLoginError();
            }
        }

        @Override
        public void onError(UiError error) {
            LogUtil.debug("TencentHelper -> login onError():" + error.errorCode + "," + error.errorMessage);
            handleLoginError();
        }

        @Override
        public void onCancel() {
            LogUtil.debug("TencentHelper -> login onCancel()");
            if (mTencentSignInCallback != null) {
                mTencentSignInCallback.onCancel();
            }
        }
    };

    private TencentHelper() {
    }

    /**
     * Ready only with a non-empty Settings.qqAppId.
     */
    public void checkState(Activity activity) {
        if (FormatUtil.isEmpty(Settings.qqAppId)) {
            LogUtil.debug("TencentHelper -> checkState():without app id");
            checkState = false;
        } else {
            LogUtil.debug("TencentHelper -> checkState(" + Settings.qqAppId + ")");
            mContext = activity.getApplicationContext();
            mTencent = Tencent.createInstance(Settings.qqAppId, mContext);
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Opens the QQ login. When not ready or without an activity, it returns without calling the
     * callback. After setNeedLogout(true) the current session is logged out first.
     */
    public void requestLogin(Activity activity, TencentSignInCallback tencentSignInCallback) {
        if (isReady() && activity != null) {
            LogUtil.debug("TencentHelper -> requestLogin():isNeedLogout = " + isNeedLogout);
        } else {
            return;
        }

        mTencentSignInCallback = tencentSignInCallback;
        if (isNeedLogout) {
            mTencent.logout(activity);
        }
        mTencent.login(activity, "all", mLoginListener);
    }

    /**
     * Hands the page's activity results to the QQ SDK, which picks out the login's.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isReady()) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
        }
    }

    public void setNeedLogout(boolean need) {
        isNeedLogout = need;
    }

    /**
     * Reads the nickname of the logged-in user, then reports the login.
     */
    private void requestNickname(final String openId, final String accessToken) {
        new UserInfo(mContext, mTencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                String nickname = ((JSONObject) response).optString("nickname", "");
                LogUtil.debug("TencentHelper -> getUserInfo():nickname = " + nickname);
                isNeedLogout = false;
                if (mTencentSignInCallback != null) {
                    mTencentSignInCallback.onSuccess(openId, accessToken, nickname);
                }
            }

            @Override
            public void onError(UiError error) {
                LogUtil.debug("TencentHelper -> getUserInfo() onError():" + error.errorCode + "," + error.errorMessage);
                handleLoginError();
            }

            @Override
            public void onCancel() {
                if (mTencentSignInCallback != null) {
                    mTencentSignInCallback.onCancel();
                }
            }
        });
    }

    private void handleLoginError() {
        if (mTencentSignInCallback != null) {
            mTencentSignInCallback.onError();
        }
    }
}
