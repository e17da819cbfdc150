package com.norlavex.platform.components;

import android.content.Context;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsTester;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * AdIdHelper
 * <p>
 * Reads the advertising id. Stand-in for the advertising-id service (Google Play services'
 * AdvertisingIdClient), which cannot be reached here: the id is made from this device's own
 * identifiers, so it stays the same on this device. Called off the main thread.
 */
public class AdIdHelper {

    public static AdIdInfo getAdIdInfo(Context context) {
        String deviceId = Settings.deviceSerialNumber + Settings.deviceUniqueNumber;
        String adId = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString();
        EglsTester.printDebug("AdIdHelper -> getAdIdInfo():id = " + adId);
        return new AdIdInfo(adId);
    }

    /**
     * The advertising id of this device.
     */
    public static class AdIdInfo {

        private final String id;

        AdIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
