// Stand-in for the Tencent (QQ) open SDK's com.tencent.connect.UserInfo. getUserInfo answers, on the
// main thread, the QQ user-info JSON (ret, nickname) of the signed-in account of this device.
package com.tencent.connect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken qqToken;

    public UserInfo(Context context, QQToken qqToken) {
        this.qqToken = qqToken;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = qqToken.getOpenId();
                if (openId == null || qqToken.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "not logged in", null));
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("ret", 0);
                    info.put("msg", "");
                    // The nickname is built on the device from Build.MODEL and the open id's last
                    // four characters, where the Tencent SDK fetches the account's profile from
                    // QQ's servers.
                    info.put("nickname", "QQ " + Build.MODEL + " " + openId.substring(openId.length() - 4));
                    listener.onComplete(info);
                } catch (Exception e) {
                    listener.onError(new UiError(-4, "json error", e.getMessage()));
                }
            }
        });
    }
}
