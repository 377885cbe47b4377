package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Flight: the flee command (bar cell 6) rolls once the hero's run is over (battle state 8,
 * the "capture" roll of the notes); up to 60 of 0-100 it fails and the turn passes on, above 60 the
 * party leaves for the map. (A fixed fight refuses flight: SceneTest.)
 */
public class FleeTest {

    @Test
    public void fleeFailsThenSucceeds() throws Exception {
        Game g = Game.toBattle();
        g.dice(50); // fixed rolls: 50 fails the flee (it needs above 60)
        g.press(Game.FIRE);
        g.press(Game.LEFT); // from attack (0) round to flee (6)
        g.press(Game.FIRE);
        g.await("hero 1's turn", 10000, () -> g.i("battleState") == 0 && g.i("selectedRow") == 1);
        assertEquals(GameConstants.messageTexts[12], g.get("messageText"));

        g.dice(90);
        g.press(Game.FIRE);
        g.press(Game.LEFT);
        g.press(Game.FIRE);
        g.await("the map", 10000, () -> g.i("mode") == 2 && !g.b("inputLocked"));
        assertEquals(GameConstants.messageTexts[13], g.get("messageText"));
        int[] start = (int[]) Game.of(((Object[]) g.get("actors"))[1], "tmpValues");
        assertEquals("back where the battle began", start[0], g.heroX());
    }
}
