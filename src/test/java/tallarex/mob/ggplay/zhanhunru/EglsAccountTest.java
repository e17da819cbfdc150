package tallarex.mob.ggplay.zhanhunru;

import com.norlavex.platform.components.AgreementState;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubs.host.Device;
import stubs.host.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A2 Egls account: register by mobile with the captcha, wrong password, change, reset; A4 expired login. */
@RunWith(RobolectricTestRunner.class)
public class EglsAccountTest {

    /** The server stand-in's captcha for an id (eglsnative.c, top). */
    static String captcha(String id) {
        int h = 0x811c9dc5;
        for (byte b : id.getBytes(StandardCharsets.UTF_8)) h = (h ^ (b & 0xff)) * 16777619;
        return String.format("%06d", Integer.toUnsignedLong(h) % 1000000);
    }

    private static int count(String script) {
        int n = 0;
        for (String l : Engine.received().split("\n")) if (l.startsWith("script " + script + " ")) n++;
        return n;
    }

    @Test
    public void registerLoginChangeExpireReset() {
        AgreementState.isEnableMobileSignIn = true;
        AgreementState.isCheckedAgreement = true;
        Device device = new Device().start();
        device.waitFor("the profile", () -> !FormatUtil.isEmpty(Settings.passportUrl));

        // register a mobile (area code 00886 in front) with the captcha: it logs in
        device.play("1001@Login_r@0");
        device.play("tap btn_signin_to_register");
        device.play("type et_signin_account 912345678");
        device.play("tap btn_signin_send_captcha");
        device.play("type et_signin_captcha " + captcha("008860912345678"));
        device.play("type et_signin_password pw1");
        device.play("tap btn_signin_register");
        String uid = device.waitScript("Login_r").split("\\|")[2];
        device.waitFor("one login", () -> count("Login_r") == 1);

        // a wrong password is refused on the screen, with no login script; the right one logs in
        device.play("1004@");
        device.play("type et_signin_account 912345678");
        device.play("type et_signin_password wrong");
        device.play("tap btn_signin_login");
        device.waitFor("the refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("Login_r"));
        device.play("type et_signin_password pw1");
        device.play("tap btn_signin_login");
        device.waitFor("the second login", () -> count("Login_r") == 2);

        // change the password in the user center: the next login sends the new one
        device.play("1003@");
        device.play("type et_bind_old_password pw1");
        device.play("type et_bind_new_password pw2");
        device.play("tap btn_bind_change_password");
        device.waitFor("the change", () -> "password changed".equals(ShadowToast.getTextOfLatestToast()));
        device.play("back");
        device.play("1001@Login_r@0");
        device.waitFor("the third login", () -> count("Login_r") == 3);

        // A4: the server refuses the old password as expired: token failure, the game's logout script
        device.play("1004@");
        device.play("type et_signin_account 912345678");
        device.play("type et_signin_password pw1");
        device.play("tap btn_signin_login");
        assertEquals("0|0", device.waitScript("Channel_logout_callback"));

        // reset the password with the captcha, then log in with the new one
        device.play("tap btn_signin_to_reset_password");
        device.play("tap btn_signin_send_captcha");
        device.play("type et_signin_captcha " + captcha("008860912345678"));
        device.play("type et_signin_password pw3");
        device.play("tap btn_signin_reset_password");
        device.waitFor("the reset", () -> device.view("btn_signin_login").isShown());
        device.play("type et_signin_password pw3");
        device.play("tap btn_signin_login");
        device.waitFor("the fourth login", () -> count("Login_r") == 4);
        assertEquals(uid, device.waitScript("Login_r").split("\\|")[2]);
    }
}
