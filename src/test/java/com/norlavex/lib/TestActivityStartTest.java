package com.norlavex.lib;

import com.norlavex.game.natives.EglsGameNativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Device;

import static org.junit.Assert.assertTrue;

/** S2: TestActivity runs the same game start with its empty handlers. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityStartTest {

    @Test
    public void startsTheGameLayer() {
        Device device = new Device().start(TestActivity.class);
        assertTrue(EglsGameNativeHelper.isLoaded());
        device.play("144@Time_callback");
        assertTrue(device.waitScript("Time_callback").matches("\\d+\\|\\d+"));
    }
}
