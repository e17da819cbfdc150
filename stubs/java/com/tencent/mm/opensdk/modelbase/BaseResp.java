// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelbase.BaseResp. Not the real SDK:
// only the members the project calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's response to a request: errCode is one of {@link ErrCode}.
 */
public abstract class BaseResp {

    /** The outcome, one of {@link ErrCode}. */
    public int errCode;

    /** The error text, if any. */
    public String errStr;

    /**
     * @return the type of the request answered, one of ConstantsAPI's COMMAND_* values
     */
    public abstract int getType();

    /**
     * The outcome codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }
}
