/*
 * Plays each mini-game to its result through the Games driver, which renders into an off-screen
 * image with the MIDlet's own loop stopped, so each frame is one explicit call. Each test builds a
 * game at level 0 in one of two modes, timed (30) or endless (33). It then feeds the inputs of a
 * player who knows the answer, sometimes after command(9), which the test names call the hint. The
 * checks are render's return value (1 for a win) and the score. Private fields are read by
 * reflection through Games.field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each game played to its result with the game's own inputs, as GameCanvas state 11 runs it. */
public class GamesTest {
    /**
     * Passed as each game's second constructor argument to choose the mode.
     */
    private static final int TIMED = 30;
    private static final int ENDLESS = 33;

    @Test
    public void frogTimedWinsAfterEightLandingsWithTheHint() {
        Games d = new Games(new FrogJumpScreen(0, TIMED));
        d.game.command(9);
        // Fire is pressed after every frame until render returns something other than 999; eight
        // landings giving a score of 80 means 10 points a landing.
        for (int i = 0; i < 3000 && d.frame() == 999; i++) {
            d.press(5);
        }
        assertEquals(1, d.result);
        assertEquals(80, d.game.getScore());
    }

    @Test
    public void birdTimedWinsWhenTheClockRunsOutWithTheHint() {
        BirdGame b = new BirdGame(0, TIMED);
        Games d = new Games(b);
        d.game.command(9);
        // One held frame of fire is enough to move the bird to gameState 2.
        d.hold(5);
        assertEquals(2, b.gameState);
        // This game ends on its clock, so frames are paced by wall time, 20 ms apart, for up to 40
        // s.
        long end = System.currentTimeMillis() + 40000;
        while (d.frame() == 999 && System.currentTimeMillis() < end) {
            Phone.sleep(20);
        }
        assertEquals(1, d.result);
        assertEquals(30, d.game.getScore());
    }

    @Test
    public void balanceTimedWinsWhenHeldUprightWithTheOppositeKey() {
        BalanceGame b = new BalanceGame(0, TIMED);
        Games d = new Games(b);
        long end = System.currentTimeMillis() + 20000;
        int held = 0;
        while (d.result == 999 && System.currentTimeMillis() < end) {
            // lean right: press and hold left; lean left: press and hold right; upright: let go
            int key = b.position > 0 ? 3 : b.position < 0 ? 4 : 0;
            // A new press is sent only when the needed key changes; after that, the key is held
            // every frame, and a plain frame is drawn while the game is upright.
            if (key != 0 && key != held) d.press(key);
            held = key;
            if (key != 0) d.hold(key);
            else d.frame();
            Phone.sleep(10);
        }
        assertEquals(1, d.result);
        assertTrue(d.game.getScore() >= 100);
    }

    @Test
    public void sequenceTimedWinsWithTheShownOrder() {
        GameScene s = new GameScene(0, TIMED);
        Games d = new Games(s);
        d.until("input", () -> d.field("state") == 7, 1000);
        // For each entry of the shown order: fire, step the row with key 2 while it is below the
        // target and key 1 while above, fire to set it, then key 4; the last fire submits the
        // whole sequence.
        for (int c = 0; c < s.order.length; c++) {
            d.press(5);
            while (s.row != s.order[c]) d.press(s.row < s.order[c] ? 2 : 1);
            d.press(5);
            d.press(4);
        }
        d.press(5);
        assertEquals(1, d.play(200));
        assertEquals(1, d.game.getScore());
    }

    @Test
    public void photoTimedWinsAfterTwelveHits() {
        PhotoGame p = new PhotoGame(0, TIMED);
        Games d = new Games(p);
        for (int i = 0; i < 3000 && d.frame() == 999; i++) {
            // one key a frame, so that no two hits end in the same frame
            for (int c = 0; c < 9; c++) {
                // A cell whose state is 1 is the one to hit, and key 49 + c is digit c + 1; twelve
                // hits give the score of 12.
                if (p.cellStates[c] == 1) {
                    d.press(49 + c);
                    break;
                }
            }
        }
        assertEquals(1, d.result);
        assertEquals(12, d.game.getScore());
    }

    @Test
    public void photoTouchRightOfTheGridHitsNoCell() {
        PhotoGame p = new PhotoGame(0, TIMED);
        Games d = new Games(p);
        d.frame();
        // This x lies 10 pixels past the start of a fourth column in a three-wide grid, so no cell
        // changes; the second touch, row 1 column 0, is cell 3 and sets it to 7.
        d.touch(p.gridX + 3 * p.cellStep + 10, p.gridY + 10);
        assertEquals(0, p.cellStates[3]);
        d.touch(p.gridX + 10, p.gridY + p.cellStep + 10);
        assertEquals(7, p.cellStates[3]);
    }

    @Test
    public void cardsTimedWinWhenEveryPairIsTurnedByTouch() {
        CardMatchScreen m = new CardMatchScreen(0, TIMED);
        Games d = new Games(m);
        d.until("memorise", () -> d.field("gameState") == 3, 100);
        d.press(5);
        d.until("play", () -> d.field("gameState") == 5, 100);
        // Cards are numbered a = row * 4 + column on a 4 by 4 board of 40-pixel cells, and b
        // searches later cards for the same picture (index 0); a card whose index 1 is 1 is
        // skipped as already turned.
        for (int a = 0; a < 16; a++) {
            int ra = a / 4, ca = a % 4;
            if (m.cardData[ra][ca][1] == 1) continue;
            for (int b = a + 1; b < 16; b++) {
                if (m.cardData[b / 4][b % 4][0] == m.cardData[ra][ca][0]) {
                    for (int card : new int[]{a, b}) {
                        d.touch(m.boardOriginX + (card % 4) * 40 + 20, m.boardOriginY + (card / 4) * 40 + 20);
                        // Each flip must finish before the next touch, or the touch could land
                        // while the board is busy.
                        d.until("turned", () -> !m.isFlipping, 20);
                    }
                    break;
                }
            }
        }
        assertEquals(1, d.play(100));
    }

    @Test
    public void cipherTimedWinsByTheHintedShot() {
        CipherGameScreen c = new CipherGameScreen(0, TIMED);
        Games d = new Games(c);
        d.until("pick a cell", () -> d.field("state") == 3, 100);
        // hint of level 0: cell 45 (row 4, column 5), heading 3 (up-left)
        for (int i = 0; i < 4; i++) d.press(4);
        for (int i = 0; i < 3; i++) d.press(2);
        d.press(5);
        d.press(3);
        d.press(5);
        assertEquals(1, d.play(200));
        assertEquals(1, d.game.getScore());
    }

    /** Marks the shipped answers of the current map with the digit keys. */
    private static void answerMahjong(Games d, MahjongStage m) {
        d.until("play", () -> m.state == 3, 200);
        // Key 48 + t is digit t, one press per answer tile; scoring must follow within 5 frames.
        for (int t : m.tileIndices) d.press(48 + t);
        d.until("scored", () -> m.state != 3, 5);
    }

    @Test
    public void mahjongTimedTwoRightHandsWin() {
        MahjongStage m = new MahjongStage(0, TIMED);
        Games d = new Games(m);
        answerMahjong(d, m);
        // After a right hand, either a new map loads (state 1) or the game has already ended.
        d.until("next map", () -> m.state == 1 || m.result != 999, 200);
        assertEquals(1, m.score);
        answerMahjong(d, m);
        assertEquals(1, d.play(200));
        // No wrong hand was given, so all 3 lives remain.
        assertEquals(3, m.lives);
    }

    @Test
    public void mahjongEndlessKeepsItsScoreAcrossLevels() {
        MahjongStage m = new MahjongStage(0, ENDLESS);
        Games d = new Games(m);
        for (int hand = 0; hand < 3; hand++) {
            answerMahjong(d, m);
            d.until("next map", () -> m.state == 1, 200);
        }
        assertEquals(1, m.level);
        // getScore is read after dispose; 3 means the score of all three hands was kept when the
        // level rose to 1.
        m.dispose();
        assertEquals(3, m.getScore());
    }

    @Test
    public void peepTimedWinsWhenTheTubFillsWithTheDoorOpen() {
        GameScene2 s = new GameScene2(0, TIMED);
        Games d = new Games(s);
        d.game.command(9);
        d.frame();
        // Seven presses of 3 move position from 0 to 7, where the tub then fills to 1400.
        for (int i = 0; i < 7; i++) d.press(3);
        assertEquals(7, s.position);
        assertEquals(1, d.play(400));
        assertEquals(1400, s.waterPoured);
    }

    @Test(timeout = 30000)
    public void peepCaughtTwiceWithSoundOnGoesOnToTheNextLife() {
        GameScene2 s = new GameScene2(0, TIMED);
        Games d = new Games(s);
        // The test names make 0 here sound on; the old value goes back in finally so later tests
        // see the option they expect.
        int sound = GameOptions.options[2];
        GameOptions.options[2] = 0;
        try {
            for (int caught = 0; caught < 2; caught++) {
                d.until("play", () -> d.field("gameState") == 2, 100);
                for (int i = 0; i < 7; i++) d.press(3);
                d.until("caught", () -> d.field("gameState") == 3, 400);
            }
            d.until("next life", () -> d.field("gameState") == 2, 100);
            assertEquals(1, s.lives);
        } finally {
            GameOptions.options[2] = sound;
        }
    }
}
