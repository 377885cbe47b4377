/*
 * Spawns enemy groups around the camera, answers tile and rectangle collision queries, and
 * advances scripted dialogue on key presses, all over static state shared across the game (heroes,
 * enemy arrays, camera origin, dialogue cursor). loadLevel saves hero positions and picks enemy
 * kinds from per-level area and weight tables. It places the enemies and live heroes at offsets
 * from the camera, resets per-fight flags, then switches state and starts a fade. canMove,
 * toViewX, toViewY, overlapsView and intersects work in world pixels over 16-pixel tiles and a
 * 176x208 view. Every method first compares one static key with an entry of CheckTable.guards and
 * returns a neutral value when they differ.
 */
package com.quavara.ghost;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.CheckTable;

public final class GameCanvas extends Canvas implements DialogueText, Runnable {
    /**
     * Key code read by handleInput to decide whether the current dialogue step advances; starts at
     * -1.
     */
    private byte lastKey = -1;
    public static byte gameMode;
    private static byte actionType2;
    private static byte actionStep;
    private static GameLoader audioPlayer;
    /**
     * Indexed 0 to 2 by loadLevel and handleInput; hero 1's position picks the area used for enemy
     * selection.
     */
    public static Hero[] heroes;
    public static Scene currentScene;
    private static Button[] buttons;
    private static Enemy[] enemies;
    /**
     * loadLevel fills only the first activeCount entries, so the array must hold at least five
     * enemies.
     */
    public static Enemy[] enemies2;
    private static Pickup[] pickups;
    private static EffectSlot[] effectSlots;
    public static byte[] tileMap;
    private static byte menuIndex;
    public static byte currentLevel;
    /**
     * World pixel position of the view's top-left corner; spawn points and screen conversion are
     * relative to it.
     */
    public static short cameraX2;
    public static short cameraY2;
    /**
     * In handleInput this is the page index within DialogueText.textBlocks[dialogId]; loadLevel
     * sets it from findFreeSlot.
     */
    public static byte selectedIndex;
    /**
     * Page count of the current dialogue; the last page is bankB - 1.
     */
    private static byte bankB;
    private static String[] dialogLines;
    private static byte animTimer2;
    public static byte[] actionCodes;
    public static byte stepCount;
    public static boolean paused2;
    /**
     * Step within the script selected by dialogId; handleInput moves it forward when the last page
     * is confirmed.
     */
    private static byte cutsceneKind;
    /**
     * handleInput clears entries 0 to 2 together with a change to the hero of the same index.
     */
    public static byte[] mapTiles;
    public static byte dialogId;
    private static byte subState;
    private static Vector loadedImages;
    /**
     * One (x, y) pair per hero index, added to the camera origin when loadLevel respawns living
     * heroes.
     */
    public static final byte[] spawnOffsets;
    /**
     * Number of enemies placed by loadLevel: 1 when fixed, otherwise 1 to 5.
     */
    public static byte activeCount;
    /**
     * Per level, a flat list of 5-short records: area x, y, width, height and a group id into
     * spriteFrames.
     */
    private static short[][] bonusTable;
    /**
     * Per group, a flat list of 4-byte options: enemy kind, image slot, image number and a
     * cumulative weight.
     */
    private static byte[][] spriteFrames;
    /**
     * Selects the 10-entry record in GameLoader.levelEnemyData used for the single enemy of a
     * fixed spawn.
     */
    private static byte armorIndex;
    /**
     * While true, confirming the last page of dialogue 2 step 5 does not start the fade.
     */
    private static boolean dialogOpen;
    public static String message;
    private static byte bulletCooldown;
    private static boolean bossFlag;
    private static byte reverseTimer;
    private static boolean autoMode;
    private static short[] bounds;
    private static byte explosionIndex;
    private static short backButtonX;
    private static boolean backReady;
    /**
     * Each method compares one of these keys with CheckTable.guards; checkKeyC is checked against
     * index 2.
     */
    public static int guardKey0 = 13845;
    public static int guardKey1 = 40571;
    public static int checkKeyC = 26282;
    public static int guardKey3 = 47289;
    public static int guardKey4 = 14033;
    public static int guardKey5 = 20149;

    /**
     * With fixed true, all three heroes' positions are saved and exactly one enemy comes from
     * levelEnemyData. With fixed false, 1 to 5 enemies are drawn by weighted roll from the area
     * hero 1 stands in.
     */
    private static void loadLevel(boolean fixed) {
        if (guardKey0 != CheckTable.guards[0]) {
            return;
        }
        if (GameLoader.vibrationEnabled) {
            GameMIDlet.display.vibrate(200);
        }
        audioPlayer.loadRecoveryImages();
        // Hero 1's position is always saved before the respawn below overwrites it; heroes 0 and 2
        // only when fixed.
        heroes[1].savedState[0] = heroes[1].posX;
        heroes[1].savedState[1] = heroes[1].posY;
        heroes[1].savedState[2] = heroes[1].direction;
        if (fixed) {
            heroes[0].savedState[0] = heroes[0].posX;
            heroes[0].savedState[1] = heroes[0].posY;
            heroes[0].savedState[2] = heroes[0].direction;
            heroes[2].savedState[0] = heroes[2].posX;
            heroes[2].savedState[1] = heroes[2].posY;
            heroes[2].savedState[2] = heroes[2].direction;
        }
        if (fixed) {
            activeCount = 1;
        } else {
            // abs(...) % 5 yields 0 to 4, so the count is 1 to 5 and matches a row of
            // formationOffsets.
            activeCount = (byte) (Math.abs(GameLoader.randomInt()) % 5 + 1);
        }
        byte count = activeCount;
        // Three bytes per enemy: kind, image slot and image number; entries left unset stay 0.
        byte[] kinds = new byte[count * 3];
        int[] rect = new int[4];
        int row = 0;
        int found;
        // Find the area of the level that contains hero 1; the last area is the fallback.
        while (true) {
            // Records are 5 shorts each, so length / 5 is the record count; an empty table leaves
            // found at -1 and every enemy at kind 0.
            if (row >= bonusTable[currentLevel].length / 5) {
                found = -1;
                break;
            }
            if (row == bonusTable[currentLevel].length / 5 - 1) {
                found = row;
                break;
            }
            for (int col = 0; col < 4; col++) {
                rect[col] = bonusTable[currentLevel][row * 5 + col];
            }
            // The bounds are strict, so a hero exactly on an area's edge is not inside it and the
            // search goes on to later records.
            if (heroes[1].posX > rect[0] && heroes[1].posX < rect[0] + rect[2]
                    && heroes[1].posY > rect[1] && heroes[1].posY < rect[1] + rect[3]) {
                found = row;
                break;
            }
            row++;
        }
        int index = found;
        if (found != -1) {
            // The fifth short of the chosen record selects the option list in spriteFrames.
            short groupId = bonusTable[currentLevel][index * 5 + 4];
            // Four bytes per option, so >> 2 gives the option count; for example 12 bytes give 3
            // options.
            byte[] weights = new byte[spriteFrames[groupId].length >> 2];
            int entry = 0;
            while (true) {
                // The loop copies every weight first; only on the pass where entry reaches the
                // option count does it fill kinds and leave.
                if (entry >= spriteFrames[groupId].length >> 2) {
                    if (fixed) {
                        for (int slot = 0; slot < count; slot++) {
                            // levelEnemyData holds 10 shorts per armorIndex record; entries 5 and
                            // 6 give the kind and image slot.
                            kinds[slot * 3] = (byte) GameLoader.levelEnemyData[currentLevel][armorIndex * 10 + 5];
                            kinds[slot * 3 + 1] = (byte) GameLoader.levelEnemyData[currentLevel][armorIndex * 10 + 6];
                            // Only kinds 5 and 7 get an image number (9 and 11); any other kind
                            // keeps 0.
                            switch (kinds[slot * 3]) {
                                case 5:
                                    kinds[slot * 3 + 2] = 9; break;
                                case 7:
                                    kinds[slot * 3 + 2] = 11; break;
                            }
                        }
                        break;
                    }
                    // Pick each enemy by a weighted roll against the cumulative weights.
                    for (int slot = 0; slot < count; slot++) {
                        int roll = GameLoader.randomRange(100, 0);
                        for (int option = 0; option < weights.length; option++) {
                            // Weights are cumulative thresholds tested in order. With weights {30,
                            // 70, 100}, a roll of 50 fails 30, passes 70 and picks option 1. A
                            // roll above every weight leaves the slot's three bytes at 0.
                            if (roll <= weights[option]) {
                                kinds[slot * 3] = spriteFrames[groupId][option << 2];
                                kinds[slot * 3 + 1] = spriteFrames[groupId][(option << 2) + 1];
                                kinds[slot * 3 + 2] = spriteFrames[groupId][(option << 2) + 2];
                                break;
                            }
                        }
                    }
                    break;
                }
                weights[entry] = spriteFrames[groupId][(entry << 2) + 3];
                entry++;
            }
        }
        // Positions come from formationOffsets[activeCount - 1] plus the camera origin. enemyStats
        // holds 11 shorts per kind: 5 and 6 go to place, 0 to configure, 1 to 4 to setStats. Kind
        // 2 uses entries 22 to 28.
        for (int slot = 0; slot < activeCount; slot++) {
            int kind = kinds[slot * 3];
            enemies2[slot].place((short) (GameLoader.formationOffsets[activeCount - 1][slot << 1] + cameraX2), (short) (GameLoader.formationOffsets[activeCount - 1][(slot << 1) + 1] + cameraY2), GameLoader.enemyStats[kind * 11 + 5], GameLoader.enemyStats[kind * 11 + 6], (byte) kind, (byte) kinds[slot * 3 + 1], (byte) 2);
            enemies2[slot].configure((byte) slot, (byte) 3, (byte) 2, GameLoader.enemyStats[kind * 11], (short) 0);
            enemies2[slot].setStats((byte) -1, (byte) -1, (byte) -1, GameLoader.enemyStats[kind * 11 + 1], GameLoader.enemyStats[kind * 11 + 2], GameLoader.enemyStats[kind * 11 + 3], GameLoader.enemyStats[kind * 11 + 4]);
            enemies2[slot].offsetX = 0;
            enemies2[slot].offsetY = 0;
            // An image slot is loaded once and reused by later spawns. The slot goes into
            // loadedImages and its pixel count into imageBytes. The file name is "a" plus the
            // image number, so image 9 gives "a9".
            if (GameLoader.enemyImages[kinds[slot * 3 + 1]] == null) {
                loadedImages.addElement(new Integer(kinds[slot * 3 + 1]));
                GameLoader.enemyImages[kinds[slot * 3 + 1]] = GameLoader.createImage(new StringBuffer().append("a").append(kinds[slot * 3 + 2]).toString());
                GameLoader.imageBytes += (long) (GameLoader.enemyImages[kinds[slot * 3 + 1]].getWidth() * GameLoader.enemyImages[kinds[slot * 3 + 1]].getHeight());
            }
        }
        // alive is recomputed from hp every spawn; only living heroes are moved to their spawn
        // point and given action 3 and direction 3.
        for (int hero = 0; hero < heroes.length; hero++) {
            if (heroes[hero].hp <= 0) {
                heroes[hero].alive = false;
            } else {
                heroes[hero].alive = true;
            }
            if (heroes[hero].alive) {
                heroes[hero].setAction((byte) 3);
                heroes[hero].posX = (short) (spawnOffsets[hero << 1] + cameraX2);
                heroes[hero].posY = (short) (spawnOffsets[(hero << 1) + 1] + cameraY2);
                heroes[hero].direction = 3;
            }
        }
        // currentScene is positioned at (4, 68) from the camera only when hero 1 has a linked
        // index.
        if (heroes[1].linkedIndex != -1) {
            currentScene.posX = (short) (cameraX2 + 4);
            currentScene.posY = (short) (cameraY2 + 68);
        }
        // Per-fight state is reset before the state switch so the new state starts from fresh
        // timers and flags.
        bulletCooldown = 0;
        bossFlag = false;
        reverseTimer = 0;
        autoMode = false;
        bounds[0] = -320;
        bounds[1] = -226;
        explosionIndex = 0;
        backButtonX = 205;
        backReady = false;
        resetTurnFlags();
        selectedIndex = findFreeSlot();
        paused2 = false;
        // The state switch comes before the fade starts.
        switchState((byte) 3, (byte) 5, (byte) -1, (byte) -1);
        beginFade((byte) 1, (byte) 0);
    }

    // Tile-based collision test: false if the rect moved by (dx, dy) would touch a solid tile (value 1).
    public static final boolean canMove(int[] rect, int dx, int dy) {
        if (guardKey3 != CheckTable.guards[3]) {
            return false;
        }
        // Tile indexes come from dividing by 16. Integer division truncates toward zero, so
        // coordinates -1 to -15 also map to tile 0. Only one axis is tested per call: a nonzero dx
        // makes dy ignored.
        int left = rect[0] / 16;
        int top = rect[1] / 16;
        int right = (rect[0] + rect[2]) / 16;
        int bottom = (rect[1] + rect[3]) / 16;
        if (dx != 0) {
            int row;
            int col;
            if (dx < 0) {
                // Moving left tests the column holding the new left edge for each row the rect
                // spans. For rect {40, 20, 10, 10} and dx = -9, col = 31 / 16 = 1 and rows run
                // from 1 to 30 / 16 = 1.
                for (int t = top; t <= bottom; t++) {
                    if ((col = (rect[0] + dx) / 16) < 0) {
                        col = 0;
                    }
                    // Indexes are clamped to the map, so a probe beyond the border tests the
                    // border tile instead of failing. solidMap is indexed with tileLayer's
                    // dimensions, so both must be the same size.
                    if (col >= GameLoader.tileLayer[0].length) {
                        col = GameLoader.tileLayer[0].length - 1;
                    }
                    row = t;
                    if (t >= GameLoader.tileLayer.length) {
                        row = GameLoader.tileLayer.length - 1;
                    }
                    if (row < 0) {
                        row = 0;
                    }
                    if (GameLoader.solidMap[row][col] == 1) {
                        return false;
                    }
                }
                return true;
            }
            // Moving right tests the column holding x + width + dx, the pixel just past the moved
            // right edge.
            for (int t = top; t <= bottom; t++) {
                if ((col = (rect[0] + rect[2] + dx) / 16) >= GameLoader.tileLayer[0].length) {
                    col = GameLoader.tileLayer[0].length - 1;
                }
                if (col < 0) {
                    col = 0;
                }
                row = t;
                if (t >= GameLoader.tileLayer.length) {
                    row = GameLoader.tileLayer.length - 1;
                }
                if (row < 0) {
                    row = 0;
                }
                if (GameLoader.solidMap[row][col] == 1) {
                    return false;
                }
            }
            return true;
        } else if (dy != 0) {
            int row;
            int col;
            // Moving up tests the row holding the new top edge across every column the rect spans.
            if (dy < 0) {
                for (int t = left; t <= right; t++) {
                    col = t;
                    if (t >= GameLoader.tileLayer[0].length) {
                        col = GameLoader.tileLayer[0].length - 1;
                    }
                    if (col < 0) {
                        col = 0;
                    }
                    if ((row = (rect[1] + dy) / 16) < 0) {
                        row = 0;
                    }
                    if (row >= GameLoader.tileLayer.length) {
                        row = GameLoader.tileLayer.length - 1;
                    }
                    if (GameLoader.solidMap[row][col] == 1) {
                        return false;
                    }
                }
                return true;
            }
            // Moving down tests the row holding y + height + dy across every column the rect
            // spans.
            for (int t = left; t <= right; t++) {
                col = t;
                if (t >= GameLoader.tileLayer[0].length) {
                    col = GameLoader.tileLayer[0].length - 1;
                }
                if (col < 0) {
                    col = 0;
                }
                if ((row = (rect[1] + rect[3] + dy) / 16) >= GameLoader.tileLayer.length) {
                    row = GameLoader.tileLayer.length - 1;
                }
                if (row < 0) {
                    row = 0;
                }
                if (GameLoader.solidMap[row][col] == 1) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Converts a world x to a view x by subtracting the camera origin; returns 0 when the key
     * check fails.
     */
    public static final int toViewX(int worldX) {
        if (checkKeyC != CheckTable.guards[2]) {
            return 0;
        }
        return worldX - cameraX2;
    }

    /**
     * Converts a world y to a view y the same way; returns 0 when the key check fails.
     */
    public static final int toViewY(int worldY) {
        if (guardKey3 != CheckTable.guards[3]) {
            return 0;
        }
        return worldY - cameraY2;
    }

    /**
     * True when the box overlaps the 176x208 view. Edges are strict, so a box ending exactly at
     * the view's left edge (x = -10, w = 10, camera 0) is not visible.
     */
    private static final boolean overlapsView(int x, int y, int w, int h) {
        if (guardKey4 != CheckTable.guards[4]) {
            return false;
        }
        if (x + w > cameraX2 && x < cameraX2 + 176 && y + h > cameraY2 && y < cameraY2 + 208) {
            return true;
        }
        return false;
    }

    /**
     * Takes the span of both boxes together on each axis; they overlap when that span is shorter
     * than the sum of their sizes. For {0, 0, 10, 10} and {5, 0, 10, 10} the x span is 15 < 20, so
     * they overlap. At x = 10 the span is 20, so touching edges do not count.
     */
    public static final boolean intersects(int[] rect, int[] other) {
        if (guardKey1 != CheckTable.guards[1]) {
            return false;
        }
        int maxX;
        int minX;
        int maxY;
        int minY;
        if (rect[0] < other[0]) {
            minX = rect[0];
            maxX = other[0] + other[2];
        } else {
            minX = other[0];
            maxX = rect[0] + rect[2];
        }
        if (rect[1] < other[1]) {
            minY = rect[1];
            maxY = other[1] + other[3];
        } else {
            minY = other[1];
            maxY = rect[1] + rect[3];
        }
        if (maxX - minX < rect[2] + other[2] && maxY - minY < rect[3] + other[3]) {
            return true;
        }
        return false;
    }

    /**
     * Only key codes 16 and 5 act; any other key breaks out and changes nothing. A confirmed page
     * that is not the last moves the cursor, re-splits the page text and passes the key to
     * keyReleased. On the last page the step advances and hero animations and mapTiles entries
     * change. With bankB = 3, pages 0 and 1 advance and page 2 ends the step.
     */
    private final void handleInput() {
        if (guardKey5 != CheckTable.guards[5]) {
            return;
        }
        dispatch:
        switch (dialogId) {
            case 0:
                switch (cutsceneKind) {
                    case 1:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            // The text is fetched after advanceCursor, so it is the page just
                            // moved to.
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        // This step-end branch does not call keyReleased. It resets the page index
                        // and shows hero 2 and both buttons at fixed positions for step 2.
                        cutsceneKind = 2;
                        selectedIndex = 0;
                        mapTiles[1] = 0;
                        heroes[1].animState = 1;
                        heroes[2].posX = 92;
                        heroes[2].posY = 162;
                        heroes[2].visible = true;
                        heroes[2].animState = 0;
                        mapTiles[2] = 0;
                        buttons[0].posX = 72;
                        buttons[0].posY = 162;
                        buttons[0].visible = true;
                        buttons[1].posX = 126;
                        buttons[1].posY = 170;
                        buttons[1].visible = true;
                        return;
                    case 4:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        // Dialogue 0 step 4 ends by moving to step 5 with no other change.
                        cutsceneKind = 5;
                        return;
                    default:
                        return;
                }
            // Dialogues 1, 3, 4 and 8 share one script: step 3 ends into step 4 with heroes 0 and
            // 2 set to animation 1.
            case 1:
            case 3:
            case 4:
            case 8:
                switch (cutsceneKind) {
                    case 3:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        cutsceneKind = 4;
                        heroes[0].animState = 1;
                        heroes[2].animState = 1;
                        mapTiles[0] = 0;
                        mapTiles[2] = 0;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (cutsceneKind) {
                    case 3:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        // Unlike the shared script, only hero 0 changes here.
                        cutsceneKind = 4;
                        heroes[0].animState = 1;
                        mapTiles[0] = 0;
                        return;
                    // Step 5 never advances cutsceneKind. On the last page it starts the fade and
                    // sets subState to 2 unless dialogOpen is true, and keyReleased runs on every
                    // confirming press.
                    case 5:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                        } else if (!dialogOpen) {
                            beginFade((byte) 0, (byte) 0);
                            subState = 2;
                        }
                        keyReleased(lastKey);
                        return;
                    case 7:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        // Step 7 ends into step 8 with different animations for heroes 0 and 2 (3
                        // and 2).
                        cutsceneKind = 8;
                        heroes[0].animState = 3;
                        heroes[2].animState = 2;
                        mapTiles[0] = 0;
                        mapTiles[2] = 0;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (cutsceneKind) {
                    case 3:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        cutsceneKind = 4;
                        heroes[0].animState = 1;
                        heroes[2].animState = 1;
                        mapTiles[0] = 0;
                        mapTiles[2] = 0;
                        return;
                    default:
                        return;
                }
            case 6:
                switch (cutsceneKind) {
                    case 3:
                    // Steps 3 and 9 share this code; adding 1 gives 4 or 10.
                    case 9:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        if (selectedIndex < bankB - 1) {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                        cutsceneKind = (byte) (cutsceneKind + 1);
                        heroes[0].animState = 1;
                        heroes[2].animState = 1;
                        mapTiles[0] = 0;
                        mapTiles[2] = 0;
                        return;
                    default:
                        return;
                }
            case 7:
                switch (cutsceneKind) {
                    case 3:
                    case 5:
                        if (lastKey != 16 && lastKey != 5) {
                            break dispatch;
                        }
                        // The last page is tested first. Step 3 flags hero 2 and shows
                        // messageTexts[14] instead of changing animations; step 5 moves to step 6.
                        if (selectedIndex >= bankB - 1) {
                            switch (cutsceneKind) {
                                case 3:
                                    cutsceneKind = 4;
                                    heroes[2].flagged = true;
                                    showMessage(DialogueText.messageTexts[14], (byte) 10, (byte) 0);
                                    return;
                                case 5:
                                    cutsceneKind = 6;
                                    heroes[0].animState = 1;
                                    heroes[2].animState = 1;
                                    mapTiles[0] = 0;
                                    mapTiles[2] = 0;
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            advanceCursor((byte) 0, (byte) (bankB - 1));
                            dialogLines = GameLoader.splitText(DialogueText.textBlocks[dialogId][selectedIndex]);
                            keyReleased(lastKey);
                            return;
                        }
                    default:
                        return;
                }
            // Any other dialogId ignores input.
            default:
                return;
        }
    }
}
