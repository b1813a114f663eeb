/*
 * Checks level 1's hint keys during the search, and the panel that the right soft key opens.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelHintTest {
    @Test
    public void hintsReturnToTheSearchAndThePanelLeadsToTheMapOrBack() throws Exception {
        Phone phone = Phone.atLevelMap();
        GameScreen game = phone.game;
        phone.openLevel(1);
        // Key 5 takes a hint: subState drops to -1 and the pager jumps to page 55 before the
        // picture slides in.
        phone.press('5');
        assertEquals(-1, game.subState);
        assertEquals(55, game.pager.page);
        phone.waitForPixel("level 1's picture sliding in", 88, 200, 0xE0A0A0);
        Phone.waitFor("the search again", () -> game.subState == 1);
        phone.press(Phone.LEFT_SOFT);
        // The left soft key gives another hint on page 57, and the search then resumes.
        assertEquals(57, game.pager.page);
        Phone.waitFor("the search again", () -> game.subState == 1);

        phone.press(Phone.RIGHT_SOFT);
        // screenState 96 is this panel; fire on its first entry cancels back to the level (2),
        // while up then fire leads to the map (1).
        assertEquals(96, game.screenState);
        phone.press(Phone.FIRE); // cancel
        assertEquals(2, game.screenState);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the level map", () -> game.screenState == 1);
    }
}
