package com.quavara.ghost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A new game rolls the story, the right soft key skips it, the loading screen builds the first map. */
public class NewGameTest {
    @Test
    public void newGameReachesTheFirstMap() throws Exception {
        Game g = Game.newGame();
        assertEquals(0, g.i("currentMap"));
        // the camera and the collision use the map read from /map/md0: 24 px tiles
        short[][] grid = (short[][]) g.get("GameDataLoader.mapLayer1");
        assertEquals(grid[0].length * 24, g.i("mapWidth2"));
    }
}
