/*
 * Plays the campaign on a running phone. Key presses and waits on state and sub-state numbers move
 * between screens, and fields of phone.canvas are read to check the outcome. progressRecord and
 * writeProgress read and write the progress store directly as seven big-endian ints. This lets a
 * test plant a save before continuing and check afterwards what the program wrote. playStage and
 * continueToMap hold key sequences that several tests share, and seedDrawing fixes a stage's
 * random draws once reflection swaps the Random in TransitionEffects for a seeded one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The campaign: new game and continue, the stage map, a stage's puzzles and the ending. */
public class SinglePlayerTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    static int[] progressRecord() throws Exception {
        // Opening with create set to true makes a missing store read as an empty one, so the
        // method returns null rather than throwing.
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.progressStoreName, true);
        if (rs.getNumRecords() == 0) {
            rs.closeRecordStore();
            return null;
        }
        byte[] rec = rs.getRecord(1);
        rs.closeRecordStore();
        // Any record 1 must be exactly 28 bytes before it is read as seven ints.
        assertEquals(28, rec.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
        int[] v = new int[7];
        for (int i = 0; i < 7; i++) v[i] = in.readInt();
        return v;
    }

    static void writeProgress(int... v) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // DataOutputStream writes each int as four big-endian bytes, the layout that
        // progressRecord reads back.
        for (int x : v) d.writeInt(x);
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.progressStoreName, true);
        rs.addRecord(out.toByteArray(), 0, out.size());
        rs.closeRecordStore();
    }

    /** Plays the four puzzles of the stage now shown, left to right. */
    private void playStage() {
        phone.key(5);
        phone.waitState(31);
        phone.waitSub(5);
        phone.key(5);
        phone.waitSub(7);
        for (int i = 0; i < 4; i++) {
            while (phone.canvas.selectedSlot < i) phone.key(4);
            phone.key(5);
            phone.playGame();
            // Waits up to 10000 ms for the state to leave 11 after the automated play.
            phone.waitFor("result", () -> phone.state() != 11, 10000);
            assertTrue(phone.canvas.slotInfo[i][1] != 2);
            if (i < 3) {
                // This wait happens only between puzzles; after the fourth puzzle the caller waits
                // for the next state itself.
                phone.waitSub(7);
            }
        }
    }

    @Test
    public void newGameWithoutSaveGoesThroughTheIntroToTheMap() throws Exception {
        phone = Phone.atMenu();
        phone.newGameToMap();
        assertEquals(0, phone.canvas.highestUnlocked);
        assertEquals(0, phone.canvas.currentStage);
    }

    @Test
    public void continueLoadsTheSavedProgress() throws Exception {
        phone = Phone.atMenu();
        // Plants highest unlocked 2, stage scores 50, 75, 25, 0, 0 and current stage 1.
        writeProgress(2, 50, 75, 25, 0, 0, 1);
        continueToMap();
        assertEquals(2, phone.canvas.highestUnlocked);
        assertEquals(1, phone.canvas.currentStage);
        assertEquals(75, phone.canvas.bestLevelScore[1]);
    }

    private void continueToMap() {
        // Key 5, then key 2 and key 5 at state 9, lead to state 30 with sub-state 1, where the
        // tests start working the map.
        phone.key(5);
        phone.waitState(9);
        phone.key(2);
        phone.key(5);
        phone.waitState(30);
        phone.waitSub(1);
    }

    @Test
    public void mapMovesOnlyOntoUnlockedStagesAndItsQuitConfirmSavesOnlyOnChoiceZero() throws Exception {
        phone = Phone.atMenu();
        // Only stages 0 and 1 are unlocked. Moving right from stage 0 therefore reaches stage 1,
        // and the key 4 and key 2 presses below leave it there.
        writeProgress(1, 0, 0, 0, 0, 0, 0);
        continueToMap();
        phone.key(4);
        assertEquals(1, phone.canvas.currentStage);
        phone.key(4);
        phone.key(2);
        assertEquals(1, phone.canvas.currentStage);
        // quit on the confirm's first choice (1): nothing is saved
        phone.key(7);
        phone.key(5);
        phone.waitState(4);
        // The record still matches what writeProgress planted, so this quit wrote nothing.
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0}, progressRecord());
        phone.waitSub(7);
        continueToMap();
        phone.key(4);
        phone.key(7);
        // Key 3 moves to choice zero before key 5 confirms. After state 18 the save has written
        // currentStage 1 as the last field.
        phone.key(3);
        phone.key(5);
        phone.waitState(18);
        phone.waitState(4);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 1}, progressRecord());
    }

    @Test
    public void stageOnePassedWithTwoWinsOfFourUnlocksStageTwo() throws Exception {
        phone = Phone.atMenu();
        phone.newGameToMap();
        playStage();
        phone.waitState(30);
        int wins = 0;
        // slotInfo[s][1] is summed as a win count. Two wins out of four give stage 0 a best score
        // of 50 and unlock stage 1.
        for (int[] s : phone.canvas.slotInfo) wins += s[1];
        assertEquals(2, wins);
        assertEquals(50, phone.canvas.bestLevelScore[0]);
        assertEquals(1, phone.canvas.highestUnlocked);
        assertEquals(1, phone.canvas.currentStage);
        // the frog's first win unlocked its challenge slot, the bird's loss did not
        assertEquals(0, phone.canvas.slotCleared[0]);
        assertEquals(-1, phone.canvas.slotCleared[1]);
    }

    @Test
    public void passingTheLastStageShowsTheEndingSavesAndReturnsToTheMenu() throws Exception {
        phone = Phone.atMenu();
        // Every stage is unlocked and the current stage is 4; four scores are 100 and the fifth is
        // still 0.
        writeProgress(4, 100, 100, 100, 100, 0, 4);
        continueToMap();
        // the stage's two random puzzles are drawn from this seed: frog and sequence
        Field f = TransitionEffects.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random(seedDrawing(0, 3)));
        playStage();
        phone.waitState(20);
        // Passing the stage sets the fifth score to 100, and the record is saved before any key
        // press.
        assertArrayEquals(new int[]{4, 100, 100, 100, 100, 100, 4}, progressRecord());
        phone.key(5);
        phone.waitFor("credits", () -> phone.sub() == 2, 5000);
        Field m = GameCanvas.class.getDeclaredField("levelMap");
        m.setAccessible(true);
        // The list shown holds exactly the designMap section, and the wait for state 4 follows it
        // until the scroll is finished.
        assertArrayEquals(phone.canvas.readTaggedLines(GameCanvas.textFile, "designMap"), ((ScrollingTextList) m.get(phone.canvas)).lines);
        phone.waitState(4);
        assertTrue(ScrollingTextList.scrollFinished);
    }

    /** A seed whose first two distinct draws of randomInt(8), as state 31 makes them, are a and b. */
    private static long seedDrawing(int a, int b) {
        for (long seed = 0; ; seed++) {
            Random r = new Random(seed);
            // Shifting left by one and back unsigned clears the sign bit, so % 8 gives a value in
            // 0..7.
            int x = (r.nextInt() << 1 >>> 1) % 8;
            int y = (r.nextInt() << 1 >>> 1) % 8;
            while (y == x) y = (r.nextInt() << 1 >>> 1) % 8;
            // Seeds are tried from 0 upward, so the smallest matching seed is returned.
            if (x == a && y == b) return seed;
        }
    }
}
