package com.norlavex.game.components;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Device;
import stubs.host.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * G4: the floating input box opened by 300 / 303, closed by 301, confirmed or backed out, and its
 * states with the soft keyboard (one start: the display receiver belongs to the process).
 */
@RunWith(RobolectricTestRunner.class)
public class EglsFloateInputTest {

    private static String inputs() {
        StringBuilder sb = new StringBuilder();
        for (String l : Engine.received().split("\n")) if (l.startsWith("input ")) sb.append(l.substring(6)).append(';');
        return sb.toString();
    }

    @Test
    public void inputBoxSendsWhatWasTypedOnce() {
        Device d = new Device().start();
        // 300 joins [1..len-3] with '@'; confirm sends the typed text, and the keyboard going
        // down afterwards sends nothing more (finish clears the box's visible state)
        d.play("300@a@b@1@20");
        assertEquals("a@b", ((android.widget.EditText) d.view("egls_agm_input_edit")).getText().toString());
        d.play("ime show");
        assertTrue(EglsFloateInput.getInstance().isVisibility());
        d.play("type egls_agm_input_edit hello");
        d.play("tap egls_agm_input_confirm");
        assertFalse(EglsFloateInput.getInstance().isVisibility());
        d.play("ime hide");
        assertEquals("hello;", inputs());
        assertNull(EglsFloateInput.getInstance().getInputBox().getParent());
        // 303 decodes its text and opens again at once; the keyboard going down closes the box with
        // the original text
        d.play("303@x%40y@1@3");
        d.play("ime show");
        d.play("type egls_agm_input_edit abcdef");
        assertEquals("abc", EglsFloateInput.getInstance().getInputBox().getText());
        d.play("ime hide");
        assertEquals("hello;x@y;", inputs());
        assertFalse(EglsFloateInput.getInstance().isVisibility());
        // 301 closes with the original text; a 303 too short is refused
        d.play("303@zz@1@20");
        d.play("301");
        assertEquals("hello;x@y;zz;", inputs());
        d.play("303@zz@1");
        assertNull(EglsFloateInput.getInstance().getInputBox().getParent());
        // the state 2 of the engine confirms an empty box: the empty text is sent
        d.play("300@@1@0");
        d.view("egls_agm_input_edit");
        d.play("state 2");
        assertEquals("hello;x@y;zz;;", inputs());
    }
}
