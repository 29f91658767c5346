/*
 * Opens help and then about from the title list, checks their opening text and scrolls each of
 * them. A two-line list then checks that a text shorter than a page never moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help and about scroll their text; a text shorter than a page stays put. */
public class HelpAboutTest {
    /**
     * The list must be longer than a page for the steps below to move. DOWN and UP move topIndex
     * by one each.
     */
    private static void scrolls() {
        assertTrue(((String[]) Phone.get("ScrollList", "items")).length > Phone.num("ScrollList", "visibleCount"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("ScrollList", "topIndex"));
        Phone.key(Phone.UP);
        assertEquals(0, Phone.num("ScrollList", "topIndex"));
        // Key 0 must leave stepScroll at 0 before DOWN is held. The 1.5 s hold must then carry
        // topIndex past 0.
        Phone.key('0');
        assertEquals(0, Phone.num("ScrollList", "stepScroll"));
        Phone.hold(Phone.DOWN, 1500);
        assertTrue(Phone.num("ScrollList", "topIndex") > 0);
        Phone.key('0');
        Phone.key(Phone.RIGHT_SOFT);
        Phone.await("MenuScreen", "state", -1);
    }

    @Test
    public void helpAndAboutScroll() {
        Phone.toTitle();
        Phone.openEntry(4);
        Phone.await("MenuScreen", "state", 4);
        assertTrue(((String[]) Phone.get("ScrollList", "items"))[0].contains("玩法"));
        // Keys 1 and 3 set scrollSpeed to 3 and to 2.
        Phone.key('1');
        assertEquals(3, Phone.num("ScrollList", "scrollSpeed"));
        Phone.key('3');
        assertEquals(2, Phone.num("ScrollList", "scrollSpeed"));
        scrolls();
        Phone.openEntry(5);
        Phone.await("MenuScreen", "state", 5);
        assertEquals("连连看", ((String[]) Phone.get("ScrollList", "items"))[0]);
        scrolls();

        Phone.openEntry(4);
        Phone.await("MenuScreen", "state", 4);
        // Two items fit on one page, so holding DOWN must leave scrollOffset at 0.
        Phone.set("ScrollList", "items", new String[] { "a", "b" });
        Phone.key('0');
        Phone.hold(Phone.DOWN, 1500);
        assertEquals("a list shorter than a page stays put", 0, Phone.num("ScrollList", "scrollOffset"));
    }
}
