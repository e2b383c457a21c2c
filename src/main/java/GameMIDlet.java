/*
 * Starts the canvas's game loop only on the first startApp, when the shared Display is still null,
 * then shows the canvas on every start. pauseApp forwards to the canvas's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private GameCanvas gameCanvas = new GameCanvas(this);
    public static Display display;

    public final void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            gameCanvas.startGameLoop();
        }

        display.setCurrent(gameCanvas);
    }

    public final void pauseApp() {
        gameCanvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
    }
}
