/*
 * Drives the sign-in and bind screens through the device stub with the game's commands. It checks
 * that each channel, once bound to a guest, logs in to that same uid. start sets the metadata and
 * starts the device. signIn logs out, opens sign-in, ticks the agreement boxes while they are
 * unaccepted, and taps a button. login reads the uid from the script reply, and bindsThenLogsIn
 * chains these steps. Tests that set static cancelForTest flags reset them in finally, so later
 * tests see normal logins.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.support.line.LINEHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Device;
import stubs.host.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A3 and the channel part of A6: each third-party channel binds to a guest from the bind screen
 * (1003), then logs in from the sign-in screen (1001) into that account; a cancel, a channel bound
 * elsewhere and the logout rule. CN area (WeChat, QQ) with CrunchyRoll on, so that every channel shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSignInTest {

    /**
     * Set by start and used by every helper; each test except the share test calls start first.
     */
    private Device device;

    private Device start() {
        // Area and CR sign-in are set before the device starts, so the start sees them.
        Device.meta("EGLS_PUBLISHMENT_AREA", "1");
        Device.meta("isEnableCRSignIn", "true");
        device = new Device().start();
        return device;
    }

    /** Logs out, opens the sign-in screen (the agreement first, once) and taps the button. */
    private void signIn(String script, String button) {
        // Logging out first lets each sign-in start from no session, whatever the test did before.
        device.play("1002@Logout_cb");
        device.play("1001@" + script + "@0");
        // The boxes are ticked only while the agreement is unaccepted: the first sign-in in a test
        // accepts it, and later ones go straight to the button.
        if (!AgreementState.isCheckedAgreement) {
            device.play("tap ib_checkrules_agreement_kr");
            device.play("tap ib_checkrules_policy_kr");
        }
        device.play("tap " + button);
    }

    /** The uid of a login script ("token|appId|uid|||"). */
    private String login(String script, String button) {
        signIn(script, button);
        // Limit -1 keeps trailing empty fields, e.g. "t|1001|42|||" splits into six parts with
        // data[1] "1001" and data[2] "42".
        String[] data = device.waitScript(script).split("\\|", -1);
        assertEquals("1001", data[1]);
        return data[2];
    }

    private void bindsThenLogsIn(String channel, String type) {
        start();
        // The guest's uid, which the later channel login must return.
        String guest = login("Guest_" + channel, "btn_signin_guest");
        device.play("1003@UC_cb");
        device.play("tap btn_bind_" + channel);
        // The bind has finished once the bind screen is no longer in front.
        device.waitFor("the bind", () -> !(device.front() instanceof EglsChannelBindActivity));
        assertEquals("bound", ShadowToast.getTextOfLatestToast());
        // Getting the guest's uid back proves the bind attached the channel to that account.
        assertEquals(guest, login("Login_" + channel, "btn_signin_" + channel));
        // The account's login type shows which channel signed in.
        assertEquals(type, EglsPlatformHelper.getInstance().getLastAccount().getLoginType());
    }

    @Test
    public void google() {
        bindsThenLogsIn("google", "2");
    }

    @Test
    public void facebook() {
        bindsThenLogsIn("facebook", "3");
    }

    @Test
    public void weChat() {
        bindsThenLogsIn("wechat", "4");
        assertTrue(EglsPlatformHelper.getInstance().getLastAccount().getAccount().startsWith("WeChat "));
    }

    @Test
    public void qq() {
        bindsThenLogsIn("qq", "5");
    }

    @Test
    public void crunchyRoll() {
        bindsThenLogsIn("cr", "6");
    }

    @Test
    public void line() {
        bindsThenLogsIn("line", "8");
    }

    @Test
    public void gamePlus() {
        start();
        login("GamePlus_login", "btn_signin_gameplus");
        assertEquals("9", EglsPlatformHelper.getInstance().getLastAccount().getLoginType());
    }

    @Test
    public void cancelledSignInStaysOnTheScreen() {
        start();
        // Both channels now cancel their sign-in.
        WXAPIFactory.cancelForTest = true;
        LineAuthenticationActivity.cancelForTest = true;
        try {
            signIn("Cancelled_login", "btn_signin_wechat");
            device.waitFor("the cancel", () -> "cancel".equals(ShadowToast.getTextOfLatestToast()));
            // Both cancels show the same text, so the count of toasts shows that the second
            // channel answered.
            int toasts = ShadowToast.shownToastCount();
            device.play("tap btn_signin_line");
            device.waitFor("LINE's answer", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("cancel", ShadowToast.getTextOfLatestToast());
            assertTrue(device.front() instanceof EglsSignInActivity);
            // A cancel sends no login script to the game.
            assertFalse(Engine.received().contains("script Cancelled_login"));
        } finally {
            WXAPIFactory.cancelForTest = false;
            LineAuthenticationActivity.cancelForTest = false;
        }
    }

    @Test
    public void channelBoundToAnotherAccountIsRefused() {
        start();
        // This account binds the channel first; the second account's bind of it must be refused.
        login("Guest_owner", "btn_signin_guest");
        device.play("1003@UC_cb");
        device.play("tap btn_bind_google");
        login("GamePlus_other", "btn_signin_gameplus");
        device.play("1003@UC_cb");
        device.play("tap btn_bind_google");
        // The expected text comes from the app's resources, so it matches whatever language is
        // active.
        String tip = Device.app().getString(com.norlavex.platform.R.string.egls_agp_sys_tip_31);
        device.waitFor("the refusal", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(device.front() instanceof EglsChannelBindActivity);
    }

    @Test
    public void logoutMakesTheNextLoginAskAgain() {
        start();
        login("Facebook_first", "btn_signin_facebook");
        // the session is kept: without the logout a cancelling login screen would not be asked
        LoginManager.cancelForTest = true;
        try {
            // signIn logs out first, so the login screen is asked again and cancels.
            signIn("Facebook_again", "btn_signin_facebook");
            device.waitFor("the cancel", () -> "cancel".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(Engine.received().contains("script Facebook_again"));
        } finally {
            LoginManager.cancelForTest = false;
        }
    }

    @Test
    public void lineShareKeepsTheSpaces() {
        // A plain activity is enough here, since the share needs no started game.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registers the package so the package manager reports it installed.
        shadowOf(activity.getPackageManager()).installPackage(line);
        LINEHelper.getInstance().shareText(activity, "see you", null);
        // The space must be sent as %20, not +.
        assertEquals("line://msg/text/see%20you", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
