/*
 * Checks Sprite's movement in thousandths of a pixel, with the remainder kept between moves, and
 * its circle collision tests with and without a radius override.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Sprite's sub-pixel moves and circle collisions. */
public class SpriteTest {
    static Sprite at(int x, int y, int radius) {
        Sprite s = new Sprite();
        s.x = x;
        s.y = y;
        s.radius = (short) radius;
        return s;
    }

    @Test
    public void moveCarriesSubPixelsBothWays() {
        Sprite s = at(0, 0, 0);
        // For x, 400 plus 400 stays 0, a third 400 makes 1 with 200 kept, then 800 more makes 2;
        // for y, -1500 gives -1 keeping -500, and -600 more gives -2.
        s.move(400, -1500);
        s.move(400, -600);
        assertEquals(0, s.x);
        assertEquals(-2, s.y);
        s.move(400, 0);
        assertEquals(1, s.x);
        s.move(800, 0);
        assertEquals(2, s.x);
        // An inactive sprite does not move.
        s.active = false;
        s.move(5000, 5000);
        assertEquals(2, s.x);
    }

    @Test
    public void collisionComparesRadiiAndOverride() {
        Sprite a = at(0, 0, 5);
        // Centres 10 apart with radii summing to 10 still collide; at x 7 the distance is about
        // 10.6, so they do not.
        Sprite b = at(6, 8, 5);
        assertTrue(a.collidesWith(b));
        b.x = 7;
        assertFalse(a.collidesWith(b));
        b.radius = 0;
        // radiusOverride counts only in collidesWithRadius, and there an inactive sprite collides
        // with nothing.
        b.radiusOverride = 10;
        assertTrue(a.collidesWithRadius(b));
        assertFalse(a.collidesWith(b));
        a.active = false;
        assertFalse(a.collidesWithRadius(b));
    }
}
