/*
 * Checks that picking the second language and answering the music question silently stores
 * language 2, and that its story still pages through to the level map.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CharWrapTest {
    @Test
    public void aLanguageWrappedByCharacterPagesThroughTheStory() throws Exception {
        Phone phone = Phone.atLanguageMenu();
        GameScreen game = phone.game;
        // The menu starts on entry 1, so one press down selects the second language.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        Phone.waitFor("the music question", () -> game.screenState == -2);
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> game.screenState == -1);
        assertEquals(2, game.language);
        phone.toLevelMap();
    }
}
