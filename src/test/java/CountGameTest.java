import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A round of the real CountGame reaches the answer and is scored by the pick. */
public class CountGameTest {

    /** Plays cars in and out until the number row shows, then picks queueLength + off. */
    private static void answer(Games d, CountGame c, int off) {
        d.until("number row", () -> c.gameState == 7, 3000);
        int want = c.queueLength + off;
        while (c.displayBase + c.selectedSlot != want) {
            d.press(c.displayBase + c.selectedSlot < want ? 4 : 3);
            d.frame();
        }
        d.press(5);
    }

    @Test
    public void rightPickWinsTimedRound() {
        CountGame c = new CountGame(0, 30);
        Games d = new Games(c);
        answer(d, c, 0);
        assertEquals(1, d.play(400));
        assertEquals(1, c.getScore());
    }

    @Test
    public void wrongPicksLoseAfterThreeLivesAtLevelTwo() {
        CountGame c = new CountGame(2, 30);
        Games d = new Games(c);
        for (int round = 0; round < 3; round++) {
            answer(d, c, 1);
            if (round < 2) d.until("next round", () -> c.gameState != 9, 400);
        }
        assertEquals(0, d.play(400));
        assertEquals(0, c.getScore());
    }
}
