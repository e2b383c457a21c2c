/*
 * Starts the MIDlet at the main menu for each test and checks its five entries: arrows that wrap,
 * a touch on an icon, the options entry saving sound off, the about screen's debug code, and exit.
 * Keys 3 and 4 move the selection and 5 opens the chosen entry. The After hook stops the loop
 * unless a test has already ended the MIDlet and set phone to null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and what its entries open: options, about (with the debug code) and exit. */
public class MenuTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    @Test
    public void arrowsWrapOverFiveEntriesAndFireOpensTheChosenOne() {
        phone = Phone.atMenu();
        // From entry 0, key 3 wraps to 4 and key 4 wraps back to 0; one more 4 then opens entry 1,
        // the challenge grid.
        phone.key(3);
        assertEquals(4, phone.canvas.menuSelection);
        phone.key(4);
        assertEquals(0, phone.canvas.menuSelection);
        phone.key(4);
        phone.key(5);
        phone.waitState(33);
    }

    @Test
    public void touchingAnIconOpensItsEntry() {
        phone = Phone.atMenu();
        // x = 17 + 44 * 2 + 10 is 10 pixels into the third icon of a row starting at 17 with a
        // 44-pixel step, so menuSelection becomes 2.
        phone.touch(17 + 44 * 2 + 10, 99 + 10);
        phone.waitState(12);
        assertEquals(2, phone.canvas.menuSelection);
    }

    @Test
    public void optionsTurnSoundOffSaveItAndReturnToTheMenu() throws Exception {
        phone = Phone.atMenu();
        // Starting from 0, one toggle must give 1, which the saved record is then checked for.
        GameOptions.options[2] = 0;
        phone.key(4);
        phone.key(4);
        phone.key(5);
        phone.waitState(12);
        phone.waitFrames(20);
        phone.key(4);
        phone.key(5);
        phone.waitState(4);
        assertEquals(1, GameOptions.options[2]);
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.optionStoreName, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Skipping 8 bytes passes the first two ints, so the next readInt is the saved options[2].
        in.skipBytes(8);
        assertEquals(1, in.readInt());
    }

    @Test
    public void aboutTogglesTheDebugOverlayOnlyAfterTheSecretCode() {
        phone = Phone.atMenu();
        phone.key(3);
        phone.key(3);
        phone.key(5);
        phone.waitState(14);
        phone.waitSub(7);
        // Digit keys 48 to 57, then 35 (#); a lone 35 turns the overlay off, and a code that
        // differs in its sixth digit leaves it off.
        for (int k : new int[]{48, 48, 48, 52, 51, 54, 35}) phone.key(k);
        assertTrue(GameCanvas.showDebug);
        phone.key(35);
        assertFalse(GameCanvas.showDebug);
        for (int k : new int[]{48, 48, 48, 52, 51, 53, 35}) phone.key(k);
        assertFalse(GameCanvas.showDebug);
    }

    @Test
    public void exitEndsTheLoopAndTheMidlet() {
        phone = Phone.atMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        phone.key(3);
        phone.key(5);
        phone.waitFor("loop end", () -> !phone.canvas.running, 10000);
        phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Set to null because the loop has already ended, so stop is not called on it.
        phone = null;
    }
}
