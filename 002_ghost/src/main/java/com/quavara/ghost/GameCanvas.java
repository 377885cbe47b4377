/*
 * Game canvas that turns device key codes into small game key numbers and keeps nearly all game
 * state in static fields. Screen changes go through setGameState, which stores the screen and
 * sub-mode bytes and starts GameLoader work such as level loading or image release. The collision
 * helpers take a box as {x, y, width, height} and return true when the actor may move.
 * collidesWithMap tests the 16-pixel tile grid, and the other helpers test pickups, effect slots
 * and buttons. checkDoorEntry turns an overlapped door record into a level change by setting
 * currentLevel before it calls setGameState.
 */
package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.CheckTable;

/**
 * The canvas is also a Runnable and a DialogueText, so the text tables such as hintTexts,
 * messageTexts and byteTableI are used here without a class prefix.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable {
    // Integrity values compared against CheckTable; on a mismatch a method does nothing.
    public static int check0 = 13845;
    public static int check1 = 40571;
    public static int check2 = 26282;
    public static int check3 = 47289;
    public static int check4 = 14033;
    public static int check5 = 20149;
    public static int check6 = 46015;
    public static int check7 = 26447;
    /**
     * Holds the game key number from the last keyPressed, or -1 when no key is held; keyReleased
     * sets it back to -1.
     */
    private byte lastKey;
    /**
     * setGameState sets the top-level screen here, and getenteredText can also overwrite it from
     * keyBuf[0].
     */
    private static byte screenState;
    /**
     * Stored only when setGameState runs with screen 2.
     */
    private static byte menuMode;
    /**
     * Stored only when setGameState runs with screen 3; its value picks which sub-state bytes
     * below are meaningful.
     */
    public static byte gameMode;
    /**
     * Set only for game mode 3; cursorType is then stored too when this is 2 or 6.
     */
    private static byte aimState;
    private static byte cursorType;
    /**
     * Set only for game mode 5; actionStep is stored too when this is 0 or 1.
     */
    private static byte actionType2;
    private static byte actionStep;
    private static GameLoader audioPlayer;
    /**
     * Three hero slots; checkDoorEntry reads heroes[1].level, so slot 1 must be filled before any
     * door is tested on level 6.
     */
    public static Player[] heroes;
    private static byte itemCount;
    public static Pet currentScene;
    /**
     * Indexed by collidesWithEnemies up to shortTableK[currentLevel].length / 8 entries, so every
     * slot up to that count must hold an Npc.
     */
    private static Npc[] buttons;
    private static Enemy[] enemies;
    public static Enemy[] enemies2;
    /**
     * The first trapData.length / 7 entries are read by collidesWithDoors and
     * collidesWithBlockers, so each of them must hold an object.
     */
    private static Hero[] pickups;
    public static byte[] flags;
    public static byte phase;
    /**
     * The first actorFrames.length / 5 entries are read by collidesWithTraps, so each of them must
     * hold an object.
     */
    private static Box[] effectSlots;
    public static byte frameCount;
    public static byte[] tileMap;
    public static byte[] tileFlags;
    public static String statusText;
    private static boolean paused;
    private static byte menuIndex;
    /**
     * Taken from field 4 of the door record that checkDoorEntry accepts; it also indexes
     * DialogueText.shortTableK.
     */
    public static byte currentLevel;
    private static byte animTimer;
    private static byte arrowOffset;
    private static byte animStep;
    public static short cameraX;
    public static short cameraY;
    public static short cameraX2;
    public static short cameraY2;
    private static short cursorX;
    private static short lastCameraY;
    private static short slotWidth;
    private static short mapOffsetX;
    private static short mapOffsetY;
    private static short hitX;
    private static short heroX;
    private static short heroY;
    private static short dirtyFlags;
    private static byte cursorFrame;
    private static byte actionType;
    /**
     * Menu cursor moved by nextCycle and previousCycle; it wraps between 0 and the max they are
     * given.
     */
    public static byte selectedIndex;
    private static byte bankA;
    private static byte bankB;
    private static byte bankC;
    private static String[] dialogLines;
    private static byte[] dialogIds;
    private static byte cursorX2;
    private static byte bagOpen;
    private static byte bagPage;
    private static byte[] labelIds;
    private static byte animTimer2;
    private static byte buyCount;
    private static short cartTotal;
    private static byte[] bagItems;
    public static byte[] inventory;
    private static byte[] bagEntries;
    private static byte attackPower;
    private static byte attackTimer;
    /**
     * checkDoorEntry sets this to 1 when a door is entered.
     */
    private static byte battleStep;
    /**
     * Index of the door record that was last entered.
     */
    private static byte activeSlot;
    private static byte activeEnemyIndex;
    public static byte[] actionCodes;
    private static byte[] blockFlags;
    private static byte[] inputBuffer;
    private static byte activeUnit;
    private static boolean initialized;
    private static byte moveDir;
    private static byte attackMode;
    private static short[] cooldowns;
    private static short[] cooldownMax;
    public static byte stepCount;
    public static byte modeTimer;
    private static boolean cooldownActive;
    private static long cooldownStart;
    public static long elapsedTime;
    private static byte animState;
    private static byte introStep2;
    private static byte confirmState;
    private static byte exitFlag;
    public static boolean paused2;
    private static byte cutsceneKind;
    private static byte introState;
    public static byte[] mapTiles;
    public static byte dialogId;
    private static byte subState;
    private static byte attackStep;
    private static byte endingState;
    private static long frameStart;
    private static String lastSaveMsg;
    /**
     * getenteredText copies element 0 of this buffer into screenState.
     */
    private static byte[] keyBuf;
    /**
     * Full copy of GameLoader.doorRecords made when a door is entered; a new array is made on each
     * entry.
     */
    private static short[] activeLevelData;
    private static Vector loadedImages;
    public static final byte[] sizeTable;
    public static byte zoneIndex;
    /**
     * Eight rows, but only rows 1, 5 and 6 are filled below, so any other row is null and must not
     * be read.
     */
    private static short[][] bonusTable;
    private static byte[][] spawnRates;
    private static short[] rewardBuffer;
    private static byte introStep;
    private static byte armorIndex;
    private static byte facing;
    private static byte[] lockFlags;
    private static byte shopSelect;
    private static short cooldown;
    private static byte actionMode;
    private byte[] slotTypes;
    private byte[] drawIndices;
    private short[] drawDepths;
    private static byte drawCount;
    private static byte drawTotal;
    private static byte fadeMode;
    private static byte fadeProgress;
    private static byte fadeTarget;
    private static boolean dialogOpen;
    private static byte[][] creditLines;
    public static String message;
    private static String debugText;
    private static byte animFrame2;
    /**
     * Rows have either six or three ints, so code that reads it must check each row's length.
     */
    private static int[][] spawnTable;
    private static boolean messagePending;
    private static byte fadeCounter;
    private static byte messageStep;
    private static String messageText;
    private static byte messageTimer;
    private static short messageScroll;
    private static boolean messageVisible;
    private static byte bulletCooldown;
    private static byte rewardCount;
    private static boolean hasRewards;
    private static final byte[] cellCodes;
    private static byte cursorRow;
    private static boolean paletteDirty;
    private static byte animFrame3;
    private static byte[] bobOffsets2;
    private static byte paletteSpeed;
    private static boolean bossFlag;
    private static byte reverseTimer;
    private static boolean autoMode;
    private static short[] bounds;
    private static byte explosionIndex;
    private static short backButtonX;
    private static boolean backReady;
    private static short explosionX;
    private static byte explosionY;
    private static byte blinkTick;
    private static boolean bossEnraged;
    private static byte bossPhase;
    private static short[] bossPosition;
    private static byte[] bossHits;
    private static byte[] birdFlags;
    private static byte bossTimer;
    private static byte[] bossTargets;
    private static byte bossStep;
    public static byte cursorCol;
    public static byte cursorPage;
    private static byte aimKind;
    private static byte aimIndex;
    private static boolean doubleDamage;
    private static byte animFrame;
    private static final byte[] bobOffsets;
    private static byte bobTimer;
    private static short[] menuPositions;
    private static boolean isFightStarted;
    private static byte menuKind;
    private byte gridX;
    private byte gridY;
    private byte cellWidth;
    private byte cellGapX;
    private byte cellGapY;
    private byte caughtCount;
    private byte hudAlpha;
    private byte cellIndex;
    private Vector animItems;
    private boolean[] achievementFlags;
    private byte selectedEntry;
    private byte holdTimer;
    private boolean holding;
    private boolean charging;
    private byte chargeLevel;
    private boolean canContinue;
    /**
     * Set once when the class loads, from System.currentTimeMillis().
     */
    private static long battleTimer;
    private static byte frameDelay;

    static {
        GameCanvas.screenState = -1;
        GameCanvas.menuMode = -1;
        GameCanvas.gameMode = -1;
        GameCanvas.aimState = -1;
        GameCanvas.cursorType = -1;
        GameCanvas.actionType2 = -1;
        GameCanvas.actionStep = -1;
        GameCanvas.audioPlayer = new GameLoader();
        GameCanvas.heroes = new Player[3];
        GameCanvas.currentScene = new Pet();
        GameCanvas.buttons = new Npc[10];
        GameCanvas.enemies = new Enemy[20];
        GameCanvas.enemies2 = new Enemy[5];
        GameCanvas.pickups = new Hero[100];
        GameCanvas.flags = new byte[] { -1, -1 };
        GameCanvas.phase = -1;
        GameCanvas.effectSlots = new Box[20];
        GameCanvas.frameCount = 0;
        GameCanvas.tileMap = new byte[3];
        GameCanvas.tileFlags = new byte[3];
        GameCanvas.statusText = "";
        GameCanvas.paused = false;
        GameCanvas.attackPower = 0;
        GameCanvas.actionCodes = new byte[] { -1, -1, -1, -1 };
        GameCanvas.blockFlags = new byte[] { -1, -1, -1 };
        GameCanvas.inputBuffer = new byte[] { -1, -1, -1, -1, -1 };
        GameCanvas.activeUnit = -1;
        GameCanvas.attackMode = -1;
        GameCanvas.cooldowns = new short[] { -1, -1, -1 };
        GameCanvas.cooldownMax = new short[] { -1, -1, -1, -1, -1 };
        GameCanvas.modeTimer = 0;
        GameCanvas.cooldownActive = false;
        GameCanvas.cooldownStart = 0L;
        GameCanvas.elapsedTime = 0L;
        GameCanvas.animState = 0;
        GameCanvas.introStep2 = 0;
        GameCanvas.confirmState = 0;
        GameCanvas.exitFlag = 0;
        GameCanvas.paused2 = false;
        GameCanvas.cutsceneKind = 0;
        GameCanvas.introState = 0;
        GameCanvas.dialogId = 0;
        GameCanvas.subState = 0;
        GameCanvas.attackStep = 0;
        GameCanvas.endingState = -1;
        GameCanvas.frameStart = 0L;
        GameCanvas.lastSaveMsg = "";
        GameCanvas.keyBuf = new byte[2];
        GameCanvas.loadedImages = new Vector();
        sizeTable = new byte[] { 15, 30, 30, 68, 15, 106 };
        GameCanvas.zoneIndex = 0;
        (GameCanvas.bonusTable = new short[8][])[1] = new short[] { 0, 0, 480, 400, 0 };
        GameCanvas.bonusTable[5] = new short[] { 0, 0, 560, 320, 1 };
        GameCanvas.bonusTable[6] = new short[] { 0, 320, 320, 640, 2 };
        GameCanvas.spawnRates = new byte[][] { { 2, 6, 6, 100 }, { 4, 8, 8, 100 }, { 6, 6, 10, 100 } };
        GameCanvas.rewardBuffer = new short[3];
        GameCanvas.armorIndex = 0;
        GameCanvas.lockFlags = new byte[2];
        shopSelect = 0;
        // Row 0 of creditLines has 160 bytes that stay zero except the indexes set below.
        final byte[] creditRow = new byte[160];
        creditRow[64] = 4;
        creditRow[65] = -8;
        creditRow[67] = 6;
        creditRow[68] = -5;
        creditRow[69] = 10;
        creditRow[73] = 7;
        creditRow[75] = -6;
        creditRow[77] = 5;
        creditRow[80] = 1;
        creditRow[81] = -4;
        creditRow[83] = 2;
        creditRow[84] = -2;
        creditRow[85] = 6;
        creditRow[89] = 3;
        creditRow[91] = -2;
        creditRow[93] = 4;
        // The two rows differ in length (160 and 31), so readers must index each row by its own
        // length.
        GameCanvas.creditLines = new byte[][] { creditRow,
                { 2, 4, 6, 10, 15, 20, 25, -15, -8, -3, 0, 3, 8, 15, -8, -4, 0, 4, 8, -5, 0, 5, -2, 0, 2, -1, 0, 1, 0, 0, 0 } };
        GameCanvas.message = "";
        GameCanvas.debugText = "";
        GameCanvas.spawnTable = new int[][] {
                { 260, 255, 3, 294, 278, 0 },
                { 270, 245, 5, 277, 275, 1 },
                { 282, 243, 6, 270, 270, 2 },
                { 292, 249, 7, 260, 265, 3 },
                { 302, 258, 4 },
                { 290, 265, 0 },
                { 278, 263, 2, 300, 270, 6 },
                { 265, 258, 2, 305, 275, 4 } };
        GameCanvas.bulletCooldown = 0;
        cellCodes = new byte[] { 1, 0, 2 };
        GameCanvas.cursorRow = 0;
        GameCanvas.paletteDirty = false;
        bobOffsets2 = new byte[] { 2, -1, -2, 1 };
        GameCanvas.paletteSpeed = 12;
        GameCanvas.bossFlag = false;
        GameCanvas.reverseTimer = 0;
        GameCanvas.autoMode = false;
        GameCanvas.bounds = new short[] { -208, -172 };
        GameCanvas.explosionIndex = 0;
        GameCanvas.backButtonX = 147;
        GameCanvas.backReady = false;
        GameCanvas.explosionX = 0;
        GameCanvas.explosionY = 0;
        GameCanvas.blinkTick = 0;
        GameCanvas.bossEnraged = false;
        GameCanvas.bossPhase = 0;
        GameCanvas.bossPosition = new short[2];
        GameCanvas.bossHits = new byte[4];
        GameCanvas.birdFlags = new byte[3];
        GameCanvas.bossTargets = new byte[] { -1, -1, -1 };
        GameCanvas.cursorCol = -1;
        GameCanvas.cursorPage = 0;
        GameCanvas.aimKind = -1;
        bobOffsets = new byte[] { -1, 1, 1, -1, -1, 1, 1, -1 };
        (GameCanvas.menuPositions = new short[2])[1] = 208;
        GameCanvas.isFightStarted = false;
        GameCanvas.menuKind = 0;
        GameCanvas.battleTimer = System.currentTimeMillis();
        GameCanvas.frameDelay = 40;
    }

    public GameCanvas(){
        super();
        this.lastKey = -1;
        this.gridX = 0;
        this.gridY = 0;
        this.cellWidth = 0;
        this.cellGapX = 0;
        this.cellGapY = 0;
        this.caughtCount = 0;
        this.hudAlpha = 0;
        this.cellIndex = 0;
        // Three parallel per-instance arrays of 110 entries each; an index into drawIndices should
        // also be used for drawDepths and slotTypes.
        this.slotTypes = new byte[110];
        this.drawIndices = new byte[110];
        this.drawDepths = new short[110];
        this.animItems = new Vector();
        this.achievementFlags = new boolean[9];
        this.selectedEntry = 0;
        this.holdTimer = -1;
        this.holding = false;
        this.charging = false;
        this.chargeLevel = 0;
        this.canContinue = false;
        // Full-screen mode is turned on before the first state is entered, so the canvas size the
        // game sees does not include the status or command area.
        this.setFullScreenMode(true);
        // Enters screen 1, which loads the logo and resets stepCount; the -1 arguments are not
        // read for that screen.
        setGameState((byte)1, (byte)(-1), (byte)(-1), (byte)(-1));
        // Clears the intro sub-step after setGameState, so the intro always starts from step 0
        // when a canvas is built.
        GameCanvas.introState = 0;
    }

    /**
     * Held keys give no repeat events: apart from the check, nothing happens, so a key counts only
     * when it is pressed.
     */
    public final void keyRepeated(final int n) {
        if (GameCanvas.check6 == CheckTable.values[6]) {}
    }

    /**
     * Maps a key code to a small game key number. 48 to 57 are the Canvas KEY_NUM0 to KEY_NUM9
     * codes and map to 0 to 9. 35 and 42 are KEY_POUND and KEY_STAR. The letter codes ('r', 'u',
     * 'x', 'n', 'b', 'k', 'g', 'd', 't') share a number with a digit or a negative device code, so
     * a keyboard gives the same result as a keypad.
     */
    public final void keyPressed(final int n) {
        if (GameCanvas.check3 == CheckTable.values[3]) {
            byte lastKey;
            switch (n) {
                case 48: {
                    lastKey = 0;
                    break;
                }
                // For example, key code 49 ('1') and 114 ('r') both give game key 1.
                case 49:
                case 114: {
                    lastKey = 1;
                    break;
                }
                case 50: {
                    lastKey = 2;
                    break;
                }
                case 51:
                case 117: {
                    lastKey = 3;
                    break;
                }
                case 52: {
                    lastKey = 4;
                    break;
                }
                case 53: {
                    lastKey = 5;
                    break;
                }
                case 54: {
                    lastKey = 6;
                    break;
                }
                case 55:
                case 120: {
                    lastKey = 7;
                    break;
                }
                case 56: {
                    lastKey = 8;
                    break;
                }
                case 57:
                case 110: {
                    lastKey = 9;
                    break;
                }
                case 35: {
                    lastKey = 25;
                    break;
                }
                case 42: {
                    lastKey = 23;
                    break;
                }
                case -6:
                case 98: {
                    lastKey = 20;
                    break;
                }
                case -7:
                case -22: {
                    lastKey = 18;
                    break;
                }
                case -5:
                case 107: {
                    lastKey = 22;
                    break;
                }
                case -20:
                case 103: {
                    lastKey = 16;
                    break;
                }
                case -2:
                case 100: {
                    lastKey = 21;
                    break;
                }
                case -21: {
                    lastKey = 17;
                    break;
                }
                case -1:
                case 116: {
                    lastKey = 19;
                    break;
                }
                // Any code not listed gives -1, the same value that keyReleased writes, so unknown
                // keys read as no key.
                default: {
                    lastKey = -1;
                    break;
                }
            }
            // Only the latest key is kept; a second press overwrites the first before any frame
            // reads it.
            this.lastKey = lastKey;
        }
    }

    /**
     * Any release clears the key, even if another key is still held. It also sets exitFlag to 1.
     */
    public final void keyReleased(final int n) {
        if (GameCanvas.check4 == CheckTable.values[4]) {
            this.lastKey = -1;
            GameCanvas.exitFlag = 1;
        }
    }

    /**
     * Returns nothing; its only effect is to overwrite screenState with keyBuf[0], without running
     * setGameState, so no loading or state setup happens.
     */
    private static final void getenteredText() {
        if (GameCanvas.check4 == CheckTable.values[4]) {
            GameCanvas.screenState = GameCanvas.keyBuf[0];
        }
    }

    /**
     * Moves selectedIndex forward and wraps after max; with max 3 the sequence is 0, 1, 2, 3, 0.
     * The byte b is not read.
     */
    private static final void nextCycle(final byte b, final byte max) {
        if (GameCanvas.check1 != CheckTable.values[1]) {
            return;
        }
        // The check is against the old value, so max itself is reached before the wrap back to 0.
        GameCanvas.selectedIndex = GameCanvas.selectedIndex < max ? ++GameCanvas.selectedIndex : (byte)0;
    }

    /**
     * Moves selectedIndex back and wraps from 0 to max; with max 3 the sequence is 2, 1, 0, 3.
     */
    private static final void previousCycle(final byte b, final byte max) {
        if (GameCanvas.check3 != CheckTable.values[3]) {
            return;
        }
        GameCanvas.selectedIndex = GameCanvas.selectedIndex > 0 ? --GameCanvas.selectedIndex : max;
    }

    // Moves the pairs whose first byte is not -1 to the front; the freed pairs become (-1, 0).
    private static final byte[] sliceIndices(byte[] array) {
        // On a failed check this returns null and leaves the array unchanged, so callers must
        // handle null.
        if (GameCanvas.check4 != CheckTable.values[4]) {
            return null;
        }
        // A copy of the array is kept because the loops below overwrite the caller's array in
        // place; the returned array is the same object that was passed in.
        final byte[] array2 = new byte[array.length];
        System.arraycopy(array, 0, array2, 0, array.length);
        // Each step reads index i + 1, so the array length must be even. Example: {5,1,-1,0,7,2}
        // becomes {5,1,7,2,-1,0}.
        for (int i = 0; i < array.length; i += 2) {
            array[i] = -1;
            array[i + 1] = 0;
        }
        int n = 0;
        // Pairs keep their order, and a pair whose first byte is -1 is dropped whatever its second
        // byte holds.
        for (int j = 0; j < array.length; j += 2) {
            if (array2[j] != -1) {
                array[n] = array2[j];
                array[n + 1] = array2[j + 1];
                n += 2;
            }
        }
        return array;
    }

    /**
     * The first byte picks the screen and is always stored. The other three bytes are read only by
     * some screens, so callers pass -1 where they are not used.
     */
    public static final void setGameState(final byte screenState, final byte b, final byte aimState, final byte cursorType) {
        if (GameCanvas.check7 != CheckTable.values[7]) {
            return;
        }
        GameCanvas.screenState = screenState;
        switch (screenState) {
            // Logo screen: loads logo 2 and restarts stepCount.
            case 1: {
                GameLoader.loadLogo(2);
                GameCanvas.stepCount = 0;
                return;
            }
            // Menu screen: only the sub-mode is stored; none of its values has any other effect
            // here.
            case 2: {
                GameCanvas.menuMode = b;
                switch (b) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                    case 4:
                        return;
                    default:
                        return;
                }
            }
            case 3: {
                GameCanvas.gameMode = b;
                switch (b) {
                    // Level load: picks a hint line through GameLoader.randomRange and resets the
                    // message state. It then starts loading with attackTimer and currentLevel, so
                    // both must already hold the target values; checkDoorEntry sets them just
                    // before it calls this.
                    case 1: {
                        GameCanvas.statusText = hintTexts[GameLoader.randomRange(hintTexts.length, 0)];
                        GameCanvas.dirtyFlags = 104;
                        GameCanvas.cursorFrame = 0;
                        GameCanvas.messagePending = false;
                        GameCanvas.audioPlayer.startLoading((byte)1, GameCanvas.attackTimer, GameCanvas.currentLevel);
                        return;
                    }
                    case 2: {
                        return;
                    }
                    case 3: {
                        GameCanvas.aimState = aimState;
                        // cursorType is kept only for aim states 2 and 6; for other aim states it
                        // keeps its old value.
                        switch (aimState) {
                            case 2:
                            case 6:
                                GameCanvas.cursorType = cursorType;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    case 4: {
                        return;
                    }
                    case 5: {
                        GameCanvas.actionType2 = aimState;
                        // actionStep is kept only for action types 0 and 1; for other types it
                        // keeps its old value.
                        switch (aimState) {
                            case 0:
                            case 1: {
                                GameCanvas.actionStep = cursorType;
                                switch (cursorType) {
                                    case 0:
                                        return;
                                    case 1:
                                        return;
                                    case 2:
                                        return;
                                    case 3:
                                        return;
                                    default:
                                        return;
                                }
                            }
                            case 2:
                                return;
                            case 3:
                                return;
                            default:
                                return;
                        }
                    }
                    case 6: {
                        GameLoader.loadGameWinImages();
                        return;
                    }
                    case 7: {
                        break;
                    }
                    // The game images and level data are released before the game-over image is
                    // loaded, so the two sets are never held together.
                    case 8: {
                        GameLoader.releaseGameImages();
                        GameLoader.releaseLevelData();
                        GameLoader.loadGameOverImage();
                        return;
                    }
                    default: {
                        return;
                    }
                }
                return;
            }
            // Any other screen value is stored in screenState, but no setup runs for it.
            default: {
                break;
            }
        }
    }

    // Enters the level behind the door that the box overlaps; true when the level changes.
    public static final boolean checkDoorEntry(final int[] array) {
        // Door records are 15 values each. Fields 0 to 3 are the door box, field 4 is the target
        // level, field 13 is an index into byteTableI that must equal 4 (or -1 for no condition),
        // and field 14 is a messageTexts index shown while the door is locked (or -1).
        if (GameCanvas.check7 != CheckTable.values[7]) {
            return false;
        }
        final int n2 = GameLoader.doorRecords.length / 15;
        final int[] array2 = new int[4];
        // Only the first door the box overlaps is handled; any later door is never tested, even
        // when the first one returns false.
        for (int i = 0; i < n2; ++i) {
            for (int j = 0; j < 4; ++j) {
                array2[j] = GameLoader.doorRecords[i * 15 + j];
            }
            if (overlapRect(array, array2)) {
                short requiredFlag;
                // Open when field 13 is -1, or when byteTableI at that index is 4. For example, a
                // value of 3 at the required index counts as locked and goes to the field 14
                // message.
                if ((requiredFlag = GameLoader.doorRecords[i * 15 + 13]) != -1 && DialogueText.byteTableI[requiredFlag] == 4 || requiredFlag == -1) {
                    // Door 1 on level 6 never changes the level here. If byteTableI[17] is 4 and
                    // hero 1 is below level 15, it shows messageTexts[57]. If hero 1 is at level
                    // 15 or above, it enters game mode 16 and saves record 1. In every case it
                    // returns false.
                    if (GameCanvas.currentLevel == 6 && i == 1) {
                        if (DialogueText.byteTableI[17] == 4) {
                            if (GameCanvas.heroes[1].level < 15) {
                                showMessage(DialogueText.messageTexts[57], (byte)15, (byte)0);
                                return false;
                            }
                            setGameState((byte)3, (byte)16, (byte)(-1), (byte)(-1));
                            GameCanvas.dirtyFlags = 0;
                            GameCanvas.cursorFrame = 0;
                            GameCanvas.audioPlayer.saveGameRecord((byte)1);
                        }
                        return false;
                    }
                    // activeLevelData gets a full copy of the door table, so it keeps the current
                    // values even if doorRecords is replaced later.
                    GameCanvas.activeLevelData = new short[GameLoader.doorRecords.length];
                    GameCanvas.activeSlot = (byte)i;
                    GameCanvas.battleStep = 1;
                    GameCanvas.attackTimer = 0;
                    // currentLevel is set before setGameState, because game mode 1 passes it to
                    // startLoading; if the two lines were swapped, the old level would load.
                    GameCanvas.currentLevel = (byte)GameLoader.doorRecords[i * 15 + 4];
                    System.arraycopy(GameLoader.doorRecords, 0, GameCanvas.activeLevelData, 0, GameLoader.doorRecords.length);
                    setGameState((byte)3, (byte)1, (byte)(-1), (byte)(-1));
                    return true;
                }
                if (GameLoader.doorRecords[i * 15 + 14] != -1) {
                    showMessage(DialogueText.messageTexts[GameLoader.doorRecords[i * 15 + 14]], (byte)30, (byte)0);
                }
                return false;
            }
        }
        return false;
    }

    // False when moving the box by (n, n2) would hit a solid tile or leave the map.
    public static final boolean collidesWithMap(final int[] array, final int n, final int n2) {
        // The box is {x, y, width, height} in pixels, and tiles are 16 pixels square. A tile
        // blocks when sceneFlags[row][column] is 1.
        if (GameCanvas.check0 != CheckTable.values[0]) {
            return false;
        }
        int n3 = 0;
        int n4 = 0;
        try {
            // The box spans columns n5 to n7 and rows n6 to n8. For example, x=30 and width 10
            // give columns 1 to 2.
            final int n5 = array[0] / 16;
            final int n6 = array[1] / 16;
            final int n7 = (array[0] + array[2]) / 16;
            final int n8 = (array[1] + array[3]) / 16;
            // When n is not 0, only the horizontal move is tested and n2 is ignored, so a diagonal
            // move must be tested as two calls.
            if (n != 0) {
                if (n < 0) {
                    for (int i = n6; i <= n8; ++i) {
                        // Moving left tests the column at the new left edge on every row. For
                        // example, x=40 and n=-10 test column 1.
                        n3 = (array[0] + n) / 16;
                        n4 = i;
                        if (n3 < 0 || GameLoader.sceneFlags[n4][n3] == 1) {
                            return false;
                        }
                    }
                    return true;
                }
                for (int j = n6; j <= n8; ++j) {
                    // Moving right tests the column at the new right edge, x + width + n. The map
                    // width is taken as the column count of row 0 of sceneTiles.
                    n3 = (array[0] + array[2] + n) / 16;
                    n4 = j;
                    if (n3 >= GameLoader.sceneTiles[0].length || GameLoader.sceneFlags[n4][n3] == 1) {
                        return false;
                    }
                }
                return true;
            }
            else {
                // No movement on either axis always counts as free.
                if (n2 == 0) {
                    return true;
                }
                if (n2 < 0) {
                    for (int k = n5; k <= n7; ++k) {
                        n3 = k;
                        if ((n4 = (array[1] + n2) / 16) < 0 || GameLoader.sceneFlags[n4][n3] == 1) {
                            return false;
                        }
                    }
                    return true;
                }
                for (int l = n5; l <= n7; ++l) {
                    n3 = l;
                    // Moving down tests the row at the new bottom edge against the row count of
                    // sceneTiles.
                    if ((n4 = (array[1] + array[3] + n2) / 16) >= GameLoader.sceneTiles.length || GameLoader.sceneFlags[n4][n3] == 1) {
                        return false;
                    }
                }
                return true;
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("actorCollideMap: ").append(ex).append(" tx: ").append(n3).append(" ty:").append(n4).toString());
            return false;
        }
    }

    /**
     * Returns false when the box overlaps any active pickup whose slot is not -1. It scans as many
     * pickups as there are 7-value records in trapData.
     */
    public static final boolean collidesWithDoors(final int[] array) {
        if (GameCanvas.check2 != CheckTable.values[2]) {
            return false;
        }
        for (int i = 0; i < GameLoader.trapData.length / 7; ++i) {
            if (GameCanvas.pickups[i].active && GameCanvas.pickups[i].slot != -1 && overlapRect(array, GameCanvas.pickups[i].getBounds())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the box overlaps the hit box of any active effect slot whose state is not
     * -1. It scans as many slots as there are 5-value records in actorFrames.
     */
    public static final boolean collidesWithTraps(final int[] array) {
        if (GameCanvas.check5 != CheckTable.values[5]) {
            return false;
        }
        for (int i = 0; i < GameLoader.actorFrames.length / 5; ++i) {
            if (GameCanvas.effectSlots[i].active && GameCanvas.effectSlots[i].state != -1 && overlapRect(array, GameCanvas.effectSlots[i].getHitBox())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same test as collidesWithDoors over the same pickups, so the two give the same
     * answer for a box.
     */
    public static final boolean collidesWithBlockers(final int[] array) {
        if (GameCanvas.check2 != CheckTable.values[2]) {
            return false;
        }
        for (int i = 0; i < GameLoader.trapData.length / 7; ++i) {
            if (GameCanvas.pickups[i].active && GameCanvas.pickups[i].slot != -1 && overlapRect(array, GameCanvas.pickups[i].getBounds())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the box overlaps an active button's attack box at offset (0, 0). The
     * button count is shortTableK[currentLevel].length / 8.
     */
    public static final boolean collidesWithEnemies(final int[] array) {
        if (GameCanvas.check3 != CheckTable.values[3]) {
            return false;
        }
        // A level with no entry in shortTableK has no buttons to test, so any box passes.
        if (DialogueText.shortTableK[GameCanvas.currentLevel] != null) {
            for (int i = 0; i < DialogueText.shortTableK[GameCanvas.currentLevel].length / 8; ++i) {
                if (GameCanvas.buttons[i].active && overlapRect(array, GameCanvas.buttons[i].getAttackBox(0, 0))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

}
