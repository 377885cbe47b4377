package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The title menu by keys: the load list (an empty slot says so, and does not hide a saved
 * slot after it), settings (music off and on, volume, vibration), help, about, exit; and by
 * pointer: the music row, the load row (select, then confirm) and a saved slot, which loads the
 * game.
 */
public class TitleMenuTest {
    private Game g;

    /** From the system page's row: down to quit, "yes"; back at the title menu. */
    private void quit(int row) throws Exception {
        for (int k = row + 1; k <= 6; k++) {
            final int next = k;
            g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == next);
        }
        g.keyUntil(Game.FIRE, () -> g.i("detailState") == 5);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 1);
        g.await("the title menu", 20000, () -> g.i("screenState") == 3 && g.i("subState") == -1);
    }

    /** Down one title row and into it. */
    private void open(int sub) throws Exception {
        final int next = g.i("selectedRow") + 1;
        g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == next);
        g.keyUntil(Game.FIRE, () -> g.i("subState") == sub);
    }

    private void back() throws Exception {
        g.keyUntil(Game.SOFT_RIGHT, () -> g.i("subState") == -1);
    }

    private Player bgMusic() {
        return (Player) g.get("GameDataLoader.bgMusic");
    }

    @Test
    public void titleRowsByKeysAndPointer() throws Exception {
        g = Game.toField();
        g.systemPage(); // a saved game in slot 1; slot 0 never saved
        g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("detailState") == 6);
        g.keyUntil(Game.DOWN, () -> g.i("phase") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 2);
        g.await("saved", 10000, () -> g.i("mode") == 3 && g.i("GameDataLoader.loadState") == -1);
        g.keyUntil(Game.SOFT_RIGHT, () -> g.i("detailState") == -1);
        quit(1);

        open(1); // load list: the never-saved slot 0 does not hide slot 1
        assertEquals("青石村", ((String[]) g.get("labels2"))[1]);
        g.keyUntil(Game.FIRE, () -> g.b("messageShown")); // slot 0 is empty
        assertEquals(GameConstants.messageTexts[42], g.get("messageText"));
        assertEquals(1, g.i("subState"));
        assertEquals(1, g.i("fightResult")); // no load started
        back();

        open(2); // settings
        Player menuTrack = bgMusic();
        int volume = g.i("musicVolume");
        g.keyUntil(Game.FIRE, () -> !g.b("GameDataLoader.musicEnabled")); // music off
        assertEquals(Player.CLOSED, menuTrack.getState());
        g.key(Game.RIGHT);
        assertEquals(volume, g.i("musicVolume")); // no volume while the music is off
        g.keyUntil(Game.FIRE, () -> bgMusic() != menuTrack && bgMusic().getState() == Player.STARTED); // on
        g.keyUntil(Game.RIGHT, () -> g.i("musicVolume") == volume + 1);
        Player keyTrack = bgMusic();
        g.tap(120, 77); // by pointer too: the music row is selected, so one tap toggles it
        assertEquals(Player.CLOSED, keyTrack.getState());
        g.tap(120, 77);
        assertEquals(Player.STARTED, bgMusic().getState());
        boolean vibration = g.b("GameDataLoader.loadDone");
        g.keyUntil(Game.DOWN, () -> g.i("optionIndex") == 1);
        g.keyUntil(Game.FIRE, () -> g.b("GameDataLoader.loadDone") != vibration);
        back();

        open(3); // help, scrolled
        g.keyUntil(Game.DOWN, () -> g.i("lastTick") == 1);
        back();
        open(4); // about
        back();

        g.tap(200, 227); // the load row: selected
        assertEquals(1, g.i("selectedRow"));
        assertEquals(-1, g.i("subState"));
        g.tap(200, 227); // confirmed
        assertEquals(1, g.i("subState"));
        g.tap(120, 138); // slot 1: selected
        g.tap(120, 138); // confirmed
        assertEquals(3, g.i("fightResult"));
        g.await("the saved game", 20000, () -> g.i("mode") == 2 && g.i("GameDataLoader.loadState") == -1);

        g.systemPage();
        quit(0);
        g.keyUntil(Game.UP, () -> g.i("selectedRow") == 5); // wraps to exit
        g.keyUntil(Game.FIRE, () -> g.i("screenState") == 0); // the goodbye screen, music closed
        assertEquals(Player.CLOSED, bgMusic().getState());
        g.await("the MIDlet to end", 10000, () -> MIDletBridge.getMIDletContext(GameMIDlet.instance) == null);
    }
}
