/*
 * Opens settings from the title list and flips each entry with FIRE. Sound stops and restarts the
 * title music, the next entry switches strokeStyle, and the one after it switches showGrid.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Settings flip sound, dotted grid lines and cell fill. */
public class SettingsTest {
    @Test
    public void selectFlipsTheEntryUnderTheCursor() {
        Phone.toTitle();
        Phone.openEntry(3);
        Phone.await("MenuScreen", "state", 3);
        Phone.key(Phone.FIRE);
        assertEquals(false, Phone.get("MidiPlayer", "enabled"));
        // 300 is Player.PREFETCHED: sound off stops the player. 400, Player.STARTED, means it
        // plays again on the title track.
        assertEquals(300, ((Player) Phone.get("MidiPlayer", "player")).getState());
        Phone.key(Phone.FIRE);
        assertEquals(true, Phone.get("MidiPlayer", "enabled"));
        assertEquals(400, ((Player) Phone.get("MidiPlayer", "player")).getState());
        assertEquals("title", Phone.get("MidiPlayer", "currentTrack"));
        // A track name with no file leaves no player. The title track is then played again so the
        // test continues with music.
        Phone.call("MidiPlayer", "playTrack", "none", -1);
        assertEquals("a track with no file plays nothing", null, Phone.get("MidiPlayer", "player"));
        Phone.call("MidiPlayer", "playTrack", "title", -1);

        assertEquals(0, Phone.num("PuzzleGame", "strokeStyle"));
        // DOWN then FIRE flips each following entry: strokeStyle goes from 0 to 1, then showGrid
        // goes from true to false.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(1, Phone.num("PuzzleGame", "strokeStyle"));
        assertEquals(true, Phone.get("PuzzleGame", "showGrid"));
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(false, Phone.get("PuzzleGame", "showGrid"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.num("MenuScreen", "state"));
    }
}
