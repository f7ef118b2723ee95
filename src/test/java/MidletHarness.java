import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Starts the MIDlet under MicroEmulator inside this JVM, as the host does, and works it as a user
 * would: keys and touches go through the host's display, and results are read once frames have run.
 */
public final class MidletHarness
{
    /**
     * The soft and direction keys use these negative codes. Digits come as their characters, with
     * '0' as 48.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static void start() throws Exception
    {
        // This runs only once in a JVM. cMIDlet.instance stays set, so later tests reuse the
        // running MIDlet.
        if (cMIDlet.instance == null)
        {
            // The screen is 240 by 320, the size that the tests' pixel and scroll numbers assume.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "cMIDlet" });
            waitFor("the activation splash", () -> current() instanceof PayScreen);
        }
    }

    /**
     * Tries of the game begin behind the activation: the test shows the canvas itself, and waits
     * for its first frame, which makes the recorder.
     */
    static CatGameCanvas showGame() throws Exception
    {
        start();
        CatGameCanvas game = CatGameCanvas.instance;
        game.show();
        // State 96 holds until the first frame. Any other state means a frame has run and the
        // recorder exists.
        waitFor("the canvas's first frame", () -> current() == game && intField(game, "state") != 96);
        return game;
    }

    /**
     * Leaves whatever screen the game is on for the main menu, as a user would.
     */
    static CatGameCanvas toMenu() throws Exception
    {
        CatGameCanvas game = showGame();
        waitFor("the menu", () ->
        {
            int state = intField(game, "state");
            if (state != 0)
            {
                // On state 6, the back-to-menu dialog, the left soft key confirms. Everywhere else
                // the right soft key steps back.
                press(state == 6 ? LEFT_SOFT : RIGHT_SOFT);
                Thread.sleep(300);
            }
            return state == 0;
        }, 20000);
        return game;
    }

    static void select(CatGameCanvas game, int item) throws Exception
    {
        // The index wraps from the last item to the first, so any start reaches item. The item
        // must be 0 to 3, or the loop never ends.
        while (intField(game, "menuIndex") != item)
        {
            int was = intField(game, "menuIndex");
            press(DOWN);
            waitFor("the next menu item", () -> intField(game, "menuIndex") != was);
        }
    }

    /**
     * The game screen with the idle cat: a new game from the menu, unless it is on already.
     */
    static CatGameCanvas play() throws Exception
    {
        CatGameCanvas game = showGame();
        if (intField(game, "state") != 1)
        {
            toMenu();
            select(game, 0);
            press(FIRE);
            waitFor("the game screen", () -> intField(game, "state") == 1);
        }
        // An action already under way must play out first, hence 15 seconds.
        waitFor("the idle cat", () -> intField(game, "action") == 0, 15000);
        return game;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(cMIDlet.instance).getDisplayAccess();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    /**
     * Releases through the same display, which a press that ends the MIDlet takes from the host.
     */
    static void press(int key)
    {
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    static void touch(int x, int y)
    {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /**
     * The colour that the host's screen shows at (x, y), as 0xRRGGBB; -1 before the first paint.
     */
    static int pixel(int x, int y)
    {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (screen == null)
        {
            return -1;
        }
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static boolean midletEnded()
    {
        return MIDletBridge.getCurrentMIDlet() != cMIDlet.instance;
    }

    /**
     * The players that the media system handed to the host, oldest first.
     */
    static List hostPlayers() throws Exception
    {
        // This is a private static field of MIDletBridge, so the target is null.
        return (List)field(MIDletBridge.class, null, "players");
    }

    static Object field(Object o, String name) throws Exception
    {
        return field(o.getClass(), o, name);
    }

    static int intField(Object o, String name) throws Exception
    {
        return ((Integer)field(o, name)).intValue();
    }

    private static Object field(Class c, Object o, String name) throws Exception
    {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        waitFor(what, condition, 10000);
    }

    static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds never fails.
        while (!condition.call().booleanValue())
        {
            if (System.currentTimeMillis() > end)
            {
                Assert.fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
