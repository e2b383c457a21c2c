/*
 * Drives the real MIDlet through Phone to check the challenge grid, which is state 33 once
 * subState reaches 7. The tests cover three things: a touch that starts an unlocked slot, the
 * debug unlock of locked slots and its saved record, and a mahjong challenge whose new best score
 * leads to name entry and a saved record. Tests open slots by writing slotCleared entries directly
 * before the grid opens. challengeRecord reads the saved record back as ints, and the After hook
 * stops the MIDlet loop so the next test starts from a new MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The challenge grid, its slots and the record name entry. */
public class ChallengeTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    /**
     * From the main menu, keys 4 then 5 open the grid; the extra wait for subState 7 matches what
     * atMenu does for the menu before any further key is sent.
     */
    private void openGrid() {
        phone.key(4);
        phone.key(5);
        phone.waitState(33);
        phone.waitSub(7);
    }

    @Test
    public void touchStartsTheTouchedUnlockedSlotWhereverTheCursorIs() {
        phone = Phone.atMenu();
        // slot 0 as a first single-player win leaves it
        phone.canvas.slotCleared[0] = 0;
        openGrid();
        // Key 2 moves the cursor off slot 0 (to 4), so the touch below shows that the touched slot
        // starts, not the one under the cursor.
        phone.key(2);
        assertEquals(4, phone.canvas.challengeCursor);
        // The point (37, 85) is 10 pixels inside the cell cornered at (27, 75), which must be slot
        // 0's for currentSlot to read 0 below.
        phone.touch(27 + 10, 75 + 10);
        phone.waitState(19);
        assertEquals(0, phone.canvas.currentSlot);
        assertEquals(33, phone.canvas.loadMode);
    }

    /** The challenge record as 100 ints. */
    static int[] challengeRecord() throws Exception {
        // Opened without create, so this throws if nothing was saved; record 1 must be 400 bytes,
        // read back as 100 big-endian ints.
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.challengeStoreName, false);
        byte[] rec = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(400, rec.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
        int[] v = new int[100];
        for (int i = 0; i < 100; i++) v[i] = in.readInt();
        return v;
    }

    @Test
    public void lockedSlotsStayShutUntilNineWithDebugUnlocksAndSavesThemAndRightSoftLeaves() throws Exception {
        phone = Phone.atMenu();
        openGrid();
        // Without showDebug, fire on the locked slot 0 and the 9 key (57) both leave the grid open
        // after 20 frames, and slot 9 stays at -1.
        phone.key(5);
        phone.key(57);
        phone.waitFrames(20);
        assertEquals(33, phone.state());
        assertEquals(-1, phone.canvas.slotCleared[9]);
        // With showDebug on, the same 9 key sets slot 9 to 0 and writes the record at once, as
        // index 9 of the stored record shows.
        GameCanvas.showDebug = true;
        phone.key(57);
        assertEquals(0, phone.canvas.slotCleared[9]);
        assertEquals(0, challengeRecord()[9]);
        phone.key(7);
        phone.waitState(4);
    }

    @Test
    public void aChallengeScoreAboveTheBestTakesANameAndSavesTheRecord() throws Exception {
        phone = Phone.atMenu();
        phone.canvas.slotCleared[8] = 0;
        openGrid();
        // Eight presses of key 4 move the cursor from slot 0 to slot 8, the one unlocked above.
        for (int i = 0; i < 8; i++) phone.key(4);
        phone.key(5);
        phone.enterGame();
        MahjongStage m = (MahjongStage) GameCanvas.currentScreen;
        // one right hand, then three wrong ones
        for (int hand = 0; hand < 4; hand++) {
            phone.waitFor("hand", () -> m.state == 3 || phone.state() != 11, 20000);
            if (phone.state() != 11) break;
            // t walks the tiles from 1 upward and n counts keys sent, up to slotCount; hand 0
            // sends only answer tiles and later hands only non-answers, giving one right hand and
            // three wrong.
            for (int t = 1, n = 0; n < m.slotCount; t++) {
                boolean answer = false;
                for (int a : m.tileIndices) answer |= a == t;
                if (answer == (hand == 0)) {
                    phone.key(48 + t);
                    n++;
                }
            }
            phone.waitFor("scored", () -> m.state != 3, 5000);
        }
        // State 13 is reached only because the score of 1 beats slot 8's best.
        phone.waitState(13);
        assertEquals(1, phone.canvas.slotScore[8]);
        // letters 0 and 8, touch on delete (26), letter 1, finish (27)
        phone.key(5);
        phone.key(2);
        phone.key(4);
        phone.key(5);
        // The point (157, 227) lies 5 pixels into column 5, row 3 of the 22-pixel letter grid, the
        // delete key.
        phone.touch(31 + 11 + 5 * 22 + 5, 78 + 78 + 3 * 22 + 5);
        for (int k : new int[]{1, 1, 1, 3, 3, 3, 3, 5, 1, 4, 4, 4, 4, 4, 5}) phone.key(k);
        phone.waitState(33);
        // After slot 8 scored 1, indices 28 and 38 both hold 1, and the six ints from 40 + 8 * 6
        // hold the name: letters 0 and 1, then -1 for each unused place.
        int[] rec = challengeRecord();
        assertEquals(1, rec[28]);
        assertEquals(1, rec[38]);
        assertArrayEquals(new int[]{0, 1, -1, -1, -1, -1}, java.util.Arrays.copyOfRange(rec, 40 + 8 * 6, 40 + 9 * 6));
    }
}
