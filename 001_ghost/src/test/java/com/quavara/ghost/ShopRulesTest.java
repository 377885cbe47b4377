package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Shop rules: gold leaves with each unit put in the cart and returns on leaving; a buy needs gold and a slot; a sale credits on confirm. */
public class ShopRulesTest {
    private static Game g;
    private static Object hero;

    @BeforeClass
    public static void toShop() throws Exception {
        g = ShopTest.toShop();
        hero = ((Object[]) g.get("actors"))[1];
    }

    private static void gold(int value) {
        Game.setOf(hero, "timer2", value);
    }

    private static int gold() {
        return (Integer) Game.of(hero, "timer2");
    }

    @Test
    public void buyNeedsGoldAndRoom() throws Exception {
        short[] bag = (short[]) g.get("inventory");
        gold(120); // less gold than three herbs cost: spending it down by play takes long
        g.key(Game.FIRE); // buy
        for (int i = 0; i < 3; i++) {
            g.key(Game.RIGHT); // herbs at 50: the third is refused
        }
        assertEquals(2, ((byte[]) g.get("counts"))[0]);
        assertEquals(20, gold());
        g.key(Game.LEFT); // one back out of the cart
        assertEquals(70, gold());
        g.key(Game.SOFT_RIGHT); // leaving the list refunds the cart
        assertEquals(120, gold());

        gold(1000);
        for (int i = 2; i < bag.length; i += 2) {
            bag[i] = (short) (i / 2); // a full bag of other items, herbs in slot 0: filling it by play takes long
            bag[i + 1] = 1;
        }
        short[] full = bag.clone();
        g.key(Game.FIRE); // buy
        g.key(Game.DOWN);
        g.key(Game.DOWN);
        g.key(Game.RIGHT); // a lingzhi at 300, not in the bag
        g.key(Game.FIRE);
        g.key(Game.FIRE);
        assertEquals("refused: no free slot", GameConstants.messageTexts[1], g.get("messageText"));
        assertArrayEquals(full, bag);
        assertEquals(700, gold());
        g.key(Game.SOFT_RIGHT);
        assertEquals(1000, gold());

        g.key(Game.FIRE); // buy a herb: it stacks in the full bag
        g.key(Game.RIGHT);
        g.key(Game.FIRE);
        g.key(Game.FIRE);
        assertEquals(950, gold());
        assertEquals(full[1] + 1, bag[1]);
        g.key(Game.SOFT_RIGHT);
        assertEquals(0, g.i("actionState"));
    }

    @Test
    public void saleCreditsOnConfirm() throws Exception {
        short[] bag = (short[]) g.get("inventory");
        for (int i = 0; i < bag.length; i += 2) {
            bag[i] = -1; // two pills and the lantern, a key item: both sale cases in one list
            bag[i + 1] = 0;
        }
        bag[0] = 52;
        bag[1] = 2;
        bag[2] = 41;
        bag[3] = 1;
        int start = gold();
        g.key(Game.DOWN);
        g.key(Game.FIRE); // sell
        for (int i = 0; i < 3; i++) {
            g.key(Game.LEFT); // pills at 25: no more than the two held
        }
        assertEquals(50, g.i("cartTotal"));
        assertEquals("no gold while marking", start, gold());
        g.key(Game.DOWN);
        g.key(Game.LEFT);
        assertEquals(GameConstants.messageTexts[39], g.get("messageText"));
        g.key(Game.FIRE);
        g.key(Game.FIRE); // confirm
        assertEquals(start + 50, gold());
        assertEquals("the sold-out stack frees its slot", -1, bag[0]);
        assertEquals(41, bag[2]);
        assertEquals(1, g.i("listLength"));
        g.key(Game.SOFT_RIGHT);
        assertEquals(0, g.i("actionState"));
    }
}
