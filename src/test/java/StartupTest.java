/*
 * Starts the phone fresh and answers the first prompt at state 3 with a key or a touch. It then
 * checks the sound option the program stored in options[2], and that one more input after 40
 * frames reaches state 4.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class StartupTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    @Test
    public void startsAndLeftSoftKeyStoresSoundOnThenMenu() throws Exception {
        phone = Phone.start();
        phone.waitState(3);
        phone.key(6);
        phone.waitState(28);
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.optionStoreName, false);
        byte[] rec = rs.getRecord(1);
        rs.closeRecordStore();
        // Bytes 8 to 11 of the options record are the third int, options[2], and key 6 stores 0
        // there.
        assertEquals(0, new java.io.DataInputStream(new java.io.ByteArrayInputStream(rec, 8, 4)).readInt());
        phone.waitFrames(40);
        phone.key(5);
        phone.waitState(4);
    }

    @Test
    public void touchOnTheRightButtonStoresSoundOff() throws Exception {
        phone = Phone.start();
        phone.waitState(3);
        // A touch at x 213, y 289 stores 1 in options[2] instead.
        phone.touch(240 - 16 - 11, 320 - 40 + 9);
        phone.waitState(28);
        assertEquals(1, GameOptions.options[2]);
        // any key or touch leaves the intro for the menu
        phone.waitFrames(40);
        phone.touch(120, 160);
        phone.waitState(4);
    }
}
