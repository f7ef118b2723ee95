import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. It makes the game canvas, which puts the activation screen up
 * over itself.
 */
public class cMIDlet extends MIDlet
{
/**
 * Set before the canvas is made: the canvas and the activation screen reach the Display through it.
 */
public static cMIDlet instance;

public cMIDlet()
{
    // Set in the constructor, before startApp makes the canvas that reads it.
    instance = this;
}

/**
 * The host calls this again after `pauseApp`, so the canvas is made only the first time.
 */
protected void startApp()
{
    if (CatGameCanvas.instance == null)
    {
        new CatGameCanvas();
    }
}

protected void pauseApp()
{
}

/**
 * Ends the MIDlet. The exit dialog, the end of the frame loop and the activation's fail pages call
 * it.
 */
protected void destroyApp(boolean unconditional)
{
    // notifyDestroyed ends the MIDlet without the host calling destroyApp again.
    notifyDestroyed();
}
}
