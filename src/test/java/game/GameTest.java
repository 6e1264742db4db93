/*
 * Drives the running game through its menu, levels, end screens, name entry, sound and options by
 * pressing keys on the canvas and waiting on GameCanvas's static state. One MIDlet is started for
 * the whole class, so each test first forces the menu back and resets the score table. Helpers
 * read private canvas fields by reflection to see the current menu item.
 */
package game;

import static game.GameCanvas.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game behind the lock, started as game.MidletBase and played through its running loop (G1-G7). */
public class GameTest {
    /**
     * Set by open and shared by every test in this class, and by GameExitTest through its static
     * import.
     */
    static MIDlet midlet;
    static GameCanvas canvas;
    /**
     * Key codes the canvas itself reports for each game action, so presses match whatever mapping
     * the canvas uses.
     */
    static int up, down, left, right, fire;
    static final int LEFT_SOFT = -6;

    @BeforeClass
    public static void startGame() throws Exception {
        // Memory-backed record storage, so saved scores and settings last only for this JVM.
        open("--rms", "memory", "game.MidletBase");
    }

    static void open(String... args) throws Exception {
        midlet = start(args);
        canvas = (GameCanvas) shown(midlet);
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        left = canvas.getKeyCode(Canvas.LEFT);
        right = canvas.getKeyCode(Canvas.RIGHT);
        fire = canvas.getKeyCode(Canvas.FIRE);
    }

    @Before
    public void backToMenu() throws Exception {
        // The canvas and the GameScreen statics outlive each test, so every test starts from the
        // menu with score 0 and the same five-row table.
        canvas.setState(STATE_MENU, true);
        GameScreen.clearKeys();
        canvas.setScore(0);
        GameScreen.scoreNames = new String[] {"ALPHA", "BRAVO", "CHARLY", "DELTA", "ECHO"};
        GameScreen.scores = new int[] {10000, 5000, 2500, 1250, 625};
        // Waits for the done flag as well as the state, so no test presses keys before the menu
        // has been set up.
        await(() -> state == STATE_MENU && stateDone[STATE_MENU]);
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks the field up on GameCanvas only; a null owner reads a static field, as helpPage is
        // read below.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The menu item on the screen. */
    static String menuItem() throws Exception {
        return ((String[]) field(canvas, "mainMenuItems"))[(Integer) field(canvas, "mainMenuCursor")];
    }

    static void pick(String item) throws Exception {
        // At most five downs, one per menu item, and a prefix match lets SES find the item
        // whatever its sound suffix. If nothing matches, fire still picks the item last shown.
        for (int i = 0; i < 5 && !menuItem().startsWith(item); i++) {
            press(canvas, down);
        }
        press(canvas, fire);
    }

    static void awaitState(int s) throws Exception {
        await(() -> state == s && stateDone[s]);
    }

    /** A new game from the menu, its level loaded. */
    static MenuScene newGame() throws Exception {
        pick("YENİ OYUN");
        // Returns the static scene only once the game state is marked done, so its level is
        // already loaded.
        awaitState(STATE_GAME);
        return scene;
    }

    @Test
    public void menuCyclesItemsAndPicks() throws Exception {
        String first = menuItem();
        String[] seen = new String[5];
        // Alternating down and right steps forward through the menu; five steps that return to the
        // first item show five distinct items that wrap.
        for (int i = 0; i < 5; i++) {
            seen[i] = menuItem();
            press(canvas, i % 2 == 0 ? down : right);
        }
        assertEquals(first, menuItem());
        assertEquals(5, new java.util.HashSet<String>(java.util.Arrays.asList(seen)).size());
        // Up and left step back: one press each lands on the fifth item seen, then on the fourth.
        press(canvas, up);
        assertEquals(seen[4], menuItem());
        press(canvas, left);
        assertEquals(seen[3], menuItem());
        while (!menuItem().equals("YARDIM")) {
            press(canvas, down);
        }
        // The left soft key on YARDIM opens help, as fire does for other picks.
        press(canvas, LEFT_SOFT);
        awaitState(STATE_HELP);
    }

    @Test
    public void newGameLoadsStageOneAndHeroMovesAndScares() throws Exception {
        MenuScene level = newGame();
        assertSame(MenuScene.levelData[1], level.levelMap);
        assertEquals(MenuScene.levelGoals[1], level.chicksNeeded);
        assertEquals(3, level.livesLeft);
        assertNull(GameScreen.getImage("spr/none")); // a missing file
        Sprite hero = level.hero;
        int x = hero.x, y = hero.y;
        press(canvas, left);
        assertTrue(hero.x < x);
        // Key '2' moves the hero up, as the left key moved it left.
        press(canvas, '2');
        assertTrue(hero.y < y);

        Sprite chick = level.chicks[0];
        // Walks the chicks until it reaches one with a nonzero state[0], which loseLevel also
        // treats as on stage.
        for (int i = 0; chick.state[0] == 0; i++) {
            chick = level.chicks[i];
        }
        chick.x = hero.x;
        chick.y = hero.y;
        // Key '5', with the chick placed on the hero, must set the chick pecking or walking.
        press(canvas, '5');
        int activity = chick.state[2];
        assertTrue(activity == MenuScene.ANIM_PECK || activity == MenuScene.ANIM_WALK);
    }

    /** Takes chicks off the stage by the level's own rule until it fails. */
    static void loseLevel(MenuScene level) throws Exception {
        // Stops at the first failure, so only as many chicks are removed as the level's rule
        // needs.
        for (int i = 0; !level.levelFailed && i < level.chicks.length; i++) {
            if (level.chicks[i].state[0] > 0) {
                level.despawnChick(level.chicks[i]);
            }
        }
    }

    @Test
    public void levelEndsLeadToNextRetryAndGameOver() throws Exception {
        MenuScene level = newGame();
        // Each catch lowers chicksNeeded; at zero the level is won and the next-level screen
        // follows.
        for (int i = 0; level.chicksNeeded > 0; i++) {
            level.onChickCaught(level.chicks[i]);
        }
        awaitState(STATE_NEXT_END);
        press(canvas, fire);
        awaitState(STATE_GAME);
        assertSame(MenuScene.levelData[2], scene.levelMap);

        // Three lives: the first loss retries the same level with 2 left, the second loss retries
        // again, and the third ends the game.
        loseLevel(scene);
        awaitState(STATE_RETRY_END);
        press(canvas, fire);
        awaitState(STATE_GAME);
        assertSame(MenuScene.levelData[2], scene.levelMap);
        assertEquals(2, scene.livesLeft);

        loseLevel(scene);
        awaitState(STATE_RETRY_END);
        press(canvas, fire);
        awaitState(STATE_GAME);
        loseLevel(scene);
        awaitState(STATE_BAD_END);
        // The bad end has submitted the score; fire then leads to the table, or to name entry if
        // the score ranks.
        assertTrue(canvas.score > 0);
        press(canvas, fire);
        await(() -> state == STATE_SCORES || state == STATE_NAME_ENTRY);
    }

    @Test
    public void highScoreAsksNameAndKeepsTable() throws Exception {
        // 3000 falls between 5000 and 2500, so it takes row 2 and pushes 2500 and 1250 down one
        // row; 625 drops off and 1250 lands at row 4.
        canvas.setScore(3000);
        pick("EN İYİLER");
        awaitState(STATE_NAME_ENTRY);
        press(canvas, up);
        press(canvas, right);
        press(canvas, up);
        press(canvas, right);
        press(canvas, left);
        press(canvas, up);
        press(canvas, fire);
        awaitState(STATE_SCORES);
        // Names are padded with spaces to six characters.
        assertEquals("BD    ", GameScreen.scoreNames[2]);
        assertEquals(1250, GameScreen.scores[4]);

        // Blanks row 2 in memory, so loadScores can only restore it, along with the last player
        // name, from the record store.
        GameScreen.scoreNames[2] = "";
        GameScreen.scores[2] = 0;
        assertTrue(GameScreen.loadScores());
        assertEquals("BD    ", GameScreen.playerName);
        assertEquals("BD    ", GameScreen.scoreNames[2]);
        assertEquals(3000, GameScreen.scores[2]);
        press(canvas, fire);
        awaitState(STATE_MENU);
    }

    @Test
    public void nameEntryWrapsLettersAndCapsAtFour() throws Exception {
        // 20000 beats every row, so the name goes to row 0; down and then six rights must give
        // five Z letters and a space.
        canvas.setScore(20000);
        pick("EN İYİLER");
        awaitState(STATE_NAME_ENTRY);
        press(canvas, down);
        for (int i = 0; i < 6; i++) {
            press(canvas, right);
        }
        press(canvas, fire);
        awaitState(STATE_SCORES);
        assertEquals("ZZZZZ ", GameScreen.scoreNames[0]);
    }

    @Test
    public void soundTogglesFromMenuAndOptionsAndIsKept() throws Exception {
        int before = GameScreen.settings[GameScreen.SETTING_SOUND];
        pick("SES");
        await(() -> GameScreen.settings[GameScreen.SETTING_SOUND] != before);
        // The store's first byte holds the raw setting, so the char is compared with 0 or 1, not
        // with a digit.
        assertEquals(1 - before, record("s").charAt(0));
        // The item's label now names the new state of sound.
        assertEquals(before == 1 ? "SES KAPALI" : "SES AÇIK", menuItem());

        newGame();
        // The left soft key during play opens the options screen, where the third item toggles
        // sound back.
        press(canvas, LEFT_SOFT);
        awaitState(STATE_OPTIONS);
        press(canvas, down);
        press(canvas, down);
        press(canvas, fire);
        await(() -> GameScreen.settings[GameScreen.SETTING_SOUND] == before);
        assertEquals(before, record("s").charAt(0));
    }

    @Test
    public void helpPagesAndReturnsToMenu() throws Exception {
        pick("YARDIM");
        awaitState(STATE_HELP);
        press(canvas, down);
        // helpPage is static, so field reads it with a null owner.
        assertEquals(1, field(null, "helpPage"));
        press(canvas, up);
        assertEquals(0, field(null, "helpPage"));
        press(canvas, LEFT_SOFT);
        awaitState(STATE_MENU);
    }

    @Test
    public void inGameOptionsResumeRestartAndLeave() throws Exception {
        // Fire on the first option resumes play with the same hero at the same position.
        Sprite hero = newGame().hero;
        press(canvas, LEFT_SOFT);
        awaitState(STATE_OPTIONS);
        int x = hero.x;
        press(canvas, fire);
        awaitState(STATE_GAME);
        assertSame(hero, scene.hero);
        assertEquals(x, hero.x);

        // Hiding the canvas during play also opens options; the second option restarts stage one
        // with a new hero.
        canvas.hideNotify();
        awaitState(STATE_OPTIONS);
        press(canvas, down);
        press(canvas, fire);
        awaitState(STATE_GAME);
        assertNotSame(hero, scene.hero);
        assertSame(MenuScene.levelData[1], scene.levelMap);

        canvas.hideNotify();
        awaitState(STATE_OPTIONS);
        // Up and then fire leaves the options screen for the menu.
        press(canvas, up);
        press(canvas, fire);
        awaitState(STATE_MENU);
    }
}
