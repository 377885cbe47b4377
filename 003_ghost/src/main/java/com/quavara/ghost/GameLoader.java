/*
 * Loads, holds and releases the game's per-level assets, music and save data in static fields that
 * the rest of the game reads directly. It also supplies small drawing helpers that cut sprites out
 * of those sheets. A caller passes a mode, stage and level to startLoading, which starts a thread
 * on run. For a level load, run clears the previous level's images and tables, then reads the
 * packed resource files in a fixed order, "/other" first because its ids and flags decide what the
 * later readers load or skip. It then loads images and music and sets loadState to 1. Readers find
 * each level's record through hard-coded byte offsets and skip sizes, and saveGameRecord and the
 * stage-3 branch of run must write and read the same fields in the same order.
 */
package com.quavara.ghost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameLoader implements GameData, Runnable
{

    /**
     * Starts at -1 before the first load; startLoading and run set it to 0 and run sets it to 1
     * after a finished pass, so other threads poll it for 1. An exception that escapes run's steps
     * is printed and run returns with the value still 0.
     */
    public static int loadState = -1;
    /**
     * Set by startLoading just before the loader thread starts and read by run. Mode picks the
     * branch (1 for level, menu, save and load work, 3 for an effect sheet), and stage picks the
     * step inside mode 1.
     */
    private static int loadMode;
    private static int loadStage;
    /**
     * Indexes sceneOffsets, otherSkipOffsets, trapOffsets, sceneHasExtra and levelFlags, so it
     * must be in range for all of them; sceneHasExtra, with two entries per level, allows levels 0
     * to 7. The stage-3 load replaces it with the saved level.
     */
    private static int loadLevel;
    /**
     * Replaced by loadBackMusic and loadFightMusic. closeMusic closes a player without clearing
     * these fields, so after a close they still refer to the closed player until the next load.
     */
    public static Player backMusic;
    public static Player fightMusic;
    /**
     * When false, run neither closes, loads nor plays music, and loadMenuImages skips loading the
     * menu track.
     */
    public static boolean musicEnabled;
    public static boolean paused = false;
    /**
     * Holds the control fetched from the last player passed to setMusicVolume; each call
     * overwrites it.
     */
    private static VolumeControl volumeControl;
    public static Image mapImage;
    public static Image shadowImage;
    public static Image playerShadowImage;
    /**
     * Filled from index 0 by loadSpecialImages, one sheet per entry of playerImageIds, so that
     * list may hold at most 29 ids. drawActorFrame, drawNpcFrames and drawEnemyFrames pick their
     * sheet by index here.
     */
    public static Image[] playerImages = new Image[29];
    public static Image[] menuImages = new Image[4];
    public static Image[] trapImages = new Image[3];
    public static Image[] beginImages = new Image[3];
    /**
     * Slots 0 to 33 hold effect sheets loaded by loadEffectImage and are cleared on every level
     * change. Slot 34 holds whichever full-screen picture was loaded last (logo, window, game over
     * or game win), and clearLevelImages leaves it alone.
     */
    public static Image[] uiImages = new Image[35];
    public static Image headImage;
    public static Image tr5Image;
    public static Image petImage;
    public static Image tradeImage;
    public static Image characterImage;
    public static Image effectNameImage;
    public static Image weaponImage;
    public static Image[] proImages = new Image[2];
    public static Image rightMenuImage;
    public static Image numberImage;
    public static Image overlayImage;
    public static Image loadScreenImage;
    /**
     * Created once by initBufferImages, this one at 240 by 320 and the second at 120 by 320; none
     * of the clear methods release them.
     */
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Image secondBufferImage;
    public static Graphics secondBufferGraphics;
    /**
     * One generator shared by randomInt and randomRange.
     */
    private static Random random = new Random();
    /**
     * Indexed by level in run to pick the background track file "/<value>.mid"; for example, level
     * 5 reads 7 here and loads "/7.mid".
     */
    public static final byte[] levelFlags = new byte[]
    {
        1, 2, 1, 1, 1, 7, 6, 1, 0, 1,
        0, 0, 0, 1, 1, 0
    };
    /**
     * Streams behind the current players; each load overwrites the reference.
     */
    private InputStream backMusicStream = null;
    private InputStream fightMusicStream = null;
    /**
     * Two slots each, one per begin image 0 and 1. loadMenuImages allocates them at width times
     * height, clearLoadBuffers drops them, and pixelMasks ends up holding each pixel's RGB with
     * the alpha byte cleared.
     */
    private static int[][] pixelBuffers = new int[2][];
    public static int[][] pixelMasks = new int[2][];
    /**
     * 72 shorts read in groups of four: weapon code w uses entries 4w to 4w+3 as source x, source
     * y, width and height in the weapons sheet, so codes run from 0 to 17.
     */
    private static short[] weaponFrameData = new short[]
    {
        0, 0, 17, 20, 18, 0, 17, 18, 36, 0,
        23, 6, 60, 1, 24, 8, 36, 7, 11, 11,
        48, 9, 7, 7, 56, 9, 6, 4, 2, 22,
        11, 21, 16, 25, 22, 12, 39, 18, 13, 13,
        53, 18, 12, 7, 0, 44, 17, 23, 18, 44,
        23, 17, 42, 44, 21, 20, 65, 44, 16, 21,
        2, 131, 13, 13, 29, 144, 12, 14, 0, 154,
        12, 12
    };
    /**
     * Set by loadEffectImage to the slot last requested, even when loading that slot then fails.
     */
    public static int effectIndex;
    /**
     * Filled by readSceneData. sceneBlocks[i][j] and sceneBlockFlags[i][j] come from one
     * short-then-byte pair in the file, so both arrays get the same shape.
     */
    public static short[][] sceneBlocks;
    public static byte[][] sceneBlockFlags;
    public static short[][] sceneExtraA;
    public static short[][] sceneExtraB;
    /**
     * Byte offset of each level's record inside "/scene", skipped to before reading. They are
     * shorts, so no offset may exceed 32767, and each must change whenever an earlier record
     * changes size.
     */
    private static final short[] sceneOffsets = new short[]
    {
        0, 3315, 6206, 6655, 7104, 7553, 12548, 17187, 17636
    };
    /**
     * Two entries per level: entry 2L gates sceneExtraA and entry 2L+1 gates sceneExtraB for level
     * L, and -1 means that section is absent from the level's record.
     */
    private static final byte[] sceneHasExtra = new byte[]
    {
        0, 0, 0, 0, -1, -1, -1, -1, -1, -1,
        0, 0, 0, 0, -1, -1
    };
    /**
     * Read once from "/actor" by readActorData. clearLevelData does not touch these, so run reads
     * them only while actorData is still null.
     */
    public static short[][] actorData;
    public static byte[][][] actorFrames;
    public static byte[][][] actorSubFrames;
    public static byte[][][] actorMoves;
    public static byte[][][] actorExtra;
    /**
     * Read per level by readEnemyData; rows for enemies whose image id is -1 stay null.
     * enemyAttackFrames holds four sets per enemy, enemy i at indices 4i to 4i+3.
     */
    public static short[][] enemyData;
    public static byte[][][] enemyBodyFrames;
    public static byte[][][] enemyMoveFrames;
    public static byte[][][] enemyDeathFrames;
    public static byte[][][] enemyAttackFrames;
    /**
     * Byte size of each enemy's record in "/enemy", skipped when the level does not use that
     * enemy. Each must equal the real record size, or every later enemy is read from the wrong
     * place; the table also limits the file to eight enemies.
     */
    private static final short[] enemySkipSizes = new short[]
    {
        276, 263, 582, 509, 525, 339, 574, 415
    };
    /**
     * The current level's trap record from "/trap", read as a short count followed by that many
     * shorts.
     */
    public static short[] trapData;
    public static short[][] trapInfoData;
    /**
     * Byte size of each of the six records in "/trapInfo", used to step over records the level
     * does not list in trapInfoIndices.
     */
    private static final short[] trapInfoSkipSizes = new short[]
    {
        514, 210, 18, 194, 290, 18
    };
    /**
     * Byte offset of each level's record in "/trap".
     */
    private static final short[] trapOffsets = new short[]
    {
        0, 1290, 2048, 2078, 2122, 2180, 2980, 3682, 3796
    };
    /**
     * Per-level shorts from "/other". The code here reads index 5 as the number n of
     * "/mapImage/m<n>", index 6 for "/sh<n>.png", index 9 for "/fm<n>.png" and index 11 as the
     * enemy gate, with -1 meaning none for 6, 9 and 11.
     */
    public static short[] otherValues;
    /**
     * Id lists from "/other" that drive the later readers. playerImageIds names player sheets, and
     * enemyImageIds and npcFlags use -1 for unused records. trapImageIds lists trap sheets and
     * trapInfoIndices lists wanted trapInfo records.
     */
    private static byte[] playerImageIds;
    private static byte[] enemyImageIds;
    private static byte[] npcFlags;
    private static byte[] trapImageIds;
    private static byte[] trapInfoIndices;
    /**
     * Also read from "/other" per level; nothing in this class reads them after loading.
     */
    public static short[] itemData;
    public static byte[] itemFlags;
    public static short[] skillData;
    public static final byte[] flagTable = new byte[]
    {
        0, 1, 0, 0, 0, 1, 1, 0
    };
    public static short[] extraShorts;
    /**
     * Byte offset of each level's record in "/other".
     */
    private static final short[] otherSkipOffsets = new short[]
    {
        0, 264, 671, 777, 883, 1000, 1414, 1891, 2006
    };
    /**
     * All read from "/needInfo" in the order of readNeedData. The file has no per-level offset, so
     * every level load reads it whole.
     */
    public static short[] needShorts;
    public static String[] needStrings;
    public static short[][] needShortLists;
    public static short[] needShortsB;
    public static short[][][] needShortCubes;
    public static byte[][] needByteLists;
    public static short[][] needShortListsB;
    public static byte[] needBytesA;
    public static byte[] needBytesB;
    public static short[] needShortsC;
    public static short[] needShortsD;
    public static byte[][] needByteRows;
    public static byte[][] needByteRowsB;
    public static short[][] needShortRows;
    public static byte[][][] needByteCubes;
    public static byte[][][] needByteCubesB;
    public static byte[][] needByteRowsC;
    public static short[][] needShortRowsB;
    /**
     * Fixed at 15 slots, matching npcSkipSizes. readNpcData fills slot i only when npcFlags[i] is
     * not -1, so npcFlags may hold at most 15 entries.
     */
    public static byte[][][] npcFrames = new byte[15][][];
    public static short[][] npcData = new short[15][];
    /**
     * Byte size of each NPC record in "/npc", skipped when npcFlags marks that NPC -1.
     */
    private static final short[] npcSkipSizes = new short[]
    {
        159, 159, 159, 55, 55, 55, 55, 55, 55, 55,
        55, 55, 55, 159, 142
    };
    /**
     * Constant tables for other classes; nothing in this class reads this one or the tables
     * declared after it up to stateShortTable.
     */
    public static final byte[][] animTypeTable = new byte[][]
    {
        new byte[0], new byte[]
        {
            0, 0, 0, 0, 1, 1, 1, 1, 2, 2,
            2, 2, 1, 1, 1, 1
        }, new byte[]
        {
            3, 3, 4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 4
        }
    };
    /**
     * Five groups of four shorts that drawPetFrame uses as source x, source y, width and height in
     * the pet sheet.
     */
    private static short[] stateShortTable = new short[]
    {
        0, 73, 16, 25, 17, 73, 13, 25, 31, 73,
        13, 25, 45, 73, 13, 25, 59, 74, 15, 24
    };
    /**
     * One row per pet frame: byte 1 selects a group in stateShortTable, and bytes 2 and 3 are
     * added to the on-screen x and y. Byte 0 is not read here.
     */
    private static byte[][] petFrameTable = new byte[][]
    {
        new byte[]
        {
            0, 0, 3, 15
        }, new byte[]
        {
            0, 1, 4, 15
        }, new byte[]
        {
            0, 2, 4, 15
        }, new byte[]
        {
            0, 3, 4, 15
        }, new byte[]
        {
            0, 4, 3, 16
        }
    };
    /**
     * Like the tables that follow down to recordStore, read only by other classes.
     */
    public static final byte[] moveOffsets = new byte[]
    {
        0, 6, 11, 0, 6, 11, 2, 2, 9, 2,
        2, 9, 1, 4, 10, 1, 4, 10, 2, 2,
        9, 2, 2, 9, 1, 4, 10, 1, 4, 10,
        0, 6, 11, 0, 6, 11, 3, 0, 4, 3,
        0, 4, 4, -9, -5, 4, -9, -5, 5, -14,
        -12, 5, -14, -12
    };
    public static final short[] hitBoxTable = new short[]
    {
        0, 0, 11, 9, 12, 0, 15, 13, 28, 0,
        19, 15, 48, 0, 22, 24, 48, 24, 37, 43,
        0, 15, 47, 58
    };
    public static final byte[][][] animationFrames = new byte[][][]
    {
        { {6}, {6, 6, 6, 6, 6, 6} },
        { {6}, {6, 6, 6, 6, 6, 6} },
        { {6}, {6, 6, 6, 6, 6, 6} },
        {
            {6}, {6, 6, 6, 6, 6, 6}, {6}, new byte[8], {1, 1, 1, 1, 1, 1, 1, 1},
            {7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 5, 5, 5},
            {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
            {0, 0, 0, 0, 1, 1, 1, 1, 7, 7, 7, 7, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
            {0, 0, 0, 0, 1, 1, 1, 1, 7, 7, 7, 7, 6, 6, 6, 6, 0, 0, 0, 0, 1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                0, 0, 0, 0},
            {0, 0, 0, 0, 1, 1, 1, 1, 7, 7, 7, 7, 6, 6, 6, 6, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0},
            {6},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5, 5, 5,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new byte[8],
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
        },
        { {6}, {6, 6, 6, 6, 6, 6}, new byte[4] },
        { {6}, {6, 6, 6, 6, 6, 6} },
        { {6}, {6, 6, 6, 6, 6, 6} },
        {
            {6}, {6, 6, 6, 6, 6, 6}, {6}, new byte[8], new byte[8],
            {0, 0, 0, 6, 6, 6, 5, 5, 5, 4, 4, 4, 5, 5, 5},
            {0, 0, 0, 0, 0, 0, 6, 6, 6, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 7, 7, 7, 7, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 1, 1, 1, 1,
                0, 0, 0, 0, 4, 4, 4, 4, 1, 1, 1, 1, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new byte[8],
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
        },
        { {6}, {6, 6, 6, 6, 6, 6} },
        { {6}, {6, 6, 6, 6, 6, 6} },
        { {6}, {6, 6, 6, 6, 6, 6} },
        {
            {6}, {6, 6, 6, 6, 6, 6}, {6}, new byte[8], new byte[8],
            {7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 5, 5, 5},
            {0, 0, 0, 0, 0, 0, 6, 6, 6, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0},
            {6}, {6},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {6}, {6}, {6}, {6}, new byte[8], {6}
        }
    };
    public static final byte[][][] frameSizeTable = new byte[][][]
    {
        { new byte[1] },
        { new byte[1] },
        { new byte[1], new byte[1], new byte[1], {5, 5, 5, 5, 5, 5, 5, 5},
            {5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 2, 2, 2, 2, 2, 2}, new byte[1],
            {5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 2, 2, 5, 5, 5, 5, 5, 5, 5, 5}, new byte[1], new byte[1], new byte[1],
            new byte[1], new byte[1], new byte[1], new byte[1], {5, 5, 5, 5, 5, 5, 5, 5} },
        { new byte[1] },
        { new byte[1] },
        { new byte[1] },
        { new byte[1], new byte[1], new byte[1], {7, 7, 7, 7, 7, 7, 7, 7},
            {7, 7, 7, 7, 7, 7, 7, 7}, {7, 7, 7, 7, 7, 7, 6, 6}, new byte[1],
            {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, new byte[1], new byte[1], new byte[1],
            new byte[1], new byte[1], new byte[1], new byte[1], {7, 7, 7, 7, 7, 7, 7, 7} },
        { new byte[1] },
        { {6, 6, 4, 4, 6, 6, 4, 4}, {6, 6, 4, 4, 6, 6, 4, 4}, {6, 6, 4, 4, 6, 6, 4, 4} },
        { {6, 6, 4, 4, 6, 6, 4, 4}, {6, 6, 4, 4, 6, 6, 4, 4}, {6, 6, 4, 4, 6, 6, 4, 4} },
        { {6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6, 6, 6},
            {6, 6, 6, 6, 6, 6, 6, 6}, new byte[8], {6, 6, 0, 0, 0, 0, 4, 4, 7, 7, 4, 4}, new byte[1],
            {6, 6, 6, 6, 7, 7, 7, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, new byte[1], new byte[1],
            new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], {6, 6, 6, 6, 6, 6, 6, 6} },
        { {6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6, 6, 6}, {6, 6, 6, 6, 6, 6, 6, 6} },
        { {3}, {3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3} },
        { {3}, {3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3} },
        { {5}, {5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5},
            {5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5}, new byte[1],
            {5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5}, new byte[1], new byte[1], new byte[1],
            new byte[1], new byte[1], new byte[1], new byte[1], {5, 5, 5, 5, 5, 5, 5, 5} },
        { {5}, {5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5} },
        { {5}, {5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5} },
        { {5}, {5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5} },
        { {5}, {5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5}, {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, new byte[1],
            {1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1}, new byte[1], new byte[1], new byte[1],
            new byte[1], new byte[1], new byte[1], new byte[1], {1, 1, 1, 1, 1, 1, 1, 1} },
        { {5}, {5, 5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5} },
        { new byte[1] },
        { new byte[1] },
        { new byte[1], new byte[1], new byte[1], {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, new byte[1],
            {1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1}, new byte[1],
            new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], {1, 1, 1, 1, 1, 1, 1, 1} },
        { new byte[1] },
        { {1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1} },
        { {1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1} },
        { {1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {1},
            {1, 1, 1, 1, 5, 5, 5, 5, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1}, {1}, {1}, {1}, {1}, {1}, {1}, {1},
            {1, 1, 1, 1, 1, 1, 1, 1} },
        { {1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1} },
        { new byte[1] },
        { new byte[1] },
        { {6}, {6}, {6}, {5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5},
            {5, 5, 5, 2, 2, 2, 5, 5, 5, 4, 4, 4, 7, 7, 7}, {6},
            {5, 5, 5, 5, 2, 2, 2, 2, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 2, 2, 2, 2, 2, 2, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2,
                2, 2, 5, 5, 5, 5}, {6}, {6}, {6}, {6}, {6}, {6}, {6}, {5, 5, 5, 5, 5, 5, 5, 5} },
        { new byte[1] }
    };
    public static final byte[][][] moveFrameTable = new byte[][][]
    {
        { {3}, {4, 4, 4, 3, 3, 3, 5, 5, 5}, {3} },
        { new byte[1], {1, 1, 1, 0, 0, 0, 2, 2, 2}, new byte[1] },
        { {6}, {7, 7, 7, 6, 6, 6, 8, 8, 8}, {6} },
        { {9}, {10, 10, 10, 9, 9, 9, 11, 11, 11}, {9} },
        { {3}, {4, 4, 4, 3, 3, 3, 5, 5, 5}, {3} },
        { new byte[1], {1, 1, 1, 0, 0, 0, 2, 2, 2}, new byte[1] },
        { {6}, {7, 7, 7, 6, 6, 6, 8, 8, 8}, {6} },
        { {9}, {10, 10, 10, 9, 9, 9, 11, 11, 11}, {9} },
        { {3}, {4, 4, 4, 3, 3, 3, 5, 5, 5}, {3} },
        { new byte[1], {1, 1, 1, 0, 0, 0, 2, 2, 2}, new byte[1] },
        { {6}, {7, 7, 7, 6, 6, 6, 8, 8, 8}, {6} },
        { {9}, {10, 10, 10, 9, 9, 9, 11, 11, 11}, {9} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { {2} }, { new byte[1] }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { new byte[1] }, { {2} }, { {1} }, { {3} },
        { {3}, {4, 4, 3, 3, 5, 5, 3, 3}, {3} },
        { new byte[1], {1, 1, 0, 0, 2, 2, 0, 0}, new byte[1] },
        { {6}, {7, 7, 6, 6, 8, 8, 6, 6}, {6} },
        { {9}, {10, 10, 9, 9, 11, 11, 9, 9}, {9} },
        { new byte[1],
            {1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2} },
        { new byte[1] },
        { new byte[1] },
        { new byte[1] }
    };
    public static final short[][][] spriteTable = new short[][][]
    {
        { {93, 94, 95, -1}, {93, 94, 95, 139}, {93, 94, 95, 147}, {93, 94, 95, 111},
            {93, 94, 95, 52}, {93, 94, 95, 50}, {93, 94, 95, 121}, {93, 94, 95, 148}, {93, 94, 95, 125},
            {93, 94, 95, 107}, {93, 94, 95, 132}, {93, 94, 95, 103}, {93, 94, 95, 117}, {93, 94, 95, 96},
            {93, 94, 95, 109}, {93, 94, 95, 115} },
        { {99, 100, 101, -1}, {99, 100, 101, 67}, {99, 100, 101, 72}, {99, 100, 101, 29},
            {99, 100, 101, 107}, {99, 100, 101, 110}, {99, 100, 101, 67}, {99, 100, 101, 71}, {99, 100, 101, 70},
            {99, 100, 101, 71}, {99, 100, 101, 109}, {99, 100, 101, 108}, {99, 100, 101, 63}, {99, 100, 101, 65},
            {99, 100, 101, 60}, {99, 100, 101, 62}, {99, 100, 101, 105}, {99, 100, 101, 106} },
        null, null, null, null, null, null
    };
    public static final byte[][][] cornerTable = new byte[][][]
    {
        { {5, 19}, {6, 19}, {5, 20}, {6, 20}, {7, 20}, {5, 21}, {6, 21}, {7, 21}, {5, 22}, {6, 22},
            {7, 22}, {8, 22}, {6, 23}, {7, 23}, {8, 23}, {6, 24}, {7, 24}, {8, 24}, {9, 24}, {10, 24}, {6, 25},
            {7, 25}, {8, 25}, {9, 25}, {10, 25}, {11, 25} },
        { {1, 6}, {2, 6}, {3, 6}, {4, 6}, {5, 6}, {6, 6}, {10, 5}, {10, 4}, {11, 4}, {12, 4},
            {13, 4}, {14, 4}, {15, 4}, {16, 4}, {17, 4}, {16, 3}, {17, 3}, {18, 3}, {18, 2}, {19, 2},
            {20, 2}, {20, 1}, {21, 1}, {22, 1}, {22, 0}, {23, 0} },
        null, null, null, null, null, null
    };
    public static final byte[][] tileRows = new byte[][]
    {
        new byte[]
        {
            90, 91, 92
        }, new byte[]
        {
            96, 97, 98
        }, null, null, null, null, null, null, null
    };
    public static final short[][] tileCollisionTable = new short[][]
    {
        new short[]
        {
            280, 160, 0, 0, 115, 38, 529, 83, 121, 1,
            54, 27, 53, 106, 182, 6, 50, 14, 92, 84,
            184, 28, 57, 28, 389, 43, 144, 66, 43, 12,
            427, 24, 35, 57, 32, 21, 579, 185, 193, 58,
            48, 15, 621, 166, 0, 56, 30, 22, 366, 135,
            0, 41, 45, 6, 111, 303, 0, 78, 20, 14,
            295, 588, 23, 78, 49, 9
        }, new short[]
        {
            500, 178, 0, 0, 230, 162
        }, null, null, null, null, new short[]
        {
            238, 565, 84, 227, 14, 9
        }
    };
    public static final byte[][] npcDialogIds = new byte[][]
    {
        null, new byte[]
        {
            0, 1
        }, null, null, null, new byte[]
        {
            12, 13
        }, new byte[]
        {
            2
        }, null
    };
    /**
     * Built per instance by the constructor; each of its 20 rows has a length that is a multiple
     * of six. Nothing in this class reads it.
     */
    public final short[][] stateTable;
    public static final byte[][] animFrameTable = new byte[][]
    {
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3},
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3},
        {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4},
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2},
        {2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0},
        {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3},
        {0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2},
        {0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2},
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3},
        {2, 2, 2, 2, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1},
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3},
        {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
        {0, 0, 0, 0, 1, 1, 1, 1},
        {0, 0, 0, 1, 1, 1, 2, 2, 2},
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3},
        {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 0, 0, 0, 0},
        {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3},
        {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 0, 0, 0, 0},
        {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3},
        {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3}
    };
    public static final byte[] keyTable = new byte[]
    {
        1, 5, 27, 13, 29, 3, 32, 17, 62, 0,
        62, 23, 125, 0, 17, 27, 0, 24, 30, 7,
        31, 23, 38, 10, 70, 23, 18, 10, 90, 25,
        15, 6
    };
    public static final byte[][][][] spriteLayerTable = new byte[][][][]
    {
        {
            { {3, 1, 3, 1, 2, 0}, new byte[4], {2, 1, 2, 1} },
            { {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 3, 1, 3, 1, 3, 1, 0, 0} },
            { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0}, {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1} },
            { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0}, {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1} },
            { {2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 0}, {3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1} }
        },
        {
            { {1, 1, 1, 1, 3, 1, 0, 0}, {2, 1, 2, 1, 0, 1} },
            { {3, 1, 3, 1, 3, 0} },
            { {0, 1, 0, 1, 3, 1, 1, 0}, {2, 1, 2, 1, 1, 1} }
        },
        {
            { {3, 1, 3, 1, 0, 1, 2, 0}, {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0}, {2, 0, 2, 0}, {1, 1, 1, 1, 2, 1} },
            { {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 3, 1, 3, 1, 3, 1, 0, 0}, {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0} },
            { {2, 1, 2, 1, 0, 1, 3, 0}, {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 3, 0}, {1, 1, 1, 1, 3, 1} }
        },
        {
            { {3, 1, 3, 1, 0, 0}, {2, 1, 2, 1} },
            { new byte[4] },
            { {2, 1, 2, 1, 0, 0}, {3, 1, 3, 1} }
        },
        {
            { {1, 1, 1, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 0, 1} },
            { {3, 0, 3, 0} },
            { {0, 1, 0, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 1, 1} }
        },
        {
            { {1, 1, 1, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 0, 1} },
            { {1, 1, 3, 1, 3, 0} },
            { {0, 1, 0, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 1, 1} }
        },
        {
            { {1, 1, 1, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 0, 1} },
            { {1, 1, 3, 1, 3, 0} },
            { {0, 1, 0, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 1, 1} }
        },
        {
            { {2, 1, 2, 1, 0, 0}, {3, 1, 3, 1} },
            { {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 0, 0} },
            { {1, 0, 1, 0}, {1, 1, 1, 1} }
        },
        {
            { {1, 1, 1, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 0, 1} },
            { {3, 0, 3, 0} },
            { {0, 1, 0, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 1, 1} }
        }
    };
    public static final short[][] enemyStats = new short[][]
    {
        new short[]
        {
            30, 450, 100, 100, 12, -1, -1, 0, -1, -1
        }, new short[]
        {
            255, 604, 20, 40, 8, 5, 5, 7, 6, -1
        }, null, null, new short[]
        {
            100, 304, 20, 25, 26, -1, -1, 14, 25, -1
        }, new short[]
        {
            20, 290, 20, 20, 13, -1, -1, 1, 8, -1, 555, 394, 20, 20, 14, 7,
            6, 2, 13, -1
        }, new short[]
        {
            90, 315, 20, 30, 30, -1, -1, 8, 14, -1, 242, 565, 20, 10, 15, -1,
            -1, 3, 14, -1, 90, 315, 20, 30, 16, -1, -1, 4, 15, -1, 80, 310,
            40, 40, 17, -1, -1, 6, 16, -1, 80, 320, 50, 30, 25, -1, -1, 13,
            24, -1
        }, null, null
    };
    public static final short[][][] hitBoxes = new short[][][]
    {
        null, null, null, null, null, null, new short[][]
        {
            new short[]
            {
                80, 305, 30, 50
            }, new short[]
            {
                320, 91, 32, 20, 320, 75, 35, 20, 347, 79, 20, 30, 310, 79, 20,
                30
            }
        }, null
    };
    /**
     * Declared final, but only the reference is fixed. saveGameRecord writes every byte and a
     * stage-3 load overwrites them, so the array's length is part of the save record layout.
     */
    public static final byte[] tileTypeMap = new byte[]
    {
        0, 0, -1, 0, 0, -1, 0, 0, -1, 0,
        -1, 2, 0, 3, -1, 0, 0, -1, 0, 4,
        -1, 0, -1, 5, 0, 0, -1, 0, 1, -1,
        0, 5, -1, 0, 0, -1, 0, 1, -1, 0,
        5, -1, 0, 1, -1, 0, -1, 6, 0, 0,
        -1, 0, 7, -1, 0, 7, -1, 0, 0, -1,
        0, 7, -1, 0, -1, 6, 0, 0, -1, 0,
        4, -1, 0, -1, 9, 0, 8, -1, 0, 8,
        -1, 0, 10, -1, 0, 10, -1, 0, 8, -1,
        0, 4, -1, 0, 4, -1, 0, 8, -1, 0,
        8, -1, 0, 8, -1, 0, 13, -1, 0, 11,
        -1, 0, -1, 12, 0, -1, 14, 0, 13, -1,
        0, 11, -1, 0, -1, 12, 0, -1, -1
    };
    /**
     * Mutable like tileTypeMap: written into slot records 0 to 2 and overwritten when such a slot
     * is loaded.
     */
    public static final byte[] numberSeparators = new byte[]
    {
        0, 45, 0, 44
    };
    /**
     * Starts all zero and is written to and restored from slot records 0 to 2 alongside
     * tileTypeMap.
     */
    public static final byte[] saveFlags = new byte[8];
    public static final byte[][] itemTextIndices = new byte[][]
    {
        new byte[]
        {
            49, 50
        }, new byte[]
        {
            50, 52
        }, new byte[]
        {
            18
        }, new byte[]
        {
            51
        }, new byte[]
        {
            60, 57, 58, 59
        }, new byte[]
        {
            62, 64
        }, new byte[]
        {
            18, 19, 24, 25
        }, new byte[]
        {
            60, 64
        }, new byte[]
        {
            54, 55, 56
        }, new byte[]
        {
            2, 3, 4
        }, new byte[]
        {
            60
        }, new byte[]
        {
            61
        }, new byte[]
        {
            3, 4, 5, 72
        }, new byte[]
        {
            66, 67, 70
        }, new byte[]
        {
            26, 32
        }
    };
    public static final byte[] speedTable = new byte[]
    {
        13, 13, 16, 16, 15, 15, 14, 14, 13, 13,
        16, 16, 15, 15, 14, 14, 13, 13, 12, 12,
        11, 11, 10, 10, 9, 9, 8, 8, 7, 7,
        6, 6, 5, 5, 4, 4, 3, 3, 2, 2,
        1, 1, 0, 0
    };
    public static final short[] attackTable = new short[]
    {
        64, 0, 31, 28, 32, 0, 31, 28, 0, 0,
        31, 28, 0, 29, 9, 9, 0, 40, 9, 9,
        11, 28, 132, 14, 9, 42, 136, 26, 130, 0,
        31, 28, 162, 0, 31, 28, 96, 0, 31, 28,
        172, 34, 32, 32, 194, 0, 16, 32, 152, 34,
        16, 32, 146, 35, 2, 32
    };
    public static final byte[][] weaponAnimTable = new byte[][]
    {
        new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 4, 97, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, 82, -4, 39, 4, 81, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, 65, -4, 39, 4, 63, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, 50, -4, 39, 4, 47, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, 34, -4, 39, 4, 34, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, 20, -4, 39, 4, 18, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, 0, -4, 39, 4, -2, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 3, -37, 11, 39, 5, -32, 1,
            39, 6, -17, -4, 39, 4, -19, -3
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5, 39, 5, -32, 1, 39, 6, -34, -4,
            39, 4, -37, -3, 39, 3, -37, 11
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -82, 5
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -77, -1, 39, 8,
            -80, 2, 39, 1, -72, -6
        }, new byte[]
        {
            39, 0, -72, -6, 39, 7, -75, -3, 39, 8,
            -77, -2, 39, 2, -72, -6
        }, new byte[]
        {
            39, 0, -72, -6, 39, 2, -72, -6, 39, 9,
            -72, -6
        }, new byte[]
        {
            39, 10, -56, -8
        }, new byte[]
        {
            39, 12, -49, -8
        }, new byte[]
        {
            39, 13, -41, -8
        }, new byte[]
        {
            39, 11, -47, -8
        }
    };
    /**
     * Shared by saveGameRecord and the stage-3 load in run; each opens "gz_1" into it and closes
     * it before returning, also after a failure.
     */
    public static RecordStore recordStore;

    /**
     * The instance methods need an object because they find resources through getClass() and
     * because run is the thread entry; stateTable is the only instance table.
     */
    public GameLoader()
    {
        this.stateTable = new short[][]
        {
            new short[]
            {
                43, 14, 0, 255, 13, 10, 33, 9, 14, 255,
                9, 10, 46, 5, 0, 255, 13, 10, 55, 10,
                14, 255, 9, 10
            }, new short[]
            {
                198, 37, 38, 255, 9, 10, 205, 28, 24, 255,
                13, 10, 200, 25, 38, 255, 9, 10, 188, 32,
                24, 255, 13, 10
            }, new short[]
            {
                9, 40, 98, 151, 57, 10, 9, 38, 98, 179,
                57, 12, 9, 24, 98, 195, 57, 26, 9, 20,
                98, 221, 57, 30, 9, 22, 98, 253, 57, 28
            }, new short[]
            {
                66, 18, 0, 259, 27, 33, 64, 19, 35, 255,
                30, 37, 62, 14, 70, 258, 33, 34
            }, new short[]
            {
                173, 5, 70, 258, 33, 34, 176, 4, 35, 255,
                30, 37, 178, 4, 0, 259, 27, 33
            }, new short[]
            {
                71, 17, 0, 260, 4, 6, 70, 11, 13, 256,
                4, 13, 70, 12, 25, 259, 5, 7, 71, 9,
                35, 260, 5, 4
            }, new short[]
            {
                107, 147, 1, 203, 21, 43, 106, 149, 24, 204,
                21, 42, 107, 153, 46, 207, 21, 39, 107, 152,
                67, 206, 22, 40
            }, new short[]
            {
                13, 183, 1, 203, 21, 43, 12, 185, 24, 204,
                21, 42, 13, 189, 46, 207, 21, 39, 12, 188,
                67, 206, 22, 40
            }, new short[]
            {
                36, 213, 231, 361, 9, 18, 35, 212, 231, 380,
                11, 19, 35, 211, 231, 400, 12, 20, 36, 212,
                231, 421, 11, 19
            }, new short[]
            {
                194, 213, 231, 361, 9, 18, 193, 212, 231, 380,
                11, 19, 193, 211, 231, 400, 12, 20, 194, 212,
                231, 421, 11, 19
            }, new short[]
            {
                72, 51, 1, 106, 103, 101, 67, 40, 105, 106,
                112, 117, 77, 41, 285, 0, 100, 103, 68, 41,
                217, 106, 112, 117
            }, new short[]
            {
                30, 39, 0, 0, 142, 105, 30, 39, 142, 0,
                142, 105
            }, new short[]
            {
                13, 30, 34, 257, 15, 14, 14, 27, 50, 255,
                13, 16
            }, new short[]
            {
                123, 32, 99, 255, 15, 15, 124, 32, 115, 255,
                17, 15, 123, 32, 133, 255, 18, 15
            }, new short[]
            {
                919, 785, 0, 0, 41, 74, 896, 777, 42, 0,
                76, 82, 872, 771, 119, 0, 87, 107, 872, 769,
                4, 83, 88, 102
            }, new short[]
            {
                343, 765, 245, 393, 6, 11, 343, 764, 245, 405,
                6, 11, 343, 762, 245, 417, 6, 12, 343, 765,
                245, 430, 6, 10
            }, new short[]
            {
                343, 765, 257, 103, 6, 11, 343, 764, 264, 103,
                6, 11, 343, 762, 271, 103, 6, 11, 343, 765,
                279, 102, 6, 12
            }, new short[]
            {
                343, 765, 245, 339, 6, 11, 343, 764, 245, 351,
                6, 11, 343, 762, 245, 363, 6, 12, 343, 765,
                245, 376, 6, 10
            }, new short[]
            {
                343, 765, 257, 120, 6, 11, 343, 764, 264, 120,
                6, 11, 343, 762, 271, 120, 6, 11, 343, 765,
                279, 119, 6, 12
            }, new short[]
            {
                12, 186, 140, 0, 15, 45, 10, 164, 157, 0,
                15, 64, 9, 177, 154, 123, 19, 51, 10, 170,
                140, 64, 22, 58
            }
        };
    }

    public static void logException(Exception ex)
    {
        ex.toString();
    }

    /**
     * Returns the next raw value of the shared generator over the full int range, negatives
     * included.
     */
    public static final int randomInt()
    {
        int value;
        return value = random.nextInt();
    }

    /**
     * Gives a value from min to min + range - 1: the remainder of nextInt by range lies strictly
     * between -range and range, and abs folds it to 0..range-1. For example, range 4 and min 10
     * give 10 to 13; a range of 0 throws ArithmeticException, which is caught nowhere here.
     */
    public static final int randomRange(int range, int min)
    {
        int result;
        return result = Math.abs(random.nextInt() % range) + min;
    }

    /**
     * Stores the arguments in static fields and then starts a new thread on run for each call. A
     * second call during a load overwrites the fields run reads.
     */
    public final void startLoading(int mode, int stage, int level)
    {
        try
        {
            loadMode = mode;
            loadStage = stage;
            loadLevel = level;
            loadState = 0;
            Thread thread;
            (thread = new Thread(this)).start();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("tools.startLoading: ").append(ex).toString());
            return;
        }
    }

    public final void run()
    {
        try
        {
            // Set here as well as in startLoading, so run also reports progress when called
            // directly.
            loadState = 0;
            switch (loadMode)
            {
                case 1:
                    // Stage 2 only saves, so playback continues; every other stage of mode 1
                    // closes both players before replacing assets.
                    if (musicEnabled && loadStage != 2)
                    {
                        closeMusic(backMusic);
                        closeMusic(fightMusic);
                    }
                    switch (loadStage)
                    {
                        // Stage 0 goes on to the full level load below with the level passed to
                        // startLoading.
                        case 0:
                            break;
                        // Return to the menu: drop level assets, load the menu set, start the menu
                        // track and finish without the level load.
                        case 1:
                            clearLevelImages();
                            clearLevelData();
                            loadMenuImages();
                            if (musicEnabled)
                            {
                                playMusic(backMusic);
                            }
                            System.gc();
                            Thread.yield();
                            loadState = 1;
                            return;
                        // Saves into slot GameCanvas.phase; the level load is skipped.
                        case 2:
                            saveGameRecord(GameCanvas.phase);
                            System.gc();
                            Thread.yield();
                            loadState = 1;
                            return;
                        // Restores slot GameCanvas.phase from record slot + 1, then continues into
                        // the level load with the saved level. Every read here must match
                        // saveGameRecord's writes field by field and in order; a field added to
                        // one must be added to the other at the same place.
                        case 3:
                            {
                                byte slot = GameCanvas.phase;
                                try
                                {
                                    // With no records in the store nothing is read, yet slotStats
                                    // and loadLevel below are still taken from the current
                                    // GameCanvas values.
                                    if ((recordStore = openRecordStore("gz_1", true)).getNumRecords() > 0)
                                    {
                                        byte[] record = recordStore.getRecord(slot + 1);
                                        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                                        DataInputStream stream = new DataInputStream(bytes);
                                        // Slots 0 to 2 carry an extra header block; slot 3 starts
                                        // directly at the level field.
                                        if (slot < 3)
                                        {
                                            // The first bytes of each record are a copy of
                                            // GameCanvas.buffer, which saveGameRecord keeps the
                                            // same across stored slots, so loading any of slots 0
                                            // to 2 refreshes it.
                                            for (int i = 0; i < GameCanvas.buffer.length; i++)
                                            {
                                                GameCanvas.buffer[i] = stream.readByte();
                                            }
                                            GameCanvas.grid[slot][0] = stream.readInt();
                                            GameCanvas.grid[slot][1] = stream.readInt();
                                            GameCanvas.grid[slot][2] = stream.readInt();
                                            GameCanvas.labels[slot] = stream.readUTF();
                                            for (int i = 0; i < GameData.gameFlagsA.length; i++)
                                            {
                                                GameData.gameFlagsA[i] = stream.readByte();
                                            }
                                            for (int i = 0; i < GameData.gameFlagsB.length; i++)
                                            {
                                                GameData.gameFlagsB[i] = stream.readByte();
                                            }
                                            for (int i = 0; i < tileTypeMap.length; i++)
                                            {
                                                tileTypeMap[i] = stream.readByte();
                                            }
                                            for (int i = 0; i < numberSeparators.length; i++)
                                            {
                                                numberSeparators[i] = stream.readByte();
                                            }
                                            for (int i = 0; i < saveFlags.length; i++)
                                            {
                                                saveFlags[i] = stream.readByte();
                                            }
                                            for (int i = 0; i < GameCanvas.flags2.length; i++)
                                            {
                                                GameCanvas.flags2[i] = stream.readByte();
                                            }
                                            GameCanvas.cameraX2 = stream.readInt();
                                            GameCanvas.cameraY2 = stream.readInt();
                                            GameCanvas.activeIndex = stream.readByte();
                                            GameCanvas.mode2 = stream.readByte();
                                            GameCanvas.paused = stream.readBoolean();
                                        }
                                        GameCanvas.level = stream.readInt();
                                        for (int i = 0; i < GameCanvas.actors.length; i++)
                                        {
                                            // An absent actor is created as a Hero before its
                                            // fields are filled.
                                            if (GameCanvas.actors[i] == null)
                                            {
                                                GameCanvas.actors[i] = new Hero();
                                            }
                                            GameCanvas.actors[i].x = stream.readInt();
                                            GameCanvas.actors[i].y = stream.readInt();
                                            GameCanvas.actors[i].width = stream.readInt();
                                            GameCanvas.actors[i].height = stream.readInt();
                                            GameCanvas.actors[i].action = stream.readInt();
                                            GameCanvas.actors[i].kind = stream.readInt();
                                            GameCanvas.actors[i].actorId = stream.readInt();
                                            GameCanvas.actors[i].direction = stream.readInt();
                                            GameCanvas.actors[i].layer = stream.readInt();
                                            GameCanvas.actors[i].active = stream.readBoolean();
                                            GameCanvas.actors[i].level = stream.readInt();
                                            GameCanvas.actors[i].exp = stream.readInt();
                                            GameCanvas.actors[i].expBase = stream.readInt();
                                            GameCanvas.actors[i].maxHp = stream.readInt();
                                            GameCanvas.actors[i].baseAttack = stream.readInt();
                                            GameCanvas.actors[i].baseDefense = stream.readInt();
                                            GameCanvas.actors[i].skillPoints = stream.readInt();
                                            GameCanvas.actors[i].shield = stream.readInt();
                                            GameCanvas.actors[i].shieldMax = stream.readInt();
                                            GameCanvas.actors[i].magicPower = stream.readInt();
                                            GameCanvas.actors[i].isDead = stream.readBoolean();
                                            GameCanvas.actors[i].statusTimer = stream.readShort();
                                            GameCanvas.actors[i].rage = stream.readInt();
                                            GameCanvas.actors[i].attrStrength = stream.readInt();
                                            GameCanvas.actors[i].attrAgility = stream.readInt();
                                            GameCanvas.actors[i].attrIntellect = stream.readInt();
                                            GameCanvas.actors[i].attrVitality = stream.readInt();
                                            GameCanvas.actors[i].bonusAgility = stream.readInt();
                                            GameCanvas.actors[i].bonusIntellect = stream.readInt();
                                            GameCanvas.actors[i].bonusVitality = stream.readInt();
                                            GameCanvas.actors[i].bonusLuck = stream.readInt();
                                            GameCanvas.actors[i].bonusSpirit = stream.readInt();
                                            GameCanvas.actors[i].bonusStrength = stream.readInt();
                                            GameCanvas.actors[i].visible = stream.readBoolean();
                                            GameCanvas.actors[i].autoPlay = stream.readBoolean();
                                            GameCanvas.actors[i].offsetX = stream.readInt();
                                            GameCanvas.actors[i].offsetY = stream.readInt();
                                            for (int j = 0; j < GameCanvas.actors[i].equipment.length; j++)
                                            {
                                                GameCanvas.actors[i].equipment[j] = stream.readByte();
                                            }
                                            // Each heroBuffers row takes its own length in bytes,
                                            // the same count saveGameRecord wrote for it.
                                            for (int j = 0; j < GameData.heroBuffers[i].length; j++)
                                            {
                                                stream.read(GameData.heroBuffers[i][j]);
                                            }
                                        }
                                        // Allocated at 48 when absent. The record holds as many
                                        // shorts as itemSlots had when saved, so the two lengths
                                        // must agree.
                                        if (GameCanvas.itemSlots == null)
                                        {
                                            GameCanvas.itemSlots = new short[48];
                                        }
                                        for (int i = 0; i < GameCanvas.itemSlots.length; i++)
                                        {
                                            GameCanvas.itemSlots[i] = stream.readShort();
                                        }
                                        // One byte per skill slot of actor 1, and each slot that
                                        // is not -1 is followed by a full copy of the battle
                                        // object's fields. With two such slots the block appears
                                        // twice and the second read wins.
                                        for (int i = 0; i < GameCanvas.actors[1].skillSlots.length; i++)
                                        {
                                            GameCanvas.actors[1].skillSlots[i] = stream.readByte();
                                            if (GameCanvas.actors[1].skillSlots[i] != -1)
                                            {
                                                GameCanvas.battle.x = stream.readInt();
                                                GameCanvas.battle.y = stream.readInt();
                                                GameCanvas.battle.width = stream.readInt();
                                                GameCanvas.battle.height = stream.readInt();
                                                GameCanvas.battle.action = stream.readInt();
                                                GameCanvas.battle.kind = stream.readInt();
                                                GameCanvas.battle.actorId = stream.readInt();
                                                GameCanvas.battle.direction = stream.readInt();
                                                GameCanvas.battle.layer = stream.readInt();
                                                GameCanvas.battle.active = stream.readBoolean();
                                                GameCanvas.battle.offsetX = stream.readInt();
                                            }
                                        }
                                        for (int i = 0; i < GameData.globalInts.length; i++)
                                        {
                                            GameData.globalInts[i] = stream.readInt();
                                        }
                                        GameCanvas.paused2 = stream.readBoolean();
                                        stream.close();
                                    }
                                    recordStore.closeRecordStore();
                                }
                                catch (Exception ex)
                                {
                                    new StringBuffer("readGameRecord:").append(ex).toString();
                                    System.out.println(new StringBuffer("readGameRecord:").append(ex).toString());
                                    try
                                    {
                                        if (recordStore != null)
                                        {
                                            recordStore.closeRecordStore();
                                        }
                                    }
                                    catch (Exception closeEx)
                                    {
                                    }
                                }
                                // Copies the three grid values of the loaded slot into slotStats
                                // whether or not the read succeeded.
                                GameCanvas.slotStats[0] = GameCanvas.grid[GameCanvas.phase][0];
                                GameCanvas.slotStats[1] = GameCanvas.grid[GameCanvas.phase][1];
                                GameCanvas.slotStats[2] = GameCanvas.grid[GameCanvas.phase][2];
                                // From here the level load uses the restored level, not the one
                                // passed to startLoading.
                                loadLevel = GameCanvas.level;
                                break;
                            }
                        // Any other stage finishes without loading.
                        default:
                            System.gc();
                            Thread.yield();
                            loadState = 1;
                            return;
                    }
                    // Full level load. Old images and data are released and collected before
                    // anything new is read, so the two sets are not held together. readOtherData
                    // must come first because it fills otherValues and the id lists the later
                    // readers and image loads consult.
                    clearLevelImages();
                    clearLoadBuffers();
                    clearLevelData();
                    readOtherData(loadLevel);
                    readNeedData();
                    // readSceneData and the "trap" read index their offset tables by loadLevel, so
                    // an out-of-range level ends the load here.
                    readSceneData(loadLevel);
                    readTrapData(loadLevel, "trap");
                    // The "trapInfo" read depends on trapInfoIndices filled by readOtherData
                    // above.
                    readTrapData(loadLevel, "trapInfo");
                    // Actor data is shared by all levels and is not cleared, so only the first
                    // level load reads it.
                    if (GameLoader.actorData == null)
                    {
                        readActorData();
                    }
                    // otherValues[11] of -1 means the level reads no enemy data, and enemyData
                    // keeps the null rows clearLevelData left.
                    if (GameLoader.otherValues[11] != -1)
                    {
                        readEnemyData();
                    }
                    // Reads the NPC records that npcFlags, filled by readOtherData, mark as used.
                    readNpcData();
                    // Image loads follow the readers because they need playerImageIds,
                    // trapImageIds and otherValues.
                    loadSpecialImages("playerImage");
                    loadSpecialImages("mapImage");
                    loadSpecialImages("trapImage");
                    loadCharacterImages();
                    if (musicEnabled)
                    {
                        // The level's track comes from levelFlags, then starts at once.
                        loadBackMusic((int)GameLoader.levelFlags[GameLoader.loadLevel]);
                        playMusic(backMusic);
                    }
                    break;
                // Mode 3 treats stage as the uiImages slot of the effect sheet to load.
                case 3:
                    loadEffectImage(GameLoader.loadStage);
                    break;
            }
            // Collects and yields before reporting completion, so the polling thread sees 1 only
            // after all steps above succeeded.
            System.gc();
            Thread.yield();
            loadState = 1;
            return;
        }
        catch (Exception ex)
        {
            Exception error = ex;
            Exception copy = ex;
            ex.toString();
            System.out.println(new StringBuffer("tools.run: ").append(error).append(" debug: ").append(0).toString());
            return;
        }
    }

    /**
     * Loads the menu set. Track 0 is loaded here but not started; run's stage 1 starts it.
     */
    public final void loadMenuImages()
    {
        if (musicEnabled)
        {
            loadBackMusic(0);
        }
        for (int i = 0; i < menuImages.length; i++)
        {
            menuImages[i] = loadImage(new StringBuffer("menu").append(i).toString());
        }
        for (int i = 0; i < beginImages.length; i++)
        {
            beginImages[i] = loadImage(new StringBuffer("begin").append(i).toString());
        }
        // rightmenu is kept across calls and reloaded only after loadFightImages has dropped it.
        if (rightMenuImage == null)
        {
            rightMenuImage = loadImage("rightmenu");
        }
        uiImages[34] = loadImage("window");
        // For begin images 0 and 1, allocates a pixel array of width times height and a mask of
        // the same length. It then fills the mask with the image's pixels ANDed with 16777215
        // (0xFFFFFF), which clears alpha. A 240 by 60 image, for example, gives two arrays of
        // 14400 ints. A begin image that failed to load makes getWidth throw, and the exception
        // reaches the caller.
        for (int i = 0; i < 2; i++)
        {
            int[][] pixels = pixelBuffers;
            int[] existing = pixelBuffers[i];
            int pixelCount = beginImages[i].getWidth() * beginImages[i].getHeight();
            int[] existingCopy = existing;
            int[] newPixels;
            pixels[i] = newPixels = new int[pixelCount];
            int[][] masks = pixelMasks;
            int[] maskRowOld = pixelMasks[i];
            int length = pixelBuffers[i].length;
            int[] maskRowCopy = maskRowOld;
            int[] newMask;
            masks[i] = newMask = new int[length];
            copyPixelRows(pixelBuffers[i], pixelMasks[i], beginImages[i], 0, 0, beginImages[i].getWidth(), beginImages[i].getHeight(), 16777215);
        }
    }

    /**
     * Drops the menu images, begin images 0 and 1 and the pixel arrays made from them; begin image
     * 2 is kept.
     */
    private static final void clearLoadBuffers()
    {
        for (int i = 0; i < 4; i++)
        {
            menuImages[i] = null;
        }
        for (int i = 0; i < 2; i++)
        {
            beginImages[i] = null;
        }
        for (int i = 0; i < pixelBuffers.length; i++)
        {
            pixelBuffers[i] = null;
        }
        for (int i = 0; i < pixelMasks.length; i++)
        {
            pixelMasks[i] = null;
        }
        System.gc();
    }

    /**
     * Loads the loading screen, puts the logo into the shared full-screen slot 34 and loads "ch"
     * as the character image.
     */
    public static final void loadLogoImages()
    {
        loadScreenImage = loadImage("load");
        uiImages[34] = loadImage("logo");
        characterImage = loadImage("ch");
    }

    /**
     * Frees slot 34 so the logo can be collected.
     */
    public static final void releaseLogoImage()
    {
        uiImages[34] = null;
        System.gc();
    }

    /**
     * Runs after readOtherData. otherValues[6] of -1 leaves shadowImage null, otherwise
     * "/sh<n>.png" is loaded. menu1 and menu3 are loaded again because clearLoadBuffers dropped
     * every menu image.
     */
    private static void loadCharacterImages()
    {
        characterImage = loadImage("character");
        effectNameImage = loadImage("effectname");
        menuImages[1] = loadImage("menu1");
        menuImages[3] = loadImage("menu3");
        for (int i = 0; i < proImages.length; i++)
        {
            proImages[i] = loadImage(new StringBuffer("pro").append(i).toString());
        }
        petImage = loadImage("pet");
        headImage = loadImage("head");
        tr5Image = loadImage("tr5");
        if (GameLoader.otherValues[6] != -1)
        {
            shadowImage = loadImage(new StringBuffer("sh").append(GameLoader.otherValues[6]).toString());
        }
        playerShadowImage = loadImage("psh");
        tradeImage = loadImage("trade");
        numberImage = loadImage("num");
    }

    /**
     * Releases the images the fight set replaces and collects before loading it, so the two are
     * not held together. Needs otherValues loaded: index 9 of -1 leaves menuImages[0] null. Effect
     * sheet 14 is loaded only when its slot is empty.
     */
    public final void loadFightImages()
    {
        tradeImage = null;
        rightMenuImage = null;
        loadScreenImage = null;
        for (int i = 0; i < 4; i++)
        {
            menuImages[i] = null;
        }
        System.gc();
        if (GameLoader.otherValues[9] != -1)
        {
            menuImages[0] = loadImage(new StringBuffer("fm").append(GameLoader.otherValues[9]).toString());
        }
        menuImages[2] = loadImage("fightUI");
        weaponImage = loadImage("weapons");
        if (uiImages[14] == null)
        {
            loadEffectImage(14);
        }
    }

    /**
     * Keeps uiImages[34], beginImages 1 and 2, loadScreenImage, rightMenuImage and the buffer
     * images; the uiImages loop stops one short of the end for that reason.
     */
    private static void clearLevelImages()
    {
        mapImage = null;
        shadowImage = null;
        playerShadowImage = null;
        for (int i = 0; i < playerImages.length; i++)
        {
            playerImages[i] = null;
        }
        for (int i = 0; i < trapImages.length; i++)
        {
            trapImages[i] = null;
        }
        for (int i = 0; i < uiImages.length - 1; i++)
        {
            uiImages[i] = null;
        }
        for (int i = 0; i < 4; i++)
        {
            menuImages[i] = null;
        }
        beginImages[0] = null;
        headImage = null;
        tr5Image = null;
        petImage = null;
        tradeImage = null;
        characterImage = null;
        effectNameImage = null;
        weaponImage = null;
        numberImage = null;
        overlayImage = null;
        for (int i = 0; i < proImages.length; i++)
        {
            proImages[i] = null;
        }
        System.gc();
    }

    /**
     * -1 releases the overlay. Any other type loads "/xyx<type>.png" only when no overlay is held,
     * so a different type does not replace the current one until -1 is passed; for example, 2 then
     * 3 keeps the overlay from 2.
     */
    public static final void loadOverlayImage(byte type)
    {
        if (type != -1)
        {
            if (overlayImage == null)
            {
                overlayImage = loadImage(new StringBuffer("xyx").append(type).toString());
                return;
            }
        }
        else
        {
            overlayImage = null;
            System.gc();
        }
    }

    /**
     * Clears slot 34 and collects before loading, so the old and new full-screen pictures are not
     * held at once.
     */
    public static final void loadGameOverImages()
    {
        uiImages[34] = null;
        System.gc();
        uiImages[34] = loadImage("gameover");
    }

    /**
     * Same release-then-load order as loadGameOverImages, for slot 34 and begin image 2.
     */
    public static final void loadGameWinImages()
    {
        uiImages[34] = null;
        beginImages[2] = null;
        System.gc();
        beginImages[2] = loadImage("begin2");
        uiImages[34] = loadImage("gamewin");
    }

    /**
     * Nulls each row but keeps the outer arrays, so their lengths stay until the next reader
     * replaces them. Actor tables, extraShorts and npcFlags are not cleared here.
     */
    private static void clearLevelData()
    {
        if (sceneBlocks != null)
        {
            for (int i = 0; i < sceneBlocks.length; i++)
            {
                sceneBlocks[i] = null;
            }
        }
        if (sceneBlockFlags != null)
        {
            for (int i = 0; i < sceneBlocks.length; i++)
            {
                sceneBlockFlags[i] = null;
            }
        }
        if (sceneExtraA != null)
        {
            for (int i = 0; i < sceneExtraA.length; i++)
            {
                sceneExtraA[i] = null;
            }
        }
        if (sceneExtraB != null)
        {
            for (int i = 0; i < sceneExtraB.length; i++)
            {
                sceneExtraB[i] = null;
            }
        }
        if (enemyAttackFrames != null)
        {
            for (int i = 0; i < enemyAttackFrames.length; i++)
            {
                enemyAttackFrames[i] = null;
            }
        }
        if (enemyData != null)
        {
            for (int i = 0; i < enemyData.length; i++)
            {
                enemyData[i] = null;
            }
        }
        if (enemyBodyFrames != null)
        {
            for (int i = 0; i < enemyBodyFrames.length; i++)
            {
                enemyBodyFrames[i] = null;
            }
        }
        if (enemyMoveFrames != null)
        {
            for (int i = 0; i < enemyMoveFrames.length; i++)
            {
                enemyMoveFrames[i] = null;
            }
        }
        if (enemyDeathFrames != null)
        {
            for (int i = 0; i < enemyDeathFrames.length; i++)
            {
                enemyDeathFrames[i] = null;
            }
        }
        if (trapInfoData != null)
        {
            for (int i = 0; i < trapInfoData.length; i++)
            {
                trapInfoData[i] = null;
            }
        }
        trapData = null;
        trapInfoIndices = null;
        otherValues = null;
        playerImageIds = null;
        enemyImageIds = null;
        trapImageIds = null;
        itemData = null;
        itemFlags = null;
        needShorts = null;
        needStrings = null;
        skillData = null;
        if (needShortLists != null)
        {
            for (int i = 0; i < needShortLists.length; i++)
            {
                needShortLists[i] = null;
            }
        }
        needShortsB = null;
        if (needShortCubes != null)
        {
            for (int i = 0; i < needShortCubes.length; i++)
            {
                needShortCubes[i] = null;
            }
        }
        if (needShortListsB != null)
        {
            for (int i = 0; i < needShortListsB.length; i++)
            {
                needShortListsB[i] = null;
            }
        }
        if (needByteLists != null)
        {
            for (int i = 0; i < needByteLists.length; i++)
            {
                needByteLists[i] = null;
            }
        }
        needBytesA = null;
        needBytesB = null;
        needShortsC = null;
        needShortsD = null;
        if (needByteRows != null)
        {
            for (int i = 0; i < needByteRows.length; i++)
            {
                needByteRows[i] = null;
            }
        }
        if (needByteRowsB != null)
        {
            for (int i = 0; i < needByteRowsB.length; i++)
            {
                needByteRowsB[i] = null;
            }
        }
        if (needShortRows != null)
        {
            for (int i = 0; i < needShortRows.length; i++)
            {
                needShortRows[i] = null;
            }
        }
        if (needByteCubes != null)
        {
            for (int i = 0; i < needByteCubes.length; i++)
            {
                needByteCubes[i] = null;
            }
        }
        if (needByteCubesB != null)
        {
            for (int i = 0; i < needByteCubesB.length; i++)
            {
                needByteCubesB[i] = null;
            }
        }
        if (needByteRowsC != null)
        {
            for (int i = 0; i < needByteRowsC.length; i++)
            {
                needByteRowsC[i] = null;
            }
        }
        if (needShortRowsB != null)
        {
            for (int i = 0; i < needShortRowsB.length; i++)
            {
                needShortRowsB[i] = null;
            }
        }
        // Inner frame rows of each NPC slot are nulled; the slot arrays themselves stay.
        if (npcFrames != null)
        {
            for (int i = 0; i < npcFrames.length; i++)
            {
                if (npcFrames[i] != null)
                {
                    for (int j = 0; j < npcFrames[i].length; j++)
                    {
                        npcFrames[i][j] = null;
                    }
                }
            }
        }
        if (npcData != null)
        {
            for (int i = 0; i < npcData.length; i++)
            {
                npcData[i] = null;
            }
        }
        // Collects, then sleeps 60 ms; an interrupt ends the pause early and its stack trace is
        // printed.
        System.gc();
        try
        {
            Thread.sleep(60L);
            return;
        }
        catch (InterruptedException ex)
        {
            InterruptedException error = ex;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Creates each buffer only when absent, so repeated calls keep the existing images and their
     * Graphics.
     */
    public static final void initBufferImages()
    {
        if (GameLoader.bufferImage == null)
        {
            GameLoader.bufferGraphics = (GameLoader.bufferImage = Image.createImage(240, 320)).getGraphics();
        }
        if (GameLoader.secondBufferImage == null)
        {
            GameLoader.secondBufferGraphics = (GameLoader.secondBufferImage = Image.createImage(120, 320)).getGraphics();
        }
    }

    /**
     * Loads "/<name>.png" from the application's resources; on failure it prints the name and
     * returns null, so callers that use the result at once need the resource present.
     */
    public static final Image loadImage(String name)
    {
        try
        {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer(String.valueOf(name)).append("createImage ").append(ex).toString());
            return null;
        }
    }

    /**
     * Loads "/<index>.mid" as a looping MIDI player. step records how far setup got and is printed
     * with the path on failure. The previous backMusic is not closed here; run closes it before
     * loading.
     */
    public final void loadBackMusic(int index)
    {
        String path = new StringBuffer("/").append(String.valueOf(index)).append(".mid").toString();
        int step = 0;
        try
        {
            this.backMusicStream = this.getClass().getResourceAsStream(path);
            step = 1;
            backMusic = Manager.createPlayer(this.backMusicStream, "audio/midi");
            step = 2;
            // A loop count of -1 repeats without end. realize and prefetch acquire resources
            // before playback, and the volume is then set from GameCanvas.difficulty.
            backMusic.setLoopCount(-1);
            step = 3;
            backMusic.realize();
            backMusic.prefetch();
            setMusicVolume(GameCanvas.difficulty, backMusic);
            return;
        }
        catch (Exception ex)
        {
            new StringBuffer("bd: ").append(path).append(step).append(ex).toString();
            System.out.println(new StringBuffer("backMusicLoad: ").append(path).append(step).append(ex).toString());
            return;
        }
    }

    /**
     * Same setup as loadBackMusic for the fixed file "/5.mid", with step in the failure message.
     */
    public final void loadFightMusic()
    {
        int step = 0;
        try
        {
            this.fightMusicStream = this.getClass().getResourceAsStream("/5.mid");
            step = 1;
            fightMusic = Manager.createPlayer(this.fightMusicStream, "audio/midi");
            step = 2;
            fightMusic.setLoopCount(-1);
            fightMusic.realize();
            step = 3;
            fightMusic.prefetch();
            setMusicVolume(GameCanvas.difficulty, fightMusic);
            return;
        }
        catch (Exception ex)
        {
            new StringBuffer("fd: ").append(step).toString();
            new StringBuffer().append(ex).toString();
            System.out.println(new StringBuffer("fightMusicLoad: ").append(step).append(ex).toString());
            return;
        }
    }

    /**
     * Ignores a null player; stop then start leaves the player started, and any failure is
     * printed.
     */
    public static void playMusic(Player player)
    {
        try
        {
            if (player == null)
            {
                return;
            }
            player.stop();
            player.start();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("musicPlay: ").append(ex).toString());
            return;
        }
    }

    /**
     * 400 is Player.STARTED, so only a running player is stopped; null or idle players are
     * ignored.
     */
    public static void stopMusic(Player player)
    {
        try
        {
            if (player == null || player.getState() != 400)
            {
                return;
            }
            player.stop();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("musicStop: ").append(ex).toString());
            return;
        }
    }

    /**
     * Closing releases the player's resources. Setting the parameter to null changes only this
     * local copy; backMusic and fightMusic still refer to the closed player.
     */
    public static void closeMusic(Player player)
    {
        try
        {
            if (player == null)
            {
                return;
            }
            player.close();
            player = null;
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append(player).append("musicClose: ").append(ex).toString());
            return;
        }
    }

    /**
     * Closes both players; closeMusic already catches its own failures.
     */
    public final void closeAllMusic()
    {
        try
        {
            closeMusic(backMusic);
            closeMusic(fightMusic);
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("musicClose ").append(ex).toString());
            return;
        }
    }

    /**
     * Scales the byte by ten onto the 0 to 100 VolumeControl range, so 5 sets level 50. Players
     * without a volume control are left unchanged.
     */
    public static final void setMusicVolume(byte volume, Player player)
    {
        try
        {
            if (player == null || (GameLoader.volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl")) == null)
            {
                return;
            }
            GameLoader.volumeControl.setLevel(volume * 10);
            return;
        }
        catch (Exception ex)
        {
            new StringBuffer("music can't do").append(ex).toString();
            System.out.println(new StringBuffer("music can't do").append(ex).toString());
            return;
        }
    }

    /**
     * offsets holds {0, 0, -1, 1, -1, 1, 0, 0}; pass i draws at dx = offsets[i] and dy = offsets[i
     * + 4]. That gives copies one pixel up, down, left and right in the outline colour, with the
     * text drawn last on top. Mode 0 anchors at x, y with anchor 20 (TOP|LEFT). Any other mode
     * centres on x 120 with anchor 17 (TOP|HCENTER) and ignores x.
     */
    public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor, Font font, int mode)
    {
        byte[] offsets = new byte[8];
        offsets[2] = -1;
        offsets[3] = 1;
        offsets[4] = -1;
        offsets[5] = 1;
        byte[] offsetsCopy = offsets;
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        if (mode == 0)
        {
            for (int i = 0; i < 4; i++)
            {
                graphics.drawString(text, x + offsetsCopy[i], y + offsetsCopy[i + 4], 20);
            }
            graphics.setColor(textColor);
            graphics.drawString(text, x, y, 20);
            return;
        }
        for (int i = 0; i < 4; i++)
        {
            graphics.drawString(text, 120 + offsetsCopy[i], y + offsetsCopy[i + 4], 17);
        }
        graphics.setColor(textColor);
        graphics.drawString(text, 120, y, 17);
    }

    /**
     * Draws the text centred on x 120 at y with GameData.font, after resetting the clip to the
     * full 240 by 320 area.
     */
    public static final void drawTitleText(Graphics graphics, String text, int color, int x, int y, int unused)
    {
        graphics.setColor(color);
        graphics.setFont(GameData.font);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(text, 120, y, 17);
    }

    /**
     * Resets the clip to the full 240 by 320 area so earlier clipped draws do not limit the fill.
     */
    public static final void fillScreen(Graphics graphics, int color)
    {
        graphics.setColor(color);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Returns a new zero-filled array of size ints.
     */
    public static int[] newIntBuffer(int[] template, int size)
    {
        int[] buffer;
        return buffer = new int[size];
    }

    /**
     * getRGB needs buffer to hold at least width times height ints, laid out row by row with a
     * stride of width. dest.length pixels are then copied and ANDed with mask, so dest must be no
     * longer than buffer; a mask of 0xFFFFFF keeps RGB and clears alpha.
     */
    public static void copyPixelRows(int[] buffer, int[] dest, Image image, int x, int y, int width, int height, int mask)
    {
        image.getRGB(buffer, 0, width, x, y, width, height);
        System.arraycopy(buffer, 0, dest, 0, dest.length);
        for (int i = 0; i < dest.length; i++)
        {
            dest[i] &= mask;
        }
    }

    /**
     * Replaces each pixel's alpha byte in place, then draws with alpha processing on. For example,
     * alpha 128 turns 0xFF123456 into 0x80123456. The caller's array keeps the new alpha
     * afterwards.
     */
    public static final void drawTintedPixels(Graphics graphics, int[] pixels, int alpha, int x, int y, int width, int height)
    {
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = alpha << 24 | pixels[i] & 0xffffff;
        }
        graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    /**
     * Picks entry frameSets[group][frame mod its length] and reads six shorts from coords[group]
     * at six times that entry, as screen x, screen y, source x, source y, width and height. With a
     * set of length 4 and frame 9, the entry is frameSets[group][1]; if that holds 2,
     * coords[group][12..17] are used.
     */
    public static final void drawSpriteFrame(Graphics graphics, byte group, int frame, short[][] coords, byte[][] frameSets, Image image, int unused)
    {
        int[] is = new int[6];
        byte index = frameSets[group][frame % frameSets[group].length];
        for (int k = 0; k < is.length; k++)
        {
            is[k] = coords[group][index * 6 + k];
        }
        drawClippedImage(graphics, is[0], is[1], is[2], is[3], is[4], is[5], image);
    }

    /**
     * Clips to the destination rectangle, then draws the whole image shifted so source point
     * (offsetX, offsetY) lands at (x, y). For example, x 10, y 20 and offset (30, 0) draw the
     * image at (-20, 20), showing source columns from 30 on.
     */
    public static final void drawClippedImage(Graphics graphics, int x, int y, int offsetX, int offsetY, int width, int height, Image image)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
    }

    /**
     * Tiles are 24 by 24, counted left to right and then downward. A 96-pixel-wide sheet has 4
     * columns, so index 6 is column 2, row 1, source (48, 24).
     */
    public static final void drawTile24(Graphics graphics, int x, int y, int unusedA, int unusedB, int index, Image image)
    {
        int columns = image.getWidth() / 24;
        graphics.setClip(x, y, 24, 24);
        graphics.drawImage(image, x - index % columns * 24, y - index / columns * 24, 20);
    }

    /**
     * Unlike drawClippedImage this copies only the source region, with transform taking the Sprite
     * TRANS_ constants.
     */
    public static final void drawRegionClipped(Graphics graphics, int x, int y, int srcX, int srcY, int width, int height, int transform, Image image)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    }

    /**
     * Same tile arithmetic as drawTile24, drawn with transform 2, Sprite.TRANS_MIRROR, so the tile
     * appears flipped left to right.
     */
    public static final void drawTile24Region(Graphics graphics, int x, int y, int unusedA, int unusedB, int index, Image image)
    {
        int columns = image.getWidth() / 24;
        int srcX = index % columns * 24;
        int srcY = index / columns * 24;
        graphics.setClip(x, y, 24, 24);
        graphics.drawRegion(image, srcX, srcY, 24, 24, 2, x, y, 20);
    }

    /**
     * actorFrames[actor][frame] holds four bytes: the actorData row, a clip entry in that row, and
     * x and y offsets. Entry e reads shorts 4e to 4e+3 as source x, source y, width and height, so
     * entry 3 uses shorts 12 to 15. The sheet is playerImages[actor], placed at
     * GameCanvas.relativeX and relativeY of the position plus the offsets.
     */
    public static final void drawActorFrame(Graphics graphics, int actor, int frame, int x, int y)
    {
        byte part = GameLoader.actorFrames[actor][frame][0];
        short s1 = GameLoader.actorData[part][GameLoader.actorFrames[actor][frame][1] << 2];
        short s2 = GameLoader.actorData[part][(GameLoader.actorFrames[actor][frame][1] << 2) + 1];
        short s3 = GameLoader.actorData[part][(GameLoader.actorFrames[actor][frame][1] << 2) + 2];
        short s4 = GameLoader.actorData[part][(GameLoader.actorFrames[actor][frame][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.relativeX(x) + GameLoader.actorFrames[actor][frame][2], GameCanvas.relativeY(y) + GameLoader.actorFrames[actor][frame][3], s1, s2, s3, s4, GameLoader.playerImages[actor]);
    }

    /**
     * A code of -1 or less from GameCanvas.resolveCode draws nothing. Otherwise weaponFrameData
     * entry code × 4 gives the source rectangle in the weapons sheet, placed at the point from
     * computeSpriteOffset; failures are printed.
     */
    public static final void drawWeaponFrame(Graphics graphics, int actor, int direction, int frame, int offsetX, int offsetY)
    {
        Object unused = null;
        try
        {
            int[] pos = GameCanvas.computeSpriteOffset(actor, direction, frame, offsetX, offsetY);
            byte weapon;
            if ((weapon = GameCanvas.resolveCode(actor, direction, frame)) <= -1)
            {
                return;
            }
            short s1 = GameLoader.weaponFrameData[weapon << 2];
            short s2 = GameLoader.weaponFrameData[(weapon << 2) + 1];
            short s3 = GameLoader.weaponFrameData[(weapon << 2) + 2];
            short s4 = GameLoader.weaponFrameData[(weapon << 2) + 3];
            drawClippedImage(graphics, pos[0], pos[1], s1, s2, s3, s4, GameLoader.weaponImage);
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("weaponDraw: ").append(ex).toString());
            return;
        }
    }

    /**
     * Pet frame index selects a petFrameTable row. Byte 1 of the row times four indexes
     * stateShortTable for the source rectangle, and bytes 2 and 3 offset the screen position.
     * Index 4, for example, reads stateShortTable[16..19].
     */
    public static final void drawPetFrame(Graphics graphics, int index, int x, int y)
    {
        short s1 = GameLoader.stateShortTable[GameLoader.petFrameTable[index][1] << 2];
        short s2 = GameLoader.stateShortTable[(GameLoader.petFrameTable[index][1] << 2) + 1];
        short s3 = GameLoader.stateShortTable[(GameLoader.petFrameTable[index][1] << 2) + 2];
        short s4 = GameLoader.stateShortTable[(GameLoader.petFrameTable[index][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.relativeX(x) + GameLoader.petFrameTable[index][2], GameCanvas.relativeY(y) + GameLoader.petFrameTable[index][3], s1, s2, s3, s4, GameLoader.petImage);
    }

    /**
     * npcFrames[npc][group] is a flat list of four-byte records, length / 4 of them, drawn in
     * order so later records overlap earlier ones. In each record byte 1 is a clip entry in
     * npcData[npc], bytes 2 and 3 are offsets and byte 0 is not read. A 12-byte list draws three
     * pieces from playerImages[imageIndex].
     */
    public static final void drawNpcFrames(Graphics graphics, int npc, int group, int x, int y, int imageIndex)
    {
        for (int i = 0; i < GameLoader.npcFrames[npc][group].length >> 2; i++)
        {
            short s1 = GameLoader.npcData[npc][GameLoader.npcFrames[npc][group][(i << 2) + 1] << 2];
            short s2 = GameLoader.npcData[npc][(GameLoader.npcFrames[npc][group][(i << 2) + 1] << 2) + 1];
            short s3 = GameLoader.npcData[npc][(GameLoader.npcFrames[npc][group][(i << 2) + 1] << 2) + 2];
            short s4 = GameLoader.npcData[npc][(GameLoader.npcFrames[npc][group][(i << 2) + 1] << 2) + 3];
            drawClippedImage(graphics, GameCanvas.relativeX(x) + GameLoader.npcFrames[npc][group][(i << 2) + 2], GameCanvas.relativeY(y) + GameLoader.npcFrames[npc][group][(i << 2) + 3], s1, s2, s3, s4, GameLoader.playerImages[imageIndex]);
        }
    }

    /**
     * Same record walk as drawNpcFrames, using enemyBodyFrames for the records and enemyData for
     * the clip rectangles.
     */
    public static final void drawEnemyFrames(Graphics graphics, int enemy, int group, int x, int y, int imageIndex)
    {
        for (int i = 0; i < GameLoader.enemyBodyFrames[enemy][group].length >> 2; i++)
        {
            short s1 = GameLoader.enemyData[enemy][GameLoader.enemyBodyFrames[enemy][group][(i << 2) + 1] << 2];
            short s2 = GameLoader.enemyData[enemy][(GameLoader.enemyBodyFrames[enemy][group][(i << 2) + 1] << 2) + 1];
            short s3 = GameLoader.enemyData[enemy][(GameLoader.enemyBodyFrames[enemy][group][(i << 2) + 1] << 2) + 2];
            short s4 = GameLoader.enemyData[enemy][(GameLoader.enemyBodyFrames[enemy][group][(i << 2) + 1] << 2) + 3];
            drawClippedImage(graphics, GameCanvas.relativeX(x) + GameLoader.enemyBodyFrames[enemy][group][(i << 2) + 2], GameCanvas.relativeY(y) + GameLoader.enemyBodyFrames[enemy][group][(i << 2) + 3], s1, s2, s3, s4, GameLoader.playerImages[imageIndex]);
        }
    }

    /**
     * needByteCubes[group][frame] gives a clip entry (byte 1) into needShortRows[group] and x, y
     * offsets (bytes 2, 3); the caller passes the sheet.
     */
    public static final void drawEffectFrame(Graphics graphics, int group, int frame, int x, int y, Image image)
    {
        short s1 = GameLoader.needShortRows[group][GameLoader.needByteCubes[group][frame][1] << 2];
        short s2 = GameLoader.needShortRows[group][(GameLoader.needByteCubes[group][frame][1] << 2) + 1];
        short s3 = GameLoader.needShortRows[group][(GameLoader.needByteCubes[group][frame][1] << 2) + 2];
        short s4 = GameLoader.needShortRows[group][(GameLoader.needByteCubes[group][frame][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.relativeX(x) + GameLoader.needByteCubes[group][frame][2], GameCanvas.relativeY(y) + GameLoader.needByteCubes[group][frame][3], s1, s2, s3, s4, image);
    }

    /**
     * Each entry of frameData is four bytes used directly as source x, source y, width and height,
     * so the values are limited to -128..127 and entry n starts at byte 4n.
     */
    public static final void drawByteFrame(Graphics graphics, int index, int x, int y, byte[] frameData, Image image)
    {
        byte b1 = frameData[index << 2];
        byte b2 = frameData[(index << 2) + 1];
        byte b3 = frameData[(index << 2) + 2];
        byte b4 = frameData[(index << 2) + 3];
        drawClippedImage(graphics, GameCanvas.relativeX(x), GameCanvas.relativeY(y), b1, b2, b3, b4, image);
    }

    /**
     * Integer distance, truncated: (3, 4) gives 5 and (1, 1) gives 1. Components must stay small
     * enough for dx² + dy² to fit an int, about 32767 each.
     */
    public static final int distance(int dx, int dy)
    {
        int result;
        return result = (int)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Splits on '|'. Pieces between adjacent bars are kept as empty strings, but a trailing bar
     * adds no empty piece: "a||b" gives a, empty, b; "a|b|" gives a, b; and "" gives an empty
     * array.
     */
    public static final String[] splitString(String text)
    {
        Vector vector = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '|')
            {
                vector.addElement(text.substring(start, i));
                start = i + 1;
            }
        }
        if (start < text.length())
        {
            vector.addElement(text.substring(start));
        }
        String[] parts = new String[vector.size()];
        vector.copyInto(parts);
        return parts;
    }

    /**
     * Each decimal digit of value is parsed on its own, so value must not be negative; a minus
     * sign makes parseInt throw. Glyphs are 5 by 8 at source (digit × 6, frame × 9), advancing 6
     * pixels. Align 0 right-aligns with the last digit at x, so 305 at x 100 puts 5 at 100, 0 at
     * 94 and 3 at 88. Align 1 starts the first digit at x, and any other align draws nothing.
     */
    public static final void drawNumber(Graphics graphics, long value, int x, int y, int align, int frame)
    {
        long copy = value;
        String text;
        int length;
        byte[] digits = new byte[length = (text = String.valueOf(value)).length()];
        for (int i = 0; i < length; i++)
        {
            digits[i] = (byte)Integer.parseInt(text.substring(i, i + 1));
        }
        byte[] digitList = digits;
        switch (align)
        {
            case 0:
                {
                    int rowY = frame * 9;
                    for (int i = digitList.length - 1; i >= 0; i--)
                    {
                        int sx = digitList[i] * 6;
                        drawClippedImage(graphics, x - (digitList.length - 1 - i) * 6, y, sx, rowY, 5, 8, GameLoader.numberImage);
                    }
                    return;
                }
            case 1:
                {
                    int rowY = frame * 9;
                    for (int i = 0; i < digitList.length; i++)
                    {
                        drawClippedImage(graphics, x + i * 6, y, digitList[i] * 6, rowY, 5, 8, GameLoader.numberImage);
                    }
                    break;
                }
        }
    }

    /**
     * Frees the slot and collects before reading "/effectImage/e<index>", so old and new sheets
     * are not held together. A failed load leaves the slot null because loadDataImage returns
     * null.
     */
    public final void loadEffectImage(int index)
    {
        try
        {
            GameLoader.effectIndex = index;
            GameLoader.uiImages[index] = null;
            System.gc();
            GameLoader.uiImages[index] = loadDataImage("effectImage", "e", index);
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("effectImageRead: ").append(ex).toString());
            return;
        }
    }

    /**
     * Accepts "playerImage", "mapImage" and "trapImage"; any other name does nothing. Needs the id
     * lists from readOtherData.
     */
    private void loadSpecialImages(String name)
    {
        try
        {
            if (name.equals("playerImage"))
            {
                for (int i = 0; i < GameLoader.playerImageIds.length; i++)
                {
                    GameLoader.playerImages[i] = loadDataImage(name, "a", GameLoader.playerImageIds[i]);
                }
                return;
            }
            if (name.equals("mapImage"))
            {
                GameLoader.mapImage = loadDataImage(name, "m", GameLoader.otherValues[5]);
                return;
            }
            if (name.equals("trapImage"))
            {
                // trapImageIds must be in ascending order with ids 0 to 9; the loop walks j upward
                // and loads an id only when j reaches it. For {2, 5}, "/trapImage/t2" goes to
                // trapImages[0] and t5 to trapImages[1], then it returns. trapImages has three
                // slots, so at most three ids.
                int i = 0;
                for (int j = 0; j < 10; j++)
                {
                    if (j == GameLoader.trapImageIds[i])
                    {
                        GameLoader.trapImages[i] = loadDataImage(name, "t", GameLoader.trapImageIds[i]);
                        i++;
                        if (i >= GameLoader.trapImageIds.length)
                        {
                            return;
                        }
                    }
                }
                return;
            }
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("playerImageRead: ").append(name).append(" ").append(ex).toString());
            return;
        }
    }

    /**
     * Reads "/<dir>/<prefix><index>" to its end, whatever available() reports, and decodes it
     * as an image. For example, ("effectImage", "e", 14) reads "/effectImage/e14". Returns null if
     * the resource is missing or cannot be decoded.
     */
    public final Image loadDataImage(String dir, String prefix, int index)
    {
        try
        {
            // The stream is read in 1 KB chunks into memory until end of stream, because
            // createImage decodes only a complete byte array.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/").append(dir).append("/").append(prefix).append(index).toString()));
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1)
            {
                byteStream.write(buffer, 0, read);
            }
            byte[] bytes = byteStream.toByteArray();
            Image image = Image.createImage(bytes, 0, bytes.length);
            stream.close();
            System.gc();
            return image;
        }
        catch (Exception ex)
        {
            new StringBuffer("imageDataRead: ").append(dir).append(" ").append(ex).toString();
            System.out.println(new StringBuffer("imageDataRead: ").append(ex).toString());
            return null;
        }
    }

    private final void readSceneData(int level)
    {
        int skipped = 0;
        int skipped2 = 0;
        try
        {
            DataInputStream stream;
            (stream = new DataInputStream(this.getClass().getResourceAsStream("/scene"))).skip(GameLoader.sceneOffsets[level]);
            byte blockCount;
            GameLoader.sceneBlocks = new short[blockCount = stream.readByte()][];
            GameLoader.sceneBlockFlags = new byte[blockCount][];
            for (int i = 0; i < blockCount; i++)
            {
                short len = stream.readShort();
                GameLoader.sceneBlocks[i] = new short[len];
                GameLoader.sceneBlockFlags[i] = new byte[len];
                for (int j = 0; j < len; j++)
                {
                    GameLoader.sceneBlocks[i][j] = stream.readShort();
                    GameLoader.sceneBlockFlags[i][j] = stream.readByte();
                }
            }
            // Each optional section is a short count followed by length-prefixed lists of shorts.
            // For level 0 both flags are 0, so both sections are read; for level 2 both are -1, so
            // the record ends after the blocks.
            if (GameLoader.sceneHasExtra[level << 1] != -1)
            {
                short extraCount;
                GameLoader.sceneExtraA = new short[extraCount = stream.readShort()][];
                for (int i = 0; i < extraCount; i++)
                {
                    short len = stream.readShort();
                    GameLoader.sceneExtraA[i] = new short[len];
                    for (int j = 0; j < len; j++)
                    {
                        GameLoader.sceneExtraA[i][j] = stream.readShort();
                    }
                }
            }
            if (GameLoader.sceneHasExtra[(level << 1) + 1] != -1)
            {
                short extraCount;
                GameLoader.sceneExtraB = new short[extraCount = stream.readShort()][];
                for (int i = 0; i < extraCount; i++)
                {
                    short len = stream.readShort();
                    GameLoader.sceneExtraB[i] = new short[len];
                    for (int j = 0; j < len; j++)
                    {
                        GameLoader.sceneExtraB[i][j] = stream.readShort();
                    }
                }
            }
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("readMap: ").append(ex).toString());
            return;
        }
    }

    /**
     * "/actor" layout per actor: a short-prefixed list of shorts, a short count of four-byte
     * frames, then byte-counted sub-frame rows and move rows, each row prefixed by its byte
     * length. A final byte-counted group of extra row sets follows. Counts stored as bytes are
     * signed, so a value above 127 reads as negative and the allocation throws.
     */
    private final void readActorData()
    {
        int skipped = 0;
        int skipped2 = 0;
        try
        {
            DataInputStream stream;
            byte actorCount;
            GameLoader.actorData = new short[actorCount = (stream = new DataInputStream(this.getClass().getResourceAsStream("/actor"))).readByte()][];
            GameLoader.actorFrames = new byte[actorCount][][];
            GameLoader.actorSubFrames = new byte[actorCount][][];
            GameLoader.actorMoves = new byte[actorCount][][];
            for (int i = 0; i < actorCount; i++)
            {
                short dataLen = stream.readShort();
                GameLoader.actorData[i] = new short[dataLen];
                for (int j = 0; j < dataLen; j++)
                {
                    GameLoader.actorData[i][j] = stream.readShort();
                }
                short frameCount = stream.readShort();
                GameLoader.actorFrames[i] = new byte[frameCount][4];
                for (int j = 0; j < frameCount; j++)
                {
                    stream.read(GameLoader.actorFrames[i][j]);
                }
                byte subSetCount = stream.readByte();
                GameLoader.actorSubFrames[i] = new byte[subSetCount][];
                for (int j = 0; j < subSetCount; j++)
                {
                    byte subLen = stream.readByte();
                    GameLoader.actorSubFrames[i][j] = new byte[subLen];
                    stream.read(GameLoader.actorSubFrames[i][j]);
                }
                byte moveCount = stream.readByte();
                GameLoader.actorMoves[i] = new byte[moveCount][];
                for (int j = 0; j < moveCount; j++)
                {
                    byte moveLen = stream.readByte();
                    GameLoader.actorMoves[i][j] = new byte[moveLen];
                    stream.read(GameLoader.actorMoves[i][j]);
                }
            }
            byte extraCount;
            GameLoader.actorExtra = new byte[extraCount = stream.readByte()][][];
            for (int i = 0; i < extraCount; i++)
            {
                byte subCount = stream.readByte();
                GameLoader.actorExtra[i] = new byte[subCount][];
                for (int j = 0; j < subCount; j++)
                {
                    byte extraLen = stream.readByte();
                    GameLoader.actorExtra[i][j] = new byte[extraLen];
                    stream.read(GameLoader.actorExtra[i][j]);
                }
            }
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("readActorData: ").append(ex).toString());
            return;
        }
    }

    /**
     * Walks every enemy record in "/enemy". A used enemy gets its data, body, move and death rows,
     * then four attack sets stored at 4i to 4i+3; an unused one is skipped by enemySkipSizes[i].
     * The file's enemy count must not exceed enemyImageIds or the eight skip sizes. stage is
     * printed on failure to show whether the count was reached.
     */
    private void readEnemyData()
    {
        int skipped = 0;
        int skipped2 = 0;
        int stage = 0;
        try
        {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/enemy"));
            stage = 1;
            byte enemyCount = stream.readByte();
            stage = 2;
            GameLoader.enemyData = new short[enemyCount][];
            GameLoader.enemyBodyFrames = new byte[enemyCount][][];
            GameLoader.enemyMoveFrames = new byte[enemyCount][][];
            GameLoader.enemyDeathFrames = new byte[enemyCount][][];
            GameLoader.enemyAttackFrames = new byte[enemyCount << 2][][];
            for (int i = 0; i < enemyCount; i++)
            {
                if (GameLoader.enemyImageIds[i] != -1)
                {
                    short dataLen = stream.readShort();
                    GameLoader.enemyData[i] = new short[dataLen];
                    for (int j = 0; j < dataLen; j++)
                    {
                        GameLoader.enemyData[i][j] = stream.readShort();
                    }
                    short bodyCount = stream.readShort();
                    GameLoader.enemyBodyFrames[i] = new byte[bodyCount][];
                    for (int j = 0; j < bodyCount; j++)
                    {
                        byte bodyLen = stream.readByte();
                        GameLoader.enemyBodyFrames[i][j] = new byte[bodyLen];
                        stream.read(GameLoader.enemyBodyFrames[i][j]);
                    }
                    byte moveCount = stream.readByte();
                    GameLoader.enemyMoveFrames[i] = new byte[moveCount][];
                    for (int j = 0; j < moveCount; j++)
                    {
                        byte moveLen = stream.readByte();
                        GameLoader.enemyMoveFrames[i][j] = new byte[moveLen];
                        stream.read(GameLoader.enemyMoveFrames[i][j]);
                    }
                    byte deathCount = stream.readByte();
                    GameLoader.enemyDeathFrames[i] = new byte[deathCount][];
                    for (int j = 0; j < deathCount; j++)
                    {
                        byte deathLen = stream.readByte();
                        GameLoader.enemyDeathFrames[i][j] = new byte[deathLen];
                        stream.read(GameLoader.enemyDeathFrames[i][j]);
                    }
                    for (int j = 0; j < 4; j++)
                    {
                        byte attackCount = stream.readByte();
                        GameLoader.enemyAttackFrames[(i << 2) + j] = new byte[attackCount][];
                        for (int k = 0; k < attackCount; k++)
                        {
                            byte attackLen = stream.readByte();
                            GameLoader.enemyAttackFrames[(i << 2) + j][k] = new byte[attackLen];
                            stream.read(GameLoader.enemyAttackFrames[(i << 2) + j][k]);
                        }
                    }
                }
                else
                {
                    stream.skip(GameLoader.enemySkipSizes[i]);
                }
            }
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("readEnemyData: ").append(ex).append(" ").append(stage).toString());
            return;
        }
    }

    /**
     * "trap" reads the level's record at trapOffsets[level], a short count followed by shorts.
     */
    private final void readTrapData(int level, String name)
    {
        try
        {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/").append(name).toString()));
            if (name.equals("trap"))
            {
                stream.skip(GameLoader.trapOffsets[level]);
                short trapCount;
                GameLoader.trapData = new short[trapCount = stream.readShort()];
                for (int i = 0; i < trapCount; i++)
                {
                    GameLoader.trapData[i] = stream.readShort();
                }
            }
            else if (name.equals("trapInfo"))
            {
                // Walks the six "/trapInfo" records in order; trapInfoIndices must be non-empty,
                // ascending and below 6. Indices {1, 3}, for example, skip 514 bytes, read record
                // 1 into row 0, skip record 2's 18 bytes, read record 3 into row 1 and stop.
                // Wanted indices not reached by the walk leave their rows null.
                GameLoader.trapInfoData = new short[GameLoader.trapInfoIndices.length][];
                int k = 0;
                for (int i = 0; i < GameLoader.trapInfoSkipSizes.length; i++)
                {
                    if (i == GameLoader.trapInfoIndices[k])
                    {
                        short infoLen = stream.readShort();
                        GameLoader.trapInfoData[k] = new short[infoLen];
                        for (int j = 0; j < infoLen; j++)
                        {
                            GameLoader.trapInfoData[k][j] = stream.readShort();
                        }
                        k++;
                        if (k >= GameLoader.trapInfoIndices.length)
                        {
                            break;
                        }
                    }
                    else
                    {
                        stream.skip(GameLoader.trapInfoSkipSizes[i]);
                    }
                }
            }
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            new StringBuffer("tr_read: ").append(name).append(ex).toString();
            System.out.println(new StringBuffer("trapDataRead: ").append(name).append(" ").append(ex).toString());
            return;
        }
    }

    /**
     * The level's record starts at otherSkipOffsets[level] and holds, in order, otherValues, the
     * four id lists, itemData, itemFlags, skillData, extraShorts and trapInfoIndices. Each is
     * prefixed by its count, a byte except for extraShorts, which uses a short.
     */
    private final void readOtherData(int level)
    {
        try
        {
            DataInputStream stream;
            (stream = new DataInputStream(this.getClass().getResourceAsStream("/other"))).skip(GameLoader.otherSkipOffsets[level]);
            byte valueCount;
            GameLoader.otherValues = new short[valueCount = stream.readByte()];
            for (int i = 0; i < valueCount; i++)
            {
                GameLoader.otherValues[i] = stream.readShort();
            }
            byte playerCount;
            GameLoader.playerImageIds = new byte[playerCount = stream.readByte()];
            stream.read(GameLoader.playerImageIds);
            byte enemyCount;
            GameLoader.enemyImageIds = new byte[enemyCount = stream.readByte()];
            stream.read(GameLoader.enemyImageIds);
            byte npcCount;
            GameLoader.npcFlags = new byte[npcCount = stream.readByte()];
            stream.read(GameLoader.npcFlags);
            byte trapCount;
            GameLoader.trapImageIds = new byte[trapCount = stream.readByte()];
            stream.read(GameLoader.trapImageIds);
            byte itemCount;
            GameLoader.itemData = new short[itemCount = stream.readByte()];
            for (int i = 0; i < itemCount; i++)
            {
                GameLoader.itemData[i] = stream.readShort();
            }
            byte itemFlagCount;
            GameLoader.itemFlags = new byte[itemFlagCount = stream.readByte()];
            stream.read(GameLoader.itemFlags);
            byte skillCount;
            GameLoader.skillData = new short[skillCount = stream.readByte()];
            for (int i = 0; i < skillCount; i++)
            {
                GameLoader.skillData[i] = stream.readShort();
            }
            short extraCount;
            GameLoader.extraShorts = new short[extraCount = stream.readShort()];
            for (int i = 0; i < extraCount; i++)
            {
                GameLoader.extraShorts[i] = stream.readShort();
            }
            byte trapInfoCount;
            GameLoader.trapInfoIndices = new byte[trapInfoCount = stream.readByte()];
            stream.read(GameLoader.trapInfoIndices);
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("otherDataRead: ").append(ex).toString());
            return;
        }
    }

    /**
     * Reads "/needInfo" from the start in the declared order. Count widths differ per section, a
     * short for needShorts, needStrings, needShortLists, needShortsB, needShortsC and needShortsD
     * and a byte for the rest, so writer and reader must agree on each. Strings are in DataInput's
     * modified UTF-8 form.
     */
    private void readNeedData()
    {
        try
        {
            DataInputStream stream;
            short shortCount;
            GameLoader.needShorts = new short[shortCount = (stream = new DataInputStream(this.getClass().getResourceAsStream("/needInfo"))).readShort()];
            for (int i = 0; i < shortCount; i++)
            {
                GameLoader.needShorts[i] = stream.readShort();
            }
            short stringCount;
            GameLoader.needStrings = new String[stringCount = stream.readShort()];
            for (int i = 0; i < stringCount; i++)
            {
                GameLoader.needStrings[i] = stream.readUTF();
            }
            short listCount;
            GameLoader.needShortLists = new short[listCount = stream.readShort()][];
            for (int i = 0; i < listCount; i++)
            {
                byte listLen = stream.readByte();
                GameLoader.needShortLists[i] = new short[listLen];
                for (int j = 0; j < listLen; j++)
                {
                    GameLoader.needShortLists[i][j] = stream.readShort();
                }
            }
            short shortsBCount;
            GameLoader.needShortsB = new short[shortsBCount = stream.readShort()];
            for (int i = 0; i < shortsBCount; i++)
            {
                GameLoader.needShortsB[i] = stream.readShort();
            }
            byte byteListCount;
            GameLoader.needByteLists = new byte[byteListCount = stream.readByte()][];
            for (int i = 0; i < byteListCount; i++)
            {
                byte len = stream.readByte();
                GameLoader.needByteLists[i] = new byte[len];
                for (int j = 0; j < len; j++)
                {
                    GameLoader.needByteLists[i][j] = stream.readByte();
                }
            }
            byte shortListBCount;
            GameLoader.needShortListsB = new short[shortListBCount = stream.readByte()][];
            for (int i = 0; i < shortListBCount; i++)
            {
                short len = stream.readShort();
                GameLoader.needShortListsB[i] = new short[len];
                for (int j = 0; j < len; j++)
                {
                    GameLoader.needShortListsB[i][j] = stream.readShort();
                }
            }
            byte shortCubeCount;
            GameLoader.needShortCubes = new short[shortCubeCount = stream.readByte()][][];
            for (int i = 0; i < shortCubeCount; i++)
            {
                byte setCount = stream.readByte();
                GameLoader.needShortCubes[i] = new short[setCount][];
                for (int j = 0; j < setCount; j++)
                {
                    byte len = stream.readByte();
                    GameLoader.needShortCubes[i][j] = new short[len];
                    for (int k = 0; k < len; k++)
                    {
                        GameLoader.needShortCubes[i][j][k] = stream.readShort();
                    }
                }
            }
            byte bytesACount;
            GameLoader.needBytesA = new byte[bytesACount = stream.readByte()];
            stream.read(GameLoader.needBytesA);
            byte bytesBCount;
            GameLoader.needBytesB = new byte[bytesBCount = stream.readByte()];
            stream.read(GameLoader.needBytesB);
            short shortsCCount;
            GameLoader.needShortsC = new short[shortsCCount = stream.readShort()];
            for (int i = 0; i < shortsCCount; i++)
            {
                GameLoader.needShortsC[i] = stream.readShort();
            }
            short shortsDCount;
            GameLoader.needShortsD = new short[shortsDCount = stream.readShort()];
            for (int i = 0; i < shortsDCount; i++)
            {
                GameLoader.needShortsD[i] = stream.readShort();
            }
            byte byteRowCount;
            GameLoader.needByteRows = new byte[byteRowCount = stream.readByte()][];
            for (int i = 0; i < byteRowCount; i++)
            {
                byte len = stream.readByte();
                GameLoader.needByteRows[i] = new byte[len];
                stream.read(GameLoader.needByteRows[i]);
            }
            byte byteRowBCount;
            GameLoader.needByteRowsB = new byte[byteRowBCount = stream.readByte()][];
            for (int i = 0; i < byteRowBCount; i++)
            {
                byte len = stream.readByte();
                GameLoader.needByteRowsB[i] = new byte[len];
                stream.read(GameLoader.needByteRowsB[i]);
            }
            byte shortRowCount;
            GameLoader.needShortRows = new short[shortRowCount = stream.readByte()][];
            for (int i = 0; i < shortRowCount; i++)
            {
                byte len = stream.readByte();
                GameLoader.needShortRows[i] = new short[len];
                for (int j = 0; j < len; j++)
                {
                    GameLoader.needShortRows[i][j] = stream.readShort();
                }
            }
            byte byteCubeCount;
            GameLoader.needByteCubes = new byte[byteCubeCount = stream.readByte()][][];
            for (int i = 0; i < byteCubeCount; i++)
            {
                byte setCount = stream.readByte();
                GameLoader.needByteCubes[i] = new byte[setCount][];
                for (int j = 0; j < setCount; j++)
                {
                    byte len = stream.readByte();
                    GameLoader.needByteCubes[i][j] = new byte[len];
                    stream.read(GameLoader.needByteCubes[i][j]);
                }
            }
            byte byteCubeBCount;
            GameLoader.needByteCubesB = new byte[byteCubeBCount = stream.readByte()][][];
            for (int i = 0; i < byteCubeBCount; i++)
            {
                byte setCount = stream.readByte();
                GameLoader.needByteCubesB[i] = new byte[setCount][];
                for (int j = 0; j < setCount; j++)
                {
                    byte len = stream.readByte();
                    GameLoader.needByteCubesB[i][j] = new byte[len];
                    stream.read(GameLoader.needByteCubesB[i][j]);
                }
            }
            byte byteRowCCount;
            GameLoader.needByteRowsC = new byte[byteRowCCount = stream.readByte()][];
            for (int i = 0; i < byteRowCCount; i++)
            {
                byte len = stream.readByte();
                GameLoader.needByteRowsC[i] = new byte[len];
                stream.read(GameLoader.needByteRowsC[i]);
            }
            byte shortRowBCount;
            GameLoader.needShortRowsB = new short[shortRowBCount = stream.readByte()][];
            for (int i = 0; i < shortRowBCount; i++)
            {
                byte len = stream.readByte();
                GameLoader.needShortRowsB[i] = new short[len];
                for (int j = 0; j < len; j++)
                {
                    GameLoader.needShortRowsB[i][j] = stream.readShort();
                }
            }
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("needDataRead: ").append(ex).toString());
            return;
        }
    }

    /**
     * Walks up to npcFlags.length records of "/npc". A used NPC reads byte-counted frame rows and
     * then a short-counted list of shorts; an unused one is skipped by npcSkipSizes[i]. len is
     * declared outside the try so its last value appears in the failure message.
     */
    private final void readNpcData()
    {
        byte len = 0;
        try
        {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/npc"));
            for (int i = 0; i < GameLoader.npcFlags.length; i++)
            {
                if (GameLoader.npcFlags[i] != -1)
                {
                    byte frameSetCount = stream.readByte();
                    GameLoader.npcFrames[i] = new byte[frameSetCount][];
                    for (int j = 0; j < frameSetCount; j++)
                    {
                        len = stream.readByte();
                        GameLoader.npcFrames[i][j] = new byte[len];
                        stream.read(GameLoader.npcFrames[i][j]);
                    }
                    short dataLen = stream.readShort();
                    GameLoader.npcData[i] = new short[dataLen];
                    for (int j = 0; j < dataLen; j++)
                    {
                        GameLoader.npcData[i][j] = stream.readShort();
                    }
                }
                else
                {
                    stream.skip(GameLoader.npcSkipSizes[i]);
                }
            }
            stream.close();
            System.gc();
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer("npcDataRead: ").append(ex).append(len).toString());
            return;
        }
    }

    /**
     * Writes one record per slot, 0 to 3, as record slot + 1. Slots 0 to 2 start with the
     * GameCanvas.buffer bytes and a header block; slot 3 starts at the level. The layout must
     * match the stage-3 read in run exactly.
     */
    public static final void saveGameRecord(byte slot)
    {
        try
        {
            GameLoader.recordStore = GameLoader.openRecordStore("gz_1", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            if (slot < 3)
            {
                // For each other stored slot marked 1 in buffer, rewrites that record's leading
                // buffer bytes with the current values and keeps the rest, so every stored slot
                // carries the same buffer. The bytes are then written at the start of this record.
                for (int i = 0; i < GameCanvas.buffer.length; i++)
                {
                    if (i != slot && GameCanvas.buffer[i] == 1)
                    {
                        byte[] record = GameLoader.recordStore.getRecord(i + 1);
                        for (int j = 0; j < GameCanvas.buffer.length; j++)
                        {
                            record[j] = GameCanvas.buffer[j];
                        }
                        GameLoader.recordStore.setRecord(i + 1, record, 0, record.length);
                    }
                    stream.writeByte(GameCanvas.buffer[i]);
                }
                stream.writeInt(GameCanvas.grid[slot][0]);
                stream.writeInt(GameCanvas.grid[slot][1]);
                stream.writeInt(GameCanvas.grid[slot][2]);
                stream.writeUTF(GameCanvas.labels[slot]);
                for (int i = 0; i < GameData.gameFlagsA.length; i++)
                {
                    stream.writeByte(GameData.gameFlagsA[i]);
                }
                for (int i = 0; i < GameData.gameFlagsB.length; i++)
                {
                    stream.writeByte(GameData.gameFlagsB[i]);
                }
                for (int i = 0; i < GameLoader.tileTypeMap.length; i++)
                {
                    stream.writeByte(GameLoader.tileTypeMap[i]);
                }
                for (int i = 0; i < GameLoader.numberSeparators.length; i++)
                {
                    stream.writeByte(GameLoader.numberSeparators[i]);
                }
                for (int i = 0; i < GameLoader.saveFlags.length; i++)
                {
                    stream.writeByte(GameLoader.saveFlags[i]);
                }
                for (int i = 0; i < GameCanvas.flags2.length; i++)
                {
                    stream.writeByte(GameCanvas.flags2[i]);
                }
                stream.writeInt(GameCanvas.cameraX2);
                stream.writeInt(GameCanvas.cameraY2);
                stream.writeByte(GameCanvas.activeIndex);
                stream.writeByte(GameCanvas.mode2);
                stream.writeBoolean(GameCanvas.paused);
            }
            stream.writeInt(GameCanvas.level);
            // Each actor must already exist, and its equipment and heroBuffers rows must have the
            // lengths the loader will read back.
            for (int i = 0; i < GameCanvas.actors.length; i++)
            {
                stream.writeInt(GameCanvas.actors[i].x);
                stream.writeInt(GameCanvas.actors[i].y);
                stream.writeInt(GameCanvas.actors[i].width);
                stream.writeInt(GameCanvas.actors[i].height);
                stream.writeInt(GameCanvas.actors[i].action);
                stream.writeInt(GameCanvas.actors[i].kind);
                stream.writeInt(GameCanvas.actors[i].actorId);
                stream.writeInt(GameCanvas.actors[i].direction);
                stream.writeInt(GameCanvas.actors[i].layer);
                stream.writeBoolean(GameCanvas.actors[i].active);
                stream.writeInt(GameCanvas.actors[i].level);
                stream.writeInt(GameCanvas.actors[i].exp);
                stream.writeInt(GameCanvas.actors[i].expBase);
                stream.writeInt(GameCanvas.actors[i].maxHp);
                stream.writeInt(GameCanvas.actors[i].baseAttack);
                stream.writeInt(GameCanvas.actors[i].baseDefense);
                stream.writeInt(GameCanvas.actors[i].skillPoints);
                stream.writeInt(GameCanvas.actors[i].shield);
                stream.writeInt(GameCanvas.actors[i].shieldMax);
                stream.writeInt(GameCanvas.actors[i].magicPower);
                stream.writeBoolean(GameCanvas.actors[i].isDead);
                stream.writeShort(GameCanvas.actors[i].statusTimer);
                stream.writeInt(GameCanvas.actors[i].rage);
                stream.writeInt(GameCanvas.actors[i].attrStrength);
                stream.writeInt(GameCanvas.actors[i].attrAgility);
                stream.writeInt(GameCanvas.actors[i].attrIntellect);
                stream.writeInt(GameCanvas.actors[i].attrVitality);
                stream.writeInt(GameCanvas.actors[i].bonusAgility);
                stream.writeInt(GameCanvas.actors[i].bonusIntellect);
                stream.writeInt(GameCanvas.actors[i].bonusVitality);
                stream.writeInt(GameCanvas.actors[i].bonusLuck);
                stream.writeInt(GameCanvas.actors[i].bonusSpirit);
                stream.writeInt(GameCanvas.actors[i].bonusStrength);
                stream.writeBoolean(GameCanvas.actors[i].visible);
                stream.writeBoolean(GameCanvas.actors[i].autoPlay);
                stream.writeInt(GameCanvas.actors[i].offsetX);
                stream.writeInt(GameCanvas.actors[i].offsetY);
                for (int j = 0; j < GameCanvas.actors[i].equipment.length; j++)
                {
                    stream.writeByte(GameCanvas.actors[i].equipment[j]);
                }
                for (int j = 0; j < GameData.heroBuffers[i].length; j++)
                {
                    stream.write(GameData.heroBuffers[i][j]);
                }
            }
            for (int i = 0; i < GameCanvas.itemSlots.length; i++)
            {
                stream.writeShort(GameCanvas.itemSlots[i]);
            }
            // Writes the battle block once for each skill slot of actor 1 that is not -1, matching
            // the repeated reads in run.
            for (int i = 0; i < GameCanvas.actors[1].skillSlots.length; i++)
            {
                stream.writeByte(GameCanvas.actors[1].skillSlots[i]);
                if (GameCanvas.actors[1].skillSlots[i] != -1)
                {
                    stream.writeInt(GameCanvas.battle.x);
                    stream.writeInt(GameCanvas.battle.y);
                    stream.writeInt(GameCanvas.battle.width);
                    stream.writeInt(GameCanvas.battle.height);
                    stream.writeInt(GameCanvas.battle.action);
                    stream.writeInt(GameCanvas.battle.kind);
                    stream.writeInt(GameCanvas.battle.actorId);
                    stream.writeInt(GameCanvas.battle.direction);
                    stream.writeInt(GameCanvas.battle.layer);
                    stream.writeBoolean(GameCanvas.battle.active);
                    stream.writeInt(GameCanvas.battle.offsetX);
                }
            }
            for (int i = 0; i < GameData.globalInts.length; i++)
            {
                stream.writeInt(GameData.globalInts[i]);
            }
            stream.writeBoolean(GameCanvas.paused2);
            stream.close();
            byte[] data = bytes.toByteArray();
            // A new store gets four empty records at once, so record IDs 1 to 4 exist for slots 0
            // to 3 before setRecord.
            if (GameLoader.recordStore.getNumRecords() == 0)
            {
                GameLoader.recordStore.addRecord(null, 0, 0);
                GameLoader.recordStore.addRecord(null, 0, 0);
                GameLoader.recordStore.addRecord(null, 0, 0);
                GameLoader.recordStore.addRecord(null, 0, 0);
            }
            GameLoader.recordStore.setRecord(slot + 1, data, 0, data.length);
            GameLoader.recordStore.closeRecordStore();
            return;
        }
        catch (Exception ex)
        {
            new StringBuffer("saveGameRecord:").append(ex).toString();
            System.out.println(new StringBuffer("saveGameRecord:").append(ex).toString());
            try
            {
                GameLoader.recordStore.closeRecordStore();
            }
            catch (Exception closeEx)
            {
            }
            return;
        }
    }

    /**
     * Record store names are limited to 32 characters, so a longer name returns null without
     * opening. The store is created if absent, with AUTHMODE_ANY and writable false, which lets
     * other suites read it but not write to it; a RecordStoreException is printed and gives null.
     */
    public static final RecordStore openRecordStore(String name, boolean create)
    {
        RecordStore store = null;
        if (name.length() > 32)
        {
            return null;
        }
        try
        {
            store = RecordStore.openRecordStore(name, true, 1, false);
        }
        catch (RecordStoreException ex)
        {
            RecordStoreException error = ex;
            ((Throwable)ex).printStackTrace();
        }
        return store;
    }
}
