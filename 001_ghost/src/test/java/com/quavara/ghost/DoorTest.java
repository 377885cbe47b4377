package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Walking into a door loads its map at the door's entry point with the map's name banner;
 * the north door of map 1 shows "locked" until the chief's task (task 0) is done, then leads to
 * map 7.
 */
public class DoorTest {

    @Test
    public void doorsChangeMapOnceTheirTaskIsDone() throws Exception {
        Game g = Game.toField();
        g.dice(50); // no random battle on the long walk (it would cut the test short)
        g.toMap1();
        assertEquals("map 0's door record: entry x", 60, g.heroX());
        assertEquals(296, g.heroY());
        assertTrue("the name banner", g.b("bannerShown"));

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
        g.fetchMedicine(Game.UP);
        assertEquals("task 0 done", 4, ((byte[]) g.get("GameConstants.scratchBuffer"))[0]);

        g.toMap1();
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 350);
        g.holdUntil(Game.UP, 8000, () -> g.i("currentMap") == 7);
        g.await("map 7", 20000, () -> g.i("mode") == 2);
    }
}
