import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertTrue;

/** Starts Fox on MicroEmulator's headless device, as the phone does, and presses its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * The colour of a filled find marker along the top of the screen.
     */
    static final int FOUND = 0xFFD700;

    final GameScreen game;

    private Phone() throws InterruptedException {
        // The system class loader makes Fox's classes the test's own, so the screen can be cast to
        // GameScreen and its fields read.
        Headless.main(new String[] {"--appclassloader", "system", "Fox"});
        waitFor("the game's screen", () -> display().getCurrent() instanceof GameScreen);
        game = (GameScreen) display().getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A new game: past the logo and the language menu (English) to the main menu, the music question answered. */
    static Phone atMainMenu(int musicAnswer) throws InterruptedException {
        Phone phone = atLanguageMenu();
        phone.press(FIRE);
        waitFor("the music question", () -> phone.game.screenState == -2);
        phone.press(musicAnswer);
        waitFor("the main menu", () -> phone.game.screenState == -1);
        return phone;
    }

    static Phone atLanguageMenu() throws InterruptedException {
        Phone phone = new Phone();
        phone.waitForPixel("the logo", 88, 110, 0xE07020);
        waitFor("the language menu", () -> phone.game.screenState == -4);
        return phone;
    }

    static Phone atLevelMap() throws InterruptedException {
        Phone phone = atMainMenu(RIGHT_SOFT);
        phone.toLevelMap();
        return phone;
    }

    /** Opens a level from the map, the ones before it won, and waits until its search is uncovered. */
    void openLevel(int level) throws InterruptedException {
        // Up from the first level wraps to the highest reached, index level - 1, which is the
        // level asked for.
        game.maxReached = (byte) (level - 1);
        press(UP);
        press(FIRE);
        waitFor("the search", () -> game.screenState == 2 && game.subState == 1 && game.timer == 0);
    }

    /** From the main menu, through the story (English) to the level map. */
    void toLevelMap() throws InterruptedException {
        press(FIRE);
        waitFor("the story", () -> game.screenState == 0);
        // Each right either shows a page whole or turns it, and the story's last page leads to the
        // map.
        while (game.screenState == 0) {
            press(RIGHT);
        }
        waitFor("the level map", () -> game.screenState == 1);
    }

    /** How many threads run Fox's repaint loop. */
    static long repaintLoops() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("Fox") && f.getMethodName().equals("run")))
                .count();
    }

    /** The colour the screen shows at x, y. */
    static int pixel(int x, int y) {
        Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // There is no image before the first frame. -1 matches no masked colour.
        if (screen == null) {
            return -1;
        }
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    void waitForPixel(String what, int x, int y, int colour) throws InterruptedException {
        waitFor(what, () -> pixel(x, y) == colour);
    }

    /** Moves the cursor with the arrows until its corner is within a few pixels of x, y. */
    void moveCursor(int x, int y) throws InterruptedException {
        int[] at = game.spritePosition;
        // Being within 4 pixels on both axes counts as arrived.
        while (Math.abs(x - at[0]) > 4 || Math.abs(y - at[1]) > 4) {
            int dx = x - at[0], dy = y - at[1];
            if (Math.abs(dx) > 4) {
                // The key is released once within 2 pixels or past. Frames before the release
                // carry the cursor a little further, and the loop corrects any overshoot.
                hold(dx < 0 ? LEFT : RIGHT, () -> (x - at[0]) * Integer.signum(dx) <= 2);
            } else {
                hold(dy < 0 ? UP : DOWN, () -> (y - at[1]) * Integer.signum(dy) <= 2);
            }
        }
    }

    /** Finds the level's spot i as the found-th find: the cursor onto it, fire, and the marker fills. */
    void find(int i, int found) throws InterruptedException {
        int[] spot = game.spotBounds;
        // Each level has twelve bounds and each spot four: x1, y1, x2, y2. Level 2's spot 1 starts
        // at 12 + 4 = 16.
        int r = (game.levelNumber - 1) * 12 + i * 4;
        // fire nudges the cursor 2 pixels up and left before it looks
        moveCursor((spot[r] + spot[r + 2]) / 2 + 2, (spot[r + 1] + spot[r + 3]) / 2 + 2);
        press(FIRE);
        // Marker n lies at x 10 + 16n, y 8. The third find's marker is at x 42.
        waitForPixel("the marker to fill", 10 + 16 * found, 8, FOUND);
    }

    /** Presses and releases a key, and waits until a frame has read it and done what it does. */
    void press(int key) throws InterruptedException {
        display().keyPressed(key);
        // The key is released at once, so the game sees one tap, not a held key.
        display().keyReleased(key);
        // The first settle delivers both key events, and the wait needs a frame to clear keyMask.
        // The second settle lets that frame's effect finish.
        settle();
        waitFor("the key to be read", () -> game.keyMask == 0);
        settle();
    }

    /** Waits until the display has handled all its events so far: keys and frames. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the latch marks them handled.
        display().getDisplay().callSerially(done::countDown);
        assertTrue("the display's events handled", done.await(10, TimeUnit.SECONDS));
    }

    void hold(int key, BooleanSupplier until) throws InterruptedException {
        display().keyPressed(key);
        try {
            waitFor("the key's effect", until);
        } finally {
            display().keyReleased(key);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most a minute.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
