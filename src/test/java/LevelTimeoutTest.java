import org.junit.Test;

public class LevelTimeoutTest {
    @Test
    public void timeRunningOutShowsTheLoseScreenThenTheMap() throws Exception {
        Phone phone = Phone.atMainMenu(Phone.RIGHT_SOFT);
        GameScreen game = phone.game;
        phone.toLevelMap();
        game.maxReached = 3; // levels 1 to 3 won before: level 4 has the shortest time
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the search", () -> game.screenState == 2 && game.subState == 1);
        phone.waitForPixel("the lose screen", 88, 110, 0xC04040);
        Phone.waitFor("the level map", () -> game.screenState == 1);
    }
}
