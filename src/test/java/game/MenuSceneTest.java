/*
 * Tests MenuScene's rules on scenes built by hand, outside the game loop: map decoding into tiles,
 * chick losses and catches, collision responses per tile kind, wall bounces and scoring. The last
 * test puts a scene into GameCanvas's static scene and checks which screen the running loop picks
 * for each combination of end flags. One MIDlet started for the class supplies the canvas that
 * scenes and scores need.
 */
package game;

import static game.GameCanvas.*;
import static game.MenuScene.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level's rules in MenuScene, and the screens GameCanvas picks from runFrame's codes. */
public class MenuSceneTest {
    /**
     * Shared by every test; submitScore writes its score to this canvas.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = (GameCanvas) Phone.shown(Phone.start("--rms", "memory", "game.MidletBase"));
    }

    static Sprite sprite(int x, int y, int width, int height) {
        Sprite s = new Sprite();
        s.x = x;
        s.y = y;
        s.frameWidth = width;
        s.frameHeight = height;
        // Half sizes are derived here from the frame size, so a width of 32 gives 16.
        s.halfWidth = (short) (width / 2);
        s.halfHeight = (short) (height / 2);
        return s;
    }

    static MenuScene scene(int needed, int onScreen, int lives) {
        MenuScene s = new MenuScene(canvas);
        s.chicksNeeded = needed;
        s.chicksOnScreen = onScreen;
        s.livesLeft = lives;
        return s;
    }

    @Test
    public void spawnTilesDecodesMapCells() {
        // Loads level 1 and clears the sprites before its map is decoded into tiles, chicks and
        // the hero.
        MenuScene s = new MenuScene(canvas);
        s.initLevel(1, true);
        s.resetSprites();
        s.spawnTiles();
        // Level 1 spans 320 by 288 pixels, ten by nine cells of 32.
        assertEquals(320, s.worldWidth);
        assertEquals(288, s.worldHeight);
        Sprite tile = s.tiles[2]; // 2400: tile type 24, no special
        assertEquals(24, tile.state[1]);
        assertEquals(6, tile.frameRow);
        assertEquals(0, tile.frameIndex);
        assertEquals(KIND_WATER, s.tiles[4].state[8]); // 0: the coop entrance
        assertEquals(KIND_FENCE, s.tiles[9].state[8]); // 100
        assertEquals(5, s.tiles[27].state[1]); // 512: type 5 with two chicks
        assertEquals(7, s.chicksOnScreen); // 512 and 415
        assertEquals(7 * 32, s.hero.x); // 490: the hero, once
        assertEquals(7 * 32, s.hero.y);
    }

    @Test
    public void losingChicksFailsLevelAndTakesLife() {
        // With 3 needed and 5 on screen, the third loss fails the level and costs one life; a
        // fourth loss in the same frame costs no more.
        MenuScene s = scene(3, 5, 3);
        s.despawnChick(new Sprite());
        s.despawnChick(new Sprite());
        assertFalse(s.levelFailed);
        s.despawnChick(new Sprite());
        assertTrue(s.levelFailed);
        assertEquals(2, s.livesLeft);
        s.despawnChick(new Sprite()); // a second chick lost in the same frame
        assertEquals(2, s.livesLeft);

        // With one life left, a failure brings lives to 0.
        s = scene(0, 2, 1);
        s.despawnChick(new Sprite());
        assertTrue(s.levelFailed);
        assertEquals(0, s.livesLeft);
    }

    @Test
    public void catchingNeededChicksWinsLevel() {
        // A caught chick has its state[0] set to 0; two catches meet a need of 2 and win without
        // failing.
        MenuScene s = scene(2, 2, 3);
        Sprite chick = new Sprite();
        chick.state[0] = 1;
        s.onChickCaught(chick);
        assertFalse(s.levelWon);
        assertEquals(0, chick.state[0]);
        s.onChickCaught(new Sprite());
        assertTrue(s.levelWon);
        assertFalse(s.levelFailed);
    }

    @Test
    public void collisionKindsReact() {
        MenuScene s = new MenuScene(canvas);
        // The tile is 32 by 32 at 100,100, and the moving sprite 24 by 20 at 110,100.
        Sprite tile = sprite(100, 100, 32, 32);
        Sprite me = sprite(110, 100, 24, 20);
        me.speedX = 3000;
        // Grass pushes the sprite from x 110 to 116 and stops its horizontal speed.
        s.resolveCollision(me, tile, KIND_GRASS);
        assertEquals(116, me.x);
        assertEquals(0, me.speedX);

        // A fence leaves a sprite with state[4] 2 idle, but one with state[4] 0 drops and gets 5
        // there.
        me.state[4] = 2;
        s.resolveCollision(me, tile, KIND_FENCE);
        assertEquals(ANIM_IDLE, me.state[2]);
        me.state[4] = 0;
        s.resolveCollision(me, tile, KIND_FENCE);
        assertEquals(ANIM_DROP, me.state[2]);
        assertEquals(5, me.state[4]);

        // Rock sets the sprite running and moves it to 104,106.
        s.resolveCollision(me, tile, KIND_ROCK);
        assertEquals(ANIM_RUN, me.state[2]);
        assertEquals(104, me.x);
        assertEquals(106, me.y);

        // Water, with the sprite 10 pixels higher, marks it caught with downward speed 7000 and
        // state[4] 4.
        me.y = 90;
        s.resolveCollision(me, tile, KIND_WATER);
        assertEquals(ANIM_CAUGHT, me.state[2]);
        assertEquals(7000, me.speedY);
        assertEquals(4, me.state[4]);
    }

    @Test
    public void wallsClampAndReverseSpeed() {
        MenuScene s = new MenuScene(canvas);
        s.worldWidth = 100;
        s.worldHeight = 100;
        // A 10 by 10 sprite leaving left at x -5 and below at y 95 in a 100 by 100 world: x clamps
        // to 0, y to 90 (100 minus its height), and both speeds flip sign.
        Sprite m = sprite(-5, 95, 10, 10);
        m.speedX = -3000;
        m.speedY = 2000;
        s.bounceOffWalls(m);
        assertEquals(0, m.x);
        assertEquals(90, m.y);
        assertTrue(m.speedX > 0);
        assertTrue(m.speedY < 0);
    }

    @Test
    public void scoreSumsChicksCompletionAndTimeClampedAtZero() {
        // No chicks needed, two on screen and 100 seconds give 1996; needing 60 after 500 seconds
        // gives 246.
        MenuScene s = scene(0, 2, 1);
        s.secondsElapsed = 100;
        s.submitScore();
        assertEquals(1996, canvas.score);
        s = scene(60, 2, 1);
        s.secondsElapsed = 500;
        s.submitScore();
        assertEquals(246, canvas.score);
    }

    @Test
    public void runFrameCodesLeadToTheirScreens() throws Exception {
        MenuScene s = scene(0, 2, 1);
        scene = s;
        // A left soft key held while the loop runs the game state sends it to options and clears
        // the key.
        GameScreen.keyState = KEY_LEFT_SOFT;
        stateDone[STATE_GAME] = true;
        canvas.setState(STATE_GAME, true);
        Phone.await(() -> state == STATE_OPTIONS);
        assertEquals(0, GameScreen.keyState);

        // Each row holds won, failed, last level, lives and the expected screen: a win on the last
        // level is the good end, and a failure with no lives the bad end.
        int[][] ends = {{1, 0, 0, 1, STATE_NEXT_END}, {1, 0, 1, 1, STATE_GOOD_END}, {0, 1, 0, 1, STATE_RETRY_END},
                {0, 1, 0, 0, STATE_BAD_END}};
        for (int[] end : ends) {
            canvas.setScore(0);
            s.levelWon = end[0] == 1;
            s.levelFailed = end[1] == 1;
            s.lastLevel = end[2] == 1;
            s.livesLeft = end[3];
            stateDone[STATE_GAME] = true;
            canvas.setState(STATE_GAME, true);
            Phone.await(() -> state == end[4]);
            // The loop clears both flags on leaving, and only the good and bad ends submit a
            // score.
            assertFalse(s.levelWon || s.levelFailed);
            assertEquals(end[4] == STATE_NEXT_END || end[4] == STATE_RETRY_END, canvas.score == 0);
        }
    }
}
