// Stand-in for the Google Play Licensing library's com.google.android.vending.licensing.Obfuscator.
// Not the real library: only what the project uses.
package com.google.android.vending.licensing;

/**
 * Hides the values a policy keeps on the device. The stand-in policies keep nothing, so no
 * member is needed.
 */
public interface Obfuscator {
}
