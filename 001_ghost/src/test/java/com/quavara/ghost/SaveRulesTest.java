package com.quavara.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules of the save slots (RMS store "gz_1"): what a slot keeps, and an empty slot. */
public class SaveRulesTest {

    @Test
    public void aSlotGivesBackTheSavedGameAndAnEmptySlotLoadsNothing() throws Exception {
        Game g = Game.toField();
        Player2 hero = ((Player2[]) g.get("actors"))[1];
        short[] bag = (short[]) g.get("inventory");
        g.systemPage();
        g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == 1);
        g.keyUntil(Game.FIRE, () -> g.i("detailState") == 6);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 2); // slot 0
        g.await("saved", 10000, () -> g.i("mode") == 3 && g.i("GameDataLoader.loadState") == -1);
        int[] saved = {hero.endFrame, hero.loopCount, hero.timer2, hero.level};
        short[] savedBag = bag.clone();
        g.keyUntil(Game.SOFT_RIGHT, () -> g.i("detailState") == -1);

        // fights, shops and a door would change all this, but slowly and by chance: set it
        hero.endFrame = 1; // HP
        hero.loopCount = 2; // MP
        hero.timer2 = 3; // gold
        hero.level = 4;
        bag[0] = 79;
        bag[1] = 9;
        g.set("currentMap", 1);

        g.keyUntil(Game.DOWN, () -> g.i("selectedRow") == 2); // load: slot list
        g.keyUntil(Game.FIRE, () -> g.i("detailState") == 7);
        g.keyUntil(Game.DOWN, () -> g.i("phase") == 1);
        g.keyUntil(Game.FIRE, () -> g.b("gameOver")); // slot 1 is empty
        assertEquals(GameConstants.messageTexts[42], g.get("messageText"));
        assertEquals(7, g.i("detailState"));
        assertEquals(3, g.i("mode"));
        assertEquals(1, hero.endFrame);

        g.await("the message to end", 5000, () -> !g.b("gameOver"));
        g.keyUntil(Game.UP, () -> g.i("phase") == 0);
        g.keyUntil(Game.FIRE, () -> g.i("fightResult") == 3); // slot 0
        g.await("the saved game", 20000, () -> g.i("mode") == 2 && g.i("GameDataLoader.loadState") == -1);
        hero = ((Player2[]) g.get("actors"))[1];
        assertArrayEquals(saved, new int[] {hero.endFrame, hero.loopCount, hero.timer2, hero.level});
        assertArrayEquals(savedBag, (short[]) g.get("inventory"));
        assertEquals(0, g.i("currentMap"));
    }
}
