package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The system page by keys: resume, save to a slot, load from a slot (an empty slot loads
 * nothing; a saved one gives back what was saved), settings, help, about, quit to title; and by
 * pointer: menu icon, system row, save row, slot 1 (each select, then confirm).
 */
public class SystemPageTest {
    private Game g;

    /** On the system page: down to the row, confirm, until opened holds. */
    private void row(int row, BooleanSupplier opened) throws Exception {
        while (g.i("selectedRow") < row) {
            final int next = g.i("selectedRow") + 1;
            g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == next);
        }
        g.keyUntil(Game.FIRE, opened);
    }

    /** Back to the system page, the cursor still on the row. */
    private void back(int row) throws Exception {
        g.keyUntil(Game.SOFT_RIGHT, () -> g.i("screenState") == 4 && g.i("detailState") == -1);
        assertEquals(row, g.i("selectedRow"));
    }

    private void saved(int slot) throws Exception {
        g.await("saved", 10000, () -> g.i("mode") == 3 && g.i("GameDataLoader.loadState") == -1);
        assertEquals(6, g.i("detailState"));
        assertEquals(1, ((byte[]) g.get("unlocked"))[slot]);
        assertEquals("青石村", ((String[]) g.get("labels2"))[slot]); // map 0's name
    }

    private void tapTwice(int x, int y) throws Exception {
        g.tap(x, y);
        g.tap(x, y);
    }

    @Test
    public void rowsByKeysAndPointer() throws Exception {
        g = Game.toField();
        g.systemPage();
        row(0, () -> g.i("mode") == 2); // resume

        g.systemPage();
        row(1, () -> g.i("detailState") == 6); // save: the slot list opens on slot 0
        Player2 hero = ((Player2[]) g.get("actors"))[1];
        short[] bag = (short[]) g.get("inventory");
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 2);
        saved(0);
        RecordStore rs = RecordStore.openRecordStore("gz_1", false);
        assertEquals(4, rs.getNumRecords()); // slot s is record s + 1
        assertTrue(rs.getRecordSize(1) > 0);
        rs.closeRecordStore();
        int[] kept = {hero.endFrame, hero.loopCount, hero.timer2, hero.level};
        short[] keptBag = bag.clone();
        back(1);

        // fights, shops and a door would change all this, but slowly and by chance: set it
        hero.endFrame = 1; // HP
        hero.loopCount = 2; // MP
        hero.timer2 = 3; // gold
        hero.level = 4;
        bag[0] = 79;
        bag[1] = 9;
        g.set("currentMap", 1);
        row(2, () -> g.i("detailState") == 7); // load
        g.keyUntil(Game.DOWN, () -> g.i("phase") == 1);
        g.keyUntil(Game.FIRE, () -> g.b("messageShown")); // slot 1 is empty
        assertEquals(GameConstants.messageTexts[42], g.get("messageText"));
        assertEquals(7, g.i("detailState"));
        assertEquals(1, hero.endFrame);
        g.await("the message to end", 5000, () -> !g.b("messageShown"));
        g.keyUntil(Game.UP, () -> g.i("phase") == 0);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 3); // slot 0
        g.await("the saved game", 20000, () -> g.i("mode") == 2 && g.i("GameDataLoader.loadState") == -1);
        hero = ((Player2[]) g.get("actors"))[1];
        assertArrayEquals("the slot gives the game back", kept, new int[] {hero.endFrame, hero.loopCount, hero.timer2, hero.level});
        assertArrayEquals(keptBag, (short[]) g.get("inventory"));
        assertEquals(0, g.i("currentMap"));

        g.tap(230, 310); // the menu icon
        assertEquals(3, g.i("mode"));
        tapTwice(118, 240); // system
        assertEquals(5, g.i("panelState"));
        tapTwice(116, 135); // save
        assertEquals(6, g.i("detailState"));
        tapTwice(120, 138); // slot 1
        saved(1);
        g.tap(210, 310); // back
        assertEquals(-1, g.i("detailState"));

        row(3, () -> g.i("subState") == 2 && g.i("screenState") == 3); // settings, help, about
        back(3);
        row(4, () -> g.i("subState") == 3 && g.i("screenState") == 3);
        back(4);
        row(5, () -> g.i("subState") == 4 && g.i("screenState") == 3);
        back(5);
        row(6, () -> g.i("detailState") == 5); // quit, "yes" preselected
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 1);
        g.await("the title menu", 20000, () -> g.i("screenState") == 3);
    }
}
