/*
 * Checks that up and down move the yellow frame over the language entries with wrap, and that fire
 * keeps the framed language.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageMenuTest {
    @Test
    public void arrowsMoveTheFrameAndWrapAndFireKeepsTheLanguage() throws Exception {
        Phone phone = Phone.atLanguageMenu();
        phone.press(Phone.UP);
        // The frame's row is 106 plus 24 per entry, so 3 * 24 marks the fourth entry; up from the
        // first wraps there.
        phone.waitForPixel("the frame on the fourth language", 86, 106 + 3 * 24, 0xFFFF00);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.waitForPixel("the frame on the second language", 86, 106 + 24, 0xFFFF00);
        // menuIndex counts from 1, so the second entry is 2.
        assertEquals(2, phone.game.menuIndex);
        phone.press(Phone.FIRE);
        Phone.waitFor("the music question", () -> phone.game.screenState == -2);
        assertEquals(2, phone.game.language);
    }
}
