package com.norlavex.platform.database;

import android.database.Cursor;

import com.norlavex.platform.userinfo.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AccountDatabase: the latest account comes first; removal by passport. */
@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    private static AccountInfo account(String type, String passport) {
        AccountInfo info = new AccountInfo();
        info.setLoginType(type);
        info.setAvatarUrl(passport);
        info.setEncryptedToken("pw", true);
        return info;
    }

    private static String first(AccountDatabase db) {
        Cursor cursor = db.queryAccounts();
        String passport = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("egls_account")) : null;
        cursor.close();
        return passport;
    }

    @Test
    public void latestFirstThenNewest() {
        AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication());
        assertFalse(db.hasRecord());
        db.saveAccount(account("0", "guest"));
        db.resetLatest();
        db.saveAccount(account("1", "mail@example.com"));
        assertEquals("mail@example.com", first(db));
        // an older account saved again as latest comes first
        db.resetLatest();
        db.removeAccount("guest");
        db.saveAccount(account("0", "guest"));
        assertEquals("guest", first(db));
        // without a latest row the newest saved comes first
        db.resetLatest();
        db.removeAccount("guest");
        db.saveAccount(account("2", "google"));
        db.resetLatest();
        assertEquals("google", first(db));
        db.removeByColumn("egls_account", "google");
        db.removeAccount("mail@example.com");
        assertEquals(null, first(db));
        assertTrue(!db.hasRecord());
        db.close();
    }
}
