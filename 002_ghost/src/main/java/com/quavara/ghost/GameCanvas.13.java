/*
 * Runs the turn-based battle flow on top of a Canvas: heroes in heroes[], enemies in enemies2[],
 * per-turn flags and shared counters all held in static fields. Commands stored on a hero are
 * copied into actionCodes by runCommand, and skill and item checks there pick an attack mode, a
 * target and the next state. The dispatcher updateState then routes on actionType2 to resolveTurn,
 * resolveRound or the next enemy action. resolveTurn handles victory rewards and drops, and
 * resolveRound handles defeat, end of round and the pet's random support turn. Each method first
 * compares its guardKey field with CheckTable.keys and returns without effect when they differ.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

/**
 * All state is static, so every method reads and writes the same battle data, and only one battle
 * can be in progress at a time.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable
{
    public static byte gameMode;
    private static byte actionType2;
    private static byte actionStep;
    /**
     * The remaining fields record the battle: the combatants, the map and camera, turn flags, and
     * victory and drop data.
     */
    private static GameLoader audioPlayer;
    public static Player[] heroes;
    private static byte itemCount;
    public static Pet currentScene;
    private static Npc[] buttons;
    private static Enemy[] enemies;
    public static Enemy[] enemies2;
    private static Hero[] pickups;
    public static byte phase;
    public static byte[] tileMap;
    public static byte[] tileFlags;
    public static String statusText;
    public static byte currentLevel;
    public static short cameraX;
    public static short cameraY;
    public static short cameraX2;
    public static short cameraY2;
    private static short cursorX;
    private static short lastCameraY;
    private static short slotWidth;
    public static byte selectedIndex;
    /**
     * Holds (item, count) byte pairs: the item id is at an even index and its count follows at the
     * next index, with -1 marking an empty item cell.
     */
    public static byte[] inventory;
    /**
     * Filled by runCommand from a hero's pendingSlots: [0] hero index, [1] command kind, [2] skill
     * row, [3] target enemy index.
     */
    public static byte[] actionCodes;
    /**
     * One entry per hero. resetTurnFlags sets each entry to -1, and resolveTurn or the item
     * command writes 0 for the hero that just acted.
     */
    private static byte[] blockFlags;
    /**
     * One entry per enemy slot. It is reset to -1 each round, and resolveRound writes 0 once that
     * enemy has acted, so -1 means the enemy has not yet had its turn.
     */
    private static byte[] inputBuffer;
    private static byte activeUnit;
    private static boolean initialized;
    /**
     * Set to 0 for commands aimed at a single enemy (which retarget if that enemy is in state 5)
     * and to 1 for the other skills and items.
     */
    private static byte attackMode;
    private static short[] cooldowns;
    private static short[] cooldownMax;
    public static byte stepCount;
    public static byte modeTimer;
    private static byte introStep2;
    public static boolean paused2;
    public static byte[] mapTiles;
    public static final byte[] spawnOffsets;
    public static byte activeCount;
    private static byte facing;
    private static short cooldown;
    public static String message;
    private static byte cursorRow;
    private static byte animFrame3;
    /**
     * Vertical bob offsets for the target marker, indexed by animFrame3 / 4, so at least four
     * entries are read.
     */
    private static byte[] bobOffsets2;
    private static boolean bossFlag;
    /**
     * [0] accumulates the experience each surviving hero receives after a win, and [1] the amount
     * added to heroes[1].manaPercent.
     */
    private static short[] bossPosition;
    /**
     * The item ids dropped after a win, with -1 meaning no drop; its length caps how many drops
     * one victory can give.
     */
    private static byte[] bossHits;
    /**
     * Per hero, 1 when the last victory raised that hero's level; bossTimer counts those heroes.
     */
    private static byte[] birdFlags;
    private static byte bossTimer;
    /**
     * Per hero, the result of checkNewSkill after a win (-1 when none); bossStep counts the
     * entries that are not -1.
     */
    private static byte[] bossTargets;
    private static byte bossStep;
    public static byte currentStage;
    public static byte confirmed;
    /**
     * The pet's chosen support action, 2, 3 or 4, or -1 when it does nothing this round.
     */
    private static byte aimKind;
    /**
     * Hero index picked by chooseTarget for the pet's heal or buff.
     */
    private static byte aimIndex;
    // values compared against CheckTable.keys before each method runs
    public static int guardKey0 = 13845;
    public static int guardKey1 = 40571;
    public static int checkKeyC = 26282;
    public static int guardKey3 = 47289;
    public static int guardKey4 = 14033;
    public static int guardKey5 = 20149;
    public static int checkSeed6 = 46015;

    /**
     * Draws target markers: with n2 != -1 only slot n2 gets one, at a fixed screen spot when n3 is
     * 0 and above that enemy otherwise. With n2 == -1 and n3 == 2 every enemy not in state 5 gets
     * one. Each call also advances the bob animation.
     */
    private static final void drawMarkers(final Graphics graphics, final int n, final int n2, final int n3) {
        if (0 != (guardKey0 ^ CheckTable.keys[0])) {
            return;
        }
        for (int i = 0; i < n; ++i) {
            if (n2 != -1) {
                if (i == n2 && n3 == 0) {
                    // Fixed position: x from spawnOffsets[i * 2] + 4, y stepping 38 pixels per
                    // slot, so slot 2 sits at y 93 plus the bob offset.
                    GameLoader.drawSprite(graphics, GameCanvas.spawnOffsets[i << 1] + 4, 17 + i * 38 + GameCanvas.bobOffsets2[GameCanvas.animFrame3 / 4], 29, 57, 13, 16, GameLoader.menuImages[3]);
                }
                else if (i == n2) {
                    // Centres the 16-pixel-wide marker over the enemy's frame in screen space:
                    // frameX 100, width 30 and cameraX2 40 give x = 100 + 15 - 8 - 40 = 67, and y
                    // sits 18 pixels above the frame top.
                    GameLoader.drawSprite(graphics, GameCanvas.enemies2[i].getFrameX(0) + (GameCanvas.enemies2[i].getFrameWidth(0) >> 1) - 8 - GameCanvas.cameraX2, GameCanvas.enemies2[i].getFrameY(0) - 18 + GameCanvas.bobOffsets2[GameCanvas.animFrame3 / 4] - GameCanvas.cameraY2, 29, 57, 13, 16, GameLoader.menuImages[3]);
                }
            }
            else if (n3 == 2 && GameCanvas.enemies2[i].state != 5) {
                GameLoader.drawSprite(graphics, GameCanvas.enemies2[i].getFrameX(0) + (GameCanvas.enemies2[i].getFrameWidth(0) >> 1) - 8 - GameCanvas.cameraX2, GameCanvas.enemies2[i].getFrameY(0) - 18 + GameCanvas.bobOffsets2[GameCanvas.animFrame3 / 4] - GameCanvas.cameraY2, 29, 57, 13, 16, GameLoader.menuImages[3]);
            }
        }
        // animFrame3 cycles 0 to 12 (13 calls per loop), so animFrame3 / 4 stays in 0..3.
        if (GameCanvas.animFrame3 < 12) {
            ++GameCanvas.animFrame3;
        }
        else {
            GameCanvas.animFrame3 = 0;
        }
    }
    /**
     * Counts the 5-byte skill rows of hero n in byteTableG whose first byte is 1; a 15-byte array
     * holds three rows. Returns 0 when the guard check fails.
     */
    private static final byte countEnabledSkills(final int n) {
        if (0 != (GameCanvas.guardKey4 ^ CheckTable.keys[4])) {
            return 0;
        }
        byte b = 0;
        for (int b2 = 0; b2 < DialogueText.byteTableG[n].length / 5; ++b2) {
            if (DialogueText.byteTableG[n][b2 * 5] == 1) {
                ++b;
            }
        }
        return b;
    }
    /**
     * Shows a message for the first requirement that skill row n2 of hero n fails; it changes no
     * state. Its conditions mirror refreshSkillFlags, so it explains why that method left the
     * usable byte at 0.
     */
    private static final void checkSkillRequirement(final int n, final int n2) {
        if (0 != (GameCanvas.guardKey3 ^ CheckTable.keys[3])) {
            return;
        }
        // Skill cost: byte 2 of the row picks a 3-short record in GameLoader.snd and the third
        // short is used, so a byte of 4 reads snd[14].
        final short n3 = GameLoader.snd[DialogueText.byteTableG[n][n2 * 5 + 2] * 3 + 2];
        switch (n) {
            case 0:
                switch (n2) {
                    case 0:
                        if (GameCanvas.heroes[0].mp < n3) {
                            showMessage("\u9b54\u6cd5\u503c\u4e0d\u8db3", (byte) 10, (byte) 0);
                        }
                        break;
                    case 1:
                    case 2:
                        // Hero 0's skills 1 and 2 need some item in equipment[2], that is, any
                        // value except -1, before mp is checked.
                        if (GameCanvas.heroes[0].equipment[2] == -1) {
                            showMessage("\u672a\u88c5\u5907\u6240\u9700\u6b66\u5668", (byte) 10, (byte) 0);
                        }
                        else if (GameCanvas.heroes[0].mp < n3) {
                            showMessage("\u9b54\u6cd5\u503c\u4e0d\u8db3", (byte) 10, (byte) 0);
                        }
                        break;
                }
                break;
            case 1:
                switch (n2) {
                    case 0:
                        // Hero 1's skill 0 needs equipment[2] to be exactly 0, and skill 1 needs
                        // one of 1, 2, 3 or 7.
                        if (GameCanvas.heroes[1].equipment[2] != 0) {
                            showMessage("\u672a\u88c5\u5907\u6240\u9700\u6b66\u5668", (byte) 10, (byte) 0);
                        }
                        else if (GameCanvas.heroes[1].mp < n3) {
                            showMessage("\u9b54\u6cd5\u503c\u4e0d\u8db3", (byte) 10, (byte) 0);
                        }
                        break;
                    case 1:
                        if (GameCanvas.heroes[1].equipment[2] != 2 && GameCanvas.heroes[1].equipment[2] != 1 && GameCanvas.heroes[1].equipment[2] != 3 && GameCanvas.heroes[1].equipment[2] != 7) {
                            showMessage("\u672a\u88c5\u5907\u6240\u9700\u6b66\u5668", (byte) 10, (byte) 0);
                        }
                        else if (GameCanvas.heroes[1].mp < n3) {
                            showMessage("\u9b54\u6cd5\u503c\u4e0d\u8db3", (byte) 10, (byte) 0);
                        }
                        break;
                    case 2:
                    case 3:
                        if (GameCanvas.heroes[1].mp < n3) {
                            showMessage("\u9b54\u6cd5\u503c\u4e0d\u8db3", (byte) 10, (byte) 0);
                        }
                        break;
                }
                break;
            case 2:
                if (GameCanvas.heroes[2].mp < n3) {
                    showMessage("\u9b54\u6cd5\u503c\u4e0d\u8db3", (byte) 10, (byte) 0);
                }
                break;
        }
    }
    /**
     * Rewrites byte 1 (the usable flag) of each of hero n's rows whose byte 0 is 1. It writes 1
     * when mp covers the cost and any required equipment[2] value is present, and 0 otherwise.
     * Rows with byte 0 other than 1 keep their old flag.
     */
    private static final void refreshSkillFlags(final int n) {
        if (0 != (GameCanvas.guardKey1 ^ CheckTable.keys[1])) {
            return;
        }
        for (int i = 0; i < DialogueText.byteTableG[n].length / 5; ++i) {
            if (DialogueText.byteTableG[n][i * 5] == 1) {
                final short n2 = GameLoader.snd[DialogueText.byteTableG[n][i * 5 + 2] * 3 + 2];
                switch (n) {
                    case 0:
                        switch (i) {
                            case 0:
                                if (GameCanvas.heroes[0].mp >= n2) {
                                    DialogueText.byteTableG[n][i * 5 + 1] = 1;
                                    break;
                                }
                                DialogueText.byteTableG[n][i * 5 + 1] = 0;
                                break;
                            case 1:
                            case 2:
                                if (GameCanvas.heroes[0].equipment[2] == -1 || GameCanvas.heroes[0].mp < n2) {
                                    DialogueText.byteTableG[n][i * 5 + 1] = 0;
                                    break;
                                }
                                DialogueText.byteTableG[n][i * 5 + 1] = 1;
                                break;
                        }
                        break;
                    case 1:
                        switch (i) {
                            case 0:
                                if (GameCanvas.heroes[1].equipment[2] != 0 || GameCanvas.heroes[1].mp < n2) {
                                    DialogueText.byteTableG[n][i * 5 + 1] = 0;
                                    break;
                                }
                                DialogueText.byteTableG[n][i * 5 + 1] = 1;
                                break;
                            case 1:
                                if ((GameCanvas.heroes[1].equipment[2] != 2 && GameCanvas.heroes[1].equipment[2] != 1 && GameCanvas.heroes[1].equipment[2] != 3 && GameCanvas.heroes[1].equipment[2] != 7) || GameCanvas.heroes[1].mp < n2) {
                                    DialogueText.byteTableG[n][i * 5 + 1] = 0;
                                    break;
                                }
                                DialogueText.byteTableG[n][i * 5 + 1] = 1;
                                break;
                            case 2:
                            case 3:
                                if (GameCanvas.heroes[1].mp >= n2) {
                                    DialogueText.byteTableG[n][i * 5 + 1] = 1;
                                    break;
                                }
                                DialogueText.byteTableG[n][i * 5 + 1] = 0;
                                break;
                        }
                        break;
                    case 2:
                        if (GameCanvas.heroes[2].mp >= n2) {
                            DialogueText.byteTableG[n][i * 5 + 1] = 1;
                            break;
                        }
                        DialogueText.byteTableG[n][i * 5 + 1] = 0;
                        break;
                }
            }
        }
    }
    /**
     * Makes the acting hero (actionCodes[0]) start action b2. When b is true it first moves the
     * hero: to a fixed spot relative to the camera, or right against the left edge of the target
     * enemy (actionCodes[3]).
     */
    private static final void applyCommand(final boolean b, final byte b2) {
        if (0 != (GameCanvas.guardKey0 ^ CheckTable.keys[0])) {
            return;
        }
        if (b) {
            switch (b2) {
                case 10:
                    if (GameCanvas.heroes[GameCanvas.actionCodes[0]].kind == 0) {
                        // Action 10 for a kind-0 hero is placed at a fixed spot (50, 68) from the
                        // camera origin instead of next to the enemy.
                        GameCanvas.heroes[GameCanvas.actionCodes[0]].posX = (short)(50 + GameCanvas.cameraX2);
                        GameCanvas.heroes[GameCanvas.actionCodes[0]].posY = (short)(68 + GameCanvas.cameraY2);
                        break;
                    }
                    // Places the hero's right edge on the enemy frame's left edge: frameX 120 and
                    // hero width 24 give x 96, one pixel below the enemy's posY.
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posX = (short)(GameCanvas.enemies2[GameCanvas.actionCodes[3]].getFrameX((int)GameCanvas.enemies2[GameCanvas.actionCodes[3]].frameIndex) - GameCanvas.heroes[GameCanvas.actionCodes[0]].width);
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posY = (short)(GameCanvas.enemies2[GameCanvas.actionCodes[3]].posY + 1);
                    break;
                case 11:
                    // Action 11 stands 10 pixels further back, so the same numbers give x 86.
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posX = (short)(GameCanvas.enemies2[GameCanvas.actionCodes[3]].getFrameX((int)GameCanvas.enemies2[GameCanvas.actionCodes[3]].frameIndex) - GameCanvas.heroes[GameCanvas.actionCodes[0]].width - 10);
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posY = (short)(GameCanvas.enemies2[GameCanvas.actionCodes[3]].posY + 1);
                    break;
                case 16:
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posX = (short)(40 + GameCanvas.cameraX2);
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posY = (short)(68 + GameCanvas.cameraY2);
                    break;
                default:
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posX = (short)(GameCanvas.enemies2[GameCanvas.actionCodes[3]].getFrameX((int)GameCanvas.enemies2[GameCanvas.actionCodes[3]].frameIndex) - GameCanvas.heroes[GameCanvas.actionCodes[0]].width);
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].posY = (short)(GameCanvas.enemies2[GameCanvas.actionCodes[3]].posY + 1);
                    break;
            }
        }
        GameCanvas.heroes[GameCanvas.actionCodes[0]].setAction(b2);
    }
    /**
     * Moves the selected enemy (selectedIndex) two pixels right of its target hero (activeUnit)
     * before starting its action 7: a hero at x 60 of width 20 puts the enemy at x 82.
     */
    private static void startSkillEffect(final boolean b, final byte b2) {
        if (0 != (GameCanvas.guardKey4 ^ CheckTable.keys[4])) {
            return;
        }
        GameCanvas.enemies2[GameCanvas.selectedIndex].posX = (short)(GameCanvas.heroes[GameCanvas.activeUnit].getX() + GameCanvas.heroes[GameCanvas.activeUnit].getWidth() + 2);
        GameCanvas.enemies2[GameCanvas.selectedIndex].posY = (short)(GameCanvas.heroes[GameCanvas.activeUnit].posY + 1);
        GameCanvas.enemies2[GameCanvas.selectedIndex].setAction((byte)7);
    }
    /**
     * Dispatcher for battle mode 5, keyed by actionType2: 4 ends an enemy's action through
     * resolveRound, and 1 ends a hero's action through resolveTurn. With 6 the next enemy acts, or
     * the turn goes to a hero when countBlocked is false; 7 always hands the turn to a hero. Any
     * other mode or value does nothing.
     */
    public static final void updateState() {
        if (0 != (GameCanvas.guardKey0 ^ CheckTable.keys[0])) {
            return;
        }
        if (GameCanvas.gameMode == 5) {
            if (GameCanvas.actionType2 == 4) {
                resolveRound();
                return;
            }
            if (GameCanvas.actionType2 == 1) {
                // resolveTurn always ends with its own setGameState call once past its guard, so
                // this state is replaced on every path.
                setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
                resolveTurn();
                return;
            }
            if (GameCanvas.actionType2 == 6) {
                if (countBlocked()) {
                    setGameState((byte)3, (byte)5, (byte)4, (byte)(-1));
                    // Starting an enemy action: pick the enemy slot and its hero target, reload
                    // that enemy's "tx" image (mapKind 2 loads "tx2"), then position it with
                    // startSkillEffect.
                    GameCanvas.selectedIndex = findBlockedSlot(GameCanvas.activeCount);
                    GameCanvas.activeUnit = pickTargetIndex();
                    byte mapKind;
                    if ((mapKind = mapKind(GameCanvas.selectedIndex)) != -1) {
                        GameLoader.logoImages[mapKind] = GameLoader.createImage("tx" + mapKind);
                    }
                    startSkillEffect(true, (byte)7);
                    return;
                }
                setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
                GameCanvas.selectedIndex = findFreeSlot();
                return;
            }
            else if (GameCanvas.actionType2 == 7) {
                setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
                GameCanvas.selectedIndex = findFreeSlot();
            }
        }
    }
    /**
     * Called after a hero finishes acting. If every active enemy is in state 5 it pays out the
     * victory: experience, recovery, level-up and new-skill flags, and item drops. Otherwise it
     * passes control to the next enemy or back to a hero.
     */
    private static void resolveTurn() {
        if (0 != (GameCanvas.guardKey1 ^ CheckTable.keys[1])) {
            return;
        }
        // Marks the acting hero as having acted this round.
        GameCanvas.blockFlags[GameCanvas.actionCodes[0]] = 0;
        GameCanvas.modeTimer = 0;
        // true when every enemy is down
        boolean b = true;
        for (int b2 = 0; b && b2 < GameCanvas.activeCount; ++b2) {
            if (GameCanvas.enemies2[b2].state != 5) {
                b = false;
            }
        }
        if (b) {
            byte b3 = 0;
            int b2;
            // Victory totals start from zero because these fields keep the previous battle's
            // values.
            for (b2 = 0; b2 < GameCanvas.bossPosition.length; ++b2) {
                GameCanvas.bossPosition[b2] = 0;
            }
            GameCanvas.bossTimer = 0;
            GameCanvas.bossStep = 0;
            for (b2 = 0; b2 < GameCanvas.activeCount; ++b2) {
                // Each enemy kind has an 11-short record in enemyParts: entry 8 plus a random
                // amount gives experience, entry 7 the mana gain, and entries 9 and 10 the drop
                // tables.
                GameCanvas.bossPosition[0] += GameLoader.enemyParts[GameCanvas.enemies2[b2].kind * 11 + 8] + GameLoader.randomRange(5, -2);
                GameCanvas.bossPosition[1] += GameLoader.enemyParts[GameCanvas.enemies2[b2].kind * 11 + 7];
            }
            // The summed bossPosition[1] goes to heroes[1].manaPercent only, and no upper limit is
            // applied.
            GameCanvas.heroes[1].manaPercent += GameCanvas.bossPosition[1];
            for (b2 = 0; b2 < GameCanvas.heroes.length; ++b2) {
                GameCanvas.birdFlags[b2] = 0;
                GameCanvas.bossTargets[b2] = -1;
                // Only heroes not in state 5 that are both active2 and visible are rewarded; the
                // rest keep birdFlags 0 and bossTargets -1.
                if (GameCanvas.heroes[b2].state != 5 && GameCanvas.heroes[b2].active2 && GameCanvas.heroes[b2].visible) {
                    // restore 5% of hp and mp
                    GameCanvas.heroes[b2].hp += GameCanvas.heroes[b2].getMaxHp() * 5 / 100;
                    if (GameCanvas.heroes[b2].hp > GameCanvas.heroes[b2].getMaxHp()) {
                        GameCanvas.heroes[b2].hp = GameCanvas.heroes[b2].getMaxHp();
                    }
                    GameCanvas.heroes[b2].mp += GameCanvas.heroes[b2].getMaxMp() * 5 / 100;
                    if (GameCanvas.heroes[b2].mp > GameCanvas.heroes[b2].getMaxMp()) {
                        GameCanvas.heroes[b2].mp = GameCanvas.heroes[b2].getMaxMp();
                    }
                    final byte level = GameCanvas.heroes[b2].level;
                    GameCanvas.heroes[b2].addExp(GameCanvas.bossPosition[0]);
                    // Comparing the level before and after addExp shows whether the experience
                    // caused a level-up.
                    if (level != GameCanvas.heroes[b2].level) {
                        GameCanvas.birdFlags[b2] = 1;
                        ++GameCanvas.bossTimer;
                    }
                    GameCanvas.bossTargets[b2] = GameCanvas.heroes[b2].checkNewSkill();
                    if (GameCanvas.bossTargets[b2] != -1) {
                        ++GameCanvas.bossStep;
                    }
                }
            }
            for (b2 = 0; b2 < GameCanvas.bossHits.length; ++b2) {
                GameCanvas.bossHits[b2] = -1;
            }
            // Stops once bossHits is full, so later enemies give nothing.
            for (b2 = 0; b2 < GameCanvas.activeCount && b3 < GameCanvas.bossHits.length; ++b2) {
                switch (GameCanvas.enemies2[b2].kind) {
                    case 5:
                    // Enemy kinds 5 and 7 always drop one random item from dropTablesA, chosen
                    // through enemyParts entry 10.
                    case 7: {
                        final short n4 = GameLoader.enemyParts[GameCanvas.enemies2[b2].kind * 11 + 10];
                        final int n5 = Math.abs(GameLoader.randomInt()) % GameLoader.dropTablesA[n4].length;
                        final byte definiteDrop = GameLoader.dropTablesA[n4][n5];
                        GameCanvas.bossHits[b3] = definiteDrop;
                        ++b3;
                        break;
                    }
                    default: {
                        final int randomRange;
                        // Other kinds drop from dropTablesB only when the 1..100 roll exceeds 85.
                        if ((randomRange = GameLoader.randomRange(100, 1)) > 85) {
                            final short n6 = GameLoader.enemyParts[GameCanvas.enemies2[b2].kind * 11 + 9];
                            final int n7 = Math.abs(GameLoader.randomInt()) % GameLoader.dropTablesB[n6].length;
                            final byte randomDrop = GameLoader.dropTablesB[n6][n7];
                            GameCanvas.bossHits[b3] = randomDrop;
                            ++b3;
                            break;
                        }
                        break;
                    }
                }
            }
            for (b2 = 0; b2 < GameCanvas.bossHits.length; ++b2) {
                if (GameCanvas.bossHits[b2] != -1) {
                    byte[] slot;
                    // findSlot's result has 1 at [0] when the item is already held and the item's
                    // index at [1]; the count stored after it is then raised by one.
                    if ((slot = findSlot(GameCanvas.bossHits[b2]))[0] == 1) {
                        final byte[] inventory = GameCanvas.inventory;
                        final int n2 = slot[1] + 1;
                        ++inventory[n2];
                    }
                    else {
                        final byte emptySlot;
                        if ((emptySlot = findEmptySlot()) == -1) {
                            showMessage(DialogueText.messageTexts[1], (byte)30, (byte)0);
                            // With no empty item cell, this drop and all later ones are lost after
                            // the message.
                            break;
                        }
                        GameCanvas.inventory[emptySlot] = GameCanvas.bossHits[b2];
                        GameCanvas.inventory[emptySlot + 1] = 1;
                    }
                }
            }
            setGameState((byte)3, (byte)5, (byte)5, (byte)(-1));
            return;
        }
        // Not a victory: if countBlocked is false a hero acts next, otherwise the next enemy is
        // set up as in updateState.
        if (!countBlocked()) {
            GameCanvas.selectedIndex = findFreeSlot();
            setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
            return;
        }
        setGameState((byte)3, (byte)5, (byte)4, (byte)(-1));
        GameCanvas.selectedIndex = findBlockedSlot(GameCanvas.activeCount);
        GameCanvas.activeUnit = pickTargetIndex();
        byte mapKind2;
        if ((mapKind2 = mapKind(GameCanvas.selectedIndex)) != -1) {
            GameLoader.logoImages[mapKind2] = GameLoader.createImage("tx" + mapKind2);
        }
        startSkillEffect(true, (byte)7);
    }
    /**
     * Called after an enemy finishes acting. If no hero can still fight the battle goes to state
     * 8; if some enemy has not yet acted it acts next. Otherwise the round ends: flags are reset,
     * status timers tick, and the pet may take a support turn.
     */
    private static void resolveRound() {
        if (0 != (GameCanvas.checkSeed6 ^ CheckTable.keys[6])) {
            return;
        }
        // Marks the enemy that just acted so the count below includes it.
        GameCanvas.inputBuffer[GameCanvas.selectedIndex] = 0;
        GameCanvas.modeTimer = 0;
        byte b = 0;
        for (byte b2 = 0; b2 < GameCanvas.heroes.length; ++b2) {
            if (GameCanvas.heroes[b2].state == 5 || !GameCanvas.heroes[b2].active2 || !GameCanvas.heroes[b2].visible) {
                ++b;
            }
        }
        // All three heroes are in state 5, inactive or hidden. Images needed by the next screen
        // load only if not yet present, and then the state switches to 8.
        if (b == 3) {
            if (GameLoader.menuImages[1] == null) {
                GameLoader.menuImages[1] = GameLoader.createImage("menu1");
            }
            if (GameLoader.loadImage == null) {
                GameLoader.loadImage = GameLoader.createImage("load");
            }
            GameCanvas.bossFlag = true;
            setGameState((byte)3, (byte)8, (byte)(-1), (byte)(-1));
            return;
        }
        final byte activeCount = GameCanvas.activeCount;
        b = 0;
        for (int b2 = 0; b2 < activeCount; ++b2) {
            // An enemy counts as done if it acted this round (entry not -1) or is in state 5.
            if (GameCanvas.inputBuffer[b2] != -1 || GameCanvas.enemies2[b2].state == 5) {
                ++b;
            }
        }
        if (b != activeCount) {
            setGameState((byte)3, (byte)5, (byte)4, (byte)(-1));
            GameCanvas.selectedIndex = findBlockedSlot(GameCanvas.activeCount);
            GameCanvas.activeUnit = pickTargetIndex();
            byte mapKind;
            if ((mapKind = mapKind(GameCanvas.selectedIndex)) != -1) {
                GameLoader.logoImages[mapKind] = GameLoader.createImage("tx" + mapKind);
            }
            startSkillEffect(true, (byte)7);
            return;
        }
        // Round over: clear all per-round flags first so the next round starts with every unit
        // unacted, then count down buff timers.
        resetTurnFlags();
        tickStatusEffects(1);
        // The pet acts only when heroes[1].selectedSkill is not -1 and currentScene.isTrusted() is
        // true; every other path gives the turn to a hero.
        if (GameCanvas.heroes[1].selectedSkill != -1) {
            if (!GameCanvas.currentScene.isTrusted()) {
                GameCanvas.selectedIndex = findFreeSlot();
                setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
            }
            else {
                final Pet currentScene = GameCanvas.currentScene;
                final int roll = GameLoader.randomRange(101, 0);
                byte b3 = -1;
                // The pet helps only on a roll below 20 and with affection of at least 150. Each
                // help costs 15 affection: 160 drops to 145 and shows message 49, while 170 drops
                // to 155 without it.
                if (roll >= 0 && roll < 20 && currentScene.affection >= 150) {
                    currentScene.affection -= 15;
                    if (currentScene.affection < 150) {
                        showMessage(DialogueText.messageTexts[49], (byte)20, (byte)0);
                    }
                    final byte[] array = { 2, 3, 4 };
                    b3 = array[Math.abs(GameLoader.randomInt()) % array.length];
                }
                GameCanvas.aimKind = b3;
                if (GameCanvas.aimKind != -1) {
                    byte b4 = 0;
                    // Maps the pet action to its transition id: 2 gives 9, 3 gives 12 and 4 gives
                    // 18.
                    switch (GameCanvas.aimKind) {
                        case 2: {
                            b4 = 9;
                            break;
                        }
                        case 3: {
                            b4 = 12;
                            break;
                        }
                        case 4: {
                            b4 = 18;
                            break;
                        }
                    }
                    startTransition((byte)3, b4);
                }
                else {
                    GameCanvas.selectedIndex = findFreeSlot();
                    setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
                }
            }
        }
        else {
            GameCanvas.selectedIndex = findFreeSlot();
            setGameState((byte)3, (byte)5, (byte)0, (byte)(-1));
        }
        if (!GameCanvas.initialized) {
            GameCanvas.initialized = true;
        }
    }

    /**
     * Once per round, and only for active2 heroes: each buff timer above zero drops by one, and
     * the bonus paired with it is cleared when it reaches zero. A hero in state 5, or a call with
     * n 0, loses all six values at once.
     */
    private static final void tickStatusEffects(final int n) {
        if (0 != (GameCanvas.guardKey0 ^ CheckTable.keys[0])) {
            return;
        }
        for (byte b = 0; b < GameCanvas.heroes.length; ++b) {
            if (GameCanvas.heroes[b].active2) {
                if (GameCanvas.heroes[b].state != 5 && n != 0) {
                    // Pairs as used here: bonusStrengthPercent times critPercent,
                    // bonusDefensePercent times bonusAttackPercent, and bonusIntellectPercent
                    // times bonusConstitutionPercent. A timer of 3 clears its bonus on the third
                    // tick.
                    if (GameCanvas.heroes[b].bonusStrengthPercent != 0 && --GameCanvas.heroes[b].bonusStrengthPercent == 0) {
                        GameCanvas.heroes[b].critPercent = 0;
                    }
                    if (GameCanvas.heroes[b].bonusDefensePercent != 0 && --GameCanvas.heroes[b].bonusDefensePercent == 0) {
                        GameCanvas.heroes[b].bonusAttackPercent = 0;
                    }
                    if (GameCanvas.heroes[b].bonusIntellectPercent != 0 && --GameCanvas.heroes[b].bonusIntellectPercent == 0) {
                        GameCanvas.heroes[b].bonusConstitutionPercent = 0;
                    }
                }
                else {
                    GameCanvas.heroes[b].bonusStrengthPercent = 0;
                    GameCanvas.heroes[b].critPercent = 0;
                    GameCanvas.heroes[b].bonusDefensePercent = 0;
                    GameCanvas.heroes[b].bonusAttackPercent = 0;
                    GameCanvas.heroes[b].bonusConstitutionPercent = 0;
                    GameCanvas.heroes[b].bonusIntellectPercent = 0;
                }
            }
        }
    }

    /**
     * Executes hero n's stored command only when pendingSlots[0] equals n. It copies the first
     * four slots into actionCodes and branches on the command kind in actionCodes[1]: 0 attack, 1
     * a one-round bonus, 2 skill, 3 item, 4 a further menu.
     */
    private static final void runCommand(final int n) {
        if (0 != (GameCanvas.checkKeyC ^ CheckTable.keys[2])) {
            return;
        }
        if (GameCanvas.heroes[n].pendingSlots[0] == n) {
            for (byte b = 0; b < 4; ++b) {
                GameCanvas.actionCodes[b] = GameCanvas.heroes[n].pendingSlots[b];
            }
            switch (GameCanvas.actionCodes[1]) {
                case 0: {
                    GameCanvas.attackMode = 0;
                    // A target already in state 5 is swapped for another enemy by findBlockedSlot
                    // before the attack starts.
                    if (GameCanvas.enemies2[GameCanvas.actionCodes[3]].state == 5) {
                        GameCanvas.actionCodes[3] = findBlockedSlot(GameCanvas.activeCount);
                    }
                    final byte poseIndex;
                    // When getPoseIndex gives a pose the command continues through a transition;
                    // otherwise the state changes directly and the cursor is advanced.
                    if ((poseIndex = getPoseIndex()) != -1) {
                        startTransition((byte)0, poseIndex);
                        return;
                    }
                    setGameState((byte)3, (byte)5, (byte)3, (byte)(-1));
                    advanceCursor(getCellPosition(), getPoseIndexAlt());
                    break;
                }
                case 1: {
                    // A timer of 1 means the next tickStatusEffects call clears this 100 bonus, so
                    // it lasts for this round only.
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].bonusConstitutionPercent = 100;
                    GameCanvas.heroes[GameCanvas.actionCodes[0]].bonusIntellectPercent = 1;
                    startTransition((byte)0, (byte)10);
                    break;
                }
                case 2: {
                    // The usable flags are recomputed from current mp and equipment before being
                    // read, so the check below reflects this turn's values.
                    refreshSkillFlags(GameCanvas.actionCodes[0]);
                    if (DialogueText.byteTableG[GameCanvas.actionCodes[0]][GameCanvas.actionCodes[2] * 5 + 1] == 1) {
                        if (DialogueText.byteTableG[GameCanvas.actionCodes[0]][GameCanvas.actionCodes[2] * 5 + 1] == 1) {
                            // Hero kind 0's skill row 1 uses attackMode 1 and keeps its target;
                            // other skills use mode 0 and retarget away from an enemy in state 5.
                            if (GameCanvas.heroes[n].kind == 0 && GameCanvas.actionCodes[2] == 1) {
                                GameCanvas.attackMode = 1;
                            }
                            else {
                                GameCanvas.attackMode = 0;
                                if (GameCanvas.enemies2[GameCanvas.actionCodes[3]].state == 5) {
                                    GameCanvas.actionCodes[3] = findBlockedSlot(GameCanvas.activeCount);
                                }
                            }
                        }
                        final byte poseIndex2;
                        if ((poseIndex2 = getPoseIndex()) != -1) {
                            startTransition((byte)0, poseIndex2);
                            return;
                        }
                        setGameState((byte)3, (byte)5, (byte)3, (byte)(-1));
                        advanceCursor(getCellPosition(), getPoseIndexAlt());
                        break;
                    }
                    // The skill is not usable, so only the reason is shown and the turn does not
                    // advance.
                    checkSkillRequirement(GameCanvas.actionCodes[0], GameCanvas.actionCodes[2]);
                    break;
                }
                case 3: {
                    // Items 57, 58 and 59 are the only ones used here as attacks; pendingSlots[4]
                    // indexes the item cell in inventory.
                    if ((GameCanvas.facing = GameCanvas.inventory[GameCanvas.heroes[GameCanvas.actionCodes[0]].pendingSlots[4]]) == 57 || GameCanvas.facing == 58 || GameCanvas.facing == 59) {
                        final byte[] inventory = GameCanvas.inventory;
                        final byte cursorRow = GameCanvas.cursorRow;
                        final byte introStep2 = GameCanvas.introStep2;
                        // The count is taken from the cell at (cursorRow + introStep2) * 2 + 1:
                        // cursorRow 1 and introStep2 2 give count index 7 and item index 6, which
                        // is set to -1 once the count reaches 0.
                        final int n2 = (cursorRow + introStep2 << 1) + 1;
                        --inventory[n2];
                        if (GameCanvas.inventory[(GameCanvas.cursorRow + GameCanvas.introStep2 << 1) + 1] == 0) {
                            GameCanvas.inventory[GameCanvas.cursorRow + GameCanvas.introStep2 << 1] = -1;
                        }
                        if (GameCanvas.facing == 58) {
                            GameCanvas.attackMode = 0;
                            if (GameCanvas.enemies2[GameCanvas.actionCodes[3]].state == 5) {
                                GameCanvas.actionCodes[3] = findBlockedSlot(GameCanvas.activeCount);
                            }
                        }
                        else {
                            GameCanvas.attackMode = 1;
                        }
                        // needInfo holds 17-short records per item and entry 4 becomes the
                        // cooldown.
                        GameCanvas.cooldown = GameLoader.needInfo[GameCanvas.facing * 17 + 4];
                        final byte poseIndex3;
                        if ((poseIndex3 = getPoseIndex()) != -1) {
                            startTransition((byte)0, poseIndex3);
                            return;
                        }
                        setGameState((byte)3, (byte)5, (byte)3, (byte)(-1));
                        advanceCursor(getCellPosition(), getPoseIndexAlt());
                        break;
                    }
                    // Any other item that is not -1 marks the hero as acted and starts transition
                    // 9; an empty cell only shows message 48.
                    if (GameCanvas.inventory[GameCanvas.heroes[GameCanvas.actionCodes[0]].pendingSlots[4]] != -1) {
                        GameCanvas.blockFlags[GameCanvas.actionCodes[0]] = 0;
                        startTransition((byte)1, (byte)9);
                        break;
                    }
                    showMessage(DialogueText.messageTexts[48], (byte)15, (byte)0);
                    break;
                }
                case 4: {
                    setGameState((byte)3, (byte)5, (byte)1, (byte)4);
                    advanceCursor(getCellPosition(), getPoseIndexAlt());
                    break;
                }
            }
        }
    }

    // 2: heal the hero with the lowest health percentage; 3 and 4: buff a random living hero
    private static final void chooseTarget(final int n) {
        if (0 != (GameCanvas.guardKey0 ^ CheckTable.keys[0])) {
            return;
        }
        // Case 2 holds health percentages per hero index, and cases 3 and 4 hold the indices of
        // candidate heroes.
        final byte[] array = { -1, -1, -1 };
        byte b = 0;
        byte b2 = 0;
        switch (n) {
            default: {
                return;
            }
            case 2: {
                // health percentage per hero index
                for (byte kind = 0; kind < 3; ++kind) {
                    if (GameCanvas.heroes[kind].state != 5 && GameCanvas.heroes[kind].active2 && GameCanvas.heroes[kind].visible) {
                        // The percentage fits a byte because hp is clamped to getMaxHp elsewhere;
                        // hp 40 of 200 gives 20.
                        array[kind] = (byte)(GameCanvas.heroes[kind].hp * 100 / GameCanvas.heroes[kind].getMaxHp());
                    }
                }
                final byte[] array3 = array;
                int n2 = 0;
                for (int b3 = 0; b3 < array3.length; ++b3) {
                    if (array3[b3] != -1) {
                        ++n2;
                    }
                }
                // (percentage, index) pairs
                final byte[] array4 = new byte[n2 << 1];
                for (byte b4 = 0; b4 < array3.length; ++b4) {
                    if (array3[b4] != -1) {
                        array4[b] = array3[b4];
                        array4[b + 1] = b4;
                        b += 2;
                    }
                }
                // bubble sort the pairs by percentage, lowest first
                int n3 = n2;
                while (--n3 != 0) {
                    for (int b5 = 0; b5 < n3; ++b5) {
                        // The strict comparison keeps equal percentages in index order, so on a
                        // tie the lower hero index is healed.
                        if (array4[b5 << 1] > array4[b5 + 1 << 1]) {
                            final byte b6 = array4[b5 << 1];
                            array4[b5 << 1] = array4[b5 + 1 << 1];
                            array4[b5 + 1 << 1] = b6;
                            final byte b7 = array4[(b5 << 1) + 1];
                            array4[(b5 << 1) + 1] = array4[(b5 + 1 << 1) + 1];
                            array4[(b5 + 1 << 1) + 1] = b7;
                        }
                    }
                }
                // After sorting, byte 1 is the index of the hero with the lowest percentage. It is
                // healed by 30% of max hp: 40 of 200 gains 60 to reach 100, clamped at the
                // maximum.
                final byte b8 = array4[1];
                GameCanvas.heroes[b8].hp += 30 * GameCanvas.heroes[b8].getMaxHp() / 100;
                if (GameCanvas.heroes[b8].hp > GameCanvas.heroes[b8].getMaxHp()) {
                    GameCanvas.heroes[b8].hp = GameCanvas.heroes[b8].getMaxHp();
                }
                setGameState((byte)3, (byte)5, (byte)7, (byte)(-1));
                GameCanvas.aimIndex = b8;
                break;
            }
            case 3:
            case 4: {
                for (byte kind = 0; kind < 3; ++kind) {
                    // Unlike the heal, buff candidates need only be active2 and not in state 5;
                    // visibility is not checked.
                    if (GameCanvas.heroes[kind].state != 5 && GameCanvas.heroes[kind].active2) {
                        array[b2] = kind;
                        ++b2;
                    }
                }
                if (b2 != 0) {
                    final byte n4 = array[GameLoader.randomRange(b2, 0)];
                    GameCanvas.aimIndex = n4;
                    setGameState((byte)3, (byte)5, (byte)7, (byte)(-1));
                    if (n == 3) {
                        // Each buff lasts three rounds: its timer is 3 and tickStatusEffects
                        // clears the 15 bonus when that timer reaches 0.
                        GameCanvas.heroes[n4].bonusAttackPercent = 15;
                        GameCanvas.heroes[n4].bonusDefensePercent = 3;
                        break;
                    }
                    GameCanvas.heroes[n4].critPercent = 15;
                    GameCanvas.heroes[n4].bonusStrengthPercent = 3;
                    break;
                }
                // With no candidate the method returns before the scene's react call, so the pet's
                // reaction plays only when a target was chosen.
                return;
            }
        }
        currentScene.react((byte)2);
    }

    /**
     * Sets every hero's and every active enemy's per-round flags and cooldowns to -1. resolveRound
     * depends on this, since it treats inputBuffer -1 as an enemy that has not yet acted.
     */
    private static void resetTurnFlags() {
        if (0 != (GameCanvas.guardKey5 ^ CheckTable.keys[5])) {
            return;
        }
        for (int b = 0; b < GameCanvas.heroes.length; ++b) {
            GameCanvas.blockFlags[b] = -1;
            GameCanvas.cooldowns[b] = -1;
        }
        for (int b2 = 0; b2 < GameCanvas.activeCount; ++b2) {
            GameCanvas.inputBuffer[b2] = -1;
            GameCanvas.cooldownMax[b2] = -1;
        }
    }
}
