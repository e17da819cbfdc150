// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory. Not the real
// SDK: only the members the project calls. WeChat is "installed" on this device and answers as the
// WeChat app would, by starting the app's entry activity (<package>.wxapi.WXEntryActivity for a
// sign-in, <package>.wxapi.WXPayEntryActivity for a payment) with its response, which handleIntent
// then reads. A sign-in answers with this device's WeChat account (an auth code made from
// android.os.Build); a payment always answers a cancel (ERR_USER_CANCEL), so nothing is paid. A
// static switch, set only by tests, makes the sign-in cancel instead.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Makes the app's IWXAPI.
 */
public final class WXAPIFactory {

    /** Tests only: when true, a sign-in answers ERR_USER_CANCEL. */
    public static volatile boolean cancelForTest = false;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private WXAPIFactory() {
    }

    /**
     * @param context the app's context
     * @param appId the app's WeChat app id
     * @return the app's link to WeChat
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        Log.i("WXAPIFactory", "stand-in: createWXAPI(" + appId + ")");
        return new DeviceWeChatApi(context.getApplicationContext());
    }

    private static class DeviceWeChatApi implements IWXAPI {

        private final Context context;

        DeviceWeChatApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, cancelForTest ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
                if (!cancelForTest) {
                    intent.putExtra(EXTRA_CODE, "wxcode" + UUID.nameUUIDFromBytes(("wechat|" + Build.MANUFACTURER + "|"
                            + Build.MODEL + "|" + Build.SERIAL + "|" + Build.FINGERPRINT).getBytes()).toString().replace("-", ""));
                }
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            Log.i("IWXAPI", "stand-in: sendReq(" + req.getType() + "):answers " + intent.getIntExtra(EXTRA_ERR_CODE, 0));
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
            handler.onResp(resp);
            return true;
        }
    }
}
