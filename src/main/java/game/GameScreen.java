/*
 * Shared base for the game's full-screen canvas: static state for input, images, sounds, persisted
 * scores and settings, plus a repaint loop. run repaints about every 180 ms, and paint passes the
 * Graphics to the subclass's drawFrame once init has set initialized. keyPressed and keyReleased
 * keep one bit per held key in keyState, which the isXHeld tests read. Images live in a ten-slot
 * cache that getImage fills on demand from the resource folder. Scores and settings round-trip
 * through the record stores "hs" and "s". setMidlet must run before init so that paint clips to
 * the real screen size.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Subclasses supply onInit, onPause and drawFrame. Every field is static, so all instances share
 * one screen size, key state, image cache and score table.
 */
public abstract class GameScreen extends FullCanvas implements Runnable {
    public static boolean muted = false;
    protected static boolean loggingEnabled = true;
    public static MidletBase midlet = null;
    /**
     * Set by hideNotify and cleared by showNotify; init also clears it once setup is done.
     */
    public static boolean hidden = true;//arkaplandamı
    /**
     * paint draws nothing until init sets this, which happens only after onInit has run.
     */
    public static boolean initialized = false;//ilk açılış
    public static Thread loopThread = null;
    /**
     * Target length of one pass of the loop in run; 180 ms gives about five and a half frames per
     * second.
     */
    public static final int frameTimeMs = 180;//jfa anma hızı
    /**
     * Seed for nextRandom, taken from the clock at class load. The remainder is below
     * Integer.MAX_VALUE, so the cast to int keeps the value intact.
     */
    public static int randomSeed = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    /**
     * Set by paint on each frame. drawFrame and TextRenderer draw through it, so they only work
     * while paint is running.
     */
    public static Graphics graphics = null;
    public static int screenWidth = 0;//ekran genişliği
    public static int screenHeight = 0;//ekran yüksekliği

    public static final int tileSize = 20;//blok genişliği
    public static final int spriteSize = 17;//jfa genişliği
    public static final int boxSize = 24;

    public static int cameraX = 0;
    public static int cameraY = 0;
    public static final int maxCount = 10;
    /**
     * images and imageNames are parallel arrays: slot i holds a picture and the name it was loaded
     * under. A null image marks a free slot.
     */
    public static Image[] images;//sprite image
    public static String[] imageNames;//imageNames
    public static final int maxImages = 10;//max image dizisi
    /**
     * sounds and soundNames are parallel slots that playSound searches by name.
     */
    public static Sound[] sounds = new Sound[10];
    public static String[] soundNames = new String[10];
    /**
     * One value per setting, indexed by the SETTING_ constants. loadSettings stores each value as
     * a single byte, so only values from -128 to 127 survive a save.
     */
    public static int[] settings = {1, 1, 1, 0, 0, 0, 0};
    public static final int SETTING_SOUND = 0;//soundAyar
    public static final int SETTING_MUSIC = 1;//muziğyAyar
    public static final int SETTING_VIBRATION = 2;//titreşimAyar
    public static final int SETTING_LANGUAGE = 6;
    public static String playerName = "Oyuncu";
    /**
     * scoreNames and scores are parallel arrays that addScore keeps in descending score order, so
     * index 0 holds the best entry.
     */
    public static String[] scoreNames = {"ALPHA", "BRAVO", "CHARLY", "DELTA", "ECHO"};
    public static int[] scores = {10000, 5000, 2500, 1250, 625};
    /**
     * One bit per key, set by keyPressed and cleared by keyReleased, so several keys can be down
     * at once. The KEY_ masks below are distinct powers of two.
     */
    public static int keyState = 0;//tuşBasma
    public static final int KEY_UP = 1;//yukarı
    public static final int KEY_DOWN = 2;//aşağı
    public static final int KEY_LEFT = 4;//sol
    public static final int KEY_RIGHT = 8;//sağ
    public static final int KEY_FIRE = 16;
    public static final int KEY_GAME_A = 32;
    public static final int KEY_GAME_B = 64;
    public static final int KEY_GAME_C = 128;
    public static final int KEY_GAME_D = 256;
    public static final int KEY_0 = 512;
    public static final int KEY_1 = 1024;
    public static final int KEY_2 = 2048;
    public static final int KEY_3 = 4096;
    public static final int KEY_4 = 8192;
    public static final int KEY_5 = 16384;
    public static final int KEY_6 = 32768;
    public static final int KEY_7 = 65536;
    public static final int KEY_8 = 131072;
    public static final int KEY_9 = 262144;
    public static final int KEY_STAR = 524288;
    public static final int KEY_POUND = 1048576;
    public static final int KEY_LEFT_SOFT = 2097152;
    public static final int KEY_RIGHT_SOFT = 4194304;
    public static final int KEY_CENTER_SOFT = 8388608;

    /**
     * Called by init after scores and settings are loaded and before any drawing starts.
     */
    protected abstract void onInit();
    /**
     * Called from hideNotify when the canvas leaves the screen.
     */
    protected abstract void onPause();
    /**
     * Called from paint, with graphics already set and clipped to the full screen.
     */
    protected abstract void drawFrame();

    //random
    protected int nextRandom() {
        // Linear congruential step reduced modulo 65536, so after this line the seed's magnitude
        // is below 65536 and the result lies in 0..6553; Math.abs covers a negative seed. Example:
        // a seed of 1 becomes 10422, which is returned as 1042.
        randomSeed = (randomSeed * 10421 + 1) % 65536;
        return Math.abs(randomSeed / 10);
    }

    //random
    public int randomInt(int bound) {
        // bound must be positive; a zero bound throws ArithmeticException. Example: a raw value of
        // 1042 with bound 6 gives 4. Results never exceed 6553, whatever the bound.
        return nextRandom() % bound;
    }

    //kaydet, true ise yeni kayıtlar ekle
    protected static boolean saveScores(boolean createRecords) {
        // Writes one record per score entry at ids 1..n and the player name at id n+1, each with a
        // fixed width so loadScores can read it back. With createRecords true the records are
        // appended, as needed for an empty store; with false it overwrites ids that must already
        // exist. Any failure returns false.
        try {
            int index;
            for (index = 0; index < scoreNames.length; ++index) {
                int padding;
                int charIndex;
                // Names are forced to exactly 6 chars because loadScores reads exactly 6. For
                // example, "ECHO" becomes "ECHO  " and "CHARLY7" becomes "CHARLY".
                if (scoreNames[index].length() < 6) {
                    padding = 6 - scoreNames[index].length();

                    for (charIndex = 0; charIndex < padding; ++charIndex) {
                        scoreNames[index] = scoreNames[index] + " ";
                    }
                } else if (scoreNames[index].length() > 6) {
                    String truncated = "";

                    for (charIndex = 0; charIndex < 6; ++charIndex) {
                        truncated = truncated + scoreNames[index].charAt(charIndex);
                    }

                    scoreNames[index] = truncated;
                }
            }

            RecordStore store = RecordStore.openRecordStore("hs", true);

            ByteArrayOutputStream byteStream;
            DataOutputStream dataStream;
            byte[] data;
            for (index = 0; index < scoreNames.length; ++index) {
                byteStream = new ByteArrayOutputStream();
                dataStream = new DataOutputStream(byteStream);
                // writeChars stores 2 bytes per char, so each record holds 12 bytes of name
                // followed by a 4-byte int.
                dataStream.writeChars(scoreNames[index]);
                dataStream.writeInt(scores[index]);
                data = byteStream.toByteArray();
                if (createRecords) {
                    store.addRecord(data, 0, data.length);
                } else {
                    // Record ids start at 1, hence index + 1.
                    store.setRecord(index + 1, data, 0, data.length);
                }

                byteStream.close();
                dataStream.close();
            }

            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            // playerName is padded or cut to the 6 chars that loadScores reads back.
            dataStream.writeChars((playerName + "      ").substring(0, 6));
            data = byteStream.toByteArray();
            if (createRecords) {
                store.addRecord(data, 0, data.length);
            } else {
                // The name record comes right after the score records, at id scoreNames.length +
                // 1.
                store.setRecord(scoreNames.length + 1, data, 0, data.length);
            }

            byteStream.close();
            dataStream.close();
            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    //skorları yükle
    public static boolean loadScores() {
        try {
            // An empty store is first seeded from the in-memory defaults. Otherwise records are
            // read in the same order and widths that saveScores wrote them, and a missing or short
            // record ends in the catch and returns false.
            RecordStore store = RecordStore.openRecordStore("hs", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return saveScores(true);
            } else {
                ByteArrayInputStream byteStream;
                DataInputStream dataStream;
                byte[] record;
                for (int index = 0; index < scoreNames.length; ++index) {
                    record = store.getRecord(index + 1);
                    byteStream = new ByteArrayInputStream(record);
                    dataStream = new DataInputStream(byteStream);
                    // Names read back keep their padding spaces, for example "ECHO  ".
                    scoreNames[index] = "";

                    for (int charIndex = 0; charIndex < 6; ++charIndex) {
                        scoreNames[index] += dataStream.readChar();
                    }

                    scores[index] = dataStream.readInt();
                    byteStream.close();
                    dataStream.close();
                }

                record = store.getRecord(scoreNames.length + 1);
                byteStream = new ByteArrayInputStream(record);
                dataStream = new DataInputStream(byteStream);
                playerName = "";

                for (int charIndex = 0; charIndex < 6; ++charIndex) {
                    playerName += dataStream.readChar();
                }

                byteStream.close();
                dataStream.close();
                store.closeRecordStore();
                return true;
            }
        } catch (Exception error) {
            return false;
        }
    }

    public static int getLowestScore() {
        // The last entry is the smallest because addScore keeps the table in descending order.
        return scores[scores.length - 1];
    }

    //yeni veri yazsın
    public static boolean addScore(String name, int score) {
        // Builds a new table with the entry inserted, shifting lower entries down one slot and
        // dropping the last one. It then copies the table back over the shared arrays and saves it
        // by overwriting the existing records.
        int copyIndex = 0;
        int[] newScores = new int[scores.length];
        String[] newNames = new String[scoreNames.length];

        int position;
       
        // Stops at the first stored score below the new one, so a tie ranks after existing equal
        // scores. Example: inserting 3000 into 10000, 5000, 2500, 1250, 625 stops at 2 and yields
        // 10000, 5000, 3000, 2500, 1250.
        for (position = 0; position < scores.length && score <= scores[position]; ++position) {
        }

        for (copyIndex = 0; copyIndex < position; ++copyIndex) {
            newScores[copyIndex] = scores[copyIndex];
            newNames[copyIndex] = scoreNames[copyIndex];
        }

        newScores[position] = score;
        newNames[position] = name;

       
        for (copyIndex = position + 1; copyIndex < newScores.length; ++copyIndex) {
            newScores[copyIndex] = scores[copyIndex - 1];
            newNames[copyIndex] = scoreNames[copyIndex - 1];
        }

        System.arraycopy(newNames, 0, scoreNames, 0, scoreNames.length);
        System.arraycopy(newScores, 0, scores, 0, scores.length);
        // The new name also becomes playerName; saveScores pads or cuts both to 6 chars.
        playerName = name;
        return saveScores(false);
    }

    //ayarları getir
    protected static boolean loadSettings() {
        // Store "s" holds one single-byte record per setting at ids 1..settings.length. When the
        // store is empty it is filled from the current defaults; otherwise the array is
        // overwritten from it.
        try {
            RecordStore store = RecordStore.openRecordStore("s", true);
            int index;
            if (store.getNumRecords() == 0) {
                
                for (index = 0; index < settings.length; ++index) {
                    byte[] data = new byte[]{(byte) settings[index]};
                    store.addRecord(data, 0, data.length);
                }
            } else {
                for (index = 0; index < settings.length; ++index) {
                    byte[] record = store.getRecord(index + 1);
                    // The byte is sign-extended, so a stored 200 reads back as -56.
                    settings[index] = record[0];
                }
            }

            store.closeRecordStore();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    //ayar kaydet
    public static boolean setSetting(int index, int value) {
        // loadSettings runs first so the store surely holds a record for each setting before
        // setRecord overwrites one; this also refreshes the other settings from storage. An index
        // outside the array throws inside the try, and the method returns false.
        if (loadSettings()) {
            try {
                settings[index] = value;
                byte[] data = new byte[]{(byte) value};
                RecordStore store = RecordStore.openRecordStore("s", true);
                store.setRecord(index + 1, data, 0, data.length);
                store.closeRecordStore();
                return true;
            } catch (Exception error) {
                return false;
            }
        } else {
            return false;
        }
    }

    //state değiştir
    public void setMidlet(MidletBase midlet) {
        // Also caches the canvas size, which paint uses as its clip, so this must be called before
        // the first frame.
        GameScreen.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    //init
    public void init() {
        // Order matters. Caches are reset and stored data loaded before onInit so the subclass
        // sees them, and initialized is set last so paint starts drawing only after onInit is
        // done.
        initImageCache();
        clearSounds();
        loadScores();
        loadSettings();
        onInit();
        initialized = true;
        hidden = false;
    }

    /**
     * Endless loop. serviceRepaints blocks until paint returns, so delay is the time spent
     * drawing, and the thread sleeps for the rest of the 180 ms. Example: a 40 ms frame sleeps 140
     * ms, while a frame over 180 ms goes straight on.
     */
    public void run() {
        // game loop
        while (true) {
            // draw game
            long time = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long delay = System.currentTimeMillis() - time;
            if (delay < frameTimeMs) {
                try {
                    synchronized (this) {
                        Thread.sleep(frameTimeMs - delay);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    //ekranı çiz
    protected void paint(Graphics g) {
        if (initialized) {
            // Keeps the Graphics for drawFrame and TextRenderer, and resets the clip so that a
            // clip left over from earlier drawing does not hide this frame.
            graphics = g;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawFrame();
        }
    }

    /**
     * Clears the thread reference, requests a collection, then has the midlet quit.
     */
    public static void shutdown() {
        loopThread = null;
        collectGarbage();
        midlet.quit();
    }

    //ekran gizlendi
    protected void hideNotify() {
        // Marks the canvas hidden and lets the subclass pause.
        hidden = true;
        onPause();
    }

    //ekran tekrar gösterildi
    protected void showNotify() {
        // Only clears hidden; onInit is not run again.
        hidden = false;
    }

    //tuşa basıldı
    protected void keyPressed(int keyCode) {
        // Two independent passes. First the raw code sets a bit for the soft keys and for '#', '*'
        // and '0'..'9' (codes 35, 42, 48..57). Then getGameAction maps the same code to a
        // direction or action bit, so a key the device binds to both, such as a digit bound to UP,
        // sets two bits.
        switch (keyCode) {
            case -7:
                keyState |= KEY_RIGHT_SOFT;
                break;
            case -6:
                keyState |= KEY_LEFT_SOFT;
                break;
            case -5:
                keyState |= KEY_CENTER_SOFT;
                break;
            case 35:
                keyState |= KEY_POUND;
                break;
            case 42:
                keyState |= KEY_STAR;
                break;
            case 48:
                keyState |= KEY_0;
                break;
            case 49:
                keyState |= KEY_1;
                break;
            case 50:
                keyState |= KEY_2;
                break;
            case 51:
                keyState |= KEY_3;
                break;
            case 52:
                keyState |= KEY_4;
                break;
            case 53:
                keyState |= KEY_5;
                break;
            case 54:
                keyState |= KEY_6;
                break;
            case 55:
                keyState |= KEY_7;
                break;
            case 56:
                keyState |= KEY_8;
                break;
            case 57:
                keyState |= KEY_9;
                break;
        }
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                keyState |= KEY_UP;
                break;
            case LEFT:
                keyState |= KEY_LEFT;
                break;
            case RIGHT:
                keyState |= KEY_RIGHT;
                break;
            case DOWN:
                keyState |= KEY_DOWN;
                break;
            case FIRE:
                keyState |= KEY_FIRE;
                break;
            case GAME_A:
                keyState |= KEY_GAME_A;
                break;
            case GAME_B:
                keyState |= KEY_GAME_B;
                break;
            case GAME_C:
                keyState |= KEY_GAME_C;
                break;
            case GAME_D:
                keyState |= KEY_GAME_D;
        }

    }

    //tuş bırakıldı
    protected void keyReleased(int keyCode) {
        // Mirrors keyPressed, clearing the same bits so the held-state tests turn false.
        switch (keyCode) {
            case -7:
                keyState &= ~KEY_RIGHT_SOFT;
                break;
            case -6:
                keyState &= ~KEY_LEFT_SOFT;
                break;
            case -5:
                keyState &= ~KEY_CENTER_SOFT;
                break;
            case 35:
                keyState &= ~KEY_POUND;
                break;
            case 42:
                keyState &= ~KEY_STAR;
                break;
            case 48:
                keyState &= ~KEY_0;
                break;
            case 49:
                keyState &= ~KEY_1;
                break;
            case 50:
                keyState &= ~KEY_2;
                break;
            case 51:
                keyState &= ~KEY_3;
                break;
            case 52:
                keyState &= ~KEY_4;
                break;
            case 53:
                keyState &= ~KEY_5;
                break;
            case 54:
                keyState &= ~KEY_6;
                break;
            case 55:
                keyState &= ~KEY_7;
                break;
            case 56:
                keyState &= ~KEY_8;
                break;
            case 57:
                keyState &= ~KEY_9;
                break;
        }
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                keyState &= ~KEY_UP;
                break;
            case LEFT:
                keyState &= ~KEY_LEFT;
                break;
            case RIGHT:
                keyState &= ~KEY_RIGHT;
                break;
            case DOWN:
                keyState &= ~KEY_DOWN;
                break;
            case FIRE:
                keyState &= ~KEY_FIRE;
                break;
            case GAME_A:
                keyState &= ~KEY_GAME_A;
                break;
            case GAME_B:
                keyState &= ~KEY_GAME_B;
                break;
            case GAME_C:
                keyState &= ~KEY_GAME_C;
                break;
            case GAME_D:
                keyState &= ~KEY_GAME_D;
        }

    }

    //sesleri temizle
    protected static void clearSounds() {
        // Empties every slot; playSound skips slots whose name is null.
        for (int i = 0; i < sounds.length; ++i) {
            sounds[i] = null;
            soundNames[i] = null;
        }

    }

    //ses çal
    public static void playSound(String name, int loops) {
        try {
            // Plays only while the sound setting is above zero. The first slot whose name matches
            // plays with the given loop count; an unknown name plays nothing, and any exception
            // from play is swallowed.
            if (settings[SETTING_SOUND] > 0) {
                for (int index = 0; index < soundNames.length; ++index) {
                    if (soundNames[index] != null && soundNames[index].compareTo(name) == 0) {
                        sounds[index].play(loops);
                        return;
                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    //imageleri boşalt
    protected static void initImageCache() {
        // Replaces both arrays with maxImages empty slots. This must run before loadImage or
        // getImage, which index these arrays.
        images = new Image[maxImages];
        imageNames = new String[maxImages];

        for (int i = 0; i < maxImages; ++i) {
            images[i] = null;
            imageNames[i] = null;
        }

    }

    //imageregistration
    public static void loadImage(String name) {
        int index;
        // Does nothing if the name is already cached. Otherwise the image goes into the first free
        // slot, loaded from "/game/res/img/<name>.png"; for example, "ui/font" is read from
        // /game/res/img/ui/font.png. A failed load only logs and leaves the slot free, and a full
        // cache calls reportError.
        for (index = 0; index < maxImages; ++index) {
            if (images[index] != null && imageNames[index].compareTo(name) == 0) {
                return;
            }
        }

        for (index = 0; index < maxImages && images[index] != null; ++index) {
        }

        if (index < maxImages) {
            try {
                images[index] = Image.createImage("/game/res/img/" + name + ".png");
                imageNames[index] = name;
                log("imageLoading: " + name);
            } catch (Exception error) {
                logException(error);
                log("imageLoading: " + name + " -> Problem..)");
            }
        } else if (index == maxImages) {
            reportError("maximum number of bitmaps reached");
        }

    }

    //imagedereferencing
    public static void resetImages() {
        // Drops every cached image so the garbage collector can reclaim it, logging free memory
        // before and after. Names become "" rather than null, which lookups tolerate because they
        // test the image first.
        log("Mem before:" + Runtime.getRuntime().freeMemory());

        for (int i = 0; i < maxImages; ++i) {
            images[i] = null;
            imageNames[i] = "";
        }

        collectGarbage();
        log("Mem after:" + Runtime.getRuntime().freeMemory());
    }

    //image getir
    public static Image getImage(String name) {
        // Linear search by name; a miss calls loadImage before the second search below.
        for (int index = 0; index < maxImages; ++index) {
            if (images[index] != null && imageNames[index].compareTo(name) == 0) {
                return images[index];
            }
        }

        log("Image not found.. trying to create...");
        loadImage(name);

        try {
            // Looks once more after loading; a file that is missing or a full cache gives null.
            for (int index = 0; index < maxImages; ++index) {
                if (images[index] != null && imageNames[index].compareTo(name) == 0) {
                    return images[index];
                }
            }
            return null;
        } catch (Exception error) {
            return null;
        }
    }

    //memory temizleme
    public static void collectGarbage() {
        try {
            // System.gc is only a request; the runtime need not collect at once.
            System.gc();
        } catch (Exception error) {
            logException(error);
        }

    }

    public static void log(String message) {
        // Prints only while loggingEnabled is true.
        if (loggingEnabled) {
            System.out.println(message);
        }

    }

    public static void logException(Exception ex) {
        if (loggingEnabled) {
            // Prints, for example, "[Exception: java.lang.Exception: boom] boom", since toString
            // already includes the message.
            System.out.println("[Exception: " + ex.toString() + "] " + ex.getMessage());
        }

    }

    //hatayı göster
    public static void reportError(String message) {
        try {
            // Throws and catches its own exception only to send the message through logException's
            // format.
            throw new Exception(message);
        } catch (Exception error) {
            logException(error);
        }
    }

    public static void clearKeys() {
        // Drops every held bit at once, so no key reads as held until it is pressed again.
        keyState = 0;
    }

    //yukarı basıldı mı
    public static boolean isUpHeld() {
        // Each test masks one bit; > 0 is enough because all key masks lie below the sign bit.
        return (keyState & KEY_UP) > 0;
    }

    //aşağı basıldı mı
    public static boolean isDownHeld() {
        return (keyState & KEY_DOWN) > 0;
    }

    //sola basıldı mı
    public static boolean isLeftHeld() {
        return (keyState & KEY_LEFT) > 0;
    }

    //sağa basıldı mı
    public static boolean isRightHeld() {
        return (keyState & KEY_RIGHT) > 0;
    }

    //fire tuşuna basıldı mı
    public static boolean isFireHeld() {
        return (keyState & KEY_FIRE) > 0;
    }

    //sol soft tuşa basıldı mı
    public static boolean isLeftSoftHeld() {
        return (keyState & KEY_LEFT_SOFT) > 0;
    }

    //sağ soft tuşa basıldı mı
    public static boolean isRightSoftHeld() {
        return (keyState & KEY_RIGHT_SOFT) > 0;
    }
}
