/*
 * Checks every map record for levels 0 to 5 and maps 0 to 12, read the same way MahjongStage reads
 * it. Each hand tile must be 1 to 9, with at most four of a kind, and slotCount must be 1 to 6.
 * The stored answers must be exactly the tiles that, added to the hand, make four sets and a pair.
 * complete and sets find this by backtracking on a count array and put back every count they take.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every record of the shipped mahjong map, read by MahjongStage itself. */
public class MahjongMapTest {

    @Test
    public void everyRecordsAnswersAreExactlyTheTilesThatCompleteTheHand() {
        MahjongStage stage = new MahjongStage(0, 30);
        for (int level = 0; level <= 5; level++) {
            for (int map = 0; map < 13; map++) {
                stage.level = level;
                stage.readDatInfoFile(map);
                int[] counts = new int[10];
                for (int t : stage.handTileIdx) {
                    assertTrue(t >= 1 && t <= 9);
                    counts[t]++;
                }
                String where = "level " + level + " map " + map;
                assertTrue(where, stage.slotCount >= 1 && stage.slotCount <= 6);
                boolean[] answer = new boolean[10];
                for (int t : stage.tileIndices) answer[t] = true;
                for (int t = 1; t <= 9; t++) {
                    assertTrue(where, counts[t] <= 4);
                    counts[t]++;
                    // A tile that would be a fifth copy can never win, so it must not be an
                    // answer.
                    boolean wins = counts[t] <= 4 && complete(counts);
                    counts[t]--;
                    assertEquals(where + " tile " + t, wins, answer[t]);
                }
            }
        }
    }

    /** Four sets and a pair out of 14 tiles of one suit. */
    private static boolean complete(int[] c) {
        for (int p = 1; p <= 9; p++) {
            if (c[p] >= 2) {
                c[p] -= 2;
                boolean ok = sets(c);
                c[p] += 2;
                if (ok) return true;
            }
        }
        return false;
    }

    /**
     * The lowest tile left must start either a triplet or a run i, i+1, i+2, so trying both covers
     * every split; counts 1:3, 2:1, 3:1, 4:1 empty out as triplet 1-1-1 then run 2-3-4.
     */
    private static boolean sets(int[] c) {
        int i = 1;
        while (i <= 9 && c[i] == 0) i++;
        if (i > 9) return true;
        if (c[i] >= 3) {
            c[i] -= 3;
            boolean ok = sets(c);
            c[i] += 3;
            if (ok) return true;
        }
        if (i <= 7 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--; c[i + 1]--; c[i + 2]--;
            boolean ok = sets(c);
            c[i]++; c[i + 1]++; c[i + 2]++;
            if (ok) return true;
        }
        return false;
    }
}
