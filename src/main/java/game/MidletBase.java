package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point that creates one GameCanvas, runs its loop on a separate thread and maps
 * pause/resume onto GameCanvas.hidden.
 */
public class MidletBase extends MIDlet {
    private static GameCanvas gameCanvas;   // global canvas
    private boolean started = false;

    /**
     * Starts the game once
     */
    public void startGame() {
        // Guard so a second startApp after a pause does not create a second canvas or a second
        // loop thread.
        if (!started) {
            gameCanvas = new GameCanvas();

            gameCanvas.setMidlet(this); // link the canvas to the running midlet
            Display.getDisplay(this).setCurrent(gameCanvas); // Display the canvas
            gameCanvas.init(); // Initialize the game
            // The loop thread is started after init(), so its first tick finds state and scene set.
            GameCanvas.loopThread = new Thread(gameCanvas);
            try {
                GameCanvas.loopThread.start(); // Run the game loop
            } catch (Exception e) {
            }

            started = true;
        }
    }

    /**
     * Called when the system will start this MIDlet
     */
    protected void startApp() throws MIDletStateChangeException {
        startGame();
        // Cleared after startGame so the first resume and every later resume both unhide the
        // canvas.
        GameCanvas.hidden = false;
    }

    /**
     * Called when the system will pause this MIDlet
     */
    protected void pauseApp() {
        GameCanvas.hidden = true;
        notifyPaused();
    }

    /**
     * Called when the system will destroy this MIDlet
     */
    protected void destroyApp(boolean flag) throws MIDletStateChangeException {
    }

    /**
     * Exits the application
     */
    public void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }
}
