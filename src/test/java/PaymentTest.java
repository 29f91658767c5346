/*
 * Picks a theme whose SMS check is unpaid. It walks the page's unpaid branch back to the theme
 * list, then sends two messages with the answer set to 0. It checks that the theme opens and that
 * its stored value reads 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A theme's SMS check, unpaid and then paid. */
public class PaymentTest {
    private static String page() {
        return String.valueOf(Phone.get("MenuScreen2", "wrappedText"));
    }

    @Test
    public void unpaidKeepsThemeClosedPaidTwiceOpensIt() {
        Phone.toTitle();
        Phone.openEntry(0);
        Phone.await("MenuScreen", "state", 0);
        // textIndex wraps both ways: two RIGHTs reach 0, and LEFT from 0 gives 2.
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals(0, Phone.num("MenuScreen", "textIndex"));
        Phone.key(Phone.LEFT);
        assertEquals(2, Phone.num("MenuScreen", "textIndex"));
        // FIRE is pressed until the SMS page is shown.
        while (!(Boolean) Phone.get("MenuScreen2", "visible")) {
            Phone.key(Phone.FIRE);
        }
        assertTrue(page(), page().contains("需要发送2条短信，已发送0条") && page().contains("每条信息费2元，共4元"));

        // Without a set answer, LEFT_SOFT leads to state 4 and then 5. RIGHT_SOFT goes back to 1,
        // and a second RIGHT_SOFT closes the page on screen 1.
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("MenuScreen2", "state", 4);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(5, Phone.num("MenuScreen2", "state"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.num("MenuScreen2", "state"));
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get("MenuScreen2", "visible"));
        assertEquals(1, Phone.num("GameCanvas", "currentScreen"));

        // Answer 0 makes a send succeed. The first send counts one retry and the page text shows
        // one sent message.
        Phone.set("SmsHelper", "answer", (byte) 0);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("MenuScreen2", "retries", 1);
        Phone.pause(300);
        assertTrue(page(), page().contains("已发送1条"));
        // The second send reaches state 3. RIGHT_SOFT then FIRE opens theme 2 on screen 2.
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("MenuScreen2", "state", 3);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIRE);
        Phone.await("GameCanvas", "currentScreen", 2);
        assertEquals(2, Phone.num("PuzzleGame", "theme"));
        assertEquals(2, ((Number) Phone.call("SmsHelper", "readByte", "模式2")).intValue());
    }
}
