package com.quavara.ghost;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the game started in MicroEmulator (one per JVM), its static state read by
 * reflection, and the key codes the way MicroEmulator's keyboard sends them.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MidletHarness emu;

    private Game(MidletHarness emu) {
        this.emu = emu;
    }

    /** Starts GameMIDlet and answers the music prompt (left soft key: music on), up to the title menu. */
    static Game toTitle() throws Exception {
        Game g = new Game(MidletHarness.start("com.quavara.ghost.GameMIDlet", 240, 320));
        g.await("music prompt", 20000, () -> g.i("screenState") == 2);
        g.key(SOFT_LEFT);
        g.await("title menu", 3000, () -> g.i("screenState") == 3);
        return g;
    }

    /** From the title menu: new game, story skipped, first map loaded (mode 2). */
    static Game newGame() throws Exception {
        Game g = toTitle();
        g.key(FIRE);
        g.await("story", 3000, () -> g.i("mode") == 0);
        g.key(SOFT_RIGHT);
        g.await("first map", 20000, () -> g.i("mode") == 2);
        return g;
    }

    /** A static field of GameCanvas (or of cls if the name holds a dot, e.g. "GameDataLoader.loadState"). */
    Object get(String name) {
        try {
            return field(name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    int i(String name) {
        return ((Number) get(name)).intValue();
    }

    boolean b(String name) {
        return ((Boolean) get(name)).booleanValue();
    }

    void set(String name, Object value) {
        try {
            field(name).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** A field of an object of the game (a Player2, an Npc ...). */
    static Object of(Object o, String name) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new IllegalStateException("no field " + name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static Field field(String name) throws Exception {
        String cls = "GameCanvas";
        int dot = name.indexOf('.');
        if (dot > 0) {
            cls = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        Field f = Class.forName("com.quavara.ghost." + cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    void key(int code) throws InterruptedException {
        emu.pressKey(code);
    }

    void hold(int code, long ms) throws InterruptedException {
        emu.holdKey(code, ms);
    }

    void tap(int x, int y) throws InterruptedException {
        emu.tap(x, y);
    }

    void await(String what, long ms, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
