// Stand-in for the Google Play Licensing library's com.google.android.vending.licensing.LicenseChecker.
// Not the real library: only the members the project calls. There is no licence server here and
// this stand-in always refuses: checkAccess calls dontAllow(Policy.NOT_LICENSED) and nothing can
// make it allow.
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Checks the app's licence with Google Play.
 */
public class LicenseChecker {

    private final Context context;
    private final Policy policy;
    private final String encodedPublicKey;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        this.encodedPublicKey = encodedPublicKey;
    }

    /**
     * Checks the licence: always refused, the callback hears dontAllow(Policy.NOT_LICENSED).
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "stand-in: checkAccess():not licensed");
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
