// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient.
// Not the real library: only the members the project calls. Google Play services is not on this
// device, so the stand-in makes the advertising id itself, from the device (android.os.Build):
// a UUID that stays the same on this device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * @return this device's advertising id (called off the main thread)
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = UUID.nameUUIDFromBytes(("adid|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL + "|"
                + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8)).toString();
        Log.i("AdvertisingIdClient", "stand-in: advertising id " + id);
        return new Info(id);
    }

    /**
     * The advertising id.
     */
    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
