/*
 * Drives EglsPlatformHelper and EglsNative.handleNativeMessage on a started Device and checks how
 * server replies reach the game's SDKActionHandler. A recording proxy logs each handler call as
 * its method name followed by Arrays.toString of its arguments, then forwards the call.
 * recordHandler runs only after the profile has loaded, so it wraps the handler in place at that
 * point. The login test depends on order: each reply step reads the calls list that earlier steps
 * filled. The bind test logs a guest in before binding a mail, and the version test needs no
 * device.
 */
package com.norlavex.platform.components;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.utils.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** handleResultFromPlatform's routing of the server's replies; S4 mobile/mail bind arguments; S6 isOverVersion. */
@RunWith(RobolectricTestRunner.class)
public class ReplyRoutingTest {

    /**
     * Entries look like onHandleLogin[2, null, null, 1, null, message]. A CopyOnWriteArrayList
     * lets waitFor lambdas and streams iterate it while an append happens, without a concurrent
     * modification failure.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Records the handler's calls, then hands them on to MainActivity's handler. */
    private void recordHandler() {
        // The current handler is captured before it is replaced, so the proxy can forward to it.
        // Calling this twice would wrap the first proxy and record each call twice.
        final SDKActionHandler game = EglsSupport.getInstance().getSDKActionHandler();
        EglsSupport.getInstance().setSDKActionHandler((SDKActionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SDKActionHandler.class}, (p, m, args) -> {
                    // Arrays.toString(null) gives "null", so a call with no arguments is recorded
                    // as, for example, onHandleTokenFailurenull, the form asserted later.
                    calls.add(m.getName() + Arrays.toString(args));
                    // Forwarding keeps the game's own handling running and returns its result to
                    // the caller.
                    return m.invoke(game, args);
                }));
    }

    private static String tip5() {
        // Read from the app resources at call time, so the assertions follow whatever text the
        // resources hold.
        return Device.app().getString(R.string.egls_agp_sys_tip_5);
    }

    @Test
    public void loginRepliesAndNetworkFailures() {
        Device device = new Device().start();
        device.waitFor("the profile", () -> !FormatUtil.isEmpty(Settings.passportUrl));
        recordHandler();
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        // The ordinal of the LOGIN request is passed as handleNativeMessage's second argument to
        // mark a reply as a login reply.
        int login = Action.Request.LOGIN.ordinal();

        // AUTHENTICATION_FAIL: login error for the EGLS channel "1" with the server's message
        helper.startEglsLogin(device.front(), "nobody@example.com", "pw", true);
        device.waitFor("the refusal", () -> calls.contains("onHandleLogin[2, null, null, 1, null, account not found]"));

        // network failure (state 0 or 2) during an automatic login: login error with tip 5, once
        EglsNative.handleNativeMessage(0, login, 0, null);
        device.settle();
        assertTrue(calls.contains("onHandleLogin[2, null, null, 1, null, " + tip5() + "]"));
        // n holds the size so the state-2 failure sent next can be shown to add no call, which
        // means the tip is given once.
        int n = calls.size();
        EglsNative.handleNativeMessage(2, login, 0, null);
        device.settle();
        assertEquals(n, calls.size());
        // A fresh login must end in exactly one more call (n + 1) before the quick-login failure
        // is sent.
        helper.startEglsLogin(device.front(), "nobody@example.com", "pw", true);
        device.waitFor("the second refusal", () -> calls.size() == n + 1);
        EglsNative.handleNativeMessage(2, Action.Request.LOGIN_QUICK.ordinal(), 0, null);
        device.settle();
        // Same tip as the plain login failure, but the fourth argument is 0 instead of 1.
        assertTrue(calls.contains("onHandleLogin[2, null, null, 0, null, " + tip5() + "]"));

        // LOGIN_FAIL: token failure, the login paused and the game's logout script
        EglsNative.handleNativeMessage(1, login, Action.Response.LOGIN_FAIL.ordinal(), "expired");
        // waitScript blocks until the game receives Channel_logout_callback, so the token-failure
        // and pause checks run after the logout.
        assertEquals("0|0", device.waitScript("Channel_logout_callback"));
        assertTrue(calls.contains("onHandleTokenFailurenull"));
        assertTrue(helper.isPaused());

        // SUCCESS: the guest logs in, the game gets the session of the account query
        helper.loginAsGuest(device.front(), true);
        device.waitFor("the login", () -> calls.stream().anyMatch(c -> c.startsWith("onHandleLogin[0, ")));
        assertFalse(helper.isPaused());
        // The guest's openId must equal the natively held user id, which ties the helper's account
        // to the native session.
        assertEquals(EglsNative.getUserId(), helper.getLastAccount().getOpenId());
    }

    /** S4: channelAuth sends (mobile or mail, password, captcha) in the native order. */
    @Test
    public void channelAuthBindsAMail() {
        Device device = new Device().start();
        device.waitFor("the profile", () -> !FormatUtil.isEmpty(Settings.passportUrl));
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        helper.loginAsGuest(device.front(), true);
        device.waitFor("the login", () -> helper.getLastAccount() != null && EglsNative.isHaveUserRecord());
        // The bind code is requested for the same mail that channelAuth then binds with the
        // captcha.
        helper.sendMailBindCode("auth@example.com", null);
        device.settle();
        // Computes the six-digit captcha the server expects for this mail, the same way as
        // EglsAccountTest.captcha. Each UTF-8 byte is XORed into h, which is then multiplied with
        // 32-bit wraparound. The result is read as unsigned, reduced modulo 1000000 and
        // zero-padded, so a remainder of 42 becomes 000042.
        int h = 0x811c9dc5;
        for (byte b : "auth@example.com".getBytes(StandardCharsets.UTF_8)) h = (h ^ (b & 0xff)) * 16777619;
        // false makes this bind a mail, as the isMultiBindMail wait shows. The arguments follow
        // the order mail, password, captcha.
        helper.channelAuth(false, "auth@example.com", "pw", String.format("%06d", Integer.toUnsignedLong(h) % 1000000));
        device.waitFor("the bind", EglsNative::isMultiBindMail);
        assertEquals("auth@example.com", EglsNative.getUserMail());
    }

    /** S6: versions up to 4.8 count, the minor only under major 4. */
    @Test
    public void overVersion() {
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        // Majors below 4 pass whatever their minor is, as 3.9 and 2.10 show. 4.9 fails on its
        // minor and 5.0 fails on its major.
        assertTrue(helper.isOverVersion("4.8"));
        assertTrue(helper.isOverVersion("3.9"));
        assertTrue(helper.isOverVersion("2.10"));
        assertFalse(helper.isOverVersion("4.9"));
        assertFalse(helper.isOverVersion("5.0"));
    }
}
