/*
 * Runs one playable level: the player moves a hero over a tile map to scare chicks, and each chick
 * ends up caught (it counts toward the level goal), lost (it costs progress and may fail the
 * level) or still wandering. loadLevel builds the level from the digit-packed levelData map into
 * fixed pools of tile and chick sprites. runFrame is then called once per game loop step to
 * advance the clock, camera, tiles, chicks and hero, run the scare and collision passes, and
 * return a status code. Per-sprite state lives in the state slots, and speedX/speedY
 * hold the x and y speeds. Pool slots are recycled by clearing state[0] rather than by
 * freeing objects.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * All level state is held in public fields that the per-frame methods read and write directly, so
 * the order of calls inside runFrame decides what each step sees.
 */
public class MenuScene {
  /**
   * Refreshed from GameCanvas.graphics on every runFrame call that gets past the won and failed
   * checks; nothing in this class reads it afterwards.
   */
  private Graphics graphics; // to be set to the graphics object of the canvas
  // let's us access methods of canvas stuff like drawing pics
  private GameCanvas canvas;
  // important game actions declaration (hero modes)
  public static final int ACTION_IDLE = 0;
  /**
   * Hero activity values kept in hero.state[2]. updateHero chooses IDLE or RUN from the
   * hero's speed unless ATTACK is in progress, and runFrame scares chicks only while it is ATTACK.
   */
  public static final int ACTION_RUN = 1;
  public static final int ACTION_ATTACK = 2;
  public static final int ACTION_HIT = 3;
  public static final int ACTION_DIE = 4;
  public static final int ACTION_CAUGHT = 5;
  // the objects that may be in the level
  public Sprite bonusSprite = null;
  public Sprite targetSprite = null;
  public Sprite cursorSprite = null;
  // important constants
  private static final int BOUNCE_COUNT = 2;
  private static final int CHICK_SPAWN_DELAY = 13;
  private static final int MAX_FAILURES = 22;
  private static final int STARTING_LIVES = 3;
  // limits of tiles and respective chick holders
  public static final int MAX_CHICK_SLOTS = 11; // (LEVEL STUFF)
  public static final int MAX_TILE_SLOTS = 90;
  /**
   * unloadLevel sets this to null and resetSprites rebuilds it, so nothing may touch the hero
   * between those two calls.
   */
  public Sprite hero = new Sprite();
  // the collection of chicks and tiles in the level
  public Sprite[] chicks = new Sprite[MAX_CHICK_SLOTS];
  public Sprite[] tiles = new Sprite[MAX_TILE_SLOTS];
  // zones and objects inside the level
  public Sprite nestZone = new Sprite();
  public Sprite basketZone = new Sprite();
  public Sprite nest = new Sprite();
  public Sprite basket = new Sprite();
  public Sprite spareSprite = new Sprite();
  // tile related constants
  public static final int TILE_EMPTY = 0;
  public static final int TILE_GRASS = 1;
  public static final int TILE_FENCE = 2;
  public static final int TILE_NEST = 3;
  public static final int TILE_PATH = 4;
  public static final int TILE_ROCK = 5;
  public static final int TILE_WATER = 7;
  public static final int TILE_BUSH = 8;
  public static final int TILE_BOX = 9;
  // sprite path const
  public static final String HERO_SPRITE_PATH = "spr/hero";
  public static final String CHICK_SPRITE_PATH = "spr/cc1";
  public static final String CHICK_ALT_SPRITE_PATH = "spr/cc1";
  public static final String TILESET_PATH = "ts/ts";
  // constants of hero sprite sequence
  public static final int HERO_ROWS = 8;
  public static final int HERO_COLS = 2;
  public static final int HERO_HALF_WIDTH = 18;
  public static final int HERO_HALF_HEIGHT = 18;
  public static final int HERO_RADIUS = 60;
  public static final int HERO_TILE_RADIUS = 13;
  static public final int[] heroFrameSeq = {
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
  };
  // movement constants
  public static final int HERO_SPEED = 7000;
  // the sequence row # per heading of the hero
  public static final byte[] idleFrames = { 3, 2, 1, 0, };
  /**
   * Both arrays are indexed by hero heading 0 to 3 and give a frameRow. updateHero uses idleFrames
   * for both IDLE and RUN, and runFrames during ATTACK.
   */
  public static final byte[] runFrames = { 7, 6, 5, 4, };
  // chick sprite related constants
  public static final int CHICK_ROWS = 16;
  /**
   * These values are passed to setSequenceImage for every chick in spawnChicks.
   */
  public static final int CHICK_COLS = 2;
  public static final int CHICK_HALF_WIDTH = 12;
  public static final int CHICK_HALF_HEIGHT = 10;
  public static final int CHICK_RADIUS = 9;
  public static final int[] chickFrameSeq = {
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
  };
  /**
   * Per-axis speed cap applied by clampSpeed inside wanderChick. jitterChick uses a fifth of it,
   * 800, as the band below which a speed component is snapped to zero.
   */
  public static final int MAX_JITTER_SPEED = 4000;
  // sequences of chick sprite
  public static final byte[] peckFrames = { 1, 0, 1, 0, };
  /**
   * Each array is indexed by the chick heading from updateChickHeading (0 left, 1 right, 2 up, 3
   * down) and gives the frameRow for an activity: peckFrames for IDLE, fleeFrames for WALK and
   * DROP, chaseFrames for PECK, flapFrames for FLEE and idleChickFrames for RUN.
   */
  public static final byte[] flapFrames = { 3, 2, 5, 4, };
  public static final byte[] chaseFrames = { 7, 6, 9, 8, };
  public static final byte[] fleeFrames = { 11, 10, 13, 12, };
  public static final byte[] idleChickFrames = { 15, 14, 15, 14, };
  // directions and transform constants
  public static final int HUD_MARGIN = 10;
  public static final int DIRECTIONS = 4; // number of directions an actor can
  // face
  // AI modes for the chicks from which they can choose
  public static final int MODE_SEARCH = 0;
  public static final int MODE_FOLLOW = 1;
  public static final int MODE_PECK = 2;
  public static final int MODE_SCATTER = 3;
  public static final int MODE_PANIC = 4;
  // tile type index that helps some functions describe different behaviors
  public static final int KIND_EMPTY = 0;
  /**
   * Collision kinds, copied into tile.state[8] from the last tileInfo column.
   * resolveCollision reacts only to GRASS, FENCE, ROCK and WATER; any other kind reaches its
   * default branch and causes no reaction.
   */
  public static final int KIND_GRASS = 1;
  public static final int KIND_FENCE = 2;
  public static final int KIND_ROCK = 3;
  public static final int KIND_WATER = 4;
  public static final int KIND_ROAD = 5;
  public static final int KIND_BRIDGE = 6;
  public static final int KIND_BUSH = 7;
  public static final int KIND_WALL = 8;
  // aligning constants
  public static final int ALIGN_TOP = 0;
  public static final int ALIGN_MIDDLE = 1;
  public static final int ALIGN_BOTTOM = 2;
  // chick activity states
  public static final int ANIM_IDLE = 0;
  /**
   * Chick activities in state[2], driven by updateChicks. IDLE and FLEE swap at random, PECK
   * (set by scareChick) turns into WALK, and WALK returns to IDLE. RUN and HIT end in
   * despawnChick, DROP ends when the chick leaves the world, and CAUGHT ends in onChickCaught.
   */
  public static final int ANIM_WALK = 1;
  public static final int ANIM_PECK = 2;
  public static final int ANIM_FLEE = 3;
  public static final int ANIM_RUN = 4;
  public static final int ANIM_HIT = 5;
  public static final int ANIM_DROP = 6;
  public static final int ANIM_CAUGHT = 7;
  // directions character may face
  public static final int HEADING_UP = 0;
  public static final int HEADING_RIGHT = 1;
  public static final int HEADING_DOWN = 2;
  public static final int HEADING_LEFT = 3;
  // layer constants
  public static final int LAYER_BACK = 0;
  public static final int LAYER_MID = 1;
  public static final int LAYER_FRONT = 2;
  public static final int LAYER_TOP = 3;
  // user input
  public boolean pressUp;
  /**
   * Set by readInput, read by applyHeroInput and updateHero, and cleared by clearInput at the end
   * of every updateHero, so they only reflect the keys seen in the current frame.
   */
  public boolean pressDown;
  public boolean pressLeft;
  public boolean pressRight;
  public boolean pressAction;
  // important level specific variables
  public long lastTickMillis; // big number to keep track of time
  public int secondsElapsed; // seconds elapsed
  public int livesLeft; // lives left
  /**
   * initLevel resets this to zero and placeTile grows it to the far edge of the furthest tile.
   * centerCamera, bounceOffWalls and isOnScreen all use it as the world bound.
   */
  public int worldWidth; /* level dimensions derived from
  measuring tile count */
  public int worldHeight; /* level dimensions derived from
  measuring tile count */
  public short[][] levelMap; // the current map (set according to gameMap)
  /**
   * Incremented for each spawned chick and decremented by both despawnChick and onChickCaught.
   * despawnChick compares it with chicksNeeded to decide whether the level fails.
   */
  public int chicksOnScreen; // number of chicks on the stage
  /**
   * Copied from levelGoals in initLevel and decremented by onChickCaught; the level is won once it
   * drops to zero or below.
   */
  public int chicksNeeded; /* minimum required number of chicks to be carried
  to complete the stage */
  public boolean lastLevel; /* if the current level is the last one, this value
  is set */
  public boolean levelWon; // have we completed it ?
  /**
   * Both flags are checked first thing in runFrame. The call after either one is set draws nothing
   * and returns a status code instead.
   */
  public boolean levelFailed; // did it fail ?
  // level chick count goals
  public static final int[] levelGoals = {
      666, 3, 2, 6, 3,
      3, 3, 3, 2, 2, 2,
  };
  // level maps; each cell encodes the tile type (hundreds), the special
  // type (tens) and the special count (ones)
  public static short[][][] levelData = {
      {
          { 300, 500 },
          { 300, 2500 },
      },
      {
          { 300, 500, 2400, 3000, 0, 3100, 3600, 2500, 500, 100, },
          { 300, 500, 500, 500, 500, 500, 500, 500, 500, 100, },
          { 300, 500, 500, 500, 521, 500, 500, 512, 500, 100, },
          { 300, 2000, 3700, 3700, 3200, 900, 900, 3300, 2100, 100, },
          { 300, 3900, 400, 400, 400, 400, 400, 400, 3800, 100, },
          { 300, 3900, 415, 400, 400, 400, 400, 400, 3800, 100, },
          { 300, 3900, 400, 400, 400, 400, 400, 400, 3800, 100, },
          { 300, 3900, 400, 400, 400, 400, 400, 490, 3800, 100, },
          { 300, 2400, 3600, 3600, 3600, 3600, 3600, 3600, 2500, 100, },
      },
      {
          { 500, 1300, 400, 400, 400, 400, 400, 1200, 500, },
          { 500, 1090, 800, 800, 800, 800, 800, 1100, 500, },
          { 500, 500, 500, 500, 500, 500, 500, 500, 500, },
          { 300, 500, 500, 521, 514, 500, 500, 500, 100, },
          { 300, 500, 500, 500, 500, 500, 500, 500, 100, },
          { 200, 300, 500, 500, 500, 500, 500, 100, 200, },
          { 200, 200, 300, 500, 500, 500, 100, 200, 200, },
          { 200, 200, 300, 500, 500, 500, 100, 200, 200, },
          { 500, 500, 500, 500, 500, 500, 500, 500, 500, },
          { 500, 2000, 3700, 3400, 0, 3500, 3700, 2100, 500, },
      },
      {
          { 2400, 3600, 3000, 0, 3100, 3600, 2500, 500, 500, 500, },
          { 2000, 3700, 3200, 900, 3300, 3700, 3700, 3700, 3700, 2100, },
          { 3900, 400, 400, 400, 400, 400, 400, 400, 400, 3800, },
          { 3900, 400, 415, 400, 400, 400, 421, 414, 400, 3800, },
          { 3900, 400, 400, 400, 400, 400, 400, 400, 400, 3800, },
          { 3900, 400, 400, 400, 400, 400, 400, 400, 400, 3800, },
          { 3900, 400, 400, 400, 490, 400, 400, 400, 400, 3800, },
          { 2400, 3600, 2800, 800, 2900, 2800, 800, 2900, 3600, 2500, },
          { 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, }, },
      {
          { 300, 2400, 3600, 3600, 3600, 3600, 3600, 3600, 2500, 100, },
          { 300, 500, 500, 500, 500, 500, 500, 500, 500, 100, },
          { 300, 600, 900, 900, 900, 900, 900, 900, 700, 100, },
          { 300, 1300, 400, 400, 414, 421, 400, 400, 1200, 100, },
          { 300, 1300, 400, 400, 400, 400, 400, 400, 1200, 100, },
          { 300, 1300, 400, 1700, 400, 400, 400, 400, 1200, 100, },
          { 300, 1390, 400, 400, 400, 400, 400, 400, 1200, 100, },
          { 300, 1000, 800, 800, 800, 800, 800, 800, 1100, 100, },
          { 300, 2000, 3700, 3700, 3400, 0, 3500, 3700, 2100, 100, },
      },
      {
          { 300, 500, 2400, 3000, 0, 3100, 3600, 2500, 500, 100, },
          { 300, 500, 500, 500, 500, 500, 500, 500, 500, 100, },
          { 300, 500, 590, 500, 500, 500, 1600, 500, 500, 100, },
          { 300, 500, 500, 500, 500, 500, 500, 500, 500, 100, },
          { 300, 2000, 3700, 3200, 900, 900, 3300, 3700, 2100, 100, },
          { 300, 3900, 415, 400, 400, 400, 421, 415, 3800, 100, },
          { 300, 3900, 400, 400, 400, 400, 400, 400, 3800, 100, },
          { 300, 3900, 400, 400, 400, 400, 400, 400, 3800, 100, },
          { 300, 2400, 3600, 3600, 3600, 3600, 3600, 3600, 2500, 100, },
      },
      {
          { 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, },
          { 500, 500, 1600, 500, 500, 500, 500, 513, 500, 500, },
          { 900, 900, 900, 900, 900, 900, 900, 900, 900, 900, },
          { 400, 414, 400, 400, 400, 400, 400, 1700, 490, 400, },
          { 400, 400, 400, 400, 400, 400, 400, 400, 400, 400, },
          { 3600, 3600, 3600, 2800, 800, 800, 2900, 3600, 3600, 3600, },
          { 200, 300, 500, 500, 521, 500, 500, 500, 100, 200, },
          { 200, 300, 500, 500, 500, 500, 500, 500, 100, 200, },
          { 200, 300, 2000, 3400, 0, 3500, 3700, 2100, 100, 200, },
      },
      {
          { 2400, 3600, 3000, 0, 3100, 3600, 2500, 500, 500, 500, },
          { 2000, 3700, 3200, 900, 3300, 3700, 3700, 3700, 3700, 2100, },
          { 3900, 413, 400, 400, 400, 400, 400, 400, 400, 3800, },
          { 3900, 421, 400, 400, 400, 1700, 400, 400, 400, 3800, },
          { 3900, 400, 400, 400, 400, 400, 400, 414, 400, 3800, },
          { 3900, 400, 1700, 400, 400, 400, 400, 400, 400, 3800, },
          { 3900, 400, 400, 400, 400, 400, 400, 400, 490, 3800, },
          { 2400, 3600, 2800, 800, 2900, 2800, 800, 2900, 3600, 2500, },
          { 200, 200, 200, 200, 200, 200, 200, 200, 200, 200, },
      },
      {
          { 500, 1300, 400, 400, 400, 400, 400, 1200, 500, },
          { 500, 1000, 800, 800, 800, 800, 800, 1100, 500, },
          { 500, 500, 1600, 500, 500, 500, 1600, 500, 500, },
          { 300, 500, 500, 500, 500, 500, 500, 500, 100, },
          { 300, 500, 500, 500, 521, 500, 500, 500, 100, },
          { 200, 300, 500, 500, 514, 500, 590, 100, 200, },
          { 200, 200, 300, 500, 500, 500, 100, 200, 200, },
          { 200, 200, 300, 500, 500, 500, 100, 200, 200, },
          { 500, 1600, 500, 500, 500, 500, 500, 1600, 500, },
          { 500, 2000, 3700, 3400, 0, 3500, 3700, 2100, 500, },
      },
      {
          { 300, 500, 2400, 3000, 0, 3100, 3600, 2500, 500, 100, },
          { 300, 500, 500, 1600, 500, 500, 500, 500, 500, 100, },
          { 300, 500, 500, 500, 500, 500, 500, 1600, 500, 100, },
          { 300, 2000, 3700, 3700, 3200, 900, 900, 3300, 2100, 100, },
          { 300, 3900, 400, 400, 400, 400, 414, 400, 3800, 100, },
          { 300, 3900, 400, 1700, 400, 400, 400, 421, 3800, 100, },
          { 300, 3900, 400, 400, 400, 400, 400, 400, 3800, 100, },
          { 300, 3900, 400, 411, 400, 400, 400, 490, 3800, 100, },
          { 300, 2400, 3600, 3600, 3600, 3600, 3600, 3600, 2500, 100, },
      },
      {
          { 500, 500, 500, 500, 500, 500, 500, 500, 1600, 500, },
          { 500, 500, 1600, 500, 500, 500, 500, 500, 500, 500, },
          { 990, 900, 900, 900, 900, 900, 900, 900, 900, 900, },
          { 400, 412, 400, 400, 400, 400, 400, 1700, 400, 400, },
          { 400, 421, 400, 400, 400, 400, 400, 400, 400, 400, },
          { 3600, 3600, 3600, 2800, 800, 800, 2900, 3600, 3600, 3600, },
          { 200, 300, 500, 1600, 590, 500, 512, 500, 100, 200, },
          { 200, 300, 500, 500, 500, 500, 500, 500, 100, 200, },
          { 200, 300, 2000, 3400, 0, 3500, 3700, 2100, 100, 200, }, }
  };
  // tile information related to the levelData
  private static final byte[] tileInfo = {
      // columns are: id, left, top, right, bottom, collision kind
      1, 0, 0, 0, 0, 4,
      2, 5, 0, 32, 32, 2,
      3, 0, 0, 32, 32, 2,
      4, 0, 0, 27, 32, 2,
      5, 0, 0, 0, 0, 0,
      6, 0, 0, 0, 0, 0,
      7, 0, 0, 0, 0, 0,
      8, 0, 0, 0, 0, 0,
      9, 0, 0, 0, 0, 0,
      10, 0, 0, 0, 0, 0,
      11, 0, 0, 0, 0, 0,
      12, 0, 0, 0, 0, 0,
      13, 0, 0, 0, 0, 0,
      14, 0, 0, 0, 0, 0,
      15, 0, 0, 0, 0, 0,
      16, 0, 0, 0, 0, 0,
      17, 5, 5, 27, 27, 3,
      18, 5, 5, 27, 27, 3,
      19, 0, 0, 0, 0, 0,
      20, 0, 0, 0, 0, 0,
      21, 16, 5, 32, 32, 1,
      22, 0, 5, 16, 32, 1,
      23, 16, 5, 32, 32, 1,
      24, 0, 5, 16, 32, 1,
      25, 16, 0, 32, 27, 1,
      26, 0, 0, 16, 27, 1,
      27, 16, 0, 32, 27, 1,
      28, 0, 0, 16, 27, 1,
      29, 0, 5, 16, 27, 1,
      30, 16, 5, 32, 27, 1,
      31, 0, 0, 16, 27, 1,
      32, 16, 0, 32, 27, 1,
      33, 0, 5, 16, 27, 1,
      34, 16, 5, 32, 27, 1,
      35, 0, 5, 16, 32, 1,
      36, 16, 5, 32, 32, 1,
      37, 0, 5, 32, 27, 1,
      36, 0, 5, 32, 27, 1,
      39, 12, 0, 20, 32, 1,
      40, 12, 0, 20, 32, 1,
      41, 0, 0, 32, 32, 1,
      42, 0, 0, 32, 32, 1,
      43, 0, 0, 32, 32, 1,
      44, 0, 0, 32, 32, 1,
      45, 0, 0, 32, 32, 1,
      46, 0, 0, 32, 32, 1,
      47, 0, 0, 32, 32, 1,
      48, 0, 0, 32, 32, 1,
      49, 0, 0, 32, 32, 1,
      50, 0, 0, 32, 32, 1,
      51, 0, 0, 32, 32, 1,
      52, 0, 0, 32, 32, 1,
  };
  // constructor
  public MenuScene(GameCanvas canvas) {
    // The canvas reference is used for random numbers and for setScore; drawing, input and the
    // camera go through GameCanvas statics.
    this.canvas = canvas;
  }
  /**
   * The order of steps matters. unloadLevel drops the old sprites, and initLevel must set levelMap
   * and zero the world size before spawnTiles reads them. resetSprites must recreate the hero and
   * mark every pool slot free before spawnTiles fills them. With firstLoad false, livesLeft keeps
   * its previous value.
   */
  public void loadLevel(int level, boolean firstLoad) {
    unloadLevel();
    // clean up the memory
    GameCanvas.resetImages();
    // Asks the VM to collect the old level's dereferenced sprites and released resources before
    // the new level loads its images.
    System.gc();
    GameCanvas.log("IN GAME AA");
    // setup the level
    initLevel(level, firstLoad);
    GameCanvas.log("IN GAME bb");
    // allocate needed memory for later use
    resetSprites();
    GameCanvas.log("IN GAME cc");
    // populate the sprites in the level and setup them
    spawnTiles();
    GameCanvas.log("IN GAME dd");
    GameCanvas.log("IN GAME ee");
  }
  /* this is what the GameCanvas should call when the game mode is set to
  this */
  public int runFrame() {
    // Return codes: 0 keep playing, 1 a soft key was pressed, 2 level won with more levels left, 3
    // level failed with lives left, 4 last level won, 5 no lives left. Only the 4 and 5 paths call
    // submitScore.
    if (levelWon) {
      // everything is finished, so store the score
      if (lastLevel) {
        submitScore();
        return 4;
      } else {
        return 2;
      }
    }
    if (levelFailed) {
      if (livesLeft > 0) {
        return 3;
      } else {
        // game completely finished
        submitScore();
        return 5;
      }
    }
    graphics = GameCanvas.graphics;
    // A soft key leaves the frame early with 1 after clearKeys, before the clock or any sprite is
    // updated.
    if (GameCanvas.isLeftSoftHeld() || GameCanvas.isRightSoftHeld()) {
      GameCanvas.clearKeys();
      return 1;
    }
    // Tiles are drawn before chicks and the hero, and the HUD after them. The scare, collision and
    // carry passes run after drawing, so their position changes show on the next frame.
    updateClock();
    centerCamera();
    // update the main game modules
    updateTiles();
    updateChicks();
    updateHero();
    // update the interface that the user has while playing
    drawHud();
    // updateHero has just set or kept ATTACK for this frame, so chicks touching the hero are
    // scared on every frame the attack lasts.
    if (hero.state[2] == ACTION_ATTACK) scareChicks();
    collideTilesWithChicks();
    collideTilesWithHero();
    checkCarryZones();
    return 0;
  }
  /* forgets the ended level's result, so a scene run again does not report
  it once more */
  public void clearSelection() {
    levelWon = false;
    levelFailed = false;
  }
  /* this method figures out the players final score and hands it to the
  canvas */
  public void submitScore() {
    // Worked example: chicksOnScreen 2, chicksNeeded 0 and secondsElapsed 100 give 2*123 + 50*11 +
    // 300*4 = 246 + 550 + 1200 = 1996. The completion and time parts are clamped at zero before
    // they are scaled, so neither part can go negative.
    int score;
    int chickPoints = chicksOnScreen;
    int completionPoints = 50-chicksNeeded;
    int timePoints = 400-secondsElapsed;
    if (timePoints < 0) timePoints = 0;
    if (completionPoints < 0) completionPoints = 0;
    // calculate some funky stuff
    chickPoints *= 123;
    completionPoints *= 11;
    timePoints *= 4;
    score = chickPoints + completionPoints + timePoints;
    // store it
    canvas.setScore(score);
  }
  /* counts the seconds elapsed, this is called every gameloop step */
  public void updateClock() {
    // count the seconds elapsed for the time bonus of the score
    long difference = System.currentTimeMillis()-lastTickMillis;
    // Each call adds at most one second, and only after more than 1000 ms have passed since the
    // last tick. A negative difference, meaning the system clock went backwards, also counts a
    // tick and restarts the reference time.
    if (difference > 1000 || difference < 0) {
      lastTickMillis = System.currentTimeMillis();
      ++secondsElapsed;
    }
  }
  /* this method draws the hud which contains the lives left on the left and
  the chicks still needed and the chicks on the stage on the right */
  public void drawHud() {
    // Lives are drawn at the left edge, and chicksNeeded/chicksOnScreen near the right edge; for
    // example, "3/5" means three more chicks are needed and five are on stage.
    int vPos = 3;
    int xLeft = 3;
    int xRight = GameCanvas.screenWidth-2;
    // draw the corresponding text on the hud
    TextRenderer.drawText(""+livesLeft, xLeft, vPos, 0,
        0);
    TextRenderer.drawText(""+chicksNeeded+"/"+chicksOnScreen, xRight, vPos,
        0, TextRenderer.ALIGN_RIGHT);
  }
  /* updates the hero (throw this somewhere in the gameloop) */
  public void updateHero() {
    // change some flags if the user presses a key
    readInput();
    // modify the position of the hero according to players command
    applyHeroInput();
    // check to see if hero is attacking
    if (pressAction) {
      // Fire switches the hero to ATTACK and the flag is consumed at once. ATTACK then lasts
      // across frames until its animation reaches the last frame of its row.
      pressAction = false;
      hero.state[2] = ACTION_ATTACK;
    }
    // if he's not attacking, do some cool stuff
    if (hero.state[2] != ACTION_ATTACK) {
      // With no attack running, zero speed on both axes means IDLE and any speed means RUN.
      // applyHeroInput has just set that speed from this frame's keys.
      if (hero.speedX == 0 && hero.speedY == 0) {
        hero.state[2] = ACTION_IDLE;
      } else {
        hero.state[2] = ACTION_RUN;
      }
    }
    // applyHeroInput only ever stores 0 to 3 in state[3], which keeps the idleFrames and
    // runFrames lookups in range.
    int activity = hero.state[2];
    int heading = hero.state[3];
    switch(activity) {
      case ACTION_IDLE:
        hero.frameDelay = 1;
        hero.frameRow = idleFrames[heading];
        break;
      case ACTION_RUN:
        hero.frameDelay = 1;
        hero.frameRow = idleFrames[heading];
        hero.resetAndAnimate();
        break;
      case ACTION_ATTACK:
        hero.frameRow = runFrames[heading];
        hero.frameDelay = 0;
        hero.resetAndAnimate();
        // Once frameIndex reaches sequence[frameRow]-1, the hero falls back to RUN. The next frame
        // then chooses IDLE or RUN again from the speed.
        if (hero.frameIndex >=
            hero.sequence[hero.frameRow]-1)
          hero.state[2] = ACTION_RUN;
        break;
      default:
        break;
    }
    // act physically normal
    bounceOffWalls(hero);
    hero.draw();
    clearInput();
  }
  /* changes some user input related variables so the gameloop can do
  some cool stuff with them */
  public void readInput() {
    // This method only ever sets flags; clearInput at the end of updateHero clears them, so a key
    // counts for the frame in which it was read.
    // The number keys 4/6/2/8/5 count too, on phones that give them no game action.
    if (GameCanvas.isLeftHeld() || (GameCanvas.keyState & GameCanvas.KEY_4) > 0) pressLeft = true;
    if (GameCanvas.isRightHeld() || (GameCanvas.keyState & GameCanvas.KEY_6) > 0) pressRight = true;
    if (GameCanvas.isUpHeld() || (GameCanvas.keyState & GameCanvas.KEY_2) > 0) pressUp = true;
    if (GameCanvas.isDownHeld() || (GameCanvas.keyState & GameCanvas.KEY_8) > 0) pressDown = true;
    if (GameCanvas.isFireHeld() || (GameCanvas.keyState & GameCanvas.KEY_5) > 0) pressAction = true;
  }
  /* can be called to request all resources associated with the last level be
  dumped (strive to lose NO MEMORY, to increase speed and fix crashes) */
  public void unloadLevel() {
    // dereference everything from the object table so the garbage collector
    // can remove them
    for (int i = 0; i < MAX_TILE_SLOTS; ++i) {
      // Slots are set to null, not just marked free, so resetSprites must run before the pools are
      // used again. Until then the hero is also null.
      tiles[i] = null;
    }
    for (int i = 0; i < MAX_CHICK_SLOTS; ++i) {
      chicks[i] = null;
    }
    hero = null;
    cursorSprite = null;
    bonusSprite = null;
    targetSprite = null;
    GameCanvas.resetImages();
    GameCanvas.log("------------------> hoyda bre");
  }
  /* clear the user input variables at the end of the routine so we're ready
  next time */
  public void clearInput() {
    pressDown = false;
    pressUp = false;
    pressRight = false;
    pressLeft = false;
    pressAction = false;
  }
  /* applies hero modifications on position according to the up/down/left/right
  keys */
  public void applyHeroInput() {
    // apply all arrow key inputs to current movements
    // hero heading index: 0 up, 1 down, 2 left, 3 right
    if (pressUp) {
      // Only one direction applies per frame, in the priority up, right, left, down; when two keys
      // are held, the earlier one wins and the other axis is zeroed. Speed is set straight to plus
      // or minus HERO_SPEED without acceleration, and releasing every key stops the hero at once.
      hero.state[3] = 0;
      hero.speedX = 0;
      hero.speedY = -HERO_SPEED;
    } else if (pressRight) {
      hero.state[3] = 3;
      hero.speedX = HERO_SPEED;
      hero.speedY = 0;
    } else if (pressLeft) {
      hero.state[3] = 2;
      hero.speedX = -HERO_SPEED;
      hero.speedY = 0;
    } else if (pressDown) {
      hero.state[3] = 1;
      hero.speedX = 0;
      hero.speedY = HERO_SPEED;
    } else {
      hero.speedX = 0;
      hero.speedY = 0;
    }
    if (pressAction) {
    }
  }
  /* updates any drawable/active tiles in the level */
  public void updateTiles() {
    // Only tiles with state[0] set are drawn. Every slot must be non-null, which resetSprites
    // ensures.
    for (int i = 0; i < tiles.length; ++i) {
      if (tiles[i].state[0] > 0) {
        tiles[i].draw();
      }
    }
  }
  /* draws all the chicks in the level and moves them according to some
  pre-defined AI scheme */
  public void updateChicks() {
    // For each active chick, the stun timer counts down, the heading follows the speed, and an
    // activity step may change the activity or free the chick. The frame then advances, walls
    // bounce the chick and it is drawn. Freed chicks leave through continue, so their released
    // slot is neither animated nor drawn.
    for (int i = 0; i < chicks.length; ++i) {
      Sprite chick;
      if (chicks[i].state[0] > 0) {
        chick = chicks[i];
        // reduce the chicks stun period
        if (chick.state[4] > 0)
          --chick.state[4];
        // The heading is recomputed from the current speed before the activity picks its frame
        // row, so the chosen row matches the way the chick is moving.
        updateChickHeading(chick);
        // act according to the chick's current activity
        int activity = chick.state[2];
        int heading = chick.state[3];
        boolean repeatFrame = false;
        switch (activity) {
          case ANIM_IDLE:
            // Each IDLE frame has the stated chance of switching to FLEE. frameIndex is reset so
            // the new row starts at its first frame.
            if (canvas.randomInt(100) < 20) { /* 20% chance to move
              the chick again */
              chick.state[2] = ANIM_FLEE;
              chick.frameIndex = 0;
            }
            chick.frameDelay = 5;
            chick.frameRow = peckFrames[heading];
            break;
          case ANIM_WALK:
            // WALK ends when the stun timer set on entry (30, from PECK) has run out. It can also
            // end earlier once jitterChick brings either speed component to zero, because isMoving
            // needs both components non-zero.
            if (getStunTimer(chick) <= 0) {
              chick.state[2] = ANIM_IDLE;
              chick.frameIndex = 0;
            }
            repeatFrame = true;
            chick.frameDelay = 0;
            // jitterChick slows the chick toward zero before wanderChick runs. wanderChick only
            // adds speed in WALK or FLEE, so if the checks above switched the chick to IDLE it
            // only picks new seeds.
            jitterChick(chick);
            if (!isMoving(chick)) {
              setStunTimer(chick, 0);
              chick.state[2] = ANIM_IDLE;
            }
            wanderChick(chick);
            chick.frameRow = fleeFrames[heading];
            break;
          case ANIM_PECK:
            // PECK is the scared dash that scareChick sets with a short stun. When that stun
            // reaches zero, the chick gets 30 ticks of WALK.
            chick.frameDelay = 0;
            chick.frameRow = chaseFrames[heading];
            if (getStunTimer(chick) == 0) {
              setStunTimer(chick, 30);
              // let the chick walk on
              chick.state[2] = ANIM_WALK;
            }
            break;
          case ANIM_FLEE:
            // FLEE adds the wander seeds to the speed on every frame it lasts; switching back to
            // IDLE stops that acceleration.
            if (canvas.randomInt(100) < 60) { /* 60% chance to let
              the chick rest again */
              chick.state[2] = ANIM_IDLE;
              chick.frameIndex = 0;
            }
            repeatFrame = true;
            chick.frameDelay = 3;
            wanderChick(chick);
            chick.frameRow = flapFrames[heading];
            break;
          case ANIM_RUN:
            // RUN is entered from a rock tile. The chick plays its row through once and is then
            // freed by despawnChick, which counts it as a lost chick.
            chick.frameDelay = 1;
            chick.frameRow = idleChickFrames[heading];
            if (chick.frameIndex >=
                chick.sequence[chick.frameRow]-1) {
              // the chick is freed once its animation has played through
              despawnChick(chick);
              continue;
            }
            break;
          case ANIM_HIT:
            // checkCarryZones sets HIT with a stun of 2. The stun drops to 1 and then 0 over the
            // next two updates, and despawnChick then frees the chick.
            chick.frameDelay = 3;
            if (getStunTimer(chick) == 0) {
              despawnChick(chick);
              continue;
            }
            break;
          case ANIM_DROP:
            // DROP comes from a fence tile. Wall bouncing is skipped for it below so the chick can
            // leave the world; once isOnScreen turns false, despawnChick frees it.
            repeatFrame = true;
            wanderChick(chick);
            chick.frameRow = fleeFrames[heading];
            // When the chick is off the bounds of the level, remove
            if (!isOnScreen(chick)) {
              GameCanvas.log("tarladan kacti tavuk...");
              despawnChick(chick);
              continue;
            }
            break;
          case ANIM_CAUGHT:
            // CAUGHT comes from a water tile with a stun of 4. When that stun has counted down,
            // onChickCaught counts the chick toward the goal instead of despawnChick.
            repeatFrame = true;
            if (getStunTimer(chick) == 0) {
              onChickCaught(chick);
              continue;
            }
            break;
          default:
            break;
        }
        // For WALK, FLEE, DROP and CAUGHT, resetFrame is called right after advanceFrame.
        chick.advanceFrame();
        if (repeatFrame) chick.resetFrame();
        // no wall bounces while the chick is caught or leaving the level
        if (activity != ANIM_CAUGHT && activity != ANIM_DROP) {
          bounceOffWalls(chick);
        }
        chick.draw();
      }
    }
  }
  public void jitterChick(Sprite chick) {
    // Example: with speedChangeFactor 425, a speed of 1500 becomes 1075 and then 650 on the next
    // call, and is then snapped to 0 because it sits inside the band of plus or minus 800.
    // Negative speeds move up toward zero the same way.
    int highSpeed = MAX_JITTER_SPEED/5;
    int speedChangeFactor = 85*(5 + canvas.randomInt(5));
    // faster than -highSpeed? slow it down
    if (chick.speedX < -highSpeed) {
      chick.speedX += speedChangeFactor;
    // faster than highSpeed? slow it down
  } else if (chick.speedX > highSpeed) {
    chick.speedX -= speedChangeFactor;
  } else {
    chick.speedX = 0;
  }
  if (chick.speedY < -highSpeed) {
    chick.speedY += speedChangeFactor;
  } else if (chick.speedY > highSpeed) {
    chick.speedY -= speedChangeFactor;
  } else {
    chick.speedY = 0;
  }
}
public void updateChickHeading(Sprite chick) {
  int heading;
  /* picks the heading of the chick from the direction of its speed,
  the larger speed component wins.
  chick heading index: 0 left, 1 right, 2 up, 3 down */
  int diffX = chick.speedX;
  // Inside a quadrant, the horizontal heading wins only when its magnitude is strictly larger, so
  // ties go to the vertical heading. For example, speed (500, -700) gives heading 2 and (700, 700)
  // gives heading 3.
  int diffY = chick.speedY;
  if (diffX > 0 && diffY > 0) { // bottom right
    if (diffX>diffY) {
      heading = 1;
    } else {
      heading = 3;
    }
  } else if (diffX > 0 && diffY < 0) { // top right
    if (diffX> -diffY) {
      heading = 1;
    } else {
      heading = 2;
    }
  } else if (diffX < 0 && diffY >0) { // bottom left
    if (-diffX > diffY) {
      heading = 0;
    } else {
      heading = 3;
    }
  } else if (diffX < 0 && diffY < 0) { // top left
    if (-diffX > -diffY) {
      heading = 0;
    } else {
      heading = 2;
    }
  } else if (diffX>0) { // to the right
    heading = 1;
  } else if (diffX <0) { // to the left
    heading = 0;
  } else if (diffY > 0) { // to the bottom
    heading = 3;
    } else if (diffY < 0) { // to the top
    heading = 2;
    } else if (diffX == 0 && diffY == 0) { // no turn, just go ahead
    // A chick at rest keeps its previous heading.
    heading = chick.state[3];
  } else {
    GameCanvas.log("updateChicks(): couldn't find a direction. " +
        "(this shouldn't happen.)");
    heading = 0;
  }
  chick.state[3] = heading;
}
/**
 * Creates only the missing objects and marks every chick and tile slot free. It therefore works
 * both after unloadLevel has nulled the pools and when old objects are still present.
 */
public void resetSprites() {
  if (hero == null) {
    hero = new Sprite();
  }
  for (int i = 0; i < MAX_CHICK_SLOTS; ++i) {
    if (chicks[i] == null) {
      chicks[i] = new Sprite();
    }
    chicks[i].state[0] = 0;
  }
  for (int i = 0; i < MAX_TILE_SLOTS; ++i) {
    if (tiles[i] == null) {
      tiles[i] = new Sprite();
    }
    tiles[i].state[0] = 0;
  }
}
/**
 * Cells are read row by row; every cell places a tile and may also place a special. For 514, the
 * tile type is (514/100)%100 = 5, the special is (514/10)%10 = 1 and the count is 514%10 = 4,
 * giving tile type 5 with four chicks. For 2500, the tile type is 25 and there is no special.
 */
public void spawnTiles() {
  // The width comes from row 0 and is used for every row, so every row must be at least as long as
  // row 0.
  int stageWidth = levelMap[0].length; //in tiles
  int stageHeight = levelMap.length; //in tiles
  for (int y = 0; y < stageHeight; ++y) {
    for (int x = 0; x < stageWidth; ++x) {
      // decimal digits hold all the info about one level entity
      int typeID = ((levelMap[y][x]/100))%100;
      GameCanvas.log("x: "+x+" y: "+y+" type:  "+levelMap[y][x]);
      // create tiles
      placeTile(typeID, x, y);
      // trigger the garbage collector after every tile
      System.gc();
      // render specials
      typeID = ((levelMap[y][x]/10))%10;
      int rendDistance = levelMap[y][x]%10;
      // A count digit of 0 is read as 1, so 490 places the hero once.
      if (rendDistance == 0) rendDistance = 1;
      if (typeID > 0) { // If there is a special to be spawned
        placeSpecial(typeID, x, y, rendDistance);
      }
    }
  }
}
// places the specials (chicks, hero) of a map cell
public void placeSpecial(int type, int column, int row, int renderDist) {
  // Uses the frame size of tile slot 0, the first tile spawnTiles places, so specials line up with
  // the tile grid; the cell at column 2, row 3 maps to (2*w, 3*h).
  int w = tiles[0].frameWidth;
  int h = tiles[0].frameHeight;
  int xPos = column*w;
  int yPos = row*h;
  // Only special digits 1 (chicks) and 9 (hero) place anything; other digits, such as the 2 in
  // 521, fall into the default branch.
  switch(type) {
    case 1: // Chicks
        spawnChicks(type, xPos, yPos, renderDist); // renderDist = ammount
        break;
    default: break;
    case 9: // hero
        placeHero(xPos, yPos);
        break;
  }
}
/**
 * column and row arrive as the pixel positions computed by placeSpecial. The hero starts at zero
 * speed with heading 0 and activity RUN, which updateHero turns into IDLE on its first frame
 * because the speed is zero.
 */
public void placeHero(int column, int row) {
  hero.setSequenceImage(GameCanvas.getImage(HERO_SPRITE_PATH),
    HERO_ROWS, HERO_COLS,
    HERO_HALF_WIDTH, HERO_HALF_HEIGHT,
    HERO_RADIUS,
    heroFrameSeq);
  hero.frameDelay = 1;
  hero.state[2] = ACTION_RUN;
  hero.state[3] = 0;
  hero.radiusOverride = HERO_TILE_RADIUS;
  hero.speedX = 0;
  hero.speedY = 0;
  hero.x = column;
  hero.y = row;
}
public void spawnChicks(int type, int column, int row, int cCount) {
  // draw them from the center the amount specified in renderDist
  for (int c = 0; c < cCount; ++c) {
    // find a vacant chick slot
    int slotI = findFreeChick();
    // bork out if they're all used
    if (slotI < 0) {
      return;
    }
    String path;
    // placeSpecial always passes type 1 here, and both branches load CHICK_SPRITE_PATH anyway.
    if (type == 2) {
      path = CHICK_SPRITE_PATH;
    } else {
      path = CHICK_SPRITE_PATH;
    }
    chicks[slotI].setSequenceImage(GameCanvas.getImage(path),
      CHICK_ROWS, CHICK_COLS,
      CHICK_HALF_WIDTH, CHICK_HALF_HEIGHT,
      CHICK_RADIUS,
      chickFrameSeq);
    // Chicks are spread along a diagonal around the cell corner. The multiplier c-cCount/2 runs
    // -2, -1, 0, 1 for four chicks and is multiplied by a random spacing drawn separately for each
    // axis. A chick can start at a negative coordinate, which bounceOffWalls clamps on its first
    // update.
    chicks[slotI].x = column+(c-(cCount/2))*(canvas.randomInt(6)+4);
    chicks[slotI].y = row+(c-(cCount/2))*(canvas.randomInt(6)+4);
    chicks[slotI].speedX = 0; // initialize speed to zero
    chicks[slotI].speedY = 0;
    chicks[slotI].state[2] = ANIM_IDLE;
    chicks[slotI].state[4] = 0;
    // The slot is marked in use only after it is set up, so the next loop pass's findFreeChick
    // skips it and returns a different slot.
    chicks[slotI].state[0] = 1;
    chicksOnScreen++;
    // The chick is IDLE here, so wanderChick only picks its first step count and speed seeds.
    wanderChick(chicks[slotI]); // Randomize them around
  }
}
public void placeTile(int type, int column, int row) {
  // find the next-free sprite slot
  int slotIndex = findFreeTile();
  if (slotIndex < 0) {
    return;
  }
  // Types above 39 are drawn and collided as type 4.
  if (type > 39) type = 4;
  // normalize slot frames and setup basic graphics and parameters
  tiles[slotIndex].setImageWithRadius(GameCanvas.getImage(TILESET_PATH),
    10, 4, 15, 15,
    16);
  // normalize the tile size to make map aligning trivial
  int w = tiles[slotIndex].frameWidth;
  int h = tiles[slotIndex].frameHeight;
  int xPos = column*w;
  int yPos = row*h;
  // adjust world dimensions to fit this tiles position (if needed)
  if (xPos + w > worldWidth) {
    // The world size grows to the far edge of the furthest tile placed so far. For example, with
    // 32-pixel tiles, column 9 makes worldWidth at least 320.
    worldWidth = xPos + w;
  }
  if (yPos + h > worldHeight) {
    worldHeight = yPos + h;
  }
  // start this show
  tiles[slotIndex].x = xPos;
  tiles[slotIndex].y = yPos;
  // find special traits (collision offsets, aligning)
  tiles[slotIndex].state[1] = type;
  // The type picks the tileset cell: row type/4 and column type%4, so type 25 uses row 6, column
  // 1.
  tiles[slotIndex].frameRow = (byte)(type/4);
  tiles[slotIndex].frameIndex = (byte)(type%4);
  /* read the 6 parameters of this tile from tileInfo:
  id,
  left, top (collision offsets),
  right, bottom (used for the collision size),
  collision kind */
  int offset = type*6;
  tiles[slotIndex].collisionOffsetX = tileInfo[offset+1];
  tiles[slotIndex].collisionOffsetY = tileInfo[offset+2];
  // The collision width and height are right minus left and bottom minus top; for type 25 that is
  // 16 by 27.
  tiles[slotIndex].collisionWidth = tileInfo[offset+3]-tileInfo[offset+1];
  tiles[slotIndex].collisionHeight = tileInfo[offset+4]-tileInfo[offset+2];
  tiles[slotIndex].state[8] = tileInfo[offset+5];
  if (tileInfo[offset+5] == 3) {
    // The radius is 12 whatever the collision kind.
    tiles[slotIndex].radius = 12;
  } else {
    tiles[slotIndex].radius = 12;
  }
  // The in-use flag is set last, after every field is ready, so findFreeTile moves on to the next
  // slot.
  tiles[slotIndex].state[0] = 1;
}
public void despawnChick(Sprite item) {
  // recycle the sprite for later use
  item.state[0] = 0;
  // Example: with 3 needed and 4 on stage, one despawn leaves 3 and play goes on; the next despawn
  // leaves 2, which is below 3, so the level fails and a life is taken. A level that has already
  // failed takes no further life, even when several chicks are lost in the same frame.
  --chicksOnScreen;
  // fail the level if not enough chicks are left
  if (!levelFailed && ((chicksNeeded > chicksOnScreen) || chicksOnScreen <= 1)) {
    levelFailed = true;
    livesLeft--;
  }
}
/**
 * Counts the chick toward the goal and removes it from the stage. The win check looks only at
 * chicksNeeded, so this path never fails the level; for example, 1 needed becomes 0 and sets
 * levelWon.
 */
public void onChickCaught(Sprite item) {
  // free the sprite, this is the place to write any functionality that
  // has to be executed when the player takes a chick into the basket/nest
  item.state[0] = 0;
  // decrement chick counter
  --chicksNeeded;
  --chicksOnScreen;
  // check if this is the last chick
  if (chicksNeeded <= 0) {
    levelWon = true;
  }
}
/**
 * Returns the lowest free index, or -1 when all 11 slots are in use, so callers must check for a
 * negative result.
 */
public int findFreeChick() {
  for (int i = 0; i < chicks.length; ++i) {
    if (chicks[i].state[0] == 0)
      return i;
  }
  GameCanvas.log("findEmptySprite: no empty slots for chick");
  return -1;
}
public int findFreeTile() {
  for (int i = 0; i < tiles.length; ++i) {
    if (tiles[i].state[0] == 0)
      return i;
  }
  GameCanvas.log("findEmptySprite: no empty slots for tile");
  return -1;
}
/* method for updating the stun state variable */
public void setStunTimer(Sprite chick, int value) {
  // The stun timer counts down by one per update at the top of updateChicks and stops at zero;
  // activity steps test it for 0 or at most 0 to end a state.
  chick.state[4] = value;
}
/* gets the chicks stun state */
public int getStunTimer(Sprite chick) {
  return chick.state[4];
}
/* checks to see if a sprite is moving around or not */
public boolean isMoving(Sprite chick) {
  // Both speed components must be non-zero, so a chick moving along only one axis, say (300, 0),
  // counts as not moving.
  if ((chick.speedX != 0) && (chick.speedY != 0)) {
    return true;
  } else {
    return false;
  }
}
/* chooses a random direction and runs the chick in that direction. */
public void wanderChick(Sprite chick) {
  // A move lasts random(6)+6 steps. On each step of WALK or FLEE, the seeds in slots 5 and 6 are
  // added to the speed and the result is clamped. When the steps run out, or in any other
  // activity, only new step counts and seeds are picked, and 1000 is subtracted from each seed so
  // it can be negative as well as positive.
  int movementMinFreq = 6;
  int movementGenericSeed = 2000;
  int activity = chick.state[2];
  if (activity == ANIM_WALK || activity == ANIM_FLEE) {
    // movement time not expired?
    if (chick.state[7] > 0) {
      chick.speedX += chick.state[5];
      chick.speedY += chick.state[6];
      --chick.state[7];
      clampSpeed(chick, MAX_JITTER_SPEED);
    } else { // if yes set a new step count and speed seeds
      chick.state[7] = canvas.randomInt(movementMinFreq)+
          movementMinFreq;
      chick.state[5] = (canvas.randomInt(movementGenericSeed)-
          (movementGenericSeed/2));
      chick.state[6] = (canvas.randomInt(movementGenericSeed)-
          (movementGenericSeed/2));
    }
  } else { // Not currently moving, set a new chance to move the chick
    chick.state[7] = canvas.randomInt(movementMinFreq)+
        movementMinFreq;
    chick.state[5] = (canvas.randomInt(movementGenericSeed)-
        (movementGenericSeed/2));
    chick.state[6] = (canvas.randomInt(movementGenericSeed)-
        (movementGenericSeed/2));
  }
}
public void clampSpeed(Sprite chick, int maxSpeed) {
  // Each axis is limited on its own, so a speed of (4500, -5000) becomes (4000, -4000) with
  // MAX_JITTER_SPEED.
  if (chick.speedX > maxSpeed) {
    chick.speedX = maxSpeed;
  }
  if (chick.speedY > maxSpeed) {
    chick.speedY = maxSpeed;
  }
  if (chick.speedX < -maxSpeed) {
    chick.speedX = -maxSpeed;
  }
  if (chick.speedY < -maxSpeed) {
    chick.speedY = -maxSpeed;
  }
}
/* method that cares for putting chicks into the basket/nest,
a chick inside a zone is placed at the nest/basket and marked as caught. */
public void checkCarryZones() {
  for (int i = 0; i < chicks.length; ++i) {
    // Chicks already in RUN, HIT or CAUGHT are skipped, so a chick that is already being removed
    // is not moved or counted again.
    if (chicks[i].state[0] > 0 && chicks[i].state[2] != ANIM_RUN && chicks[i].state[2] != ANIM_HIT && chicks[i].state[2] != ANIM_CAUGHT) {
      Sprite chick = chicks[i];
      // if the chick is currently in the nest area
      if (nestZone.collidesWith(chick)) {
        // Both zone checks can run on the same chick. If a chick touches both zones, the basket
        // branch runs second and overwrites the position, so the chick ends at the basket.
        nest.state[0] = 1;
        chick.state[4] = 2; /* lets the caught chick hang around for
        a moment before it is freed */
        chick.state[2] = ANIM_HIT;
        chick.x = nest.x+(nest.frameWidth/2)-(chick.frameWidth/2);
        chick.y = nest.y+nest.frameHeight-(chick.frameHeight/2);
      }
      // if the chick is currently in the basket area
      if (basketZone.collidesWith(chick)) {
        basket.state[0] = 1;
        chick.state[4] = 2; /* lets the caught chick hang around for
        a moment before it is freed */
        chick.state[2] = ANIM_HIT;
        chick.x = basket.x+(basket.frameWidth/2)-(chick.frameWidth/2);
        chick.y = basket.y+basket.frameHeight-(chick.frameHeight/2);
      }
    }
  }
}
/**
 * The hero is pushed out of every active tile except EMPTY and FENCE kinds. It always gets the
 * GRASS reaction (type 1), so rocks and water only block it and never affect it the way they
 * affect chicks. The check uses collidesWithRadius rather than collidesWith.
 */
public void collideTilesWithHero() {
  Sprite tile;
  for (int i = 0; i < tiles.length; ++i) {
    if (tiles[i].state[0] > 0) {
      tile = tiles[i];
      // if the tile is any kind of obstacle
      int type = tile.state[8];
      if (type != KIND_EMPTY && type != KIND_FENCE) {
        // run the collision radius check
        if (tile.collidesWithRadius(hero)) {
          // collision detected, run the appropriate reaction
          resolveCollision(hero, tile, 1);
        }
      }
    }
  }
}
public void collideTilesWithChicks() {
  Sprite chick, tile;
  for (int i = 0; i < tiles.length; ++i) {
    if (tiles[i].state[0] > 0) {
      tile = tiles[i];
      // Tiles are the outer loop, so one chick can react to several tiles in a single pass; later
      // tiles see the position and activity changes made by earlier ones.
      for (int j = 0; j < chicks.length; ++j) {
        if (chicks[j].state[0] > 0 && chicks[j].state[2] != ANIM_RUN && chicks[j].state[2] != ANIM_HIT && chicks[j].state[2] != ANIM_CAUGHT) {
          chick = chicks[j];
          int type = tile.state[8];
          if (tile.collidesWith(chick) && type != KIND_EMPTY) {
            // The tile's own collision kind picks the reaction, unlike the hero pass, which always
            // uses GRASS.
            resolveCollision(chick, tile, type);
          }
        }
      }
    }
  }
}
public void resolveCollision(Sprite me, Sprite obstacle, int type) {
  int selfX, selfY;
  int obsX, obsY; // obs means other
  int diffX, diffY;
  int direction = 0; // 1 = push along x, 2 = push along y
  switch(type) {
    case KIND_GRASS:
      selfX = me.x;
      selfY = me.y;
      obsX = obstacle.x;
      obsY = obstacle.y;
      diffX = selfX-obsX;
      diffY = selfY-obsY;
      // pick the axis with the larger distance
      if (diffX > 0 && diffY > 0) {
        if (diffX>diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX > 0 && diffY < 0) {
        if (diffX> -diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX < 0 && diffY >0) {
        if (-diffX > diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX < 0 && diffY < 0) {
        if (-diffX > -diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      }
      else if (diffX> 0 && diffY == 0) {
        if (diffX>diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX <0 && diffY == 0) { // me to the left
        if (-diffX>diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX == 0 && diffY > 0) { // me to the bottom
        if (diffX > diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX == 0 && diffY < 0) { // me to the top
        if (diffX>-diffY) {
          direction = 1;
        } else {
          direction = 2;
        }
      } else if (diffX == 0 && diffY == 0) {
        direction = 2;
      }
      // prepare position align value we'll just use that later on when
      // repositioning
      int tile_rad = 130;
      int padd_x;
      if (diffX < 0) {
        padd_x = (-diffX-tile_rad);
      } else {
        padd_x = (tile_rad-diffX);
      }
      int padd_y;
      if (diffY < 0) {
        padd_y = (-diffY-tile_rad);
      } else {
        padd_y = (tile_rad-diffY);
      }
      if (direction == 1) {
        // Only the chosen axis is moved, and its speed is zeroed so the sprite does not push
        // straight back into the tile on the next frame.
        me.x += padd_x/20;
        me.speedX = 0;
      }
      if (direction == 2) {
        me.y += padd_y/20;
        me.speedY = 0;
      }
      break;
    case KIND_FENCE:
      // A fence starts DROP only once the stun timer has run out, so a chick that is still stunned
      // passes without reacting.
      if (getStunTimer(me) <= 0) {
        me.state[2] = ANIM_DROP;
        setStunTimer(me, 5);
      }
      break;
    case KIND_ROCK:
      // The chick is centered on the rock and stopped, and RUN then plays its row once before
      // despawnChick frees it.
      me.x = obstacle.getCenterX()-(me.frameWidth/2);
      me.y = obstacle.getCenterY()-(me.frameHeight/2);
      me.speedX = 0;
      me.speedY = 0;
      me.state[2] = ANIM_RUN;
      me.frameIndex = 0;
      break;
    case KIND_WATER:
      selfX = me.x;
      selfY = me.y;
      obsX = obstacle.x;
      obsY = obstacle.y;
      diffX = selfX-obsX;
      diffY = selfY-obsY;
      GameCanvas.log("kumese giriyorrrrrrrrrr : "+diffX+", "+diffY);
      me.speedX = 0;
      // Pulls the chick toward the tile's row: a chick 10 pixels above the tile gets -(-10)*700 =
      // 7000, a downward speed. The horizontal speed is cleared, and CAUGHT runs for 4 ticks
      // before onChickCaught.
      me.speedY = (-diffY*700);
      me.state[2] = ANIM_CAUGHT;
      setStunTimer(me, 4);
      break;
    default:
      break;
  }
}
public void scareChicks() {
  for (int i = 0; i < chicks.length; ++i) {
    // Every active chick touching the hero is checked except those in RUN; scareChick itself
    // ignores chicks already in PECK or WALK.
    if (chicks[i].state[0] > 0 && chicks[i].state[2] != ANIM_RUN) {
      if (hero.collidesWith(chicks[i])) {
        scareChick(chicks[i], hero);
      }
    }
  }
}
/* sets up the chick to be scared by the given attacker */
public void scareChick(Sprite chick, Sprite attacker) {
  int dx, dy;
  int my, mx;
  int split;
  int ticks;
  // The speed pushes the chick away from the attacker, more strongly the closer it is. Example:
  // with the attacker 20 pixels left of the chick, mx is -20 and xDiff is 20-120 = -100; with dx
  // 65 that becomes -6500, so speedX is +6500, to the right. Distances beyond 120 reverse the
  // sign.
  mx = attacker.getCenterX()-chick.getCenterX();
  my = attacker.getCenterY()-chick.getCenterY();
  dx = 13*(canvas.randomInt(8)+5);
  dy = 13*(canvas.randomInt(8)+5);
  ticks = canvas.randomInt(2)+2;
  split = 120;
  int xDiff = split;
  if (mx < 0) {
    xDiff = -mx-split;
  } else {
    xDiff = split-mx;
  }
  int yDiff = split;
  if (my < 0) {
    yDiff = -my-split;
  } else {
    yDiff = split-my;
  }
  xDiff *= dx;
  yDiff *= dy;
  int acti = chick.state[2];
  // Chicks already in PECK or WALK keep their current flight, so one attack that lasts several
  // frames scares a chick only once until it returns to IDLE or FLEE.
  if (acti != ANIM_PECK && acti != ANIM_WALK) {
    chick.speedX = -xDiff;
    chick.speedY = -yDiff;
    chick.state[2] = ANIM_PECK;
    setStunTimer(chick, ticks);
  }
}
/**
 * Centers the camera on the hero and then clamps it to the world. With a world 320 wide, a screen
 * 176 wide and the hero centered at 300, cameraX is first 212, then clamped to 144. When the
 * centered value is negative it is set to 0, and the far-edge check is skipped.
 */
public void centerCamera() { // this updates the camera
  GameCanvas.cameraX = hero.getCenterX()-GameCanvas.screenWidth/2;
  GameCanvas.cameraY = hero.getCenterY()-GameCanvas.screenHeight/2;
  // max x/y range control
  if (GameCanvas.cameraX < 0) {
    GameCanvas.cameraX = 0;
  } else if (GameCanvas.cameraX+GameCanvas.screenWidth > worldWidth) {
    GameCanvas.cameraX = worldWidth-GameCanvas.screenWidth;
  }
  if (GameCanvas.cameraY < 0) {
    GameCanvas.cameraY = 0;
  } else if (GameCanvas.cameraY+GameCanvas.screenHeight > worldHeight) {
    GameCanvas.cameraY = worldHeight-GameCanvas.screenHeight;
  }
}
/**
 * Example: with factorSeed 56, a speed of -3000 at the left wall becomes 168000, and /100 turns it
 * into 1680. Integer division truncates toward zero, so small speeds can become 0.
 */
public void bounceOffWalls(Sprite m) {
  // how much resistance to transfer from the walls, the more it is, the bigger
  // the bounce is..
  int factorSeed = 14*(canvas.randomInt(6)+4);
  // bounce off horizontal walls..
  if (m.x < 0) { //left wall
    m.x = 0;
    m.speedX *= -factorSeed; // reverse the speed
    // the result force should be smaller
    m.speedX /= 100;
  } else if (m.x > -m.frameWidth+worldWidth) { // right wall
    m.x = -m.frameWidth+worldWidth;
    m.speedX *= -factorSeed; // reverse the speed
    // the result force should be smaller
    m.speedX /= 100;
  }
  // bounce off veritcal walls..
  if (m.y < 0) { // top wall
    m.y = 0;
    m.speedY *= -factorSeed; // reverse the speed
    // the result force should be smaller
    m.speedY /= 100;
  } else if (m.y > worldHeight-m.frameHeight) { // bottom wall
    m.y = worldHeight-m.frameHeight;
    m.speedY *= -factorSeed; // reverse the speed
    // the result force should be smaller
    m.speedY /= 100;
  }
}
/**
 * Checks the world bounds, not the camera view. A sprite still counts as on screen while any part
 * of it overlaps the world, up to one frame width or height outside.
 */
public boolean isOnScreen(Sprite m) {
  if (m.x >= 0-m.frameWidth && (m.x <= worldWidth) &&
    (m.y >= 0-m.frameHeight) && (m.y <= worldHeight)) {
    return true;
  } else {
    return false;
  }
}
public void initLevel(int level, boolean firstLoad) {
  levelWon = false;
  levelFailed = false;
  lastLevel = false;
  // levelData holds 11 maps, so levels 10 and above are marked as the last one.
  if (level >= levelData.length-1) {
    lastLevel = true;
  }
  worldWidth = 0; // this gets extended in placeTile
  worldHeight = 0;
  // levelMap refers to the static levelData entry itself, and levelGoals is indexed by the same
  // level number.
  levelMap = levelData[level];
  chicksNeeded = levelGoals[level];
  // recycle for score/hud
  secondsElapsed = 0;
  lastTickMillis = System.currentTimeMillis();
  chicksOnScreen = 0;
  // 3 lives for the player on a fresh start
  if (firstLoad) {
    // Lives reset only on a first load; otherwise the count left by despawnChick carries into the
    // reloaded level.
    livesLeft = STARTING_LIVES;
  }
}
}
