/*
 * Runs the game as a MIDlet. startApp builds one full-screen GameScreen, shows it and starts a
 * thread on run. That thread repaints the canvas about every 30 ms until destroyApp clears the
 * canvas field, which ends the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Fox extends MIDlet implements Runnable {

    private Display display;
    private GameScreen canvas;

    protected void destroyApp(boolean unconditional) {
        canvas = null;
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public void run() {
        long lastTime = System.currentTimeMillis();

        while (canvas != null) {
            try {
                long frameTime = System.currentTimeMillis() - lastTime;

                // Repaints only after more than 30 ms have passed and otherwise sleeps the rest,
                // so 12 ms elapsed gives an 18 ms sleep. Exceptions are swallowed so the loop
                // keeps running.
                if (frameTime > 30) {
                    canvas.repaint();
                    lastTime = System.currentTimeMillis();
                } else {
                    Thread.sleep(30 - frameTime);
                }
            } catch (Exception e) {
            }
        }
    }

    protected void startApp() {
        if (canvas != null) return;
        display = Display.getDisplay(this);
        canvas = new GameScreen(this, display);
        canvas.setFullScreenMode(true);
        canvas.setupLayout();
        display.setCurrent(canvas);
        Thread t = new Thread(this);
        t.start();
    }
}
