package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mini-game 3's rules, in one escape run reached by play as MiniGameTest does: a box that reaches
 * the hero pays once; the run's start backs up the bag (not the door table), and a failed run's
 * "重新开始" puts that bag back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameRulesTest {
    private static Game g;
    private static short[] doorsBefore;
    private static short[] bagAtStart;

    @BeforeClass
    public static void toTheRun() throws Exception {
        g = MiniGameTest.coffinPuzzleWon();
        MiniGameTest.useKey(g);
        MiniGameTest.openCoffin(g);
        doorsBefore = ((short[]) g.get("backupSlots")).clone();
        MiniGameTest.fireWhile(g, 400, () -> g.i("mode") == 2);
        assertEquals("mini-game 3", 3, g.i("dialogMode"));
        bagAtStart = ((short[]) g.get("inventory")).clone();
        g.await("its instructions", 8000, () -> !g.b("dirty"));
        g.holdUntil(Game.LEFT, 3000, () -> g.heroX() == 60); // obstacles keep to x 110 (dice 50)
    }

    private static int held(int item) {
        short[] bag = (short[]) g.get("inventory");
        int n = 0;
        for (int i = 0; i < bag.length; i += 2) {
            n += bag[i] == item ? bag[i + 1] : 0;
        }
        return n;
    }

    private static Object box() {
        for (Object box : (Object[]) g.get("effects2")) {
            if ((Integer) Game.of(box, "state") != -1) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void a_aBoxThatReachesTheHeroPaysOnce() throws Exception {
        int before = held(56);
        g.dice(75); // a box at x 65, in the hero's way
        g.await("a box", 5000, () -> box() != null);
        g.dice(50); // no more boxes; the one on its way pays item 56
        Object box = box();
        g.await("the box reaches the hero", 8000, () -> (Integer) Game.of(box, "state") == 1);
        assertEquals(before + 1, held(56));
        g.await("the box scrolls away", 8000, () -> (Integer) Game.of(box, "state") == -1);
        assertEquals("paid once", before + 1, held(56));
    }

    @Test
    public void b_aFailedRunRestartsWithTheBagHeldAtItsStart() throws Exception {
        assertArrayEquals("the door table", doorsBefore, (short[]) g.get("backupSlots"));
        assertArrayEquals(bagAtStart, Arrays.copyOf((short[]) g.get("backupBuffer"), bagAtStart.length));
        Object chaser = ((Object[]) g.get("monsters"))[0];
        Game.setOf(chaser, "posY", g.heroY()); // caught (the obstacles would take long)
        Object canvas = g.emu.current();
        g.await("caught", 3000, () -> g.i("confirmStep") == 1 && !(Boolean) Game.of(canvas, "confirmPending"));
        g.keyUntil(Game.SOFT_LEFT, () -> g.i("mode") == 8); // on to the game-over screen
        assertArrayEquals(bagAtStart, (short[]) g.get("inventory"));
    }
}
