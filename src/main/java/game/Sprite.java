/*
 * Holds a sprite-sheet image with its position, sub-pixel movement, frame animation and circular
 * collision data. loadImage derives the frame size and default collision sizes from the sheet, and
 * setImageWithRadius and setSequenceImage then overwrite those sizes. move builds up speed in
 * thousandths of a pixel, advanceFrame steps through the frames of the current row, and paint
 * clips the sheet so only one frame shows, offset by the camera. Collision tests compare the
 * squared distance between centres with the squared sum of the radii.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public int x = 0;
    public int y = 0;
    /**
     * Remainders below one pixel, in thousandths, carried from one move call to the next.
     */
    private int subPixelX = 0;
    private int subPixelY = 0;
    public boolean visible = true;
    public boolean hFlip = true;
    public boolean animated = true;
    public boolean active = true;
    public int speedX = 0;
    public int speedY = 0;
    /**
     * Row of the sheet that is drawn. With a sequence, it also selects that row's frame count.
     */
    public byte frameRow = 0;
    public byte frameRows = 4;
    public Image image;

    // sprite animation fields
    public int frameDelay = 10;
    public byte frameIndex = 0;
    /**
     * Counts advanceFrame calls. The frame advances once the count exceeds frameDelay, so by
     * default once every 11 calls.
     */
    public byte frameTimer = 0;
    public byte frameColumns = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int collisionOffsetX = 0;
    public int collisionOffsetY = 0;
    public int collisionWidth = 0;
    public int collisionHeight = 0;

    // collision fields
    public short radius;
    public short halfWidth;
    public short halfHeight;
    /**
     * Radius used when this sprite is the other side in collidesWithRadius.
     */
    public int radiusOverride;

    // special sequence
    public int[] sequence;

    // per-sprite state slots
    public static final int STATE_SIZE = 10;
    /**
     * Ten free int slots, with no meaning given to them in this class.
     */
    public int[] state = new int[STATE_SIZE];

    /**
     * frameSeq gives the number of frames in each row, indexed by frameRow.
     */
    public void setSequenceImage(Image sprImage, int rows, int columns, int halfWidth, int halfHeight, int radius, int[] frameSeq) {
        setImageWithRadius(sprImage, rows, columns, halfWidth, halfHeight, radius);
        this.sequence = frameSeq;
    }

    public void loadImage(Image sprImage, int rows, int columns) {
        this.image = sprImage;
        this.frameRows = (byte) rows;
        this.frameColumns = (byte) columns;
        // Integer division: a 96x64 sheet with 4 rows and 3 columns gives 32x16 frames, radius (32
        // + 16) >> 1 = 24, and half sizes 16 and 8.
        this.frameWidth = sprImage.getWidth() / columns;
        this.frameHeight = sprImage.getHeight() / rows;
        this.radius = (short) ((this.frameWidth + this.frameHeight) >> 1);
        this.radiusOverride = (this.frameWidth + this.frameHeight) >> 1;
        this.halfWidth = (short) (this.frameWidth >> 1);
        this.halfHeight = (short) (this.frameHeight >> 1);
    }

    public void setImageWithRadius(Image sprImage, int rows, int columns, int halfWidth, int halfHeight, int radius) {
        // loadImage writes default sizes, so it must run first for the values passed here to take
        // effect.
        loadImage(sprImage, rows, columns);
        this.halfWidth = (short) halfWidth;
        this.halfHeight = (short) halfHeight;
        this.radius = (short) radius;
        this.radiusOverride = radius;
    }

    public void draw() {
        paint(GameScreen.graphics, true);
    }

    /**
     * When moveMap is true, the position is offset by GameScreen.cameraX and GameScreen.cameraY
     * before drawing.
     */
    public void paint(Graphics g, boolean moveMap) {
        if (active) {
            int drawX = this.x;
            int drawY = this.y;

            if (moveMap) {
                drawX -= GameScreen.cameraX;
                drawY -= GameScreen.cameraY;
            }

            // sprite render gate
            if ((drawX + this.frameWidth > 0) && (drawX < GameScreen.screenWidth) && (drawY + this.frameHeight > 0) && (drawY < GameScreen.screenHeight) && visible) {
                g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
                // The whole sheet is shifted so that frame (frameIndex, frameRow) lands at drawX,
                // drawY; the clip set above hides everything else. The next line restores a
                // full-screen clip so later drawing is not confined.
                g.drawImage(this.image, drawX - (this.frameIndex * this.frameWidth), (drawY - (this.frameRow * this.frameHeight)), (Graphics.TOP | Graphics.LEFT));
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        }
    }

    public int getCenterX() {
        return x + halfWidth;
    }

    public int getCenterY() {
        return y + halfHeight;
    }

    public void resetFrame() {
        if (active) {
            // Moves by one speed step without advancing the animation.
            move(speedX, speedY);
        }
    }

    public void move(int dx, int dy) {
        if (active) {
            // Example: with speedX 1500, the first call moves x by 1 and keeps 500, and the second
            // reaches 2000, moving x by 2 and keeping 0. Division truncates toward zero and the
            // remainder keeps its sign, so -1500 moves x by -1 and keeps -500.
            subPixelX += dx;
            subPixelY += dy;
            this.x += subPixelX / 1000;
            this.y += subPixelY / 1000;
            subPixelX = subPixelX % 1000;
            subPixelY = subPixelY % 1000;
        }
    }

    public void resetAndAnimate() {
        if (active) {
            move(speedX, speedY);
            advanceFrame();
        }
    }

    public void advanceFrame() {
        if (active && animated) {
            frameTimer++;

            if (frameTimer > frameDelay) {
                frameIndex++;

                if (sequence != null) {
                    // With a sequence, the frame count comes from the sequence entry for the
                    // current row. A zero entry or a zero frameColumns would divide by zero.
                    frameIndex %= sequence[frameRow];
                } else {
                    // The cast is needed because byte % byte gives an int.
                    frameIndex = (byte) (frameIndex % frameColumns);
                }

                frameTimer = 0;
            }
        }
    }

    /**
     * Only this sprite's active flag is checked. Squared distances avoid a square root, and
     * touching counts as a hit: centres 3 and 4 apart give 25, which equals radii 2 + 3 squared.
     */
    public boolean collidesWith(Sprite other) {
        if (active) {
            int thisR = this.radius;
            int thisX = this.x + this.halfWidth;
            int thisY = this.y + this.halfHeight;
            int otherR = other.radius;
            int otherX = other.x + other.halfWidth;
            int otherY = other.y + other.halfHeight;

            return ((thisX - otherX) * (thisX - otherX)
                    + (thisY - otherY) * (thisY - otherY)
                    <= (thisR + otherR) * (thisR + otherR));
        } else {
            return false;
        }
    }

    /**
     * Same test as collidesWith, but it uses the other sprite's radiusOverride in place of its
     * radius.
     */
    public boolean collidesWithRadius(Sprite other) {
        if (active) {
            int thisR = this.radius;
            int thisX = this.x + this.halfWidth;
            int thisY = this.y + this.halfHeight;
            int otherR = other.radiusOverride;
            int otherX = other.x + other.halfWidth;
            int otherY = other.y + other.halfHeight;

            return ((thisX - otherX) * (thisX - otherX)
                    + (thisY - otherY) * (thisY - otherY)
                    <= (thisR + otherR) * (thisR + otherR));
        } else {
            return false;
        }
    }
}
