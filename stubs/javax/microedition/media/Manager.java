package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's media system (the Mobile Media API's Manager, JSR-135), which no
 * registry serves here: MicroEmulator's own Manager has no capture and its players always report
 * state 0. The build puts this class before MicroEmulator's. Its players make no sound: they read
 * the WAV data that they are given and time it. Like MicroEmulator's own, it hands each player to
 * the host, which closes them when the MIDlet ends.
 */
public final class Manager
{
    /**
     * "capture://audio" is the microphone; it hears silence.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException
    {
        if ("capture://audio".equals(locator))
        {
            return hostPlayer(new CapturePlayer());
        }
        // A null locator ends here as a MediaException; JSR-135's Manager throws
        // IllegalArgumentException for null.
        throw new MediaException("no player for " + locator);
    }

    /**
     * Plays what the data is, whatever `type` says.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if (stream == null)
        {
            throw new IllegalArgumentException("no stream");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = stream.read(buffer); n >= 0; n = stream.read(buffer))
        {
            data.write(buffer, 0, n);
        }
        return hostPlayer(new WavPlayer(data.toByteArray(), type));
    }

    private static Player hostPlayer(Player player)
    {
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
