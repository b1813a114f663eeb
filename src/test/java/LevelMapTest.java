/*
 * Checks the level map against maxReached. With nothing reached only level 1 can be chosen; once
 * it is 2, up and down wrap over levels 1 to 3 and fire opens level 2.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelMapTest {
    /**
     * Colours sampled 10 pixels inside a marker's corner, for a locked level and a won one.
     */
    private static final int LOCKED = 0x404040, DONE = 0x20C020;

    @Test
    public void onlyLevelsReachedCanBeChosenAndFireOpensOne() throws Exception {
        Phone phone = Phone.atLevelMap();
        GameScreen game = phone.game;
        phone.waitForPixel("level 2 locked", 128 + 10, 75 + 10, LOCKED);
        phone.press(Phone.DOWN);
        phone.press(Phone.UP);
        // Up and down cannot leave level 1 while nothing beyond it is reached.
        assertEquals(0, game.mapIndex);

        // Written directly; the pixel checks below show the map redraws from it.
        game.maxReached = 2; // levels 1 and 2 won before
        phone.waitForPixel("level 1 done", 102 + 10, 14 + 10, DONE);
        phone.waitForPixel("level 4 locked", 53 + 10, 166 + 10, LOCKED);
        phone.press(Phone.UP);
        // Up from index 0 wraps to index 2, the highest reachable.
        assertEquals(2, game.mapIndex);
        phone.press(Phone.DOWN);
        assertEquals(0, game.mapIndex);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        Phone.waitFor("level 2", () -> game.screenState == 2);
        assertEquals(2, game.levelNumber);
    }
}
