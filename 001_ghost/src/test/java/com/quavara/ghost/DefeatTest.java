package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10, defeat: when every hero is down the game is over; after its slide the right soft key leads to the title menu. */
public class DefeatTest {

    @Test
    public void defeatLeadsToGameOverThenTheTitle() throws Exception {
        Game g = Game.toBattle();
        g.dice(90); // fixed rolls: every monster's blow hits
        for (Object h : (Object[]) g.get("actors")) {
            Game.setOf(h, "endFrame", 1); // a monster takes 1 of a level-15 hero's 530 HP: losing by play takes hundreds of rounds
        }
        for (long end = System.currentTimeMillis() + 40000; g.i("mode") == 5 && System.currentTimeMillis() < end; ) {
            if (g.i("battleState") == 0) {
                g.press(Game.FIRE);
                g.press(Game.RIGHT);
                g.press(Game.FIRE);
            }
            Thread.sleep(50);
        }
        assertEquals("game over", 8, g.i("mode")); // the heroes guarded until the monsters felled them all
        g.await("the game over window", 10000, () -> g.b("creditsDone"));
        assertEquals("the screen is dark", 0, g.emu.awaitFrame(2000).getRGB(120, 200) & 0xffffff);
        g.key(Game.SOFT_RIGHT);
        g.await("the title menu", 20000, () -> g.i("screenState") == 3 && g.i("subState") == -1);
    }
}
