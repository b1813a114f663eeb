import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void logoShowsThenTheLanguageMenu() throws Exception {
        Phone phone = Phone.atLanguageMenu();
        phone.waitForPixel("the language question", 88, 40, 0x3050A0);
        phone.waitForPixel("the frame on the first language", 86, 106, 0xFFFF00);
        assertEquals(1, phone.game.menuIndex);
    }
}
