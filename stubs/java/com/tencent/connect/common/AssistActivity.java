// Stand-in for the Tencent (QQ) open SDK's login screen, com.tencent.connect.common.AssistActivity
// (declared in the manifest, as the SDK's is). It signs this device's QQ account in at once and
// returns RESULT_OK with the SDK's JSON answer (openid, access_token, expires_in) under
// Constants.KEY_RESPONSE. A static switch, set only by tests, makes it cancel instead.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class AssistActivity extends Activity {

    /** Tests only: when true, the login is cancelled. */
    public static volatile boolean cancelForTest = false;

    /** QQ open id of this device's account for an app (32 upper-case hex digits, as QQ's are). */
    public static String openId(String appId) {
        return UUID.nameUUIDFromBytes(("qq|" + appId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL
                + "|" + Build.FINGERPRINT).getBytes()).toString().replace("-", "").toUpperCase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelForTest) {
            Log.i("QQLogin", "stand-in: login cancelled");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            String openId = openId(getIntent().getStringExtra("appid"));
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", UUID.nameUUIDFromBytes(("qq-token|" + openId).getBytes()).toString()
                    .replace("-", "").toUpperCase());
            response.put("expires_in", "7776000");
            Log.i("QQLogin", "stand-in: logged in " + openId);
            Intent data = new Intent();
            data.putExtra(Constants.KEY_RESPONSE, response.toString());
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }
}
