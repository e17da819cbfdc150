package com.norlavex.game.components;

import com.norlavex.game.interfaces.EglsGameInteractionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Device;
import stubs.host.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Arguments missing where the messager reads them: the command is dropped and the game runs on;
 * 1023 (registration succeeded) reaches the game's handler as a success; 98 restarts (exits).
 */
@RunWith(RobolectricTestRunner.class)
public class EglsGameMessagerTest {

    @Test
    public void missingArgumentsDropTheCommand() throws Exception {
        Device d = new Device().start();
        String before = Engine.received();
        d.play("144");               // no callback
        d.play("1043@M_label");      // no package
        d.play("2010");              // no on/off
        d.play("142@0@200");         // too short
        d.play("160@M_perm@5@false"); // no such permission index
        d.play("1024");              // no exit script stored yet: nothing runs
        d.play("144@M_time");
        assertTrue(d.waitScript("M_time").matches("\\d+\\|\\d+"));
        String after = Engine.received().substring(before.length());
        assertFalse(after.contains("M_label") || after.contains("M_perm"));
        assertEquals(1, after.split("\n").length);
        Field handler = EglsGameHelper.class.getDeclaredField("mAgmInteractionListener");
        handler.setAccessible(true);
        Object game = handler.get(EglsGameHelper.getInstance());
        List<String> calls = new ArrayList<>();
        handler.set(EglsGameHelper.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EglsGameInteractionHandler.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                }));
        d.play("1023@R_cb");
        d.waitFor("the registration reported", () -> !calls.isEmpty());
        handler.set(EglsGameHelper.getInstance(), game);
        assertEquals("[sdkAuthSuccess]", calls.toString());
        d.play("98");
        assertTrue(d.front() == null);
    }
}
