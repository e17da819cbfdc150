/*
 * Logs in a guest with fast login, then runs three binds through the user-center screens: a mail,
 * a mobile, and a new mail that replaces the first. Along the way it checks the keep-alive
 * broadcast, the native bind flags, the stored account type and the toast. At the end it confirms
 * that a normal login returns the same uid as the fast login did.
 */
package tallarex.mob.ggplay.zhanhunru;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A7 keep-alive after a (fast) login; A6 the user center binds a mail, a mobile, and rebinds. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Test
    public void keepAliveThenBindings() {
        // The receiver appends to this list while waitFor conditions read it, and a copy-on-write
        // list gives each read a consistent snapshot.
        final List<String> replies = new CopyOnWriteArrayList<>();
        // Set before the start, so that the app's start already sees the agreement as checked.
        AgreementState.isCheckedAgreement = true;
        Device device = new Device().start();
        // Commands are played only after the profile has filled Settings.passportUrl.
        device.waitFor("the profile", () -> !FormatUtil.isEmpty(Settings.passportUrl));
        Device.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("com.norlavex.support.RECEIVER"), Context.RECEIVER_NOT_EXPORTED);

        // fast login (mode 1): the guest logs in without the screens, the keep-alive starts with it
        device.play("1001@Login_k@1");
        // The script data is split on "|", and the third field is kept as the uid to compare after
        // the rebind.
        String uid = device.waitScript("Login_k").split("\\|")[2];
        device.waitFor("the keep-alive", () -> replies.contains("alive"));

        // bind a mail with its captcha: the guest becomes that account, stored once encoded
        device.play("1003@");
        device.play("type et_bind_account bind@example.com");
        device.play("tap btn_bind_send_captcha");
        device.play("type et_bind_captcha " + EglsAccountTest.captcha("bind@example.com"));
        device.play("type et_bind_password pw");
        device.play("tap btn_bind_submit");
        // The mail bind counts as done once the bind screen is no longer in front.
        device.waitFor("the bind", () -> !(device.front() instanceof EglsChannelBindActivity));
        assertTrue(EglsNative.isMultiBindMail());
        AccountInfo last = EglsPlatformHelper.getInstance().getLastAccount();
        assertEquals("1", last.getLoginType());
        assertEquals("bind@example.com", last.getEmailForDisplay(false, "none"));
        AccountDatabase db = new AccountDatabase(Device.app());
        Cursor cursor = db.queryAccounts();
        // moveToFirst is true only if the database holds at least one account row, and that row
        // must carry account type "1" like the last account in memory.
        assertTrue(cursor.moveToFirst());
        assertEquals("1", cursor.getString(cursor.getColumnIndex("account_type")));
        cursor.close();
        db.close();

        // bind a mobile, then rebind the mail: the next login sends the new mail
        device.play("1003@");
        device.play("type et_bind_account 0911111111");
        device.play("tap btn_bind_send_captcha");
        device.play("type et_bind_captcha " + EglsAccountTest.captcha("0911111111"));
        device.play("type et_bind_password pw");
        device.play("tap btn_bind_submit");
        device.waitFor("the mobile bind", EglsNative::isMultiBindMobile);
        device.play("1003@");
        device.play("type et_bind_account rebound@example.com");
        device.play("tap btn_bind_send_captcha");
        device.play("type et_bind_captcha " + EglsAccountTest.captcha("rebound@example.com"));
        // The rebind sends only the new mail and its captcha, with no password typed.
        device.play("tap btn_bind_submit");
        device.waitFor("the rebind", () -> "rebound".equals(ShadowToast.getTextOfLatestToast()));
        device.play("1001@Login_n@0");
        // Login mode 0 must return the uid from the fast login, so the account behind the guest
        // has not changed through the binds.
        assertEquals(uid, device.waitScript("Login_n").split("\\|")[2]);
    }
}
