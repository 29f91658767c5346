/*
 * Plays a new game, then has the emulator pause and resume the MIDlet. It checks that the game
 * pauses, the music stops and restarts, and the level's track bg1 plays again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The phone pauses and resumes the MIDlet in play. */
public class PhonePauseTest {
    private static int playerState() {
        return ((Player) Phone.get("MidiPlayer", "player")).getState();
    }

    @Test
    public void pauseStopsMusicAndPuzzleResumePlays() throws Exception {
        Phone.newGame();
        // 400 is Player.STARTED and 300 is Player.PREFETCHED, so pauseApp must stop the player and
        // startApp must start it again.
        assertEquals(400, playerState());
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(true, Phone.get("PuzzleGame", "isPaused"));
        assertEquals(300, playerState());
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(400, playerState());
        assertEquals("bg1", Phone.get("MidiPlayer", "currentTrack"));
    }
}
