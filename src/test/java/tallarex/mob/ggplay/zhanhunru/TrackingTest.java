package tallarex.mob.ggplay.zhanhunru;

import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.igaworks.v2.core.AdBrixRm;
import com.norlavex.support.components.EglsTracker;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G15: the game's tracking events reach the analytics SDKs; IGAW only where its settings say. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackingTest {

    /**
     * Returns the second space-separated word of each event line that starts with the prefix, so
     * "trackEvent event_new_character ..." gives "event_new_character". It loops over a copy taken
     * at the start, and a matching line with no space would throw.
     */
    private static List<String> named(List<String> events, String prefix) {
        List<String> names = new ArrayList<>();
        for (String e : new ArrayList<>(events)) if (e.startsWith(prefix)) names.add(e.split(" ")[1]);
        return names;
    }

    @Test
    public void gameCommandsReachTheAnalytics() {
        Device device = new Device().start();
        device.waitFor("the splash event", () -> named(AppsFlyerLib.EVENTS, "trackEvent").contains("event_one_splash_image"));
        // Events already logged by the start, such as the splash event, are counted here so that
        // the comparison below sees only what the played lines add.
        int before = named(AppsFlyerLib.EVENTS, "trackEvent").size();

        // Eight lines but seven expected events: the exact subList comparison below allows seven
        // new AppsFlyer events, so one of these lines must add none.
        for (String line : new String[]{"1012@1@Zone 1@r100@Hero@1@0@0@@0", "1018@true@false", "1018@false@true",
                "1019@update@0", "1019@update@100", "1019@load@0", "1019@load@50", "1019@load@100"}) {
            device.play(line);
        }
        List<String> expected = Arrays.asList("event_new_character", "event_tutorial_start", "event_tutorial_complete",
                "event_one_update_start", "event_one_update_complete", "event_one_load_start", "event_one_load_complete");
        device.waitFor("the events", () -> named(AppsFlyerLib.EVENTS, "trackEvent").size() >= before + expected.size());
        List<String> appsFlyer = named(AppsFlyerLib.EVENTS, "trackEvent");
        assertEquals(expected, appsFlyer.subList(before, appsFlyer.size()));
        List<String> talkingData = named(TalkingDataGA.EVENTS, "onEvent");
        // No count was taken for TalkingData before the lines were played, so only its last seven
        // events are compared.
        assertEquals(expected, talkingData.subList(talkingData.size() - expected.size(), talkingData.size()));
        // IGAW is off without its settings
        assertTrue(AdBrixRm.EVENTS.isEmpty());
    }

    @Test
    public void igawRunsOnlyWithItsSettingsInKR() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data of the installed package is changed in place, and each initApplication
        // call below reads it again.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("igaw_enable", true);
        meta.putString("AdBrixRmAppKey", "abxkey");
        meta.putString("AdBrixRmSecretKey", "abxsecret");
        EglsTracker.initApplication(app); // as GameApplication starts, in the manifest's area (TW)
        EglsTracker.trackEventCustom("event_new_character", null);
        EglsTracker.trackEventPurchase("1100", "EG100", "gem_1", "gem_1");
        // With the key and secret set but no area meta-data, neither the custom event nor the
        // purchase reaches AdBrixRm.
        assertTrue(AdBrixRm.EVENTS.isEmpty());

        meta.putInt("EGLS_PUBLISHMENT_AREA", 3); // KR
        EglsTracker.initApplication(app);
        EglsTracker.trackEventCustom("event_new_character", null);
        EglsTracker.trackEventPurchase("1100", "EG100", "gem_1", "gem_1");
        // Once the area is 3, the second init calls initializeSdk with the key, and the custom
        // event follows it in order.
        assertEquals(Arrays.asList("initializeSdk abxkey", "event event_new_character"), AdBrixRm.EVENTS.subList(0, 2));
        // The price string "1100" shows up as the number 1100.0 in the purchase item.
        assertTrue(AdBrixRm.EVENTS.get(2), AdBrixRm.EVENTS.get(2).startsWith("purchase EG100 [{id=gem_1, name=gem_1, price=1100.0"));
    }
}
