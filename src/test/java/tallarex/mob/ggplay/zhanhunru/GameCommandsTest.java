package tallarex.mob.ggplay.zhanhunru;

import android.content.Context;
import android.os.Vibrator;

import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Device;
import stubs.host.Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G1, G3, G5, G6, G8, G10, G11, G14, G16 through MainActivity, in one start; then the meta-data
 * that G1 and G11 read, set before a start of their own. Each test ends with the game's exit: the
 * game helper is a singleton of the process (its receivers), which the exit lets go.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCommandsTest {

    @Test
    public void commandsAndKeysReachTheirTargets() {
        Device d = new Device().start();
        String pkg = Device.app().getPackageName();
        // G3 resource path, G5 recording
        d.play("104");
        assertTrue(Engine.received().contains("result " + Settings.externalFileDir + "/\n"));
        d.play("140");
        d.play("141");
        d.waitFor("the recording", () -> Engine.received().matches("(?s).*record [1-9]\\d*\n.*"));
        // G6 time and vibration
        d.play("144@G6_time");
        assertTrue(d.waitScript("G6_time").matches("\\d+\\|\\d{13}"));
        Vibrator v = (Vibrator) Device.app().getSystemService(Context.VIBRATOR_SERVICE);
        d.play("142@0@200@100");
        d.waitFor("the vibration", () -> shadowOf(v).getMilliseconds() == 200);
        d.play("142@1@0|300|100@0|255|0@-1");
        d.waitFor("the pattern", () -> shadowOf(v).getPattern() != null && shadowOf(v).getPattern().length == 3);
        assertArrayEquals(new long[]{0, 300, 100}, shadowOf(v).getPattern());
        // G8 permission: check, ask and deny, ask again (twice before the answer: Android cancels the
        // second ask, which waits for the person's answer) and allow; index 0 is no permission
        d.play("160@G8_check@1@false");
        assertEquals("1|false", d.waitScript("G8_check"));
        d.play("160@G8_deny@1@true");
        d.waitFor("the request", () -> d.outside.size() == 1);
        d.play("deny");
        assertEquals("1|false", d.waitScript("G8_deny"));
        d.play("160@G8_again@1@true");
        d.play("160@G8_again@1@true");
        assertFalse(Engine.received().contains("G8_again"));
        d.play("allow");
        assertEquals("1|true", d.waitScript("G8_again"));
        assertEquals(1, Engine.received().split("script G8_again ", -1).length - 1);
        d.play("160@G8_none@0@false");
        assertEquals("0|true", d.waitScript("G8_none"));
        // G10, G11
        d.play("1041@G10_run");
        assertEquals(pkg + "@Zhanhunru", d.waitScript("G10_run"));
        d.play("1042@G10_inst");
        assertEquals(pkg + "|com.skt.skaf.OA00018282", d.waitScript("G10_inst"));   // and the ONE store app
        d.play("1043@G10_label@" + pkg);
        assertEquals(pkg + "@Zhanhunru", d.waitScript("G10_label"));
        d.play("2001");
        assertEquals("3@0@0", d.waitScript("integration_lib_set"));
        // G14 deep link, G16 gamepad keys (the joypad flag once)
        d.play("link zhanhunru://open/p?G14_link#data");
        assertEquals("data", d.waitScript("G14_link"));
        d.play("key 96 pad");
        d.play("key 97 pad");
        String r = Engine.received();
        assertEquals(r.indexOf("string joypad true"), r.lastIndexOf("string joypad true"));
        assertTrue(r.contains("string joypad true\nkeydown 96\nkeyup 96\nkeydown 97\nkeyup 97\n"));
        // G1 Back, exit script, the engine's exit request, exit
        d.play("back");
        assertEquals("", d.waitScript("System_back_sdk"));
        assertTrue(Engine.received().endsWith("keydown 4\nscript System_back_sdk \nkeyup 4\n"));
        d.play("1024@G1_exit");
        assertEquals("0", d.waitScript("G1_exit"));
        d.play("1024");
        assertTrue(Engine.received().endsWith("script G1_exit 0\nscript G1_exit 0\n"));
        d.play("state 3");
        assertEquals("0", d.waitScript("System_showExitDialog"));
        d.play("99");
        assertTrue(d.front() == null);
    }

    @Test
    public void metaDataOfTheInstalledAppTakeEffectThroughItsStart() {
        // G1 game type 1: the engine's exit state shows the exit dialog; G11 the integration values
        Device.meta("game_type", "1");
        Device.meta("lib_version", "7");
        Device.meta("login_mode", "1");
        Device.meta("pay_mode", "2");
        Device d = new Device().start();
        int scripts = Engine.received().split("System_showExitDialog", -1).length;
        d.play("state 3");
        String dialog = Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(Device.app().getString(com.norlavex.speedshark.R.string.egls_agm_talk_exitgame)));
        assertEquals(scripts, Engine.received().split("System_showExitDialog", -1).length);
        d.play("2001");
        assertEquals("7@1@2", d.waitScript("integration_lib_set"));
        d.play("99");
    }
}
