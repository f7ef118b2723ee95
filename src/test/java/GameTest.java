import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The game's screens and the cat, in the running MIDlet, behind the activation.
 */
public class GameTest
{
    /**
     * Digit keys come as their character codes: '0' is 48, so KEY_0 + 5 is key 5.
     */
    private static final int KEY_0 = 48;

    private static int state(CatGameCanvas game) throws Exception
    {
        return MidletHarness.intField(game, "state");
    }

    private static Callable<Boolean> inState(CatGameCanvas game, int state)
    {
        return () -> state(game) == state;
    }

    private static Callable<Boolean> doing(CatGameCanvas game, int action)
    {
        return () -> MidletHarness.intField(game, "action") == action;
    }

    @Test
    public void theMenuStepsWrapsAndOpensItsItems() throws Exception
    {
        CatGameCanvas game = MidletHarness.toMenu();
        MidletHarness.select(game, 0);
        // Up, 2, left and 4 step back from the first item round to the last; down, 8, right and 6
        // step on from there round to the first.
        int[] keys = { MidletHarness.UP, KEY_0 + 2, MidletHarness.LEFT, KEY_0 + 4, MidletHarness.DOWN, KEY_0 + 8, MidletHarness.RIGHT, KEY_0 + 6 };
        int[] items = { 3, 2, 1, 0, 1, 2, 3, 0 };
        for (int i = 0; i < keys.length; i++)
        {
            MidletHarness.press(keys[i]);
            int item = items[i];
            MidletHarness.waitFor("item " + item + " after key " + keys[i], () -> MidletHarness.intField(game, "menuIndex") == item);
        }
        // The left soft key, fire and 5 open the item: help, about and the exit dialog, each left
        // with the right soft key.
        int[] openers = { MidletHarness.LEFT_SOFT, MidletHarness.FIRE, KEY_0 + 5 };
        for (int item = 1; item <= 3; item++)
        {
            MidletHarness.select(game, item);
            MidletHarness.press(openers[item - 1]);
            // Items 1 to 3 open states 3 to 5: help, about and the exit dialog.
            MidletHarness.waitFor("the screen of item " + item, inState(game, item + 2));
            Thread.sleep(500);
            MidletHarness.press(MidletHarness.RIGHT_SOFT);
            MidletHarness.waitFor("the menu from item " + item, inState(game, 0));
        }
    }

    @Test
    public void aNewGameLoadsTheGameScreen() throws Exception
    {
        CatGameCanvas game = MidletHarness.toMenu();
        MidletHarness.select(game, 0);
        MidletHarness.press(MidletHarness.FIRE);
        // State 22 is the loading screen between the menu and the game screen, which is state 1.
        MidletHarness.waitFor("the loading screen", inState(game, 22));
        MidletHarness.waitFor("the game screen", inState(game, 1));
        assertNotNull(MidletHarness.field(game, "imgBg"));
        Image[] buttons = (Image[])MidletHarness.field(game, "buttons");
        for (int i = 0; i < buttons.length; i++)
        {
            assertNotNull("button " + i, buttons[i]);
        }
        // Action 0 is the idle cat.
        assertEquals(0, MidletHarness.intField(game, "action"));
        // A button (0xC05050), the circle (white) over the first one, and the idle cat (0x999999).
        MidletHarness.waitFor("the game screen drawn", () -> MidletHarness.pixel(25, 140) == 0xC05050 && MidletHarness.pixel(5, 80) == 0xFFFFFF && MidletHarness.pixel(120, 150) == 0x999999);
        int tickerAt = MidletHarness.intField(game, "tickerX");
        // tickerX falls as the help ticker moves left.
        MidletHarness.waitFor("the help ticker", () -> MidletHarness.intField(game, "tickerX") < tickerAt);
    }

    @Test
    public void helpTurnsItsPagesAndReopensAtTheFirst() throws Exception
    {
        CatGameCanvas game = MidletHarness.toMenu();
        MidletHarness.select(game, 1);
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.waitFor("the help text split into pages", () -> state(game) == 3 && MidletHarness.intField(game, "pageCount") > 0);
        int pages = MidletHarness.intField(game, "pageCount");
        // This presses once more than there are pages, to show that the last page holds.
        for (int i = 0; i <= pages; i++)
        {
            MidletHarness.press(MidletHarness.LEFT_SOFT);
            Thread.sleep(400);
        }
        assertEquals("the last page, and no further", pages - 1, MidletHarness.intField(game, "helpPage"));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the menu", inState(game, 0));
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.waitFor("help again", inState(game, 3));
        // helpPage starts again at 0 each time help opens.
        assertEquals(0, MidletHarness.intField(game, "helpPage"));
    }

    /**
     * Plays each action through from its key, with its sound, back to the idle cat.
     */
    @Test
    public void eachKeyPlaysItsActionAndSoundAndReturnsTheCatToIdle() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        // The arrays are paired by index, so key 1 gives action 7, key 2 gives action 9 and key 8
        // gives action 1. Key 7 records and is tried in VoiceTest.
        int[] keys = { 1, 2, 3, 4, 5, 6, 8 };
        int[] actions = { 7, 9, 8, 2, 3, 6, 1 };
        for (int i = 0; i < keys.length; i++)
        {
            // Each action's sound adds a player to the host's list, so the count taken before the
            // key must grow.
            int players = MidletHarness.hostPlayers().size();
            MidletHarness.press(KEY_0 + keys[i]);
            MidletHarness.waitFor("action " + actions[i] + " from key " + keys[i], doing(game, actions[i]));
            MidletHarness.waitFor("the idle cat after key " + keys[i], doing(game, 0));
            assertTrue("a sound from key " + keys[i], MidletHarness.hostPlayers().size() > players);
        }
        // A second 2 during a hit (four frames) runs on through all 13 knock-out frames. The test
        // tries again where its second press came too late.
        boolean knockedOut = false;
        for (int attempt = 0; attempt < 3 && !knockedOut; attempt++)
        {
            MidletHarness.press(KEY_0 + 2);
            MidletHarness.waitFor("a hit", doing(game, 9));
            MidletHarness.press(KEY_0 + 2);
            // An index past 8 shows the animation ran on past the hit. An idle cat shows the
            // second press missed.
            MidletHarness.waitFor("the end of the hit", () -> MidletHarness.intField(game, "index") > 8 || MidletHarness.intField(game, "action") == 0);
            knockedOut = MidletHarness.intField(game, "action") == 9;
            MidletHarness.waitFor("the idle cat after the hit", doing(game, 0));
        }
        assertTrue("the long knock-out", knockedOut);
        // Key 1 twice within one frame is still key 1, not key 2.
        MidletHarness.press(KEY_0 + 1);
        // There is no wait between the two presses, so both fall within the same frame.
        MidletHarness.press(KEY_0 + 1);
        MidletHarness.waitFor("an action from 1 twice", () -> MidletHarness.intField(game, "action") != 0);
        assertEquals(7, MidletHarness.intField(game, "action"));
    }

    @Test
    public void touchesOnTheCatAndTheSideButtonsStartTheSameActions() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        // Each row is x, y and the expected action. The cat and the side buttons give the same
        // seven actions.
        int[][] touches = {
            // on the cat (VoiceTest touches its record spot, at 150,190): mouth, foot, cheek, nose, stomach, ear, head
            { 120, 143, 1 }, { 130, 280, 2 }, { 155, 140, 3 }, { 120, 125, 6 }, { 120, 240, 7 }, { 78, 90, 8 }, { 120, 85, 9 },
            // on the side buttons (VoiceTest touches the record button)
            { 210, 260, 1 }, { 25, 260, 2 }, { 210, 80, 3 }, { 210, 140, 6 }, { 25, 80, 7 }, { 25, 200, 8 }, { 25, 140, 9 } };
        for (int i = 0; i < touches.length; i++)
        {
            int[] t = touches[i];
            MidletHarness.touch(t[0], t[1]);
            MidletHarness.waitFor("action " + t[2] + " from a touch at " + t[0] + "," + t[1], doing(game, t[2]));
            MidletHarness.waitFor("the idle cat", doing(game, 0));
        }
    }

    @Test
    public void theRightSoftKeyAsksBeforeGoingBackToTheMenu() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        // State 6 is the back-to-menu dialog. Its right soft key cancels and its left soft key
        // confirms.
        MidletHarness.waitFor("the back-to-menu dialog", inState(game, 6));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the game again", inState(game, 1));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitFor("the dialog again", inState(game, 6));
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.waitFor("the menu", inState(game, 0));
        // The cover (0x2E6B8F) is back behind the menu.
        MidletHarness.waitFor("the cover drawn", () -> MidletHarness.pixel(120, 100) == 0x2E6B8F);
    }

    @Test
    public void leftAloneTheCatYawns() throws Exception
    {
        CatGameCanvas game = MidletHarness.play();
        // The timeout is 45 seconds, well above the 10-second default, so the yawn has time to
        // come by itself.
        MidletHarness.waitFor("a yawn by itself", doing(game, 8), 45000);
    }
}
