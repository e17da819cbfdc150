// Stand-in for the Google Play Licensing library's com.google.android.vending.licensing.AESObfuscator.
// Not the real library: only the members the project calls.
package com.google.android.vending.licensing;

/**
 * The obfuscator keyed by a salt, the package name and the device id. The stand-in policy keeps
 * nothing on the device, so the key is only held.
 */
public class AESObfuscator implements Obfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
