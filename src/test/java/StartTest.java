/*
 * Checks how the MIDlet starts: its first screen is the activation splash in state 0, with the fee
 * picture drawn, and a pause followed by another start keeps the same canvas and the same current
 * screen.
 */
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest
{
    @Test
    public void theMidletStartsOnTheActivationSplash() throws Exception
    {
        MidletHarness.start();
        assertEquals(PayScreen.class, MidletHarness.current().getClass());
        assertEquals(0, PayScreen.state);
        // The fee picture (0xE0B030) is drawn over the splash at the top.
        MidletHarness.waitFor("the splash drawn", () -> MidletHarness.pixel(120, 10) == 0xE0B030);
    }

    @Test
    public void aStartAfterPauseMakesNoSecondCanvas() throws Exception
    {
        MidletHarness.start();
        CatGameCanvas canvas = CatGameCanvas.instance;
        Displayable screen = MidletHarness.current();
        MIDletAccess access = MIDletBridge.getMIDletAccess(cMIDlet.instance);
        access.pauseApp();
        // cMIDlet.startApp makes a canvas only while CatGameCanvas.instance is null, so this
        // second start makes none.
        access.startApp();
        assertSame(canvas, CatGameCanvas.instance);
        assertSame(screen, MidletHarness.current());
    }
}
