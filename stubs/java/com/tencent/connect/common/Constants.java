// Stand-in for the Tencent (QQ) open SDK's com.tencent.connect.common.Constants.
package com.tencent.connect.common;

public final class Constants {

    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";

    private Constants() {
    }
}
