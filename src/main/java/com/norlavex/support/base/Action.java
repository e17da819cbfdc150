package com.norlavex.support.base;

/**
 * 名称：Action
 * 描述：支持库动作定义
 * <p>
 * Codes exchanged with the native account and payment layer and between the platform screens.
 * Only the ordinal of a constant travels (EglsNative.handleNativeMessage and the broadcast
 * extras requestCode / responseCode / clientAction); the native side looks the constants up by
 * name.
 */
public class Action {

    /**
     * Requests sent to the account and payment server.
     */
    public enum Request {
        REQUEST_POLICY,
        SDK_ACTIVITY,
        QUERY_ACCOUNT,
        LOGIN,
        LOGIN_QUICK,
        LOGIN_THIRD_GOOGLE,
        LOGIN_THIRD_FACEBOOK,
        LOGIN_THIRD_LINE,
        LOGIN_THIRD_QQ,
        LOGIN_THIRD_WE_CHAT,
        LOGIN_THIRD_CR,
        LOGIN_THIRD_GAMEPLUS,
        REGISTER_MOBILE,
        REGISTER_MAIL,
        SEND_MOBILE_REGISTER_AUTH_CODE,
        SEND_MAIL_REGISTER_AUTH_CODE,
        SEND_MOBILE_AUTH_CODE,
        SEND_MAIL_AUTH_CODE,
        CAPTCHA_SEND_FOR_PASSWORD_RESET,
        CAPTCHA_SEND_FOR_MOBILE_BIND,
        CAPTCHA_SEND_FOR_MOBILE_REBIND,
        CAPTCHA_SEND_FOR_MAIL_BIND,
        CAPTCHA_SEND_FOR_MAIL_REBIND,
        RESET_PASSWORD,
        CHANGE_PASSWORD,
        BIND_MOBILE,
        BIND_MAIL,
        BIND_THIRD_GOOGLE,
        BIND_THIRD_FACEBOOK,
        BIND_THIRD_LINE,
        BIND_THIRD_QQ,
        BIND_THIRD_WE_CHAT,
        BIND_THIRD_CR,
        REAL_NAME_AUTHENTICATION,
        GOOGLE,
        ONE_STORE,
        MYCARD,
        GASH,
        ADYEN,
        ALI,
        ALI_WEB,
        WX,
        EC,
        EB,
        CARD
    }

    /**
     * Answers of the server. SUCCESS stays first.
     */
    public enum Response {
        SUCCESS,
        FAIL,
        LOGIN_FAIL,
        AUTHENTICATION_FAIL,
        BIND_CHANNEL_PRESENT,
        MOBILE_BOUND,
        MAIL_BOUND
    }

    /**
     * Steps of the purchase flows (pay types and web pages).
     */
    public enum Step {
        MOBILE_PAY,
        UNICOM_PAY,
        TELECOM_PAY,
        J_CARD_PAY,
        MYCARD_WEB_PAY,
        EC_WEB_PAY,
        EB_WEB_PAY
    }

    /**
     * Screens of the platform.
     */
    public enum UI {
        SIGN_IN_EGLS,
        PAY_BASE,
        PAY_CARD
    }
}
