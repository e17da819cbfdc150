// Stand-in for the ONE store IAP SDK's com.onestore.iap.api.AppInstaller. Not the real SDK: only
// the members the project calls. No store can be reached from here to install or update the ONE
// store app from.
package com.onestore.iap.api;

import android.app.Activity;
import android.util.Log;

/**
 * Installs or updates the ONE store service app.
 */
public class AppInstaller {

    /**
     * The real SDK leads the user to install or update the ONE store app; the stand-in only logs
     * the request.
     */
    public static void updateOrInstall(Activity activity) {
        Log.i("AppInstaller", "stand-in: updateOrInstall(" + activity.getClass().getSimpleName() + "):nothing to install from");
    }
}
