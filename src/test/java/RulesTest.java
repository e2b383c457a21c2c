/*
 * Checks the rules under the program's storage, text reading, paging, frame counting and animation
 * without driving its screens. The class starts a phone only once, waits for state 3 and then
 * stops it. Its canvas is still used directly for text reading and for the challenge and progress
 * records, and one 240x320 off-screen Graphics serves every draw call. Pager, ScrollingTextList,
 * TransitionEffects and GameOptions keep static state, so each test sets that state itself before
 * asserting on it, and the class resets the options array when it finishes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: storage layouts, text sections, paging and frame counters. */
public class RulesTest {
    private static Phone phone;
    private static Graphics g;

    @BeforeClass
    public static void emulator() {
        // Waiting for state 3 leaves phone.canvas built, so the tests can call its methods after
        // stop().
        phone = Phone.start();
        phone.waitState(3);
        phone.stop();
        g = Image.createImage(240, 320).getGraphics();
    }

    @AfterClass
    public static void stop() {
        // Resets the shared static options to zeros so that test classes run after this one do not
        // inherit the values written here.
        GameOptions.options = new int[]{0, 0, 0, 0};
    }

    @Test
    public void optionsSaveSixteenBytesAndLoadThemBackOrKeepValuesWithoutARecord() throws Exception {
        // The values are set before loading, so the assertion after loadOptions shows that loading
        // keeps them when no record is read.
        GameOptions.options = new int[]{5, 6, 7, 8};
        GameOptions.loadOptions();
        assertArrayEquals(new int[]{5, 6, 7, 8}, GameOptions.options);
        GameOptions.options = new int[]{1, 2, 1, 1};
        GameOptions.saveOptions();
        // Saving twice still leaves one record, as asserted below, and its 16 bytes hold the four
        // option ints.
        GameOptions.saveOptions();
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.optionStoreName, false);
        assertEquals(1, rs.getNumRecords());
        assertEquals(16, rs.getRecordSize(1));
        rs.closeRecordStore();
        // Zeroing the options before the load proves that the values come back from the record
        // rather than from memory.
        GameOptions.options = new int[]{0, 0, 0, 0};
        GameOptions.loadOptions();
        assertArrayEquals(new int[]{1, 2, 1, 1}, GameOptions.options);
        // the sound row steps within its two labels
        GameOptions.changeOption(1);
        // options[2] starts at 1 from the load. changeOption(1) keeps it at 1, and two calls with
        // 0 stop at 0, so the value stays within 0..1.
        assertEquals(1, GameOptions.options[2]);
        GameOptions.changeOption(0);
        GameOptions.changeOption(0);
        assertEquals(0, GameOptions.options[2]);
    }

    @Test
    public void taggedSectionsEndAtTheNextTagAndNeedAGapAfterTheirTag() {
        GameCanvas c = phone.canvas;
        // Sections "b" and "d" come back as empty arrays, not null; only the missing file gives
        // null.
        assertArrayEquals(new String[]{"one", "two"}, c.readTaggedLines("/tagged.txt", "a"));
        assertArrayEquals(new String[0], c.readTaggedLines("/tagged.txt", "b"));
        assertArrayEquals(new String[]{"three"}, c.readTaggedLines("/tagged.txt", "c"));
        assertArrayEquals(new String[0], c.readTaggedLines("/tagged.txt", "d"));
        assertNull(c.readTaggedLines("/missing.txt", "a"));
        // Each section "0" to "9" of the program's own text file must have more than seven lines.
        for (int i = 0; i <= 9; i++) assertTrue(c.readTaggedLines(GameCanvas.textFile, "" + i).length > 7);
        assertTrue(c.readTaggedLines(GameCanvas.textFile, "designMap").length >= 12);
    }

    @Test
    public void pagerStopsAtItsFirstAndLastPage() {
        String[] items = new String[15];
        Arrays.fill(items, "x");
        // With 15 items the asserts give 7 rows per page and 3 pages, holding 7, 7 and 1 items.
        Pager.configure(120, 100, 140, 158, 20, items, 0xffffff, 17);
        assertEquals(7, Pager.rowsPerPage);
        assertEquals(3, Pager.pageCount);
        // prevPage on the first page stays at 0. scrollState reports 1 on the first page, 2 in the
        // middle and 3 on the last page, where a further nextPage also stays put.
        Pager.prevPage();
        assertEquals(0, Pager.pageIndex);
        assertEquals(1, Pager.scrollState());
        Pager.nextPage();
        assertEquals(2, Pager.scrollState());
        Pager.nextPage();
        Pager.nextPage();
        assertEquals(2, Pager.pageIndex);
        assertEquals(3, Pager.scrollState());
        Pager.drawPage(g);
        Pager.configure(120, 100, 140, 158, 20, new String[]{"a"}, 0xffffff, 17);
        // A single item fits on one page, and for that case scrollState is -1.
        assertEquals(-1, Pager.scrollState());
    }

    @Test
    public void scrollingListClampsItsPageAndFinishesItsScroll() {
        String[] lines = new String[30];
        Arrays.fill(lines, "x");
        ScrollingTextList list = new ScrollingTextList(240, 320);
        list.setItems(lines);
        for (int i = 0; i < 5; i++) ScrollingTextList.selectNext();
        list.drawItems(g, 0, 0);
        assertEquals(3, ScrollingTextList.pageCount);
        // Five steps down over 30 lines in 3 pages leave topIndex at 2 after drawItems, and five
        // steps back return it to 0.
        assertEquals(2, ScrollingTextList.topIndex);
        for (int i = 0; i < 5; i++) ScrollingTextList.selectPrevious();
        list.drawItems(g, 0, 0);
        assertEquals(0, ScrollingTextList.topIndex);
        list.setItems(lines);
        // animateScroll is called until scrollFinished is set, capped at 5000 calls so the loop
        // cannot run forever.
        for (int i = 0; i < 5000 && !ScrollingTextList.scrollFinished; i++) list.animateScroll(g, 80);
        assertTrue(ScrollingTextList.scrollFinished);
        // The finished scroll leaves topIndex at 30 - 18 / 2 - 1, which in integer division is 30
        // - 9 - 1 = 20.
        assertEquals(30 - 18 / 2 - 1, ScrollingTextList.topIndex);
    }

    @Test
    public void frameCountersFireEveryValuePlusOneAndShuffleKeepsTheValues() {
        TransitionEffects.resetFrameCounter();
        boolean[] fired = new boolean[8];
        for (int i = 0; i < 8; i++) fired[i] = TransitionEffects.tickFrames(3);
        // tickFrames(3) fires on the 4th and 8th calls, which is once every value + 1 calls.
        assertArrayEquals(new boolean[]{false, false, false, true, false, false, false, true}, fired);
        TransitionEffects.resetCounter(2);
        // Counter 2 with value 1 fires on its second call after resetCounter(2), following the
        // same value + 1 rule.
        assertFalse(TransitionEffects.tickCounter(2, 1));
        assertTrue(TransitionEffects.tickCounter(2, 1));
        int[] values = TransitionEffects.shuffle(new int[]{4, 1, 3, 2, 0});
        // Sorting the result shows that shuffle returns the same five values, only in some order.
        Arrays.sort(values);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, values);
    }

    @Test
    public void animationsEndTheirLoopAndReportArrival() {
        Image img = Image.createImage(10, 10);
        Animation a = new Animation();
        // Before start(), drawFrame returns 0.
        assertEquals(0, a.drawFrame(g, img, 0, 0, new int[][]{{0, 0, 2}, {0, 0, 1}}, 1, 1));
        a.start();
        int[] r = new int[4];
        for (int i = 0; i < 4; i++) r[i] = a.drawFrame(g, img, 0, 0, new int[][]{{0, 0, 2}, {0, 0, 1}}, 1, 1);
        // With frame ticks 2 and 1 the loop lasts 3 calls. The third call returns 1 and adds one
        // to loopCount, and the fourth starts over and returns 0.
        assertArrayEquals(new int[]{0, 0, 1, 0}, r);
        assertEquals(1, a.loopCount);
        // a tick of -1 ends the loop there
        a.start();
        assertEquals(1, a.drawFrame(g, img, 0, 0, new int[][]{{0, 0, 1}, {0, 0, -1}}, 1, 1));

        MovingAnimation m = new MovingAnimation();
        int[][] still = {{0, 0, 100}};
        m.startAt(0, 0);
        // With these arguments the first two calls return 0 and leave posX at 8, and the third
        // call returns 2 with posX at 10.
        assertEquals(0, m.moveAndDraw(g, img, still, 1, 1, 10, 5, 4, 0));
        assertEquals(0, m.moveAndDraw(g, img, still, 1, 1, 10, 0, 4, 0));
        assertEquals(8, m.posX);
        assertEquals(2, m.moveAndDraw(g, img, still, 1, 1, 10, 0, 4, 0));
        assertEquals(10, m.posX);
        m.startAt(0, 0);
        // With zero in every motion argument and a one-tick frame, the first call returns 3.
        assertEquals(3, m.moveAndDraw(g, img, new int[][]{{0, 0, 1}}, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void challengeRecordIs400BytesAndProgress28InTheirFieldOrder() throws Exception {
        GameCanvas c = phone.canvas;
        for (int i = 0; i < 10; i++) {
            c.slotCleared[i] = (byte) (i % 2 - 1);
            c.slotStarted[i] = 1;
            c.slotBestScore[i] = 100 + i;
            c.slotScore[i] = 200 + i;
            c.slotWords[i][0] = i;
        }
        c.saveChallengeTop();
        int[] rec = ChallengeTest.challengeRecord();
        // The record holds slotCleared in ints 0 to 9, slotStarted in 10 to 19, slotBestScore in
        // 20 to 29 and slotScore in 30 to 39. Six ints of slotWords per slot follow from 40, so
        // slot 9's words start at 40 + 9 * 6 = 94, giving 100 ints in all, which the test name
        // gives as 400 bytes.
        assertEquals(-1, rec[0]);
        assertEquals(0, rec[1]);
        assertEquals(1, rec[10]);
        assertEquals(109, rec[29]);
        assertEquals(209, rec[39]);
        assertEquals(9, rec[40 + 9 * 6]);
        assertEquals(-1, rec[41 + 9 * 6]);
        // Clearing the best scores and one word before loading proves that loadChallengeTop
        // refills them from the record.
        Arrays.fill(c.slotBestScore, 0);
        c.slotWords[9][0] = -1;
        c.loadChallengeTop();
        assertEquals(109, c.slotBestScore[9]);
        assertEquals(9, c.slotWords[9][0]);

        c.highestUnlocked = 3;
        c.bestLevelScore = new int[]{25, 50, 75, 100, 0, 0};
        c.currentStage = 2;
        // The record holds highestUnlocked, the first five entries of bestLevelScore and then
        // currentStage: 7 ints in 28 bytes. The sixth bestLevelScore entry is not stored.
        c.saveProgress(1);
        assertArrayEquals(new int[]{3, 25, 50, 75, 100, 0, 2}, SinglePlayerTest.progressRecord());
        c.highestUnlocked = 0;
        c.currentStage = 0;
        // loadProgress returns 28, the record length, and restores both fields that were zeroed
        // above.
        assertEquals(28, c.loadProgress());
        assertEquals(3, c.highestUnlocked);
        assertEquals(2, c.currentStage);
        RecordStore.deleteRecordStore(GameCanvas.progressStoreName);
        // With the store deleted, loadProgress returns -1 and resets highestUnlocked and
        // bestLevelScore to 0.
        assertEquals(-1, c.loadProgress());
        assertEquals(0, c.highestUnlocked);
        assertEquals(0, c.bestLevelScore[3]);
    }
}
