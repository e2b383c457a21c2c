import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The challenge grid, its slots and the record name entry. */
public class ChallengeTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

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
        phone.key(2);
        assertEquals(4, phone.canvas.challengeCursor);
        phone.touch(27 + 10, 75 + 10);
        phone.waitState(19);
        assertEquals(0, phone.canvas.currentSlot);
        assertEquals(33, phone.canvas.loadMode);
    }
}
