package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * When another screen hides the game (MIDP calls hideNotify) the music is closed and the
 * pause screen waits; resuming restarts the track: on the map by pointer, in a battle by key.
 */
public class PauseTest {
    private Game g;

    /** A call, say, takes the display and gives it back. */
    private void interrupt() throws Exception {
        Displayable canvas = g.emu.current();
        GameMIDlet.display.setCurrent(new Form("call"));
        g.emu.settle();
        GameMIDlet.display.setCurrent(canvas);
        g.emu.settle();
    }

    private static boolean light(BufferedImage img, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((img.getRGB(x, y) & 0x808080) == 0x808080) {
                    return true;
                }
            }
        }
        return false;
    }

    private Player music(String field) {
        return (Player) g.get("GameDataLoader." + field);
    }

    @Test
    public void musicStopsWhilePausedAndRestartsOnResume() throws Exception {
        g = Game.toField();
        Player mapTrack = music("bgMusic");
        assertEquals(Player.STARTED, mapTrack.getState());
        interrupt();
        assertEquals(5, g.i("screenState"));
        assertEquals(Player.CLOSED, mapTrack.getState());
        BufferedImage paused = g.emu.awaitFrame(2000); // black, the question and "yes" in white
        assertEquals(0, paused.getRGB(120, 10) & 0xffffff);
        assertTrue(light(paused, 40, 100, 200, 130) && light(paused, 0, 290, 30, 320));
        interrupt(); // a second call before the player goes on
        g.tap(10, 310); // "yes", bottom left
        assertEquals(4, g.i("screenState"));
        assertEquals(2, g.i("mode"));
        assertNotEquals(mapTrack, music("bgMusic"));
        assertEquals(Player.STARTED, music("bgMusic").getState());

        g.walkIntoBattle();
        Player battleTrack = music("fightMusic");
        interrupt();
        assertEquals(Player.CLOSED, battleTrack.getState());
        g.hold(Game.FIRE, 600); // a long press: it resumes, and does not also act in the battle
        assertEquals(4, g.i("screenState"));
        assertEquals(5, g.i("mode"));
        assertEquals(0, g.i("battleState"));
        assertNotEquals(battleTrack, music("fightMusic"));
        assertEquals(Player.STARTED, music("fightMusic").getState());
    }
}
