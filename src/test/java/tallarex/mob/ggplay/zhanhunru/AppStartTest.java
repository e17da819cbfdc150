package tallarex.mob.ggplay.zhanhunru;

import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.platform.components.AgreementState;
import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Device;

import static org.junit.Assert.assertTrue;

/** S1: the app starts through the game view and the platform's init, and answers a game command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsGameAndPlatform() {
        Device device = new Device().start();
        assertTrue(EglsGameNativeHelper.isLoaded());
        // the platform's profile comes from the server stand-in, then onHandleInit applies
        // MainActivity's configuration over the area's defaults
        device.waitFor("the profile", () -> "127.0.0.1:18080".equals(Settings.passportUrl));
        device.settle();
        assertTrue(AgreementState.isEnableFacebookSignIn); // the manifest's isEnableFacebookSignIn
        assertTrue(AgreementState.isEnableGoogleSignIn);

        device.play("144@Time_callback");
        assertTrue(device.waitScript("Time_callback").matches("\\d+\\|\\d+"));
    }
}
