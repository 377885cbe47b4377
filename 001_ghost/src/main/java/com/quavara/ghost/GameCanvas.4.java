package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    private int userInput = -1;
    private static int mode = -1;
    private static int subMode = -1;
    public static int sectionState = -1;
    private static int slideOffsetY = -1;
    private static int slideOffsetX = -1;
    private static int action = -1;
    private static int actionIndex = -1;
    private static GameDataLoader worldLoader = new GameDataLoader();
    public static Actor[] actors = new Actor[3];
    public static GameInfo gameInfo = new GameInfo();
    private static Npc[] npcObjects = new Npc[10];
    public static Monster[] monster = new Monster[5];
    private static SceneObject[] sceneObjects = new SceneObject[20];
    public static byte[] selection = {-1, -1};
    public static byte selectedIndex = -1;
    private static Trap[] traps = new Trap[20];
    public static byte stage = 0;
    public static int[] counters = new int[3];
    public static int mapNo;
    private static byte subPhase;
    public static int screenOffsetX;
    public static int screenOffsetY;
    private static int frameTimer;
    private static int markerX;
    private static int markerY;
    private static int waitTicks;
    private static int pssTimer;
    private static int pssTimer2;
    public static int cursor;
    private static int subIndex;
    private static String[] shopFlags;
    public static short[] winItemTable;
    private static int xploc;
    private static int doorEntry;
    private static int doorIndex;
    public static int[] slotIds = {-1, -1, -1, -1};
    public static int playerHealth;
    private static long startTime = System.currentTimeMillis();
    public static boolean isLoading = false;
    private static byte sceneStep = 0;
    public static byte[] actorFrames;
    public static byte sceneId = 0;
    private static byte sceneExitMode = 0;
    private static int[] savedOffset = new int[2];
    private static String[] tipLines = {"", ""};
    private static int[] intervalFactor24 = new int[2];
    private static short[] doorData;
    private static Vector spritePool = new Vector();
    public static final int[] AVATAR_INITIAL_POS = {25, 70, 35, 125, 25, 180};
    public static int enemyCount = 0;
    private static byte[][] mapEnemyPool;
    private static short[] itemSlots;
    private static int encounterIndex;
    private static int prevY;
    private static boolean inputLocked;
    private static boolean loadFinished;
    private static byte fightStage;
    private static boolean fightOver;
    private static byte fightTurn;
    private static boolean menuOpen;
    private static boolean targetSelected;
    private static int[] panelPos;
    private static byte panelStep;
    private static int panelWidth;
    private static boolean panelShown;

    /**
     * Pausing closes both music players and parks the game in mode 5, saving the current mode and
     * section so resumeFromPause can restore them.
     */
    public final void hideNotify() {
        if (GameDataLoader.musicEnabled) {
            GameDataLoader.closePlayer(GameDataLoader.bgMusic);
            GameDataLoader.closePlayer(GameDataLoader.fightMusic);
        }
        // Slot 0 keeps the mode and slot 1 the section; resumeFromPause relies on this layout.
        intervalFactor24[0] = mode;
        intervalFactor24[1] = sectionState;
        mode = 5;
    }

    // Restarts the music that was playing before the pause and restores the saved mode.
    private static final void resumeFromPause() {
        if (GameDataLoader.musicEnabled) {
            // Mode 4 with section 5 is the fight state that prepareFight enters, so the fight
            // track is restarted instead of the map track.
            if (intervalFactor24[0] == 4 && intervalFactor24[1] == 5) {
                worldLoader.playFightMusic();
                GameDataLoader.playMusic(GameDataLoader.fightMusic);
            } else {
                worldLoader.playBackgroundMusic((int) GameDataLoader.mapSpriteIndices[mapNo]);
                GameDataLoader.playMusic(GameDataLoader.bgMusic);
            }
        }
        // Only the mode is written back; sectionState was never changed by the pause, so it still
        // holds the section that was active.
        mode = intervalFactor24[0];
    }

    // Advances the cursor, wrapping back to 0 past max.
    private static final void moveUpState(int current, int max) {
        cursor = cursor < max ? ++cursor : 0;
    }

    // Moves the cursor back, wrapping to max below 0.
    private static final void moveDownState(int current, int max) {
        cursor = cursor > 0 ? --cursor : max;
    }

    // Removes empty (-1) entries from the item/count pairs, keeping their order.
    private static final void compactItemTable() {
        // itemSlots must be at least as long as winItemTable, and the table must have an even
        // length because it is read as pairs.
        System.arraycopy(winItemTable, 0, itemSlots, 0, winItemTable.length);
        for (int i = 0; i < winItemTable.length; i += 2) {
            winItemTable[i] = -1;
            winItemTable[i + 1] = 0;
        }
        int target = 0;
        // Example: [3,2, -1,0, 5,1] becomes [3,2, 5,1, -1,0]; freed pairs at the end are (-1, 0).
        for (int source = 0; source < winItemTable.length; source += 2) {
            if (itemSlots[source] != -1) {
                winItemTable[target] = itemSlots[source];
                winItemTable[target + 1] = itemSlots[source + 1];
                target += 2;
            }
        }
    }

    /**
     * Sets the mode first, then runs the entry work for the new mode or section; the extra
     * arguments are kept only by the sections that read them.
     */
    public static final void setState(int newMode, int newState, int subState, int option) {
        mode = newMode;
        switch (newMode) {
            case 1:
                GameDataLoader.loadLogoImages();
                playerHealth = 0;
                break;
            case 3:
                subMode = newState;
                switch (newState) {
                    default:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        break;
                }
                break;
            case 4:
                sectionState = newState;
                switch (newState) {
                    case 1:
                        // Two tips are picked with different randomInt argument ranges, one for
                        // each line.
                        tipLines[0] = GameConstants.loadingTips[GameDataLoader.randomInt(7, 0)];
                        tipLines[1] = GameConstants.loadingTips[GameDataLoader.randomInt(10, 7)];
                        pssTimer = 125;
                        pssTimer2 = 0;
                        loadFinished = false;
                        // Loading uses xploc and mapNo as they are now, so callers such as
                        // findDoor must set both before entering this section.
                        worldLoader.startLoading(1, xploc, mapNo);
                        break;
                    case 3:
                        // subState and option are kept as slideOffsetY and slideOffsetX; option is
                        // stored only when subState is 1 or 5 and otherwise keeps its earlier
                        // value.
                        slideOffsetY = subState;
                        switch (subState) {
                            case 1:
                            case 5:
                                slideOffsetX = option;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        action = subState;
                        switch (subState) {
                            case 0:
                            case 1:
                                // option is stored as actionIndex only for actions 0 and 1 and
                                // otherwise keeps its earlier value.
                                actionIndex = option;
                                switch (option) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                            case 3:
                            default:
                                break;
                        }
                        break;
                    case 6:
                        GameDataLoader.loadGameWinImage();
                        break;
                    case 8:
                        GameDataLoader.loadGameOverImage();
                        break;
                    case 2:
                    case 4:
                    case 7:
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Door records are 15 shorts each: 0..3 are the trigger rectangle, 4 is the target map and 13
     * is the required item, or -1 for none. The first door in table order that overlaps wins.
     */
    public static final boolean findDoor(int[] collisionRect) {
        int doorCount = GameDataLoader.mapDoorData.length / 15;
        int[] doorRect = new int[4];
        for (int i = 0; i < doorCount; ++i) {
            for (int j = 0; j < 4; ++j)
                doorRect[j] = GameDataLoader.mapDoorData[i * 15 + j];
            if (intersects(collisionRect, doorRect)) {
                short reqItem = GameDataLoader.mapDoorData[i * 15 + 13];
                // A locked door blocks entry and shows a message unless the required item's
                // scratchBuffer entry equals 4; it returns false so the caller does not treat it
                // as a map change.
                if (reqItem != -1 && GameConstants.scratchBuffer[reqItem] != 4) {
                    showMessage(GameConstants.messageStrings[58], 30, 0);
                    return false;
                }
                // The whole door table of the current map is copied before mapNo is switched and
                // loading starts.
                doorData = new short[GameDataLoader.mapDoorData.length];
                doorIndex = i;
                doorEntry = 1;
                xploc = 0;
                mapNo = GameDataLoader.mapDoorData[i * 15 + 4];
                System.arraycopy(GameDataLoader.mapDoorData, 0, doorData, 0, GameDataLoader.mapDoorData.length);
                setState(4, 1, -1, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Tiles are 24 pixels square, and a tile blocks when its top four bits (value >> 12) equal 1.
     * When dx is non-zero, only the horizontal move is checked and dy is ignored.
     */
    public static final boolean canMoveTo(int[] playerRect, int dx, int dy) {
        int cX = 0, cY = 0;
        int leftTile = playerRect[0] / 24;
        int topTile = playerRect[1] / 24;
        int rightTile = (playerRect[0] + playerRect[2]) / 24;
        int bottomTile = (playerRect[1] + playerRect[3]) / 24;

        // Only the column or row just past the leading edge is tested, across every tile the
        // rectangle spans on the other axis. Example: x=50, w=20, dx=4 tests column (50+20+4)/24 =
        // 3.
        if (dx != 0) {
            if (dx < 0) {
                for (int tileY = topTile; tileY <= bottomTile; tileY++) {
                    // cY holds a column index here. Java division truncates toward zero, so a
                    // target of -1 to -23 maps to column 0, and only -24 or less counts as off the
                    // map.
                    cY = (playerRect[0] + dx) / 24;
                    if (cY >= 0 && GameDataLoader.mapLayer1Data[tileY][cY] >> 12 != 1) continue;
                    return false;
                }
                return true;
            } else {
                for (int tileY = topTile; tileY <= bottomTile; tileY++) {
                    cY = (playerRect[0] + playerRect[2] + dx) / 24;
                    // A column at or past the map width blocks the move.
                    if (cY < GameDataLoader.mapLayer1Data[0].length && GameDataLoader.mapLayer1Data[tileY][cY] >> 12 != 1) continue;
                    return false;
                }
                return true;
            }
        }
        if (dy != 0) {
            if (dy < 0) {
                for (int tileX = leftTile; tileX <= rightTile; tileX++) {
                    cX = (playerRect[1] + dy) / 24;
                    if (cX >= 0 && GameDataLoader.mapLayer1Data[cX][tileX] >> 12 != 1) continue;
                    return false;
                }
                return true;
            } else {
                for (int tileX = leftTile; tileX <= rightTile; tileX++) {
                    cX = (playerRect[1] + playerRect[3] + dy) / 24;
                    // A row at or past the map height blocks the move.
                    if (cX < GameDataLoader.mapLayer1Data.length && GameDataLoader.mapLayer1Data[cX][tileX] >> 12 != 1) continue;
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Returns false when the rectangle overlaps an active trap whose state is not -1. Trap records
     * in trapData are 5 values each.
     */
    public static final boolean matchesTile(int[] playerRect) {
        try {
            for (int i = 0; i < GameDataLoader.trapData.length / 5; ++i) {
                if (traps[i].active && traps[i].state != -1 && intersects(playerRect, traps[i].getRect())) return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("actorCollideSptrap: ").append(e).toString());
            return false;
        }
    }

    /**
     * Returns false when the rectangle overlaps an active NPC. itemSpriteData holds 8 values per
     * NPC, and a map with no entry never blocks.
     */
    public static final boolean matchesPowerUp(int[] collisionRect) {
        try {
            if (GameConstants.itemSpriteData[mapNo] != null) {
                for (int i = 0; i < GameConstants.itemSpriteData[mapNo].length / 8; ++i) {
                    if (npcObjects[i].active && intersects(collisionRect, npcObjects[i].getTileMap(0, 0))) return false;
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("actorCollideWithNpc: ").append(e).toString());
            return false;
        }
    }

    // Picks the enemies for the fight (by chance from the map's pool, or the fixed encounter in slot 1),
    // places actors and monsters, resets the fight state and switches to it.
    private static void prepareFight(boolean playerOnly) {
        try {
            if (GameDataLoader.vibrationEnabled) {
                GameMIDlet.display.vibrate(200);
            }
            worldLoader.loadFightImages();
            // Each actor's world position and facing are stored in attRect before the fight moves
            // it. Actor 1 is always stored; actors 0 and 2 are stored only when playerOnly is set.
            actors[1].attRect[0] = actors[1].x;
            actors[1].attRect[1] = actors[1].y;
            actors[1].attRect[2] = actors[1].directionX;
            if (playerOnly) {
                actors[0].attRect[0] = actors[0].x;
                actors[0].attRect[1] = actors[0].y;
                actors[0].attRect[2] = actors[0].directionX;
                actors[2].attRect[0] = actors[2].x;
                actors[2].attRect[1] = actors[2].y;
                actors[2].attRect[2] = actors[2].directionX;
            }
            // The map scroll is saved here because the fight resets it to 0,0.
            savedOffset[0] = screenOffsetX;
            savedOffset[1] = screenOffsetY;
            // A fixed encounter always has 3 enemies. Otherwise the count is 1 to 5.
            if (playerOnly) enemyCount = 3;
            else enemyCount = Math.abs(GameDataLoader.nextRandom()) % 5 + 1;

            int count = enemyCount;
            // Three bytes per enemy: monster id, sprite id, image index.
            byte[] enemyMapping = new byte[count * 3];
            // mapEnemyPool entries are 4 bytes each: monster id, sprite id, chance, image index.
            byte[] chances = new byte[mapEnemyPool[mapNo].length >> 2];
            for (int i = 0; i < mapEnemyPool[mapNo].length >> 2; i++) {
                chances[i] = mapEnemyPool[mapNo][(i << 2) + 2];
            }
            if (!playerOnly) {
                for (int i = 0; i < count; i++) {
                    int roll = GameDataLoader.randomInt(100, 0);
                    for (int j = 0; j < chances.length; j++) {
                        // Chances are used as cumulative thresholds in ascending order, and the
                        // first entry with roll <= chance wins. Example: {40, 80, 100} with a roll
                        // of 55 picks the second entry. If no entry matches, the triple stays
                        // 0,0,0.
                        if (roll <= chances[j]) {
                            enemyMapping[i * 3] = mapEnemyPool[mapNo][j << 2];
                            enemyMapping[i * 3 + 1] = mapEnemyPool[mapNo][(j << 2) + 1];
                            enemyMapping[i * 3 + 2] = mapEnemyPool[mapNo][(j << 2) + 3];
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    if (i != 1) {
                        int roll = GameDataLoader.randomInt(100, 0);
                        for (int j = 0; j < chances.length; j++) {
                            if (roll <= chances[j]) {
                                enemyMapping[i * 3] = mapEnemyPool[mapNo][j << 2];
                                enemyMapping[i * 3 + 1] = mapEnemyPool[mapNo][(j << 2) + 1];
                                enemyMapping[i * 3 + 2] = mapEnemyPool[mapNo][(j << 2) + 3];
                                break;
                            }
                        }
                    } else {
                        // Slot 1 takes the encounter's own enemy from its 11-value record: fields
                        // 5, 6 and 10 give the monster id, sprite id and image index.
                        enemyMapping[i * 3] = (byte) GameDataLoader.mapEncounterData[mapNo][encounterIndex * 11 + 5];
                        enemyMapping[i * 3 + 1] = (byte) GameDataLoader.mapEncounterData[mapNo][encounterIndex * 11 + 6];
                        enemyMapping[i * 3 + 2] = (byte) GameDataLoader.mapEncounterData[mapNo][encounterIndex * 11 + 10];
                    }
                }
            }

            for (int i = 0; i < enemyCount; ++i) {
                byte c = enemyMapping[i * 3];
                // levelWaveMap[enemyCount - 1] lists x,y pairs for each slot, so enemyCount must
                // be between 1 and 5. monsterData has 11 values per monster: 0 is the frame, 1..4
                // are the bounds, and 5..6 are passed to setup.
                monster[i].setup(
                        GameDataLoader.levelWaveMap[enemyCount - 1][i << 1],
                        GameDataLoader.levelWaveMap[enemyCount - 1][(i << 1) + 1],
                        GameDataLoader.monsterData[c * 11 + 5],
                        GameDataLoader.monsterData[c * 11 + 6],
                        c,
                        enemyMapping[i * 3 + 1],
                        0);
                monster[i].setSpriteFrameIndex(i, 3, 2,
                        GameDataLoader.monsterData[c * 11], 0);
                monster[i].setBounds(
                        (byte) -1, (byte) -1, (byte) -1,
                        GameDataLoader.monsterData[c * 11 + 1],
                        GameDataLoader.monsterData[c * 11 + 2],
                        GameDataLoader.monsterData[c * 11 + 3],
                        GameDataLoader.monsterData[c * 11 + 4]
                );
                monster[i].offsetX = 0;
                monster[i].offsetY = 0;
                // A sprite image is loaded only once per sprite id, and each id loaded here is
                // recorded in spritePool.
                if (GameDataLoader.playerSprite[enemyMapping[i * 3 + 1]] == null) {
                    spritePool.addElement(new Integer(enemyMapping[i * 3 + 1]));
                    GameDataLoader.playerSprite[enemyMapping[i * 3 + 1]] = worldLoader.loadIndexedImage("playeri", "a", enemyMapping[i * 3 + 2]);
                }
            }

            for (int i = 0; i < actors.length; ++i) {
                // Actors with no energy left sit out the fight. Enabled ones are placed at
                // AVATAR_INITIAL_POS pairs: (25,70), (35,125), (25,180).
                if (actors[i].energy <= 0) actors[i].enabled = false;
                else actors[i].enabled = true;
                if (actors[i].enabled) {
                    actors[i].setAnimation(3);
                    actors[i].x = AVATAR_INITIAL_POS[i << 1];
                    actors[i].y = AVATAR_INITIAL_POS[(i << 1) + 1];
                    actors[i].directionX = 3;
                }
            }

            screenOffsetY = 0;
            screenOffsetX = 0;
            fightStage = 0;
            fightOver = false;
            fightTurn = 0;
            menuOpen = false;
            targetSelected = false;
            // The panel starts off-screen and unshown.
            panelPos[0] = -320;
            panelPos[1] = -226;
            panelStep = 0;
            panelWidth = 205;
            panelShown = false;

            if (GameDataLoader.musicEnabled) {
                // The map track is closed before the fight track starts, so only one player is
                // active.
                GameDataLoader.closePlayer(GameDataLoader.bgMusic);
                worldLoader.playFightMusic();
                GameDataLoader.playMusic(GameDataLoader.fightMusic);
            }

            resetBattleSlots();
            cursor = defaultCursor();
            isLoading = false;
            // The fight section is set before the transition starts. Any exception is only logged,
            // which can leave the fight partly prepared.
            setState(4, 5, -1, -1);
            startTransition(1, 0);
        } catch (Exception e) {
            System.out.println(new StringBuffer("fightReady: ").append(e).append(" ").append(enemyCount).toString());
        }
    }

    public static final int xToScreenX(int worldX) {
        return worldX - screenOffsetX;
    }

    public static final int toScreenY(int worldY) {
        return worldY - screenOffsetY;
    }

    /**
     * The first two arguments are world coordinates and the last two are width and height, tested
     * against the 240x320 view at the current scroll.
     */
    private static final boolean isOnScreen(int screenX, int screenY, int x, int y) {
        return screenX + x > screenOffsetX && screenX < screenOffsetX + 240 && screenY + y > screenOffsetY && screenY < screenOffsetY + 320;
    }

    /**
     * Overlap test on {x, y, w, h}. Rectangles that only touch do not count. Example: (0,0,10,10)
     * and (10,0,5,5) gives 15 - 0 < 15, which is false; starting the second at x=9 overlaps.
     */
    private static boolean intersects(int[] rect1, int[] rect2) {
        int x1, y1, w1, h1;
        if (rect1[0] < rect2[0]) {
            x1 = rect1[0];
            w1 = rect2[0] + rect2[2];
        } else {
            x1 = rect2[0];
            w1 = rect1[0] + rect1[2];
        }
        if (rect1[1] < rect2[1]) {
            y1 = rect1[1];
            h1 = rect2[1] + rect2[3];
        } else {
            y1 = rect2[1];
            h1 = rect1[1] + rect1[3];
        }
        // The distance from the earlier start to the later rectangle's far edge must be less than
        // the sum of the sizes on both axes.
        return w1 - x1 < rect1[2] + rect2[2] && h1 - y1 < rect1[3] + rect2[3];
    }

    // Advances the scripted scene dialogue on the confirm keys; at the last line moves the scene to its next step.
    private final void handleInput() {
        sceneSwitch:
        switch (sceneId) {
            case 0:
                switch (sceneStep) {
                    case 4:
                        // Key codes 16 and 5 are the confirm keys; any other key leaves the
                        // dialogue unchanged.
                        if (userInput != 16 && userInput != 5) {
                            break sceneSwitch;
                        }
                        // cursor is the index of the dialogue line shown and subIndex is the
                        // number of lines. While lines remain, the next one is split for display.
                        // When there are 0 or 1 lines, the scene moves straight to its next step.
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        sceneStep = 5;
                        actors[0].tmpLoc = 1;
                        actorFrames[0] = 0;
                        actors[2].tmpLoc = 1;
                        actorFrames[2] = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (sceneStep) {
                    case 3:
                    case 8:
                    case 10:
                    case 12:
                    case 16:
                    case 21:
                    case 25:
                    case 31:
                        if (userInput != 16 && userInput != 5) {
                            break sceneSwitch;
                        }
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        switch (sceneStep) {
                            case 3:
                                sceneStep = 4;
                                actors[0].tmpLoc = 1;
                                actors[2].tmpLoc = 1;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            case 8:
                                sceneStep = 9;
                                startTime = System.currentTimeMillis();
                                showMessage(GameConstants.messageStrings[36], 20, 0);
                                return;
                            case 10:
                                sceneStep = 11;
                                actors[1].tmpLoc = 2;
                                actors[0].tmpLoc = 3;
                                actors[2].tmpLoc = 3;
                                actorFrames[1] = 0;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            case 12:
                                sceneStep = 13;
                                savedOffset[0] = screenOffsetX;
                                savedOffset[1] = screenOffsetY;
                                return;
                            case 16:
                                sceneStep = 17;
                                actors[0].tmpLoc = 4;
                                actors[2].tmpLoc = 4;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            case 21:
                                sceneStep = 22;
                                savedOffset[0] = screenOffsetX;
                                savedOffset[1] = screenOffsetY;
                                return;
                            case 25:
                                sceneStep = 26;
                                return;
                            case 31:
                                sceneStep = 32;
                                actors[0].tmpLoc = 7;
                                actors[2].tmpLoc = 7;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 2:
                switch (sceneStep) {
                    case 3:
                    case 5:
                        if (userInput != 16 && userInput != 5) {
                            break sceneSwitch;
                        }
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        switch (sceneStep) {
                            case 3:
                                sceneStep = 4;
                                return;
                            case 5:
                                sceneStep = 6;
                                actors[0].tmpLoc = 1;
                                actors[2].tmpLoc = 1;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 3:
                switch (sceneStep) {
                    case 3:
                    case 6:
                    case 8:
                        if (userInput != 16 && userInput != 5) {
                            break sceneSwitch;
                        }
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        switch (sceneStep) {
                            case 3:
                                sceneStep = 4;
                                savedOffset[0] = screenOffsetX;
                                savedOffset[1] = screenOffsetY;
                                prevY = savedOffset[1] - 44;
                                return;
                            case 6:
                                sceneStep = 7;
                                return;
                            case 8:
                                sceneStep = 9;
                                actors[0].tmpLoc = 1;
                                actors[2].tmpLoc = 1;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 4:
            case 7:
            case 8:
            case 9:
                switch (sceneStep) {
                    case 3:
                        if (userInput != 16 && userInput != 5) {
                            break sceneSwitch;
                        }
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        sceneStep = 4;
                        actors[0].tmpLoc = 1;
                        actors[2].tmpLoc = 1;
                        actorFrames[0] = 0;
                        actorFrames[2] = 0;
                        // Only scene 9 ends the dialogue by entering the section that loads the
                        // win image.
                        if (sceneId == 9) {
                            setState(4, 6, -1, -1);
                            break;
                        }
                        break sceneSwitch;
                    default:
                        break;
                }
                return;
            case 5:
                switch (sceneStep) {
                    case 3:
                    case 6:
                    case 8:
                        if (userInput != 16 && userInput != 5) {
                            break sceneSwitch;
                        }
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        switch (sceneStep) {
                            case 3:
                                sceneStep = 4;
                                actors[2].tmpLoc = 1;
                                actorFrames[2] = 0;
                                savedOffset[0] = screenOffsetX;
                                savedOffset[1] = screenOffsetY;
                                return;
                            case 6:
                                sceneStep = 7;
                                actors[2].tmpLoc = 2;
                                actorFrames[2] = 0;
                                return;
                            case 8:
                                sceneStep = 9;
                                actors[0].tmpLoc = 2;
                                actors[2].tmpLoc = 3;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 6:
                switch (sceneStep) {
                    case 3:
                    case 5:
                        // Scene 6 also ignores confirm while inputLocked is set.
                        if ((userInput != 16 && userInput != 5) || inputLocked) {
                            break;
                        }
                        if (cursor < subIndex - 1) {
                            moveUpState(0, subIndex - 1);
                            shopFlags = GameDataLoader.splitString(GameConstants.dialogTexts[sceneId][cursor]);
                            keyReleased(userInput);
                            return;
                        }
                        switch (sceneStep) {
                            case 3:
                                // The last line of scene 6 step 3 leaves through a transition with
                                // exit mode 2 instead of advancing sceneStep.
                                startTransition(0, 0);
                                sceneExitMode = 2;
                                return;
                            case 5:
                                sceneStep = 6;
                                actors[0].tmpLoc = 1;
                                actors[2].tmpLoc = 1;
                                actorFrames[0] = 0;
                                actorFrames[2] = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

}
