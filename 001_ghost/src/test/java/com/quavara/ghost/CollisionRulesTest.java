package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The checks of a step on the map, as Player2.canMove makes them with the hero's 16 x 14 foot box:
 * canMoveTo (tiles), matchesTile (boxes) and matchesPowerUp (NPCs); doors: DoorTest. One game for
 * all; the names keep the order, since the box case moves the camera.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollisionRulesTest {
    private static Game g;

    @BeforeClass
    public static void toField() throws Exception {
        g = Game.toField();
        g.dice(50); // no random battle on the walks
    }

    private static int[] rect(int x, int y, int w, int h) {
        return new int[] {x, y, w, h};
    }

    /** Map 0: 20 x 20 tiles of 24 px, walls (value >> 12 == 1) all round. */
    @Test
    public void a_tilesBlockAtTheLeadingEdge() {
        assertFalse(GameCanvas.canMoveTo(rect(25, 60, 16, 14), -4, 0)); // x 21: column 0
        assertTrue(GameCanvas.canMoveTo(rect(28, 60, 16, 14), -4, 0));
        assertFalse(GameCanvas.canMoveTo(rect(437, 60, 16, 14), 4, 0)); // right edge 457: column 19
        assertTrue(GameCanvas.canMoveTo(rect(435, 60, 16, 14), 4, 0));
        assertFalse(GameCanvas.canMoveTo(rect(100, 26, 16, 14), 0, -4));
        assertTrue(GameCanvas.canMoveTo(rect(100, 28, 16, 14), 0, -4));
        assertFalse(GameCanvas.canMoveTo(rect(100, 438, 16, 14), 0, 4));
        assertTrue(GameCanvas.canMoveTo(rect(100, 418, 16, 14), 0, 4));
        assertTrue("a sideways step ignores dy", GameCanvas.canMoveTo(rect(100, 26, 16, 14), 4, -4));
        assertFalse("every row the box spans counts", GameCanvas.canMoveTo(rect(100, 440, 16, 20), 4, 0));
        assertFalse("past the map's width", GameCanvas.canMoveTo(rect(470, 100, 5, 14), 10, 0));
        assertFalse("past the map's height", GameCanvas.canMoveTo(rect(100, 470, 16, 5), 0, 10));
    }

    /** The chest at (192, 312) blocks while it is on screen. */
    @Test
    public void b_boxesBlockWhileShown() throws Exception {
        int[] b = ((Box[]) g.get("effects2"))[0].getBounds();
        assertFalse(GameCanvas.matchesTile(rect(b[0] + b[2] - 1, b[1] + b[3] - 1, 16, 14)));
        assertTrue("touching is no overlap", GameCanvas.matchesTile(rect(b[0] + b[2], b[1], 16, 14)));
        assertTrue(GameCanvas.matchesTile(rect(b[0], b[1] - 14, 16, 14)));
        g.holdUntil(Game.RIGHT, 8000, () -> g.i("cameraX") == 240); // the chest leaves the screen
        g.emu.awaitFrame(1000);
        assertTrue(GameCanvas.matchesTile(rect(b[0] + b[2] - 1, b[1] + b[3] - 1, 16, 14)));
    }

    /** The chief at (240, 120) blocks while shown; villager 0 at (120, 120) is off screen now. */
    @Test
    public void c_npcsBlockWhileShown() throws Exception {
        Npc[] npcs = (Npc[]) g.get("npcs");
        assertEquals(240, g.i("cameraX"));
        int[] n = npcs[1].getBounds(0, 0);
        assertFalse(GameCanvas.matchesPowerUp(rect(n[0] - 15, n[1] + n[3] - 1, 16, 14)));
        assertTrue("touching is no overlap", GameCanvas.matchesPowerUp(rect(n[0] - 16, n[1], 16, 14)));
        n = npcs[0].getBounds(0, 0);
        assertTrue(GameCanvas.matchesPowerUp(rect(n[0], n[1], 16, 14)));
    }
}
