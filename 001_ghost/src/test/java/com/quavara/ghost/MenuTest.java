package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The in-game menu by keys: status, items (use, discard, unequip, equip, the pet let out),
 * skills, pet (put back), tasks; then by pointer: menu icon, task row, back.
 */
public class MenuTest {
    private Game g;

    private void page(int row, int panel) throws Exception {
        for (int i = 0; i < row; i++) {
            g.key(Game.DOWN);
        }
        g.key(Game.FIRE);
        assertEquals(panel, g.i("panelState"));
    }

    @Test
    public void pagesByKeysAndPointer() throws Exception {
        g = Game.toField();
        Object hero = ((Object[]) g.get("actors"))[1];
        short[] bag = (short[]) g.get("inventory"); // herbs, pills, lantern, key, cat, fish, incense
        byte[] worn = (byte[]) Game.of(hero, "equipment");
        byte[] pocket = (byte[]) Game.of(hero, "equipSlots");
        g.key(Game.SOFT_RIGHT);
        assertEquals(3, g.i("mode"));
        page(0, 0); // status
        g.key(Game.DOWN); // second hero's tab
        assertEquals(1, g.i("selectedRow"));
        g.key(Game.SOFT_RIGHT);

        page(1, 1); // items
        g.key(Game.FIRE); // into the bag
        g.key(Game.FIRE);
        g.key(Game.FIRE); // use a herb
        assertEquals(14, bag[1]);
        g.key(Game.RIGHT);
        g.key(Game.FIRE);
        g.key(Game.DOWN);
        g.key(Game.FIRE); // discard the pills
        assertEquals(-1, bag[2]);
        g.key('*'); // the equipment cells
        g.key(Game.RIGHT);
        g.key(Game.RIGHT);
        g.key(Game.FIRE);
        g.key(Game.FIRE); // take off the sword
        assertEquals(-1, worn[2]);
        assertEquals(3, bag[2]);
        g.key('#'); // back into the bag
        g.key(Game.RIGHT);
        g.key(Game.FIRE);
        g.key(Game.FIRE); // put it on again
        assertEquals(3, worn[2]);
        assertEquals(-1, bag[2]);
        for (int i = 0; i < 3; i++) {
            g.key(Game.RIGHT);
        }
        g.key(Game.FIRE);
        g.key(Game.FIRE); // let the cat out as the pet
        assertEquals(69, pocket[0]);
        g.key(Game.SOFT_RIGHT);
        g.key(Game.SOFT_RIGHT);

        page(1, 2); // skills
        g.key(Game.FIRE);
        g.key(Game.DOWN);
        assertEquals(GameConstants.skillTexts[1], g.get("statusText"));
        g.key(Game.SOFT_RIGHT);
        g.key(Game.SOFT_RIGHT);

        page(1, 3); // pet
        g.key(Game.FIRE);
        g.key(Game.FIRE); // back into the bag
        assertEquals(-1, pocket[0]);
        assertEquals(69, bag[2]);
        g.key(Game.SOFT_RIGHT);

        page(1, 4); // tasks: the opening scene's two
        assertEquals(2, g.i("cardCount"));
        g.key(Game.SOFT_RIGHT);
        g.key(Game.SOFT_RIGHT);
        assertEquals(2, g.i("mode"));

        g.await("the message to pass", 5000, () -> !g.b("messageShown"));
        g.tap(230, 310); // menu icon
        assertEquals(3, g.i("mode"));
        g.tap(118, 215); // select the task row, then open it
        g.tap(118, 215);
        assertEquals(4, g.i("panelState"));
        g.tap(210, 310); // back to the list
        assertEquals(-1, g.i("panelState"));
        g.tap(210, 310);
        assertEquals(2, g.i("mode"));
    }
}
