/*
 * Checks both music answers. The left soft key starts the player. After coming back through the
 * main menu's language item, the right soft key leaves it prefetched, not started. A tune loaded
 * by itself also plays to its end.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MusicQuestionTest {
    @Test
    public void leftSoftKeyPlaysTheMusicAndRightSoftKeyGoesOnSilent() throws Exception {
        Phone phone = Phone.atLanguageMenu();
        GameScreen game = phone.game;
        phone.press(Phone.FIRE);
        Phone.waitFor("the music question", () -> game.screenState == -2);
        phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> game.screenState == -1);
        // Answering with the left soft key leaves the player started.
        assertEquals(Player.STARTED, game.music.player.getState());

        // the menu's language item leads back to the question: silent now stops the music
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        // Two downs reach the third item, which leads to the language menu (-4).
        phone.press(Phone.FIRE);
        Phone.waitFor("the language menu", () -> game.screenState == -4);
        // Fire keeps the language and goes on to the music question again.
        phone.press(Phone.FIRE);
        Phone.waitFor("the music question", () -> game.screenState == -2);
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> game.screenState == -1);
        // After the silent answer the player is prefetched, not started.
        assertEquals(Player.PREFETCHED, game.music.player.getState());
    }

    @Test
    public void aTuneLoadedToPlayOnceEnds() throws Exception {
        Hud tune = new Hud();
        tune.load("/sound/psyko1-ed.mid", 1, 1);
        tune.play();
        // Waiting for CLOSED, not just a stopped state, shows the player was released after one
        // play.
        Phone.waitFor("the tune to end", () -> tune.player.getState() == Player.CLOSED);
    }
}
