// Stand-in for the LINE SDK (com.linecorp.linesdk): not part of the real SDK. The stand-in's own
// account of this device (id, token, name made from android.os.Build) and the session that a login
// leaves behind, which LineApiClient then reads.
package com.linecorp.linesdk.internal;

import android.os.Build;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;

import java.util.UUID;

public final class DeviceSession {

    private static LineAccessToken accessToken = null;
    private static LineProfile profile = null;

    private DeviceSession() {
    }

    /** LINE user id of this device's account ("U" and 32 hex digits, as LINE ids are). */
    public static String userId() {
        return "U" + UUID.nameUUIDFromBytes(("line|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL
                + "|" + Build.FINGERPRINT).getBytes()).toString().replace("-", "");
    }

    /** Access token of this device's account. */
    public static String token() {
        return "line-" + UUID.nameUUIDFromBytes(("line-token|" + userId()).getBytes()).toString().replace("-", "");
    }

    /** Display name of this device's account. */
    public static String displayName() {
        return "LINE " + Build.MODEL + " " + userId().substring(userId().length() - 4);
    }

    public static synchronized void signIn(LineAccessToken token, LineProfile lineProfile) {
        accessToken = token;
        profile = lineProfile;
    }

    public static synchronized LineAccessToken getAccessToken() {
        return accessToken;
    }

    public static synchronized LineProfile getProfile() {
        return profile;
    }
}
