import javax.microedition.lcdui.Display;

/**
 * What the activation screen (`PayScreen`) asks of the program around it.
 */
public interface GameHost
{
    /**
     * GameInit answers with the MIDlet's Display, so cMIDlet.instance must be set before this is
     * called.
     */
    Display getDisplay();

    /**
     * The next-step label was chosen on a text page.
     */
    void showNextStep();

    /**
     * The return label was chosen on a fail page.
     */
    void returnToGame();

    /**
     * The loading bar has run; the first text page is due.
     */
    void onLoadingStarted();

    /**
     * The enter label was chosen on the success page.
     */
    void enterGame();
}
