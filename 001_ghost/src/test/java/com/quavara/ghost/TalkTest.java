package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Fire beside a villager opens his dialogue; each fire shows his next line beside his
 * portrait, the last one closes it. The back button by pointer closes the chief's talk (a plain
 * talk takes keys only).
 */
public class TalkTest {

    /** True if dialogue text (dark red on the green ground) shows right of the portrait. */
    private static boolean text(BufferedImage f) {
        for (int y = 15; y < 55; y++) {
            for (int x = 66; x < 240; x++) {
                int c = f.getRGB(x, y);
                if ((c >> 16 & 255) > (c >> 8 & 255) + 20) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void linesOneByOneThenBackToTheMap() throws Exception {
        Game g = Game.toField();
        // no random battle on the walk: encounters are random and would cut the test short
        ((short[]) g.get("GameDataLoader.otherParams"))[11] = 0;
        g.holdUntil(Game.DOWN, 5000, () -> g.heroY() >= 112); // up to the chief, below the player
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 4);
        assertArrayEquals(GameDataLoader.splitString(GameConstants.npcDialogs[1][0]), (String[]) g.get("detailLines"));
        g.tap(210, 310);
        assertEquals(2, g.i("mode"));

        g.holdUntil(Game.LEFT, 5000, () -> g.heroX() <= 128); // above the villager
        g.hold(Game.DOWN, 300); // blocked by him: only turns to face him
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 4);
        assertEquals(0, g.i("entryIndex"));
        assertArrayEquals(new String[] {"村民：最近村里", "怪事不断。"}, (String[]) g.get("detailLines"));
        g.await("the line", 2000, () -> text(g.emu.screenshot()));
        g.tap(210, 310);
        assertEquals(4, g.i("mode"));

        g.keyUntil(Game.FIRE, () -> g.i("selectedRow") == 1); // the second line (its own portrait code)
        assertArrayEquals(GameDataLoader.splitString(GameConstants.npcDialogs[0][1]), (String[]) g.get("detailLines"));
        g.keyUntil(Game.FIRE, () -> g.i("mode") == 2);
    }
}
