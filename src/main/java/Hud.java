/*
 * Wraps one MIDI Player loaded from a bundled resource. load must run before play does anything:
 * until then play hits a null player and its exception is swallowed. stop returns early when no
 * player exists.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Hud implements PlayerListener {

    public Player player = null;

    public final void load(String resourceName, int loopCount, int priority) {
        InputStream in = this.getClass().getResourceAsStream(resourceName);
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.addPlayerListener(this);
            // Under the Mobile Media API a loop count of -1 repeats playback without end, which is
            // what InputHandler passes.
            player.setLoopCount(loopCount);
        } catch (Exception e) {
        }
    }

    public final void play() {
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            if (player == null) return;
            player.stop();
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player p, String event, Object data) {
    }
}
