package com.norlavex.support.talkingdata;

import com.norlavex.support.utils.LogUtil;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

/**
 * TalkingDataHelper.java
 * TalkingData game analytics: tells it which account plays.
 */
public class TalkingDataHelper {

    private static TalkingDataHelper instance = null;

    public static synchronized TalkingDataHelper getInstance() {
        if (instance == null) {
            instance = new TalkingDataHelper();
        }
        return instance;
    }

    private TalkingDataHelper() {
    }

    /**
     * Sets the account that plays.
     *
     * @param loginType the account's login type ("0" guest, "1" egls account, "5" QQ, other
     *                  numbers the other channels)
     * @param uid the egls uid of the account
     */
    public void setAccount(String loginType, String uid) {
        LogUtil.debug("TalkingDataHelper -> setAccount(" + loginType + "," + uid + ")");
        TDGAAccount account = TDGAAccount.setAccount(uid);
        account.setAccountType(getAccountType(loginType));
    }

    /**
     * Tracks a custom event with its values (or null).
     */
    public void onEvent(String eventName, Map<String, Object> values) {
        TalkingDataGA.onEvent(eventName, values);
    }

    /**
     * TalkingData's account type of a login type: guest is anonymous, an egls account registered,
     * QQ its own type, every other channel the custom type of its number.
     */
    private TDGAAccount.AccountType getAccountType(String loginType) {
        if ("0".equals(loginType)) {
            return TDGAAccount.AccountType.ANONYMOUS;
        } else if ("5".equals(loginType)) {
            return TDGAAccount.AccountType.QQ;
        } else if ("2".equals(loginType)) {
            return TDGAAccount.AccountType.TYPE2;
        } else if ("3".equals(loginType)) {
            return TDGAAccount.AccountType.TYPE3;
        } else if ("4".equals(loginType)) {
            return TDGAAccount.AccountType.TYPE4;
        } else if ("6".equals(loginType)) {
            return TDGAAccount.AccountType.TYPE6;
        } else if ("8".equals(loginType)) {
            return TDGAAccount.AccountType.TYPE8;
        } else if ("9".equals(loginType)) {
            return TDGAAccount.AccountType.TYPE9;
        }
        return TDGAAccount.AccountType.REGISTERED;
    }
}
