package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Battle, and its command bar by touch: the chief's key opens the locked chest of map 3,
 * whose guardians (a kind-11 monster among them) are beaten by plain attacks, which teaches the
 * specials; then, in a random battle there, the heroes cast a special, open the pet page by touch,
 * meet an unusable skill and special, use an herb, attack, repeat the last command, guard and end
 * it with a skill on all enemies, chosen from the bar by touch; the win pays exp, gold and drops,
 * levels the party up and leads back to the map.
 */
public class BattleTest {
    private Game g;
    private Object[] heroes;
    private Object[] enemies;

    private void keys(int... codes) throws Exception {
        for (int c : codes) {
            g.press(c);
        }
    }

    private int hero(int i, String field) {
        return ((Number) Game.of(heroes[i], field)).intValue();
    }

    private int enemy(int i) {
        return (Integer) Game.of(enemies[i], "endFrame");
    }

    /** Waits until the heroes are to choose a command, the cursor on hero i. */
    private void turn(int i) throws InterruptedException {
        g.await("hero " + i + "'s turn", 30000, () -> g.i("battleState") == 0 && g.i("selectedRow") == i);
    }

    /** Plain attacks (attack, first enemy) until the battle is won, then its pages, back to the map. */
    private void winByAttacks() throws Exception {
        for (long end = System.currentTimeMillis() + 120000; g.i("mode") == 5; Thread.sleep(50)) {
            assertTrue("the battle goes on", System.currentTimeMillis() < end);
            if (g.i("battleState") == 0 && !g.b("inputLocked")) {
                keys(Game.FIRE, Game.FIRE, Game.FIRE);
            } else if (g.i("battleState") == 5) {
                keys(Game.FIRE);
            }
        }
        g.await("the map", 10000, () -> g.i("mode") == 2 && !g.b("inputLocked"));
    }

    @Test
    public void battleCommandsWinAndBackToTheMap() throws Exception {
        g = Game.toField();
        g.dice(50); // fixed rolls: no random battle on the walks, every blow hits
        g.hold(Game.DOWN, 800); // above the villagers' row
        g.fetchMedicine(Game.DOWN);
        g.holdUntil(Game.UP, 5000, () -> g.heroY() <= 64);
        g.toMap1();
        g.toMap3();
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 364);
        g.holdUntil(Game.DOWN, 5000, () -> g.heroY() >= 208); // the locked chest, opened by the key
        g.keyUntil(Game.FIRE, () -> g.b("inputLocked") || g.i("mode") == 5);
        g.await("its guardians", 15000, () -> g.i("mode") == 5 && g.i("battleState") == 0 && !g.b("inputLocked"));
        heroes = (Object[]) g.get("actors");
        enemies = (Object[]) g.get("monsters");
        assertEquals("the record's monster", (int) GameDataLoader.stageShorts[3][11 + 5], Game.of(enemies[1], "type"));
        byte[][][] skills = GameConstants.frameData;
        assertEquals("no special yet", 0, skills[0][1][0]);
        winByAttacks();
        assertEquals("beating kind 11 teaches the specials", 1, skills[0][1][0]);
        assertEquals(1, skills[1][1][0]);
        assertEquals("no level yet", 15, hero(2, "level"));

        g.dice(5); // a random battle at the first step, with one monster
        g.walkIntoBattle();
        g.dice(90); // fixed rolls: every blow hits without a critical, every monster drops an herb
        heroes = (Object[]) g.get("actors");
        enemies = (Object[]) g.get("monsters");
        int n = g.i("bulletCount");
        assertEquals(1, n);
        Game.setOf(enemies[0], "endFrame", 1000); // 120 HP die at the first blow: it must live until every command is tried
        Game.setOf(heroes[1], "gaugeValue", 0); // the gauge starts full and only specials empty it

        // round 1, hero 0: special (command 4) on the first enemy
        keys(Game.FIRE, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.FIRE);
        assertEquals(4, g.i("battleSubState"));
        keys(Game.FIRE, Game.FIRE);
        turn(1);
        assertEquals("a special costs 30 gauge", 70, hero(0, "gaugeValue"));
        assertTrue(enemy(0) < 1000);

        // hero 1: the pet page (command 5) by touch on the command bar (x 48 + 21k, y 222-243):
        // a tap opens the bar on the cell, a second tap on the same cell runs it
        g.tap(164, 232);
        assertEquals(1, g.i("battleState"));
        g.tap(164, 232);
        assertEquals(5, g.i("battleSubState"));
        // by keys: an unusable skill (key 9 from the hero choice) and special, then an herb (key 3)
        keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT, '9');
        assertEquals(2, g.i("battleSubState"));
        int[] cmd = (int[]) g.get("battleSlots");
        assertEquals("key 9 stands for the skill command", 2, cmd[1]);
        keys(Game.FIRE);
        assertEquals("skill 0 wants weapon 0", "未装备所需武器", g.get("messageText"));
        assertEquals(2, g.i("battleSubState"));
        keys(Game.SOFT_RIGHT, Game.FIRE, Game.LEFT, Game.LEFT, Game.LEFT, Game.FIRE, Game.FIRE);
        assertEquals("怒气值不足", g.get("messageText"));
        assertEquals(4, g.i("battleSubState"));
        short[] bag = (short[]) g.get("inventory");
        int herbs = bag[1];
        keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT, '3');
        assertEquals("key 3 stands for the item command", 3, cmd[1]);
        keys(Game.FIRE, Game.FIRE);
        assertEquals("an herb asks for a hero", 6, g.i("battleState"));
        keys(Game.FIRE);
        turn(2);
        assertEquals(50, bag[0]);
        assertEquals(herbs - 1, bag[1]);

        // hero 2: attack (command 0) the first enemy
        int hp = enemy(0);
        keys(Game.FIRE, Game.FIRE, Game.FIRE);
        turn(0);
        assertTrue(enemy(0) < hp);

        // round 2: hero 2 repeats his attack (key 1), hero 1 guards (command 1)
        assertTrue("the repeat key works from round 2", g.b("inMenu"));
        hp = enemy(0);
        keys(Game.DOWN, Game.DOWN, '1');
        turn(0);
        assertTrue("the attack again", enemy(0) < hp);
        keys(Game.DOWN, Game.FIRE, Game.RIGHT, Game.FIRE);
        assertEquals(100, hero(1, "bonusMagic"));
        turn(0);

        // hero 0: skill 1 hits every enemy and ends the battle
        Game.setOf(enemies[0], "endFrame", 1); // 1000 HP would take some 15 more blows
        int[] had = new int[80];
        for (int i = 0; i < bag.length; i += 2) {
            if (bag[i] != -1) {
                had[bag[i]] += bag[i + 1];
            }
        }
        int gold = hero(1, "timer2");
        g.tap(100, 232); // skills (command 2) by touch, the skill and its target by keys
        g.tap(100, 232);
        assertEquals(2, g.i("battleSubState"));
        keys(Game.DOWN, Game.FIRE, Game.FIRE);
        g.await("the win", 10000, () -> g.i("battleState") == 5);
        assertEquals("a skill", 2, cmd[1]);
        assertEquals("on all enemies", 1, g.i("attackMode"));
        int[] pay = (int[]) g.get("damageTotals");
        assertTrue("exp", pay[0] > 0);
        assertEquals("gold", gold + 20 * n, hero(1, "timer2"));
        for (int i = 0; i < 3; i++) {
            assertEquals("hero " + i + " levels up", 16, hero(i, "level"));
        }
        had[50] += Math.min(n, 4); // the herb drops (dropTypes holds 4)
        for (int i = 0; i < bag.length; i += 2) {
            if (bag[i] != -1) {
                had[bag[i]] -= bag[i + 1];
            }
        }
        for (int i = 0; i < had.length; i++) {
            assertEquals("the bag after the drops: item " + i, 0, had[i]);
        }

        // the pages: spoils, then level-ups; then the fade back to the map
        assertEquals(0, g.i("comboCount2"));
        keys(Game.FIRE);
        assertEquals(1, g.i("comboCount2"));
        keys(Game.FIRE);
        g.await("the map", 10000, () -> g.i("mode") == 2 && !g.b("inputLocked"));
        assertEquals(-1, (int) (Integer) Game.of(enemies[0], "state"));
        int ground = g.emu.awaitFrame(2000).getRGB(20, 20) & 0xffffff;
        assertEquals("the map is drawn again", 0x284828, ground);
    }
}
