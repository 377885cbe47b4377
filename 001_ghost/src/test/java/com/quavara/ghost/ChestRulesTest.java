package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * While the coffin of map 1 waits to be opened a second time (menuState 1, after its puzzle), only
 * the coffin matches whatever its state: a chest already opened is not rolled again.
 */
public class ChestRulesTest {
    @Test
    public void anOpenedChestIsNotRolledAgainWhileTheCoffinWaitsForTheKey() throws Exception {
        Game g = MiniGameTest.coffinPuzzleWon();
        MiniGameTest.useKey(g);
        assertEquals("the coffin waits to be opened again", 1, g.i("menuState"));
        short[] bag = (short[]) g.get("inventory");
        g.holdUntil(Game.UP, 8000, () -> g.heroY() <= 296);
        g.holdUntil(Game.LEFT, 8000, () -> g.heroX() <= 172); // below the chest at (168, 168)
        g.hold(Game.UP, 2500); // up against it
        g.keyUntil(Game.FIRE, () -> ((Box[]) g.get("effects2"))[1].state == 1);
        short[] looted = bag.clone();
        for (int k = 0; k < 8; k++) { // fire again, past the loot message
            g.key(Game.FIRE);
            Thread.sleep(300);
        }
        assertEquals("no second loot", Arrays.toString(looted), Arrays.toString(bag));
    }
}
