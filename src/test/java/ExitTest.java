/*
 * Chooses entry 6 of the title list. It then checks that the game loop stopped, the music player
 * was released, and the emulator no longer runs the game's MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit releases the music and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Phone.toTitle();
        Phone.openEntry(6);
        Phone.await("GameCanvas", "running", false);
        assertEquals(null, Phone.get("MidiPlayer", "player"));
        assertNotEquals("MainMIDlet", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
