/*
 * Holds one static list of strings and draws it as outlined rows with optional underlines and a
 * scroll bar. Two modes share topIndex, the first drawn item, and scrollOffset, a pixel shift
 * added to every row: step mode moves whole rows in handleOption, and smooth mode moves the offset
 * in moveSelection. items and visibleCount must be set before any call that reads them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    public static String[] items = null;
    /**
     * In step mode it stays between 0 and items.length - visibleCount while the list is longer
     * than a page.
     */
    public static int topIndex;
    public static int visibleCount;
    public static int itemHeight = 25;
    public static int scrollOffset;
    public static int stepScroll = 1;
    public static byte scrollSpeed = 2;
    public static int scrollBarX = 0;
    public static Font font = GraphicsUtil.defaultFont;
    public static int scrollBarTrackColor = 16777215;
    public static int scrollBarThumbColor = 16773598;
    public static int scrollBarHighlightColor = 15010443;
    public static int scrollBarBorderColor = 15276284;
    public static boolean showDividers = true;
    public static int shadowColor = 16750833;
    public static int textColor = 16777215;

    public static final void resetSelection() {
        ScrollList.topIndex = 0;
        ScrollList.scrollOffset = 0;
    }

    /**
     * Pixel-by-pixel scrolling, active only when stepScroll is 0; each call moves scrollOffset
     * by twice scrollSpeed, and a full itemHeight shifts topIndex by one row.
     */
    public static final void moveSelection(int key) {
        if (ScrollList.stepScroll != 0) {
            return;
        }
        switch (key) {
            case -2:
            case Canvas.KEY_NUM8: {
                // Stops at the bottom once the last page is fully aligned, so repeated presses
                // don't push past the end; a list shorter than a page is always there.
                if (ScrollList.topIndex + ScrollList.visibleCount >= items.length && ScrollList.scrollOffset == 0) break;
                // Each press lifts the rows by twice scrollSpeed; with itemHeight 25 and speed 2,
                // the seventh press reaches -28, topIndex steps by one and the offset keeps the
                // 3-pixel remainder as -3.
                ScrollList.scrollOffset-=ScrollList.scrollSpeed * 2;
                if (Math.abs(ScrollList.scrollOffset) >= ScrollList.itemHeight) {
                    ++ScrollList.topIndex;
                    if (ScrollList.topIndex + ScrollList.visibleCount > items.length) {
                        ScrollList.topIndex = 0;
                        break;
                    }
                    // When the new top row leaves exactly one page to show, the offset is zeroed
                    // so the last page ends aligned.
                    if (ScrollList.topIndex + ScrollList.visibleCount + 1 > items.length) {
                        ScrollList.scrollOffset = 0;
                        break;
                    }
                    ScrollList.scrollOffset = ScrollList.itemHeight - Math.abs(ScrollList.scrollOffset);
                    break;
                }
                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                if (ScrollList.topIndex == 0 && ScrollList.scrollOffset == 0) break;
                ScrollList.scrollOffset+=ScrollList.scrollSpeed * 2;
                // On the first row the offset stops at zero, whatever the speed.
                if (ScrollList.topIndex == 0 && ScrollList.scrollOffset > 0) ScrollList.scrollOffset = 0;
                // Upward scrolling mirrors this: an offset of 28 drops topIndex by one and carries
                // 3, and reaching row 0 zeroes the offset.
                if (Math.abs(ScrollList.scrollOffset) >= ScrollList.itemHeight) {
                    --ScrollList.topIndex;
                    if (ScrollList.topIndex < 0) {
                        ScrollList.topIndex = items.length - ScrollList.visibleCount;
                        break;
                    }
                    if (ScrollList.topIndex < 1) {
                        ScrollList.scrollOffset = 0;
                        break;
                    }
                    ScrollList.scrollOffset = Math.abs(ScrollList.scrollOffset) - ScrollList.itemHeight;
                    break;
                }
            }
        }
    }

    /**
     * Step scrolling when stepScroll is non-zero; keys 0, 1 and 3 change the mode and speed,
     * with speed held between 1 and 5.
     */
    public static final void handleOption(int key) {
        switch (key) {
            case -4:
            case Canvas.KEY_NUM6: {
                ScrollList.topIndex = 0;
                ScrollList.scrollOffset = 0;
                return;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                ScrollList.topIndex = 0;
                ScrollList.scrollOffset = 0;
                return;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                if (ScrollList.stepScroll == 0) {
                    return;
                }
                if (items.length <= ScrollList.visibleCount) return;
                ScrollList.topIndex+=1;
                // Stepping past the last full page wraps to the top, and stepping above the top
                // wraps to the last full page; with 10 items and 4 visible, topIndex runs 0 to 6.
                ScrollList.topIndex = ScrollList.topIndex + ScrollList.visibleCount > items.length ? 0 : ScrollList.topIndex;
                return;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                if (ScrollList.stepScroll == 0) {
                    return;
                }
                if (items.length <= ScrollList.visibleCount) return;
                ScrollList.topIndex+=-1;
                ScrollList.topIndex = ScrollList.topIndex < 0 ? items.length - ScrollList.visibleCount : ScrollList.topIndex;
                return;
            }
            case Canvas.KEY_NUM0: {
                if (ScrollList.stepScroll == 0) {
                    ScrollList.stepScroll = 1;
                } else {
                    ScrollList.stepScroll = 0;
                }
                // The offset is cleared on a mode change because drawList adds it in both modes.
                ScrollList.scrollOffset = 0;
                return;
            }
            case Canvas.KEY_NUM1: {
                if (ScrollList.scrollSpeed >= 5) return;
                ++ScrollList.scrollSpeed;
                return;
            }
            case Canvas.KEY_NUM3: {
                if (ScrollList.scrollSpeed <= 1) return;
                --ScrollList.scrollSpeed;
                return;
            }
        }
    }

    /**
     * verticalAnchor is 0 for top, 1 for centred and 2 for bottom, moving the list up by half or all
     * of its height.
     */
    public static final void drawList(Graphics g, int x, int y, int anchor, int verticalAnchor) {
        g.setClip(0, 0, 240, 320);
        int first = 0;
        int rows = ScrollList.visibleCount;
        if (rows > items.length) {
            rows = items.length;
        }
        // rows is capped at items.length so a short list is anchored by its real height; 4 rows of
        // 25 pixels lift the list by 50 for verticalAnchor 1 and by 100 for 2.
        int[] offsets = new int[]{0, -(rows * ScrollList.itemHeight) >> 1, -rows * ScrollList.itemHeight};
        if (ScrollList.stepScroll == 0) {
            // The clip covers the anchored list plus one pixel, hiding the parts of rows that have
            // slid outside.
            g.setClip(0, y + offsets[verticalAnchor], 240, 1 + rows * ScrollList.itemHeight);
            // Smooth mode draws one extra row above and one below (i from -1 to rows) so rows
            // sliding through the clip don't leave a gap.
            ++rows;
            first = -1;
        }
        int i = first;
        while (i < rows) {
            if (i + ScrollList.topIndex >= 0 && i + ScrollList.topIndex < items.length) {
                GraphicsUtil.drawOutlinedString(g, items[i + ScrollList.topIndex], x, y + i * ScrollList.itemHeight + offsets[verticalAnchor] + ScrollList.scrollOffset, shadowColor, textColor, anchor);
                if (ScrollList.showDividers) {
                    // anchor 0, 1 or 2 moves the underline left by none, half or all of the text
                    // width to match the text; a 40-pixel item centred at x 120 is underlined from
                    // 100 to 140.
                    int xPos = x - ScrollList.font.stringWidth(items[i + ScrollList.topIndex]) * anchor / 2;
                    int yPos = y + font.getHeight() + 1 + i * ScrollList.itemHeight + offsets[verticalAnchor] + ScrollList.scrollOffset;
                    ScrollList.drawLine(g, xPos, yPos, xPos + ScrollList.font.stringWidth(items[i + ScrollList.topIndex]), yPos, 16773615);
                }
            }
            ++i;
        }
        if (ScrollList.stepScroll == 0) {
            // Undoes the extra row so the scroll bar sees the real visible count.
            --rows;
        }
        if (items.length > rows) {
            // 4 rows of 25 pixels with a 15-pixel font give 100 - 10 - 2 = 88, ending the bar at
            // the last row's text.
            int barHeight = rows * itemHeight - (itemHeight - font.getHeight()) - 2;
            ScrollList.drawScrollBar(g, ScrollList.scrollBarX, y + offsets[verticalAnchor], barHeight, rows, items.length, topIndex);
        }
    }

    public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * The thumb's height is the visible share of barHeight, and its top follows topIndex plus the
     * fraction of a row held in scrollOffset. With barHeight 88, 11 items and 4 visible, the thumb
     * is 88 - 56 = 32 pixels; at topIndex 2 it starts 16 pixels down, and an offset of -10 adds
     * 880 / 11 / 25 = 3. Each division truncates.
     */
    public static final void drawScrollBar(Graphics g, int x, int y, int barHeight, int visibleCount, int totalCount, int topIndex) {
        g.setColor(ScrollList.scrollBarTrackColor);
        g.fillRect(x, y + 2, 4, barHeight);
        int scrollStep = barHeight * -ScrollList.scrollOffset / totalCount / ScrollList.itemHeight;
        int barY = y + 2 + barHeight * topIndex / totalCount + scrollStep;
        int fillHeight = barHeight - barHeight * (totalCount - visibleCount) / totalCount;
        g.setColor(ScrollList.scrollBarThumbColor);
        g.fillRect(x + 1, barY, 3, fillHeight);
        g.setColor(ScrollList.scrollBarHighlightColor);
        g.fillRect(x + 2, barY, 1, fillHeight);
        g.setColor(ScrollList.scrollBarBorderColor);
        g.drawRect(x, y + 2 - 1, 4, barHeight + 1);
    }
}
