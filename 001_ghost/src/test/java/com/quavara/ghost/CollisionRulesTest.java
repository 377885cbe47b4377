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
 * canMoveTo (tiles), matchesTile (boxes), matchesPowerUp (NPCs) and findDoor. One game for all;
 * the names keep the order, since the door case leaves map 0.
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

    /** The first door that overlaps decides; a locked one stops the search. */
    @Test
    public void d_doorsLoadTheirMapUnlessTheirTaskIsOpen() throws Exception {
        assertFalse("touching the east door", GameCanvas.findDoor(rect(432 - 16, 200, 16, 14)));
        assertEquals(2, g.i("mode"));
        assertTrue(GameCanvas.findDoor(rect(431, 200, 16, 14)));
        assertEquals(1, g.i("currentMap"));
        g.await("map 1", 20000, () -> g.i("mode") == 2);
        assertEquals("its record's entry point", 60, g.heroX());

        // map 1: door 1 (north, to map 7) needs task 0 done; door 2 (south) has no task
        int[] both = rect(330, 20, 60, 600); // over doors 1 and 2: locked door 1 ends the search
        assertEquals("task 0 is ready, not done", 2, ((byte[]) g.get("GameConstants.scratchBuffer"))[0]);
        assertFalse(GameCanvas.findDoor(both));
        assertEquals(GameConstants.messageTexts[58], g.get("messageText"));
        assertEquals(1, g.i("currentMap"));
        assertEquals(2, g.i("mode"));

        assertTrue(GameCanvas.findDoor(rect(30, 300, 16, 14))); // door 0, back to map 0
        g.await("map 0", 20000, () -> g.i("mode") == 2);
        g.holdUntil(Game.LEFT, 5000, () -> g.heroX() <= 250);
        g.holdUntil(Game.UP, 5000, () -> g.heroY() <= 136); // up to the chief
        g.handInTask();
        assertEquals("task 0 done", 4, ((byte[]) g.get("GameConstants.scratchBuffer"))[0]);
        assertTrue(GameCanvas.findDoor(rect(431, 200, 16, 14)));
        g.await("map 1", 20000, () -> g.i("mode") == 2);
        assertTrue(GameCanvas.findDoor(both));
        assertEquals(1, g.i("foundIndex"));
        assertEquals(7, g.i("currentMap"));
    }
}
