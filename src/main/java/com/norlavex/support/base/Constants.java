package com.norlavex.support.base;

/**
 * 名称：Constants
 * 描述：支持库常量
 */
public class Constants {

    /**
     * Kind of the SDK that starts the support library (EglsGame passes its ordinal).
     */
    public enum SdkType {
        EGLS
    }

    /** Caller id of EglsSupport.initApplication when the game layer starts it */
    public static final int CALLER_GAME = 68686;
    /** Caller id of EglsSupport.initApplication when the platform layer starts it */
    public static final int CALLER_PLATFORM = 86868;

    /** Values of Settings.eglsPublishmentArea (meta-data EGLS_PUBLISHMENT_AREA) */
    public static final int PUBLISHMENT_NONE = 0;
    public static final int PUBLISHMENT_CN = 1;
    public static final int PUBLISHMENT_TW = 2;
    public static final int PUBLISHMENT_KR = 3;

    /** Values of Settings.eglsPayChannel (meta-data EGLS_PAY_CHANNEL) */
    public static final int PAY_CHANNEL_NONE = 0;
    public static final int PAY_CHANNEL_EGLS = 1;
    public static final int PAY_CHANNEL_GOOGLE = 2;
    public static final int PAY_CHANNEL_MYCARD = 3;
    public static final int PAY_CHANNEL_ONESTORE = 4;
    public static final int PAY_CHANNEL_GASH = 5;
    public static final int PAY_CHANNEL_ADYEN = 6;
}
