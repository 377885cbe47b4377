package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The shopkeeper sells herbs (gold debited), buys pills (gold credited) and refuses what
 * gold cannot pay; the back button by pointer leaves the list and the shop.
 */
public class ShopTest {

    /** From the opening scene's end: along the row of villagers to the shopkeeper, then talk. */
    static Game toShop() throws Exception {
        Game g = Game.toField();
        // no random battle on the walk: encounters are random and would cut the test short
        ((short[]) g.get("GameDataLoader.otherParams"))[11] = 0;
        Object hero = ((Object[]) g.get("actors"))[1];
        g.hold(Game.DOWN, 800);
        while ((Integer) Game.of(hero, "posX") < 350) {
            g.hold(Game.RIGHT, 40);
        }
        g.key(Game.DOWN); // blocked by the shopkeeper: only turns to face him
        g.key(Game.FIRE);
        g.await("shop", 2000, () -> g.i("mode") == 4 && g.i("actionState") == 0);
        return g;
    }

    @Test
    public void buyAndSell() throws Exception {
        Game g = toShop();
        Object hero = ((Object[]) g.get("actors"))[1];
        short[] bag = (short[]) g.get("inventory");
        int gold = (Integer) Game.of(hero, "timer2");

        g.key(Game.FIRE); // buy
        assertEquals(2, g.i("actionState"));
        g.key(Game.RIGHT); // two herbs at 50
        g.key(Game.RIGHT);
        g.key(Game.FIRE);
        g.key(Game.FIRE); // confirm
        assertEquals(2, g.i("actionState"));
        assertEquals(gold - 100, Game.of(hero, "timer2"));
        assertEquals(17, bag[1]);

        for (int i = 0; i < 3; i++) {
            g.key(Game.DOWN); // the jade pendant, 9000
        }
        g.key(Game.RIGHT);
        assertEquals("too little gold: nothing goes into the cart", 0, g.i("cartTotal"));
        g.key(Game.FIRE);
        assertEquals(2, g.i("actionState"));
        assertEquals(GameConstants.messageTexts[2], g.get("messageText"));
        g.key(Game.SOFT_RIGHT); // back to buy / sell

        g.key(Game.DOWN);
        g.key(Game.FIRE); // sell
        assertEquals(3, g.i("actionState"));
        g.key(Game.DOWN); // pills, sold at 25
        for (int i = 0; i < 3; i++) {
            g.key(Game.LEFT);
        }
        g.key(Game.FIRE);
        g.key(Game.FIRE); // confirm
        assertEquals(gold - 100 + 75, Game.of(hero, "timer2"));
        assertEquals(12, bag[3]);

        g.tap(210, 310); // the back button: out of the list, then out of the shop
        assertEquals(0, g.i("actionState"));
        g.tap(210, 310);
        assertEquals(2, g.i("mode"));
    }
}
