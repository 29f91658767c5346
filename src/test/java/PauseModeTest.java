/*
 * Presses # to pause a game, then checks the pause-mode keys. Keys 1, 3 and 7 flip strokeStyle and
 * showGrid and change the grid line colour, and 0 resets the colour. Key 2 closes the first slide,
 * holding RIGHT shifts the board, 5 puts it back, and # resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pause mode changes the grid, the bars and the board's place. */
public class PauseModeTest {
    @Test
    public void pauseKeysChangeWhatTheyName() {
        Phone.newGame();
        Phone.key(Phone.POUND);
        assertEquals(true, Phone.get("PuzzleGame", "isPaused"));
        int stroke = Phone.num("PuzzleGame", "strokeStyle");
        boolean fill = (Boolean) Phone.get("PuzzleGame", "showGrid");
        // Together the three keys must flip strokeStyle between 0 and 1, negate showGrid and move
        // the colour away from 0xfe9ae3.
        Phone.keys('1', '3', '7');
        assertEquals(1 - stroke, Phone.num("PuzzleGame", "strokeStyle"));
        assertEquals(!fill, Phone.get("PuzzleGame", "showGrid"));
        assertNotEquals(0xfe9ae3, Phone.num("PuzzleGame", "gridLineColor"));
        Phone.key('0');
        assertEquals(0xfe9ae3, Phone.num("PuzzleGame", "gridLineColor"));
        Phone.key('2');
        assertEquals(false, ((boolean[]) Phone.get("PuzzleGame", "slideOpen"))[0]);

        // A 600 ms hold must move offsetX above 0.
        Phone.hold(Phone.RIGHT, 600);
        assertTrue(Phone.num("PuzzleGame", "offsetX") > 0);
        Phone.key('5');
        assertEquals(0, Phone.num("PuzzleGame", "offsetX"));
        Phone.key(Phone.POUND);
        assertEquals(false, Phone.get("PuzzleGame", "isPaused"));
    }
}
