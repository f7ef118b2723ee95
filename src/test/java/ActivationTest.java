/*
 * Drives the activation from start to end through MidletHarness. Each test makes a new PayScreen
 * through GameInit, presses soft keys from the splash to the notice and on to the confirmation,
 * and reads the screen's label and message fields by reflection to see which page it shows. The
 * billing answer is set with OperatorBilling.setPaid before the walk: paid leads to the success
 * page and the game canvas, and unpaid, other or back lead to a fail page. The static helpers are
 * also called from UnpaidActivationTest.
 */
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The activation as the MIDlet joins it: each test puts up a new activation screen through
 * GameInit, as the canvas does, and presses keys on it.
 */
public class ActivationTest
{
    /**
     * The screen for the running test, replaced before each test.
     */
    private PayScreen screen;

    @Before
    public void newActivation() throws Exception
    {
        screen = newActivationScreen();
    }

    static PayScreen newActivationScreen() throws Exception
    {
        MidletHarness.start();
        // The billing answer is a static that lasts across tests in one JVM, so it is reset here
        // or an earlier setPaid(true) would carry over.
        OperatorBilling.setPaid(false);
        // The MIDlet already shows a PayScreen, so the screen showing before GameInit is made is
        // kept to tell the new splash apart from the old one.
        Displayable before = MidletHarness.current();
        new GameInit();
        MidletHarness.waitFor("the new splash", () -> MidletHarness.current() != before && MidletHarness.current() instanceof PayScreen);
        return (PayScreen)MidletHarness.current();
    }

    /**
     * Splash, a key, the loading bar, then the notice page with its next and other labels.
     */
    static void toNotice(PayScreen screen) throws Exception
    {
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        // Either state passes, since the loading bar may have finished before the first 20 ms
        // poll.
        MidletHarness.waitFor("the loading bar", () -> PayScreen.state == 1 || PayScreen.state == 2);
        MidletHarness.waitFor("the notice", () -> PayScreen.state == 2);
        // Labels are compared with the screen's own texts, so no wording is hard-coded here.
        assertEquals(MidletHarness.field(screen, "nextLabel"), MidletHarness.field(screen, "leftLabel"));
        assertEquals(MidletHarness.field(screen, "otherLabel"), MidletHarness.field(screen, "rightLabel"));
    }

    /**
     * From the notice, the next label to the confirmation, whose labels are next and back.
     */
    static void toConfirmation(PayScreen screen) throws Exception
    {
        toNotice(screen);
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        // The second page is known by its labels, next and back.
        waitForLabels(screen, "nextLabel", "backLabel");
    }

    static void waitForLabels(PayScreen screen, String left, String right) throws Exception
    {
        // A null left name means a page with no left label, which shows as an empty leftLabel.
        // Both texts are read once, before the wait.
        Object leftText = left == null ? "" : MidletHarness.field(screen, left);
        Object rightText = MidletHarness.field(screen, right);
        MidletHarness.waitFor(left + " and " + right, () -> leftText.equals(MidletHarness.field(screen, "leftLabel")) && rightText.equals(MidletHarness.field(screen, "rightLabel")));
    }

    @Test
    public void aPaidActivationOpensTheGame() throws Exception
    {
        // Set before the walk, because charge is asked only when next is pressed on the
        // confirmation.
        OperatorBilling.setPaid(true);
        toConfirmation(screen);
        // Next on the confirmation is the second showNextStep, which charges; paid gives the
        // success page.
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        waitForLabels(screen, null, "enterLabel");
        assertEquals(MidletHarness.field(screen, "paySuccessText"), MidletHarness.field(screen, "message"));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the game canvas", () -> MidletHarness.current() == CatGameCanvas.instance);
    }

    @Test
    public void otherAndBackLeadToTheFailPages() throws Exception
    {
        toNotice(screen);
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        waitForLabels(screen, null, "returnLabel");
        assertEquals(MidletHarness.field(screen, "payFailText"), MidletHarness.field(screen, "message"));

        // The fail page leaves this screen done, so a new GameInit, whose confirmed flag starts
        // false, gives a fresh walk.
        PayScreen again = newActivationScreen();
        toConfirmation(again);
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        waitForLabels(again, null, "returnLabel");
        assertEquals(MidletHarness.field(again, "activateFailText"), MidletHarness.field(again, "message"));
    }

    @Test
    public void aLongTextScrollsDownToItsEndAndStops() throws Exception
    {
        toNotice(screen);
        // 600 copies of one wide character make a text much longer than a page.
        screen.showTextWithNext(new String(new char[600]).replace('\0', '猫'));
        int last = 0;
        boolean moved = false;
        // Each press gets 250 ms so frames run; the offset must never rise and must fall at least
        // once.
        for (int i = 0; i < 25; i++)
        {
            MidletHarness.press(MidletHarness.DOWN);
            Thread.sleep(250);
            int offset = MidletHarness.intField(screen, "scrollOffset");
            assertTrue("the text never scrolls back up", offset <= last);
            moved |= offset < last;
            last = offset;
        }
        assertTrue("the down key scrolls", moved);
        // The font is read from the screen so the expected end fits any device font: with a
        // 16-pixel font and 40 lines it would be 320 − 20 − 16 − 640 = −356.
        Font font = (Font)MidletHarness.field(screen, "font");
        int lines = ((Vector)MidletHarness.field(screen, "wrappedLines")).size();
        // The page is the screen less the title and label rows; the last line ends at its bottom.
        assertEquals(320 - 20 - font.getHeight() - lines * font.getHeight(), last);
    }
}
