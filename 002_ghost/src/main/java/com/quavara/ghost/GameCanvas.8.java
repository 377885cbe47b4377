/*
 * Builds and runs one playable map: it lays out players, NPCs, traps, field enemies and event
 * objects from the loader's flat record tables, then updates them each frame and watches for
 * contact with a field enemy, random encounters and dialog triggers. Contacts and encounters start
 * a fade; renderTransition finishes the fade, then either loads a level or undoes a battle and
 * fades back in. All routines share static state, so initEntities must run before updateEntities
 * or renderTransition touch the entity arrays. Each routine first compares its guard field with
 * CheckTable and does nothing when they differ.
 */
package com.quavara.ghost;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

/**
 * Nearly all state is static, so every instance of this canvas reads and writes the same game;
 * only the three 110-entry draw arrays are per instance.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable {
    private static byte screenState;
    public static byte gameMode;
    private static byte screenParam;
    private static byte menuState;
    private static byte menuOption;
    /**
     * Plays audio: startTransition asks it to play, and the end of a battle stops it.
     */
    private static GameLoader audioPlayer;
    public static Player[] players;
    private static byte activePlayer;
    /**
     * NPCs built from DialogueText.npcData for the current level, eight shorts per NPC.
     */
    private static Npc[] buttons;
    private static Enemy[] fieldEnemies;
    public static Enemy[] battleEnemies;
    /**
     * Trap objects built from GameLoader.trapData, seven shorts per trap; initEntities leaves
     * every one at status -1.
     */
    private static Hero[] traps;
    public static byte[] questFlags;
    public static byte selectedSlot;
    /**
     * Event objects built from GameLoader.eventRecords, five shorts per record (type, kind,
     * reference, x, y); the array must have at least one entry per record.
     */
    private static Box[] effectSlots;
    public static byte[] itemIds;
    public static byte[] skillIds;
    private static byte effectIndex;
    public static byte currentLevel;
    public static short mapWidth;
    public static short mapHeight;
    public static short cameraX;
    public static short cameraY;
    private static short lastCameraX;
    private static short lastCameraY;
    private static short heroX;
    private static short heroY;
    public static byte dialogPage;
    private static byte selectedIndex;
    private static String[] dialogLines;
    private static byte menuCursor;
    /**
     * Pairs of (id, count) bytes; initLevel makes 24 pairs with id -1 marking an empty pair.
     */
    public static byte[] inventory;
    private static byte loadMode;
    private static byte saveSlot;
    /**
     * Index in fieldEnemies of the enemy the hero touched; the battle-end fade uses it to remove
     * that enemy or change its state.
     */
    private static byte activeEnemyIndex;
    public static byte[] partyData;
    private static boolean initialized;
    public static byte menuRow;
    public static byte menuColumn;
    public static long lastTime;
    public static boolean paused2;
    private static byte cutsceneKind;
    public static byte[] stageFlags;
    public static byte dialogId;
    private static byte subState;
    /**
     * Non-zero while a scripted sequence runs: dialogs 2, 4 and 7 set it to 1, 2 and 5. Triggers
     * only fire while it is 0, and the battle-end fade resets it to 0.
     */
    private static byte attackStep;
    /**
     * Fifteen shorts per save slot; initLevel reads offsets 5 to 9 of the slot picked by saveSlot.
     */
    private static short[] saveData;
    /**
     * Holds Integer indices into GameLoader.actorImages; the battle-end fade nulls each listed
     * image and then empties the vector.
     */
    private static Vector loadedImages;
    public static final byte[] spawnOffsets;
    public static byte enemyCount;
    private static byte triggerIndex;
    private static byte actionMode;
    /**
     * slotTypes, drawIndices and drawDepths are parallel arrays that setSlot always writes at the
     * same index.
     */
    private byte[] slotTypes = new byte[110];
    private byte[] drawIndices = new byte[110];
    private short[] drawDepths = new short[110];
    /**
     * fadeMode 0 covers the screen and 1 uncovers it; fadeProgress moves by 2 each frame between 0
     * and 24; fadeTarget selects what happens when the fade ends.
     */
    private static byte fadeMode;
    private static byte fadeProgress;
    private static byte fadeTarget;
    /**
     * True from beginFade until an uncovering fade ends; while it is set, updateEntities skips
     * field enemies and contact checks and starts no random encounters.
     */
    private static boolean transitionActive;
    public static String message;
    private static byte messageTimer;
    private static short messageScroll;
    private static boolean messageActive;
    public static byte pendingAction;
    // Integrity values; each routine does nothing unless its value matches CheckTable.
    public static int guard0 = 13845;
    public static int guard3 = 47289;
    public static int guard4 = 14033;
    public static int guard5 = 20149;
    public static int guard7 = 26447;

    /**
     * Prepares the current map. How much is rebuilt depends on loadMode: 0 clears all progress
     * tables and places three players at the map start, 1 restores the hero and camera from a save
     * slot, and 2 only rebuilds the entities. Every mode then clamps the camera to the map and
     * draws the visible tiles.
     */
    private static final void initLevel() {
        if (guard5 != CheckTable.values[5]) {
            return;
        }
        // Tiles are 16 pixels square, so a tile grid 40 columns wide and 30 rows tall gives a 640
        // by 480 pixel map.
        mapWidth = (short) (GameLoader.sceneTiles[0].length << 4);
        mapHeight = (short) (GameLoader.sceneTiles.length << 4);
        switch (loadMode) {
            case 0:
                for (int i = 0; i < DialogueText.eventStates.length; i++) {
                    // Event state 29 starts at -1 and every other state starts at 0.
                    if (i == 29) {
                        DialogueText.eventStates[i] = -1;
                    } else {
                        DialogueText.eventStates[i] = 0;
                    }
                }
                // itemFlags is stored in triples and itemOwned in pairs; only the first entry of
                // each group is cleared, so the other entries keep their values.
                for (int i = 0; i < GameLoader.itemFlags.length / 3; i++) {
                    GameLoader.itemFlags[i * 3] = 0;
                }
                for (int i = 0; i < GameLoader.itemOwned.length / 2; i++) {
                    GameLoader.itemOwned[i << 1] = 0;
                }
                for (int i = 0; i < GameLoader.itemState.length; i++) {
                    GameLoader.itemState[i] = 0;
                }
                // eventTable rows hold groups of five values; only the first two of each group are
                // reset.
                for (int i = 0; i < DialogueText.eventTable.length; i++) {
                    for (int j = 0; j < DialogueText.eventTable[i].length / 5; j++) {
                        DialogueText.eventTable[i][j * 5] = 0;
                        DialogueText.eventTable[i][j * 5 + 1] = 0;
                    }
                }
                for (int i = 0; i < DialogueText.byteBuffer.length; i++) {
                    DialogueText.byteBuffer[i] = 0;
                }
                dialogId = -1;
                paused2 = false;
                stageFlags = null;
                subState = 0;
                initEntities();
                // Every player starts at otherData[0] and otherData[1], and its size comes from
                // the skeleton of the first frame of its first animation; player 2 is placed like
                // the others but starts hidden.
                for (int i = 0; i < 3; i++) {
                    players[i].reset(GameLoader.otherData[0], GameLoader.otherData[1],
                            GameLoader.actorSkeleton[i][(GameLoader.actorFrames[i][GameLoader.actorAnim[i << 2][0][0]][1] << 2) + 2],
                            GameLoader.actorSkeleton[i][(GameLoader.actorFrames[i][GameLoader.actorAnim[i << 2][0][0]][1] << 2) + 3],
                            (byte) i, (byte) i, (byte) GameLoader.otherData[2]);
                    // heroStats holds 14 values per hero; entries 12 and 13 of hero i are passed
                    // in here.
                    players[i].initStats((byte) GameLoader.heroStats[i * 14 + 12], (short) 0, GameLoader.heroStats[i * 14 + 13], (byte) 0, (short) 100, true);
                    players[i].initSlot((byte) i, (byte) 0, (byte) 4, players[i].getX(), players[i].getY());
                    if (i == 2) {
                        players[2].visible = false;
                    }
                    players[i].offsetX = 0;
                    players[i].offsetY = 0;
                }
                // All 24 pairs start empty, then the first two pairs are given item ids 49 and 51
                // with a count of 5 each.
                inventory = new byte[48];
                for (int i = 0; i < inventory.length; i += 2) {
                    inventory[i] = -1;
                    inventory[i + 1] = 0;
                }
                inventory[0] = 49;
                inventory[1] = 5;
                inventory[2] = 51;
                inventory[3] = 5;
                cameraX = GameLoader.otherData[3];
                cameraY = GameLoader.otherData[4];
                break;
            case 1:
                initEntities();
                // Only player 1 is restored from the save record, at offsets 5 and 6, with offset
                // 7 as the last argument; its size is taken from actor 0's skeleton, not actor
                // 1's.
                players[1].reset(saveData[saveSlot * 15 + 5], saveData[saveSlot * 15 + 6],
                        GameLoader.actorSkeleton[0][(GameLoader.actorFrames[0][GameLoader.actorAnim[4][0][0]][1] << 2) + 2],
                        GameLoader.actorSkeleton[0][(GameLoader.actorFrames[0][GameLoader.actorAnim[4][0][0]][1] << 2) + 3],
                        (byte) 1, (byte) 1, (byte) saveData[saveSlot * 15 + 7]);
                players[1].initSlot((byte) 1, (byte) 0, (byte) 4, players[1].viewX, players[1].viewY);
                cameraX = saveData[saveSlot * 15 + 8];
                cameraY = saveData[saveSlot * 15 + 9];
                break;
            case 2:
                initEntities();
                break;
            default:
                break;
        }
        // The hero's position is taken from player 1 after the mode has placed it. lastCamera is
        // set again once the camera is clamped, so the stored values match the clamped camera.
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        heroX = players[1].posX;
        heroY = players[1].posY;
        // The buffer is created before drawTileRange fills it with the visible tiles.
        GameLoader.createBuffer();
        // The view is 176 by 208 pixels, the same size renderTransition clips to. On a
        // 320-pixel-wide map, cameraX can be at most 320 - 176 = 144.
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > mapWidth - 176) {
            cameraX = (short) (mapWidth - 176);
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > mapHeight - 208) {
            cameraY = (short) (mapHeight - 208);
        }
        int startCol = 0;
        int startRow = 0;
        int endCol;
        // The last visible column is capped at the last tile index. For example, with cameraX 144
        // on a 20-column map, (144 + 176) / 16 = 20, which exceeds 19, so endCol becomes 19.
        if ((cameraX + 176) / 16 > GameLoader.sceneTiles[0].length - 1) {
            endCol = GameLoader.sceneTiles[0].length - 1;
        } else {
            endCol = (cameraX + 176) / 16;
        }
        int endRow;
        if ((cameraY + 208) / 16 > GameLoader.sceneTiles.length - 1) {
            endRow = GameLoader.sceneTiles.length - 1;
        } else {
            endRow = (cameraY + 208) / 16;
        }
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        drawTileRange(cameraX / 16, cameraY / 16, endCol, endRow);
        // A new map always begins with the message banner active, its scroll reset and its timer
        // at -30.
        messageActive = true;
        messageTimer = -30;
        messageScroll = 0;
    }

    /**
     * Creates any missing entity objects and marks every one inactive (status -1), then fills each
     * kind from its record table. Tables can be shorter than the arrays, so entries past a table's
     * end stay inactive.
     */
    private static final void initEntities() {
        if (guard3 != CheckTable.values[3]) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                players[i] = new Player();
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) {
                buttons[i] = new Npc();
            }
            buttons[i].status = -1;
        }
        for (int i = 0; i < traps.length; i++) {
            if (traps[i] == null) {
                traps[i] = new Hero();
            }
            traps[i].status = -1;
        }
        for (int i = 0; i < fieldEnemies.length; i++) {
            if (fieldEnemies[i] == null) {
                fieldEnemies[i] = new Enemy();
            }
            fieldEnemies[i].status = -1;
        }
        for (int i = 0; i < battleEnemies.length; i++) {
            if (battleEnemies[i] == null) {
                battleEnemies[i] = new Enemy();
            }
            battleEnemies[i].status = -1;
        }
        for (int i = 0; i < effectSlots.length; i++) {
            if (effectSlots[i] == null) {
                effectSlots[i] = new Box();
            }
            effectSlots[i].status = -1;
        }
        // Each record resets its slot at its x and y, with a size taken from the first animation
        // frame of its kind, then stores its index and type and clears status, counter and timer
        // to 0.
        int slotCount = GameLoader.eventRecords.length / 5;
        for (byte index = 0; index < slotCount; index++) {
            short objectKind = GameLoader.eventRecords[index * 5 + 1];
            byte type = (byte) GameLoader.eventRecords[index * 5];
            effectSlots[index].reset(GameLoader.eventRecords[index * 5 + 3], GameLoader.eventRecords[index * 5 + 4],
                    GameLoader.enemySkeleton[objectKind][(GameLoader.enemyFrameTable[objectKind][GameLoader.enemyAnim[objectKind][0][0]][1] << 2) + 2],
                    GameLoader.enemySkeleton[objectKind][(GameLoader.enemyFrameTable[objectKind][GameLoader.enemyAnim[objectKind][0][0]][1] << 2) + 3],
                    (byte) objectKind, (byte) 0, (byte) 0);
            Box box = effectSlots[index];
            int unusedZero = 0;
            byte slotType = type;
            byte slotIndex = index;
            Box target = box;
            box.index = slotIndex;
            target.slot = slotType;
            target.status = 0;
            target.counter = 0;
            target.timer = 0;
            // Type 0 becomes active (status 1) only when its itemFlags entry is 1. Type 1 stays at
            // 0 unless it is kind 2 while event 22 is not 4, or its item is already owned, in
            // which case it is hidden. Any type other than 0, 1 or 2 stays at 0.
            if (type == 0) {
                if (GameLoader.itemFlags[GameLoader.eventRecords[index * 5 + 2] * 3] != 1) {
                    continue;
                }
            } else {
                if (type == 1) {
                    if (effectSlots[index].kind == 2 && DialogueText.eventStates[22] != 4) {
                        effectSlots[index].status = -1;
                    }
                    if (GameLoader.itemOwned[GameLoader.eventRecords[index * 5 + 2] << 1] == 1) {
                        effectSlots[index].status = -1;
                    }
                    continue;
                }
                if (type != 2) {
                    continue;
                }
                // Type 2 becomes 1 when its itemState entry is 1. Kind 8 also becomes 1 when event
                // 6 is 0 or event 8 is 4.
                short stateIndex = GameLoader.eventRecords[index * 5 + 2];
                if (GameLoader.itemState[stateIndex] == 1) {
                    effectSlots[index].status = 1;
                }
                if (effectSlots[index].kind != 8 || DialogueText.eventStates[6] != 0 && DialogueText.eventStates[8] != 4) {
                    continue;
                }
            }
            effectSlots[index].status = 1;
        }
        // Field enemies exist only when the level's group flag is non-zero. Each enemyGroups
        // record has seven shorts: type, x, y, a reset parameter and three movement values, and
        // itemInfo supplies eleven values per type. Types 5 and 7 start inactive.
        if (GameLoader.enemyGroupFlags[currentLevel] != 0) {
            int groupCount = GameLoader.enemyGroups.length / 7;
            for (int index = 0; index < groupCount; index++) {
                short type = GameLoader.enemyGroups[index * 7];
                fieldEnemies[index].reset(GameLoader.enemyGroups[index * 7 + 1], GameLoader.enemyGroups[index * 7 + 2],
                        GameLoader.itemInfo[type * 11 + 5], GameLoader.itemInfo[type * 11 + 6], (byte) type,
                        (byte) GameLoader.enemyGroups[index * 7 + 3], (byte) 2);
                fieldEnemies[index].initSlot((byte) index, (byte) 0, (byte) 2, GameLoader.itemInfo[type * 11], (short) 0);
                fieldEnemies[index].setMovement((byte) GameLoader.enemyGroups[index * 7 + 4], (byte) GameLoader.enemyGroups[index * 7 + 5],
                        (byte) GameLoader.enemyGroups[index * 7 + 6], 0, 0, 0, 0);
                if (type == 5 || type == 7) {
                    fieldEnemies[index].status = -1;
                    fieldEnemies[index].hitFlag = false;
                }
            }
        }
        int unusedCount = 0;
        // otherData[10] equal to -1 means the map has no traps. Each trap's size is read from
        // trapInfo, which holds eight values per frame selected by the record's second short.
        if (GameLoader.otherData[10] != -1) {
            int trapCount = GameLoader.trapData.length / 7;
            for (byte index = 0; index < trapCount; index++) {
                short type = GameLoader.trapData[index * 7];
                traps[index].reset(GameLoader.trapData[index * 7 + 2], GameLoader.trapData[index * 7 + 3],
                        GameLoader.trapInfo[type][(GameLoader.trapData[index * 7 + 1] << 3) + 2],
                        GameLoader.trapInfo[type][(GameLoader.trapData[index * 7 + 1] << 3) + 3], (byte) 1,
                        (byte) GameLoader.trapData[index * 7], (byte) 0);
                Hero trap = traps[index];
                byte variant = (byte) GameLoader.trapData[index * 7 + 4];
                byte fifthParam = (byte) GameLoader.trapData[index * 7 + 5];
                byte sixthParam = (byte) GameLoader.trapData[index * 7 + 6];
                byte unusedParam = fifthParam;
                byte trapVariant = variant;
                byte trapIndex = index;
                Hero target = trap;
                trap.index = trapIndex;
                target.variant = trapVariant;
                target.status = -1;
            }
        }
        // Each NPC record has eight shorts: type, x, y, two reset parameters and two initSlot
        // parameters. NPC type 13 is hidden on level 0 once event 6 has started, and on level 1
        // while event 6 is 0 or 4.
        if (DialogueText.npcData[currentLevel] != null) {
            int npcCount = DialogueText.npcData[currentLevel].length / 8;
            for (int index = 0; index < npcCount; index++) {
                short type = DialogueText.npcData[currentLevel][index << 3];
                buttons[index].reset(DialogueText.npcData[currentLevel][(index << 3) + 1], DialogueText.npcData[currentLevel][(index << 3) + 2],
                        GameLoader.npcSkeleton[GameLoader.npcFrameTable[type][GameLoader.npcAnim[type << 2][0][0]][0]][(GameLoader.npcFrameTable[type][GameLoader.npcAnim[type << 2][0][0]][1] << 2) + 2],
                        GameLoader.npcSkeleton[GameLoader.npcFrameTable[type][GameLoader.npcAnim[type << 2][0][0]][0]][(GameLoader.npcFrameTable[type][GameLoader.npcAnim[type << 2][0][0]][1] << 2) + 3],
                        (byte) type, (byte) DialogueText.npcData[currentLevel][(index << 3) + 3], (byte) DialogueText.npcData[currentLevel][(index << 3) + 4]);
                buttons[index].initSlot((byte) index, (byte) DialogueText.npcData[currentLevel][(index << 3) + 5],
                        (byte) DialogueText.npcData[currentLevel][(index << 3) + 6], (byte) 0);
                if (type == 13 && (currentLevel == 0 && DialogueText.eventStates[6] != 0
                        || currentLevel == 1 && (DialogueText.eventStates[6] == 4 || DialogueText.eventStates[6] == 0))) {
                    buttons[index].status = -1;
                }
            }
            return;
        }
    }

    /**
     * Runs one frame of entity logic. It decides which entities update and sets hitFlag to show
     * which are on screen and may collide, then looks for a battle start or a dialog trigger. The
     * first trigger that fires ends the method for that frame.
     */
    private final void updateEntities() {
        if (guard7 != CheckTable.values[7]) {
            return;
        }
        // otherData[11] selects the encounter style: 0 uses visible field enemies that start a
        // battle on contact, and 1 rolls for random encounters while the hero walks.
        if (GameLoader.otherData[11] == 0) {
            if (!transitionActive) {
                for (int i = 0; i < fieldEnemies.length; i++) {
                    if (fieldEnemies[i].status != -1) {
                        // While paused2 is set, kinds 5 and 7 skip the loop body and keep their
                        // previous hitFlag; every other enemy is left without an update and has
                        // its hitFlag cleared.
                        if (paused2) {
                            if (fieldEnemies[i].kind == 5 || fieldEnemies[i].kind == 7) {
                                continue;
                            }
                        } else {
                            if (isOnScreen(fieldEnemies[i].getX((int) fieldEnemies[i].tick), fieldEnemies[i].getY(fieldEnemies[i].tick),
                                    fieldEnemies[i].getWidth(fieldEnemies[i].tick), fieldEnemies[i].getHeight(fieldEnemies[i].tick))) {
                                fieldEnemies[i].updateAi();
                                fieldEnemies[i].hitFlag = true;
                                continue;
                            }
                            // Off-screen enemies keep running their AI unless their frame is -1,
                            // but they never have hitFlag set, so they cannot touch the hero.
                            if (fieldEnemies[i].frame == -1) {
                                fieldEnemies[i].hitFlag = false;
                                continue;
                            }
                            fieldEnemies[i].updateAi();
                        }
                    }
                    fieldEnemies[i].hitFlag = false;
                }
                // Only enemies flagged this frame are tested against the hero's box. The first
                // contact stores the enemy, freezes both sides and starts a covering fade with
                // subState 1, so renderTransition then calls loadLevel(false).
                if (gameMode != 5 && !players[1].hidden) {
                    int[] heroBox = players[1].getCollisionBox(0, 0);
                    if (GameLoader.enemyGroupFlags[currentLevel] != 0) {
                        for (int i = 0; i < GameLoader.enemyGroups.length / 7; i++) {
                            if (fieldEnemies[i].hitFlag && fieldEnemies[i].status != -1 && intersects(heroBox, fieldEnemies[i].getCollisionBox(0, 0))) {
                                fieldEnemies[i].setAction((byte) 0);
                                fieldEnemies[i].state2 = -1;
                                activeEnemyIndex = (byte) i;
                                beginFade((byte) 0, (byte) 0);
                                subState = 1;
                                players[1].setAction((byte) 0);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (GameLoader.otherData[11] == 1 && !players[1].hidden && !paused2 && players[1].status == 1
                && Math.abs(GameLoader.randomInt()) % 100 < 15 && Math.abs(GameLoader.randomInt()) % 100 < 8 && !transitionActive) {
            beginFade((byte) 0, (byte) 0);
            subState = 1;
        }
        int unusedIndex = 0;
        // An event object is updated and flagged only while on screen and active. Slot type 1 is
        // inactive at status 1; for slot type 2, kinds 6 and 8 are inactive at status 1 and kind 7
        // at status 0.
        for (int i = 0; i < GameLoader.eventRecords.length / 5; i++) {
            int active = 1;
            if (effectSlots[i].status != -1) {
                if (isOnScreen(effectSlots[i].getX(), effectSlots[i].getY(), effectSlots[i].getWidth(), effectSlots[i].getHeight())) {
                    if (effectSlots[i].slot == 1) {
                        if (effectSlots[i].status == 1) {
                            active = 0;
                        }
                    } else if (effectSlots[i].slot == 2) {
                        switch (effectSlots[i].kind) {
                            case 6:
                            case 8:
                                if (effectSlots[i].status == 1) {
                                    active = 0;
                                }
                                break;
                            case 7:
                                if (effectSlots[i].status == 0) {
                                    active = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (active != 0) {
                        effectSlots[i].updateAction();
                        effectSlots[i].hitFlag = true;
                    } else {
                        effectSlots[i].hitFlag = false;
                    }
                } else {
                    effectSlots[i].hitFlag = false;
                }
            } else {
                effectSlots[i].hitFlag = false;
            }
        }
        // Traps are never updated here; only their hitFlag is set, from whether their hit box is
        // on screen.
        if (GameLoader.otherData[10] != -1) {
            for (int i = 0; i < GameLoader.trapData.length / 7; i++) {
                if (isOnScreen(traps[i].getX(), traps[i].getY(), traps[i].hitW, traps[i].hitH)) {
                    traps[i].hitFlag = true;
                } else {
                    traps[i].hitFlag = false;
                }
            }
        }
        if (!paused2) {
            players[1].updateFrame();
            if (DialogueText.npcData[currentLevel] != null) {
                for (int i = 0; i < DialogueText.npcData[currentLevel].length / 8; i++) {
                    if (buttons[i].status != -1) {
                        if (isOnScreen(buttons[i].getX(), buttons[i].getY(), buttons[i].getWidth(), buttons[i].getHeight())) {
                            buttons[i].update();
                            buttons[i].hitFlag = true;
                        } else {
                            buttons[i].hitFlag = false;
                        }
                    } else {
                        buttons[i].hitFlag = false;
                    }
                }
            }
            // Each trigger record has ten shorts: a rectangle in 0 to 3, the event it starts in 4,
            // a dialog id in 7, a required event in 8 and a required item in 9, where -1 means no
            // requirement. A trigger fires only while its own event is 0, the required event
            // (absolute value) is 4 and the required item is found.
            int[] triggerRect = new int[4];
            if (GameLoader.triggerData[currentLevel] != null) {
                for (byte trigger = 0; trigger < GameLoader.triggerData[currentLevel].length / 10; trigger++) {
                    for (byte corner = 0; corner < 4; corner++) {
                        triggerRect[corner] = GameLoader.triggerData[currentLevel][trigger * 10 + corner];
                    }
                    if (isOnScreen(triggerRect[0], triggerRect[1], triggerRect[2], triggerRect[3])
                            && intersects(players[1].getCollisionBox(0, 0), triggerRect)
                            && DialogueText.eventStates[GameLoader.triggerData[currentLevel][trigger * 10 + 4]] == 0) {
                        short requiredEvent = GameLoader.triggerData[currentLevel][trigger * 10 + 8];
                        short requiredItem = GameLoader.triggerData[currentLevel][trigger * 10 + 9];
                        if (requiredEvent != -1 && DialogueText.eventStates[Math.abs(requiredEvent)] == 4 || requiredEvent == -1) {
                            // On level 6, trigger 2 ends the whole scan for this frame until event
                            // 10 reaches 4, so triggers after it are not checked either.
                            if (currentLevel == 6 && trigger == 2 && DialogueText.eventStates[10] != 4) {
                                return;
                            }
                            if ((requiredItem != -1 && findSlot((byte) Math.abs(requiredItem))[0] == 1 || requiredItem == -1) && attackStep == 0) {
                                paused2 = true;
                                dialogPage = 0;
                                triggerIndex = trigger;
                                cutsceneKind = 0;
                                dialogId = (byte) GameLoader.triggerData[currentLevel][trigger * 10 + 7];
                                players[1].setAction((byte) 0);
                                // Dialogs 2, 4 and 7 also start a scripted sequence through
                                // attackStep, and 2 and 7 switch on a fixed field enemy (15 or 13)
                                // for it.
                                switch (dialogId) {
                                    case 2:
                                        attackStep = 1;
                                        fieldEnemies[15].status = 3;
                                        fieldEnemies[15].hitFlag = true;
                                        return;
                                    case 4:
                                        attackStep = 2;
                                        return;
                                    case 7:
                                        attackStep = 5;
                                        players[2].posX = 140;
                                        players[2].posY = 174;
                                        fieldEnemies[13].status = 0;
                                        fieldEnemies[13].hitFlag = true;
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Lists, in ascending order, the indices whose DialogueText.byteBuffer value is 1 or 2. For
     * example, {0, 2, 1, 0} gives {1, 2}. When no value matches, the result is an empty array;
     * when the guard check fails, the result is null.
     */
    private static final byte[] collectActiveIndices() {
        if (guard3 != CheckTable.values[3]) {
            return null;
        }
        byte[] indices = new byte[DialogueText.byteBuffer.length];
        byte count = 0;
        for (byte j = 0; j < DialogueText.byteBuffer.length; j++) {
            indices[j] = -1;
            if (DialogueText.byteBuffer[j] == 1 || DialogueText.byteBuffer[j] == 2) {
                indices[count] = j;
                count++;
            }
        }
        byte[] result;
        if (count != 0) {
            result = new byte[count];
            System.arraycopy(indices, 0, result, 0, count);
        } else {
            result = new byte[0];
        }
        return result;
    }

    /**
     * Records the action mode and asks the audio player to play with a fixed first argument of 3
     * and the current level.
     */
    private static final void startTransition(byte mode, byte target) {
        if (guard7 != CheckTable.values[7]) {
            return;
        }
        actionMode = mode;
        audioPlayer.play((byte) 3, target, currentLevel);
    }

    /**
     * Stores one draw entry; slot must be below 110, the length of all three arrays.
     */
    private final void setSlot(byte slot, byte drawIndex, byte type, short depth) {
        if (guard7 != CheckTable.values[7]) {
            return;
        }
        slotTypes[slot] = type;
        drawIndices[slot] = drawIndex;
        drawDepths[slot] = depth;
    }

    /**
     * Mode 0 starts covering from progress 0 and mode 1 starts uncovering from 24; any other mode
     * leaves fadeProgress unchanged. The fade itself advances only when renderTransition is
     * called.
     */
    private static final void beginFade(byte mode, byte target) {
        if (guard4 != CheckTable.values[4]) {
            return;
        }
        transitionActive = true;
        fadeMode = mode;
        fadeTarget = target;
        if (mode == 0) {
            fadeProgress = 0;
            return;
        }
        if (mode == 1) {
            fadeProgress = 24;
        }
    }

    /**
     * Draws one step of the fade each call and acts once the fade finishes. When covering ends it
     * fills the screen and loads a level or closes a battle; when uncovering ends it clears
     * transitionActive.
     */
    private final void renderTransition(Graphics graphics) {
        if (guard0 != CheckTable.values[0]) {
            return;
        }
        graphics.setClip(0, 0, 176, 208);
        switch (fadeMode) {
            case 0:
                {
                    // Grow a grid of black squares until the screen is covered.
                    graphics.setColor(0);
                    // Square size is 2 + (progress / 2) * 2: progress 0 gives 2 pixels, 10 gives
                    // 12 and 22 gives 24. A 10 by 14 grid of 24-pixel cells spans 240 by 336
                    // pixels, which the clip trims to the screen, and twelve frames cover the
                    // screen completely.
                    int size = 2 + (fadeProgress / 2 << 1);
                    if (fadeProgress < 24) {
                        for (int row = 0; row < 14; row++) {
                            for (int col = 0; col < 10; col++) {
                                graphics.fillRect((24 - size) / 2 + col * 24, (24 - size) / 2 + row * 24, size, size);
                            }
                        }
                        fadeProgress += 2;
                        return;
                    }
                    graphics.fillRect(0, 0, 176, 208);
                    switch (fadeTarget) {
                        case 0:
                            // subState chooses how the level loads: 1, set by an enemy contact or
                            // random encounter, calls loadLevel(false), and 2 calls
                            // loadLevel(true). transitionActive stays set here.
                            switch (subState) {
                                case 1:
                                    loadLevel(false);
                                    return;
                                case 2:
                                    loadLevel(true);
                                    return;
                                default:
                                    return;
                            }
                        case 1:
                            {
                                // Closes a battle. In the normal case (attackStep 0 or 2) the hero
                                // is hidden for 70 ticks, and the touched field enemy is removed
                                // only if every battle enemy has status 5; otherwise its state2
                                // becomes 3.
                                byte defeated = 0;
                                switch (attackStep) {
                                    case 0:
                                    case 2:
                                        players[1].hidden = true;
                                        players[1].hiddenTimer = 70;
                                        for (int i = 0; i < enemyCount; i++) {
                                            if (battleEnemies[i].status == 5) {
                                                defeated++;
                                            }
                                        }
                                        if (defeated == enemyCount) {
                                            fieldEnemies[activeEnemyIndex].status = -1;
                                            fieldEnemies[activeEnemyIndex].hitFlag = false;
                                            break;
                                        }
                                        fieldEnemies[activeEnemyIndex].state2 = 3;
                                        break;
                                    // The scripted sequences move the companions back to their
                                    // saved positions and pause for a cutscene. Sequence 1 also
                                    // resets two stage flags, and sequence 5 opens page 7 of the
                                    // current dialog.
                                    case 1:
                                        paused2 = true;
                                        cutsceneKind = 6;
                                        players[0].posX = players[0].savedPos[0];
                                        players[0].posY = players[0].savedPos[1];
                                        players[0].direction = (byte) players[0].savedPos[2];
                                        players[0].setAction((byte) 0);
                                        players[2].posX = players[2].savedPos[0];
                                        players[2].posY = players[2].savedPos[1];
                                        players[2].direction = (byte) players[2].savedPos[2];
                                        players[2].setAction((byte) 0);
                                        players[1].mode = 1;
                                        players[2].mode = 1;
                                        stageFlags[1] = 0;
                                        stageFlags[2] = 0;
                                        fieldEnemies[15].status = -1;
                                        fieldEnemies[15].hitFlag = false;
                                        break;
                                    case 5:
                                        paused2 = true;
                                        cutsceneKind = 5;
                                        players[0].posX = players[0].savedPos[0];
                                        players[0].posY = players[0].savedPos[1];
                                        players[0].direction = (byte) players[0].savedPos[2];
                                        players[0].setAction((byte) 0);
                                        players[2].posX = players[2].savedPos[0];
                                        players[2].posY = players[2].savedPos[1];
                                        players[2].direction = (byte) players[2].savedPos[2];
                                        players[2].setAction((byte) 0);
                                        selectedIndex = 40;
                                        dialogPage = 7;
                                        dialogLines = GameLoader.loadTextBlock(DialogueText.textBlocks[dialogId][dialogPage]);
                                        fieldEnemies[13].status = -1;
                                        fieldEnemies[13].hitFlag = false;
                                        break;
                                    default:
                                        break;
                                }
                                // In every case the hero returns to the saved position, battle
                                // enemies and draw offsets are cleared, battle images are
                                // released, audio stops and the game state changes; the method
                                // then starts an uncovering fade with target 1.
                                attackStep = 0;
                                players[1].posX = players[1].savedPos[0];
                                players[1].posY = players[1].savedPos[1];
                                players[1].direction = (byte) players[1].savedPos[2];
                                players[1].setAction((byte) 0);
                                for (int i = 0; i < battleEnemies.length; i++) {
                                    battleEnemies[i].status = -1;
                                }
                                for (int i = 0; i < players.length; i++) {
                                    Player player = players[i];
                                    players[i].offsetY = 0;
                                    player.offsetX = 0;
                                }
                                // Every logo image except the last is released.
                                for (int i = 0; i < GameLoader.logoImages.length - 1; i++) {
                                    GameLoader.logoImages[i] = null;
                                }
                                for (int i = 0; i < loadedImages.size(); i++) {
                                    GameLoader.actorImages[((Integer) loadedImages.elementAt(i)).byteValue()] = null;
                                }
                                loadedImages.removeAllElements();
                                audioPlayer.stop();
                                tickStatusEffects(0);
                                initialized = false;
                                pendingAction = -1;
                                setGameState((byte) 3, (byte) 2, (byte) -1, (byte) -1);
                                beginFade((byte) 1, (byte) 1);
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 1:
                {
                    // Shrink the grid of black squares to reveal the screen.
                    graphics.setColor(0);
                    // Uncovering starts at progress 24, with 26-pixel squares that overlap, and
                    // shrinks down to progress 0; the next call sees -2 and ends the fade, for
                    // thirteen drawn frames.
                    int size = 2 + (fadeProgress / 2 << 1);
                    if (fadeProgress >= 0) {
                        for (int row = 0; row < 14; row++) {
                            for (int col = 0; col < 10; col++) {
                                graphics.fillRect((24 - size) / 2 + col * 24, (24 - size) / 2 + row * 24, size, size);
                            }
                        }
                        fadeProgress -= 2;
                        return;
                    }
                    transitionActive = false;
                    fadeProgress = 0;
                    // Only target 0 changes the game state when uncovering ends; the battle-end
                    // target 1 only clears transitionActive.
                    switch (fadeTarget) {
                        case 0:
                            setGameState((byte) 3, (byte) 5, (byte) 0, (byte) -1);
                            return;
                        default:
                            return;
                    }
                }
            default:
                break;
        }
    }

    /**
     * Draws two 6-pixel-high strips at y 208 and 214, each made of six 32-pixel pieces at x 0, 32
     * and so on up to 160, cut from menuImages[3] at source x 0 and 33.
     */
    private static final void drawStatusBar(Graphics graphics) {
        if (guard4 != CheckTable.values[4]) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            GameLoader.drawFrameSet(graphics, 0 + (i << 5), 208, 0, 74, 32, 6, GameLoader.menuImages[3]);
            GameLoader.drawFrameSet(graphics, 0 + (i << 5), 214, 33, 74, 32, 6, GameLoader.menuImages[3]);
        }
    }
}
