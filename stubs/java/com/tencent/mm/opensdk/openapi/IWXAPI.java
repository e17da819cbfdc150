// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.IWXAPI. Not the real SDK:
// only the members the project calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's link to the WeChat app.
 */
public interface IWXAPI {

    /**
     * Registers the app id with WeChat.
     *
     * @return true if WeChat took it
     */
    boolean registerApp(String appId);

    /**
     * @return true if the WeChat app is installed
     */
    boolean isWXAppInstalled();

    /**
     * Sends a request to WeChat; its response comes to the app's entry activity.
     *
     * @return true if the request was sent
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads what WeChat sent in an entry activity's intent and hands it to the handler.
     *
     * @return true if the intent came from WeChat
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
