/*
 * Runs the game twice over one file-backed record store, turning sound off and exiting in the
 * first run, then checking the second run's menu.
 */
package game;

import static game.GameTest.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** ÇIKIŞ ends the game's MIDlet (G8); the next start reads the kept sound setting back (G5). */
public class GameExitTest {
    @Test
    public void exitEndsMidletAndNextStartReadsSoundSetting() throws Exception {
        // A nanoTime suffix gives each run a fresh store id.
        String[] args = {"--rms", "file", "--id", "exit" + System.nanoTime(), "game.MidletBase"};
        open(args);
        pick("SES");
        Phone.await(() -> GameScreen.settings[GameScreen.SETTING_SOUND] == 0);
        pick("ÇIKIŞ");
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);

        // Overwrites the static settings so only a stored value can turn the menu item to SES
        // KAPALI.
        GameScreen.settings = new int[] {1, 1, 1, 0, 0, 0, 0};
        open(args);
        Phone.await(() -> GameCanvas.stateDone[GameCanvas.STATE_MENU]);
        assertEquals("SES KAPALI", ((String[]) field(canvas, "mainMenuItems"))[1]);
    }
}
