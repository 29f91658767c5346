/*
 * Drives a new game until a bonus pair appears. It then checks that the board holds exactly two
 * bonus cells and that the panel has text, and that # closes the panel once it is fully open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A bonus pair appears and its description panel opens, then closes with #. */
public class BonusTest {
    @Test
    public void bonusPairOpensPanelPoundClosesIt() {
        Phone.newGame();
        // newGame sets 8 to keep bonus pairs away; 0 lets them come.
        Phone.set("PuzzleGame", "bonusCount", (byte) 0);
        // blockDelay is zeroed every 150 ms to hurry the falling blocks until a panel opens.
        while (Phone.num("PuzzleGame", "panelIndex") == -1) {
            Phone.set("PuzzleGame", "blockDelay", (byte) 0);
            Phone.pause(150);
        }
        int bonus = 0;
        for (int[] row : Phone.grid()) {
            for (int cell : row) {
                // Cells of 100 or more count as bonus tiles.
                bonus += cell >= 100 ? 1 : 0;
            }
        }
        assertEquals(2, bonus);
        assertTrue(((String[]) Phone.get("ScrollList", "items")).length > 0);
        // # is sent only after the panel reaches its full width of 150.
        Phone.await("PuzzleGame", "panelWidth", 150);
        Phone.key(Phone.POUND);
        assertEquals(-1, Phone.num("PuzzleGame", "panelIndex"));
    }
}
