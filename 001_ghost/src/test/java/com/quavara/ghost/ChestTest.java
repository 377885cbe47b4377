package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Fire at a chest puts its loot into the bag; the locked chest of map 3 stays shut without
 * its key (item 68), and once the chief's task has paid the key it opens and takes the key.
 */
public class ChestTest {

    /** On map 3 from its north door: to the locked chest at (360, 240), facing it. */
    private static void toLockedChest(Game g) throws Exception {
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 364);
        g.holdUntil(Game.DOWN, 5000, () -> g.heroY() >= 208); // down against the chest
    }

    /** The state of the current map's box i (0 shut, 1 opened). */
    private static int box(Game g, int i) {
        return ((Box[]) g.get("effects2"))[i].state;
    }

    @Test
    public void lootIntoTheBagAndTheLockedChestNeedsItsKey() throws Exception {
        Game g = Game.toField();
        // fixed dice: no random battle on the long walk, and the chest is not the one-in-ten empty one
        g.dice(50);
        short[] bag = (short[]) g.get("inventory");
        g.holdUntil(Game.UP, 5000, () -> g.heroY() <= 64);
        g.toMap1();
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 172); // the chest at (168, 168)
        g.hold(Game.UP, 2500); // up against it
        g.keyUntil(Game.FIRE, () -> bag[1] == 16); // a herb from loot table 0
        assertEquals(GameConstants.messageTexts[10] + "草药", g.get("messageText"));
        assertEquals("opened", 1, box(g, 1));

        g.toMap3();
        toLockedChest(g);
        g.keyUntil(Game.FIRE, () -> GameConstants.messageTexts[43].equals(g.get("messageText")));
        assertEquals("still shut", 0, box(g, 0));

        g.holdUntil(Game.LEFT, 8000, () -> g.heroX() <= 228); // back by the north door to map 1
        g.holdUntil(Game.UP, 10000, () -> g.i("currentMap") == 1);
        g.await("map 1", 20000, () -> g.i("mode") == 2);
        g.holdUntil(Game.LEFT, 8000, () -> g.heroX() <= 250); // and by its west door to map 0
        g.holdUntil(Game.UP, 8000, () -> g.heroY() <= 296);
        g.holdUntil(Game.LEFT, 8000, () -> g.i("currentMap") == 0);
        g.await("map 0", 20000, () -> g.i("mode") == 2);
        g.fetchMedicine(Game.UP);
        assertEquals("the key", 68, bag[14]);

        g.toMap1();
        g.toMap3();
        toLockedChest(g);
        g.keyUntil(Game.FIRE, () -> box(g, 0) == 1);
        assertEquals("the key is spent", -1, bag[14]);
        assertTrue("its guardians' fight fades in", g.b("inputLocked") || g.i("mode") == 5);
    }
}
