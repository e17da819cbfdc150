package com.norlavex.platform.userinfo;

import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** AccountInfo: the display masking of phone, mail and account. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @Test
    public void displayMasksPhoneMailAndAccount() {
        Settings.eglsPublishmentArea = Constants.PUBLISHMENT_TW;
        AccountInfo info = new AccountInfo();
        info.setEncryptedPhone("008860912345678", true);
        assertEquals("+886 091***5678", info.getPhoneForDisplay(true, "-"));
        assertEquals("+886 0912345678", info.getPhoneForDisplay(false, "-"));
        info.setEncryptedEmail("player@example.com", true);
        assertEquals("pl****@example.com", info.getEmailForDisplay(true, "-"));
        // a value that is not a phone or mail once decoded shows the default
        info.setEncryptedEmail(AppUtil.enCode("player@example.com"), true);
        assertEquals("-", info.getEmailForDisplay(true, "-"));
        info.setEncryptedAccount("mail@example.com", true);
        info.setAccount("mail@example.com");
        assertEquals("ma***@example.com", info.getAccountForDisplay(true));
        assertEquals("ma***@example.com", info.getAccountText(true, true));
        Settings.eglsPublishmentArea = Constants.PUBLISHMENT_CN;
        info.setEncryptedPhone("13800000000", true);
        assertEquals("138****0000", info.getPhoneForDisplay(true, "-"));
    }
}
