/*
 * Opens the item shop during a game with RIGHT_SOFT and shows item 1. It pays through the SMS
 * page, using the answer newGame already set to 0, so that item's count must rise from 2 to 22.
 * Two RIGHT_SOFTs then close the shop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The item shop buys 20 of the shown item through the SMS page. */
public class ShopTest {
    @Test
    public void paidPurchaseAddsTwentyOfTheShownItem() {
        Phone.newGame();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(true, Phone.get("PuzzleGame", "showShop"));
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.num("PuzzleGame", "propIndex"));
        // The shown item's text goes into ScrollList's items.
        assertTrue(((String[]) Phone.get("ScrollList", "items"))[0].startsWith("重排"));
        Phone.key(Phone.FIRE);
        assertEquals(true, Phone.get("MenuScreen2", "visible"));
        assertTrue(String.valueOf(Phone.get("MenuScreen2", "text")).contains("购买道具"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("MenuScreen2", "state", 3);
        assertEquals(22, ((short[]) Phone.get("PuzzleGame", "powerCounts"))[1]);
        // After the purchase, the stored value under "props" reads 0.
        assertEquals(0, ((Number) Phone.call("SmsHelper", "readByte", "props")).intValue());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(false, Phone.get("PuzzleGame", "showShop"));
    }
}
