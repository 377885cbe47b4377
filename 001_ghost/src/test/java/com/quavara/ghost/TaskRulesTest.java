package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Task rules, on task 0 at the chief: states 0, 1, 2, 4; the lingzhi taken; gold and key paid; a full bag refuses the reward whole. */
public class TaskRulesTest {
    private static Game g;
    private static Object hero;
    private static byte[] states;

    @BeforeClass
    public static void toChief() throws Exception {
        g = Game.toField();
        // no random battle on the walk: encounters are random and would cut the test short
        ((short[]) g.get("GameDataLoader.otherParams"))[11] = 0;
        hero = ((Object[]) g.get("actors"))[1];
        states = (byte[]) g.get("GameConstants.scratchBuffer");
        g.hold(Game.DOWN, 1000); // the chief stands below
    }

    /** Talks to the chief through every line, back to the field. */
    private static void talk() throws Exception {
        g.await("the message to pass", 5000, () -> !g.b("messageShown"));
        g.key(Game.FIRE);
        g.await("talk", 2000, () -> g.i("mode") == 4);
        for (int i = 0; i < 5 && g.i("mode") == 4; i++) {
            g.key(Game.FIRE);
        }
        g.await("field", 2000, () -> g.i("mode") == 2);
    }

    private static void bag(short[] bag, int lingzhi) {
        for (int i = 0; i < bag.length; i += 2) {
            bag[i] = -1;
            bag[i + 1] = 0;
        }
        if (lingzhi > 0) {
            bag[0] = 51;
            bag[1] = (short) lingzhi;
        }
    }

    @Test
    public void stepsAndPay() throws Exception {
        short[] bag = (short[]) g.get("inventory");
        // the opening scene starts task 0: back to the start
        states[0] = 0;
        bag(bag, 0);
        talk(); // offered and taken
        assertEquals(1, states[0]);
        talk();
        assertEquals("no lingzhi: still running", 1, states[0]);

        bag(bag, 3); // lingzhi in the bag (TaskTest buys one)
        g.await("ready with the lingzhi held", 1000, () -> states[0] == 2);
        int gold = (Integer) Game.of(hero, "timer2");
        talk(); // handed in
        assertEquals(4, states[0]);
        assertEquals(gold + 100, Game.of(hero, "timer2"));
        assertEquals(2, bag[1]);
        assertEquals(68, bag[2]);
        assertEquals(1, bag[3]);

        g.key(Game.FIRE); // done: the chief offers it no more
        assertEquals(0, ((byte[]) g.get("itemIds")).length);
        g.key(Game.FIRE);
        g.await("field", 2000, () -> g.i("mode") == 2);
    }

    @Test
    public void fullBagKeepsLingzhiAndGold() throws Exception {
        short[] bag = (short[]) g.get("inventory");
        states[0] = 2; // ready to hand in, as after the opening scene
        bag(bag, 5);
        for (int i = 2; i < bag.length; i += 2) {
            bag[i] = (short) (i / 2); // no free slot for the key: filling the bag by play takes long
            bag[i + 1] = 1;
        }
        short[] full = bag.clone();
        int gold = (Integer) Game.of(hero, "timer2");
        talk();
        assertEquals(GameConstants.messageTexts[1], g.get("messageText"));
        assertEquals(2, states[0]);
        assertArrayEquals(full, bag);
        assertEquals(gold, Game.of(hero, "timer2"));
    }
}
