package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * With music on (the prompt answered by pointer), a menu track plays on the title, a new
 * one on the map and the battle track in a battle, each a started javax.microedition.media player
 * (silent here: with no sound device MicroEmulator's MIDI player reads no file), and the track
 * before is closed.
 */
public class MusicTest {
    private Game g;

    private Player playing(String field) {
        Player p = (Player) g.get("GameDataLoader." + field);
        assertEquals("audio/midi", p.getContentType());
        assertEquals(field, Player.STARTED, p.getState());
        return p;
    }

    @Test
    public void menuMapAndBattleTracks() throws Exception {
        g = Game.toPrompt();
        g.tap(10, 310); // "yes" (bottom left): music on
        assertEquals(3, g.i("screenState"));
        Player menu = playing("bgMusic");

        g.keyUntil(Game.FIRE, () -> g.i("mode") == 0); // new game, story skipped
        g.keyUntil(Game.SOFT_RIGHT, () -> g.i("mode") != 0);
        g.await("the first map", 20000, () -> g.i("mode") == 2);
        assertEquals(Player.CLOSED, menu.getState());
        Player map = playing("bgMusic");

        for (int k = 0; k < 1000 && g.b("busy"); k++) {
            g.hold(Game.FIRE, 50); // the opening scene
        }
        g.walkIntoBattle();
        assertEquals(Player.CLOSED, map.getState());
        playing("fightMusic");
    }
}
