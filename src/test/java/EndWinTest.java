import org.junit.Test;

public class EndWinTest {
    @Test
    public void theLastLevelWonShowsTheEndThenFireReturnsToTheMenu() throws Exception {
        Phone phone = Phone.atMainMenu(Phone.RIGHT_SOFT);
        GameScreen game = phone.game;
        phone.toLevelMap();
        game.maxReached = 4; // levels 1 to 4 won before
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the search", () -> game.screenState == 2 && game.subState == 1);
        for (int spot = 0; spot < 3; spot++) {
            phone.find(spot, spot);
        }
        phone.waitForPixel("the end screen", 88, 110, 0x40C040);
        phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == -1);
    }
}
