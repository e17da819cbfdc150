// Stand-in for WeChat's OAuth web API "GET https://api.weixin.qq.com/sns/userinfo?access_token=&openid="
// (an HTTPS call in the real client, not part of the Open SDK), so that no outside host is called.
// It answers the same JSON: the WeChat user of the open id (nickname made from the open id and
// android.os.Build), or errcode 40014 for an empty access token.
package com.tencent.mm.opensdk.sns;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public final class WXSnsUserInfo {

    private WXSnsUserInfo() {
    }

    /**
     * @return the answer's JSON text
     */
    public static String get(String accessToken, String openId) {
        try {
            JSONObject answer = new JSONObject();
            if (accessToken == null || accessToken.length() == 0 || openId == null || openId.length() == 0) {
                answer.put("errcode", 40014);
                answer.put("errmsg", "invalid access_token");
            } else {
                answer.put("openid", openId);
                answer.put("nickname", "WeChat " + Build.MODEL + " " + openId.substring(Math.max(0, openId.length() - 4)));
                answer.put("sex", 0);
                answer.put("headimgurl", "");
            }
            Log.i("WXSnsUserInfo", "stand-in: userinfo " + openId + " -> " + answer);
            return answer.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
