package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The opening scene starts task 0 (the chief's medicine); the chief asks for it while it
 * runs; the task page lists it; a lingzhi bought at the shop makes it ready, and the chief takes it
 * and pays gold and the chest key.
 */
public class TaskTest {
    @Test
    public void taskRunsIsListedHandedInAndPaid() throws Exception {
        Game g = Game.toField();
        g.dice(50); // no random battle on the walk: encounters are random and would cut the test short
        byte[] states = (byte[]) g.get("GameConstants.scratchBuffer");
        Object hero = ((Object[]) g.get("actors"))[1];
        short[] bag = (short[]) g.get("inventory");
        assertEquals("running", 1, states[0]);

        g.hold(Game.DOWN, 800); // up to the chief, below the player
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 4);
        assertEquals(0, ((byte[]) g.get("itemIds"))[0]);
        g.keyUntil(Game.FIRE, () -> g.i("actionState") == 1);
        assertEquals(GameConstants.questDialogs[0][1][0], String.join("", (String[]) g.get("detailLines")));
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 2);
        assertEquals("no medicine: still running", 1, states[0]);

        g.key('9'); // task page
        g.await("task page", 2000, () -> g.i("mode") == 3 && g.i("panelState") == 4);
        assertEquals(2, g.i("cardCount"));
        g.key(Game.DOWN);
        g.emu.awaitFrame(1000);
        g.emu.awaitFrame(1000);
        assertEquals("the highlighted entry is the chief's medicine", 1, g.i("cursorRow"));
        g.key(Game.SOFT_RIGHT);
        g.await("field", 2000, () -> g.i("mode") == 2);

        int gold = (Integer) Game.of(hero, "timer2");
        g.fetchMedicine(Game.DOWN);
        assertEquals(4, states[0]);
        assertEquals("the medicine bought, 100 paid", gold - GameDataLoader.needShorts[51 * 17 + 9] + 100, Game.of(hero, "timer2"));
        assertEquals("the medicine handed in, the chest key paid", 68, bag[14]);
        assertTrue("the reward box shows", g.b("confirmed"));
    }
}
