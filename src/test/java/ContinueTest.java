/*
 * Saves a level from the pause menu with a known score and item count. It then continues that
 * level from the title list and checks that board, score and items come back, and that a retry
 * after losing keeps the loaded score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A level saved from the pause menu is listed under its theme and loads as it was. */
public class ContinueTest {
    @Test
    public void savedLevelLoadsItsBoardScoreAndItems() {
        Phone.newGame();
        Phone.set("PuzzleGame", "score", 35);
        ((short[]) Phone.get("PuzzleGame", "powerCounts"))[0] = 7;
        // From entry 0, UP then FIRE picks the pause entry that saves the level and returns to the
        // theme list, which is state 0.
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("MenuScreen", "slideOffset", 0);
        Phone.keys(Phone.UP, Phone.FIRE);
        Phone.await("MenuScreen", "state", 0);
        // The rows are copied so the snapshot doesn't change along with the live grid.
        int[][] saved = Phone.grid();
        int[][] board = new int[saved.length][];
        for (int i = 0; i < board.length; i++) {
            board[i] = saved[i].clone();
        }

        // Leaves the theme list for the title list, then opens entry 1, which lists saved levels.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.openEntry(1);
        Phone.await("MenuScreen", "state", 1);
        // Each saved entry holds the level then the score: level 1, score 35.
        assertArrayEquals(new int[] { 1, 35 }, ((int[][]) Phone.get("MenuScreen", "savedLevels"))[0]);
        // Another theme has no saves, so its list is null. LEFT goes back to the saved theme.
        Phone.key(Phone.RIGHT);
        assertEquals(null, Phone.get("MenuScreen", "savedLevels"));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.await("GameCanvas", "currentScreen", 2);
        assertEquals(35, Phone.num("PuzzleGame", "score"));
        assertEquals(7, ((short[]) Phone.get("PuzzleGame", "powerCounts"))[0]);
        assertArrayEquals(board, Phone.grid());

        // One second left makes the level time out and show the lose banner, which is state 1.
        Phone.set("PuzzleGame", "timeLeft", 1);
        Phone.await("PuzzleGame", "bannerState", 1);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("a retry starts from the loaded score", 35, Phone.num("PuzzleGame", "score"));
    }
}
