import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each of the ten games played to its result with the game's own inputs. */
public class GamesTest {

    /** Marks the shipped answers of the current map with the digit keys. */
    private static void answerMahjong(Games d, MahjongStage m) {
        d.until("play", () -> m.state == 3, 200);
        for (int t : m.tileIndices) d.press(48 + t);
        d.until("scored", () -> m.state != 3, 5);
    }

    @Test
    public void mahjongEndlessKeepsItsScoreAcrossLevels() {
        MahjongStage m = new MahjongStage(0, 33);
        Games d = new Games(m);
        for (int hand = 0; hand < 3; hand++) {
            answerMahjong(d, m);
            d.until("next map", () -> m.state == 1, 200);
        }
        assertEquals(1, m.level);
        m.dispose();
        assertEquals(3, m.getScore());
    }

    @Test
    public void mahjongTimedTwoRightHandsWin() {
        MahjongStage m = new MahjongStage(0, 30);
        Games d = new Games(m);
        answerMahjong(d, m);
        d.until("next map", () -> m.state == 1 || m.result != 999, 200);
        assertEquals(1, m.score);
        answerMahjong(d, m);
        assertEquals(1, d.play(200));
        assertEquals(3, m.lives);
    }
}
