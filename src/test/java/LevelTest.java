/*
 * Plays level 1 from the map: the intro pages, the search and its countdown, and the cursor's left
 * bound. It finds the three spots out of order, checks that a second fire on a found spot is
 * ignored, and sees the won pages return to the map with level 2 next.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class LevelTest {
    @Test
    public void introThenThreeFindsWinTheLevelAndReachTheNext() throws Exception {
        Phone phone = Phone.atLevelMap();
        GameScreen game = phone.game;
        phone.press(Phone.FIRE);
        phone.waitForPixel("level 1's picture", 10, 100, 0xE0A0A0);
        Phone.waitFor("the intro's second page", () -> game.pager.page == 16);
        Phone.waitFor("the search", () -> game.subState == 1);
        phone.waitForPixel("level 1's scene", 88, 60, 0x90C070);

        // the seconds count down: the last digit changes
        int digit = Phone.pixel(168, 6);
        // The test compares the clock's last digit with its earlier colour, so it never reads the
        // time.
        Phone.waitFor("a second to pass", () -> Phone.pixel(168, 6) != digit);

        // the cursor stays within the screen
        phone.hold(Phone.LEFT, () -> game.spritePosition[0] < 0);
        // The key is already released; the pause lets more frames run, which shows the cursor
        // stays at -2 instead of going further.
        Thread.sleep(300);
        assertEquals(-2, game.spritePosition[0]);

        phone.find(2, 0);
        phone.find(0, 1);
        // Fire on the spot just found. After two seconds the third marker, at x 42, must still be
        // unfilled.
        phone.press(Phone.FIRE); // a spot found before counts no more
        Thread.sleep(2000);
        assertNotEquals(Phone.FOUND, Phone.pixel(10 + 16 * 2, 8));
        phone.find(1, 2);
        Phone.waitFor("the won pages", () -> game.pager.page == 33);
        Phone.waitFor("the level map", () -> game.screenState == 1);
        // Winning level 1 raises maxReached from 0 to 1.
        assertEquals(1, game.maxReached);
        assertEquals(2, game.levelNumber);
    }
}
