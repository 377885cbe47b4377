package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Battle rules, in a random battle paused at a command: a hero's blow hits unless the roll of
 * 1-100 is 3 or less, is critical (double) when the roll of 1-101 is at most twice the crit
 * chance, and deals attack minus the monster's defence plus -3..1; a monster's blow hits when the
 * roll of 1-101 beats the hero's evasion and deals its attack minus the hero's defence plus -3..3;
 * every blow deals at least 1. Exp past the threshold raises the level once, up to 30.
 */
public class BattleRulesTest {
    private static Game g;
    private static Rolls rolls;

    /** The rolls the game gets next, then 0s. */
    private static final class Rolls extends Random {
        int[] next = {};
        int at;

        @Override
        public int nextInt() {
            return at < next.length ? next[at++] : 0;
        }
    }

    @BeforeClass
    public static void toBattle() throws Exception {
        g = Game.toBattle();
        ((GameCanvas) g.emu.current()).hideNotify(); // paused, as by a call: the battle stands still while its rules are tried
        rolls = new Rolls();
        g.set("GameDataLoader.random", rolls);
        g.set("actionPower", 0);
    }

    private static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a rule with the given raw rolls (randomInRange(n, k) gives |roll % n| + k). */
    private static Object roll(int[] next, String name, Object... args) throws Exception {
        rolls.next = next;
        rolls.at = 0;
        return call(name, args);
    }

    @Test
    public void heroBlowHitsMissesCriticals() throws Exception {
        Player2 hero = GameCanvas.actors[0];
        Enemy foe = GameCanvas.monsters[0];
        GameCanvas.battleSlots[0] = 0;
        GameCanvas.battleSlots[1] = 0; // attack
        assertFalse("roll 3 misses", (Boolean) roll(new int[] {2}, "isSkillHit"));
        assertTrue("roll 4 hits", (Boolean) roll(new int[] {3}, "isSkillHit"));
        GameCanvas.battleSlots[1] = 4; // hero 0's first special never misses
        GameCanvas.battleSlots[2] = 0;
        assertTrue((Boolean) roll(new int[] {2}, "isSkillHit"));

        int crit = hero.getCritChance() * 2;
        assertTrue("critical up to twice the chance", (Boolean) roll(new int[] {crit - 1}, "rollHeroHit", 0));
        assertFalse((Boolean) roll(new int[] {crit}, "rollHeroHit", 0));

        foe.endFrame = 1000;
        foe.hitOffsetY = 30;
        hero.gaugeValue = 50;
        g.set("autoFire", false);
        roll(new int[] {3}, "resolveAttack", 7, 0, 0, 0); // spread |3 % 5| - 3 = 0
        int blow = hero.getAttack() - 30;
        assertEquals(1000 - blow, foe.endFrame);
        assertEquals("a blow fills the gauge by 2", 52, hero.gaugeValue);
        g.set("autoFire", true);
        roll(new int[] {0}, "resolveAttack", 7, 0, 0, 0); // spread -3
        assertEquals("a critical doubles", 1000 - blow - 2 * (blow - 3), foe.endFrame);
        g.set("autoFire", false);
        foe.hitOffsetY = 5000;
        roll(new int[] {3}, "resolveAttack", 7, 0, 0, 0);
        assertEquals("at least 1", 1000 - blow - 2 * (blow - 3) - 1, foe.endFrame);
        foe.hitOffsetY = 0;
        foe.endFrame = blow;
        roll(new int[] {3}, "resolveAttack", 7, 0, 0, 0);
        assertEquals("down at 0 HP", 5, foe.state);
    }

    @Test
    public void monsterBlowHitsMissesAndFells() throws Exception {
        Player2 hero = GameCanvas.actors[2];
        Enemy foe = GameCanvas.monsters[0];
        int evasion = hero.getEvasion();
        assertFalse("a roll up to the evasion misses", (Boolean) roll(new int[] {evasion - 1}, "rollEnemyHit", 2));
        assertTrue((Boolean) roll(new int[] {evasion}, "rollEnemyHit", 2));

        foe.hitOffsetX = 600;
        hero.endFrame = 500;
        roll(new int[] {6}, "resolveAttack", 7, 2, 0, 1); // spread |6 % 7| - 3 = 3
        int blow = 600 - hero.getDefense() + 3;
        assertEquals(500 - blow, hero.endFrame);
        foe.hitOffsetX = 0;
        roll(new int[] {3}, "resolveAttack", 7, 2, 0, 1);
        assertEquals("at least 1", 500 - blow - 1, hero.endFrame);
        foe.hitOffsetX = 5000;
        roll(new int[] {3}, "resolveAttack", 7, 2, 0, 1);
        assertEquals("no HP below 0", 0, hero.endFrame);
        assertEquals(5, hero.state);
    }

    @Test
    public void expRaisesTheLevelOnceUpTo30() {
        Player2 hero = GameCanvas.actors[1];
        hero.level = 15;
        hero.exp = 0;
        int need = hero.getExpToNext();
        assertEquals("480 + the last threshold + 100 a level past 2", 480 + hero.expBase + 1300, need);
        hero.gainExp(need - 1);
        assertEquals(15, hero.level);
        hero.endFrame = 1;
        hero.gainExp(1 + 10 * need);
        assertEquals("one level a call", 16, hero.level);
        assertEquals("the rest is kept", 10 * need, hero.exp);
        assertEquals(need, hero.expBase);
        assertEquals("HP refilled", hero.getHpCap(), hero.endFrame);
        assertEquals(480 + need + 1400, hero.getExpToNext());

        hero.level = 30;
        hero.gainExp(hero.getExpToNext());
        assertEquals(30, hero.level);
        assertEquals("exp pinned at 30", hero.getExpToNext(), hero.exp);
    }
}
