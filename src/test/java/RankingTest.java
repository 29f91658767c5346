/*
 * Opens the ranking screen from the title list. It checks the first seeded table's top and last
 * rows, switches tables with LEFT and RIGHT, and returns with RIGHT_SOFT.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The three seeded ranking tables. */
public class RankingTest {
    private static String[] row(int i) {
        return ((String[][]) Phone.get("MenuScreen", "rankRows"))[i];
    }

    @Test
    public void seededTablesSwitchWithLeftRight() {
        Phone.toTitle();
        Phone.openEntry(2);
        Phone.await("MenuScreen", "state", 2);
        // Each table has 11 rows, and the last row's score reads "000".
        assertEquals(11, ((String[][]) Phone.get("MenuScreen", "rankRows")).length);
        assertEquals("清纯美女", row(0)[0]);
        assertEquals("101010", row(0)[1]);
        assertEquals("000", row(10)[1]);
        Phone.key(Phone.RIGHT);
        assertEquals("芊芊玉足", row(0)[0]);
        // Two LEFTs from the second table reach the third.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals("香车靓女", row(0)[0]);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.await("MenuScreen", "state", -1);
        assertEquals(1, Phone.num("GameCanvas", "currentScreen"));
    }
}
