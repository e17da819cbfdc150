// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory. Not the real
// SDK: only the members the project calls. The WeChat app is not installed on this device, so the
// IWXAPI it makes reports WeChat absent and sends nothing.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.norlavex.support.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Makes the app's IWXAPI.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * @param context the app's context
     * @param appId the app's WeChat app id
     * @return an IWXAPI for a device without WeChat
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        LogUtil.debug("WXAPIFactory(stand-in) -> createWXAPI(" + appId + ")");
        return new NoWeChatApi();
    }

    /**
     * The IWXAPI of a device where WeChat is not installed: WeChat takes no registration and no
     * request, and no intent comes from it.
     */
    private static class NoWeChatApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            LogUtil.debug("IWXAPI(stand-in) -> registerApp(" + appId + "):WeChat not installed");
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            LogUtil.debug("IWXAPI(stand-in) -> sendReq(" + req.getType() + "):WeChat not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            LogUtil.debug("IWXAPI(stand-in) -> handleIntent():not from WeChat");
            return false;
        }
    }
}
