package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The ending: the chief's task opens map 1's north door to map 7, whose scene (scene 9) is
 * the last; its last line leads to game won (mode 6), the credits roll, and the continue key goes
 * back to the title.
 */
public class EndingTest {

    /** Whether some pixel in rows y0..y1 has the credits' colour (0xc97c00). */
    private static boolean creditsShown(BufferedImage f, int y0, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = 0; x < 240; x++) {
                if ((f.getRGB(x, y) & 0xffffff) == 0xc97c00) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void lastSceneLeadsToGameWonCreditsAndTitle() throws Exception {
        Game g = Game.toField();
        g.dice(50); // no random battle on the long walk (it would cut the test short)
        g.hold(Game.DOWN, 800); // above the villagers' row
        g.fetchMedicine(Game.DOWN);
        g.holdUntil(Game.UP, 5000, () -> g.heroY() <= 64);
        g.toMap1();
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 350);
        g.holdUntil(Game.UP, 8000, () -> g.i("currentMap") == 7);

        g.await("scene 9's lines", 20000, () -> g.i("mode") == 2 && g.i("dirtyFlag") == 9 && g.i("subState2") == 3);
        for (int i = 0; i < 100 && g.i("mode") == 2; i++) {
            g.hold(Game.FIRE, 50);
        }
        assertEquals("game won after scene 9's last line", 6, g.i("mode"));
        assertEquals(g.i("cursorCol") - 1, g.i("selectedRow"));

        g.await("the credits", 5000, () -> g.i("difficultyLevel") == 1);
        g.key(Game.SOFT_RIGHT);
        assertEquals("no exit while the credits roll", 6, g.i("mode"));
        g.await("credits on screen", 5000, () -> creditsShown(g.emu.screenshot(), 160, 273));
        g.await("the credits' end", 30000, () -> g.b("creditsDone"));
        g.key(Game.SOFT_RIGHT);
        g.await("title menu", 20000, () -> g.i("screenState") == 3);
    }
}
