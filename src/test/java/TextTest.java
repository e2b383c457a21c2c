/*
 * Drives the menu of a running phone to two text screens and compares what they hold with
 * readTaggedLines on the same text file. Each check therefore follows the section reader rather
 * than fixed text. The about screen's lines are taken from the canvas field levelMap by
 * reflection, and the help screen's lines from Pager's static items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The about text and a game's help, read from text.txt by the program's own screens. */
public class TextTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    @Test
    public void aboutEntryShowsThe999SectionPaged() throws Exception {
        phone = Phone.atMenu();
        // Three key 4 presses and key 5 from the menu reach state 14.
        for (int i = 0; i < 3; i++) phone.key(4);
        phone.key(5);
        phone.waitState(14);
        Field f = GameCanvas.class.getDeclaredField("levelMap");
        f.setAccessible(true);
        ScrollingTextList list = (ScrollingTextList) f.get(phone.canvas);
        assertEquals("\u513f\u7ae5\u5c0f\u6e38\u620f\u5408\u96c6", list.lines[0]);
        assertArrayEquals(phone.canvas.readTaggedLines(GameCanvas.textFile, "999"), list.lines);
        phone.waitSub(7);
        assertTrue(ScrollingTextList.pageCount > 1);
        phone.key(2);
        // Key 2 scrolls the list down one line, to topIndex 1.
        assertEquals(1, ScrollingTextList.topIndex);
    }

    @Test
    public void firstEntryOfAGameShowsItsHelpSectionPaged() {
        phone = Phone.atMenu();
        phone.unlockedChallenge();
        phone.key(4);
        phone.key(4);
        phone.key(4);
        phone.key(5);
        phone.waitState(19);
        assertArrayEquals(phone.canvas.readTaggedLines(GameCanvas.textFile, "3"), Pager.items);
        assertEquals(7, Pager.rowsPerPage);
        // Section "3" fills 2 pages of 7 rows. Key 2 turns to page 1, and key 5 then leads to
        // state 11 with a GameScene on screen.
        assertEquals(2, Pager.pageCount);
        phone.key(2);
        assertEquals(1, Pager.pageIndex);
        phone.key(5);
        phone.waitState(11);
        assertTrue(GameCanvas.currentScreen instanceof GameScene);
    }
}
