/*
 * Opens the pause menu during a game and picks each entry in turn. The entries are resume,
 * restart, ranking, settings, help, and the one that returns to the theme panels. Each is checked
 * by the state it leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each entry of the pause menu. */
public class PauseMenuTest {
    /**
     * Waits for the menu's slide to finish, then steps DOWN until the wanted slot is selected.
     */
    private static void choose(int entry) {
        Phone.await("MenuScreen", "slideOffset", 0);
        while (Phone.num("MenuScreen", "selectedSlot") != entry) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    private static void open() {
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(true, Phone.get("PuzzleGame", "showMenu"));
    }

    @Test
    public void everyEntryDoesWhatItNames() {
        Phone.newGame();
        open();
        choose(0);
        Phone.await("PuzzleGame", "showMenu", false);
        assertEquals(false, Phone.get("PuzzleGame", "isPaused"));

        int[][] grid = Phone.grid();
        // A hole at (1,1) and a score of 40 show whether restart rebuilds the board and the score.
        grid[1][1] = -100;
        Phone.set("PuzzleGame", "score", 40);
        open();
        choose(1);
        Phone.await("PuzzleGame", "showMenu", false);
        assertEquals(0, Phone.num("PuzzleGame", "score"));
        assertTrue(grid[1][1] >= 0);

        open();
        choose(2);
        Phone.await("MenuScreen", "state", 2);
        assertEquals(2, Phone.num("GameCanvas", "currentScreen"));
        // The ranking screen has 11 rows. RIGHT_SOFT returns to the puzzle screen, screen 2, with
        // the same grid array, so the board was not rebuilt.
        assertEquals(11, ((String[][]) Phone.get("MenuScreen", "rankRows")).length);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.await("GameCanvas", "currentScreen", 2);
        Phone.await("MenuScreen", "state", -1);
        assertSame(grid, Phone.grid());

        // No open() call here: the pause menu is still shown after returning from the ranking
        // screen.
        choose(3);
        Phone.await("MenuScreen", "state", 3);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.num("MenuScreen", "state"));

        choose(4);
        Phone.await("MenuScreen", "state", 4);
        assertTrue(((String[]) Phone.get("ScrollList", "items"))[0].contains("玩法"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.num("MenuScreen", "state"));

        // Entry 5 goes to screen 1 with state 0 and saves a record for theme "1".
        choose(5);
        Phone.await("GameCanvas", "currentScreen", 1);
        Phone.await("MenuScreen", "state", 0);
        assertEquals(1, ((int[][]) Phone.call("PuzzleGame", "loadRecords", "1")).length);
    }
}
