/*
 * Lets the time run out while a matched pair is still clearing, then retries and checks that the
 * score and time reset. After a second loss it goes back to the theme panels and checks that a
 * record was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Time out during a clear, the lose banner, a retry, then back to the theme panels. */
public class LoseTest {
    @Test
    public void timeOutLosesRetryRestoresStartScoreThenBackToPanels() {
        Phone.newGame();
        Phone.set("PuzzleGame", "score", 30);
        int[][] grid = Phone.grid();
        // A pair of tile 0 sits side by side. The first cell is selected and the cursor rests on
        // the second, so FIRE matches them with one second left.
        grid[1][1] = grid[1][2] = 0;
        Phone.select(new int[] { 1, 1 });
        Phone.moveTo(1, 2);
        Phone.set("PuzzleGame", "timeLeft", 1);
        Phone.key(Phone.FIRE);
        Phone.await("PuzzleGame", "bannerState", 1);
        // The lose banner is up while the clear still runs.
        assertEquals(true, Phone.get("PuzzleGame", "clearing"));
        assertEquals("lose", Phone.get("MidiPlayer", "requestedTrack"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(-1, Phone.num("PuzzleGame", "bannerState"));
        // A retry restarts at the level's start score of 0, not the 30 set above, with 240
        // seconds.
        assertEquals(0, Phone.num("PuzzleGame", "score"));
        assertEquals(240, Phone.num("PuzzleGame", "timeLeft"));

        // After the wipe, two readings 500 ms apart show the new level's clock is running.
        Phone.await("PuzzleGame", "wipeType", -1);
        Phone.pause(1000);
        int time = Phone.num("PuzzleGame", "timeLeft");
        Phone.pause(500);
        assertTrue("the new level's time runs down", Phone.num("PuzzleGame", "timeLeft") < time);
        Phone.set("PuzzleGame", "timeLeft", 1);
        Phone.await("PuzzleGame", "bannerState", 1);
        // RIGHT_SOFT on the lose banner returns to screen 1 with state 0. One record exists for
        // theme "1".
        Phone.key(Phone.RIGHT_SOFT);
        Phone.await("GameCanvas", "currentScreen", 1);
        assertEquals(0, Phone.num("MenuScreen", "state"));
        assertEquals(1, ((int[][]) Phone.call("PuzzleGame", "loadRecords", "1")).length);
    }
}
