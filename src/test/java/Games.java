import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: drives one game the way GameCanvas state 11 does (load, setState(1), command(999),
 * then render into an off-screen image every frame) with the MIDlet's loop stopped.
 */
final class Games {
    private static boolean emulatorUp;

    final Stage game;
    private final Graphics g;
    int result = 999;

    Games(Stage game) {
        if (!emulatorUp) {
            // Images need MicroEmulator's device; start it once and stop the MIDlet's own loop so
            // that only the test advances TransitionEffects' frame counters.
            Phone.start().stop();
            emulatorUp = true;
        }
        GameCanvas.lastKey = 999;
        this.game = game;
        game.load();
        game.setState(1);
        game.command(999);
        g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
    }

    /** Renders one frame and returns what render returned. */
    int frame() {
        result = game.render(g);
        return result;
    }

    /** Renders until render returns something other than 999, or the frame limit. */
    int play(int frames) {
        for (int i = 0; i < frames && frame() == 999; i++) {
        }
        return result;
    }

    /** Renders frames until the check holds; fails after the frame limit. */
    void until(String what, Phone.Check c, int frames) {
        for (int i = 0; i < frames; i++) {
            if (c.ok()) return;
            frame();
        }
        if (!c.ok()) throw new AssertionError("never reached: " + what + ", result " + result);
    }

    void press(int key) {
        game.press(key, -1, -1);
    }
}
