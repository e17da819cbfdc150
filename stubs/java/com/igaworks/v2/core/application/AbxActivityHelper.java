// Stand-in for IGAW's AdBrix Remastered SDK, com.igaworks.v2.core.application.AbxActivityHelper:
// records the initialization in AdBrixRm.EVENTS.
package com.igaworks.v2.core.application;

import android.app.Application;

import com.igaworks.v2.core.AdBrixRm;

public class AbxActivityHelper {

    public static void initializeSdk(Application application, String appKey, String secretKey) {
        AdBrixRm.record("initializeSdk " + appKey);
    }
}
