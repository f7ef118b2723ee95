import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Apart from ActivationTest: the return label ends the MIDlet, and with it this JVM's host.
 */
public class UnpaidActivationTest
{
    @Test
    public void anUnpaidActivationEndsOnTheFailPageAndReturnEndsTheMidlet() throws Exception
    {
        PayScreen screen = ActivationTest.newActivationScreen();
        ActivationTest.toConfirmation(screen);
        // newActivationScreen left billing unpaid, so this next step's charge fails.
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        ActivationTest.waitForLabels(screen, null, "returnLabel");
        assertEquals(MidletHarness.field(screen, "activateFailText"), MidletHarness.field(screen, "message"));
        // The right soft key picks return, which ends the MIDlet.
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the MIDlet's end", () -> MidletHarness.midletEnded());
    }
}
