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
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static void start() throws Exception
    {
        if (cMIDlet.instance == null)
        {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "cMIDlet" });
            waitFor("the activation splash", () -> current() instanceof PayScreen);
        }
    }

    /**
     * Tries of the game begin behind the activation: the test shows the canvas itself.
     */
    static CatGameCanvas showGame() throws Exception
    {
        start();
        CatGameCanvas.instance.show();
        waitFor("the menu after the first frame", () -> current() == CatGameCanvas.instance && intField(CatGameCanvas.instance, "state") == 0);
        return CatGameCanvas.instance;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(cMIDlet.instance).getDisplayAccess();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    static void press(int key)
    {
        display().keyPressed(key);
        display().keyReleased(key);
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
