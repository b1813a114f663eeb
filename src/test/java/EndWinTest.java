/*
 * Opens level 5 with the earlier levels counted as won and finds its three spots in order. It
 * expects the end screen's colour, then fire returning to the main menu.
 */
import org.junit.Test;

public class EndWinTest {
    @Test
    public void theLastLevelWonShowsTheEndThenFireReturnsToTheMenu() throws Exception {
        Phone phone = Phone.atLevelMap();
        phone.openLevel(5);
        for (int spot = 0; spot < 3; spot++) {
            // Spot i is the i-th find, so marker i fills each time.
            phone.find(spot, spot);
        }
        phone.waitForPixel("the end screen", 88, 110, 0x40C040);
        phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> phone.game.screenState == -1);
    }
}
