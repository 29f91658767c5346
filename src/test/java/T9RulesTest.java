/*
 * Builds a fresh name-entry widget before each test and drives it by calling handleKey and reading
 * its private fields through reflection. The tests check several things: digits spell pinyin
 * syllables, a digit picks a character, a digit with no matching syllable is dropped, pound clears
 * the input, star gives punctuation, and wrapLines splits text at line breaks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The name entry's rules: syllables from digits, characters from /font.toyeeb, edits, wrapping. */
public class T9RulesTest {
    private static Object box;

    /**
     * Looks only at fields declared on the object's own class, so inherited fields are not found,
     * and wraps any reflection failure in a RuntimeException.
     */
    static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Before
    public void newBox() throws Exception {
        box = Phone.type("T9InputWidget").getConstructor(int.class, int.class).newInstance(240, 320);
    }

    private static void keys(int... codes) throws Exception {
        for (int code : codes) {
            box.getClass().getMethod("handleKey", int.class).invoke(box, code);
        }
    }

    private static String output() {
        return field(box, "outputText").toString();
    }

    @Test
    public void digitsSpellSyllablesAndADigitTakesItsCharacter() throws Exception {
        keys('6', '4');
        Vector<?> candidates = (Vector<?>) field(box, "candidates");
        // Presses DOWN once for each place "ni" sits below the top of the list; if "ni" is at
        // index 2, that is two presses.
        for (int i = candidates.indexOf("ni"); i > 0; i--) {
            keys(Phone.DOWN);
        }
        String word = (String) field(box, "currentWord");
        assertTrue(word.indexOf('你') >= 0);
        // Fire confirms the syllable, then the digit '1' plus the character's index picks it, so
        // index 0 is '1' and index 2 is '3'.
        keys(Phone.FIRE, '1' + word.indexOf('你'));
        assertEquals("你", output());
    }

    @Test
    public void keyWithNoSyllableIsDroppedAndPoundClears() throws Exception {
        keys('2', '2');
        int count = (Integer) field(box, "candidateCount");
        // A third '2' matches no syllable, so the count stays the same and "ba" is still offered.
        keys('2');
        assertEquals(count, field(box, "candidateCount"));
        assertTrue(((Vector<?>) field(box, "candidates")).contains("ba"));
        keys(Phone.POUND);
        assertEquals(0, field(box, "candidateCount"));
    }

    @Test
    public void wrapEndsLinesAtLineFeedsAndAFinalCarriageReturn() throws Exception {
        // Invoked on null, so wrapLines is static; the blank line, the CRLF and the trailing CR
        // give three lines and no empty ones.
        Object lines = box.getClass().getMethod("wrapLines", String.class, int.class, Phone.type("javax.microedition.lcdui.Font"))
                .invoke(null, "ab\n\ncd\r\nef\r", 200, Phone.get("GraphicsUtil", "defaultFont"));
        assertArrayEquals(new String[] { "ab", "cd", "ef" }, (String[]) lines);
    }

    @Test
    public void starGivesPunctuation() throws Exception {
        keys(Phone.STAR, '1');
        assertTrue(output().endsWith("."));
    }
}
