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
        emulator();
        GameCanvas.lastKey = 999;
        this.game = game;
        game.load();
        game.setState(1);
        game.command(999);
        g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
    }

    /**
     * Images, storage and players need MicroEmulator's device; this starts it once and stops the
     * MIDlet's own loop, so that only the test advances TransitionEffects' frame counters.
     */
    static void emulator() {
        if (!emulatorUp) {
            Phone.start().stop();
            emulatorUp = true;
        }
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

    /** A touch, as GameCanvas forwards it: no key, the point. */
    void touch(int x, int y) {
        game.press(999, x, y);
    }

    /** One frame with the key held, as GameCanvas repeats it to hold(). */
    void hold(int key) {
        GameCanvas.lastKey = key;
        game.hold(key);
        frame();
        GameCanvas.lastKey = 999;
    }

    /** A private int field of the game, such as its state. */
    int field(String name) {
        try {
            java.lang.reflect.Field f = game.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
