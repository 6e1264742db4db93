/*
 * Runs the game's screens as a state machine: drawFrame is called each frame and dispatches on the
 * static state, running a state's init step on its first frame (tracked in stateDone) and its
 * update step on later frames. setState records the previous state and can clear the done flag of
 * the state being left, so that state initializes again when re-entered. The game state hands each
 * frame to the shared MenuScene, and the code it returns picks an end screen; end screens change
 * the stage counter and move on to the game, the scores or the menu. Menus, help paging and
 * high-score name entry read held keys from GameScreen and clear them once a press is handled, so
 * each press acts only once.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing goes through the inherited graphics field, and input, settings, sounds and the score
 * table come from GameScreen static calls.
 */
public class GameCanvas extends GameScreen {

    // common state
    protected static final int
            STATE_GOOD_END = 0,
            STATE_BAD_END = 1,
            STATE_NEXT_END = 4,
            STATE_RETRY_END = 7,
            STATE_HELP = 2,
            STATE_MENU = 3,
            STATE_GAME = 5,
            STATE_OPTIONS = 6,
            STATE_SCORES = 8,
            STATE_NAME_ENTRY = 9,
            STATE_CREDITS = 10;

    //game parameters for every state
    protected static boolean[] stateDone = new boolean[STATE_CREDITS];
    /**
     * Current state id, one of the STATE_* values. drawFrame reads it each frame; it is static, so
     * every instance shares it.
     */
    protected static int state = 0;
    /**
     * Written only by setState, just before state changes.
     */
    protected static int lastState = 0;

    // game scene
    protected static MenuScene scene = null;

    // menu globals / options
    protected int soundOn = 0;
    /**
     * Loaded from settings slot 3 in onInit.
     */
    protected int fxLevel = 0;

    protected static final int
            MODE_START = 0,
            MODE_END = 3;

    // sound option labels
    private static final String
            SOUND_OFF_LABEL = "SES KAPALI",
            SOUND_ON_LABEL = "SES AÇIK";

    /**
     * onInit and toggleSound keep this in step with soundOn. initMenu, initOptions and the sound
     * toggle copy it into the menu arrays at soundMenuIndex and optionsSoundIndex.
     */
    private String soundLabel; // sound on/off text for options menu

    // enter name for top score
    protected int score = 0;
    /**
     * Letters for name entry. nameCursor indexes this array and wraps between 0 and 25, so it must
     * keep exactly 26 entries.
     */
    private char[] nameLetters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'Q', 'P', 'R', 'S', 'T', 'U', 'V', 'W', 'Y', 'X', 'Z'};

    /**
     * Blink counter for the letter under the name cursor. It counts up to blinkPeriod +
     * blinkPeriod / 2 and then resets to 0.
     */
    protected int nameTick;
    /**
     * Set to 8 by initNameEntry, giving a 12-frame blink cycle.
     */
    protected int blinkPeriod;
    /**
     * Index into nameLetters of the letter currently offered.
     */
    protected int nameCursor;
    /**
     * Letters already accepted. The right key adds letters up to 4, and confirming with fire
     * appends the current letter as well.
     */
    protected String enteredName;
    protected String cursorMarker = "_";

    // UI layout constants
    public static final int SCREEN_MARGIN = 22;
    /**
     * drawLine steps LINE_HEIGHT / 3 = 10 px per line, and the options list steps LINE_HEIGHT / 2
     * = 15 px per row.
     */
    public static final int LINE_HEIGHT = 30;
    public static final int PANEL_WIDTH = 170;
    public static final int CHAR_SPACING = 8;
    public static final int CHAR_GAP = 8;
    /**
     * Used as the upward offset of the options cursor mark.
     */
    public static final int CHAR_STEP = 2;

    private char[] allowedChars = {'A', 'B', 'C', 'Ç', 'D', 'E', 'F', 'G', 'Ğ', 'H', 'I', 'İ', 'J', 'K', 'L', 'M', 'N', 'O', 'Ö', 'Q', 'P', 'R', 'S', 'Ş', 'T', 'U', 'Ü', 'V', 'W', 'Y', 'X','Z',
            'a','b','c','ç','d','e','f','g','ğ','h','ı','i','j','k','l','m','n','o','ö','q','p','r','s','ş','t','u','ü','v','w','y','x','z',

            '1', '2', '3', '4', '5','6','7','8','9','0',',','.','?','(',')','/','\'','!',':',' '};

    private static final int KEY_NONE = 0;
    private static final int KEY_UP2 = 1;
    private static final int KEY_DOWN2 = 2;
    private static final int KEY_LEFT2 = 3;
    private static final int KEY_RIGHT2 = 4;
    private static final int KEY_FIRE2 = 5;
    private static final int KEY_SOFT_LEFT = 6;
    private static final int KEY_SOFT_RIGHT = 7;
    private static final int KEY_SELECT = 8;
    private static final int KEY_CLEAR = 9;
    private static final int KEY_BACK = 10;
    private static final int KEY_MENU = 11;

    // Help text styling
    private static int fontFace = 3;
    /**
     * drawHelpText passes this style and fontSize to Font.getFont together with the system face.
     */
    private static int fontStyle = Font.STYLE_BOLD;
    private static int fontSize = Font.SIZE_SMALL;


    /**
     * A word is drawn on the current line only if the x position plus the word's width stays
     * within this value. Lines start at x 17, so about 93 px remain for text.
     */
    private static int maxLineWidth = 110;   // maximum width of help text lines (px)
    /**
     * A help page ends once the next line's y would pass 30 + 50 = 80. Lines fall at y 30, 38, ...
     * 78, so seven lines fit on a page.
     */
    private static int maxScrollHeight = 50; // maximum text height of a help page (px)

    // Help scrolled by pages
    private Vector helpPages = new Vector(); // list of page start offsets
    /**
     * Index of the help page shown. helpPages holds each page's start offset as a String, parsed
     * back with Integer.parseInt.
     */
    private static int helpPage;// current page index

    // Help content text: explains the goal and controls
    protected String helpText = "CİVCİVLER KAÇTI! ŞİMDİ KASABADA BAŞIBOŞ DOLAŞAN CİVCİVLERİ TEKRAR KÜMESE YÖNLENDİRMEK İSE SİZİN GÖREVİNİZ. ACELE EDİN! ZAMANINIZ SINIRLI! CİVCİVLERE YAKLAŞTIĞINIZDA SİZDEN KAÇMAYA BAŞLAYACAKLAR. DOĞRU YÖNDEN YAKLAŞARAK ONLARI YÖNLENDİREBİLİRSİNİZ. HAREKET ETMEK İÇİN YÖN TUŞLARINI VEYA 2 (YUKARI), 8 (AŞAĞI), 6 (SAĞ) VE 4 (SOL) KULLANIN. CİVCİVLERİ KORKUTMAK İÇİN ATEŞ TUŞUNU VEYA 5'İ KULLANIN. KÜMESİN GİRİŞİ YUVARLAK İŞARETLİDİR. GEREKLİ SAYIDA CİVCİV GİRDİĞİNDE BÖLÜM BAŞARILI ŞEKİLDE TAMAMLANMIŞ OLACAK VE SONRAKİ BÖLÜME GEÇECEKSİNİZ. DİKKATLİ OLUN, YOL TEHLİKELERLE DOLU :) İYİ ŞANSLAR";

    // current stage info
    int stage;
    /**
     * Set to true by resetStage and to false by nextStage and deactivateStage. drawGame passes it
     * to scene.loadLevel together with stage.
     */
    boolean stageActive;

    // Text/menu appearance
    private static final int TEXT_ANCHOR = TextRenderer.ALIGN_VCENTER;
    /**
     * Base x of the score columns: names are drawn at TEXT_X + 25 and scores right-aligned at
     * TEXT_X + 105.
     */
    private static final int TEXT_X = 0;
    /**
     * The main menu item is drawn this many pixels above the bottom of the screen.
     */
    private static final int TEXT_Y = 15;
    private static final int TEXT_WIDTH = 32;
    private static final int MENU_X = 15;
    private static final int MENU_Y = 15;
    /**
     * Row height of the score table, and also added to the left x of the options list.
     */
    private static final int MENU_SPACING = 10;

    // -------------------------------------main menu
    private int soundMenuIndex = 1;             // menu item index for sound toggle

    /**
     * Index into mainMenuItems. It wraps at both ends, and only the item at this index is drawn.
     */
    private int mainMenuCursor; // current cursor position

    /**
     * The order must match the cases in updateMenu's switch. Slot 1 is overwritten with
     * soundLabel.
     */
    private String[] mainMenuItems = {"YENİ OYUN", "SES AÇIK", "YARDIM", "EN İYİLER", "ÇIKIŞ"};          // menu labels

    // -------------------------------------options menu
    private int optionsSoundIndex = 2;          // options menu item index for sound toggle

    /**
     * Reset to 0 by initOptions each time the options screen is entered.
     */
    private int optionsCursor;  // current cursor position

    /**
     * The order must match the cases in updateOptions' switch. Slot 2 is overwritten with
     * soundLabel.
     */
    private String[] optionsItems = {"DEVAM ET", "YENİ OYUN", "SES AÇIK", "ANA MENÜ"};          // menu labels

    /**
     * Switches to newState. When resetOld is true the state being left is marked not done, so its
     * init step runs again next time it is entered.
     */
    protected void setState(int newState, boolean resetOld) {
        if (resetOld) {
            stateDone[state] = false;
        }

        lastState = state;
        state = newState;
    }

    /**
     * Only a running game is paused. The game's done flag stays set, so choosing continue in the
     * options resumes the loaded level instead of loading it again.
     */
    protected void onPause() {
        if (state == STATE_GAME) {
            setState(STATE_OPTIONS, false);
        }
    }

    /**
     * Must run before the first frame: it creates the shared scene and clears every done flag, so
     * each state runs its init step on first entry.
     */
    protected void onInit() {
        // The bound equals the array length (STATE_CREDITS is 10), so the loop covers indices 0 to
        // 9.
        for (int i = 0; i < STATE_CREDITS; i++) {
            stateDone[i] = false;
        }

        scene = new MenuScene(this);

        // Any value above 0 counts as sound on.
        soundOn = GameScreen.settings[SETTING_SOUND];
        fxLevel = GameScreen.settings[3];

        if (soundOn > 0) {
            soundLabel = SOUND_ON_LABEL;
        } else {
            soundLabel = SOUND_OFF_LABEL;
        }

        // muted, loggingEnabled and randomSeed are not declared here; they are inherited fields.
        muted = true;
        loggingEnabled = true;
        // currentTimeMillis is non-negative, and the modulo keeps the value below
        // Integer.MAX_VALUE, so the cast to int cannot overflow.
        randomSeed = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

        // state is assigned directly rather than through setState, so lastState is left untouched.
        resetStage();
        state = STATE_MENU;
    }

    /**
     * ---------------------------------------------------- GLOBAL METHODS ---------------------------------------------------
     */
    protected void toggleSound() {
        // Each branch stores the new value through setSetting. The click is played only after
        // sound is switched on, so switching it off is silent.
        if (soundOn == 0) {
            soundOn = 1;
            GameScreen.setSetting(SETTING_SOUND, soundOn);
            soundLabel = SOUND_ON_LABEL;
            GameScreen.playSound("click2", 1);
        } else {
            soundOn = 0;
            soundLabel = SOUND_OFF_LABEL;
            GameScreen.setSetting(SETTING_SOUND, soundOn);
        }
    }

    /**
     * Each case follows one pattern: on the first frame in a state its done flag is false, so the
     * init or show method runs once and sets the flag, and later frames run the update method. A
     * state id with no case draws nothing.
     */
    protected void drawFrame() {
        // garbage collect every frame
        System.gc();

        switch (state) {
            case STATE_GAME: {
                // On the first game frame drawGame loads the level; every later frame advances the
                // scene through updateGame.
                if (!stateDone[state]) {
                    drawGame();
                    stateDone[state] = true;
                } else {
                    updateGame();
                }

                break;
            }

            case STATE_GOOD_END: {
                if (!stateDone[state]) {
                    showGoodEnd();
                    stateDone[state] = true;
                } else {
                    updateGoodEnd();
                }
                break;
            }

            case STATE_BAD_END: {
                if (!stateDone[state]) {
                    showBadEnd();
                    stateDone[state] = true;
                } else {
                    updateBadEnd();
                }
                break;
            }

            case STATE_RETRY_END: {
                if (!stateDone[state]) {
                    showRetryEnd();
                    stateDone[state] = true;
                } else {
                    updateRetryEnd();
                }
                break;
            }

            case STATE_NEXT_END: {
                if (!stateDone[state]) {
                    showNextEnd();
                    stateDone[state] = true;
                } else {
                    updateNextEnd();
                }
                break;
            }

            case STATE_OPTIONS: {
                if (!stateDone[state]) {
                    initOptions();
                    stateDone[state] = true;
                } else {
                    updateOptions();
                }
                break;
            }

            case STATE_MENU: {
                if (!stateDone[state]) {
                    initMenu();
                    stateDone[state] = true;
                } else {
                    updateMenu();
                }
                break;
            }

            case STATE_SCORES: {
                if (!stateDone[state]) {
                    initScores();
                    stateDone[state] = true;
                } else {
                    updateScores();
                }
                break;
            }
            case STATE_HELP: {
                if (!stateDone[state]) {
                    initHelp();
                    stateDone[state] = true;
                } else {
                    updateHelp();
                }
                break;
            }
            case STATE_NAME_ENTRY: {
                if (!stateDone[state]) {
                    initNameEntry();
                    stateDone[state] = true;
                } else {
                    updateNameEntry();
                }
                break;
            }
        }
    }

    /**
     * ------------------------------------- COMMON END METHODS ---------------------------------------
     */
    public void drawBackground() {
        // Draws the title image at the top-left corner, under the panels and text drawn
        // afterwards.
        graphics.drawImage(getImage("ui/title"), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs once on entry. Resetting the stage to 1 makes the next new game start from the
     * beginning.
     */
    protected void showGoodEnd() {
        GameScreen.log("Good End..");
        resetStage();
    }

    /**
     * Redraws the whole end screen every frame. A confirm key leads to the scores, which go on to
     * name entry if the score qualifies.
     */
    protected void updateGoodEnd() {
        graphics.drawImage(getImage("ui/title"), 0, 0, Graphics.TOP | Graphics.LEFT);
        drawHeader("");

        drawFooter("( DEVAM )");

        drawLine("TÜM VİZONTELE", 1);
        drawLine("CİVCİVLERİNİ", 2);
        drawLine("BAŞARI İLE", 3);
        drawLine("KURTARDIN.", 4);
        drawLine("TEBRİKLER.", 5);

        // Keys are cleared before the state changes, so the same press is not seen again by the
        // scores screen on the next frame.
        if (GameScreen.isLeftSoftHeld() || GameScreen.isRightSoftHeld() || GameScreen.isFireHeld()) {
            GameScreen.clearKeys();
            setState(STATE_SCORES, true);
        }
    }

    protected void showBadEnd() {
        GameScreen.log("bad End..");
        resetStage();
    }

    protected void updateBadEnd() {
        graphics.drawImage(getImage("ui/title"), 0, 0, Graphics.TOP | Graphics.LEFT);
        drawHeader("");
        drawFooter("( DEVAM )");

        drawLine("CİVCİVLERİ", 1);
        drawLine("TOPLAMAYI", 2);
        drawLine("BAŞARAMADIN.", 3);
        drawLine(" ", 4);
        drawLine("OYUN BİTTİ.", 5);

        if (GameScreen.isLeftSoftHeld() || GameScreen.isRightSoftHeld() || GameScreen.isFireHeld()) {
            GameScreen.clearKeys();
            setState(STATE_SCORES, true);
        }
    }

    /**
     * Keeps the stage number. Only stageActive drops to false, and it is passed on to loadLevel.
     */
    protected void showRetryEnd() {
        GameScreen.log("retry End..");
        deactivateStage();
    }

    /**
     * Same layout as the other end screens. Confirming goes straight back into the game at the
     * same stage.
     */
    protected void updateRetryEnd() {
        graphics.drawImage(getImage("ui/title"), 0, 0, Graphics.TOP | Graphics.LEFT);
        drawHeader("");
        drawFooter("( DEVAM )");

        drawLine("1 HAK KAYBETTİN", 1);
        drawLine("CİVCİVLERE", 2);
        drawLine("DAHA ÇOK ", 3);
        drawLine("DİKKAT", 4);
        drawLine("ETMELİSİN.", 5);

        if (GameScreen.isLeftSoftHeld() || GameScreen.isRightSoftHeld() || GameScreen.isFireHeld()) {
            GameScreen.clearKeys();
            // setState(..., true) clears only the flag of the state being left (this end screen).
            // The game's flag must be cleared here as well, or the game would continue without
            // reloading the level.
            stateDone[STATE_GAME] = false;
            setState(STATE_GAME, true);
        }
    }

    /**
     * nextStage raises the stage number and clears the game's done flag, so the level loads again
     * on return.
     */
    protected void showNextEnd() {
        GameScreen.log("next End..");
        nextStage();
    }

    protected void updateNextEnd() {
        graphics.drawImage(getImage("ui/title"), 0, 0, Graphics.TOP | Graphics.LEFT);
        drawHeader("");
        drawFooter("( DEVAM )");

        drawLine("BU BÖLÜMDEKİ ", 1);
        drawLine("CİVCİVLERİ", 2);
        drawLine("BAŞARIYLA", 3);
        drawLine("TOPARLADIN. SIRADA", 4);
        drawLine("YENİ BİR BÖLÜM VAR.", 5);

        //restart game state
        if (GameScreen.isLeftSoftHeld() || GameScreen.isRightSoftHeld() || GameScreen.isFireHeld()) {
            GameScreen.clearKeys();
            // Cleared here as in the retry screen, so the level for the new stage number is
            // loaded.
            stateDone[STATE_GAME] = false;
            setState(STATE_GAME, true);
        }
    }

    /**
     * --------------------------- SCORE BOARD AND DESCRIPTION SECTIONS ---------------------------------
     */
    protected void setScore(int score) {
        // Stored score that updateScores checks against the lowest table entry.
        this.score = score;
    }

    /**
     * Nothing to prepare; updateScores does all the work each frame.
     */
    protected void initScores() {
    }

    /**
     * Each frame it either hands over to name entry or draws the table. Name entry sets score back
     * to 0 after storing it, so the following visit shows the table.
     */
    protected void updateScores() {
        // shall we get the players name or show scores?
        if (score > GameScreen.getLowestScore()) {
            // Clearing the scores flag costs nothing here, since initScores is empty.
            setState(STATE_NAME_ENTRY, true);
        } else // show top scorers
        {
            drawBackground();
            drawHeader("EN İYİLER");

            for (int i = 0; i < GameScreen.scoreNames.length; i++) {
                // Row y = i * 10 + 10 + 20, so row 0 sits at y 30 and row 4 at y 70.
                int y = i * MENU_SPACING + MENU_SPACING + 20;
                int x1 = (TEXT_X + 25);
                int x2 = (TEXT_X + 105);

                TextRenderer.drawText(GameScreen.scoreNames[i], x1, y, 0, 0);
                TextRenderer.drawText(String.valueOf(GameScreen.scores[i]), x2, y, 0, TextRenderer.ALIGN_RIGHT);
            }

            drawFooter("( DEVAM )");

            if (GameScreen.isLeftSoftHeld() || GameScreen.isRightSoftHeld() || GameScreen.isFireHeld()) {
                GameScreen.clearKeys();

                //go to menu now
                setState(STATE_MENU, true);
            }
        }
    }

    /*Special name entry for score board ---------------------------------------------------*/
    protected void initNameEntry() {
        enteredName = "";
        nameCursor = 0;
        nameTick = 0;
        blinkPeriod = 8;
    }

    protected void updateNameEntry() {
        // nameTick runs 1 to 11 and then resets to 0 at 12 (8 + 8 / 2). On the single frame where
        // it equals 8, the offered letter is drawn as a space, which makes it blink.
        nameTick++;

        if (nameTick == blinkPeriod + blinkPeriod / 2) {
            nameTick = 0;
        }

        drawBackground();
        drawHeader("EN İYİLER");
        drawFooter("(İSMİNİZİ GİRİNİZ)");

        int x1 = (TEXT_X + 25);
        int x2 = (TEXT_X + 105);

        int i;
        // Rows whose score beats the player's are drawn unchanged. At the first row scoring less
        // than or equal to the player, the name being entered is drawn instead and the loop stops,
        // leaving i at the insertion row.
        for (i = 0; i < GameScreen.scoreNames.length; i++) {
            int y = i * MENU_SPACING + MENU_SPACING + 20;

            // shall we re-place the score according to priority?
            if (score < GameScreen.scores[i]) {
                TextRenderer.drawText(GameScreen.scoreNames[i], x1, y, 0, 0);
                TextRenderer.drawText(String.valueOf(GameScreen.scores[i]), x2, y, 0, TextRenderer.ALIGN_RIGHT);
            } else {
                if (nameTick != blinkPeriod) {
                    TextRenderer.drawText(enteredName + nameLetters[nameCursor] + cursorMarker, x1, y, 0, 0);
                } else {
                    TextRenderer.drawText(enteredName + " " + cursorMarker, x1, y, 0, 0);
                }

                TextRenderer.drawText(String.valueOf(score), x2, y, 0, TextRenderer.ALIGN_RIGHT);
                break;
            }
        }

        // draw below
        for (; i < GameScreen.scoreNames.length - 1; i++) {
            // Entries from the insertion row onward are drawn one row lower. The loop stops one
            // short of the end, so the last entry is not drawn. Example: with 5 rows and insertion
            // at row 2, entries 2 and 3 move to rows 3 and 4, and entry 4 is not drawn.
            int y = i * MENU_SPACING + MENU_SPACING + 20;

            TextRenderer.drawText(GameScreen.scoreNames[i], x1, y + MENU_SPACING, 0, 0);
            TextRenderer.drawText(String.valueOf(GameScreen.scores[i]), x2, y + MENU_SPACING, 0, TextRenderer.ALIGN_RIGHT);
        }

        // handle up / down / left / right / select
        //check if key pressed
        if (GameScreen.isUpHeld()) {
            // Up moves forward through nameLetters, wrapping from 25 to 0; down moves back,
            // wrapping from 0 to 25.
            GameScreen.clearKeys();
            nameCursor++;
            if (nameCursor > 25) {
                nameCursor = 0;
            }
        }
        if (GameScreen.isDownHeld()) {
            GameScreen.clearKeys();
            nameCursor--;
            if (nameCursor < 0) {
                nameCursor = 25;
            }
        }

        // right adds a letter, left deletes one
        if (GameScreen.isRightHeld()) {
            GameScreen.clearKeys();
            // The right key adds a letter only while fewer than 4 are held.
            if (enteredName.length() < 4) {
                enteredName += nameLetters[nameCursor];
            }
        }
        if (GameScreen.isLeftHeld()) {
            GameScreen.clearKeys();
            // The left key removes the last letter; an empty name is left as it is.
            if (enteredName.length() != 0) {
                enteredName = enteredName.substring(0, enteredName.length() - 1);
            }
        }

        //if the name is confirmed
        if (GameScreen.isFireHeld()) {
            //add the current letter to enteredName
            enteredName += nameLetters[nameCursor];
            if (enteredName != "") {
                // The stored name includes the letter just appended, so it can be up to 5
                // characters long.
                GameScreen.addScore(enteredName, score);
            } else {
                GameScreen.addScore("Player", score);
            }

            GameScreen.clearKeys();

            //set score to cleared. it will not be added again
            score = 0;
            // Because score was set to 0 just before this, the scores screen shows the table
            // instead of opening name entry again.
            setState(STATE_SCORES, true);
        }
    }

    /**
     * --------------------------- HELP SECTIONS ---------------------------------
     */
    private void drawHelpText(String str) {
        // Draws str one character at a time with word wrap, starting from the current page's
        // stored offset. When the page fills, it records where the next page starts. Pages are
        // recorded only as they are drawn, so paging forward becomes possible only after the
        // current page has been laid out once.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize));
        graphics.setColor(0, 0, 0);

        char chars[] = new char[str.length()];
        int textxpos = 17, textypos = 30, i, j, wordlength = 0, width = 0, lastSpace = -1;

        for (i = 0; i < str.length(); ++i) {
            chars[i] = str.charAt(i);
        }

        // Start from the offset stored for helpPage. Page 0 always starts at 0, which initHelp
        // stores.
        for (i = Integer.parseInt((String) helpPages.elementAt(helpPage)); i < chars.length; ++i) {
            // Measures the word after lastSpace at a fixed CHAR_ADVANCE per character, up to the
            // next space or the end of the text.
            for (j = lastSpace + 1, wordlength = 0; j < chars.length && chars[j] != ' '; ++j) {
                wordlength += TextRenderer.CHAR_ADVANCE;
            }

            // The word fits: its characters and the following space are drawn. lastSpace is
            // updated and the outer ++i moves past the space.
            if (textxpos + wordlength <= maxLineWidth) {
                for (; i < chars.length; ++i) {
                    TextRenderer.drawText(String.valueOf(chars[i]), textxpos, textypos, 0, 0);

                    textxpos += TextRenderer.CHAR_ADVANCE;

                    if (chars[i] == ' ') {
                        lastSpace = i;
                        break;
                    }
                }
                continue;
            }

            // for loop correction
            i = lastSpace;
            lastSpace = 0;

            textypos += 8;
            textxpos = 17;

            // Page full. The next page starts at the character after the space (i + 1). It is
            // added only if it lies past the last recorded offset, so redrawing the same page
            // every frame adds no duplicates.
            if (textypos > 30 + maxScrollHeight) {
                if (i > Integer.parseInt((String) helpPages.lastElement())) {
                    helpPages.addElement(String.valueOf(i + 1));
                }

                break;
            }
        }

        // Footer marks show which way paging is possible. With only one page, the first branch
        // applies.
        if (helpPage == 0) {
            drawFooter("  )");
        } else if (helpPage == helpPages.size() - 1) {
            drawFooter("(  ");
        } else {
            drawFooter("(  )");
        }
    }

    /**
     * Returns to page 0, with only offset 0 known.
     */
    protected void initHelp() {
        helpPage = 0;
        helpPages.removeAllElements();
        helpPages.addElement(String.valueOf(helpPage));
    }

    /**
     * Up and left go back a page; down and right go forward, but only to pages whose start offset
     * is already recorded.
     */
    protected void updateHelp() {
        drawBackground();
        drawHeader("YARDIM");
        drawHelpText(helpText);

        // scroll up/down and take to menu
        if (GameScreen.isUpHeld()) {
            GameScreen.clearKeys();
            if (helpPage > 0) {
                --helpPage;
            }
        }
        if (GameScreen.isDownHeld()) {
            GameScreen.clearKeys();
            if (helpPage < helpPages.size() - 1) {
                ++helpPage;
            }
        }

        if (GameScreen.isRightHeld()) {
            GameScreen.clearKeys();
            if (helpPage < helpPages.size() - 1) {
                ++helpPage;
            }
        }

        if (GameScreen.isLeftHeld()) {
            GameScreen.clearKeys();
            if (helpPage > 0) {
                --helpPage;
            }
        }

        // exit to menu
        if (GameScreen.isRightSoftHeld() || GameScreen.isFireHeld() || GameScreen.isLeftSoftHeld()) {
            GameScreen.clearKeys();
            setState(STATE_MENU, true);
        }
    }

    /**
     * --------------------------- GAME SECTIONS ---------------------------------
     */
    protected void resetStage() {
        // Clearing the game's done flag makes the next entry into the game load the level for
        // stage 1.
        stateDone[STATE_GAME] = false;
        stage = 1;
        stageActive = true;
    }

    /*Advance to the next stage*/
    protected void nextStage() {
        // The stage goes up by one, and the cleared flag reloads the game on its next entry.
        stage++;
        stateDone[STATE_GAME] = false;
        stageActive = false;
    }

    /*Mark the current stage as no longer fresh*/
    protected void deactivateStage() {
        // Leaves the game's done flag alone; the retry end screen clears it before going back into
        // the game.
        stageActive = false;
    }

    /*Start the game scene for the current stage*/
    protected void drawGame() {
        // Runs only on the first frame of the game state. It loads the level for the current stage
        // number and stageActive.
        scene.loadLevel(stage, stageActive);
    }

    protected void updateGame() {
        // Maps runFrame's result to the next state. A result of 1 opens the options and keeps the
        // game flag, so the game can resume. Results 2 to 5 clear the scene selection and go to
        // the next, retry, good or bad end screen. Any other value keeps playing.
        switch (scene.runFrame()) {
            // menu action
            case 1:
                setState(STATE_OPTIONS, false);
                break;

            case 3:
                scene.clearSelection();
                setState(STATE_RETRY_END, true);
                break;

            case 4:
                scene.clearSelection();
                setState(STATE_GOOD_END, true);
                break;

            case 5:
                scene.clearSelection();
                setState(STATE_BAD_END, true);
                break;

            case 2:
                scene.clearSelection();
                setState(STATE_NEXT_END, true);
                break;
        }
    }

    /**
     * --------------------------- MENU SECTIONS ---------------------------------
     */
    protected void initMenu() {
        // Copies soundLabel into slot 1, so the label matches a sound change made in the options.
        GameScreen.log("menu init!!!!!!!!!!!1");

        GameScreen.log("HERE 0002 ");

        // update sound label
        mainMenuItems[soundMenuIndex] = soundLabel;
    }

    /*global menu*/
    protected void updateMenu() {
        // clear screen
        drawBackground();

        // move cursor
        if (GameScreen.isLeftHeld() || GameScreen.isUpHeld()) {
            // The cursor wraps: left or up from 0 goes to the last item, and right or down from
            // the last goes to 0. Because of the else-if, only one direction is handled per frame.
            GameScreen.clearKeys();

            if (mainMenuCursor > 0) {
                --mainMenuCursor;
            } else {
                mainMenuCursor = mainMenuItems.length - 1;
            }
            GameScreen.playSound("click1", 1);
        } else if (GameScreen.isRightHeld() || GameScreen.isDownHeld()) {
            GameScreen.clearKeys();

            if (mainMenuCursor < mainMenuItems.length - 1) {
                ++mainMenuCursor;
            } else {
                mainMenuCursor = 0;
            }
            GameScreen.playSound("click1", 1);
        }

        // select
        if (GameScreen.isFireHeld() || GameScreen.isLeftSoftHeld()) {
            GameScreen.clearKeys();

            // click sound
            if (mainMenuCursor != soundMenuIndex) {
                GameScreen.playSound("click2", 1);
            }

            // move to next action
            switch (mainMenuCursor) {
                case 0: {
                    // new game
                    resetStage();
                    // resetStage runs first, so the game loads stage 1 fresh.
                    setState(STATE_GAME, true);
                    break;
                }
                case 1: {
                    // toggle sound
                    toggleSound();

                    // update sound label
                    mainMenuItems[soundMenuIndex] = soundLabel;
                    break;
                }
                case 2: {
                    // show help
                    setState(STATE_HELP, true);
                    break;
                }
                case 3: {
                    // show top scores
                    setState(STATE_SCORES, true);
                    break;
                }
                case 4:
                    // exit
                    GameScreen.shutdown();
                    break;
            }
        }

        // background
        graphics.drawImage(getImage("ui/title"), 0, 0, Graphics.TOP | Graphics.LEFT);

        // menu items
        TextRenderer.drawText(mainMenuItems[mainMenuCursor], GameScreen.screenWidth / 2 - 7, GameScreen.screenHeight - TEXT_Y, 0, TextRenderer.ALIGN_HCENTER | TextRenderer.ALIGN_VCENTER);

        // clean back the images
        if (state == STATE_GAME) {
            // Reached only on the frame where new game was picked, since that choice sets state to
            // STATE_GAME above.
            GameScreen.resetImages();
        }
    }

    /**
     * ---------------------------------------------------- VISUAL METHODS ---------------------------------------------------
     */
    protected void drawPanel(int x, int y) {
        // solid color panel
        graphics.setColor(100, 200, 100);
        // A fixed 100x100 fill; drawHeader places it at (15, 10).
        graphics.fillRect(x, y, 100, 100);
    }

    protected void drawHeader(String text) {
        int panelLeft = 15;
        int panelTop = 10;
        drawPanel(panelLeft, panelTop);

        // The header text is centred across the screen width at y 20.
        int centerX = (GameScreen.screenWidth / 2);
        int headerY = 20;
        TextRenderer.drawText(text, centerX, headerY, 0, TextRenderer.ALIGN_HCENTER);
    }

    protected void drawFooter(String text) {
        int bottomY = 100;
        // The footer sits at a fixed y of 89 whatever the screen height is.
        int footerY = bottomY - 11;
        int centerX = GameScreen.screenWidth / 2;
        TextRenderer.drawText(text, centerX, footerY, 0, TextRenderer.ALIGN_HCENTER);
    }

    protected void drawLine(String text, int lineIndex) {
        int textX = 18;
        int textY = (SCREEN_MARGIN - 2) + lineIndex * (LINE_HEIGHT / 3);
        TextRenderer.drawText(text, textX, textY, 0, 0);
    }

    /**
     * --------------------------- OPTIONS SECTIONS ---------------------------------
     */
    protected void initOptions() {
        // The cursor starts on the first item each time options are entered, because leaving with
        // setState(..., true) clears this state's flag.
        optionsCursor = 0;

        // update sound label
        optionsItems[optionsSoundIndex] = soundLabel;
    }

    protected void updateOptions() {
        // move cursor
        if (GameScreen.isLeftHeld() || GameScreen.isUpHeld()) {
            // Wraps the same way as the main menu cursor.
            GameScreen.clearKeys();

            if (optionsCursor > 0) {
                --optionsCursor;
            } else {
                optionsCursor = optionsItems.length - 1;
            }
            GameScreen.playSound("click1", 1);
        } else if (GameScreen.isRightHeld() || GameScreen.isDownHeld()) {
            GameScreen.clearKeys();

            if (optionsCursor < optionsItems.length - 1) {
                ++optionsCursor;
            } else {
                optionsCursor = 0;
            }
            GameScreen.playSound("click1", 1);
        }

        // select
        if (GameScreen.isFireHeld() || GameScreen.isLeftSoftHeld()) {
            GameScreen.clearKeys();

            // click sound
            if (optionsCursor != optionsSoundIndex) {
                GameScreen.playSound("click2", 1);
            }

            switch (optionsCursor) {
                case 0: // return to game
                    // Keeps the game's done flag, so the running level continues without
                    // reloading.
                    setState(STATE_GAME, true);
                    break;
                case 1: // start new
                    resetStage();
                    setState(STATE_GAME, true);
                    break;
                case 2: { // sound <on/off>
                    toggleSound();

                    // update sound label
                    optionsItems[optionsSoundIndex] = soundLabel;
                    break;
                }
                case 3: // return to menu
                    // Clears the scene selection before going back to the menu, as updateGame does
                    // before each end screen.
                    scene.clearSelection();
                    setState(STATE_MENU, true);
                    break;
            }
        }

        drawHeader("SEÇENEKLER");

        // items
        {
            // Items are drawn at x 38, with rows at y 50, 65, 80 and 95.
            int textX = 28 + MENU_SPACING;
            int textY = 50;
            int lineSpacing = LINE_HEIGHT / 2;
            for (int i = 0; i < optionsItems.length; ++i) {
                int lineY = textY + i * lineSpacing;
                TextRenderer.drawText(optionsItems[i], textX, lineY, 0, TEXT_ANCHOR);
                String lineText = optionsItems[i];
                if (i == optionsCursor) {
                    // The cursor mark is drawn 9 px left of the selected item and CHAR_STEP (2) px
                    // above it.
                    int cursorX = textX - 9;
                    int cursorY = lineY - CHAR_STEP;
                    TextRenderer.drawText(": ", cursorX, cursorY, 0, TEXT_ANCHOR);
                    TextRenderer.drawText(lineText, textX, lineY, 0, TEXT_ANCHOR);
                } else {
                    TextRenderer.drawText(lineText, textX, lineY, 0, TEXT_ANCHOR);
                }
            }
        }
    }
}
