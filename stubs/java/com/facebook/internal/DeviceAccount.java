// Stand-in for the Facebook SDK (com.facebook): not part of the real SDK. The stand-in's own source
// of the Facebook account of this device: ids, token and names made from android.os.Build.
package com.facebook.internal;

import android.os.Build;

import java.util.UUID;

/**
 * The Facebook account of this device, and two friends of it, as the stand-in answers them.
 */
public final class DeviceAccount {

    private DeviceAccount() {
    }

    /** Numeric id of this device's account (friend 0) or of one of its friends (1, 2). */
    public static String userId(int friend) {
        UUID uuid = UUID.nameUUIDFromBytes(("facebook|" + friend + "|" + Build.MANUFACTURER + "|" + Build.MODEL
                + "|" + Build.SERIAL + "|" + Build.FINGERPRINT).getBytes());
        return "10" + Long.toString(uuid.getMostSignificantBits() & 0x0000FFFFFFFFFFFFL);
    }

    /** Access token of this device's account. */
    public static String token() {
        return "EAA" + UUID.nameUUIDFromBytes(("facebook-token|" + userId(0)).getBytes()).toString().replace("-", "");
    }

    /** Display name of this device's account (friend 0) or of one of its friends. */
    public static String name(int friend) {
        String owner = Build.MODEL + " " + userId(0).substring(userId(0).length() - 4);
        return friend == 0 ? owner : "Friend " + friend + " of " + owner;
    }

    /** Display name for an id given by {@link #userId(int)}; other ids get a plain name. */
    public static String nameOf(String uid) {
        for (int i = 0; i <= 2; i++) {
            if (userId(i).equals(uid)) {
                return name(i);
            }
        }
        return "Facebook User " + uid;
    }
}
