package com.quavara.ghost;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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

    /** Starts GameMIDlet up to the "music on?" prompt. */
    static Game toPrompt() throws Exception {
        Game g = new Game(MidletHarness.start("com.quavara.ghost.GameMIDlet", 240, 320));
        g.await("music prompt", 20000, () -> g.i("screenState") == 2);
        return g;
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
        for (int i = 0; i < 10 && g.i("mode") != 0; i++) {
            g.key(FIRE); // again if lost: the game thread can be held up opening the MIDI device
        }
        g.await("story", 3000, () -> g.i("mode") == 0);
        g.keyUntil(SOFT_RIGHT, () -> g.i("mode") != 0);
        g.await("first map", 20000, () -> g.i("mode") == 2);
        return g;
    }

    /** newGame(), then the opening scene played through by fire presses, up to free walking. */
    static Game toField() throws Exception {
        Game g = newGame();
        for (int i = 0; i < 1000 && g.b("busy"); i++) {
            g.hold(FIRE, 50);
        }
        assertTrue("the opening scene did not end", !g.b("busy"));
        return g;
    }

    /** toField(), then walking down and up until a random battle waits for the first hero's command. */
    static Game toBattle() throws Exception {
        Game g = toField();
        for (int i = 0; i < 40 && g.i("mode") != 5; i++) {
            g.hold(i % 2 == 0 ? DOWN : UP, 1000);
        }
        g.await("a random battle", 5000, () -> g.i("mode") == 5 && g.i("battleState") == 0 && !g.b("inputLocked"));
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

    /** Sets a field of an object of the game (declared in its class or a superclass). */
    static void setOf(Object o, String name, Object value) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(name, e);
            }
        }
        throw new IllegalStateException("no field " + name);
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

    /** A key held until the game has taken it (lastKey back to -1): for screens whose handler consumes keys, under load. */
    void press(int code) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("lastKey"); // an instance field
        f.setAccessible(true);
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        emu.settle();
        for (long end = System.currentTimeMillis() + 5000; f.getInt(emu.current()) != -1; Thread.sleep(10)) {
            assertTrue("key " + code + " not taken", System.currentTimeMillis() < end);
        }
        d.keyReleased(code);
        emu.settle();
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

    /** Holds a key down until cond holds (failing after ms), then lets it go. */
    void holdUntil(int code, long ms, BooleanSupplier cond) throws InterruptedException {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        try {
            await("a walk", ms, cond);
        } finally {
            d.keyReleased(code);
            emu.settle();
        }
    }

    /** The walking hero's (actors[1]) map position. */
    int heroX() {
        return (Integer) of(((Object[]) get("actors"))[1], "posX");
    }

    int heroY() {
        return (Integer) of(((Object[]) get("actors"))[1], "posY");
    }

    /**
     * On map 0, above the villagers' row (face DOWN) or below it (face UP): the shopkeeper at
     * (360, 120) sells a lingzhi (item 51, the chief's medicine: task 0 becomes ready), and the
     * chief at (240, 120) takes it.
     */
    void fetchMedicine(int face) throws InterruptedException {
        if (heroX() < 350) {
            holdUntil(RIGHT, 8000, () -> heroX() >= 350);
        } else {
            holdUntil(LEFT, 8000, () -> heroX() <= 354);
        }
        if (face == UP) {
            holdUntil(UP, 5000, () -> heroY() <= 136);
        } else {
            key(DOWN);
        }
        keyUntil(FIRE, () -> i("mode") == 4 && i("actionState") == 0);
        keyUntil(FIRE, () -> i("actionState") == 2); // buy
        key(DOWN);
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        key(FIRE); // confirm
        keyUntil(SOFT_RIGHT, () -> i("actionState") == 0);
        keyUntil(SOFT_RIGHT, () -> i("mode") == 2);
        await("the task ready", 2000, () -> ((byte[]) get("GameConstants.scratchBuffer"))[0] == 2);
        holdUntil(LEFT, 8000, () -> heroX() <= 250);
        key(face);
        handInTask();
    }

    /** From map 0, on a free row: to the east wall, down into its door. */
    void toMap1() throws InterruptedException {
        holdUntil(RIGHT, 8000, () -> heroX() >= 434);
        holdUntil(DOWN, 8000, () -> i("currentMap") == 1);
        await("map 1", 20000, () -> i("mode") == 2);
    }

    /** From map 1, above its south door: into it, to map 3. */
    void toMap3() throws InterruptedException {
        holdUntil(RIGHT, 8000, () -> heroX() >= 345);
        holdUntil(DOWN, 10000, () -> i("currentMap") == 3);
        await("map 3", 20000, () -> i("mode") == 2);
    }

    /** Facing the chief: talk, pick his task, read its two hand-in lines (task 0 ready). */
    void handInTask() throws InterruptedException {
        keyUntil(FIRE, () -> i("mode") == 4);
        keyUntil(FIRE, () -> i("actionState") == 1);
        keyUntil(FIRE, () -> i("selectedRow") == 1);
        keyUntil(FIRE, () -> i("mode") == 2);
    }

    /** Replaces the game's dice by one that always rolls v (50: no random battle, no empty chest). */
    void dice(final int v) {
        set("GameDataLoader.random", new java.util.Random() {
            @Override
            public int nextInt() {
                return v;
            }
        });
    }

    /** Presses the key until cond holds: again only if the game missed it (it polls once a frame, late when busy). */
    void keyUntil(int code, BooleanSupplier cond) throws InterruptedException {
        for (int k = 0; k < 5; k++) {
            key(code);
            for (long end = System.currentTimeMillis() + 400; System.currentTimeMillis() < end; Thread.sleep(20)) {
                if (cond.getAsBoolean()) {
                    return;
                }
            }
        }
        assertTrue("key " + code + " had no effect", cond.getAsBoolean());
    }

    /** From the field: the menu (right soft key), down to its last row, into the system page. */
    void systemPage() throws InterruptedException {
        keyUntil(SOFT_RIGHT, () -> i("mode") == 3);
        for (int k = 1; k <= 5; k++) {
            final int row = k;
            keyUntil(DOWN, () -> i("selectedRow") == row);
        }
        keyUntil(FIRE, () -> i("panelState") == 5);
    }

    /** From the field, as toBattle(): walks down and up until a random battle waits for a command. */
    void walkIntoBattle() throws InterruptedException {
        for (int k = 0; k < 40 && i("mode") != 5; k++) {
            hold(k % 2 == 0 ? DOWN : UP, 1000);
        }
        await("a random battle", 5000, () -> i("mode") == 5 && i("battleState") == 0 && !b("inputLocked"));
    }
}
