/*
 * From the language menu, checks that the right soft key opens the pause panel (97). Fire on its
 * first entry returns to the same menu, while up then fire goes to the main menu.
 */
import org.junit.Test;

public class PausePanelTest {
    @Test
    public void rightSoftKeyPausesAndResumeOrBackToMenuLeaveIt() throws Exception {
        Phone phone = Phone.atLanguageMenu();
        GameScreen game = phone.game;
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause panel", () -> game.screenState == 97);
        phone.press(Phone.FIRE);
        Phone.waitFor("the language menu again", () -> game.screenState == -4);
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause panel", () -> game.screenState == 97);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> game.screenState == -1);
    }
}
