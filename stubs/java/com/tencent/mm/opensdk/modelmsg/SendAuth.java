// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelmsg.SendAuth. Not the real SDK:
// only the members the project calls.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat sign-in: the request asks the user to authorize the app, the response carries the
 * authorization code that the app's server exchanges for an access token.
 */
public final class SendAuth {

    private SendAuth() {
    }

    /**
     * A sign-in request.
     */
    public static class Req extends BaseReq {

        /** The permissions asked, e.g. "snsapi_userinfo". */
        public String scope;

        /** Echoed in the response, to match it with the request. */
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }

    /**
     * The answer to a sign-in request.
     */
    public static class Resp extends BaseResp {

        /** The authorization code, when errCode is ERR_OK. */
        public String code;

        /** The request's state. */
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
