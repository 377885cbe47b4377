package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: the opening scene starts task 0 (the chief's medicine); held herbs make it ready; the task
 * page lists it; the chief takes the herb and pays gold and the chest key.
 */
public class TaskTest {
    @Test
    public void taskIsListedHandedInAndPaid() throws Exception {
        Game g = Game.toField();
        // no random battle on the walk: encounters are random and would cut the test short
        ((short[]) g.get("GameDataLoader.otherParams"))[11] = 0;
        byte[] states = (byte[]) g.get("GameConstants.scratchBuffer");
        Object hero = ((Object[]) g.get("actors"))[1];
        short[] bag = (short[]) g.get("inventory");
        assertEquals("running, and ready once its herb is held", 2, states[0]);

        g.key('9'); // task page
        g.await("task page", 2000, () -> g.i("mode") == 3 && g.i("panelState") == 4);
        assertEquals(2, g.i("cardCount"));
        g.key(Game.DOWN);
        g.emu.awaitFrame(1000);
        g.emu.awaitFrame(1000);
        assertEquals("the highlighted entry is the chief's medicine", 1, g.i("cursorRow"));
        g.key(Game.SOFT_RIGHT);
        g.await("field", 2000, () -> g.i("mode") == 2);

        g.hold(Game.DOWN, 1000); // up to the chief, below the player
        g.key(Game.FIRE);
        g.await("talk", 2000, () -> g.i("mode") == 4);
        assertEquals(0, ((byte[]) g.get("itemIds"))[0]);
        int gold = (Integer) Game.of(hero, "timer2");
        for (int i = 0; i < 3; i++) { // the task, then its two hand-in lines
            g.key(Game.FIRE);
        }
        g.await("back on the field", 2000, () -> g.i("mode") == 2);
        assertEquals(4, states[0]);
        assertEquals(gold + 100, Game.of(hero, "timer2"));
        assertEquals("one herb handed in", 14, bag[1]);
        assertEquals("the chest key paid", 68, bag[14]);
        assertTrue("the reward box shows", g.b("confirmed"));
    }
}
