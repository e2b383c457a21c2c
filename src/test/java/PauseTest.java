/*
 * Checks the pause menu, which key 6 opens as state 17, in a single-player puzzle and in the
 * challenge. row presses key 2 until optionCursor reaches the wanted row, then fires. In single
 * player, rows 0 to 4 resume, save, show help, toggle sound and go back to the puzzles. In the
 * challenge, row 1 restarts the game and row 6 quits after a confirm.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The pause menu of a game, in single player and in the challenge. */
public class PauseTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    private void pause() {
        phone.key(6);
        phone.waitState(17);
    }

    /** Moves the pause arrow to the row and confirms it. */
    private void row(int r) {
        while (phone.canvas.optionCursor != r) phone.key(2);
        phone.key(5);
    }

    @Test
    public void singlePlayerRowsResumeSaveShowHelpToggleSoundAndGoBackToThePuzzles() throws Exception {
        phone = Phone.atMenu();
        phone.newGameToMap();
        phone.key(5);
        phone.waitState(31);
        phone.waitSub(5);
        phone.key(5);
        phone.waitSub(7);
        phone.key(5);
        phone.enterGame();
        Stage game = GameCanvas.currentScreen;
        pause();
        row(0);
        phone.waitState(11);
        assertEquals(7, phone.sub());
        pause();
        row(1);
        // Saving passes through state 18 and comes back to the pause menu, after which the
        // progress record must exist.
        phone.waitState(18);
        phone.waitState(17);
        assertNotNull(SinglePlayerTest.progressRecord());
        row(2);
        phone.waitState(19);
        // The help page shown must start with the first tagged line for the current slot.
        assertEquals(phone.canvas.readTaggedLines(GameCanvas.textFile, "" + phone.canvas.currentSlot)[0], Pager.items[0]);
        phone.key(5);
        phone.waitState(17);
        int sound = GameOptions.options[2];
        row(3);
        assertEquals(1 - sound, GameOptions.options[2]);
        // The sound row toggles options[2] without leaving the paused game.
        assertEquals(game, GameCanvas.currentScreen);
        row(4);
        phone.waitState(31);
        assertEquals(8, phone.sub());
        assertEquals(2, phone.canvas.slotInfo[0][1]);
    }

    @Test
    public void challengeRowsRestartAndQuitAndRightSoftSendsTheHintOnlyAfterTheCode() {
        phone = Phone.atMenu();
        phone.unlockedChallenge();
        phone.key(2);
        phone.key(2);
        phone.key(5);
        phone.enterGame();
        MahjongStage first = (MahjongStage) GameCanvas.currentScreen;
        // The hint turns showAnswer on; resuming with key 7 from a plain pause turns it back off.
        phone.hint();
        assertTrue(first.showAnswer);
        pause();
        phone.key(7);
        phone.waitState(11);
        assertFalse(first.showAnswer);
        pause();
        row(1);
        phone.enterGame();
        // Restart builds a new game object in place of the old one.
        assertNotSame(first, GameCanvas.currentScreen);
        pause();
        row(6);
        // the confirm opens on "no"
        phone.key(5);
        assertEquals(17, phone.state());
        row(6);
        // Key 3 moves the confirm from "no" to "yes", and fire then ends the MIDlet's loop.
        phone.key(3);
        phone.key(5);
        phone.waitFor("loop end", () -> !phone.canvas.running, 10000);
        phone = null;
    }
}
