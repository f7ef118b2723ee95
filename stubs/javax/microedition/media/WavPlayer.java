package javax.microedition.media;

import java.util.Vector;

/**
 * Stand-in for a phone's sound player (the Mobile Media API's Player, JSR-135), made by the
 * stand-in Manager. It makes no sound: it reads the length of the WAV data that it is given and
 * reports STARTED from start() until that length has passed, then PREFETCHED, and tells its
 * listeners END_OF_MEDIA.
 */
class WavPlayer implements Player
{
    /**
     * Length of one play in microseconds. TIME_UNKNOWN plays until stop().
     */
    private final long duration;
    private final String contentType;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private long startedAt;
    /**
     * Counts start(), stop(), deallocate() and close(), so that a play's end is told only if none
     * of them came since.
     */
    private int plays;
    private final Vector listeners = new Vector();

    WavPlayer(byte[] wav, String type) throws MediaException
    {
        this(wavDuration(wav), type);
    }

    WavPlayer(long duration, String type)
    {
        this.duration = duration;
        this.contentType = type;
    }

    /**
     * Finds the byte rate in the "fmt " chunk and the length of the "data" chunk.
     */
    static long wavDuration(byte[] wav) throws MediaException
    {
        if (wav.length < 12 || !new String(wav, 0, 4).equals("RIFF") || !new String(wav, 8, 4).equals("WAVE"))
        {
            throw new MediaException("not WAV data");
        }
        long byteRate = 0;
        long at = 12;
        while (at + 8 <= wav.length)
        {
            String id = new String(wav, (int)at, 4);
            long size = readInt(wav, (int)at + 4) & 0xFFFFFFFFL;
            if (id.equals("fmt ") && at + 20 <= wav.length)
            {
                byteRate = readInt(wav, (int)at + 16);
            }
            else if (id.equals("data") && byteRate > 0)
            {
                return size * 1000000L / byteRate;
            }
            at += 8 + size + (size & 1);
        }
        throw new MediaException("WAV data without its fmt and data chunks");
    }

    static int readInt(byte[] b, int at)
    {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    static void writeLittleEndian(byte[] b, int at, int value, int bytes)
    {
        for (int i = 0; i < bytes; i++)
        {
            b[at + i] = (byte)(value >> (8 * i));
        }
    }

    /**
     * On a CLOSED player, realize(), prefetch(), start() and stop() do nothing here; JSR-135's
     * Player throws IllegalStateException.
     */
    public void realize() throws MediaException
    {
        if (state == UNREALIZED)
        {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException
    {
        realize();
        if (state == REALIZED)
        {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException
    {
        prefetch();
        if (getState() == PREFETCHED)
        {
            startedAt = System.currentTimeMillis();
            state = STARTED;
            plays++;
            if (duration != TIME_UNKNOWN && loopCount > 0)
            {
                endLater(plays, duration * loopCount / 1000);
            }
        }
    }

    private void endLater(final int play, final long millis)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(millis);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                synchronized (WavPlayer.this)
                {
                    if (play != plays)
                    {
                        return;
                    }
                    state = PREFETCHED;
                }
                // Only END_OF_MEDIA reaches listeners here; JSR-135's Player also posts STARTED,
                // STOPPED and CLOSED.
                for (int i = 0; i < listeners.size(); i++)
                {
                    ((PlayerListener)listeners.elementAt(i)).playerUpdate(WavPlayer.this, PlayerListener.END_OF_MEDIA, new Long(duration));
                }
            }
        }.start();
    }

    public synchronized void stop() throws MediaException
    {
        plays++;
        if (getState() == STARTED)
        {
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate()
    {
        plays++;
        if (getState() == STARTED || state == PREFETCHED)
        {
            state = REALIZED;
        }
    }

    public synchronized void close()
    {
        plays++;
        state = CLOSED;
    }

    /**
     * Turns STARTED into PREFETCHED once every loop has played; a loop count of -1 plays until
     * stop().
     */
    public synchronized int getState()
    {
        if (state == STARTED && duration != TIME_UNKNOWN && loopCount > 0
            && (System.currentTimeMillis() - startedAt) * 1000 >= duration * loopCount)
        {
            state = PREFETCHED;
        }
        return state;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getContentType()
    {
        return contentType;
    }

    /**
     * A count of 0 is kept here and then plays until stop(); JSR-135's Player rejects 0 with
     * IllegalArgumentException.
     */
    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public long setMediaTime(long now) throws MediaException
    {
        throw new MediaException("this player does not seek");
    }

    public long getMediaTime()
    {
        return TIME_UNKNOWN;
    }

    public void addPlayerListener(PlayerListener listener)
    {
        if (listener != null)
        {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener)
    {
        listeners.removeElement(listener);
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public Control getControl(String type)
    {
        return null;
    }
}
