/*
 * Runs the sign-in page as one layout whose visible parts change with pageAction: the sign-in,
 * registration or password reset. Each click reads the account, password and captcha fields and
 * calls EglsPlatformHelper. Captcha sends and password resets answer through callbacks here, while
 * the helper's replies to registrations and logins arrive in handleResultFromHelper. setAction
 * stores the action and redraws at once through changeUI, so the close button and a finished reset
 * both return to the sign-in through it. A mobile number gets the selected area code in front
 * before any request.
 */
package com.norlavex.platform.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.R;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.FormatUtil;

/**
 * EglsSignInActivity
 * <p>
 * The sign-in page: guest, EGLS account and password, registration by mobile or mail with a
 * captcha, password reset with a captcha, and a button per enabled third-party channel. The page
 * closes when the account query after a login succeeds. Each login started here is an automatic
 * one: the platform helper saves the account, makes it the last account and reports
 * onHandleLogin.
 */
public class EglsSignInActivity extends EglsBaseActivity implements View.OnClickListener {

    /** Page actions besides Action.UI.SIGN_IN_EGLS; negative, so apart from the UI ordinals. */
    private static final int ACTION_REGISTER = -1;
    private static final int ACTION_RESET_PASSWORD = -2;

    /**
     * Holds either Action.UI.SIGN_IN_EGLS's ordinal or one of the two negative page actions;
     * changeUI treats any value that is neither the sign-in nor ACTION_REGISTER as the reset part.
     */
    private int pageAction;
    /**
     * Once set, every later changeUI clears the password field, until setPasswordChanged stores
     * false again.
     */
    private boolean passwordChanged = false;

    private TextView tvSignInTitle;
    private Button btnSignInClose;
    private Button btnSignInGuest;
    private EditText etSignInAccount;
    private EditText etSignInPassword;
    private EditText etSignInCaptcha;
    private Button btnSignInSendCaptcha;
    private Button btnSignInLogin;
    private Button btnSignInRegister;
    private Button btnSignInResetPassword;
    private Button btnSignInToRegister;
    private Button btnSignInToResetPassword;
    private Button btnSignInGoogle;
    private Button btnSignInFacebook;
    private Button btnSignInLine;
    private Button btnSignInQQ;
    private Button btnSignInWeChat;
    private Button btnSignInCR;
    private Button btnSignInGamePlus;

    @Override
    protected void initData() {
        // The page opens on the sign-in part unless setAction picks another.
        pageAction = Action.UI.SIGN_IN_EGLS.ordinal();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_signin_layout);

        tvSignInTitle = findViewById(R.id.tv_signin_title);
        btnSignInClose = findViewById(R.id.btn_signin_close);
        btnSignInGuest = findViewById(R.id.btn_signin_guest);
        etSignInAccount = findViewById(R.id.et_signin_account);
        etSignInPassword = findViewById(R.id.et_signin_password);
        etSignInCaptcha = findViewById(R.id.et_signin_captcha);
        btnSignInSendCaptcha = findViewById(R.id.btn_signin_send_captcha);
        btnSignInLogin = findViewById(R.id.btn_signin_login);
        btnSignInRegister = findViewById(R.id.btn_signin_register);
        btnSignInResetPassword = findViewById(R.id.btn_signin_reset_password);
        btnSignInToRegister = findViewById(R.id.btn_signin_to_register);
        btnSignInToResetPassword = findViewById(R.id.btn_signin_to_reset_password);
        btnSignInGoogle = findViewById(R.id.btn_signin_google);
        btnSignInFacebook = findViewById(R.id.btn_signin_facebook);
        btnSignInLine = findViewById(R.id.btn_signin_line);
        btnSignInQQ = findViewById(R.id.btn_signin_qq);
        btnSignInWeChat = findViewById(R.id.btn_signin_wechat);
        btnSignInCR = findViewById(R.id.btn_signin_cr);
        btnSignInGamePlus = findViewById(R.id.btn_signin_gameplus);
        // All buttons share this one listener, including the ones changeUI hides; onClick tells
        // them apart by identity.
        for (Button button : new Button[]{
                btnSignInClose, btnSignInGuest, btnSignInSendCaptcha, btnSignInLogin, btnSignInRegister, btnSignInResetPassword,
                btnSignInToRegister, btnSignInToResetPassword, btnSignInGoogle, btnSignInFacebook, btnSignInLine, btnSignInQQ,
                btnSignInWeChat, btnSignInCR, btnSignInGamePlus}) {
            button.setOnClickListener(this);
        }
    }

    @Override
    protected void changeUI(View currentView) {
        // Example: after setAction(ACTION_REGISTER), isSignIn is false, so the register title, the
        // captcha field and its send button and the register button show, while the guest, login
        // and channel buttons hide.
        boolean isSignIn = pageAction == Action.UI.SIGN_IN_EGLS.ordinal();
        boolean isEgls = AgreementState.isEnableEglsSignIn;
        if (isSignIn) {
            tvSignInTitle.setText(R.string.egls_agp_signin_title);
        } else if (pageAction == ACTION_REGISTER) {
            tvSignInTitle.setText(R.string.egls_agp_signin_register_title);
        } else {
            tvSignInTitle.setText(R.string.egls_agp_signin_reset_password);
        }
        // One field serves as the password on the sign-in and registration parts and as the new
        // password on the reset part.
        etSignInPassword.setHint(pageAction == ACTION_RESET_PASSWORD ? R.string.egls_agp_signin_new_password : R.string.egls_agp_signin_password);
        if (passwordChanged) {
            etSignInPassword.setText("");
        }
        show(btnSignInGuest, isSignIn);
        // The account and password fields follow only the EGLS flag, so with EGLS sign-in off they
        // stay hidden on the registration and reset parts too, while the captcha field still shows
        // there.
        show(etSignInAccount, isEgls);
        show(etSignInPassword, isEgls);
        show(btnSignInLogin, isSignIn && isEgls);
        show(btnSignInToRegister, isSignIn && isEgls);
        show(btnSignInToResetPassword, isSignIn && isEgls);
        show(etSignInCaptcha, !isSignIn);
        show(btnSignInSendCaptcha, !isSignIn);
        show(btnSignInRegister, pageAction == ACTION_REGISTER);
        show(btnSignInResetPassword, pageAction == ACTION_RESET_PASSWORD);
        show(btnSignInGoogle, isSignIn && AgreementState.isEnableGoogleSignIn);
        show(btnSignInFacebook, isSignIn && AgreementState.isEnableFacebookSignIn);
        show(btnSignInLine, isSignIn && AgreementState.isEnableLineSignIn);
        show(btnSignInQQ, isSignIn && AgreementState.isEnableQQSignIn);
        show(btnSignInWeChat, isSignIn && AgreementState.isEnableWeChatSignIn);
        show(btnSignInCR, isSignIn && AgreementState.isEnableCRSignIn);
        // GamePlus readiness is read again on each redraw, so the button can appear on a later
        // setAction once the helper is ready.
        show(btnSignInGamePlus, isSignIn && GamePlusHelper.getInstance().isReady());
    }

    /**
     * Called by EglsPlatformHelper when an EGLS login has no password.
     */
    public void setPasswordChanged(boolean passwordChanged) {
        this.passwordChanged = passwordChanged;
    }

    /**
     * Shows the part of the page for the action (Action.UI.SIGN_IN_EGLS: the sign-in).
     */
    public void setAction(int action) {
        pageAction = action;
        // Redraws at once; this class's changeUI does not use the view it is given.
        changeUI(null);
    }

    @Override
    protected void onPressCross(boolean backgroundIsClicked) {
        // The close button leads from registration or reset back to the sign-in; on the sign-in it
        // closes the page without a login.
        if (pageAction != Action.UI.SIGN_IN_EGLS.ordinal()) {
            setAction(Action.UI.SIGN_IN_EGLS.ordinal());
        } else if (!backgroundIsClicked) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        // All three fields are read before the branch, on every click; a mobile account already
        // carries its area code here.
        String account = getAccount();
        String password = etSignInPassword.getText().toString();
        String captcha = etSignInCaptcha.getText().toString();
        if (v.equals(btnSignInClose)) {
            onPressCross(false);
        } else if (v.equals(btnSignInToRegister)) {
            setAction(ACTION_REGISTER);
        } else if (v.equals(btnSignInToResetPassword)) {
            setAction(ACTION_RESET_PASSWORD);
        } else if (v.equals(btnSignInSendCaptcha)) {
            // The send button shows only off the sign-in part, so any action other than
            // registration means the reset part, which asks for a reset captcha.
            if (pageAction == ACTION_REGISTER) {
                if (isMobile()) {
                    helper.sendMobileRegisterCode(account, captchaSentCallback);
                } else {
                    helper.sendMailRegisterCode(account, captchaSentCallback);
                }
            } else {
                helper.sendCaptchaForPasswordReset(account, captchaSentCallback);
            }
        } else if (v.equals(btnSignInRegister)) {
            // The registered account logs in by itself (automatic login): the helper finishes it
            showProgress();
            if (isMobile()) {
                helper.registerMobile(account, captcha, password);
            } else {
                helper.registerMail(account, captcha, password);
            }
        } else if (v.equals(btnSignInResetPassword)) {
            // Progress shows for registration, reset and logins, but not for captcha sends, which
            // answer only by a toast.
            showProgress();
            // Only the captcha and the new password go with the reset; the account field is not
            // passed.
            helper.resetPassword(captcha, password, passwordResetCallback);
        } else {
            showProgress();
            if (v.equals(btnSignInGuest)) {
                helper.loginAsGuest(this, true);
            } else if (v.equals(btnSignInLogin)) {
                helper.startEglsLogin(this, account, password, true);
            } else if (v.equals(btnSignInGoogle)) {
                helper.startGoogleLogin(this, true);
            } else if (v.equals(btnSignInFacebook)) {
                helper.startFacebookLogin(this, true);
            } else if (v.equals(btnSignInLine)) {
                helper.startLineLogin(this, true);
            } else if (v.equals(btnSignInQQ)) {
                helper.startQqLogin(this, true);
            } else if (v.equals(btnSignInWeChat)) {
                helper.startWeChatLogin(this, true);
            } else if (v.equals(btnSignInCR)) {
                helper.startCrunchyRollLogin(this, true);
            } else if (v.equals(btnSignInGamePlus)) {
                // The GamePlus user of this device
                helper.loginWithGamePlus(this, Settings.deviceSerialNumber + Settings.deviceUniqueNumber, true);
            }
        }
    }

    /**
     * A mobile number is typed in (with mobile sign-in on); getAccount puts the selected area code in front of it.
     */
    private boolean isMobile() {
        // With mobile sign-in off, a typed number is not treated as a mobile and goes to the
        // helper as typed, the same way a mail does.
        return AgreementState.isEnableMobileSignIn && FormatUtil.isPhoneNumber(etSignInAccount.getText().toString());
    }

    private String getAccount() {
        String account = etSignInAccount.getText().toString();
        if (isMobile()) {
            // Example: with area code 86 selected, the request gets "86" followed by
            // formatPhoneNumber's form of the typed number.
            return EglsPlatformHelper.getInstance().getAreaCode() + EglsPlatformHelper.getInstance().formatPhoneNumber(account);
        }
        return account;
    }

    private final OnSimpleActionCallback captchaSentCallback = new OnSimpleActionCallback() {
        @Override
        public void onAction(int result, String message) {
            // A result of 0 means the code was sent; any other result shows nothing here.
            if (result == 0) {
                Toast.makeText(EglsSignInActivity.this, R.string.egls_agp_signin_captcha_sent, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final OnSimpleActionCallback passwordResetCallback = new OnSimpleActionCallback() {
        @Override
        public void onAction(int result, String message) {
            if (result == 0) {
                Toast.makeText(EglsSignInActivity.this, R.string.egls_agp_signin_password_reset_done, Toast.LENGTH_SHORT).show();
                // Clears the new password before returning to the sign-in, so the user types it
                // again to log in.
                etSignInPassword.setText("");
                setAction(Action.UI.SIGN_IN_EGLS.ordinal());
            }
        }
    };

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        EglsTester.printDebug("EglsSignInActivity -> handleResultFromHelper(" + state + "," + requestCode + "," + responseCode + ")");
        // Progress is hidden on every reply, including successes that leave the page open.
        hideProgress();
        // Success needs both state 1 and the SUCCESS response; only the QUERY_ACCOUNT reply closes
        // the page, so a successful login stays on screen until that query answers.
        if (state == 1 && responseCode == Action.Response.SUCCESS.ordinal()) {
            if (requestCode == Action.Request.QUERY_ACCOUNT.ordinal()) {
                finish();
            }
        } else if (!FormatUtil.isEmpty(message)) {
            // A failure with an empty message shows no toast.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
