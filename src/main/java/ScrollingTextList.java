/*
 * Draws a list of lines inside a width x height area, either as static pages with a scroll bar
 * (drawItems) or as an upward crawl (animateScroll). Most state, including topIndex and
 * selectedIndex, is static and shared by every instance, while lines and scrollY belong to the
 * instance. setItems must be called first: it resets the shared state and starts the crawl half
 * the area's height down.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingTextList {
    public int height;
    public int width;
    public String[] lines;
    public static int textPadding = 0;
    public static int topPadding = 20;
    public static int itemHeight = 18;
    public static int itemGap = 2;
    public static int textColor = 0xF7FF1A;
    public static boolean needsRedraw = true;
    public static int scrollBarWidth = 11;
    public static int trackColor = 0x333333;
    public static int thumbColor = 0;
    public static int barColor = 0x809F94;
    public static int highlightColor = 0xBDEC1E;
    public static int barMargin = 4;
    /**
     * Rows in animateScroll are drawn from y = offsetHeight + scrollY, one item height above the
     * scroll position.
     */
    public static int offsetHeight = -itemHeight;
    /**
     * drawItems treats topIndex as a page number, animateScroll as the first line drawn.
     */
    public static int topIndex = 0;
    public static int selectedIndex = 0;
    public static int elapsedTime = 0;
    public static int pageCount = 0;
    public static boolean scrollFinished = false;
    public int scrollY;

    public ScrollingTextList(int width, int height) {
        this.height = 0;
        this.width = 0;
        this.scrollY = 0;
        this.width = width;
        this.height = height;
    }

    private final void reset() {
        needsRedraw = true;
        topIndex = 0;
        selectedIndex = 0;
        elapsedTime = 0;
        scrollFinished = false;
        this.scrollY = this.height / 2;
    }

    public final void setItems(String[] items) {
        reset();
        this.lines = items;
    }

    public static final void selectNext() {
        needsRedraw = true;
        topIndex++;
        selectedIndex++;
    }

    public static final void selectPrevious() {
        needsRedraw = true;
        topIndex--;
        selectedIndex--;
    }

    public final void drawItems(Graphics g, int alignment, int maxLineLength) {
        if (needsRedraw) {
            int spacing = itemHeight + itemGap;
            // Rows per page = (height - 40) / 20, so height must be at least 60; height 240 gives
            // 10 rows, and 25 lines make 3 pages.
            int rowsPerPage = (this.height - (2 * topPadding)) / spacing;
            pageCount = 0;
            if (this.lines.length % rowsPerPage == 0) {
                pageCount = this.lines.length / rowsPerPage;
            } else {
                pageCount = (this.lines.length / rowsPerPage) + 1;
            }
            if (topIndex > pageCount - 1) {
                topIndex = pageCount - 1;
            } else if (topIndex < 0) {
                topIndex = 0;
            }
            TransitionEffects.fillRectColor(g, 0, 0, this.width, this.height, trackColor);
            if (pageCount > 1) {
                TransitionEffects.fillRectColor(g, this.width - scrollBarWidth, barMargin + 4, scrollBarWidth, (this.height - (2 * barMargin)) - 8, thumbColor);
                TransitionEffects.fillRectColor(g, (this.width - scrollBarWidth) + 1, (barMargin + 4) + 1, scrollBarWidth - 2, ((this.height - (2 * barMargin)) - 8) - 1, barColor);
                // The thumb is 1/pageCount of the inner bar and is placed by selectedIndex,
                // clamped to the pages; with height 240 and 3 pages it is (240 - 8 - 8 - 1) / 3 =
                // 74 pixels tall.
                int thumbHeight = (((this.height - (2 * barMargin)) - 8) - 1) / pageCount;
                if (selectedIndex > pageCount - 1) {
                    selectedIndex = pageCount - 1;
                } else if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                TransitionEffects.fillRectColor(g, (this.width - scrollBarWidth) + 1, (barMargin + 4) + 1 + (selectedIndex * thumbHeight), scrollBarWidth - 2, thumbHeight, highlightColor);
                // Up arrow unless on the first page, down arrow unless on the last.
                if (selectedIndex != 0) {
                    TransitionEffects.drawArrow(g, (this.width - scrollBarWidth) + 1, 1, 2, 0xFFFFFF, 0xFFFFFF);
                }
                if (selectedIndex != pageCount - 1) {
                    TransitionEffects.drawArrow(g, (this.width - scrollBarWidth) + 1, this.height - barMargin - 1, 3, 0xFFFFFF, 0xFFFFFF);
                }
            }
            textColor = 0x99FF00;
            int textWidth = 0;
            // Alignment -1 centres a block as wide as maxLineLength copies of a fixed wide
            // character, leaving out the scroll bar when there are several pages, and draws each
            // line at that block's x.
            if (alignment == -1) {
                String str = "";
                for (int k = 0; k < maxLineLength; k++) {
                    str = str + "\u7684";
                }
                textWidth = g.getFont().stringWidth(str);
            }
            for (int row = 0; row < rowsPerPage; row++) {
                if ((topIndex * rowsPerPage) + row >= this.lines.length) {
                    return;
                }
                switch (alignment) {
                    case -1:
                        TransitionEffects.drawStringColor(g, this.lines[(topIndex * rowsPerPage) + row], pageCount > 1 ? (GameCanvas.screenWidth - scrollBarWidth - textWidth) / 2 : (GameCanvas.screenWidth - textWidth) / 2, topPadding + (spacing * row), textColor);
                        break;
                    // Alignment 0 centres each line with anchor 17 (HCENTER | TOP) in a small
                    // system font; any other alignment draws only the background and bar.
                    case 0:
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        g.setColor(textColor);
                        g.setFont(Font.getFont(0, 0, 8));
                        g.drawString(this.lines[(topIndex * rowsPerPage) + row], GameCanvas.screenWidth / 2, topPadding + (spacing * row), 17);
                        break;
                }
            }
        }
    }

    public final void animateScroll(Graphics g, long elapsedMs) {
        // Steps only after 150 ms of accumulated time, dropping any excess, and not at all once
        // scrollFinished is set.
        elapsedTime = (int) (elapsedTime + elapsedMs);
        if (elapsedTime >= 150 && !scrollFinished) {
            elapsedTime = 0;
            int spacing = itemHeight + itemGap;
            // Lines drawn per step cover the area plus spare rows: with height 240, (240 + 18) /
            // 20 + 2 = 14.
            int visibleCount = ((this.height - offsetHeight) / spacing) + 2;
            g.setClip(0, 0, this.width, this.height);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.width, this.height);
            textColor = 0xFFFFFF;
            for (int row = 0; row < visibleCount; row++) {
                if (topIndex + row < this.lines.length) {
                    int strWidth = g.getFont().stringWidth(this.lines[topIndex + row]);
                    int textX = 0;
                    if ((textX = ((this.width - (2 * textPadding)) - strWidth) / 2) < 0) {
                        textX = 0;
                    }
                    TransitionEffects.drawCenteredString(g, this.lines[topIndex + row], textColor, textX, offsetHeight + this.scrollY + (spacing * row), strWidth, itemHeight);
                }
            }
            this.scrollY -= 2;
            if (this.scrollY <= 0) {
                this.scrollY = spacing;
                topIndex++;
            }
            // The crawl stops with about half the visible rows still on screen: with 30 lines and
            // 14 rows, topIndex stops at 30 - 7 - 1 = 22.
            if (topIndex > (this.lines.length - (visibleCount / 2)) - 1) {
                topIndex = (this.lines.length - (visibleCount / 2)) - 1;
                scrollFinished = true;
            }
        }
    }
}
