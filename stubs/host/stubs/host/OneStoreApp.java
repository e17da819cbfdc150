/*
 * Device stand-in: the ONE store app installed on the phone. Its in-app purchase service
 * (com.skt.skaf.OA00018282/com.onestore.extern.iap.InAppPurchaseService, with its action) resolves
 * in the package manager, and binding it hands over the binder of the stand-in service
 * (stubs/java), as Android does for a bound service of another app.
 */
package stubs.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.onestore.extern.iap.InAppPurchaseService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

final class OneStoreApp {

    private OneStoreApp() {
    }

    static void install() {
        ComponentName service = new ComponentName("com.skt.skaf.OA00018282", InAppPurchaseService.class.getName());
        Intent intent = new Intent("com.onestore.extern.iap.InAppPurchaseService.ACTION").setComponent(service);
        shadowOf(Device.app().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForService(service, new IntentFilter(intent.getAction()));
        shadowOf(Device.app()).setComponentNameAndServiceForBindServiceForIntent(intent, service,
                Robolectric.buildService(InAppPurchaseService.class, intent).create().get().onBind(intent));
    }
}
