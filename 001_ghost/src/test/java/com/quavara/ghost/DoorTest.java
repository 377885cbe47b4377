package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 4: walking into a door loads its map at the door's entry point with the map's name banner;
 * the north door of map 1 shows "locked" until the chief's task (task 0) is done, then leads to
 * map 7.
 */
public class DoorTest {

    /** From map 0's field: along the north row to the east wall, then down into its door. */
    private static void toMap1(Game g) throws Exception {
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 434);
        g.holdUntil(Game.DOWN, 8000, () -> g.i("currentMap") == 1);
        g.await("map 1", 20000, () -> g.i("mode") == 2);
    }

    @Test
    public void doorsChangeMapOnceTheirTaskIsDone() throws Exception {
        Game g = Game.toField();
        g.dice(50); // no random battle on the long walk (it would cut the test short)
        toMap1(g);
        assertEquals("map 0's door record: entry x", 60, g.heroX());
        assertEquals(296, g.heroY());
        assertTrue("the name banner", g.b("menuOpen"));

        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 350);
        g.holdUntil(Game.UP, 8000, () -> GameConstants.messageTexts[58].equals(g.get("messageText")));
        g.hold(Game.UP, 300);
        assertEquals("locked: still map 1", 1, g.i("currentMap"));
        assertEquals(2, g.i("mode"));

        g.holdUntil(Game.DOWN, 8000, () -> g.heroY() >= 280); // back to map 0 by the west door
        g.holdUntil(Game.LEFT, 8000, () -> g.i("currentMap") == 0);
        g.await("map 0", 20000, () -> g.i("mode") == 2);
        assertEquals(396, g.heroX());
        assertEquals(212, g.heroY());
        g.holdUntil(Game.LEFT, 5000, () -> g.heroX() <= 250);
        g.holdUntil(Game.UP, 5000, () -> g.heroY() <= 136); // up to the chief
        g.handInTask();
        assertEquals("task 0 done", 4, ((byte[]) g.get("GameConstants.scratchBuffer"))[0]);

        toMap1(g);
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 350);
        g.holdUntil(Game.UP, 8000, () -> g.i("currentMap") == 7);
        g.await("map 7", 20000, () -> g.i("mode") == 2);
    }
}
