package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mini-game 3's rules, in an escape run reached by play as MiniGameTest does: a box that reaches
 * the hero pays once; the run's start backs up the bag (not the door table), and a failed run's
 * "重新开始" puts that bag and gold back; a later run, from the game saved by the coffin, takes
 * back only its own gold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameRulesTest {
    private static Game g;
    private static short[] doorsBefore;
    private static short[] bagAtStart;
    private static int goldAtStart;

    @BeforeClass
    public static void toTheRun() throws Exception {
        g = MiniGameTest.coffinPuzzleWon();
        MiniGameTest.useKey(g);
        g.systemPage(); // saved to slot 0, back to the map
        g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("detailState") == 6);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 2);
        g.await("saved", 10000, () -> g.i("mode") == 3 && g.i("GameDataLoader.loadState") == -1);
        g.keyUntil(Game.SOFT_RIGHT, () -> g.i("detailState") == -1);
        g.keyUntil(Game.UP, () -> g.i("selectedRow") == 0);
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 2);
        MiniGameTest.openCoffin(g);
        doorsBefore = ((short[]) g.get("backupSlots")).clone();
        toTheRunFromTheCoffin();
        bagAtStart = ((short[]) g.get("inventory")).clone();
    }

    private static void toTheRunFromTheCoffin() throws Exception {
        MiniGameTest.fireWhile(g, 400, () -> g.i("mode") == 2);
        assertEquals("mini-game 3", 3, g.i("dialogMode"));
        goldAtStart = gold();
        g.await("its instructions", 8000, () -> !g.b("dirty"));
        g.holdUntil(Game.LEFT, 3000, () -> g.heroX() == 60); // obstacles keep to x 110 (dice 50)
    }

    private static int gold() {
        return (Integer) Game.of(((Object[]) g.get("actors"))[1], "timer2");
    }

    /** Caught by the chaser (the obstacles would take long), then "重新开始": the game-over screen. */
    private static void failTheRun() throws Exception {
        Object chaser = ((Object[]) g.get("monsters"))[0];
        Game.setOf(chaser, "posY", g.heroY());
        Object canvas = g.emu.current();
        g.await("caught", 3000, () -> g.i("confirmStep") == 1 && !(Boolean) Game.of(canvas, "confirmPending"));
        g.keyUntil(Game.SOFT_LEFT, () -> g.i("mode") == 8);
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
            if ((Integer) Game.of(box, "state") == 0) { // on its way, not yet paid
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
        int gold = gold();
        g.dice(75);
        g.await("a box", 5000, () -> box() != null);
        g.dice(190); // boxes at x 110 only, off the hero's way; the one on its way pays 500 gold
        Object goldBox = box();
        g.await("the box reaches the hero", 8000, () -> (Integer) Game.of(goldBox, "state") == 1);
        g.dice(50);
        assertEquals(gold + 500, gold());
    }

    @Test
    public void b_aFailedRunRestartsWithTheBagHeldAtItsStart() throws Exception {
        assertArrayEquals("the door table", doorsBefore, (short[]) g.get("backupSlots"));
        assertArrayEquals(bagAtStart, Arrays.copyOf((short[]) g.get("backupBuffer"), bagAtStart.length));
        failTheRun();
        assertArrayEquals(bagAtStart, (short[]) g.get("inventory"));
        assertEquals(goldAtStart, gold());
    }

    @Test
    public void c_aLaterFailedRunTakesBackOnlyItsOwnGold() throws Exception {
        g.await("the game over window", 10000, () -> g.b("creditsDone"));
        g.key(Game.SOFT_RIGHT);
        g.await("the title menu", 20000, () -> g.i("screenState") == 3 && g.i("subState") == -1);
        g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("subState") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 3); // slot 0
        g.await("the saved game", 20000, () -> g.i("mode") == 2 && g.i("GameDataLoader.loadState") == -1);
        MiniGameTest.openCoffin(g);
        toTheRunFromTheCoffin();
        failTheRun();
        assertEquals(goldAtStart, gold());
    }
}
