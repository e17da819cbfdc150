// Stand-in for the Google Play Licensing library's
// com.google.android.vending.licensing.LicenseCheckerCallback. Not the real library: only the
// members the project calls.
package com.google.android.vending.licensing;

/**
 * Hears the outcome of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {

    /**
     * @param reason a Policy reason code
     */
    void allow(int reason);

    /**
     * @param reason a Policy reason code
     */
    void dontAllow(int reason);

    /**
     * @param errorCode the application error
     */
    void applicationError(int errorCode);
}
