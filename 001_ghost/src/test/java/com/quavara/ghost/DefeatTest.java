package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Defeat: a party that only guards falls to five monsters; the game is over, "continue"
 * waits for the end of its fade, and then the right soft key leads to the title menu.
 */
public class DefeatTest {

    @Test
    public void defeatLeadsToGameOverThenTheTitle() throws Exception {
        Game g = Game.toField();
        g.dice(4); // a random battle at the first step, with five monsters
        g.walkIntoBattle();
        assertEquals(5, g.i("bulletCount"));
        g.dice(90); // fixed rolls: every monster's blow hits
        for (long end = System.currentTimeMillis() + 180000; g.i("mode") == 5 && System.currentTimeMillis() < end; ) {
            if (g.i("battleState") == 0 && !g.b("inputLocked")) {
                g.press(Game.FIRE);
                g.press(Game.RIGHT);
                g.press(Game.FIRE);
            }
            Thread.sleep(50);
        }
        g.await("game over", 10000, () -> g.i("mode") == 8); // the heroes guarded until the monsters felled them all
        g.await("its fade", 10000, () -> g.b("fadeOut"));
        assertFalse(g.b("creditsDone"));
        g.hold(Game.SOFT_RIGHT, 100);
        assertEquals("no continue before the fade's end", 8, g.i("mode"));
        g.await("the game over window", 10000, () -> g.b("creditsDone"));
        assertEquals("the screen is dark", 0, g.emu.awaitFrame(2000).getRGB(120, 200) & 0xffffff);
        g.key(Game.SOFT_RIGHT);
        g.await("the title menu", 20000, () -> g.i("screenState") == 3 && g.i("subState") == -1);
    }
}
