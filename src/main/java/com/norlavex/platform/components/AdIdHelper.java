package com.norlavex.platform.components;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norlavex.support.components.EglsTester;

/**
 * AdIdHelper
 * <p>
 * Reads the advertising id from Google Play services (AdvertisingIdClient). Called off the main
 * thread; throws when the service cannot answer.
 */
public class AdIdHelper {

    public static AdIdInfo getAdIdInfo(Context context) throws Exception {
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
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
