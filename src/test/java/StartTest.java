/*
 * Checks the first screens after start: the language question and the frame on entry 1. Pausing
 * and restarting the MIDlet must keep the same GameScreen, its menu choice and one repaint loop.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest {
    @Test
    public void logoShowsThenTheLanguageMenuWhichAPauseKeeps() throws Exception {
        Phone phone = Phone.atLanguageMenu();
        phone.waitForPixel("the language question", 88, 40, 0x3050A0);
        phone.waitForPixel("the frame on the first language", 86, 106, 0xFFFF00);
        assertEquals(1, phone.game.menuIndex);

        // paused and resumed, as by a call: the same screen goes on, with one repaint loop
        phone.press(Phone.DOWN);
        // Paused and restarted through MIDletBridge, as the platform would do.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(phone.game, Phone.display().getCurrent());
        assertEquals(2, phone.game.menuIndex);
        // repaintLoops counts threads with Fox.run on their stacks, so a second loop started by
        // startApp would make this 2.
        assertEquals(1, Phone.repaintLoops());
    }
}
