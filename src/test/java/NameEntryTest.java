/*
 * Clears a level with a single last pair and opens name entry from the win banner. It types a
 * character with the keypad, clears it, types it again and confirms. The ranking table for type 1
 * must then hold that name with the level's score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A better score than the table's lowest: a name typed in pinyin goes into the theme's table. */
public class NameEntryTest {
    @Test
    public void betterScoreAsksNameAndStoresIt() {
        Phone.newGame();
        int[][] pair = Phone.lastPair();
        Phone.select(pair[0]);
        Phone.select(pair[1]);
        // A cleared board shows the win banner, which is state 0. RIGHT_SOFT then opens name
        // entry.
        Phone.await("PuzzleGame", "bannerState", 0);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(true, Phone.get("PuzzleGame", "nameEntry"));
        assertEquals(1, ((int[][]) Phone.call("PuzzleGame", "loadRecords", "1")).length);

        Object box = Phone.get("PuzzleGame", "nameBox");
        // Reads the text box's private buffer through T9RulesTest's reflection helper.
        StringBuffer typed = (StringBuffer) T9RulesTest.field(box, "outputText");
        // Keys 6, 4, FIRE and 1 must leave exactly one character, and RIGHT_SOFT must clear it.
        Phone.keys('6', '4', Phone.FIRE, '1');
        assertEquals(1, typed.length());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, typed.length());
        Phone.keys('6', '4', Phone.FIRE, '1');
        String name = typed.toString();
        assertEquals(1, name.length());
        int score = Phone.num("PuzzleGame", "score");
        // LEFT_SOFT stores the name and shows ranking state 2 on screen 1.
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("MenuScreen", "state", 2);
        assertEquals(1, Phone.num("GameCanvas", "currentScreen"));
        assertEquals(1, Phone.num("MenuScreen", "rankType"));
        boolean found = false;
        for (String[] row : (String[][]) Phone.get("MenuScreen", "rankRows")) {
            found |= row[0].equals(name) && row[1].equals(String.valueOf(score));
        }
        assertTrue(found);
    }
}
