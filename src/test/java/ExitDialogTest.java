import org.junit.Test;

/**
 * Apart from GameTest: the exit dialog ends the MIDlet, and with it this JVM's host.
 */
public class ExitDialogTest
{
    @Test
    public void theExitDialogsLeftSoftKeyEndsTheMidlet() throws Exception
    {
        CatGameCanvas game = MidletHarness.toMenu();
        // Item 3 opens the exit dialog, which is state 5. Its left soft key confirms.
        MidletHarness.select(game, 3);
        MidletHarness.press(MidletHarness.FIRE);
        MidletHarness.waitFor("the exit dialog", () -> MidletHarness.intField(game, "state") == 5);
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.waitFor("the MIDlet's end", () -> MidletHarness.midletEnded());
    }
}
