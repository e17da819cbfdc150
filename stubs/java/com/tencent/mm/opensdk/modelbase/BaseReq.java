// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelbase.BaseReq. Not the real SDK:
// only the members the project calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request the app sends to WeChat (or WeChat to the app).
 */
public abstract class BaseReq {

    /**
     * @return the request type, one of ConstantsAPI's COMMAND_* values
     */
    public abstract int getType();
}
