package com.norlavex.platform.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.FormatUtil;

/**
 * EglsChannelBindActivity
 * <p>
 * The user center: binds a third-party channel to the account of the last login, binds a mobile
 * or mail with a captcha (or, when one is bound already, rebinds it to a new one), and changes the
 * password of an EGLS account. The game hears the binds through onHandleChannelBind; the page
 * shows each reply and closes after a bind. A new password or a rebound id goes into the last
 * account and its saved row, which the next login sends.
 */
public class EglsChannelBindActivity extends EglsBaseActivity implements View.OnClickListener {

    /** A request of this page waits for its reply. */
    private boolean requestPending = false;
    /** The new mobile or mail of a rebind that waits for its reply. */
    private String rebindAccount = null;

    private Button btnBindClose;
    private Button btnBindGoogle;
    private Button btnBindFacebook;
    private Button btnBindLine;
    private Button btnBindQQ;
    private Button btnBindWeChat;
    private Button btnBindCR;
    private EditText etBindAccount;
    private EditText etBindCaptcha;
    private EditText etBindPassword;
    private Button btnBindSendCaptcha;
    private Button btnBindSubmit;
    private EditText etBindOldPassword;
    private EditText etBindNewPassword;
    private Button btnBindChangePassword;

    @Override
    protected void initData() {
        // Empty
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_bind_layout);

        btnBindClose = findViewById(R.id.btn_bind_close);
        btnBindGoogle = findViewById(R.id.btn_bind_google);
        btnBindFacebook = findViewById(R.id.btn_bind_facebook);
        btnBindLine = findViewById(R.id.btn_bind_line);
        btnBindQQ = findViewById(R.id.btn_bind_qq);
        btnBindWeChat = findViewById(R.id.btn_bind_wechat);
        btnBindCR = findViewById(R.id.btn_bind_cr);
        etBindAccount = findViewById(R.id.et_bind_account);
        etBindCaptcha = findViewById(R.id.et_bind_captcha);
        etBindPassword = findViewById(R.id.et_bind_password);
        btnBindSendCaptcha = findViewById(R.id.btn_bind_send_captcha);
        btnBindSubmit = findViewById(R.id.btn_bind_submit);
        etBindOldPassword = findViewById(R.id.et_bind_old_password);
        etBindNewPassword = findViewById(R.id.et_bind_new_password);
        btnBindChangePassword = findViewById(R.id.btn_bind_change_password);
        btnBindGoogle.setText(getString(R.string.egls_agp_bind_channel, getString(R.string.egls_agp_text_google)));
        btnBindFacebook.setText(getString(R.string.egls_agp_bind_channel, getString(R.string.egls_agp_text_facebook)));
        btnBindLine.setText(getString(R.string.egls_agp_bind_channel, getString(R.string.egls_agp_text_line)));
        btnBindQQ.setText(getString(R.string.egls_agp_bind_channel, getString(R.string.egls_agp_text_qq)));
        btnBindWeChat.setText(getString(R.string.egls_agp_bind_channel, getString(R.string.egls_agp_text_wechat)));
        btnBindCR.setText(getString(R.string.egls_agp_bind_channel, getString(R.string.egls_agp_text_cr)));
        for (Button button : new Button[]{
                btnBindClose, btnBindGoogle, btnBindFacebook, btnBindLine, btnBindQQ, btnBindWeChat, btnBindCR,
                btnBindSendCaptcha, btnBindSubmit, btnBindChangePassword}) {
            button.setOnClickListener(this);
        }
    }

    /**
     * A channel is offered when it is enabled and, in multi-bind, not bound yet. In single-bind
     * mode EglsPlatformHelper opens this page for a guest only.
     */
    @Override
    protected void changeUI(View currentView) {
        boolean isMulti = AgreementState.isMultiBind();
        show(btnBindGoogle, AgreementState.isEnableGoogleSignIn && (!isMulti || !EglsNative.isMultiBindGoogle()));
        show(btnBindFacebook, AgreementState.isEnableFacebookSignIn && (!isMulti || !EglsNative.isMultiBindFacebook()));
        show(btnBindLine, AgreementState.isEnableLineSignIn && (!isMulti || !EglsNative.isMultiBindLINE()));
        show(btnBindQQ, AgreementState.isEnableQQSignIn && (!isMulti || !EglsNative.isMultiBindQQ()));
        show(btnBindWeChat, AgreementState.isEnableWeChatSignIn && (!isMulti || !EglsNative.isMultiBindWechat()));
        show(btnBindCR, AgreementState.isEnableCRSignIn && (!isMulti || !EglsNative.isMultiBindCR()));
        boolean isEgls = AgreementState.isEnableEglsSignIn;
        show(etBindAccount, isEgls);
        show(etBindCaptcha, isEgls);
        show(etBindPassword, isEgls);
        show(btnBindSendCaptcha, isEgls);
        show(btnBindSubmit, isEgls);
        AccountInfo lastAccount = EglsPlatformHelper.getInstance().getLastAccount();
        boolean isEglsAccount = lastAccount != null && lastAccount.isLoginType1();
        show(etBindOldPassword, isEglsAccount);
        show(etBindNewPassword, isEglsAccount);
        show(btnBindChangePassword, isEglsAccount);
    }

    @Override
    protected void onPressCross(boolean backgroundIsClicked) {
        if (!backgroundIsClicked) {
            finish();
        }
    }

    /**
     * A mobile number, not a mail, is typed in; getAccount puts the selected area code in front of it.
     */
    private boolean isMobile() {
        return FormatUtil.isPhoneNumber(etBindAccount.getText().toString());
    }

    private String getAccount() {
        String account = etBindAccount.getText().toString();
        if (isMobile()) {
            return EglsPlatformHelper.getInstance().getAreaCode() + EglsPlatformHelper.getInstance().formatPhoneNumber(account);
        }
        return account;
    }

    /**
     * A mobile or mail of this kind is bound already: the new one is rebound instead.
     */
    private boolean isRebind() {
        return isMobile() ? EglsNative.isMultiBindMobile() : EglsNative.isMultiBindMail();
    }

    @Override
    public void onClick(View v) {
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        if (v.equals(btnBindClose)) {
            onPressCross(false);
            return;
        }
        requestPending = true;
        if (v.equals(btnBindSendCaptcha)) {
            if (isRebind()) {
                helper.sendCaptchaForRebind(getAccount());
            } else if (isMobile()) {
                helper.sendMobileBindCode(getAccount(), null);
            } else {
                helper.sendMailBindCode(getAccount(), null);
            }
            return;
        }
        showProgress();
        if (v.equals(btnBindSubmit)) {
            String captcha = etBindCaptcha.getText().toString();
            if (isRebind()) {
                rebindAccount = getAccount();
                helper.rebind(isMobile(), rebindAccount, captcha);
            } else if (isMobile()) {
                helper.bindMobileAccount(getAccount(), captcha, etBindPassword.getText().toString());
            } else {
                helper.bindMailAccount(getAccount(), captcha, etBindPassword.getText().toString());
            }
        } else if (v.equals(btnBindChangePassword)) {
            helper.changePassword(etBindOldPassword.getText().toString(), etBindNewPassword.getText().toString(), passwordChangeCallback);
        } else if (v.equals(btnBindGoogle)) {
            helper.loginWithGoogle(this);
        } else if (v.equals(btnBindFacebook)) {
            helper.loginWithFacebook(this);
        } else if (v.equals(btnBindLine)) {
            helper.loginWithLine(this);
        } else if (v.equals(btnBindQQ)) {
            helper.loginWithQQ(this);
        } else if (v.equals(btnBindWeChat)) {
            helper.loginWithWeChat(this);
        } else if (v.equals(btnBindCR)) {
            helper.loginWithCrunchyRoll(this);
        }
    }

    private final OnSimpleActionCallback passwordChangeCallback = new OnSimpleActionCallback() {
        @Override
        public void onAction(int result, String message) {
            if (result == 0) {
                EglsPlatformHelper.getInstance().getLastAccount().setEncryptedToken(etBindNewPassword.getText().toString(), true);
                saveLastAccount();
            }
        }
    };

    /**
     * Saves the last account again in place of its row (a row's key is the passport).
     */
    private void saveLastAccount() {
        AccountInfo lastAccount = EglsPlatformHelper.getInstance().getLastAccount();
        AccountDatabase accountDatabase = new AccountDatabase(this);
        accountDatabase.removeAccount(lastAccount.getPassport());
        accountDatabase.saveAccount(lastAccount);
        accountDatabase.close();
    }

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        EglsTester.printDebug("EglsChannelBindActivity -> handleResultFromHelper(" + state + "," + requestCode + "," + responseCode + ")");
        hideProgress();
        if (!requestPending) {
            return;
        }
        requestPending = false;
        boolean isSuccess = state == 1 && responseCode == Action.Response.SUCCESS.ordinal();
        Toast.makeText(this, FormatUtil.isEmpty(message) ? getString(isSuccess ? R.string.egls_agp_bind_done : R.string.egls_agp_bind_failed) : message,
                Toast.LENGTH_SHORT).show();
        if (isSuccess && rebindAccount != null) {
            EglsPlatformHelper.getInstance().getLastAccount().setEncryptedAccount(rebindAccount, true);
            saveLastAccount();
        }
        rebindAccount = null;
        // BIND_MOBILE, BIND_MAIL and BIND_THIRD_*: the bind is done
        // (a rebind answers with a request code no Action.Request has)
        if (isSuccess && requestCode < Action.Request.values().length && Action.Request.values()[requestCode].name().startsWith("BIND_")) {
            finish();
        }
    }
}
