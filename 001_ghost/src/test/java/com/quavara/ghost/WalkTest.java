package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A new map shows its name banner; the hero walks by the arrow keys, stops at the wall
 * tiles, and the camera follows him up to the map's edges. Version A has no touch walking: a tap
 * on the map does nothing, a tap on the menu icon opens the menu.
 */
public class WalkTest {

    /** True if the banner's title (dark red on the green ground) shows at the top of the frame. */
    private static boolean bannerTitle(BufferedImage f) {
        for (int y = 0; y < 40; y++) {
            for (int x = 60; x < 180; x++) {
                int c = f.getRGB(x, y);
                if ((c >> 16 & 255) > (c >> 8 & 255) + 20) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void walkStopsAtWallsAndTheCameraFollows() throws Exception {
        Game g = Game.newGame();
        assertTrue(g.b("bannerShown"));
        g.await("the map name", 3000, () -> bannerTitle(g.emu.screenshot()));
        for (int i = 0; i < 1000 && g.b("busy"); i++) { // the opening scene
            g.hold(Game.FIRE, 50);
        }
        assertFalse("the banner closes", g.b("bannerShown") || bannerTitle(g.emu.awaitFrame(1000)));
        // no random battle on the walk: encounters are random and would cut the test short
        ((short[]) g.get("GameDataLoader.otherParams"))[11] = 0;
        assertEquals(246, g.heroX());
        assertEquals(136, g.i("cameraX"));

        g.holdUntil(Game.RIGHT, 5000, () -> g.heroX() >= 300);
        g.emu.awaitFrame(1000);
        assertEquals("the camera keeps him mid-screen", 110, g.heroX() - g.i("cameraX"));
        g.holdUntil(Game.RIGHT, 5000, () -> g.heroX() >= 434);
        g.hold(Game.RIGHT, 300);
        assertEquals("the east wall (column 19 at x 456) stops his feet", 434, g.heroX());
        assertEquals("the camera stops at the map's edge", 240, g.i("cameraX"));
        BufferedImage f = g.emu.awaitFrame(1000);
        int c = f.getRGB(434 - 240 + 10, 64 + 20);
        assertTrue("he is drawn where the camera puts him", (c & 255) > (c >> 16 & 255) + 100);

        g.holdUntil(Game.LEFT, 8000, () -> g.heroX() <= 22);
        g.hold(Game.LEFT, 300);
        assertEquals("the west wall stops him", 22, g.heroX());
        assertEquals(0, g.i("cameraX"));
        g.holdUntil(Game.DOWN, 8000, () -> g.heroY() >= 412);
        g.hold(Game.DOWN, 300);
        assertEquals("the south wall stops him", 412, g.heroY());
        assertEquals(160, g.i("cameraY"));

        g.tap(120, 160);
        g.tap(120, 160);
        assertEquals(2, g.i("mode"));
        assertEquals(412, g.heroY());
        assertEquals(22, g.heroX());
        g.tap(230, 310); // the menu icon
        assertEquals(3, g.i("mode"));
        assertEquals(-1, g.i("panelState"));
    }
}
