package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.SDKActionHandler;

/**
 * EglsPlatform
 * <p>
 * The game's entry to the platform layer (accounts, sign-in, user center, purchase), all static,
 * over EglsPlatformHelper. Results come back through the SDKActionHandler.
 */
public class EglsPlatform {

    /** The game shows the portal page in a web view instead of its own view; set before onCreate. */
    public static boolean isWebMode = false;

    /** The banner offers "do not show again" (Config). */
    public static boolean isEnableBannerSwitch = false;

    /** Set for KR publishment. */
    public static boolean isEnableOpenNaverCafeOnEnterGame = false;

    private static boolean isEnableShowFloateMenu = true;

    /** The game's login mode: 0 with the sign-in screen, 1 fast login (see Account.eglsLogin). */
    private static int loginMode = 0;

    private static View floateMenu = null;

    public static boolean isFastLogin() {
        return loginMode == 1;
    }

    /**
     * Call in Application.onCreate, after EglsGame.initApplication. Log style 0; the app id is the
     * meta-data EGLS_APP_ID (in Settings); the server needs no app key.
     */
    public static void initApplication(Application application) {
        EglsPlatformHelper.getInstance().initSdk(application, 0, Settings.eglsAppId, "");
    }

    public static void onCreate(Activity activity) {
        EglsPlatformHelper.getInstance().onGameCreate(activity);
    }

    public static void onResume(Activity activity) {
        EglsPlatformHelper.getInstance().onGameResume(activity);
    }

    public static void onPause(Activity activity) {
        EglsPlatformHelper.getInstance().onGamePause(activity);
    }

    public static void onDestroy(Activity activity) {
        Support.hideFloateMenu(activity);
        EglsPlatformHelper.getInstance().onGameDestroy(activity);
    }

    public static void setSDKActionHandler(SDKActionHandler sdkActionHandler) {
        EglsPlatformHelper.getInstance().setSdkActionHandler(sdkActionHandler);
    }

    /**
     * The game's settings, applied in onHandleInit.
     */
    public static class Config {

        public static void setEnableGoogleSignIn(boolean enable) {
            AgreementState.isEnableGoogleSignIn = enable;
        }

        public static void setEnableFacebookSignIn(boolean enable) {
            AgreementState.isEnableFacebookSignIn = enable;
        }

        public static void setEnableBannerSwitch(boolean enable) {
            isEnableBannerSwitch = enable;
        }

        public static void setEnableShowFloateMenu(boolean enable) {
            isEnableShowFloateMenu = enable;
        }
    }

    public static class Account {

        /**
         * An account that logged in before (and has not logged out or failed since) logs in again by
         * itself. Otherwise the agreement page comes first, if the agreement is not accepted yet,
         * then the sign-in page; with fast login (mode 1) a guest logs in by itself instead of the
         * sign-in page. The result comes through SDKActionHandler.onHandleLogin.
         */
        public static void eglsLogin(Activity activity, int mode) {
            loginMode = mode;
            EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
            EglsTester.printDebug("EglsPlatform -> eglsLogin(" + mode + ")");
            if (helper.getLastAccount() != null && !helper.isPaused()) {
                helper.handleLastLogin(activity, true);
            } else if (!AgreementState.isCheckedAgreement) {
                activity.startActivity(new Intent(activity, EglsCheckRulesActivity.class));
            } else if (isFastLogin()) {
                helper.loginAsGuest(activity, true);
            } else {
                activity.startActivity(new Intent(activity, EglsSignInActivity.class));
            }
        }

        /**
         * Ends the login (the next eglsLogin shows the sign-in page) and the third-party sign-ins,
         * then reports SDKActionHandler.onHandleLogout.
         */
        public static void eglsLogout() {
            EglsTester.printDebug("EglsPlatform -> eglsLogout()");
            EglsPlatformHelper.getInstance().setPaused(true);
            EglsPlatformHelper.getInstance().logoutThirdParty("");
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleLogout();
            }
        }

        /**
         * Opens the channel bind page when the account has something left to bind; otherwise
         * reports onHandleChannelBind(2, ...).
         */
        public static void eglsUserCenter(Activity activity) {
            EglsPlatformHelper.getInstance().checkChannelBind(activity);
        }

        public static void eglsSwitch(Activity activity) {
            eglsLogout();
            activity.startActivity(new Intent(activity, EglsSignInActivity.class));
        }

        /**
         * The account has entered the game: the float menu shows up (if the game enabled it).
         */
        public static void onAccountEnter(Activity activity) {
            EglsTester.printDebug("EglsPlatform -> onAccountEnter()");
            Support.showFloateMenu(activity);
        }
    }

    public static class Support {

        /**
         * A small floating button over the game that opens the user center.
         */
        public static void showFloateMenu(final Activity activity) {
            if (!isEnableShowFloateMenu || floateMenu != null) {
                return;
            }
            Button button = new Button(activity);
            button.setId(R.id.btn_float_menu);
            button.setText(R.string.egls_agp_float_menu);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Account.eglsUserCenter(activity);
                }
            });
            // into the content frame (Activity.addContentView would set up an action bar first)
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            floateMenu = button;
        }

        public static void hideFloateMenu(Activity activity) {
            if (floateMenu != null) {
                ((ViewGroup) floateMenu.getParent()).removeView(floateMenu);
                floateMenu = null;
            }
        }

        public static void exit(Activity activity) {
            EglsPlatformHelper.getInstance().exitGame(activity);
        }

        /**
         * Keys: serverId, serverName, roleId, roleName (String); roleLevel, roleBalance, vipLevel
         * (int). Used by the next purchase.
         */
        public static void setRoleInfo(Bundle bundle) {
            EglsPlatformHelper.getInstance().onGameUpdateRole(bundle);
        }
    }

    public static class Payment {

        /**
         * Opens the purchase page; flag 0 picks the store from the pay channel, 1/2/3 the MyCard,
         * EC and EB web pay. The result comes through the purchase handler.
         */
        public static void eglsPurchase(Activity activity, String amount, String productId, String productName, String cpOrderInfo, int flag) {
            EglsPlatformHelper.getInstance().startPurchase(activity, amount, productId, productName, cpOrderInfo, "", flag);
        }
    }
}
