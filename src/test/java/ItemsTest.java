/*
 * Uses the item on key 9 and checks that it adds time and frees the board. An item with a count of
 * 0 on key 0 must neither start nor block cell selection. The item on key 1 must end and leave the
 * board free when no pair exists.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An item with a count runs; one without, or a find with no pair, blocks nothing. */
public class ItemsTest {
    @Test
    public void clockRunsEmptyBombChangesNothing() {
        Phone.newGame();
        Phone.set("PuzzleGame", "timeLeft", 60);
        // newGame starts every count at 2, so one use leaves 1. The 60 seconds left must rise
        // above 150.
        Phone.key('9');
        assertEquals(1, ((short[]) Phone.get("PuzzleGame", "powerCounts"))[3]);
        Phone.await("PuzzleGame", "activePower", -1);
        assertEquals(true, Phone.num("PuzzleGame", "timeLeft") > 150);
        assertEquals(false, Phone.get("PuzzleGame", "busy"));

        ((short[]) Phone.get("PuzzleGame", "powerCounts"))[4] = 0;
        Phone.key('0');
        assertEquals(-1, Phone.num("PuzzleGame", "activePower"));
        assertEquals(false, Phone.get("PuzzleGame", "busy"));
        Phone.select(new int[] { 1, 1 });
        assertEquals(1, Phone.num("PuzzleGame", "selRow1"));

        int[][] grid = Phone.grid();
        for (int i = 1; i < grid.length - 1; i++) {
            for (int j = 1; j < grid[i].length - 1; j++) {
                // Row 1 holds tiles 1, 2 and 3 once each and every other inner cell is -100, so no
                // pair exists.
                grid[i][j] = i == 1 && j < 4 ? j : -100;
            }
        }
        Phone.key('1');
        Phone.await("PuzzleGame", "activePower", -1);
        assertEquals("a find with no pair leaves the board free", false, Phone.get("PuzzleGame", "busy"));
    }
}
