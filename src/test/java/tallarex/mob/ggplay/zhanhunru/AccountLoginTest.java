package tallarex.mob.ggplay.zhanhunru;

import android.database.Cursor;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;
import com.tendcloud.tenddata.TDGAAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A1 login (agreement, guest, replay), A4 logout, A5 enter game, float menu, user center, switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void guestLoginThenReplayLogoutAndSwitch() {
        Device device = new Device().start();
        device.waitFor("the profile", () -> !FormatUtil.isEmpty(Settings.passportUrl));

        // A1: the agreement comes first; disagreeing closes it without a login
        device.play("1001@Login_a@0");
        assertTrue(device.front() instanceof EglsCheckRulesActivity);
        device.play("tap btn_checkrules_disagree");
        assertTrue(device.front() instanceof MainActivity);
        assertFalse(AgreementState.isCheckedAgreement);

        // agree, then the guest: the login script "token|appId|uid|||", the account saved as latest
        device.play("1001@Login_a@0");
        device.play("tap btn_checkrules_agree");
        assertTrue(device.front() instanceof EglsSignInActivity);
        device.play("tap btn_signin_guest");
        String[] login = device.waitScript("Login_a").split("\\|", -1);
        assertEquals(6, login.length);
        assertEquals("1001", login[1]);
        device.waitFor("the sign-in page closes", () -> device.front() instanceof MainActivity);
        // the helper finished the page's login: AppsFlyer and TalkingData have the account
        assertTrue(AppsFlyerLib.EVENTS.contains("setCustomerUserId " + login[2]));
        assertTrue(TDGAAccount.EVENTS.contains("setAccount " + login[2]));
        AccountDatabase db = new AccountDatabase(Device.app());
        Cursor cursor = db.queryAccounts();
        assertTrue(cursor.moveToFirst());
        assertEquals("0", cursor.getString(cursor.getColumnIndex("account_type")));
        assertEquals(login[2], cursor.getString(cursor.getColumnIndex("egls_uid")));
        cursor.close();
        db.close();

        // a later 1001 logs that account in again without the screens
        device.play("1001@Login_b@0");
        assertEquals(login[2], device.waitScript("Login_b").split("\\|")[2]);
        assertTrue(device.front() instanceof MainActivity);

        // A5: entering the game shows the float menu; 1005 hides and shows it; it opens the user center
        device.play("1011@");
        assertTrue(device.view("btn_float_menu").isShown());
        device.play("1005@false");
        assertNull(device.front().findViewById(com.norlavex.platform.R.id.btn_float_menu));
        device.play("1005@true");
        device.play("tap btn_float_menu");
        assertTrue(device.front() instanceof EglsChannelBindActivity);
        device.play("back");
        device.play("1003@");
        assertTrue(device.front() instanceof EglsChannelBindActivity);
        device.play("tap btn_bind_close");

        // A4: logout; the next login asks on the sign-in page
        device.play("1002@");
        assertTrue(EglsPlatformHelper.getInstance().isPaused());
        device.play("1001@Login_c@0");
        assertTrue(device.front() instanceof EglsSignInActivity);
        device.play("tap btn_signin_close");
        assertTrue(device.front() instanceof MainActivity);

        // A5: switch: logout, then the sign-in page
        device.play("1004@");
        assertTrue(device.front() instanceof EglsSignInActivity);
        assertEquals(View.VISIBLE, device.view("btn_signin_guest").getVisibility());
    }
}
