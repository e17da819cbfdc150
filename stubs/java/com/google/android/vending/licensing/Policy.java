// Stand-in for the Google Play Licensing library's com.google.android.vending.licensing.Policy.
// Not the real library: only the members the project uses.
package com.google.android.vending.licensing;

/**
 * A licensing policy and the reason codes handed to LicenseCheckerCallback.
 */
public interface Policy {

    /** The reason code of a refused licence. */
    int NOT_LICENSED = 0x0231;
}
