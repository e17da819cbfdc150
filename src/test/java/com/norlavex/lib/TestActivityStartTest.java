package com.norlavex.lib;

import com.norlavex.game.natives.EglsGameNativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Device;

import static org.junit.Assert.assertTrue;

/** S2: TestActivity, opened by its class as `am start -n` does, runs the same game start with its empty handlers. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityStartTest {

    @Test
    public void startsTheGameLayer() {
        Device device = new Device();
        device.play("am start -n tallarex.mob.ggplay.zhanhunru/com.norlavex.lib.TestActivity");
        assertTrue(device.front() instanceof TestActivity);
        assertTrue(EglsGameNativeHelper.isLoaded());
        device.play("144@Time_callback");
        assertTrue(device.waitScript("Time_callback").matches("\\d+\\|\\d+"));
    }
}
