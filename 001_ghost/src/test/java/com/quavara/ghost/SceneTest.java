package com.quavara.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Scripted scenes on the map. The opening scene's lines advance one per confirm key and
 * the scene ends in free walking; the amulet box of map 0 plays scene 2; with it done and the
 * amulet held, map 3's trigger plays scene 3, which starts a fixed battle with its record's monster;
 * a fixed battle refuses flight and gives the hero his turn back.
 */
public class SceneTest {

    private static String line(Game g) {
        return String.join("", (String[]) g.get("detailLines"));
    }

    @Test
    public void sceneLinesAdvanceByKeyAndSceneThreeStartsItsBattle() throws Exception {
        Game g = Game.newGame();
        g.await("scene 0's lines", 10000, () -> g.i("dirtyFlag") == 0 && g.i("subState2") == 4);
        String[] lines = GameConstants.dialogueLines[0];
        assertEquals(lines.length, g.i("cursorCol"));
        assertEquals(lines[0], line(g));
        g.key(Game.LEFT);
        assertEquals("only a confirm key advances", 0, g.i("selectedRow"));
        g.key(Game.FIRE);
        g.await("line 1", 1000, () -> g.i("selectedRow") == 1);
        assertEquals(lines[1], line(g));
        g.key('5');
        g.await("line 2", 1000, () -> g.i("selectedRow") == 2);
        for (int i = 0; i < 100 && g.b("busy"); i++) {
            g.hold(Game.FIRE, 50);
        }
        assertTrue("the scene ends after its last line", !g.b("busy"));
        byte[] states = (byte[]) g.get("GameConstants.scratchBuffer");
        assertTrue("it started the chief's task", states[0] > 0);

        g.dice(50); // no random battle on the long walk (it would cut the test short)
        g.holdUntil(Game.RIGHT, 5000, () -> g.heroX() >= 280); // the amulet box at (288, 320)
        g.holdUntil(Game.DOWN, 8000, () -> g.heroY() >= 280);
        g.key(Game.FIRE);
        assertEquals("the box plays scene 2", 2, g.i("dirtyFlag"));
        for (int i = 0; i < 200 && g.b("busy"); i++) {
            g.hold(Game.FIRE, 50);
        }
        assertEquals("scene 2 done", 4, states[4]);

        g.holdUntil(Game.UP, 5000, () -> g.heroY() <= 190);
        g.holdUntil(Game.RIGHT, 8000, () -> g.i("currentMap") == 1);
        g.await("map 1", 20000, () -> g.i("mode") == 2);
        g.holdUntil(Game.RIGHT, 8000, () -> g.heroX() >= 345);
        g.holdUntil(Game.DOWN, 10000, () -> g.i("currentMap") == 3);
        g.await("map 3", 20000, () -> g.i("mode") == 2);
        g.holdUntil(Game.DOWN, 8000, () -> g.heroY() >= 405);
        g.holdUntil(Game.LEFT, 8000, () -> g.b("busy")); // into the trigger (22, 440, 40, 5)
        assertEquals(3, g.i("dirtyFlag"));
        g.await("scene 3's lines", 10000, () -> g.i("subState2") == 3);
        for (int i = 0; i < 50 && g.i("subState2") == 3; i++) {
            g.hold(Game.FIRE, 50);
        }
        g.await("the fixed battle", 15000, () -> g.i("mode") == 5);
        assertEquals(3, g.i("bulletCount"));
        Object[] monsters = (Object[]) g.get("monsters");
        assertEquals("the trigger record's monster", (int) GameDataLoader.stageShorts[3][5], Game.of(monsters[1], "type"));

        g.await("hero 0's turn", 15000, () -> g.i("battleState") == 0 && !g.b("inputLocked"));
        g.press(Game.FIRE);
        g.press(Game.LEFT); // from attack (0) round to flee (6)
        g.press(Game.FIRE);
        g.await("the refusal", 10000, () -> GameConstants.messageTexts[41].equals(g.get("messageText")));
        assertEquals("back to the command bar", -1, g.i("battleSubState"));
        assertEquals("the cursor stays on flee", 6, g.i("selectedRow"));
    }
}
