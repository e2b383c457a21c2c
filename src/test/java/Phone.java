import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real GameMIDlet in MicroEmulator 2.0.3 headless and drives its
 * GameCanvas as a user does, with key presses and touches, while the MIDlet's own loop paints.
 */
final class Phone {
    static {
        // File RMS (used only where a test restarts the MIDlet) is kept in a folder of its own.
        System.setProperty("user.home", System.getProperty("java.io.tmpdir") + "/minigames-test-home");
    }

    final GameCanvas canvas;

    private Phone(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Starts a new MIDlet with empty memory storage. */
    static Phone start() {
        return start("memory");
    }

    /** Starts a new MIDlet; rms is "memory" or "file". */
    static Phone start(String rms) {
        GameMIDlet.display = null;
        GameCanvas.pendingKey = 999;
        GameCanvas.lastKey = 999;
        GameCanvas.showDebug = false;
        GameCanvas.touched = false;
        GameCanvas.currentScreen = null;
        GameOptions.options = new int[]{0, 0, 0, 0};
        // Frames come four times as fast as on the phone, to keep the suite short.
        GameCanvas.frameDelayMs = 20;
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "GameMIDlet"});
        long end = System.currentTimeMillis() + 10000;
        while (!(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("GameCanvas never shown");
            sleep(20);
        }
        return new Phone((GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    }

    /** Starts a MIDlet and plays the start-up to the main menu, sound off. */
    static Phone atMenu() {
        Phone p = start();
        p.waitState(3);
        p.key(7);
        p.waitState(28);
        p.waitFrames(40);
        p.key(5);
        p.waitState(4);
        p.waitSub(7);
        return p;
    }

    /** From the main menu: a new game, its intro skipped, to the stage map. */
    void newGameToMap() {
        key(5);
        waitState(29);
        waitFor("intro text", () -> sub() == 1, 5000);
        key(7);
        waitFor("intro past its text", () -> sub() > 2, 5000);
        key(7);
        waitState(30);
        waitSub(1);
    }

    /** From the main menu to the challenge grid, every slot unlocked with the debug key. */
    void unlockedChallenge() {
        GameCanvas.showDebug = true;
        key(4);
        key(5);
        waitState(33);
        waitSub(7);
        key(57);
    }

    /** After a puzzle or slot is chosen: past its first help, if shown, into play. */
    void enterGame() {
        waitFor("game or help", () -> state() == 19 || state() == 11 && sub() > 0, 5000);
        if (state() == 19) {
            waitFrames(2);
            key(5);
        }
        waitFor("play", () -> state() == 11 && sub() == 7, 20000);
        // the first frame of play drops keys left from the menus
        waitFrames(2);
    }

    /** Pauses the game and resumes it with the secret code, which turns its hint on. */
    void hint() {
        key(6);
        waitState(17);
        for (int k : new int[]{48, 48, 48, 52, 51, 54}) key(k);
        key(7);
        waitState(11);
    }

    /** A private int field of the game now played. */
    static int gameField(String name) {
        try {
            Field f = GameCanvas.currentScreen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(GameCanvas.currentScreen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the game in state 11 to its end with its own keys, as a player who knows its answers:
     * frog, sequence, mahjong and peep are won, bird and balance are lost.
     */
    void playGame() {
        enterGame();
        Stage game = GameCanvas.currentScreen;
        if (game instanceof FrogJumpScreen || game instanceof GameScene2) {
            hint();
        }
        while (state() == 11 && sub() == 7) {
            if (game instanceof FrogJumpScreen) {
                key(5);
            } else if (game instanceof GameScene2) {
                if (((GameScene2) game).position < 7) key(3);
                else waitFrames(5);
            } else if (game instanceof BirdGame) {
                if (((BirdGame) game).gameState == 1) key(5);
                else waitFrames(5);
            } else if (game instanceof GameScene) {
                GameScene s = (GameScene) game;
                if (gameField("state") != 7) {
                    waitFrames(5);
                    continue;
                }
                for (int c = 0; c < s.order.length; c++) {
                    key(5);
                    while (s.row != s.order[c]) key(s.row < s.order[c] ? 2 : 1);
                    key(5);
                    key(4);
                }
                key(5);
                waitFrames(5);
            } else if (game instanceof MahjongStage) {
                MahjongStage m = (MahjongStage) game;
                if (m.state != 3) {
                    waitFrames(5);
                    continue;
                }
                for (int t : m.tileIndices) key(48 + t);
                waitFor("scored", () -> m.state != 3 || state() != 11, 5000);
            } else {
                waitFrames(5);
            }
        }
    }

    /** Stops this MIDlet's loop so that the next test starts clean. */
    void stop() {
        canvas.running = false;
        waitFrames(2);
    }

    int state() {
        return intField("state");
    }

    int sub() {
        return intField("subState");
    }

    int intField(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key for one frame and releases it. */
    void key(int code) {
        canvas.keyPressed(code);
        waitFrames(2);
        canvas.keyReleased(code);
        waitFrames(1);
    }

    /** Holds a touch at (x, y) for two frames. */
    void touch(int x, int y) {
        canvas.pointerPressed(x, y);
        waitFrames(2);
        canvas.pointerReleased(x, y);
        waitFrames(1);
    }

    void waitFrames(int n) {
        try {
            Field f = GameCanvas.class.getDeclaredField("frameStartMs");
            f.setAccessible(true);
            for (int i = 0; i < n; i++) {
                long start = f.getLong(canvas);
                long end = System.currentTimeMillis() + 2000;
                while (f.getLong(canvas) == start && System.currentTimeMillis() < end) {
                    sleep(2);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for state s and then for its entry frame to pass. */
    void waitState(int s) {
        waitFor("state " + s, () -> state() == s, 20000);
        waitFrames(2);
    }

    void waitSub(int s) {
        waitFor("subState " + s, () -> sub() == s, 20000);
    }

    interface Check {
        boolean ok();
    }

    void waitFor(String what, Check c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what + ", at state " + state() + ":" + sub() + " error " + GameCanvas.errorCode + " " + GameCanvas.errorDetail);
            }
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
