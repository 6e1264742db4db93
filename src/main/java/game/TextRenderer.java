/*
 * Draws text from a bitmap font image in which each character of charset occupies one
 * CHAR_WIDTH-pixel column, in charset order, and each color occupies one CHAR_HEIGHT-pixel row.
 * drawText positions the string from its anchor bits. For each known character it clips to one
 * cell and draws the whole font image shifted so that character's glyph falls inside the clip. It
 * draws through GameScreen.graphics, so it is meant to run inside paint.
 */
package game;

import javax.microedition.lcdui.Image;

public class TextRenderer {
    public static final int CHAR_WIDTH = 5;//width
    public static final int CHAR_ADVANCE = 5;//spesifik ilerleme
    public static final int CHAR_HEIGHT = 13;//yükseklik
    public static final int ALIGN_TOP = 0;//üsthiza
    public static final int ALIGN_LEFT = 0;//soldahiza
    public static final int ALIGN_RIGHT = 1;//sağdahizalama
    public static final int ALIGN_BOTTOM = 2;//altahiza
    public static final int ALIGN_HCENTER = 4;//yataymerkezi ayarla
    public static final int ALIGN_VCENTER = 8;//dikey merkez
    public static final int ALIGN_VBOTTOM = 12;//aşağıda hiza
    public static final int ANCHOR_NONE = 0;
    public static final int ANCHOR_RIGHT = 1;
    public static final int ANCHOR_BOTTOM = 2;
    public static final String charset = "ABCÇDEFGĞHIİJKLMNOÖPQRSŞTUÜWVXYZ0123456789/:.|() ";
    /**
     * Loaded when the class is first used, so GameScreen.initImageCache must already have run.
     */
    public static Image fontImage = GameScreen.getImage("ui/font");//yazı font

    //textdrawer
    public static void drawText(String text, int x, int y, int color, int anchor) {
        int length = text.length();
        // color picks the font row; for example, color 2 shifts the image up by 26 px.
        int rowOffset = color * CHAR_HEIGHT;
        // ALIGN_RIGHT moves the start left by (length + 1) cells and ALIGN_HCENTER by half that.
        // For example, "ABC" centred at x 100 starts at 90.
        if ((anchor & ALIGN_RIGHT) > 0) {
            x -= (length + 1) * CHAR_WIDTH;
        } else if ((anchor & ALIGN_HCENTER) > 0) {
            x -= (length + 1) * CHAR_WIDTH / 2;
        }

        // ANCHOR_BOTTOM lifts the text by a full cell height, and ALIGN_VCENTER by 6 px (13 / 2 in
        // integer division).
        if ((anchor & ANCHOR_BOTTOM) > 0) {
            y -= CHAR_HEIGHT;
        } else if ((anchor & ALIGN_VCENTER) > 0) {
            y -= CHAR_HEIGHT / 2;
        }
        // Uppercased because charset holds only capitals, digits and a few symbols.
        String s = text.toUpperCase();

        for (int i = 0; i < length; i++) {
            // Column index in the font. 'C' is 2, so the image is drawn 10 px to the left and its
            // third column shows through the clip. A character not in charset gives -1 and is
            // skipped without advancing x.
            int charX = charset.indexOf(s.charAt(i));//character
            int charWidth = CHAR_WIDTH;

            if (i < length - 1) {
                if (s.charAt(i + 1) == ' ')//karakter boşluk mu
                {
                    charWidth = CHAR_WIDTH;
                }
            } else {
                charWidth = CHAR_WIDTH;//son karakter
            }
            if (charX >= 0) {
                GameScreen.graphics.setClip(x, y, charWidth, CHAR_HEIGHT);//karaket genişliği
                GameScreen.graphics.drawImage(fontImage, x - charX * CHAR_WIDTH, y - rowOffset, 0);
                x += CHAR_ADVANCE;//karakter uzaklık
            }
        }
        //cliği tekrar ayarla
        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
}
