package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.components.EglsTester;

/**
 * AccountDatabase
 * <p>
 * The accounts that logged in on this device, in SQLite. The row marked latest is the account of
 * the last login; queryAccounts returns it first. Columns and AccountInfo fields:
 * account_type = loginType, login_type = nickname, user_account = encryptedAccount (encoded),
 * egls_account = passport (the key of a row), user_password = token (encoded),
 * egls_uid = openId, channel_uid = unionId, egls_token = sessionId, channel_token = accessToken,
 * extra_3 = account (the name shown), extra_4 = region.
 */
public class AccountDatabase {

    private static final String DATABASE_NAME = "egls_account.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ACCOUNT = "account";

    private final AccountOpenHelper openHelper;

    public AccountDatabase(Context context) {
        openHelper = new AccountOpenHelper(context);
    }

    public boolean hasRecord() {
        Cursor cursor = openHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_ACCOUNT, null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * All accounts, the latest first, then the newest saved.
     */
    public Cursor queryAccounts() {
        return openHelper.getReadableDatabase().query(TABLE_ACCOUNT, null, null, null, null, null, "latest DESC, _id DESC");
    }

    public void resetLatest() {
        ContentValues values = new ContentValues();
        values.put("latest", 0);
        openHelper.getWritableDatabase().update(TABLE_ACCOUNT, values, null, null);
    }

    public void removeAccount(String eglsAccount) {
        removeByColumn("egls_account", eglsAccount);
    }

    /**
     * @param column one of the column names of this table
     * @param value the value whose rows are removed
     */
    public void removeByColumn(String column, String value) {
        int count = openHelper.getWritableDatabase().delete(TABLE_ACCOUNT, column + " = ?", new String[]{value});
        EglsTester.printDebug("AccountDatabase -> removeByColumn(" + column + "):count = " + count);
    }

    /**
     * Saves the account as the latest one.
     */
    public void saveAccount(AccountInfo accountInfo) {
        ContentValues values = new ContentValues();
        values.put("account_type", accountInfo.getLoginType());
        values.put("login_type", accountInfo.getNickname());
        values.put("user_account", accountInfo.getEncryptedAccount());
        values.put("egls_account", accountInfo.getPassport());
        values.put("user_password", accountInfo.getToken());
        values.put("egls_uid", accountInfo.getOpenId());
        values.put("channel_uid", accountInfo.getUnionId());
        values.put("egls_token", accountInfo.getSessionId());
        values.put("channel_token", accountInfo.getAccessToken());
        values.put("extra_3", accountInfo.getAccount());
        values.put("extra_4", accountInfo.getRegion());
        values.put("latest", 1);
        openHelper.getWritableDatabase().insert(TABLE_ACCOUNT, null, values);
        EglsTester.printDebug("AccountDatabase -> saveAccount():account_type = " + accountInfo.getLoginType());
    }

    public void close() {
        openHelper.close();
    }

    private static class AccountOpenHelper extends SQLiteOpenHelper {

        AccountOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_type TEXT, login_type TEXT, user_account TEXT, egls_account TEXT, "
                    + "user_password TEXT, egls_uid TEXT, channel_uid TEXT, egls_token TEXT, "
                    + "channel_token TEXT, extra_3 TEXT, extra_4 TEXT, latest INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema
        }
    }
}
