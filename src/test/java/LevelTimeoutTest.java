/*
 * Opens level 4 and leaves it untouched until time runs out, expecting the lose screen's colour
 * and then the level map.
 */
import org.junit.Test;

public class LevelTimeoutTest {
    @Test
    public void timeRunningOutShowsTheLoseScreenThenTheMap() throws Exception {
        Phone phone = Phone.atLevelMap();
        phone.openLevel(4); // the shortest time
        phone.waitForPixel("the lose screen", 88, 110, 0xC04040);
        Phone.waitFor("the level map", () -> phone.game.screenState == 1);
    }
}
