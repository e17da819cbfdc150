// Stand-in for TalkingData Game Analytics' com.tendcloud.tenddata.TDGAAccount: records every call it
// is given in EVENTS (readable by a run or a test) and logs a line for it.
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TDGAAccount {

    /** What the SDK was given, one line each. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** Kinds of account. */
    public enum AccountType {
        ANONYMOUS,
        REGISTERED,
        QQ,
        TYPE2,
        TYPE3,
        TYPE4,
        TYPE6,
        TYPE8,
        TYPE9
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        record("setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        record("setAccountType " + accountId + " " + type);
    }

    private static void record(String line) {
        EVENTS.add(line);
        Log.i("TDGAAccount", "stand-in: " + line);
    }
}
