/*
 * Static pager for a single list: it splits a string array into pages of whole rows and draws one
 * page at a time. configure must run before drawPage; it sets every field and starts at page 0.
 */
import javax.microedition.lcdui.Graphics;

public final class Pager {
    public static int originX;
    public static int originY;
    public static int rowHeight;

    public static int fontKind;
    public static String[] items;

    public static int rowsPerPage; // number of rows that fit
    public static int pageCount;
    public static int pageIndex;
    public static int textColor;

    public static final void configure(int originX, int originY, int columnWidth,
            int pageHeight, int rowHeight, String[] items, int fontKind, int fontColor) {
        textColor = fontColor;
        Pager.originX = originX;
        Pager.originY = originY;
        Pager.rowHeight = rowHeight;
        Pager.items = items;
        Pager.fontKind = fontKind;

        // pageHeight must be at least rowHeight or the divisions throw; e.g. 100 / 20 gives 5
        // rows, and 12 items make 2 + 1 = 3 pages.
        rowsPerPage = pageHeight / rowHeight;
        pageCount = items.length / rowsPerPage;
        if (items.length % rowsPerPage != 0) {
            pageCount++;
        }
        pageIndex = 0;
    }

    public static final void drawPage(Graphics g) {
        for (int row = 0; row < rowsPerPage; row++) {
            if (pageIndex * rowsPerPage + row >= items.length) {
                return;
            }
            TransitionEffects.drawText(g, fontKind,
                    items[pageIndex * rowsPerPage + row],
                    originX, originY + rowHeight * row, textColor);
        }
    }

    public static final void nextPage() {
        if (pageIndex < pageCount - 1) {
            pageIndex++;
        }
    }

    public static final void prevPage() {
        if (pageIndex > 0) {
            pageIndex--;
        }
    }

    /**
     * -1 when there is at most one page, otherwise 1 on the first page, 3 on the last and 2
     * between.
     */
    public static final int scrollState() {
        int result = -1;
        if (pageCount <= 1) {
            result = -1;
        } else if (pageIndex == 0) {
            result = 1;
        } else if (pageIndex == pageCount - 1) {
            result = 3;
        } else {
            result = 2;
        }
        return result;
    }
}
