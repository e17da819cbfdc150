// Stand-in for the Tencent (QQ) open SDK's com.tencent.tauth.Tencent. login opens the stand-in login
// screen (AssistActivity) for a result under Constants.REQUEST_LOGIN; onActivityResultData turns
// that result into the listener's onComplete(JSONObject) / onCancel() / onError(UiError).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;

public class Tencent {

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("appid", qqToken.getAppId());
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        // The QQ app is never tried; the result comes back only through onActivityResultData, and
        // 0 is returned in every case.
        return 0;
    }

    public void logout(Context context) {
        Log.i("Tencent", "stand-in: logout");
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // expiresIn is ignored here, while the Tencent SDK keeps the token's expiry in its
        // QQToken.
        qqToken.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(Constants.KEY_RESPONSE) != null) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(Constants.KEY_RESPONSE)));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "json error", e.getMessage()));
            }
        } else {
            listener.onError(new UiError(-6, "login failed", "result code " + resultCode));
        }
        return true;
    }
}
