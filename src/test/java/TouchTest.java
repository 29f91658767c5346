/*
 * Starts a new game and checks that tapping a tile's centre selects it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Tapping a tile selects it. */
public class TouchTest {
    @Test
    public void tapSelectsTheTile() {
        Phone.newGame();
        // With 24-pixel tiles, the centre of column 2 is 2*24+12 = 60 pixels from the left.
        int x = Phone.num("PuzzleGame", "boardLeft") + 2 * 24 + 12;
        int y = Phone.num("PuzzleGame", "boardTop") + 3 * 24 + 12;
        Phone.tap(x, y);
        assertEquals(3, Phone.num("PuzzleGame", "selRow1"));
        assertEquals(2, Phone.num("PuzzleGame", "selCol1"));
    }
}
