// Stand-in for the ONE store IAP SDK's com.onestore.iap.api.AppInstaller. Not the real SDK: only
// the members the project calls. There is no ONE store app to install or update on this device.
package com.onestore.iap.api;

import android.app.Activity;

import com.norlavex.support.utils.LogUtil;

/**
 * Installs or updates the ONE store service app.
 */
public class AppInstaller {

    /**
     * The real SDK leads the user to install or update the ONE store app; the stand-in only logs
     * the request, as no ONE store is reachable here.
     */
    public static void updateOrInstall(Activity activity) {
        LogUtil.debug("AppInstaller(stand-in) -> updateOrInstall(" + activity.getClass().getSimpleName() + "):no ONE store on this device");
    }
}
