/*
 * Pages through the story from the main menu. The first right press finishes the typing, left from
 * page 2 goes to the title, and page 6 scrolls one step per up or down. Reflection sets a pager's
 * private text and reads its private lines, so paginate's character wrapping can be checked
 * directly.
 */
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoryTest {
    @Test(timeout = 120000)
    public void pagesTurnWithTheirPicturesScrollAndEndOnTheLevelMap() throws Exception {
        Phone phone = Phone.atMainMenu(Phone.RIGHT_SOFT);
        GameScreen game = phone.game;
        phone.press(Phone.FIRE);
        phone.waitForPixel("page 2's picture", 10, 10, 0x90C070);
        TextPager text = game.pager;
        phone.press(Phone.RIGHT);
        // While a page types out, right only completes it and does not turn.
        assertEquals("the first press shows the whole page", 2, text.page);
        Thread.sleep(100); // a few frames: typing it out would take 50
        assertFalse(text.typing);
        phone.press(Phone.RIGHT);
        assertEquals(3, text.page);
        for (int press = 0; press < 4; press++) {
            phone.press(Phone.LEFT);
        }
        // The four lefts from page 3 end on page 1, the title.
        assertEquals("left from page 2 shows the title", 1, text.page);
        // Two rights for each page: the first finishes the typing, the second turns.
        for (int page = 2; page <= 6; page++) {
            phone.press(Phone.RIGHT);
            phone.press(Phone.RIGHT);
        }
        phone.waitForPixel("page 6's picture", 10, 10, 0xC09060);
        Phone.waitFor("the long page typed out", () -> !text.typing);
        // Page 6, once typed out, rests scrolled to its bottom. Up lowers scrollOffset by one and
        // down restores it.
        int bottom = text.scrollOffset;
        phone.press(Phone.UP);
        assertEquals(bottom - 1, text.scrollOffset);
        phone.press(Phone.DOWN);
        assertEquals(bottom, text.scrollOffset);

        // a word wider than the text area is broken where it meets the edge
        TextPager longWord = new TextPager(game);
        Field story = TextPager.class.getDeclaredField("text");
        story.setAccessible(true);
        String page = "Foxfoxfoxfoxfoxfoxfoxfoxfoxfoxfoxfoxfoxfoxfoxfoxfox den";
        // A byte order mark and a title line come before the page, with CRLF line ends, so page 2
        // is the long-word line.
        story.set(longWord, "\uFEFFThe title\r\n" + page + "\r\n");
        longWord.page = 2;
        longWord.paginate();
        Field lines = TextPager.class.getDeclaredField("lines");
        lines.setAccessible(true);
        StringBuffer wrapped = new StringBuffer();
        for (String line : (String[]) lines.get(longWord)) {
            // Each wrapped line must fit areaWidth, and the lines joined back must equal the page,
            // so no character is lost or added.
            assertTrue(line, TextPager.font.stringWidth(line) <= game.areaWidth);
            wrapped.append(line);
        }
        assertEquals(page, wrapped.toString());
        // The pager built here is separate, so the game's own story still runs on to the map.
        phone.toLevelMap();
    }
}
