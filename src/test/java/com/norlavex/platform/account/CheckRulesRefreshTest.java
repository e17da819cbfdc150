/*
 * Checks that with CR sign-in on, the sign-in command opens the check-rules screen with both text
 * boxes, and that loading the agreement and policy later replaces the text in both.
 */
package com.norlavex.platform.account;

import android.widget.TextView;

import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Device;

import static org.junit.Assert.assertTrue;

/** S3: with CR sign-in outside KR the two-box layout shows, and the loaded texts refresh it. */
@RunWith(RobolectricTestRunner.class)
public class CheckRulesRefreshTest {

    @Test
    public void crSignInRefreshesBothTexts() {
        Device device = new Device().start();
        // A non-empty passport URL shows that the profile has loaded.
        device.waitFor("the profile", () -> !FormatUtil.isEmpty(Settings.passportUrl));
        device.settle();
        // CR sign-in on, after the platform's init has set its flags
        AgreementState.isEnableCRSignIn = true;
        // Placeholder texts, so the waits below pass only once the loaded texts reach the screen.
        Settings.agreementText = "loading";
        Settings.policyText = "loading";
        device.play("1001@Login_cr@0");
        assertTrue(device.front() instanceof EglsCheckRulesActivity);
        TextView agreement = (TextView) device.view("tv_checkrules_agreement_kr");
        TextView policy = (TextView) device.view("tv_checkrules_policy_kr");
        // The views are looked up before loading, so the waits check that the open screen
        // refreshes rather than getting the texts when it is built.
        EglsPlatformHelper.getInstance().loadAgreement();
        EglsPlatformHelper.getInstance().loadPolicy();
        device.waitFor("the agreement", () -> agreement.getText().toString().startsWith("EGLS User Agreement"));
        device.waitFor("the policy", () -> policy.getText().toString().startsWith("EGLS Privacy Policy"));
    }
}
