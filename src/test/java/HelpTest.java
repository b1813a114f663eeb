/*
 * Opens help from the main menu's second item and checks that right and left step the pager
 * through pages 102 to 106, wrapping at both ends. Up then fire on the right soft key's panel
 * returns to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest {
    @Test
    public void leftAndRightPageThroughTheHelpAndWrap() throws Exception {
        Phone phone = Phone.atMainMenu(Phone.RIGHT_SOFT);
        GameScreen game = phone.game;
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitForPixel("the help picture", 10, 10, 0xD0D0B0);
        TextPager text = game.pager;
        // Help opens on page 103, not the lowest of its range.
        assertEquals(103, text.page);
        // right: 104, 105, 106 (kept as 102), then round to 103
        int[] right = {104, 105, 102, 103};
        for (int page : right) {
            phone.press(Phone.RIGHT);
            assertEquals(page, text.page);
        }
        // left: 102, then round to 106
        phone.press(Phone.LEFT);
        // Left from 103 goes back one, and left from 102 wraps to the highest page.
        assertEquals(102, text.page);
        phone.press(Phone.LEFT);
        assertEquals(106, text.page);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == -1);
    }
}
