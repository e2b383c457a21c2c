/*
 * Runs the MIDlet twice on file storage, after deleting the emulator folder under the user.home
 * that Phone sets to a temporary folder. The first run turns sound off, unlocks every challenge
 * slot, and saves single-player progress from the stage map's quit confirm. The second run checks
 * the sound option and all ten slotCleared values before any key. Then, with saved progress, fire
 * on the first menu entry stops at state 9 before reaching the map.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/** Options, progress and the challenge record load back in a new run on the same file storage. */
public class PersistenceTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    @Test
    public void savedDataSurvivesARestart() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        phone = Phone.start("file");
        phone.waitState(3);
        phone.key(7);
        phone.waitState(28);
        phone.waitFrames(40);
        phone.key(5);
        phone.waitState(4);
        phone.waitSub(7);
        // challenge: unlock every slot (saved at once)
        phone.unlockedChallenge();
        phone.key(7);
        phone.waitState(4);
        phone.waitSub(7);
        // single player: save from the stage map's quit confirm
        phone.key(3);
        phone.newGameToMap();
        // Key 7 on the map opens the quit confirm; 3 then 5 choose saving, which passes through
        // state 18 back to the menu.
        phone.key(7);
        phone.key(3);
        phone.key(5);
        phone.waitState(18);
        phone.waitState(4);
        phone.stop();

        phone = Phone.start("file");
        phone.waitState(3);
        // Read before the second run's first key, so this is the stored value.
        assertEquals(1, GameOptions.options[2]);
        for (int i = 0; i < 10; i++) assertEquals(0, phone.canvas.slotCleared[i]);
        phone.key(6);
        phone.waitState(28);
        phone.waitFrames(40);
        phone.key(5);
        phone.waitState(4);
        phone.waitSub(7);
        phone.key(5);
        phone.waitState(9);
        assertEquals(1, phone.sub());
        phone.key(2);
        phone.key(5);
        phone.waitState(30);
    }
}
