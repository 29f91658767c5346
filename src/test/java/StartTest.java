/*
 * Drives the game from launch through the splash, a fire press and the title menu, checking fields
 * after each key: the title track is requested, image slot 7 is loaded, and the intro stays active
 * until a key ends it. The right soft key then brings the intro back, and two fire presses reach
 * menu state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash, the loading bar, the title prompt and the title list. */
public class StartTest {
    @Test
    public void splashThenTitleThenList() {
        Phone.start();
        Phone.await("GameCanvas", "currentScreen", 0);
        Phone.key(Phone.FIRE);
        Phone.await("GameCanvas", "currentScreen", 1);
        assertEquals("title", Phone.get("MidiPlayer", "requestedTrack"));
        assertNotNull(((Object[]) Phone.get("ImageCache", "images"))[7]);
        assertTrue(Phone.num("MenuScreen", "slotHeight") > 0);
        assertTrue((Boolean) Phone.get("MenuScreen", "introActive"));

        // The digit ends the intro at once, so it is checked without waiting, while the slide
        // offset must settle at 0 before navigation keys are sent.
        Phone.key('1');
        assertEquals(false, Phone.get("MenuScreen", "introActive"));
        Phone.await("MenuScreen", "slideOffset", 0);
        Phone.key(Phone.UP);
        assertEquals(6, Phone.num("MenuScreen", "selectedSlot"));
        Phone.keys(Phone.DOWN, '8');
        assertEquals(1, Phone.num("MenuScreen", "selectedSlot"));

        Phone.key(Phone.RIGHT_SOFT);
        Phone.await("MenuScreen", "introActive", true);
        Phone.key(Phone.FIRE);
        Phone.await("MenuScreen", "slideOffset", 0);
        Phone.key(Phone.FIRE);
        Phone.await("MenuScreen", "state", 1);
    }
}
