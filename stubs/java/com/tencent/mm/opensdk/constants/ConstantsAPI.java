// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.constants.ConstantsAPI. Not the real
// SDK: only the members the project calls.
package com.tencent.mm.opensdk.constants;

/**
 * WeChat Open SDK constants.
 */
public final class ConstantsAPI {

    /** The type of a sign-in (auth) request and its response. */
    public static final int COMMAND_SENDAUTH = 1;

    /** The type of a payment request and its response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
