// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.WbSdk: keeps the app's AuthInfo.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo = null;

    public static synchronized void install(Context context, AuthInfo info) {
        authInfo = info;
        Log.i("WbSdk", "stand-in: install " + info.getAppKey());
    }

    public static synchronized AuthInfo getAuthInfo() {
        return authInfo;
    }
}
