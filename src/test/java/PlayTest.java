/*
 * Plays level 1 of theme 1. A mismatched pair drops a penalty tile, and a matched pair removes two
 * tiles and adds 5 to the score. Clearing the last pair then moves on to level 2 with a new
 * background name and a larger board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play a level, clear it and go on to the next with its theme's next background. */
public class PlayTest {
    /**
     * Non-negative cells are tiles and negative ones are empty.
     */
    private static int tiles(int[][] grid) {
        int n = 0;
        for (int[] row : grid) {
            for (int cell : row) {
                n += cell >= 0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void pairScoresMissCostsWinDealsBiggerLevel() {
        Phone.newGame();
        assertEquals(1, Phone.num("PuzzleGame", "theme"));
        assertEquals(1, Phone.num("PuzzleGame", "level"));
        assertArrayEquals(new short[] { 2, 2, 2, 2, 2 }, (short[]) Phone.get("PuzzleGame", "powerCounts"));
        int[][] grid = Phone.grid();
        // Ten rows include the border that the helper loops skip.
        assertEquals(10, grid.length);

        grid[1][1] = grid[1][2] = 0;
        grid[1][3] = 1;
        grid[2][1] = 2;
        // Tiles 1 and 2 don't match, so the last entry of columnTiles must become a penalty tile
        // of 10 or more.
        Phone.select(new int[] { 1, 3 });
        Phone.select(new int[] { 2, 1 });
        byte[] column = (byte[]) Phone.get("PuzzleGame", "columnTiles");
        assertTrue("a miss drops a penalty tile", column[column.length - 1] >= 10);

        int score = Phone.num("PuzzleGame", "score");
        int tiles = tiles(grid);
        // The pair of tile 0 at (1,1) and (1,2) must be gone after one second, with 5 more points.
        Phone.select(new int[] { 1, 1 });
        Phone.select(new int[] { 1, 2 });
        Phone.pause(1000);
        assertEquals(tiles - 2, tiles(grid));
        assertEquals(score + 5, Phone.num("PuzzleGame", "score"));

        int[][] pair = Phone.lastPair();
        Phone.select(pair[0]);
        Phone.select(pair[1]);
        Phone.await("PuzzleGame", "bannerState", 0);
        // LEFT_SOFT on the win banner deals level 2. Slot 10's name becomes bg2_3, and the board
        // has more than 40 inner cells.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(2, Phone.num("PuzzleGame", "level"));
        assertEquals("bg2_3", ((String[]) Phone.get("ImageCache", "imageNames"))[10]);
        assertEquals(-1, Phone.num("PuzzleGame", "bannerState"));
        assertTrue(Phone.num("PuzzleGame", "innerRows") * Phone.num("PuzzleGame", "innerCols") > 40);
    }
}
