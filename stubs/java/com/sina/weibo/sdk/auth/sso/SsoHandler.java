// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler: takes the activity
// results meant for a Weibo authorization. No authorization is ever started here, so it only logs
// the results of its own request code (32973) and leaves the others.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    public SsoHandler(Activity activity) {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SSO_AUTH) {
            Log.i("SsoHandler", "stand-in: authorize result " + resultCode + " with no authorization pending");
        }
    }
}
