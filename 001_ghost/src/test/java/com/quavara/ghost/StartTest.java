package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.Test;

/** The game starts, passes logo and intro, asks "music on?", and the left soft key opens the title menu. */
public class StartTest {

    private static int screenState() throws Exception {
        Field f = Class.forName("com.quavara.ghost.GameCanvas").getDeclaredField("screenState");
        f.setAccessible(true);
        return f.getInt(null);
    }

    private static void awaitState(int want, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (screenState() != want && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(want, screenState());
    }

    /** True if a differs from b anywhere, or, with b null, if a is not all one colour. */
    private static boolean differ(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != (b == null ? a.getRGB(0, 0) : b.getRGB(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startsToMusicPromptThenTitleMenu() throws Exception {
        MidletHarness emu = MidletHarness.start("com.quavara.ghost.GameMIDlet", 240, 320);
        assertEquals("com.quavara.ghost.GameCanvas", emu.current().getClass().getName());
        awaitState(2, 20000);
        BufferedImage prompt = emu.awaitFrame(2000);
        assertTrue("the music prompt shows nothing", differ(prompt, null));
        emu.pressKey(-6);
        awaitState(3, 2000);
        // the title menu is all images (blank placeholders for now): check only that the screen changed
        BufferedImage title = emu.awaitFrame(2000);
        assertTrue("the title menu was not drawn", differ(prompt, title));
    }
}
