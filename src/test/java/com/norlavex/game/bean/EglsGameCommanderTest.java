package com.norlavex.game.bean;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The command format the messager reads by position: id@arg1@..., id at [0]. */
public class EglsGameCommanderTest {

    @Test
    public void splitsOnAtKeepingEmptyArguments() {
        EglsGameCommander.GameCommand c = EglsGameCommander.create("2006@1@@t@x@");
        assertEquals(2006, c.getCommandId());
        assertArrayEquals(new String[]{"2006", "1", "", "t", "x", ""}, c.getCommandArray());
        assertEquals(6, c.getCommandSize());
        assertEquals(1024, EglsGameCommander.create("1024").getCommandId());
        assertEquals(1, EglsGameCommander.create("1024").getCommandSize());
    }

    @Test(expected = NumberFormatException.class)
    public void refusesANonNumericId() {
        EglsGameCommander.create("open@x");
    }

    @Test
    public void systemShareReadsItsPositions() {
        EglsGameCommander.SystemShareCmd s = EglsGameCommander.create("2006@3@Title@Subj@Text@a.png").getSystemShareCmd();
        assertEquals(3, s.getShareContentMode());
        assertEquals("Title", s.getSystemDialogTitle());
        assertEquals("Subj", s.getShareContentTitle());
        assertEquals("Text", s.getShareContentText());
        assertEquals("a.png", s.getShareContentImage());
        EglsGameCommander.SystemShareCmd none = EglsGameCommander.create("2006").getSystemShareCmd();
        assertEquals(0, none.getShareContentMode());
        assertEquals("", none.getShareContentImage());
    }

    @Test
    public void shortCommandsGiveNoTypedCommand() {
        assertNull(EglsGameCommander.create("1001@cb").getLoginCmd());
        assertNull(EglsGameCommander.create("1005").getSetFloatViewCmd());
        assertNull(EglsGameCommander.create("1019@start").getGameResourcesStatusCmd());
        assertNull(EglsGameCommander.create("1028@a@b@c@d").getSDKShareCmd());
    }
}
