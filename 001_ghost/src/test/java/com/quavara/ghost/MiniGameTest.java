package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Mini-games 2 and 3 (the latter started from a scene): scene 1 of map 1, the copper key (item 42)
 * used by the coffin, the coffin opened: mini-game 2, the aim puzzle, won by four hits and left by
 * a tap on "continue" back into the scene; the key and the coffin again lead the scene to
 * mini-game 3, the escape run: the hero dodges, outlasts the clock, and "continue" returns to the
 * scene on the next map.
 */
public class MiniGameTest {

    /** Fire presses while cond holds (a scene's lines; presses between them do nothing). */
    static void fireWhile(Game g, int max, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < max && cond.getAsBoolean(); i++) {
            g.hold(Game.FIRE, 50);
        }
        assertTrue("stuck in the scene", !cond.getAsBoolean());
    }

    /** From below the coffin: to the key's place (facing right), item page, item 42 used. */
    static void useKey(Game g) throws Exception {
        g.holdUntil(Game.DOWN, 8000, () -> g.heroY() >= 470);
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 380);
        g.key('3');
        g.await("item page", 2000, () -> g.i("mode") == 3 && g.i("panelState") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("editState") == 1);
        for (int k = 1; k <= 3; k++) {
            final int cell = k;
            g.keyUntil(Game.RIGHT, () -> g.i("cursorCol2") == cell);
        }
        assertEquals("the copper key", 42, ((short[]) g.get("inventory"))[6]);
        g.keyUntil(Game.FIRE, () -> g.i("detailState") == 3);
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 2);
        assertEquals("the key works here", 2, ((byte[]) g.get("flags"))[1]);
    }

    /** From the key's place: up to the coffin (296, 356), facing it, opened. */
    static void openCoffin(Game g) throws Exception {
        g.holdUntil(Game.LEFT, 8000, () -> g.heroX() <= 286);
        g.holdUntil(Game.UP, 8000, () -> g.heroY() <= 352);
        g.key(Game.FIRE);
    }

    private static int ball(Game g, String axis) {
        return g.i("ball" + axis);
    }

    /** From a new game: scene 1 on map 1, the coffin puzzle won, back in the scene with its lines read. */
    static Game coffinPuzzleWon() throws Exception {
        Game g = Game.toField();
        g.dice(50); // no random battle on the long walk (it would cut the test short)
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 434);
        g.holdUntil(Game.DOWN, 8000, () -> g.i("currentMap") == 1);
        g.await("map 1", 20000, () -> g.i("mode") == 2);
        g.holdUntil(Game.DOWN, 8000, () -> g.heroY() >= 420);
        g.holdUntil(Game.RIGHT, 8000, () -> g.b("busy")); // scene 1's trigger (270, 450, 30, 10)
        assertEquals(1, g.i("dirtyFlag"));
        fireWhile(g, 300, () -> g.b("busy"));

        useKey(g);
        assertEquals(0, g.i("menuState"));
        openCoffin(g);
        assertEquals("mini-game 2", 7, g.i("mode"));
        assertEquals(2, g.i("dialogMode"));
        g.await("its instructions", 8000, () -> !g.b("dirty"));
        for (int k = 0; k < 20 && g.i("fileCount") < 4; k++) { // stop each marker inside 32..50
            g.await("vertical", 3000, () -> ball(g, "Y") >= 32 && ball(g, "Y") <= 48 && g.i("ballVelY") > 0);
            g.key(Game.FIRE);
            g.await("horizontal", 3000, () -> ball(g, "X") >= 32 && ball(g, "X") <= 48 && g.i("ballVelX") > 0);
            g.key(Game.FIRE);
            g.await("next try", 2000, () -> ball(g, "X") == 0 || g.i("fileCount") == 4);
        }
        Object canvas = g.emu.current();
        g.await("won", 2000, () -> (Boolean) Game.of(canvas, "confirmPending"));
        g.tap(200, 310); // "continue"
        assertEquals("back in scene 1", 2, g.i("mode"));
        assertTrue(g.b("busy"));
        assertEquals(6, g.i("subState2"));
        assertEquals("the coffin shows opened", 1, Game.of(((Object[]) g.get("effects2"))[6], "state"));
        assertNotNull("the map's images are back", g.get("GameDataLoader.characterImage"));
        fireWhile(g, 400, () -> g.b("busy"));
        return g;
    }

    @Test
    public void coffinPuzzleAndEscapeRunAreWonAndReturnToTheScene() throws Exception {
        Game g = coffinPuzzleWon();
        Object canvas = g.emu.current();
        useKey(g);
        assertEquals(1, g.i("menuState"));
        openCoffin(g);
        assertEquals(19, g.i("subState2"));
        fireWhile(g, 400, () -> g.i("mode") == 2);
        assertEquals("mini-game 3", 7, g.i("mode"));
        assertEquals(3, g.i("dialogMode"));
        g.await("its instructions", 8000, () -> !g.b("dirty"));
        g.holdUntil(Game.LEFT, 3000, () -> g.heroX() == 60); // off the obstacles' lane (x 110 by the dice)
        Object chaser = ((Object[]) g.get("monsters"))[0];
        int chaserY = (Integer) Game.of(chaser, "posY");
        // the run lasts two minutes: its clock is set to its last second
        g.set("gravityDir", (byte) 0);
        g.set("jumpCharge", (byte) 1);
        g.await("escaped", 3000, () -> g.i("confirmStep") == 1 && (Boolean) Game.of(canvas, "confirmPending"));
        assertEquals("no obstacle hit", chaserY, Game.of(chaser, "posY"));
        g.key(Game.SOFT_RIGHT);
        g.await("the next map", 20000, () -> g.i("mode") == 2);
        assertEquals("map 1's door 1 leads on", (int) ((short[]) g.get("backupSlots"))[19], g.i("currentMap"));
        assertTrue("scene 1 goes on", g.b("busy") && g.i("subState2") >= 28);
    }
}
