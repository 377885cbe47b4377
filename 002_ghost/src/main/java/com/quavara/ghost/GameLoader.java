package com.quavara.ghost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.CheckTable;

/**
 * Loads game resources in a background thread, keeps the save record and
 * provides the drawing helpers used by the game screens.
 */
public final class GameLoader implements DialogueText, Runnable {
    // -1 before the first load, 0 while loading, 1 when the load has finished
    public static byte loadState = -1;
    /**
     * Written by startLoading and read by run on the worker thread. Mode 1 builds scenes or
     * handles the save record, mode 3 loads one effect image, and any other mode does nothing.
     */
    private static byte loadMode;
    /**
     * In mode 1 this picks the action: 0 builds the current scene, 1 returns to menu images, 2
     * saves, 3 restores the save and builds its scene, and other values just finish. In mode 3 it
     * is the effect image number.
     */
    private static byte loadStep;
    /**
     * Scene whose tables and images are loaded. It indexes sceneOffsets, otherOffsets,
     * trapOffsets, sceneLayerFlags and actorImageSlots, and restoring a save replaces it with the
     * saved scene id.
     */
    private static byte sceneIndex;
    public static boolean active = false;
    /**
     * Holds either the scene map image, named "m" plus sceneInfo[5], or a full-screen picture set
     * by loadBackground or loadGameOverImage.
     */
    public static Image backgroundImage;
    public static Image pushImage;
    /**
     * Sprite sheets filled in order from playerImageIds, so the nine slots cap how many ids a
     * scene may list. drawActor uses the actor's own index here; drawNpc and drawEnemy take the
     * slot as an argument.
     */
    public static Image[] actorImages = new Image[9];
    /**
     * Slots are reused by game state. During play, 0 holds "dead" and 2 holds "weapons". Slot 1
     * holds the scene's trap sheet, and after a scene load 3 is "menu3" and 4 is "head". In the
     * menus, loadMenuImages fills slots 0 to 2 and 4 with menu pictures.
     */
    public static Image[] menuImages = new Image[5];
    public static Image[] beginImages = new Image[3];
    /**
     * loadEffectImage fills slot n with "tx" plus n. Slot 21 also holds the logo or win picture,
     * and it is the one slot releaseImages leaves alone.
     */
    public static Image[] effectImages = new Image[22];
    public static Image trapImage;
    public static Image petImage;
    public static Image characterImage;
    public static Image loadImage;
    /**
     * Off-screen 176 by 208 image that createBuffer makes once; bufferGraphics draws into it.
     */
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    /**
     * Single generator shared by nextRandom and randomInt.
     */
    private static Random randomGenerator = new Random();
    /**
     * Progress marker set between the steps of a scene load and printed by the catch blocks in
     * run, so a failure can be placed between two steps.
     */
    private static int debugStep = 0;
    /**
     * This and the following counters add up the bytes read per table, or the pixels per image
     * group, for one run. run resets all of them to zero before it loads anything.
     */
    private static long otherDataSize = 0L;
    private static long needDataSize = 0L;
    private static long mapDataSize = 0L;
    private static long trapDataSize = 0L;
    private static long actorDataSize = 0L;
    private static long enemyDataSize = 0L;
    private static long npcDataSize = 0L;
    public static long playerImageSize = 0L;
    private static long mapImageSize = 0L;
    private static long trapImageSize = 0L;
    private static long miscImageSize = 0L;
    /**
     * For each scene, the actorImages slot that loadPlayImages frees and restoreLoadImages refills
     * with "a16". There are eight entries, so sceneIndex must stay below 8 on those paths.
     */
    private static byte[] actorImageSlots = new byte[]{0, 4, 0, 0, 0, 5, 4, 0};
    /**
     * Last image createImage loaded successfully, handed back again when a later load fails.
     */
    private static Image lastImage = null;
    /**
     * Four shorts per weapon frame (source x, source y, width, height) inside the "weapons" sheet
     * in menuImages[2]. drawWeapon reads frame n from n*4, so frame 1 is the 12 by 13 region at
     * (13, 0).
     */
    private static short[] weaponFrames = new short[]{0, 0, 13, 15, 13, 0, 12, 13, 25, 0, 17, 5, 43, 0, 16, 6,
            25, 6, 7, 7, 34, 6, 5, 6, 40, 6, 5, 4, 1, 16, 8, 15, 12, 18, 15, 9, 27, 13, 9, 9, 37, 13, 9, 6, 0, 32, 12,
            16, 12, 31, 17, 13, 29, 32, 16, 14, 46, 32, 11, 14, 2, 131, 13, 13, 29, 144, 12, 14, 0, 154, 12, 12};
    /**
     * Four bytes per frame (source x, source y, width, height) inside the "dead" sheet. For
     * example, frame 7 is the 14 by 11 region at (45, 20).
     */
    private static byte[] deadFrames = new byte[]{0, 0, 24, 20, 24, 0, 11, 11, 35, 0, 14, 8, 49, 0, 9, 9, 24, 11,
            10, 9, 35, 8, 12, 12, 47, 9, 11, 11, 45, 20, 14, 11, 46, 33, 4, 5, 46, 39, 5, 5, 46, 44, 6, 7, 52, 41, 7,
            8, 51, 33, 8, 8, 0, 20, 46, 38, 0, 0, 0, 0};
    /**
     * Each row lists parts of four bytes: a leading byte, a deadFrames frame number, and the x and
     * y offsets from the drawing point. drawDead reads the last three of each part and picks the
     * row by index.
     */
    private static byte[][] deadParts = new byte[][]{
            {0, 7, 4, 29},
            {0, 0, 0, 15},
            {0, 13, -10, -9},
            {0, 5, -3, -17, 0, 6, 24, -13, 0, 1, -14, -11, 0, 3, 5, 5, 0, 4, -15, -3, 0, 7, 20, 0, 0, 2, 10, -18,
                    0, 1, 4, -14, 0, 12, 13, -6, 0, 11, -3, 5, 0, 8, -1, -9, 0, 2, 0, 9, 0, 10, 4, -6},
            {0, 9, -9, -14, 0, 10, 12, 0, 0, 8, -13, -2, 0, 11, 17, -16, 0, 9, 5, -21, 0, 8, 26, -7, 0, 12, -1, -11},
            {0, 14, 0, 0}};
    /**
     * Number of the effect image that loadEffectImage was last asked for.
     */
    public static byte effectIndex;
    /**
     * One array of tile values per map layer, read from /scene. sceneTileFlags holds one flag byte
     * for each tile at the same position.
     */
    public static short[][] sceneTiles;
    public static byte[][] sceneTileFlags;
    /**
     * Variable-length short records read after the tile layers. Each of these two blocks is
     * present only when the scene's sceneLayerFlags entry for it is not -1.
     */
    public static short[][] sceneObjects;
    public static short[][] sceneTriggers;
    /**
     * Byte offset of each scene's block within the /scene resource, passed to skip before reading.
     */
    private static final short[] sceneOffsets = new short[]{0, 2833, 5768, 6372, 6922, 7398, 10179, 12922, 13422};
    /**
     * Two entries per scene. Entry 2*scene gates the object block and entry 2*scene+1 gates the
     * trigger block; -1 means the block is absent. So scene 4 has no trigger block (entry 9) and
     * scene 7 has no object block (entry 14).
     */
    private static final byte[] sceneLayerFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, -1, 0};
    /**
     * Actor animation tables from /actor. run reads them only while actorFrames is null, and
     * releaseData does not clear them, so they persist across scene loads.
     */
    public static byte[][] actorFrames;
    public static byte[][][] actorParts;
    public static byte[][][] actorMotions;
    public static byte[][][] actorCollisions;
    public static byte[][][] actorEffects;
    /**
     * Enemy tables from /enemy, indexed by enemy number. enemyDirections holds four rows per
     * enemy, at enemy*4 plus the direction.
     */
    public static short[][] enemyFrames;
    public static byte[][][] enemyParts;
    public static byte[][][] enemyMotions;
    public static byte[][][] enemyCollisions;
    public static byte[][][] enemyDirections;
    /**
     * Byte length of each enemy's block in /enemy, skipped when that enemy's enemyFlags entry is
     * -1. Each value must match the file exactly, or every later block is read from the wrong
     * position.
     */
    private static final short[] enemySizes = new short[]{29, 29, 311, 29, 264, 294, 303, 338, 226};
    /**
     * Shorts of the current scene's block in /trap.
     */
    public static short[] trapData;
    /**
     * One array per id in trapInfoIds, in the same order, read from /trapInfo.
     */
    public static short[][] trapInfo;
    /**
     * Byte length of each of the three /trapInfo blocks, used to skip the blocks the scene does
     * not list.
     */
    private static final short[] trapInfoSizes = new short[]{34, 34, 162};
    /**
     * Byte offset of each scene's block in /trap.
     */
    private static final short[] trapOffsets = new short[]{0, 72, 74, 104, 134, 164, 180, 196, 212};
    /**
     * Header shorts of the current scene from /other. Entry 5 names the map image, and run treats
     * entry 11 equal to -1 as a scene without enemy data.
     */
    public static short[] sceneInfo;
    /**
     * Ids read from /other; each id becomes the image "a" plus that id in the actorImages slot of
     * the same index.
     */
    private static byte[] playerImageIds;
    /**
     * One byte per enemy block in /enemy; -1 makes readEnemyData skip that enemy.
     */
    private static byte[] enemyFlags;
    /**
     * One byte per npc block in /npc; -1 skips the block, and any other value reads it.
     */
    private static byte[] npcFlags;
    /**
     * Only entry 0 is loaded, naming the "tr" image that goes into menuImages[1].
     */
    private static byte[] trapImageIds;
    /**
     * Ascending ids of the /trapInfo blocks this scene needs.
     */
    private static byte[] trapInfoIds;
    public static short[] sceneEvents;
    public static short[] sceneDoors;
    public static final byte[] sceneFlags = new byte[]{0, 1, 0, 0, 0, 1, 1, 0};
    public static short[] sceneItems;
    /**
     * Byte offset of each scene's block in /other.
     */
    private static final short[] otherOffsets = new short[]{0, 257, 647, 751, 855, 970, 1389, 1795, 1908};
    /**
     * Tables read in file order by readNeedData. They are read with no scene offset, so they are
     * the same for every scene.
     */
    public static short[] needValues;
    public static String[] needTexts;
    public static short[][] needValueLists;
    public static short[] needIndices;
    public static short[][][] needValueGroups;
    public static byte[][] needByteLists;
    public static short[][] needShortLists;
    public static byte[] needFlags;
    public static byte[] needStates;
    public static short[] needCosts;
    public static short[] needAmounts;
    public static byte[][] needSlots;
    public static byte[][] needLinks;
    /**
     * Per set, four shorts per frame. iconParts rows hold a frame number at index 1 and x and y
     * offsets at indices 2 and 3, as drawIcon reads them.
     */
    public static short[][] iconFrames;
    public static byte[][][] iconParts;
    public static byte[][][] iconMotions;
    /**
     * Fifteen slots indexed by npc number. releaseData clears the inner rows but keeps each npc's
     * outer array.
     */
    public static byte[][][] npcParts = new byte[15][][];
    public static short[][] npcFrames = new short[15][];
    /**
     * Byte length of each npc block in /npc, skipped when npcFlags marks that npc -1.
     */
    private static final short[] npcSizes = new short[]{16, 16, 16, 16, 55, 16, 16, 16, 16, 16, 16, 55, 55, 329};
    public static final byte[][] attackPatterns = new byte[][]{
            new byte[0],
            {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1},
            {3, 3, 3, 3, 3, 3, 3, 3}};
    /**
     * Four shorts per frame. hintParts rows use the same four-byte part layout that drawParts
     * reads.
     */
    public static final short[] hintFrames = new short[]{0, 15, 16, 25, 17, 15, 13, 25, 31, 15, 13, 25, 45, 16, 15,
            24};
    public static final byte[][] hintParts = new byte[][]{{0, 0, 3, 15}, {0, 1, 4, 15}, {0, 2, 4, 15}, {0, 3, 3, 16}};
    /**
     * Part rows in the layout drawParts reads. For example, row 1, {0, 2, 1, 4}, draws bossFrames
     * frame 2 (the 19 by 15 region at (28, 0)) offset by (1, 4) from the drawing point.
     */
    public static final byte[][] bossParts = new byte[][]{
            {0, 0, 5, 7},
            {0, 2, 1, 4},
            {0, 1, 3, 4},
            {0, 2, 1, 4},
            {0, 1, 3, 4},
            {0, 0, 5, 7},
            {0, 4, 9, -2, 0, 5, 9, 13, 0, 3, 0, 3, 0, 7, 12, 2, 0, 6, 1, 11, 0, 10, 12, 11},
            {0, 4, 9, -9, 0, 5, 9, 20, 0, 6, -6, 14, 0, 3, -6, 0, 0, 7, 17, -2, 0, 10, 17, 14, 0, 9, 9, 3, 0, 9, 4,
                    6, 0, 9, 4, 11, 0, 9, 14, 11, 0, 9, 14, 6, 0, 9, 9, 14},
            {0, 4, 9, -11, 0, 5, 9, 28, 0, 6, -11, 21, 0, 10, 23, 20, 0, 3, -11, 1, 0, 7, 23, -1, 0, 8, -1, 8, 0, 8,
                    9, 2, 0, 8, 19, 8, 0, 8, 19, 17, 0, 8, 9, 22, 0, 8, -1, 17}};
    /**
     * Four shorts per frame: source x, source y, width and height.
     */
    public static final short[] bossFrames = new short[]{0, 0, 11, 9, 12, 0, 15, 13, 28, 0, 19, 15, 47, 0, 9, 6, 56,
            0, 3, 10, 59, 0, 3, 10, 47, 6, 9, 7, 62, 0, 8, 8, 62, 9, 3, 3, 66, 9, 3, 3, 59, 14, 11, 8};
    public static final byte[][][] playerMotionDelays = new byte[][][]{
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}, {3}, new byte[8], {1, 1, 1, 1, 1, 1, 1, 1},
                    {5, 5, 5, 3, 3, 3, 6, 6, 6, 4, 4, 4, 6, 6, 6},
                    {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0},
                    {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0},
                    {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
                    {0, 0, 0, 0, 1, 1, 1, 1, 5, 5, 5, 5, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0},
                    {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
                    {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                    {3}, {3}, new byte[8],
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0}},
            {{3}, {3, 3, 3, 3, 3, 3}, new byte[4]},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}, {3}, new byte[8], new byte[8],
                    {0, 0, 0, 3, 3, 3, 6, 6, 6, 4, 4, 4, 6, 6, 6},
                    {0, 0, 0, 0, 0, 0, 3, 3, 3, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 0, 0, 0, 0},
                    {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0},
                    new byte[1], new byte[8],
                    {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0}},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}},
            {{3}, {3, 3, 3, 3, 3, 3}, {3}, new byte[8], new byte[8],
                    {5, 5, 5, 3, 3, 3, 6, 6, 6, 4, 4, 4, 6, 6, 6},
                    {0, 0, 0, 0, 0, 0, 3, 3, 3, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {3}, {3},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0},
                    {3}, {3}, {3}, {3}, new byte[8], {3}}};
    public static final byte[][][] enemyMotionDelays = new byte[][][]{
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {{3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3},
                    {3, 3, 3, 3, 3, 3, 3, 3}, new byte[8], {3, 3, 0, 0, 0, 0, 3, 3, 5, 5, 3, 3, 3}, new byte[1],
                    {3, 3, 3, 3, 5, 5, 5, 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, new byte[1],
                    new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1],
                    {3, 3, 3, 3, 3, 3, 3, 3}},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {{4}, {4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4}, {1, 1, 1, 1, 1, 1, 1, 1},
                    {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, new byte[1],
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, new byte[1], new byte[1], new byte[1],
                    new byte[1], new byte[1], new byte[1], new byte[1], {1, 1, 1, 1, 1, 1, 1, 1}},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1], new byte[1], new byte[1], {1, 1, 1, 1, 1, 1, 1, 1},
                    {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, new byte[1],
                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, new byte[1],
                    new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1],
                    {1, 1, 1, 1, 1, 1, 1, 1}},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {{1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                    {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1},
                    {1, 1, 1, 1, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1}, {1}, {1}, {1}, {1}, {1}, {1},
                    {1, 1, 1, 1, 1, 1, 1, 1}},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {{6}, {6}, {6}, {4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4},
                    {4, 4, 4, 1, 1, 1, 4, 4, 4, 3, 3, 3, 7, 7, 7}, {3},
                    {4, 4, 4, 4, 1, 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4, 1,
                            1, 1, 1, 4, 4, 4, 4}, {3}, {3}, {3}, {3}, {3}, {3}, {3}, {4, 4, 4, 4, 4, 4, 4, 4}},
            {new byte[1]},
            {{3, 3, 6, 6, 3, 3, 6, 6}, {3, 3, 6, 6, 3, 3, 6, 6}, {3, 3, 6, 6, 3, 3, 6, 6}},
            {{3, 3, 6, 6, 3, 3, 6, 6}, {3, 3, 6, 6, 3, 3, 6, 6}, {3, 3, 6, 6, 3, 3, 6, 6}},
            {{3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3}},
            {{3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3}}};
    public static final byte[][][] npcMotionDelays = new byte[][][]{
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1]},
            {new byte[1], {1, 1, 0, 0, 2, 2}, new byte[1]},
            {{3}, {4, 4, 3, 3, 5, 5}, {3}},
            {{6}, {7, 7, 6, 6, 8, 8}, {6}},
            {{9}, {10, 10, 9, 9, 11, 11}, {9}}};
    public final short[][] menuParts;
    public static final byte[][] cursorMotions = new byte[][]{
            {0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2}};
    /**
     * Four bytes per frame, the layout drawFrame reads. Frame 1 is the 25 by 13 region at (21, 0).
     */
    public static final byte[] cursorFrames = new byte[]{0, 0, 21, 9, 21, 0, 25, 13, 46, 0, 13, 20, 0, 10, 14, 6, 16,
            13, 29, 8, 0, 17, 11, 4, 0, 21, 23, 6};
    public static final byte[][][][] sceneScripts = new byte[][][][]{
            {{{3, 1, 3, 1, 0, 0}, {2, 1, 2, 1, 2, 1}},
                    {new byte[4], {0, 1, 0, 1, 0, 1, 0, 1, 3, 1, 0, 0}},
                    {{1, 0, 1, 0}}},
            {{{1, 1, 3, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 2, 1}},
                    {{3, 1, 3, 1, 3, 0}},
                    {{0, 1, 0, 1, 3, 1, 1, 0}, {2, 1, 2, 1, 1, 1}}},
            {{{3, 1, 3, 1, 0, 1, 2, 0}, {0, 1, 0, 1, 0, 1, 0, 0}, {2, 0, 2, 0}, {1, 1, 1, 1, 2, 1}},
                    {{0, 1, 0, 1, 3, 1, 3, 1, 0, 0}, {0, 1, 0, 1, 0, 1, 0, 0}},
                    {{2, 1, 2, 1, 0, 1, 3, 0}, {0, 1, 0, 1, 0, 1, 3, 0}, {1, 1, 1, 1, 3, 1}}},
            {{{3, 1, 3, 1, 0, 0}, {2, 1, 2, 1}},
                    {new byte[4]},
                    {{2, 1, 2, 1, 0, 0}, {3, 1, 3, 1}}},
            {{{1, 1, 3, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 2, 1}},
                    {{3, 1, 3, 0}},
                    {{0, 1, 0, 1, 3, 1, 1, 0}, {2, 1, 2, 1, 1, 1}}},
            {{{1, 1, 3, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 2, 1}},
                    {{3, 1, 3, 0}},
                    {{0, 1, 0, 1, 3, 1, 1, 0}, {2, 1, 2, 1, 1, 1}}},
            {{{1, 1, 3, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 2, 1}},
                    {{3, 1, 3, 0}},
                    {{0, 1, 0, 1, 3, 1, 1, 0}, {2, 1, 2, 1, 1, 1}}},
            {{{2, 1, 0, 0}, {3, 1, 3, 1}},
                    {{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 0, 0}},
                    {{1, 0, 1, 0}, {1, 1, 1, 1}}},
            {{{1, 1, 3, 1, 3, 1, 2, 0}, {2, 1, 2, 1, 2, 1}},
                    {{3, 1, 3, 0}},
                    {{0, 1, 0, 1, 3, 1, 1, 0}, {2, 1, 2, 1, 1, 1}}}};
    public static final short[][] sceneAreas = new short[][]{
            {60, 262, 50, 50, 12, -1, -1, 0, -1, -1},
            {162, 354, 20, 40, 8, 5, 3, 7, 6, -1},
            null,
            null,
            {100, 304, 20, 25, 26, -1, -1, 14, 25, -1},
            {0, 140, 30, 40, 13, -1, -1, 1, 8, -1, 280, 202, 20, 20, 14, 7, 3, 2, 13, -1},
            {60, 182, 20, 30, 30, -1, -1, 8, 14, -1, 152, 320, 20, 15, 15, -1, -1, 3, 14, -1, 60, 182,
                    20, 30, 16, -1, -1, 4, 15, -1, 60, 182, 20, 30, 17, -1, -1, 6, 16, -1, 60, 182, 20, 30, 25, -1, -1,
                    13, 24, -1},
            null,
            null};
    public static final short[][][] sceneZones = new short[][][]{
            null,
            null,
            null,
            null,
            null,
            null,
            {{64, 170, 20, 60}, {260, 286, 50, 40, 260, 230, 50, 40, 252, 258, 20, 50, 300, 258, 20, 50}},
            null};
    /**
     * Mutable state written and read byte for byte in the save record. Its length, like that of
     * doorStates and chestStates, is part of the record layout.
     */
    public static final byte[] switchStates = new byte[]{
            0, 0, -1, 0, 0, -1, 0, 0, -1, 0, -1, 2, 0, 3, -1, 0, 0, -1, 0, 4, -1, 0, -1, 5, 0, 0, -1, 0, 1, -1,
            0, 5, -1, 0, 0, -1, 0, 1, -1, 0, 5, -1, 0, 1, -1, 0, -1, 6, 0, 0, -1, 0, 7, -1, 0, 7, -1, 0, 0, -1,
            0, 7, -1, 0, -1, 6, 0, 0, -1, 0, 4, -1, 0, -1, 9, 0, 8, -1, 0, 8, -1, 0, 10, -1, 0, 10, -1, 0, 8, -1,
            0, 4, -1, 0, 4, -1, 0, 8, -1, 0, 8, -1, 0, 8, -1, 0, 13, -1, 0, 11, -1, 0, -1, 12, 0, -1, 14, 0, 13, -1,
            0, 11, -1, 0, -1, 12, 0, -1, -1};
    /**
     * Saved and restored together with switchStates. A restore overwrites the four bytes in place.
     */
    public static final byte[] doorStates = new byte[]{0, 45, 0, 44};
    public static final byte[] chestStates = new byte[8];
    public static final byte[][] sceneLinks = new byte[][]{{49, 50}, {50, 52}, {18}, {51}, {60, 57, 58, 59},
            {62, 64}, {18, 19, 24, 25}, {60, 64}, {54, 55, 56}, {2, 3, 4}, {60}, {61}, {3, 4, 5, 72}, {66, 67, 70},
            {26, 32}};
    /**
     * Maps each index i from 0 to 39 to i / 2.
     */
    public static final byte[] gaugeLevels = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
            10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19};
    /**
     * Four shorts per frame. gaugeParts rows are groups of four bytes, the part shape that
     * drawParts reads.
     */
    public static final short[] gaugeFrames = new short[]{121, 24, 22, 23, 109, 24, 11, 23, 107, 24, 1, 23, 137, 0,
            11, 23, 69, 0, 22, 20, 0, 0, 22, 20, 93, 0, 21, 19, 116, 0, 20, 19, 23, 0, 22, 20, 46, 0, 22, 20, 1, 28,
            6, 6, 0, 21, 7, 6, 8, 21, 11, 9, 20, 21, 11, 9, 32, 21, 11, 9, 44, 21, 11, 9, 56, 21, 11, 9, 68, 21, 11,
            9, 80, 21, 11, 9, 92, 21, 11, 9};
    public static final byte[][] gaugeParts = new byte[][]{
            {0, 0, 0, 17},
            {0, 1, 5, 17},
            {0, 2, 10, 17},
            {0, 3, 5, 17},
            {0, 0, 0, 17},
            {0, 1, 5, 17},
            {0, 2, 10, 17},
            {0, 3, 5, 17},
            {0, 0, 0, 17},
            {0, 4, 0, 20},
            {0, 5, 0, 20, 0, 6, -2, 22},
            {0, 8, 0, 20, 0, 6, -3, 24, 0, 7, -5, 26},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 10, 23, 20, 0, 11, 23, 34},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 10, 52, 19},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 14, 53, 26,
                    0, 10, 64, 19},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 14, 53, 26,
                    0, 15, 65, 26, 0, 10, 76, 20},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 14, 53, 26,
                    0, 15, 65, 26, 0, 16, 77, 26, 0, 10, 89, 20},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 14, 53, 26,
                    0, 15, 65, 26, 0, 16, 77, 26, 0, 17, 89, 26, 0, 10, 102, 20},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 14, 53, 26,
                    0, 15, 65, 26, 0, 16, 77, 26, 0, 17, 89, 26, 0, 18, 101, 26, 0, 10, 113, 20},
            {0, 9, 0, 20, 0, 6, -3, 24, 0, 7, -6, 27, 0, 11, 23, 34, 0, 12, 29, 26, 0, 13, 41, 26, 0, 14, 53, 26,
                    0, 15, 65, 26, 0, 16, 77, 26, 0, 17, 89, 26, 0, 18, 101, 26, 0, 19, 113, 26, 0, 10, 123, 20}};
    /**
     * Opened at the start of each save or restore and closed again before that method ends,
     * including after a failure.
     */
    public RecordStore recordStore;
    // Integrity values compared against CheckTable.values on entry to each method
    public static int guard8 = 49215;
    public static int guard9 = 47861;
    public static int guard10 = 26665;
    public static int guard11 = 26282;
    public static int guard12 = 43318;
    public static int guard13 = 32784;

    /**
     * Only builds the per-instance menuParts table; all other state is static and set by the
     * loading methods.
     */
    public GameLoader() {
        menuParts = new short[][]{
                {81, 101, 0, 1, 14, 26, 81, 101, 1, 28, 13, 27, 81, 105, 1, 56, 14, 24, 81, 103, 1, 81, 14, 25}};
    }

    public static void logException(Exception exception) {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        exception.toString();
    }

    /**
     * Returns a raw value over the whole int range, negatives included, from the shared generator,
     * or 0 when guard11 differs.
     */
    public static final int nextRandom() {
        if (guard11 != CheckTable.values[11]) {
            return 0;
        }
        return randomGenerator.nextInt();
    }

    /**
     * Gives a value from base to base + range - 1. The remainder of nextInt by range lies strictly
     * between -range and range, and Math.abs folds it into 0 to range - 1. With range 6 and base 1
     * the result is 1 to 6; a range of 0 throws ArithmeticException.
     */
    public static final int randomInt(int range, int base) {
        if (guard10 != CheckTable.values[10]) {
            return 0;
        }
        return Math.abs(randomGenerator.nextInt() % range) + base;
    }

    /**
     * Records what to load in static fields and starts a new thread running run; callers then poll
     * loadState. run sets loadState to 0 only once it starts, so right after this call loadState
     * still holds its previous value. A failure to start the thread is only printed.
     */
    public final void startLoading(byte mode, byte step, byte scene) {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        try {
            loadMode = mode;
            loadStep = step;
            sceneIndex = scene;
            Thread thread = new Thread(this);
            thread.start();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("tools.startLoading: ").append(ex).toString());
        }
    }

    /**
     * Does the work chosen by loadMode and loadStep. It sets loadState to 0 at the start and to 1
     * at the end of each path that completes. An exception that reaches the outer catch is printed
     * with debugStep, and loadState then stays 0.
     */
    public final void run() {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        // The counters start from zero so each one reports only this run.
        otherDataSize = 0L;
        needDataSize = 0L;
        mapDataSize = 0L;
        trapDataSize = 0L;
        actorDataSize = 0L;
        enemyDataSize = 0L;
        npcDataSize = 0L;
        playerImageSize = 0L;
        mapImageSize = 0L;
        trapImageSize = 0L;
        miscImageSize = 0L;
        try {
            loadState = 0;
            switch (loadMode) {
                case 1:
                    switch (loadStep) {
                        case 0:
                            break;
                        case 1:
                            // Step 1 drops the scene images and tables and reloads the menu
                            // pictures, then finishes without building a scene.
                            releaseImages();
                            releaseData();
                            loadMenuImages();
                            System.gc();
                            Thread.yield();
                            loadState = 1;
                            return;
                        case 2:
                            // Step 2 writes the full save into record 1 and finishes.
                            saveGameRecord((byte) 0);
                            System.gc();
                            Thread.yield();
                            loadState = 1;
                            return;
                        case 3: {
                            // The store is opened, or created when missing. If it has no records
                            // yet, nothing is read and the current game state is kept.
                            recordStore = openRecordStore("gz_1", true);
                            try {
                                if (recordStore.getNumRecords() > 0) {
                                    // Record 1 is read back in exactly the order saveGameRecord(0)
                                    // wrote it. A change on one side must be mirrored on the
                                    // other, or every later field shifts.
                                    byte[] record = recordStore.getRecord(1);
                                    ByteArrayInputStream recordInput = new ByteArrayInputStream(record);
                                    DataInputStream input = new DataInputStream(recordInput);
                                    GameWorld.chapter = input.readByte();
                                    GameWorld.location[0] = input.readByte();
                                    GameWorld.location[1] = input.readByte();
                                    GameWorld.location[2] = input.readByte();
                                    GameWorld.playerName = input.readUTF();
                                    // Loop bounds come from the live arrays, so the record layout
                                    // depends on their lengths matching those at save time.
                                    for (int i = 0; i < DialogueText.storyFlags.length; i++) {
                                        DialogueText.storyFlags[i] = input.readByte();
                                    }
                                    for (int i = 0; i < DialogueText.eventFlags.length; i++) {
                                        DialogueText.eventFlags[i] = input.readByte();
                                    }
                                    for (int i = 0; i < switchStates.length; i++) {
                                        switchStates[i] = input.readByte();
                                    }
                                    for (int i = 0; i < doorStates.length; i++) {
                                        doorStates[i] = input.readByte();
                                    }
                                    for (int i = 0; i < chestStates.length; i++) {
                                        chestStates[i] = input.readByte();
                                    }
                                    for (int i = 0; i < GameWorld.progress.length; i++) {
                                        GameWorld.progress[i] = input.readByte();
                                    }
                                    GameWorld.money = input.readShort();
                                    GameWorld.score = input.readShort();
                                    GameWorld.mode = input.readByte();
                                    GameWorld.stage = input.readByte();
                                    GameWorld.sceneId = input.readByte();
                                    for (int i = 0; i < GameWorld.actors.length; i++) {
                                        // Empty actor slots get a new Actor before their fields
                                        // are filled.
                                        if (GameWorld.actors[i] == null) {
                                            GameWorld.actors[i] = new Actor();
                                        }
                                        GameWorld.actors[i].posX = input.readShort();
                                        GameWorld.actors[i].posY = input.readShort();
                                        GameWorld.actors[i].destX = input.readShort();
                                        GameWorld.actors[i].destY = input.readShort();
                                        GameWorld.actors[i].direction = input.readByte();
                                        GameWorld.actors[i].action = input.readByte();
                                        GameWorld.actors[i].frame = input.readByte();
                                        GameWorld.actors[i].state = input.readByte();
                                        GameWorld.actors[i].kind = input.readByte();
                                        GameWorld.actors[i].visible = input.readBoolean();
                                        GameWorld.actors[i].level = input.readByte();
                                        GameWorld.actors[i].hp = input.readShort();
                                        GameWorld.actors[i].maxHp = input.readShort();
                                        GameWorld.actors[i].mp = input.readShort();
                                        GameWorld.actors[i].attack = input.readShort();
                                        GameWorld.actors[i].defense = input.readShort();
                                        GameWorld.actors[i].speed = input.readByte();
                                        GameWorld.actors[i].experience = input.readShort();
                                        GameWorld.actors[i].weaponId = input.readByte();
                                        GameWorld.actors[i].armorId = input.readByte();
                                        GameWorld.actors[i].alive = input.readBoolean();
                                        GameWorld.actors[i].timer = input.readShort();
                                        GameWorld.actors[i].team = input.readByte();
                                        GameWorld.actors[i].moving = input.readBoolean();
                                        GameWorld.actors[i].attacking = input.readBoolean();
                                        GameWorld.actors[i].id = input.readShort();
                                        GameWorld.actors[i].gold = input.readShort();
                                        for (int j = 0; j < GameWorld.actors[i].items.length; j++) {
                                            GameWorld.actors[i].items[j] = input.readByte();
                                        }
                                        input.read(DialogueText.actorSkills[i]);
                                    }
                                    // The inventory gets 48 bytes if it was never allocated, and
                                    // its length decides how many bytes are read.
                                    if (GameWorld.inventory == null) {
                                        GameWorld.inventory = new byte[48];
                                    }
                                    for (int i = 0; i < GameWorld.inventory.length; i++) {
                                        GameWorld.inventory[i] = input.readByte();
                                    }
                                    // Pet fields are present only when actor 1's pet id is not -1,
                                    // the same condition the writer uses.
                                    GameWorld.actors[1].petId = input.readByte();
                                    if (GameWorld.actors[1].petId != -1) {
                                        GameWorld.pet.posX = input.readShort();
                                        GameWorld.pet.posY = input.readShort();
                                        GameWorld.pet.destX = input.readShort();
                                        GameWorld.pet.destY = input.readShort();
                                        GameWorld.pet.direction = input.readByte();
                                        GameWorld.pet.action = input.readByte();
                                        GameWorld.pet.frame = input.readByte();
                                        GameWorld.pet.state = input.readByte();
                                        GameWorld.pet.kind = input.readByte();
                                        GameWorld.pet.visible = input.readBoolean();
                                        GameWorld.pet.id = input.readShort();
                                    }
                                    for (int i = 0; i < DialogueText.records.length; i++) {
                                        DialogueText.records[i] = input.readShort();
                                    }
                                    input.close();
                                }
                                recordStore.closeRecordStore();
                            } catch (Exception ex) {
                                GameWorld.errorText = new StringBuffer("readGameRecord:").append(ex).toString();
                                System.out.println(new StringBuffer("readGameRecord:").append(ex).toString());
                                try {
                                    recordStore.closeRecordStore();
                                } catch (Exception closeEx) {
                                    // The store may already be closed or was never opened.
                                }
                            }
                            // The loaded location is copied, and sceneIndex takes the saved scene
                            // id so the build below loads the saved scene.
                            GameWorld.loadedLocation[0] = GameWorld.location[0];
                            GameWorld.loadedLocation[1] = GameWorld.location[1];
                            GameWorld.loadedLocation[2] = GameWorld.location[2];
                            sceneIndex = GameWorld.sceneId;
                            break;
                        }
                        default:
                            // Unknown steps finish at once without loading anything.
                            System.gc();
                            Thread.yield();
                            loadState = 1;
                            return;
                    }
                    // The scene build frees everything from the previous scene before reading, so
                    // the old and new data are not held at the same time.
                    releaseImages();
                    debugStep = 1;
                    releaseMenuImages();
                    debugStep = 2;
                    releaseData();
                    debugStep = 3;
                    // The /other block is read first because its id lists and sceneInfo decide
                    // which trap, enemy, npc and image blocks are read below.
                    readOtherData(sceneIndex);
                    debugStep = 4;
                    readNeedData();
                    debugStep = 5;
                    readMap(sceneIndex);
                    debugStep = 6;
                    readTrapData(sceneIndex, "trap");
                    debugStep = 7;
                    readTrapData(sceneIndex, "trapInfo");
                    debugStep = 8;
                    // Actor tables are shared by all scenes and survive releaseData, so they are
                    // read only on the first build.
                    if (actorFrames == null) {
                        readActorData();
                    }
                    debugStep = 9;
                    // Entry 11 of sceneInfo equal to -1 means the scene has no enemy data to read.
                    if (sceneInfo[11] != -1) {
                        readEnemyData();
                    }
                    debugStep = 10;
                    readNpcData();
                    debugStep = 11;
                    // Image loads come after the tables because they use playerImageIds,
                    // sceneInfo[5] and trapImageIds.
                    loadSceneImages("playerImage");
                    debugStep = 12;
                    loadSceneImages("mapImage");
                    debugStep = 13;
                    loadSceneImages("trapImage");
                    debugStep = 14;
                    // These extra images load in their own try block, so one missing file only
                    // prints a message with the debugStep reached and the load still finishes.
                    try {
                        if (menuImages[3] == null) {
                            menuImages[3] = createImage("menu3");
                        }
                        menuImages[4] = createImage("head");
                        characterImage = createImage("character");
                        debugStep = 23;
                        trapImage = createImage("tr5");
                        // Image counters add width times height, so they count pixels, not bytes.
                        miscImageSize += (long) (trapImage.getHeight() * trapImage.getWidth());
                        debugStep = 24;
                        pushImage = createImage("psh");
                        miscImageSize += (long) (pushImage.getHeight() * pushImage.getWidth());
                        debugStep = 25;
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer("imageLoad: ").append(debugStep).append(" ").append(ex).toString());
                    }
                    debugStep = 15;
                    debugStep = 16;
                    debugStep = 17;
                    debugStep = 18;
                    break;
                case 3:
                    // Mode 3 loads only the image "tx" plus loadStep into that effect slot.
                    loadEffectImage(loadStep);
                    break;
                default:
                    break;
            }
            // loadState becomes 1 only after every step above has returned.
            System.gc();
            Thread.yield();
            loadState = 1;
        } catch (Exception ex) {
            ex.toString();
            System.out.println(new StringBuffer("tools.run: ").append(ex).append(" testdebug: ").append(debugStep).toString());
        }
    }

    /**
     * Loads "menu0" to "menu4" except slot 3, plus "begin0" to "begin2". Slot 3 is loaded as
     * "menu3" during a scene build in run.
     */
    public static void loadMenuImages() {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        for (int i = 0; i < menuImages.length; i++) {
            if (i != 3) {
                menuImages[i] = createImage(new StringBuffer("menu").append(i).toString());
            }
        }
        for (int i = 0; i < beginImages.length; i++) {
            beginImages[i] = createImage(new StringBuffer("begin").append(i).toString());
        }
    }

    /**
     * Frees every menu image but only begin images 0 and 1, so begin2 stays loaded.
     */
    private static final void releaseMenuImages() {
        if (guard11 != CheckTable.values[11]) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            beginImages[i] = null;
        }
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
        }
        System.gc();
    }

    /**
     * Index 0 loads the loading picture and the first logo. Any other index replaces slot 21 with
     * "logo" plus the index, dropping and collecting the old logo first so two logos are never
     * held at once.
     */
    public static final void loadLogo(int index) {
        if (guard9 != CheckTable.values[9]) {
            return;
        }
        if (index == 0) {
            loadImage = createImage("load");
            effectImages[21] = createImage("logo");
            return;
        }
        effectImages[21] = null;
        System.gc();
        effectImages[21] = createImage(new StringBuffer("logo").append(index).toString());
    }

    /**
     * Slot 21 is the one effect slot releaseImages keeps, so the logo is freed here.
     */
    public static final void releaseLogo() {
        if (guard11 != CheckTable.values[11]) {
            return;
        }
        effectImages[21] = null;
        System.gc();
    }

    /**
     * Swaps loading-screen images for play images. It frees the loading picture, the trap sheet
     * and this scene's actor slot. It then loads "weapons" for drawWeapon and "dead" for drawDead,
     * the pet sheet when actor 1 has a pet, and effect 14 if that slot is empty.
     */
    public final void loadPlayImages() {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        loadImage = null;
        menuImages[1] = null;
        // The slot comes from actorImageSlots, so sceneIndex must be a valid index there.
        actorImages[actorImageSlots[sceneIndex]] = null;
        System.gc();
        menuImages[2] = createImage("weapons");
        if (GameWorld.actors[1].petId != -1) {
            petImage = createImage("pet");
        }
        if (effectImages[14] == null) {
            loadEffectImage((byte) 14);
        }
        menuImages[0] = createImage("dead");
    }

    /**
     * Reverses loadPlayImages: it frees the play images, reloads the loading picture and the trap
     * sheet, and puts "a16" back in the scene's actor slot.
     */
    public final void restoreLoadImages() {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        menuImages[2] = null;
        petImage = null;
        effectImages[14] = null;
        menuImages[0] = null;
        System.gc();
        loadImage = createImage("load");
        loadSceneImages("trapImage");
        actorImages[actorImageSlots[sceneIndex]] = createImage("a16");
        // In scenes 5 and 6 the sheet is recoloured the same way loadSceneImages recolours id 16:
        // mode 4 swaps red and blue, and mode 3 swaps red and green.
        if (sceneIndex == 5 || sceneIndex == 6) {
            actorImages[actorImageSlots[sceneIndex]].getWidth();
            actorImages[actorImageSlots[sceneIndex]].getHeight();
            switch (sceneIndex) {
                case 5: {
                    int[] pixels = swapColors(actorImages[actorImageSlots[sceneIndex]], 4);
                    // createRGBImage with processAlpha true keeps the alpha byte that swapColors
                    // carried through.
                    actorImages[actorImageSlots[sceneIndex]] = Image.createRGBImage(pixels,
                            actorImages[actorImageSlots[sceneIndex]].getWidth(),
                            actorImages[actorImageSlots[sceneIndex]].getHeight(), true);
                    return;
                }
                case 6: {
                    int[] pixels = swapColors(actorImages[actorImageSlots[sceneIndex]], 3);
                    actorImages[actorImageSlots[sceneIndex]] = Image.createRGBImage(pixels,
                            actorImages[actorImageSlots[sceneIndex]].getWidth(),
                            actorImages[actorImageSlots[sceneIndex]].getHeight(), true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Drops the scene images, then collects garbage and sleeps 50 ms. Menu images, the loading
     * picture, the pet image, begin images 1 and 2 and effect slot 21 stay in place.
     */
    public static void releaseImages() {
        if (guard9 != CheckTable.values[9]) {
            return;
        }
        backgroundImage = null;
        pushImage = null;
        for (int i = 0; i < actorImages.length; i++) {
            actorImages[i] = null;
        }
        // The loop stops one short of the end, so the picture in slot 21 survives.
        for (int i = 0; i < effectImages.length - 1; i++) {
            effectImages[i] = null;
        }
        beginImages[0] = null;
        trapImage = null;
        characterImage = null;
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index -1 reloads the scene's own map image, "m" plus sceneInfo[5]; any other index loads
     * "xyx" plus the index. The old image is dropped and collected first, so the two are not held
     * together.
     */
    public static final void loadBackground(byte index) {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        if (index != -1) {
            backgroundImage = null;
            System.gc();
            backgroundImage = createImage(new StringBuffer("xyx").append(index).toString());
            return;
        }
        backgroundImage = null;
        System.gc();
        backgroundImage = createImage(new StringBuffer("m").append(sceneInfo[5]).toString());
    }

    public static final void loadGameOverImage() {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        backgroundImage = null;
        System.gc();
        backgroundImage = createImage("gameover");
    }

    /**
     * Replaces begin2 and slot 21 with the win pictures, freeing both before either is loaded.
     */
    public static final void loadWinImages() {
        if (guard13 != CheckTable.values[13]) {
            return;
        }
        effectImages[21] = null;
        beginImages[2] = null;
        System.gc();
        beginImages[2] = createImage("begin2");
        effectImages[21] = createImage("gamewin");
    }

    /**
     * Clears the per-scene tables that the read methods fill, then collects garbage and sleeps 50
     * ms. Many tables are cleared row by row, leaving the outer array in place. The actor tables
     * are not touched, which lets run skip rereading them.
     */
    public static void releaseData() {
        if (guard11 != CheckTable.values[11]) {
            return;
        }
        if (sceneTiles != null) {
            for (int i = 0; i < sceneTiles.length; i++) {
                sceneTiles[i] = null;
            }
        }
        if (sceneTileFlags != null) {
            for (int i = 0; i < sceneTiles.length; i++) {
                sceneTileFlags[i] = null;
            }
        }
        if (sceneObjects != null) {
            for (int i = 0; i < sceneObjects.length; i++) {
                sceneObjects[i] = null;
            }
        }
        if (sceneTriggers != null) {
            for (int i = 0; i < sceneTriggers.length; i++) {
                sceneTriggers[i] = null;
            }
        }
        if (enemyDirections != null) {
            for (int i = 0; i < enemyDirections.length; i++) {
                enemyDirections[i] = null;
            }
        }
        if (enemyFrames != null) {
            for (int i = 0; i < enemyFrames.length; i++) {
                enemyFrames[i] = null;
            }
        }
        if (enemyParts != null) {
            for (int i = 0; i < enemyParts.length; i++) {
                enemyParts[i] = null;
            }
        }
        if (enemyMotions != null) {
            for (int i = 0; i < enemyMotions.length; i++) {
                enemyMotions[i] = null;
            }
        }
        if (enemyCollisions != null) {
            for (int i = 0; i < enemyCollisions.length; i++) {
                enemyCollisions[i] = null;
            }
        }
        if (trapInfo != null) {
            for (int i = 0; i < trapInfo.length; i++) {
                trapInfo[i] = null;
            }
        }
        trapData = null;
        trapInfoIds = null;
        sceneInfo = null;
        playerImageIds = null;
        enemyFlags = null;
        trapImageIds = null;
        sceneEvents = null;
        needValues = null;
        needTexts = null;
        sceneDoors = null;
        if (needValueLists != null) {
            for (int i = 0; i < needValueLists.length; i++) {
                needValueLists[i] = null;
            }
        }
        needIndices = null;
        if (needValueGroups != null) {
            for (int i = 0; i < needValueGroups.length; i++) {
                needValueGroups[i] = null;
            }
        }
        if (needShortLists != null) {
            for (int i = 0; i < needShortLists.length; i++) {
                needShortLists[i] = null;
            }
        }
        if (needByteLists != null) {
            for (int i = 0; i < needByteLists.length; i++) {
                needByteLists[i] = null;
            }
        }
        needFlags = null;
        needStates = null;
        needCosts = null;
        needAmounts = null;
        if (needSlots != null) {
            for (int i = 0; i < needSlots.length; i++) {
                needSlots[i] = null;
            }
        }
        if (needLinks != null) {
            for (int i = 0; i < needLinks.length; i++) {
                needLinks[i] = null;
            }
        }
        if (iconFrames != null) {
            for (int i = 0; i < iconFrames.length; i++) {
                iconFrames[i] = null;
            }
        }
        if (iconParts != null) {
            for (int i = 0; i < iconParts.length; i++) {
                iconParts[i] = null;
            }
        }
        if (iconMotions != null) {
            for (int i = 0; i < iconMotions.length; i++) {
                iconMotions[i] = null;
            }
        }
        // npcParts rows are cleared one level deeper, keeping each npc's outer array.
        if (npcParts != null) {
            for (int i = 0; i < npcParts.length; i++) {
                if (npcParts[i] != null) {
                    for (int j = 0; j < npcParts[i].length; j++) {
                        npcParts[i][j] = null;
                    }
                }
            }
        }
        if (npcFrames != null) {
            for (int i = 0; i < npcFrames.length; i++) {
                npcFrames[i] = null;
            }
        }
        System.gc();
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The buffer is created only once; later calls keep the existing image and its Graphics.
     */
    public static final void createBuffer() {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        if (bufferImage == null) {
            bufferImage = Image.createImage(176, 208);
            bufferGraphics = bufferImage.getGraphics();
        }
    }

    // Returns the previously loaded image when loading fails
    public static final Image createImage(String name) {
        if (guard13 != CheckTable.values[13]) {
            return null;
        }
        try {
            // The resource path is "/" plus the name plus ".png", so "menu3" loads /menu3.png.
            // Garbage is collected after each successful load.
            lastImage = Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer(String.valueOf(name)).append("createImage ").append(ex).toString());
        }
        return lastImage;
    }

    /**
     * Draws the text four times in outlineColor, shifted one pixel up, down, left and right, then
     * once in textColor on top. Align 0 anchors at the top-left (20 is TOP|LEFT); any other value
     * anchors at the top centre (17 is TOP|HCENTER). The clip is reset to the full 176 by 208 area
     * first.
     */
    public static final void drawOutlinedString(Graphics graphics, String text, int x, int y, int outlineColor,
            int textColor, Font font, int align) {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        graphics.setClip(0, 0, 176, 208);
        // x offsets followed by y offsets of the four outline copies
        byte[] offsets = new byte[]{0, 0, -1, 1, -1, 1, 0, 0};
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        if (align == 0) {
            for (int i = 0; i < 4; i++) {
                graphics.drawString(text, x + offsets[i], y + offsets[i + 4], 20);
            }
            graphics.setColor(textColor);
            graphics.drawString(text, x, y, 20);
            return;
        }
        for (int i = 0; i < 4; i++) {
            graphics.drawString(text, x + offsets[i], y + offsets[i + 4], 17);
        }
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, 17);
    }

    /**
     * Fills 176 by 220 pixels, twelve rows taller than the area the other helpers clip to.
     */
    public static final void fillScreen(Graphics graphics, int color) {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        graphics.setColor(color);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
    }

    /**
     * Picks this tick's frame from the animation's sequence, wrapping with tick modulo the
     * sequence length. It then reads six values at frame*6 from frames[animation]: destination x
     * and y, source x and y, width and height. For a sequence of length 4 and tick 7, entry 3 is
     * used.
     */
    public static final void drawAnimationFrame(Graphics graphics, byte animation, int tick, short[][] frames,
            byte[][] sequences, Image image, int layer) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        int[] rect = new int[6];
        byte frame = sequences[animation][tick % sequences[animation].length];
        for (int i = 0; i < rect.length; i++) {
            rect[i] = frames[animation][frame * 6 + i];
        }
        drawClipped(graphics, rect[0], rect[1], rect[2], rect[3], rect[4], rect[5], image);
    }

    /**
     * Clips to the destination rectangle and draws the whole image shifted by the source position,
     * so only the width by height region at (srcX, srcY) shows at (x, y). Source (28, 0) drawn at
     * (50, 60) places the image at (22, 60). The clip stays set afterwards.
     */
    public static final void drawClipped(Graphics graphics, int x, int y, int srcX, int srcY, int width, int height,
            Image image) {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
    }

    /**
     * Tiles are 16 by 16 and numbered row by row across the sheet. A 64-pixel-wide sheet has 4
     * columns, so tile 6 is column 2, row 1, at source (32, 16), and the sheet is drawn at (x -
     * 32, y - 16).
     */
    public static final void drawTile(Graphics graphics, int x, int y, int width, int height, int tile, Image image) {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        int columns = image.getWidth() / 16;
        graphics.setClip(x, y, 16, 16);
        graphics.drawImage(image, x - (tile % columns << 4), y - (tile / columns << 4), 20);
    }

    /**
     * Unlike drawClipped, this uses Graphics.drawRegion, so a Sprite transform constant can rotate
     * or mirror the region.
     */
    public static final void drawRegion(Graphics graphics, int x, int y, int srcX, int srcY, int width, int height,
            int transform, Image image) {
        if (guard13 != CheckTable.values[13]) {
            return;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    }

    /**
     * Uses the same tile numbering as drawTile, but draws through drawRegion with transform 2,
     * Sprite.TRANS_MIRROR, so the tile is flipped left to right.
     */
    public static final void drawTileMirrored(Graphics graphics, int x, int y, int width, int height, int tile,
            Image image) {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        int columns = image.getWidth() / 16;
        int srcX = tile % columns << 4;
        int srcY = tile / columns << 4;
        graphics.setClip(x, y, 16, 16);
        graphics.drawRegion(image, srcX, srcY, 16, 16, 2, x, y, 20);
    }

    /**
     * Draws each part of one actor motion. Parts are groups of four bytes holding a frame number
     * at index 1 and x and y offsets at 2 and 3. Frames are groups of four bytes in actorFrames
     * (source x, y, width, height). The point goes through GameWorld.screenX and screenY before
     * each offset is added, and the sheet is actorImages at the actor's index.
     */
    public static final void drawActor(Graphics graphics, int actor, int motion, int x, int y) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        // Shifting the row length right by 2 gives the part count, so a 12-byte row draws 3 parts.
        for (int part = 0; part < actorParts[actor][motion].length >> 2; part++) {
            // Frame n's values sit at n*4 to n*4+3. actorFrames holds signed bytes, so actor sheet
            // coordinates and sizes stay within 0 to 127.
            byte srcX = actorFrames[actor][actorParts[actor][motion][(part << 2) + 1] << 2];
            byte srcY = actorFrames[actor][(actorParts[actor][motion][(part << 2) + 1] << 2) + 1];
            byte width = actorFrames[actor][(actorParts[actor][motion][(part << 2) + 1] << 2) + 2];
            byte height = actorFrames[actor][(actorParts[actor][motion][(part << 2) + 1] << 2) + 3];
            drawClipped(graphics, GameWorld.screenX(x) + actorParts[actor][motion][(part << 2) + 2],
                    GameWorld.screenY(y) + actorParts[actor][motion][(part << 2) + 3], srcX, srcY, width, height,
                    actorImages[actor]);
        }
    }

    /**
     * Asks GameWorld for the weapon's world position and frame; a frame of -1 or lower draws
     * nothing. Frame n occupies weaponFrames entries n*4 to n*4+3 and is cut from menuImages[2].
     * Any exception is printed and the draw is skipped.
     */
    public static final void drawWeapon(Graphics graphics, int owner, int action, int frame, int x, int y) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        try {
            int[] position = GameWorld.weaponPosition(owner, action, frame, x, y);
            byte weaponFrame;
            if ((weaponFrame = GameWorld.weaponFrame(owner, action, frame)) <= -1) {
                return;
            }
            short srcX = weaponFrames[weaponFrame << 2];
            short srcY = weaponFrames[(weaponFrame << 2) + 1];
            short width = weaponFrames[(weaponFrame << 2) + 2];
            short height = weaponFrames[(weaponFrame << 2) + 3];
            drawClipped(graphics, GameWorld.screenX(position[0]), GameWorld.screenY(position[1]), srcX, srcY, width,
                    height, menuImages[2]);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("weaponDraw: ").append(ex).toString());
        }
    }

    /**
     * Generic part drawer for short frame tables and byte part rows, with the same layout as
     * drawActor. The bossParts comment traces a worked row.
     */
    public static final void drawParts(Graphics graphics, int index, int x, int y, short[] frames, byte[][] parts,
            Image image) {
        if (guard11 != CheckTable.values[11]) {
            return;
        }
        for (int part = 0; part < parts[index].length >> 2; part++) {
            short srcX = frames[parts[index][(part << 2) + 1] << 2];
            short srcY = frames[(parts[index][(part << 2) + 1] << 2) + 1];
            short width = frames[(parts[index][(part << 2) + 1] << 2) + 2];
            short height = frames[(parts[index][(part << 2) + 1] << 2) + 3];
            drawClipped(graphics, GameWorld.screenX(x) + parts[index][(part << 2) + 2],
                    GameWorld.screenY(y) + parts[index][(part << 2) + 3], srcX, srcY, width, height, image);
        }
    }

    /**
     * Same part layout as drawActor, using npcParts and npcFrames, but the sheet comes from the
     * imageIndex argument rather than the npc number.
     */
    public static final void drawNpc(Graphics graphics, int npc, int motion, int x, int y, int imageIndex) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        for (int part = 0; part < npcParts[npc][motion].length >> 2; part++) {
            short srcX = npcFrames[npc][npcParts[npc][motion][(part << 2) + 1] << 2];
            short srcY = npcFrames[npc][(npcParts[npc][motion][(part << 2) + 1] << 2) + 1];
            short width = npcFrames[npc][(npcParts[npc][motion][(part << 2) + 1] << 2) + 2];
            short height = npcFrames[npc][(npcParts[npc][motion][(part << 2) + 1] << 2) + 3];
            drawClipped(graphics, GameWorld.screenX(x) + npcParts[npc][motion][(part << 2) + 2],
                    GameWorld.screenY(y) + npcParts[npc][motion][(part << 2) + 3], srcX, srcY, width, height,
                    actorImages[imageIndex]);
        }
    }

    /**
     * Same part layout as drawActor, using enemyParts and enemyFrames, with the sheet chosen by
     * imageIndex.
     */
    public static final void drawEnemy(Graphics graphics, int enemy, int motion, int x, int y, int imageIndex) {
        if (guard9 != CheckTable.values[9]) {
            return;
        }
        for (int part = 0; part < enemyParts[enemy][motion].length >> 2; part++) {
            short srcX = enemyFrames[enemy][enemyParts[enemy][motion][(part << 2) + 1] << 2];
            short srcY = enemyFrames[enemy][(enemyParts[enemy][motion][(part << 2) + 1] << 2) + 1];
            short width = enemyFrames[enemy][(enemyParts[enemy][motion][(part << 2) + 1] << 2) + 2];
            short height = enemyFrames[enemy][(enemyParts[enemy][motion][(part << 2) + 1] << 2) + 3];
            drawClipped(graphics, GameWorld.screenX(x) + enemyParts[enemy][motion][(part << 2) + 2],
                    GameWorld.screenY(y) + enemyParts[enemy][motion][(part << 2) + 3], srcX, srcY, width, height,
                    actorImages[imageIndex]);
        }
    }

    /**
     * Draws a deadParts row with deadFrames on the "dead" sheet that loadPlayImages puts into
     * menuImages[0]. Row 0 is one part: frame 7, the 14 by 11 region at (45, 20), offset by (4,
     * 29).
     */
    public static void drawDead(Graphics graphics, int index, int x, int y) {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        for (int part = 0; part < deadParts[index].length >> 2; part++) {
            byte srcX = deadFrames[deadParts[index][(part << 2) + 1] << 2];
            byte srcY = deadFrames[(deadParts[index][(part << 2) + 1] << 2) + 1];
            byte width = deadFrames[(deadParts[index][(part << 2) + 1] << 2) + 2];
            byte height = deadFrames[(deadParts[index][(part << 2) + 1] << 2) + 3];
            drawClipped(graphics, GameWorld.screenX(x) + deadParts[index][(part << 2) + 2],
                    GameWorld.screenY(y) + deadParts[index][(part << 2) + 3], srcX, srcY, width, height,
                    menuImages[0]);
        }
    }

    /**
     * Draws a single part. iconParts[set][part] holds the frame number at index 1 and the offsets
     * at 2 and 3, and that frame's four shorts start at frame*4 in iconFrames[set].
     */
    public static final void drawIcon(Graphics graphics, int set, int part, int x, int y, Image image) {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        short srcX = iconFrames[set][iconParts[set][part][1] << 2];
        short srcY = iconFrames[set][(iconParts[set][part][1] << 2) + 1];
        short width = iconFrames[set][(iconParts[set][part][1] << 2) + 2];
        short height = iconFrames[set][(iconParts[set][part][1] << 2) + 3];
        drawClipped(graphics, GameWorld.screenX(x) + iconParts[set][part][2],
                GameWorld.screenY(y) + iconParts[set][part][3], srcX, srcY, width, height, image);
    }

    /**
     * Draws one frame, with no part offsets, from a byte table of four values per frame. With
     * cursorFrames and frame 1 it shows the 25 by 13 region at (21, 0).
     */
    public static final void drawFrame(Graphics graphics, int frame, int x, int y, byte[] frames, Image image) {
        if (guard9 != CheckTable.values[9]) {
            return;
        }
        byte srcX = frames[frame << 2];
        byte srcY = frames[(frame << 2) + 1];
        byte width = frames[(frame << 2) + 2];
        byte height = frames[(frame << 2) + 3];
        drawClipped(graphics, GameWorld.screenX(x), GameWorld.screenY(y), srcX, srcY, width, height, image);
    }

    // Draws up to four nested rectangles; a color of -1 skips that ring
    public static final void drawBox(Graphics graphics, int x, int y, int width, int height, int color1, int color2,
            int color3, int color4, int fill) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        graphics.setClip(0, 0, 176, 208);
        // Each ring is inset one pixel further and two pixels narrower: with x 10 and width 40,
        // the fourth ring starts at 13 and is 34 wide. When fill is non-zero every ring is filled,
        // and each later one paints over the centre of the one before.
        if (color1 != -1) {
            graphics.setColor(color1);
            if (fill == 0) {
                graphics.drawRect(x, y, width, height);
            } else {
                graphics.fillRect(x, y, width, height);
            }
        }
        if (color2 != -1) {
            graphics.setColor(color2);
            if (fill == 0) {
                graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
            } else {
                graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
            }
        }
        if (color3 != -1) {
            graphics.setColor(color3);
            if (fill == 0) {
                graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
            } else {
                graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
            }
        }
        if (color4 != -1) {
            graphics.setColor(color4);
            if (fill == 0) {
                graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
                return;
            }
            graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        }
    }

    /**
     * Fills one rectangle in the colour picked by colorIndex 0 to 3; any other index keeps the
     * colour the Graphics already has.
     */
    public static final void fillBox(Graphics graphics, int x, int y, int width, int height, int color1, int color2,
            int color3, int color4, int colorIndex) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        graphics.setClip(0, 0, 176, 208);
        switch (colorIndex) {
            case 0:
                graphics.setColor(color1);
                break;
            case 1:
                graphics.setColor(color2);
                break;
            case 2:
                graphics.setColor(color3);
                break;
            case 3:
                graphics.setColor(color4);
                break;
            default:
                break;
        }
        graphics.fillRect(x, y, width, height);
    }

    // Integer square root of dx * dx + dy * dy
    public static final int distance(int dx, int dy) {
        if (guard11 != CheckTable.values[11]) {
            return 0;
        }
        // Computes the root digit by digit. bit walks the powers of four from 1048576 (4 to the
        // 10th) down to 1, and root ends as the floor of the square root. The starting bit covers
        // sums below 4194304, that is roots up to 2047. For dx 3 and dy 4: bit 16 takes 16 from 25
        // leaving 9, bit 4 is rejected, bit 1 takes the last 9, and root ends at 5.
        int remainder = dx * dx + dy * dy;
        int root = 0;
        for (int bit = 1048576; bit != 0; bit >>= 2) {
            int trial = root + bit;
            root >>= 1;
            if (trial <= remainder) {
                remainder -= trial;
                root += bit;
            }
        }
        return root;
    }

    /**
     * Splits at each '|' and keeps empty pieces between adjacent separators, but a trailing
     * separator adds no empty piece: "a||b|" gives "a", "", "b". Empty text gives an empty array.
     */
    public static final String[] split(String text) {
        if (guard13 != CheckTable.values[13]) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|') {
                parts.addElement(text.substring(start, i));
                start = i + 1;
            }
        }
        if (start < text.length()) {
            parts.addElement(text.substring(start));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Draws the decimal digits of value with 3 by 5 glyphs from characterImage. Digit d is cut at
     * source (d*4, 18), and glyphs are placed 4 pixels apart. The value must not be negative,
     * because Integer.parseInt throws on the minus sign.
     */
    public static final void drawNumber(Graphics graphics, long value, int x, int y, int align) {
        if (guard9 != CheckTable.values[9]) {
            return;
        }
        String text = String.valueOf(value);
        int length = text.length();
        byte[] digits = new byte[length];
        for (int i = 0; i < length; i++) {
            digits[i] = (byte) Integer.parseInt(text.substring(i, i + 1));
        }
        // Align 0 right-aligns with the last digit at x, so 305 at x 100 puts 5 at 100, 0 at 96
        // and 3 at 92. Align 1 starts the first digit at x. Other values draw nothing.
        switch (align) {
            case 0:
                for (int i = digits.length - 1; i >= 0; i--) {
                    int srcX = digits[i] << 2;
                    drawClipped(graphics, x - (digits.length - 1 - i << 2), y, srcX, 18, 3, 5, characterImage);
                }
                return;
            case 1:
                for (int i = 0; i < digits.length; i++) {
                    drawClipped(graphics, x + (i << 2), y, digits[i] << 2, 18, 3, 5, characterImage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Frees the slot and collects garbage before loading "tx" plus the index, so index 14 fills
     * effectImages[14] from /tx14.png. A failure is only printed.
     */
    private static void loadEffectImage(byte index) {
        if (guard10 != CheckTable.values[10]) {
            return;
        }
        try {
            effectIndex = index;
            effectImages[index] = null;
            System.gc();
            effectImages[index] = createImage(new StringBuffer("tx").append(index).toString());
        } catch (Exception ex) {
            System.out.println(new StringBuffer("effectImageRead: ").append(ex).toString());
        }
    }

    /**
     * Loads one group of scene images by kind and adds their pixel counts to the size counters. It
     * must run after readOtherData, whose id lists and header name the files. A failure is printed
     * with the kind and ends that group early.
     */
    private static void loadSceneImages(String kind) {
        if (guard13 != CheckTable.values[13]) {
            return;
        }
        try {
            if (kind.equals("playerImage")) {
                for (int i = 0; i < playerImageIds.length; i++) {
                    // Image i of the scene comes from playerImageIds[i], so id 3 loads /a3.png
                    // into actorImages[i].
                    actorImages[i] = createImage(new StringBuffer("a").append(playerImageIds[i]).toString());
                    playerImageSize += (long) (actorImages[i].getWidth() * actorImages[i].getHeight());
                    // Sheet id 16 is recoloured in scenes 5 and 6, using the same swaps
                    // restoreLoadImages applies.
                    if (playerImageIds[i] == 16 && (sceneIndex == 5 || sceneIndex == 6)) {
                        actorImages[i].getWidth();
                        actorImages[i].getHeight();
                        switch (sceneIndex) {
                            case 5: {
                                int[] pixels = swapColors(actorImages[i], 4);
                                actorImages[i] = Image.createRGBImage(pixels, actorImages[i].getWidth(),
                                        actorImages[i].getHeight(), true);
                                break;
                            }
                            case 6: {
                                int[] pixels = swapColors(actorImages[i], 3);
                                actorImages[i] = Image.createRGBImage(pixels, actorImages[i].getWidth(),
                                        actorImages[i].getHeight(), true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            } else if (kind.equals("mapImage")) {
                backgroundImage = createImage(new StringBuffer("m").append(sceneInfo[5]).toString());
                mapImageSize += (long) (backgroundImage.getHeight() * backgroundImage.getWidth());
            } else if (kind.equals("trapImage")) {
                // Only the first trap image id is loaded, into menuImages[1].
                menuImages[1] = createImage(new StringBuffer("tr").append(trapImageIds[0]).toString());
                trapImageSize += (long) (menuImages[1].getHeight() * menuImages[1].getWidth());
            }
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("playerImageRead: ").append(kind).append(" ").append(ex).toString());
        }
    }

    // Exchanges colour channels of every pixel according to mode
    private static int[] swapColors(Image image, int mode) {
        if (guard11 != CheckTable.values[11]) {
            return null;
        }
        // Reads all pixels as ARGB ints, then splits, exchanges and repacks each pixel's channels.
        // Mode 3 exchanges red and green and mode 4 exchanges red and blue, so 0xFF102030 becomes
        // 0xFF201030 in mode 3 and 0xFF302010 in mode 4. Modes outside 0 to 5 leave pixels
        // unchanged.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // The right shift keeps the sign, but shifting back by 24 restores the same top byte,
            // so alpha passes through unchanged.
            int alpha = pixel >> 24;
            int red = pixel >> 16 & 0xff;
            int green = pixel >> 8 & 0xff;
            int blue = pixel & 0xff;
            int oldBlue = blue;
            int oldGreen = green;
            switch (mode) {
                case 0:
                    green = red;
                    red = oldGreen;
                    break;
                case 1:
                    blue = red;
                    red = oldBlue;
                    break;
                case 2:
                    green = blue;
                    blue = oldBlue;
                    break;
                case 3:
                    green = red;
                    red = oldGreen;
                    break;
                case 4:
                    blue = red;
                    red = oldBlue;
                    break;
                case 5:
                    blue = green;
                    green = oldGreen;
                    break;
                default:
                    break;
            }
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        return pixels;
    }

    /**
     * Reads one scene from /scene, starting at sceneOffsets[scene]. The block holds a layer count
     * byte, then per layer a short tile count and that many pairs of a short tile value and a flag
     * byte, then the optional object and trigger blocks. Nothing marks where blocks end, so the
     * reads must match the file layout exactly. A failure is printed and leaves whatever was read
     * so far.
     */
    private final void readMap(int scene) {
        if (guard9 != CheckTable.values[9]) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/scene"));
            // A new stream is opened on each call, so the offset counts from the start of the
            // resource.
            input.skip(sceneOffsets[scene]);
            byte layerCount = input.readByte();
            sceneTiles = new short[layerCount][];
            sceneTileFlags = new byte[layerCount][];
            for (int i = 0; i < layerCount; i++) {
                short tileCount = input.readShort();
                sceneTiles[i] = new short[tileCount];
                sceneTileFlags[i] = new byte[tileCount];
                for (int j = 0; j < tileCount; j++) {
                    sceneTiles[i][j] = input.readShort();
                    sceneTileFlags[i][j] = input.readByte();
                }
                // Counts three bytes per tile, so a 100-tile layer adds 300.
                mapDataSize += (long) ((tileCount << 1) + tileCount);
            }
            // When a flag is -1 its block is not read, and the array keeps the previous outer
            // array whose rows releaseData set to null.
            if (sceneLayerFlags[scene << 1] != -1) {
                short objectCount = input.readShort();
                sceneObjects = new short[objectCount][];
                for (int i = 0; i < objectCount; i++) {
                    short length = input.readShort();
                    sceneObjects[i] = new short[length];
                    for (int j = 0; j < length; j++) {
                        sceneObjects[i][j] = input.readShort();
                    }
                    mapDataSize += (long) (length << 1);
                }
            }
            if (sceneLayerFlags[(scene << 1) + 1] != -1) {
                short triggerCount = input.readShort();
                sceneTriggers = new short[triggerCount][];
                for (int i = 0; i < triggerCount; i++) {
                    short length = input.readShort();
                    sceneTriggers[i] = new short[length];
                    for (int j = 0; j < length; j++) {
                        sceneTriggers[i][j] = input.readShort();
                    }
                    mapDataSize += (long) (length << 1);
                }
            }
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("readMap: ").append(ex).toString());
        }
    }

    /**
     * Reads /actor: an actor count, then for each actor its frame bytes (short length), part rows
     * (short count), and motion and collision rows (byte counts). The effect table follows all
     * actors. Row lengths are signed bytes, so each row holds at most 127 bytes, and the counts in
     * the file alone decide how many actors exist.
     */
    private final void readActorData() {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/actor"));
            byte actorCount = input.readByte();
            actorFrames = new byte[actorCount][];
            actorParts = new byte[actorCount][][];
            actorMotions = new byte[actorCount][][];
            actorCollisions = new byte[actorCount][][];
            for (int actor = 0; actor < actorCount; actor++) {
                short frameLength = input.readShort();
                actorFrames[actor] = new byte[frameLength];
                input.read(actorFrames[actor]);
                actorDataSize += (long) (frameLength << 1);
                short partCount = input.readShort();
                actorParts[actor] = new byte[partCount][];
                for (int i = 0; i < partCount; i++) {
                    byte length = input.readByte();
                    actorParts[actor][i] = new byte[length];
                    input.read(actorParts[actor][i]);
                }
                actorDataSize += (long) (partCount * 4);
                byte motionCount = input.readByte();
                actorMotions[actor] = new byte[motionCount][];
                for (int i = 0; i < motionCount; i++) {
                    byte length = input.readByte();
                    actorMotions[actor][i] = new byte[length];
                    input.read(actorMotions[actor][i]);
                    actorDataSize += (long) length;
                }
                byte collisionCount = input.readByte();
                actorCollisions[actor] = new byte[collisionCount][];
                for (int i = 0; i < collisionCount; i++) {
                    byte length = input.readByte();
                    actorCollisions[actor][i] = new byte[length];
                    input.read(actorCollisions[actor][i]);
                    actorDataSize += (long) length;
                }
            }
            // Effect rows come once, after every actor, rather than once per actor.
            byte effectCount = input.readByte();
            actorEffects = new byte[effectCount][][];
            for (int i = 0; i < effectCount; i++) {
                byte rowCount = input.readByte();
                actorEffects[i] = new byte[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte length = input.readByte();
                    actorEffects[i][j] = new byte[length];
                    input.read(actorEffects[i][j]);
                    actorDataSize += (long) length;
                }
            }
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("readActorData: ").append(ex).toString());
        }
    }

    /**
     * Walks every enemy block of /enemy in file order. Blocks whose enemyFlags entry is not -1 are
     * read; the others are skipped by their enemySizes length. step records how far the read got
     * and is printed on failure. enemyFlags needs at least as many entries as the file's enemy
     * count.
     */
    private void readEnemyData() {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        int step = 0;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/enemy"));
            step = 1;
            byte enemyCount = input.readByte();
            step = 2;
            enemyFrames = new short[enemyCount][];
            enemyParts = new byte[enemyCount][][];
            enemyMotions = new byte[enemyCount][][];
            enemyCollisions = new byte[enemyCount][][];
            // Four direction tables per enemy, so enemy 2 uses entries 8 to 11.
            enemyDirections = new byte[enemyCount << 2][][];
            for (int enemy = 0; enemy < enemyCount; enemy++) {
                step = 3;
                if (enemyFlags[enemy] != -1) {
                    step = 5;
                    short frameLength = input.readShort();
                    enemyFrames[enemy] = new short[frameLength];
                    for (int i = 0; i < frameLength; i++) {
                        enemyFrames[enemy][i] = input.readShort();
                    }
                    enemyDataSize += (long) (frameLength << 1);
                    step = 6;
                    short partCount = input.readShort();
                    enemyParts[enemy] = new byte[partCount][];
                    for (int i = 0; i < partCount; i++) {
                        byte length = input.readByte();
                        enemyParts[enemy][i] = new byte[length];
                        input.read(enemyParts[enemy][i]);
                        enemyDataSize += (long) length;
                    }
                    step = 7;
                    byte motionCount = input.readByte();
                    enemyMotions[enemy] = new byte[motionCount][];
                    for (int i = 0; i < motionCount; i++) {
                        byte length = input.readByte();
                        enemyMotions[enemy][i] = new byte[length];
                        input.read(enemyMotions[enemy][i]);
                        enemyDataSize += (long) length;
                    }
                    byte collisionCount = input.readByte();
                    enemyCollisions[enemy] = new byte[collisionCount][];
                    for (int i = 0; i < collisionCount; i++) {
                        byte length = input.readByte();
                        enemyCollisions[enemy][i] = new byte[length];
                        input.read(enemyCollisions[enemy][i]);
                        enemyDataSize += (long) length;
                    }
                    for (int direction = 0; direction < 4; direction++) {
                        byte rowCount = input.readByte();
                        enemyDirections[(enemy << 2) + direction] = new byte[rowCount][];
                        for (int i = 0; i < rowCount; i++) {
                            byte length = input.readByte();
                            enemyDirections[(enemy << 2) + direction][i] = new byte[length];
                            input.read(enemyDirections[(enemy << 2) + direction][i]);
                            enemyDataSize += (long) length;
                        }
                    }
                } else {
                    input.skip(enemySizes[enemy]);
                    step = 4;
                }
            }
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("readEnemyData: ").append(ex).append(" ").append(step).toString());
        }
    }

    /**
     * The resource name is "/" plus kind. With "trap", it reads the scene's short list at
     * trapOffsets[scene]. With "trapInfo", it walks the /trapInfo blocks in order and keeps the
     * ones listed in trapInfoIds. A failure sets GameWorld.errorText and is printed.
     */
    private final void readTrapData(int scene, String kind) {
        if (guard11 != CheckTable.values[11]) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(getClass()
                    .getResourceAsStream(new StringBuffer("/").append(kind).toString()));
            if (kind.equals("trap")) {
                input.skip(trapOffsets[scene]);
                short count = input.readShort();
                trapData = new short[count];
                for (int i = 0; i < count; i++) {
                    trapData[i] = input.readShort();
                }
                trapDataSize += (long) (count << 1);
            } else if (kind.equals("trapInfo")) {
                // trapInfoIds must be ascending and hold at least one entry, because found only
                // moves forward. With ids {0, 2}: block 0 is read into trapInfo[0], block 1 is
                // skipped by 34 bytes, block 2 is read into trapInfo[1], and the loop stops.
                trapInfo = new short[trapInfoIds.length][];
                int found = 0;
                for (int i = 0; i < trapInfoSizes.length; i++) {
                    if (i == trapInfoIds[found]) {
                        short count = input.readShort();
                        trapInfo[found] = new short[count];
                        for (int j = 0; j < count; j++) {
                            trapInfo[found][j] = input.readShort();
                        }
                        found++;
                        trapDataSize += (long) (trapInfoSizes.length * count << 1);
                        if (found >= trapInfoIds.length) {
                            break;
                        }
                        trapDataSize += (long) (count << 1);
                    } else {
                        input.skip(trapInfoSizes[i]);
                    }
                }
            }
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            GameWorld.errorText = new StringBuffer("tr_read: ").append(kind).append(ex).toString();
            System.out.println(new StringBuffer("trapDataRead: ").append(kind).append(" ").append(ex).toString());
        }
    }

    /**
     * Reads the scene's block at otherOffsets[scene] in /other. It holds header shorts, byte lists
     * for player images, enemies, npcs and trap images, event and door shorts with byte counts,
     * item shorts with a short count, and finally the trap-info ids. These lists drive the later
     * reads in run, so this method must run first.
     */
    private final void readOtherData(int scene) {
        if (guard12 != CheckTable.values[12]) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/other"));
            input.skip(otherOffsets[scene]);
            byte infoCount = input.readByte();
            sceneInfo = new short[infoCount];
            otherDataSize += (long) (infoCount << 1);
            for (int i = 0; i < infoCount; i++) {
                sceneInfo[i] = input.readShort();
            }
            byte playerCount = input.readByte();
            playerImageIds = new byte[playerCount];
            input.read(playerImageIds);
            otherDataSize += (long) playerCount;
            byte enemyCount = input.readByte();
            enemyFlags = new byte[enemyCount];
            input.read(enemyFlags);
            otherDataSize += (long) enemyCount;
            byte npcCount = input.readByte();
            npcFlags = new byte[npcCount];
            input.read(npcFlags);
            otherDataSize += (long) npcCount;
            byte trapCount = input.readByte();
            trapImageIds = new byte[trapCount];
            input.read(trapImageIds);
            otherDataSize += (long) trapCount;
            byte eventCount = input.readByte();
            sceneEvents = new short[eventCount];
            for (int i = 0; i < eventCount; i++) {
                sceneEvents[i] = input.readShort();
            }
            otherDataSize += (long) (eventCount << 1);
            byte doorCount = input.readByte();
            sceneDoors = new short[doorCount];
            for (int i = 0; i < doorCount; i++) {
                sceneDoors[i] = input.readShort();
            }
            otherDataSize += (long) (doorCount << 1);
            short itemCount = input.readShort();
            sceneItems = new short[itemCount];
            for (int i = 0; i < itemCount; i++) {
                sceneItems[i] = input.readShort();
            }
            otherDataSize += (long) (itemCount << 1);
            byte trapInfoCount = input.readByte();
            trapInfoIds = new byte[trapInfoCount];
            input.read(trapInfoIds);
            otherDataSize += (long) trapInfoCount;
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("otherDataRead: ").append(ex).toString());
        }
    }

    /**
     * Reads the fixed /needInfo tables in one pass with no offset, so every scene build gets the
     * same data. Each section starts with its own count, some stored as shorts and some as bytes,
     * and the reads must follow the file order exactly. Texts are modified UTF-8 strings read by
     * readUTF.
     */
    private void readNeedData() {
        if (guard13 != CheckTable.values[13]) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/needInfo"));
            short valueCount = input.readShort();
            needValues = new short[valueCount];
            for (int i = 0; i < valueCount; i++) {
                needValues[i] = input.readShort();
            }
            needDataSize += (long) (valueCount << 1);
            short textCount = input.readShort();
            needTexts = new String[textCount];
            for (int i = 0; i < textCount; i++) {
                needTexts[i] = input.readUTF();
            }
            needDataSize += (long) (textCount << 1);
            short listCount = input.readShort();
            needValueLists = new short[listCount][];
            for (int i = 0; i < listCount; i++) {
                byte length = input.readByte();
                needValueLists[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    needValueLists[i][j] = input.readShort();
                }
                needDataSize += (long) (length << 1);
            }
            short indexCount = input.readShort();
            needIndices = new short[indexCount];
            for (int i = 0; i < indexCount; i++) {
                needIndices[i] = input.readShort();
            }
            needDataSize += (long) (indexCount << 1);
            byte byteListCount = input.readByte();
            needByteLists = new byte[byteListCount][];
            for (int i = 0; i < byteListCount; i++) {
                byte length = input.readByte();
                needByteLists[i] = new byte[length];
                for (int j = 0; j < length; j++) {
                    needByteLists[i][j] = input.readByte();
                }
                needDataSize += (long) length;
            }
            byte shortListCount = input.readByte();
            needShortLists = new short[shortListCount][];
            for (int i = 0; i < shortListCount; i++) {
                short length = input.readShort();
                needShortLists[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    needShortLists[i][j] = input.readShort();
                }
                needDataSize += (long) (length << 1);
            }
            byte groupCount = input.readByte();
            needValueGroups = new short[groupCount][][];
            for (int i = 0; i < groupCount; i++) {
                byte rowCount = input.readByte();
                needValueGroups[i] = new short[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte length = input.readByte();
                    needValueGroups[i][j] = new short[length];
                    for (int k = 0; k < length; k++) {
                        needValueGroups[i][j][k] = input.readShort();
                    }
                    needDataSize += (long) (length << 1);
                }
            }
            byte flagCount = input.readByte();
            needFlags = new byte[flagCount];
            input.read(needFlags);
            needDataSize += (long) flagCount;
            byte stateCount = input.readByte();
            needStates = new byte[stateCount];
            input.read(needStates);
            needDataSize += (long) stateCount;
            short costCount = input.readShort();
            needCosts = new short[costCount];
            for (int i = 0; i < costCount; i++) {
                needCosts[i] = input.readShort();
            }
            needDataSize += (long) (costCount << 1);
            short amountCount = input.readShort();
            needAmounts = new short[amountCount];
            for (int i = 0; i < amountCount; i++) {
                needAmounts[i] = input.readShort();
            }
            needDataSize += (long) (amountCount << 1);
            byte slotCount = input.readByte();
            needSlots = new byte[slotCount][];
            for (int i = 0; i < slotCount; i++) {
                byte length = input.readByte();
                needSlots[i] = new byte[length];
                input.read(needSlots[i]);
                needDataSize += (long) length;
            }
            byte linkCount = input.readByte();
            needLinks = new byte[linkCount][];
            for (int i = 0; i < linkCount; i++) {
                byte length = input.readByte();
                needLinks[i] = new byte[length];
                input.read(needLinks[i]);
                needDataSize += (long) length;
            }
            byte frameSetCount = input.readByte();
            iconFrames = new short[frameSetCount][];
            for (int i = 0; i < frameSetCount; i++) {
                byte length = input.readByte();
                iconFrames[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    iconFrames[i][j] = input.readShort();
                }
                needDataSize += (long) (length << 1);
            }
            byte partSetCount = input.readByte();
            iconParts = new byte[partSetCount][][];
            for (int i = 0; i < partSetCount; i++) {
                byte rowCount = input.readByte();
                iconParts[i] = new byte[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte length = input.readByte();
                    iconParts[i][j] = new byte[length];
                    input.read(iconParts[i][j]);
                    needDataSize += (long) length;
                }
            }
            byte motionSetCount = input.readByte();
            iconMotions = new byte[motionSetCount][][];
            for (int i = 0; i < motionSetCount; i++) {
                byte rowCount = input.readByte();
                iconMotions[i] = new byte[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte length = input.readByte();
                    iconMotions[i][j] = new byte[length];
                    input.read(iconMotions[i][j]);
                    needDataSize += (long) length;
                }
            }
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("needDataRead: ").append(ex).toString());
        }
    }

    /**
     * Reads or skips one /npc block for each npcFlags entry. Part rows come first and frame shorts
     * second, the opposite order to /actor. Skipped blocks are passed over by their npcSizes
     * length, so both tables must agree with the file.
     */
    private final void readNpcData() {
        if (guard8 != CheckTable.values[8]) {
            return;
        }
        // length is declared outside the try so the last row length read can be printed with an
        // error.
        byte length = 0;
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/npc"));
            // npcFlags comes from readOtherData, so this must run after it, and its length must
            // not exceed the 15 npcParts slots.
            for (int npc = 0; npc < npcFlags.length; npc++) {
                if (npcFlags[npc] != -1) {
                    byte partCount = input.readByte();
                    npcParts[npc] = new byte[partCount][];
                    for (int i = 0; i < partCount; i++) {
                        length = input.readByte();
                        npcParts[npc][i] = new byte[length];
                        input.read(npcParts[npc][i]);
                    }
                    npcDataSize += (long) (partCount << 2);
                    short frameLength = input.readShort();
                    npcFrames[npc] = new short[frameLength];
                    for (int i = 0; i < frameLength; i++) {
                        npcFrames[npc][i] = input.readShort();
                    }
                    npcDataSize += (long) (frameLength << 1);
                } else {
                    input.skip(npcSizes[npc]);
                }
            }
            input.close();
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("npcDataRead: ").append(ex).append(length).toString());
        }
    }

    /**
     * Writes the game state into the gz_1 store. Slot 0 writes the full layout that run reads
     * back. A higher slot leaves out the header up to the stage byte and starts at the scene id.
     * The bytes go to record slot + 1, so slot 0 writes record 1.
     */
    public final void saveGameRecord(byte slot) {
        if (guard13 != CheckTable.values[13]) {
            return;
        }
        recordStore = openRecordStore("gz_1", true);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            // The header holds chapter, location, player name, the flag tables, switch, door and
            // chest states, progress, money, score, mode and stage.
            if (slot < 1) {
                output.writeByte(GameWorld.chapter);
                output.writeByte(GameWorld.location[0]);
                output.writeByte(GameWorld.location[1]);
                output.writeByte(GameWorld.location[2]);
                output.writeUTF(GameWorld.playerName);
                for (int i = 0; i < DialogueText.storyFlags.length; i++) {
                    output.writeByte(DialogueText.storyFlags[i]);
                }
                for (int i = 0; i < DialogueText.eventFlags.length; i++) {
                    output.writeByte(DialogueText.eventFlags[i]);
                }
                for (int i = 0; i < switchStates.length; i++) {
                    output.writeByte(switchStates[i]);
                }
                for (int i = 0; i < doorStates.length; i++) {
                    output.writeByte(doorStates[i]);
                }
                for (int i = 0; i < chestStates.length; i++) {
                    output.writeByte(chestStates[i]);
                }
                for (int i = 0; i < GameWorld.progress.length; i++) {
                    output.writeByte(GameWorld.progress[i]);
                }
                output.writeShort(GameWorld.money);
                output.writeShort(GameWorld.score);
                output.writeByte(GameWorld.mode);
                output.writeByte(GameWorld.stage);
            }
            output.writeByte(GameWorld.sceneId);
            // Every actor slot must be non-null here; unlike the reader, this loop creates no
            // missing actors.
            for (int i = 0; i < GameWorld.actors.length; i++) {
                output.writeShort(GameWorld.actors[i].posX);
                output.writeShort(GameWorld.actors[i].posY);
                output.writeShort(GameWorld.actors[i].destX);
                output.writeShort(GameWorld.actors[i].destY);
                output.writeByte(GameWorld.actors[i].direction);
                output.writeByte(GameWorld.actors[i].action);
                output.writeByte(GameWorld.actors[i].frame);
                output.writeByte(GameWorld.actors[i].state);
                output.writeByte(GameWorld.actors[i].kind);
                output.writeBoolean(GameWorld.actors[i].visible);
                output.writeByte(GameWorld.actors[i].level);
                output.writeShort(GameWorld.actors[i].hp);
                output.writeShort(GameWorld.actors[i].maxHp);
                output.writeShort(GameWorld.actors[i].mp);
                output.writeShort(GameWorld.actors[i].attack);
                output.writeShort(GameWorld.actors[i].defense);
                output.writeByte(GameWorld.actors[i].speed);
                output.writeShort(GameWorld.actors[i].experience);
                output.writeByte(GameWorld.actors[i].weaponId);
                output.writeByte(GameWorld.actors[i].armorId);
                output.writeBoolean(GameWorld.actors[i].alive);
                output.writeShort(GameWorld.actors[i].timer);
                output.writeByte(GameWorld.actors[i].team);
                output.writeBoolean(GameWorld.actors[i].moving);
                output.writeBoolean(GameWorld.actors[i].attacking);
                output.writeShort(GameWorld.actors[i].id);
                output.writeShort(GameWorld.actors[i].gold);
                for (int j = 0; j < GameWorld.actors[i].items.length; j++) {
                    output.writeByte(GameWorld.actors[i].items[j]);
                }
                output.write(DialogueText.actorSkills[i]);
            }
            for (int i = 0; i < GameWorld.inventory.length; i++) {
                output.writeByte(GameWorld.inventory[i]);
            }
            // The pet id byte is always written; the pet fields follow only when it is not -1.
            output.writeByte(GameWorld.actors[1].petId);
            if (GameWorld.actors[1].petId != -1) {
                output.writeShort(GameWorld.pet.posX);
                output.writeShort(GameWorld.pet.posY);
                output.writeShort(GameWorld.pet.destX);
                output.writeShort(GameWorld.pet.destY);
                output.writeByte(GameWorld.pet.direction);
                output.writeByte(GameWorld.pet.action);
                output.writeByte(GameWorld.pet.frame);
                output.writeByte(GameWorld.pet.state);
                output.writeByte(GameWorld.pet.kind);
                output.writeBoolean(GameWorld.pet.visible);
                output.writeShort(GameWorld.pet.id);
            }
            for (int i = 0; i < DialogueText.records.length; i++) {
                output.writeShort(DialogueText.records[i]);
            }
            output.close();
            byte[] data = buffer.toByteArray();
            // A new store first gets two empty records, so ids 1 and 2 exist for setRecord.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(null, 0, 0);
                recordStore.addRecord(null, 0, 0);
            }
            recordStore.setRecord(slot + 1, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            GameWorld.errorText = new StringBuffer("saveGameRecord:").append(ex).toString();
            System.out.println(new StringBuffer("saveGameRecord:").append(ex).toString());
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeEx) {
                // The store may already be closed or was never opened.
            }
        }
    }

    /**
     * Opens the named store, creating it when missing, with authmode 1 (AUTHMODE_ANY) and writable
     * false, so other suites cannot write it. A name longer than the 32-character MIDP limit
     * returns null without touching storage. A RecordStoreException is printed and also gives
     * null.
     */
    public static final RecordStore openRecordStore(String name, boolean create) {
        if (guard10 != CheckTable.values[10]) {
            return null;
        }
        RecordStore store = null;
        if (name.length() > 32) {
            return null;
        }
        try {
            store = RecordStore.openRecordStore(name, true, 1, false);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return store;
    }

    // Draws the text in lines of 25 characters at the left edge
    public static void drawWrappedString(Graphics graphics, String text, int x, int y, int width, int height) {
        if (guard11 != CheckTable.values[11]) {
            return;
        }
        int start = 0;
        // Whole 25-character lines are drawn, 20 pixels apart, while more than 25 characters
        // remain, and the rest goes on the last line. So 60 characters give lines of 25, 25 and 10
        // at y, y + 20 and y + 40. Text of 25 characters or fewer is drawn as one line.
        int limit = text.length() - 25;
        while (start < limit) {
            graphics.drawString(text.substring(start, start + 25), 0, y, 20);
            start += 25;
            y += 20;
        }
        graphics.drawString(text.substring(start, text.length()), 0, y, 20);
    }
}
