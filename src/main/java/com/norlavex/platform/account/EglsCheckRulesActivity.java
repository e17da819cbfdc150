/*
 * Shows the terms screen and records the user's consent in the static AgreementState flags.
 * changeUI picks one of two layouts: a plain agreement text with agree and disagree buttons, or a
 * KR layout with separate agreement and policy toggles, used for a KR publishment or when CR
 * sign-in is enabled. Full consent opens EglsSignInActivity, tracks an event, reports true to the
 * SDK action handler and closes; closing or disagreeing reports false. The refresh methods rewrite
 * the shown texts from Settings, and the short-text branches of onClick ask EglsPlatformHelper to
 * load them.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;

public class EglsCheckRulesActivity extends EglsBaseActivity implements View.OnClickListener {

    private ImageButton ibCheckRulesClose;

    /**
     * Views of the standard layout, shown only when neither KR publishment nor CR sign-in applies.
     */
    private Group gCheckRules;
    private TextView tvCheckRulesAgreement;
    private Button btnCheckRulesDisagree;
    private Button btnCheckRulesAgree;

    /**
     * Views of the KR layout; each image button toggles one consent flag.
     */
    private Group gCheckRulesKR;
    private ImageButton ibCheckRulesAgreementKR;
    private TextView tvCheckRulesAgreementKR;
    private ImageButton ibCheckRulesPolicyKR;
    private TextView tvCheckRulesPolicyKR;
    private TextView tvCheckRulesFooterKR;

    @Override
    protected void handleResultFromHelper(int operationType, int resultCode, int errorCode, String errorMsg) {
        // Empty
    }

    @Override
    protected void initData() {
        // Empty
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_checkrules_layout);

        ibCheckRulesClose = findViewById(R.id.ib_checkrules_close);

        gCheckRules = findViewById(R.id.g_checkrules);
        tvCheckRulesAgreement = findViewById(R.id.tv_checkrules_agreement);
        btnCheckRulesDisagree = findViewById(R.id.btn_checkrules_disagree);
        btnCheckRulesAgree = findViewById(R.id.btn_checkrules_agree);

        gCheckRulesKR = findViewById(R.id.g_checkrules_kr);
        ibCheckRulesAgreementKR = findViewById(R.id.ib_checkrules_agreement_kr);
        tvCheckRulesAgreementKR = findViewById(R.id.tv_checkrules_agreement_kr);
        ibCheckRulesPolicyKR = findViewById(R.id.ib_checkrules_policy_kr);
        tvCheckRulesPolicyKR = findViewById(R.id.tv_checkrules_policy_kr);
        tvCheckRulesFooterKR = findViewById(R.id.tv_checkrules_footer_kr);
    }

    @Override
    protected void changeUI(View currentView) {
        // The close button is wired in both layouts.
        ibCheckRulesClose.setOnClickListener(this);

        // The negation of the KR condition used in onPressCross and the refresh methods, so all of
        // them agree on which views are live.
        if (!EglsSupport.getInstance().isKRPublishment() && !AgreementState.isEnableCRSignIn) {
            gCheckRules.setVisibility(View.VISIBLE);

            tvCheckRulesAgreement.setText(Settings.agreementText);
            tvCheckRulesAgreement.setMovementMethod(ScrollingMovementMethod.getInstance());

            btnCheckRulesDisagree.setOnClickListener(this);

            btnCheckRulesAgree.setOnClickListener(this);
        } else {
            gCheckRulesKR.setVisibility(View.VISIBLE);

            ibCheckRulesAgreementKR.setOnClickListener(this);

            tvCheckRulesAgreementKR.setText(Settings.agreementText);
            tvCheckRulesAgreementKR.setMovementMethod(ScrollingMovementMethod.getInstance());

            ibCheckRulesPolicyKR.setOnClickListener(this);

            tvCheckRulesPolicyKR.setText(Settings.policyText);
            tvCheckRulesPolicyKR.setMovementMethod(ScrollingMovementMethod.getInstance());

            // The footer is hidden when CR sign-in is enabled and shown for a plain KR
            // publishment.
            if (AgreementState.isEnableCRSignIn) {
                tvCheckRulesFooterKR.setVisibility(View.GONE);
            } else {
                tvCheckRulesFooterKR.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPressCross(boolean backgroundIsClicked) {
        if (EglsSupport.getInstance().isKRPublishment() || AgreementState.isEnableCRSignIn) {
            // In the KR layout a half-finished consent is not kept: unless both flags are true,
            // both are reset, so one ticked box does not survive closing.
            if (!AgreementState.isCheckedAgreement || !AgreementState.isCheckedPolicy) {
                AgreementState.isCheckedAgreement = false;
                AgreementState.isCheckedPolicy = false;
            }
        }
        // A background tap only performs the reset above; the screen stays open and no result is
        // reported.
        if (!backgroundIsClicked) {
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(false);
            }
            finish();
        }
    }

    public void refreshAgreement() {
        if (EglsSupport.getInstance().isKRPublishment() || AgreementState.isEnableCRSignIn) {
            // The null check covers calls made before initViews has bound the views.
            if (tvCheckRulesAgreementKR != null) {
                EglsTester.printDebug("EglsCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreementKR.setText(Settings.agreementText);
            }
        } else {
            if (tvCheckRulesAgreement != null) {
                EglsTester.printDebug("EglsCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreement.setText(Settings.agreementText);
            }
        }
    }

    public void refreshOperationPolicy() {
        // The policy text exists only in the KR layout, so the standard layout has nothing to
        // refresh.
        if ((EglsSupport.getInstance().isKRPublishment() || AgreementState.isEnableCRSignIn) && tvCheckRulesPolicyKR != null) {
            EglsTester.printDebug("EglsCheckRulesActivity -> refreshOperationPolicy()");
            tvCheckRulesPolicyKR.setText(Settings.policyText);
        }
    }

    /**
     * Opens sign-in first, then tracks, notifies the handler with true and finishes this screen
     * last.
     */
    private void goIndex() {
        startActivity(new Intent(this, EglsSignInActivity.class));
        EglsTracker.trackEventCustom("event_terms_agree", null);
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(true);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibCheckRulesClose)) {
            onPressCross(false);
        } else if (v.equals(btnCheckRulesAgree)) {
            // The standard layout sets only the agreement flag; isCheckedPolicy is left as it was.
            AgreementState.isCheckedAgreement = true;
            goIndex();
        } else if (v.equals(btnCheckRulesDisagree)) {
            // Disagree clears the flag, then closes like the close button, which reports false and
            // finishes.
            AgreementState.isCheckedAgreement = false;
            onPressCross(false);
        } else if (v.equals(ibCheckRulesAgreementKR)) {
            // Text longer than 100 characters counts as loaded. A shorter or empty text makes the
            // tap request a load instead, and the flag and image stay unchanged.
            if (Settings.agreementText.length() > 100) {
                if (AgreementState.isCheckedAgreement) {
                    AgreementState.isCheckedAgreement = false;
                    // The image follows the flag: kr_74 when unchecked, kr_40 when checked.
                    ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_74);
                } else {
                    AgreementState.isCheckedAgreement = true;
                    ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_40);
                }
                // Sign-in starts as soon as both flags are true, whichever box was ticked last;
                // for example, with the policy already ticked, tapping the agreement sets it true
                // and calls goIndex.
                if (AgreementState.isCheckedAgreement && AgreementState.isCheckedPolicy) {
                    goIndex();
                }
            } else {
                EglsPlatformHelper.getInstance().loadAgreement();
            }
        } else if (v.equals(ibCheckRulesPolicyKR)) {
            // Same as the agreement branch, for the policy flag, its text and its loader.
            if (Settings.policyText.length() > 100) {
                if (AgreementState.isCheckedPolicy) {
                    AgreementState.isCheckedPolicy = false;
                    ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_74);
                } else {
                    AgreementState.isCheckedPolicy = true;
                    ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_40);
                }
                if (AgreementState.isCheckedAgreement && AgreementState.isCheckedPolicy) {
                    goIndex();
                }
            } else {
                EglsPlatformHelper.getInstance().loadPolicy();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
