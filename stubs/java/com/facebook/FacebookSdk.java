// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the application context.
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Holds the SDK state: initialized once sdkInitialize has run.
 */
public final class FacebookSdk {

    private static Context applicationContext = null;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "stand-in: sdkInitialize");
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
