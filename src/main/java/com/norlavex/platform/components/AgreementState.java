package com.norlavex.platform.components;

/**
 * AgreementState
 * <p>
 * Process-wide state of the platform pages: whether the user has ticked the agreement and the
 * policy, which ways of signing in and which CN pay channels the pages offer, and the channel bind
 * mode. The sign-in flags are the ones EglsPlatformHelper (per publishment area) and
 * EglsPlatform.Config (the game's settings) write, and the ones the sign-in, bind and agreement
 * pages read.
 */
public class AgreementState {

    /** The agreement has been accepted (agreement page). */
    public static boolean isCheckedAgreement = false;

    /** The operation policy has been accepted (agreement page, two-box layout). */
    public static boolean isCheckedPolicy = false;

    /** Sign-in and registration with a mobile number; always on for CN publishment. */
    public static boolean isEnableMobileSignIn = false;

    /** Sign-in with an EGLS account (mobile or mail and password). */
    public static boolean isEnableEglsSignIn = true;

    /** Sign-in with Crunchyroll; also selects the two-box agreement layout. */
    public static boolean isEnableCRSignIn = false;

    public static boolean isEnableWeChatSignIn = false;

    public static boolean isEnableQQSignIn = false;

    public static boolean isEnableGoogleSignIn = false;

    public static boolean isEnableFacebookSignIn = false;

    public static boolean isEnableLineSignIn = false;

    /** Alipay button on the CN base payment page. */
    public static boolean isEnableAliPay = true;

    /** WeChat Pay button on the CN base payment page. */
    public static boolean isEnableWeChatPay = true;

    /**
     * Multi-bind: an account may bind every enabled channel it has not bound yet. Single-bind: only
     * a guest account may bind, once.
     */
    private static boolean multiBind = true;

    public static boolean isSingleBind() {
        return !multiBind;
    }

    public static boolean isMultiBind() {
        return multiBind;
    }
}
