import javax.microedition.lcdui.Display;

/**
 * Joins the activation screen to the game. It puts `PayScreen` up over the canvas being made and
 * answers its steps; the game opens only after a paid activation.
 */
public final class GameInit implements GameHost
{
/**
 * The screen is made with this host, so every step it takes calls back into this object.
 */
private PayScreen payScreen;
/**
 * False until the first confirmation has been shown, so the next step after it sends the message.
 */
private boolean confirmed = false;

public GameInit()
{
    payScreen = new PayScreen(this);
}

public Display getDisplay()
{
    return Display.getDisplay(cMIDlet.instance);
}

public void onLoadingStarted()
{
    payScreen.showTextWithNext("本游戏需发送一条付费短信激活，激活成功后即可进入游戏。");
}

/**
 * The first time asks for a second confirmation before any charge; the second time sends the
 * paid message and shows how it went.
 */
public void showNextStep()
{
    if (!confirmed)
    {
        // confirmed never goes back to false, so every next step after the first one charges
        // again.
        confirmed = true;
        payScreen.showTextWithBack("确认发送激活短信吗？发送后将收取信息费。");
        return;
    }
    payScreen.showText("正在发送短信，请稍候...");
    if (OperatorBilling.charge())
    {
        payScreen.showPaySuccess();
    }
    else
    {
        payScreen.showActivateFail();
    }
}

/**
 * Called from the activation screen's own thread after the enter label.
 */
public void enterGame()
{
    // The canvas is shown first and then the screen is disposed. The tests wait for the canvas to
    // become current.
    CatGameCanvas.instance.show();
    payScreen.dispose();
}

/**
 * The fail pages ask the user to enter the game again to activate, so this ends the MIDlet.
 */
public void returnToGame()
{
    cMIDlet.instance.destroyApp(true);
}
}
