/*
 * Drives the main menu with arrows and keypad digits, watching the item colour at 70,185 and the
 * white change animation between items. Choosing exit must end the MIDlet, leave the music not
 * started and leave no thread in Fox's repaint loop.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class MainMenuTest {
    /**
     * Item colours at 70,185 in menu order: index 0 story, 1 help, 3 exit.
     */
    private static final int[] ITEM = {0xF0E040, 0x40E0F0, 0xF040E0, 0xF08040};

    @Test
    public void itemsChangeWithTheirAnimationAndWrapAndExitEndsTheGame() throws Exception {
        Phone phone = Phone.atMainMenu(Phone.LEFT_SOFT);
        GameScreen game = phone.game;
        phone.waitForPixel("the story item", 70, 185, ITEM[0]);
        // Up from the first item wraps to exit, with a white frame between.
        phone.press(Phone.UP);
        phone.waitForPixel("the change animation", 70, 185, 0xFFFFFF);
        phone.waitForPixel("the exit item", 70, 185, ITEM[3]);
        phone.press(Phone.DOWN);
        phone.waitForPixel("the story item", 70, 185, ITEM[0]);
        phone.press(Phone.RIGHT);
        phone.waitForPixel("the help item", 70, 185, ITEM[1]);
        phone.press(Phone.LEFT);
        phone.waitForPixel("the story item", 70, 185, ITEM[0]);
        // the keypad: 8 and 6 go on, 2 and 4 go back; 7 is no direction
        phone.press('8');
        phone.press('6');
        // 8 and 6 each step forward from 0, so mapIndex reaches 2.
        assertEquals(2, game.mapIndex);
        phone.press('7');
        phone.press('2');
        phone.press('4');
        // 7 leaves mapIndex at 2, then 2 and 4 step back to 0.
        assertEquals(0, game.mapIndex);
        // 4 from the first item wraps to exit.
        phone.press('4');
        phone.waitForPixel("the exit item", 70, 185, ITEM[3]);
        Player music = game.music.player;
        // The key goes straight to the display because press would wait for a frame to clear
        // keyMask. Here only the end of the MIDlet is awaited.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Fox));
        assertNotEquals(Player.STARTED, music.getState());
        Phone.waitFor("the repaint loop to end", () -> Phone.repaintLoops() == 0);
    }
}
