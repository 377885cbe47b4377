/*
 * Loads and frees the images, tables and music a menu or stage needs, saves and restores games,
 * and draws clipped sprites. Nearly all state lives in static fields that the rest of the game
 * reads. startLoading records a request and starts a thread whose run method sets loadState to 0,
 * does the work and sets it to 1, so callers poll loadState. A stage load releases the old data
 * and reads the stage's block from /other first, because its parameters and id lists decide which
 * map, enemy, NPC and image data follow; it then starts the stage music. Saves live in record
 * store gz_1, one record per slot.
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

/**
 * Implements Runnable so that one instance can carry out a load on its own thread. The only
 * instance fields are the two MIDI streams and sheetShorts; everything else is static and shared
 * between the loading thread and the game.
 */
public final class GameDataLoader implements GameConstants, Runnable
{
    /**
     * -1 until the first load, 0 while run is working and 1 once it has finished. An exception
     * that escapes run's work is printed and leaves it at 0, so anything polling for 1 keeps
     * waiting.
     */
    public static int loadState;
    
    /**
     * Request handed from startLoading to run. 1 means a stage load or a menu, save or restore
     * step chosen by doLoad, and 3 means loading the effect image numbered doLoad. Any other value
     * only requests collection and sets loadState to 1.
     */
    private static int loadFlag;
    /**
     * Used only under loadFlag 1: 0 loads stageID, 1 returns to the menu, 2 saves, 3 restores and
     * then loads the saved map, and anything else just finishes. Under loadFlag 3 it carries the
     * effect number instead.
     */
    private static int doLoad;
    /**
     * Stage to load. A restore replaces it with the saved map before the stage load runs.
     * loadMiscImages also reads it to decide whether fog images are needed.
     */
    private static int stageID;
    /**
     * Created by playBackgroundMusic and started by playMusic; set to loop indefinitely.
     */
    public static Player bgMusic;
    /**
     * Created by loadFightMusic for the fixed track /1.mid; run closes it together with bgMusic
     * before menu and stage loads.
     */
    public static Player fightMusic;
    /**
     * When false, run neither closes, prepares nor starts any player, and loadMenuImages skips
     * preparing the menu track.
     */
    public static boolean musicEnabled;
    public static boolean loadDone;
    /**
     * Holds the volume control of whichever player setMusicVolume last adjusted.
     */
    private static VolumeControl volumeControl;
    public static Image mapImage;
    public static Image shieldImage;
    public static Image pshImage;
    public static Image psh1Image;
    /**
     * Slot i holds the sheet for playerIds[i]. drawActor uses the actor number as the slot, while
     * drawNpc and drawEnemy take an explicit slot number.
     */
    public static Image[] playerImages;
    public static Image[] menuImages;
    /**
     * Slot i holds /trapi/<trapIds[i]>.png; only filled when otherParams[10] is not -1.
     */
    public static Image[] trapImages;
    public static Image beginImage;
    /**
     * Filled only for stages below 5 by loadMiscImages, and again by reloadMenuImages.
     */
    public static Image[] fogImages;
    /**
     * Effect images by effect number, filled by loadEffectImage. Slot 34, the last one, holds
     * whichever full-screen picture is current (logo, window, game over or game win);
     * releaseAllImages stops one short of it so it survives stage changes.
     */
    public static Image[] windowImages;
    public static Image headImage;
    public static Image tr5Image;
    public static Image petImage;
    public static Image tradeImage;
    public static Image characterImage;
    public static Image effectNameImage;
    private static Image weaponsImage;
    public static Image[] proImages;
    public static Image rightMenuImage;
    public static Image numImage;
    public static Image loadBarImage;
    /**
     * Created once by initBuffers as a 240 x 320 off-screen image; bufferGraphics draws into it.
     */
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    /**
     * Created once by initBuffers as a 120 x 320 off-screen image; smallBufferGraphics draws into
     * it.
     */
    public static Image smallBufferImage;
    public static Graphics smallBufferGraphics;
    /**
     * Shared by nextRandom and randomInRange, and seeded by the default Random constructor.
     */
    private static Random random;
    /**
     * Indexed by stage. run passes the entry to playBackgroundMusic, so it picks which /<n>.mid
     * track a stage plays.
     */
    public static final byte[] stageSizes;
    private InputStream midiStream;
    private InputStream fightMidiStream;
    /**
     * Four shorts per weapon pose (source x, source y, width, height) in weaponsImage, read by
     * drawWeapon.
     */
    private static short[] weaponFrames;
    /**
     * Number of the last effect image requested through loadEffectImage.
     */
    public static int effectIndex;
    /**
     * Filled by readMapData from /map/md<n>; every row has the length stored in the file.
     */
    public static short[][] mapLayer1;
    public static short[][] mapLayer2;
    public static short[][] mapLayer3;
    /**
     * Read once from /actor and kept across stages, because clearGameData never clears it. The
     * null test in run therefore skips the read on later loads.
     */
    public static short[][] actorPoses;
    public static byte[][][] actorFrames;
    public static byte[][][] actorAnims;
    public static byte[][][] actorExtras;
    public static byte[][][] actorSubs;
    /**
     * Indexed by enemy id. Only ids listed in enemyIds are filled; the other entries stay null.
     */
    public static short[][] enemyPoses;
    public static byte[][][] enemyFrames;
    public static byte[][][] enemyAnims;
    public static byte[][][] enemyExtras;
    public static byte[][][] enemySubs;
    /**
     * Byte length of each enemy record in /enemy, in id order, used to step over enemies a stage
     * does not use.
     */
    private static final short[] enemySkipSizes;
    public static final short[] dataSkipSizes;
    /**
     * Per-stage values read from /other. Index 5 names the map image, 6 the shield image and 9 the
     * fight image. A value of -1 at 6, 9, 10 or 11 skips the shield image, fight image, trap
     * images or enemy data respectively.
     */
    public static short[] otherParams;
    /**
     * Ids of the player sheets /playeri/a<id> to load; it may hold at most 19 entries, the size of
     * playerImages.
     */
    private static byte[] playerIds;
    /**
     * Enemy ids a stage needs. readEnemyData matches them against record numbers in order, so they
     * must be ascending.
     */
    private static byte[] enemyIds;
    /**
     * One entry per NPC slot; -1 means that slot's record in /npc is skipped.
     */
    private static byte[] npcIds;
    /**
     * Ids of the trap images /trapi/<id>.png; it may hold at most 8 entries, the size of
     * trapImages.
     */
    private static byte[] trapIds;
    public static short[] extraShorts;
    public static short[] shortsB;
    public static short[] shortsC;
    public static final byte[] tempBytes;
    public static short[] shortsE;
    /**
     * Byte offset of each stage's block inside /other, indexed by stage.
     */
    private static final short[] otherSkipSizes;
    public static short[] needShorts;
    public static String[] needStrings;
    public static short[][] needFrames;
    public static short[] needShortsC;
    public static short[][][] needShortFrames3;
    public static byte[][] needBytes;
    public static short[][] needShortsD;
    public static byte[] needByteBlobA;
    public static byte[] needByteBlobB;
    public static short[] needShortsF;
    public static short[] needShortsG;
    public static byte[][] needByteBlobsC;
    public static byte[][] needByteBlobsD;
    public static short[][] needShortFrames;
    public static byte[][][] needByteFrames;
    public static byte[][][] needByteFrames2;
    public static byte[][] needByteBlobsE;
    /**
     * Last section of /needInfo; cleared row by row in clearGameData.
     */
    private static short[][] needShortRows;
    /**
     * Five fixed NPC slots. readNpcData fills a slot with frames of 4 bytes each, laid out as
     * drawNpc reads them.
     */
    public static byte[][][] npcFrames;
    public static short[][] npcPoses;
    /**
     * Byte length of each NPC slot's record in /npc, skipped when that slot's id is -1.
     */
    private static final short[] npcSkipSizes;
    public static final byte[][] animTimings;
    private static short[] trapPoses;
    private static byte[][] trapRows;
    public static final byte[] hitboxBytes;
    public static final short[] hitboxShorts;
    public static final byte[][][] skillFrames;
    public static final byte[][][] statFrames;
    public static final byte[][][] bodyFrames;
    public static final short[][][] moveFrames;
    public static final short[][] moveShorts;
    public static final byte[][] actionBytes;
    /**
     * Per-instance table filled by the constructor, unlike the static tables around it.
     */
    public final short[][] sheetShorts;
    public static final byte[][] animBytes;
    public static final byte[] colorTable;
    public static final byte[] extraBytes;
    public static final byte[][][][] hitBoxes;
    public static final short[][] stageShorts;
    public static final short[][][] stageFrames;
    public static final byte[] keyBytes;
    public static final byte[] keyBytes2;
    public static final byte[] keyBytes3;
    public static final byte[][] keyRows;
    public static final byte[] keyTable;
    public static final short[] keyShorts;
    public static final byte[][] soundBytes;
    /**
     * Record store gz_1 while a save or restore is in progress; both paths close it again, also
     * after a failure when it was opened.
     */
    public static RecordStore saveStore;
    /**
     * Frame bytes for three actors. A restore of slot 3 reads into these arrays in place, and
     * restoreGameData then copies them into GameConstants.frameData.
     */
    private static byte[][][] savedFrames;
    
    /**
     * Fills sheetShorts. Every row's length is a multiple of six, the entry size drawAnimFrame
     * reads from a short table.
     */
    public GameDataLoader() {
        this.sheetShorts = new short[][] { { 66, 18, 0, 259, 27, 33, 64, 19, 35, 255, 30, 37, 62, 14, 70, 258, 33, 34 }, { 173, 5, 70, 258, 33, 34, 176, 4, 35, 255, 30, 37, 178, 4, 0, 259, 27, 33 }, { 71, 17, 0, 260, 4, 6, 70, 11, 13, 256, 4, 13, 70, 12, 25, 259, 5, 7, 71, 9, 35, 260, 5, 4 }, { 107, 147, 1, 203, 21, 43, 106, 149, 24, 204, 21, 42, 107, 153, 46, 207, 21, 39, 107, 152, 67, 206, 22, 40 }, { 13, 183, 1, 203, 21, 43, 12, 185, 24, 204, 21, 42, 13, 189, 46, 207, 21, 39, 12, 188, 67, 206, 22, 40 }, { 36, 213, 231, 361, 9, 18, 35, 212, 231, 380, 11, 19, 35, 211, 231, 400, 12, 20, 36, 212, 231, 421, 11, 19 }, { 194, 213, 231, 361, 9, 18, 193, 212, 231, 380, 11, 19, 193, 211, 231, 400, 12, 20, 194, 212, 231, 421, 11, 19 }, { 72, 51, 1, 106, 103, 101, 67, 40, 105, 106, 112, 117, 77, 41, 285, 0, 100, 103, 68, 41, 217, 106, 112, 117 }, { 30, 39, 0, 0, 142, 105, 30, 39, 142, 0, 142, 105 }, { 0, 290, 0, 0, 41, 74, 0, 279, 82, 104, 64, 82, 0, 277, 56, 0, 83, 96, 1, 276, 0, 84, 81, 105 }, { 393, 497, 245, 393, 6, 11, 393, 496, 245, 405, 6, 11, 393, 494, 245, 417, 6, 12, 393, 497, 245, 430, 6, 10 }, { 393, 497, 257, 103, 6, 11, 393, 496, 264, 103, 6, 11, 393, 494, 271, 103, 6, 11, 393, 497, 279, 102, 6, 12 }, { 393, 497, 245, 339, 6, 11, 393, 496, 245, 351, 6, 11, 393, 494, 245, 363, 6, 12, 393, 497, 245, 376, 6, 10 }, { 393, 497, 257, 120, 6, 11, 393, 496, 264, 120, 6, 11, 393, 494, 271, 120, 6, 11, 393, 497, 279, 119, 6, 12 }, { 12, 186, 140, 0, 15, 45, 10, 164, 157, 0, 15, 64, 9, 177, 154, 123, 19, 51, 10, 170, 140, 64, 22, 58 } };
    }
    
    public static void logException(final Exception ex) {
        ex.toString();
    }
    
    /**
     * Returns any int, negative values included.
     */
    public static final int nextRandom() {
        return GameDataLoader.random.nextInt();
    }
    
    /**
     * Math.abs of the remainder gives 0 to |n| - 1, and n2 is then added: with n = 5 and n2 = 10
     * the result is 10 to 14. n must not be 0, since the remainder would throw
     * ArithmeticException.
     */
    public static final int randomInRange(final int n, final int n2) {
        return Math.abs(GameDataLoader.random.nextInt() % n) + n2;
    }
    
    /**
     * Stores the request in static fields and then starts the thread. run reads those fields while
     * it works, so a new request should wait until loadState is 1. A failure to start the thread
     * is only printed, and loadState keeps its old value.
     */
    public final void startLoading(final int loadFlag, final int doLoad, final int stageID) {
        try {
            GameDataLoader.loadFlag = loadFlag;
            GameDataLoader.doLoad = doLoad;
            GameDataLoader.stageID = stageID;
            new Thread(this).start();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("tools.startLoading: ").append(ex).toString());
        }
    }
    
    /**
     * Carries out the request stored by startLoading. loadState drops to 0 at once and is set to 1
     * on every path that finishes normally, after a collection request and a yield.
     */
    public final void run() {
        try {
            GameDataLoader.loadState = 0;
            switch (GameDataLoader.loadFlag) {
                // Stage and menu requests. Both players are closed first unless this is a save
                // (doLoad 2), which leaves the current music playing.
                case 1: {
                    if (GameDataLoader.musicEnabled && GameDataLoader.doLoad != 2) {
                        closePlayer(GameDataLoader.bgMusic);
                        closePlayer(GameDataLoader.fightMusic);
                    }
                    // 1: back to the menu, 2: save the game, 3: load a saved game
                    switch (GameDataLoader.doLoad) {
                        // Back to the menu: stage images and tables are dropped before the menu
                        // images load. With music on, loadMenuImages prepares track 0 into bgMusic
                        // and it is started here.
                        case 1: {
                            releaseAllImages();
                            clearGameData();
                            loadMenuImages();
                            if (GameDataLoader.musicEnabled) {
                                playMusic(GameDataLoader.bgMusic);
                            }
                            // Requests collection and yields to other threads before reporting
                            // completion.
                            System.gc();
                            Thread.yield();
                            GameDataLoader.loadState = 1;
                            return;
                        }
                        // Saves into slot GameCanvas.phase. saveGameRecord opens, writes and
                        // closes the store itself and prints its own failures, so loadState still
                        // reaches 1 here.
                        case 2: {
                            saveGameRecord(GameCanvas.phase);
                            System.gc();
                            Thread.yield();
                            GameDataLoader.loadState = 1;
                            return;
                        }
                        // Leaves the switch and goes on to the stage load below with the stageID
                        // given to startLoading.
                        case 0: {
                            break;
                        }
                        // Any other doLoad value finishes without loading anything.
                        default: {
                            System.gc();
                            Thread.yield();
                            GameDataLoader.loadState = 1;
                            return;
                        }
                        // Restores slot GameCanvas.phase and then leaves the switch for the stage
                        // load below, using the saved map.
                        case 3: {
                            final byte phase = GameCanvas.phase;
                            try {
                                // Opens or creates gz_1. An empty store skips the restore, but the
                                // stage load below still runs with currentMap as it stands.
                                if ((GameDataLoader.saveStore = openRecordStore("gz_1", true)).getNumRecords() > 0) {
                                    // Slot p is stored in record p + 1, as saveGameRecord writes
                                    // it. Every read below must match saveGameRecord's writes in
                                    // order and type; otherwise all later fields shift.
                                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(GameDataLoader.saveStore.getRecord(phase + 1));
                                    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                                    // Slots 0 to 2 begin with the header section; slot 3 starts
                                    // directly with the map number.
                                    if (phase < 3) {
                                        for (int i = 0; i < GameCanvas.unlocked.length; ++i) {
                                            GameCanvas.unlocked[i] = dataInputStream.readByte();
                                        }
                                        // The slot's three grid values follow the unlock bytes,
                                        // then the slot label as a UTF string.
                                        GameCanvas.grid[phase][0] = dataInputStream.readInt();
                                        GameCanvas.grid[phase][1] = dataInputStream.readInt();
                                        GameCanvas.grid[phase][2] = dataInputStream.readInt();
                                        GameCanvas.labels2[phase] = dataInputStream.readUTF();
                                        // Each table below is filled to its present length, so
                                        // these arrays must have the sizes they had when the slot
                                        // was saved.
                                        for (int j = 0; j < GameConstants.scratchBuffer.length; ++j) {
                                            GameConstants.scratchBuffer[j] = dataInputStream.readByte();
                                        }
                                        for (int k = 0; k < GameConstants.paletteBytes.length; ++k) {
                                            GameConstants.paletteBytes[k] = dataInputStream.readByte();
                                        }
                                        for (int l = 0; l < GameDataLoader.keyBytes.length; ++l) {
                                            GameDataLoader.keyBytes[l] = dataInputStream.readByte();
                                        }
                                        for (int n = 0; n < GameDataLoader.keyBytes2.length; ++n) {
                                            GameDataLoader.keyBytes2[n] = dataInputStream.readByte();
                                        }
                                        for (int n2 = 0; n2 < GameDataLoader.keyBytes3.length; ++n2) {
                                            GameDataLoader.keyBytes3[n2] = dataInputStream.readByte();
                                        }
                                        for (int n3 = 0; n3 < GameCanvas.flags.length; ++n3) {
                                            GameCanvas.flags[n3] = dataInputStream.readByte();
                                        }
                                        // Camera position, two state bytes and one boolean close
                                        // the header section.
                                        GameCanvas.cameraX = dataInputStream.readInt();
                                        GameCanvas.cameraY = dataInputStream.readInt();
                                        GameCanvas.dirtyFlag = dataInputStream.readByte();
                                        GameCanvas.menuState = dataInputStream.readByte();
                                        GameCanvas.item41InUse = dataInputStream.readBoolean();
                                    }
                                    GameCanvas.currentMap = dataInputStream.readInt();
                                    // Missing actors are created first, so that every saved actor
                                    // has an object to receive its fields.
                                    for (int n4 = 0; n4 < GameCanvas.actors.length; ++n4) {
                                        if (GameCanvas.actors[n4] == null) {
                                            GameCanvas.actors[n4] = new Player2();
                                        }
                                        // Per actor: 27 fields in the order saveGameRecord writes
                                        // them, then the equipment bytes and the frame data.
                                        GameCanvas.actors[n4].posX = dataInputStream.readInt();
                                        GameCanvas.actors[n4].posY = dataInputStream.readInt();
                                        GameCanvas.actors[n4].width = dataInputStream.readInt();
                                        GameCanvas.actors[n4].height = dataInputStream.readInt();
                                        GameCanvas.actors[n4].state = dataInputStream.readInt();
                                        GameCanvas.actors[n4].type = dataInputStream.readInt();
                                        GameCanvas.actors[n4].layer = dataInputStream.readInt();
                                        GameCanvas.actors[n4].direction = dataInputStream.readInt();
                                        GameCanvas.actors[n4].imageId = dataInputStream.readInt();
                                        GameCanvas.actors[n4].active = dataInputStream.readBoolean();
                                        GameCanvas.actors[n4].level = dataInputStream.readInt();
                                        GameCanvas.actors[n4].exp = dataInputStream.readInt();
                                        GameCanvas.actors[n4].expBase = dataInputStream.readInt();
                                        GameCanvas.actors[n4].timer2 = dataInputStream.readInt();
                                        GameCanvas.actors[n4].startFrame = dataInputStream.readInt();
                                        GameCanvas.actors[n4].endFrame = dataInputStream.readInt();
                                        GameCanvas.actors[n4].loopCount = dataInputStream.readInt();
                                        GameCanvas.actors[n4].delay = dataInputStream.readInt();
                                        GameCanvas.actors[n4].timer = dataInputStream.readInt();
                                        GameCanvas.actors[n4].frameCounter = dataInputStream.readInt();
                                        GameCanvas.actors[n4].active2 = dataInputStream.readBoolean();
                                        GameCanvas.actors[n4].damageScale = dataInputStream.readShort();
                                        GameCanvas.actors[n4].gaugeValue = dataInputStream.readInt();
                                        GameCanvas.actors[n4].active3 = dataInputStream.readBoolean();
                                        GameCanvas.actors[n4].visible = dataInputStream.readBoolean();
                                        GameCanvas.actors[n4].bonusX = dataInputStream.readInt();
                                        GameCanvas.actors[n4].bonusY = dataInputStream.readInt();
                                        for (int n5 = 0; n5 < GameCanvas.actors[n4].equipment.length; ++n5) {
                                            GameCanvas.actors[n4].equipment[n5] = dataInputStream.readByte();
                                        }
                                        // Slot 3's frame bytes go into savedFrames and reach
                                        // frameData only through restoreGameData below; other
                                        // slots read straight into frameData. Each read fills an
                                        // existing array, so the arrays must already have their
                                        // saved sizes.
                                        if (phase == 3) {
                                            for (int n6 = 0; n6 < GameDataLoader.savedFrames[n4].length; ++n6) {
                                                dataInputStream.read(GameDataLoader.savedFrames[n4][n6]);
                                            }
                                        }
                                        else {
                                            for (int n7 = 0; n7 < GameConstants.frameData[n4].length; ++n7) {
                                                dataInputStream.read(GameConstants.frameData[n4][n7]);
                                            }
                                        }
                                    }
                                    // A missing inventory is allocated with 48 entries before
                                    // reading; an existing one is filled to its own length, which
                                    // must match the count that was saved.
                                    if (GameCanvas.inventory == null) {
                                        GameCanvas.inventory = new short[48];
                                    }
                                    for (int n8 = 0; n8 < GameCanvas.inventory.length; ++n8) {
                                        GameCanvas.inventory[n8] = dataInputStream.readShort();
                                    }
                                    // Each equip slot byte is followed by a screen record only
                                    // when it is not -1, as in the save. All such records load
                                    // into the same GameCanvas.screen object, so the last one read
                                    // is what remains.
                                    for (int n9 = 0; n9 < GameCanvas.actors[1].equipSlots.length; ++n9) {
                                        GameCanvas.actors[1].equipSlots[n9] = dataInputStream.readByte();
                                        if (GameCanvas.actors[1].equipSlots[n9] != -1) {
                                            GameCanvas.screen.posX = dataInputStream.readInt();
                                            GameCanvas.screen.posY = dataInputStream.readInt();
                                            GameCanvas.screen.width = dataInputStream.readInt();
                                            GameCanvas.screen.height = dataInputStream.readInt();
                                            GameCanvas.screen.state = dataInputStream.readInt();
                                            GameCanvas.screen.type = dataInputStream.readInt();
                                            GameCanvas.screen.layer = dataInputStream.readInt();
                                            GameCanvas.screen.direction = dataInputStream.readInt();
                                            GameCanvas.screen.imageId = dataInputStream.readInt();
                                            GameCanvas.screen.active = dataInputStream.readBoolean();
                                            GameCanvas.screen.energy = dataInputStream.readInt();
                                        }
                                    }
                                    // Frame delays close every slot's record.
                                    for (int n10 = 0; n10 < GameConstants.frameDelays.length; ++n10) {
                                        GameConstants.frameDelays[n10] = dataInputStream.readInt();
                                    }
                                    // Only after the whole record is read are slot 3's frames
                                    // copied into frameData.
                                    if (phase == 3) {
                                        restoreGameData();
                                    }
                                    dataInputStream.close();
                                }
                                GameDataLoader.saveStore.closeRecordStore();
                            }
                            catch (Exception ex3) {
                                // A failed read is printed and the store closed if it was opened.
                                // Fields read before the failure keep their new values, and the
                                // stage load below still runs.
                                System.out.println(new StringBuffer().append("readGameRecord:").append(ex3).toString());
                                try {
                                    if (GameDataLoader.saveStore != null) {
                                        GameDataLoader.saveStore.closeRecordStore();
                                    }
                                }
                                catch (Exception ex4) {
                                    System.out.println(new StringBuffer().append("readGameRecord:").append(ex4).toString());
                                }
                            }
                            // counts2 is copied from the slot's grid row even when nothing was
                            // read from the store.
                            GameCanvas.counts2[0] = GameCanvas.grid[GameCanvas.phase][0];
                            GameCanvas.counts2[1] = GameCanvas.grid[GameCanvas.phase][1];
                            GameCanvas.counts2[2] = GameCanvas.grid[GameCanvas.phase][2];
                            // The stage to load becomes the restored map.
                            GameDataLoader.stageID = GameCanvas.currentMap;
                            break;
                        }
                    }
                    // Stage load. The previous stage's images and tables are released before any
                    // read, so they are no longer referenced while the new data is read.
                    releaseAllImages();
                    clearGameData();
                    // readOtherData must come first. It sets otherParams and the player, enemy,
                    // NPC and trap id lists, which the readers and image loads below depend on.
                    readOtherData(GameDataLoader.stageID);
                    readNeedInfo();
                    readMapData(GameDataLoader.stageID);
                    // Actor data is read only on the first stage load, because clearGameData
                    // leaves it in place.
                    if (GameDataLoader.actorPoses == null) {
                        readActorData();
                    }
                    // An otherParams[11] of -1 skips enemy data, leaving the enemy tables as
                    // clearGameData left them.
                    if (GameDataLoader.otherParams[11] != -1) {
                        readEnemyData();
                    }
                    // Needs npcIds from readOtherData; fills the fixed five NPC slots.
                    readNpcData();
                    // Player sheets and the stage map need playerIds and otherParams[5]; trap
                    // images are loaded only when otherParams[10] is not -1.
                    loadImagesFor("playeri");
                    loadImagesFor("map");
                    if (GameDataLoader.otherParams[10] != -1) {
                        loadImagesFor("trapi");
                    }
                    // Loads the interface images; these need otherParams[6] and stageID.
                    loadMiscImages();
                    if (GameDataLoader.musicEnabled) {
                        // stageSizes selects the MIDI file for this stage. The player is prepared
                        // first and then started.
                        playBackgroundMusic(GameDataLoader.stageSizes[GameDataLoader.stageID]);
                        playMusic(GameDataLoader.bgMusic);
                    }
                    break;
                }
                case 3: {
                    // Effect request: loads effect doLoad into windowImages[doLoad].
                    loadEffectImage(GameDataLoader.doLoad);
                    break;
                }
            }
            // Common end for both requests and for unknown loadFlag values.
            System.gc();
            Thread.yield();
            GameDataLoader.loadState = 1;
        }
        catch (Exception ex2) {
            ex2.toString();
            System.out.println(new StringBuffer().append("tools.run: ").append(ex2).append(" debug: ").append(0).toString());
        }
    }
    
    /**
     * Loads the menu screen. rightMenuImage survives releaseAllImages, so it is loaded only when
     * missing, and windowImages[34] becomes the window picture. With music on, track 0 is only
     * prepared here; the caller starts it.
     */
    public final void loadMenuImages() {
        GameDataLoader.loadBarImage = loadImage("load");
        if (GameDataLoader.musicEnabled) {
            playBackgroundMusic(0);
        }
        // Fills all four menu slots from menu0 to menu3.
        for (int i = 0; i < GameDataLoader.menuImages.length; ++i) {
            GameDataLoader.menuImages[i] = loadImage(new StringBuffer().append("menu").append(i).toString());
        }
        GameDataLoader.beginImage = loadImage("begin");
        if (GameDataLoader.rightMenuImage == null) {
            GameDataLoader.rightMenuImage = loadImage("rightmenu");
        }
        GameDataLoader.windowImages[34] = loadImage("window");
    }
    
    /**
     * Puts the logo picture into the shared full-screen slot 34 and loads the ch image;
     * releaseLogoImages clears slot 34 again.
     */
    public static final void loadLogoImages() {
        GameDataLoader.windowImages[34] = loadImage("logo");
        GameDataLoader.characterImage = loadImage("ch");
    }
    
    public static final void releaseLogoImages() {
        GameDataLoader.windowImages[34] = null;
        System.gc();
    }
    
    /**
     * Loads the interface images for a stage after otherParams is known. Only menu slots 1 and 3
     * are filled here; slots 0 and 2 are filled by loadFightImages. The shield image sh<n> needs
     * otherParams[6] other than -1, and fog and psh1 need stageID below 5.
     */
    private static void loadMiscImages() {
        GameDataLoader.characterImage = loadImage("character");
        GameDataLoader.effectNameImage = loadImage("effectname");
        GameDataLoader.menuImages[1] = loadImage("menu1");
        GameDataLoader.menuImages[3] = loadImage("menu3");
        for (int i = 0; i < GameDataLoader.proImages.length; ++i) {
            GameDataLoader.proImages[i] = loadImage(new StringBuffer().append("pro").append(i).toString());
        }
        GameDataLoader.petImage = loadImage("pet");
        GameDataLoader.headImage = loadImage("head");
        GameDataLoader.tr5Image = loadImage("tr5");
        if (GameDataLoader.otherParams[6] != -1) {
            GameDataLoader.shieldImage = loadImage(new StringBuffer().append("sh").append(GameDataLoader.otherParams[6]).toString());
        }
        GameDataLoader.pshImage = loadImage("psh");
        GameDataLoader.tradeImage = loadImage("trade");
        GameDataLoader.numImage = loadImage("num");
        if (GameDataLoader.stageID < 5) {
            for (int j = 0; j < GameDataLoader.fogImages.length; ++j) {
                GameDataLoader.fogImages[j] = loadImage(new StringBuffer().append("fog").append(j).toString());
            }
            GameDataLoader.psh1Image = loadImage("psh1");
        }
    }
    
    /**
     * Switches to the fight screen. The trade, right-menu, load-bar, menu and fog images are
     * dropped and collection requested first. Then fm<n> (only when otherParams[9] is not -1) and
     * fightUI go into menu slots 0 and 2, and weapons into weaponsImage. Effect 9 is loaded only
     * if windowImages[9] is empty. reloadMenuImages reverses this.
     */
    public final void loadFightImages() {
        GameDataLoader.tradeImage = null;
        GameDataLoader.rightMenuImage = null;
        GameDataLoader.loadBarImage = null;
        for (int i = 0; i < 4; ++i) {
            GameDataLoader.menuImages[i] = null;
        }
        for (int j = 0; j < GameDataLoader.fogImages.length; ++j) {
            GameDataLoader.fogImages[j] = null;
        }
        System.gc();
        if (GameDataLoader.otherParams[9] != -1) {
            GameDataLoader.menuImages[0] = loadImage(new StringBuffer().append("fm").append(GameDataLoader.otherParams[9]).toString());
        }
        GameDataLoader.menuImages[2] = loadImage("fightUI");
        GameDataLoader.weaponsImage = loadImage("weapons");
        if (GameDataLoader.windowImages[9] == null) {
            loadEffectImage(9);
        }
    }
    
    /**
     * Reverses loadFightImages. It frees menu slots 0 and 2, effect 9 and the weapons image,
     * requests collection, then reloads trade, right-menu, load-bar, menu slots 1 and 3 and both
     * fog images.
     */
    public static void reloadMenuImages() {
        GameDataLoader.menuImages[0] = null;
        GameDataLoader.menuImages[2] = null;
        GameDataLoader.windowImages[9] = null;
        GameDataLoader.weaponsImage = null;
        System.gc();
        GameDataLoader.tradeImage = loadImage("trade");
        GameDataLoader.rightMenuImage = loadImage("rightmenu");
        GameDataLoader.loadBarImage = loadImage("load");
        GameDataLoader.menuImages[1] = loadImage("menu1");
        GameDataLoader.menuImages[3] = loadImage("menu3");
        for (int i = 0; i < GameDataLoader.fogImages.length; ++i) {
            GameDataLoader.fogImages[i] = loadImage(new StringBuffer().append("fog").append(i).toString());
        }
    }
    
    /**
     * Drops the references to stage and menu images so they can be collected. The window loop
     * stops one short of the end, so windowImages[34] is kept. rightMenuImage and the off-screen
     * buffers are also left as they are.
     */
    private static void releaseAllImages() {
        GameDataLoader.mapImage = null;
        GameDataLoader.shieldImage = null;
        GameDataLoader.pshImage = null;
        for (int i = 0; i < GameDataLoader.playerImages.length; ++i) {
            GameDataLoader.playerImages[i] = null;
        }
        for (int j = 0; j < GameDataLoader.trapImages.length; ++j) {
            GameDataLoader.trapImages[j] = null;
        }
        for (int k = 0; k < GameDataLoader.windowImages.length - 1; ++k) {
            GameDataLoader.windowImages[k] = null;
        }
        for (int l = 0; l < GameDataLoader.fogImages.length; ++l) {
            GameDataLoader.fogImages[l] = null;
        }
        for (int n = 0; n < 4; ++n) {
            GameDataLoader.menuImages[n] = null;
        }
        GameDataLoader.beginImage = null;
        GameDataLoader.headImage = null;
        GameDataLoader.tr5Image = null;
        GameDataLoader.petImage = null;
        GameDataLoader.tradeImage = null;
        GameDataLoader.characterImage = null;
        GameDataLoader.effectNameImage = null;
        GameDataLoader.weaponsImage = null;
        GameDataLoader.numImage = null;
        for (int n2 = 0; n2 < GameDataLoader.proImages.length; ++n2) {
            GameDataLoader.proImages[n2] = null;
        }
        System.gc();
    }
    
    /**
     * Replaces the map picture. A value other than -1 drops the map, character and effect-name
     * images, requests collection and loads xyx<b>. The value -1 reloads the stage map from
     * otherParams[5] and then the character and effect-name images.
     */
    public final void loadMapImage(final byte b) {
        if (b != -1) {
            GameDataLoader.mapImage = null;
            GameDataLoader.characterImage = null;
            GameDataLoader.effectNameImage = null;
            System.gc();
            GameDataLoader.mapImage = loadImage(new StringBuffer().append("xyx").append(b).toString());
        }
        else {
            GameDataLoader.mapImage = null;
            System.gc();
            loadImagesFor("map");
            GameDataLoader.characterImage = loadImage("character");
            GameDataLoader.effectNameImage = loadImage("effectname");
        }
    }
    
    /**
     * Frees slot 34 and requests collection before loading the game-over picture, so the old
     * picture is unreferenced while the new one is decoded.
     */
    public static final void gameOverScreen() {
        GameDataLoader.windowImages[34] = null;
        System.gc();
        GameDataLoader.windowImages[34] = loadImage("gameover");
    }
    
    /**
     * Same order as gameOverScreen: slot 34 and the begin image are freed before the begin and
     * game-win pictures are loaded again.
     */
    public static final void loadGameWinImage() {
        GameDataLoader.windowImages[34] = null;
        GameDataLoader.beginImage = null;
        System.gc();
        GameDataLoader.beginImage = loadImage("begin");
        GameDataLoader.windowImages[34] = loadImage("gamewin");
    }
    
    /**
     * Drops the per-stage tables filled by readMapData, readEnemyData, readOtherData, readNeedInfo
     * and readNpcData. Two-level tables are emptied row by row and keep their outer arrays, while
     * flat arrays are set to null. Actor tables are not touched. The method ends with a collection
     * request and a 60 ms pause.
     */
    private static void clearGameData() {
        if (GameDataLoader.mapLayer1 != null) {
            for (int i = 0; i < GameDataLoader.mapLayer1.length; ++i) {
                GameDataLoader.mapLayer1[i] = null;
            }
        }
        if (GameDataLoader.mapLayer2 != null) {
            for (int j = 0; j < GameDataLoader.mapLayer2.length; ++j) {
                GameDataLoader.mapLayer2[j] = null;
            }
        }
        if (GameDataLoader.mapLayer3 != null) {
            for (int k = 0; k < GameDataLoader.mapLayer3.length; ++k) {
                GameDataLoader.mapLayer3[k] = null;
            }
        }
        // The readers replace these outer arrays on the next load, so clearing rows here only
        // releases the old contents sooner.
        if (GameDataLoader.enemySubs != null) {
            for (int l = 0; l < GameDataLoader.enemySubs.length; ++l) {
                GameDataLoader.enemySubs[l] = null;
            }
        }
        if (GameDataLoader.enemyPoses != null) {
            for (int n = 0; n < GameDataLoader.enemyPoses.length; ++n) {
                GameDataLoader.enemyPoses[n] = null;
            }
        }
        if (GameDataLoader.enemyFrames != null) {
            for (int n2 = 0; n2 < GameDataLoader.enemyFrames.length; ++n2) {
                GameDataLoader.enemyFrames[n2] = null;
            }
        }
        if (GameDataLoader.enemyAnims != null) {
            for (int n3 = 0; n3 < GameDataLoader.enemyAnims.length; ++n3) {
                GameDataLoader.enemyAnims[n3] = null;
            }
        }
        if (GameDataLoader.enemyExtras != null) {
            for (int n4 = 0; n4 < GameDataLoader.enemyExtras.length; ++n4) {
                GameDataLoader.enemyExtras[n4] = null;
            }
        }
        // Flat per-stage arrays read by readOtherData and readNeedInfo; each reader allocates new
        // ones.
        GameDataLoader.extraShorts = null;
        GameDataLoader.otherParams = null;
        GameDataLoader.playerIds = null;
        GameDataLoader.enemyIds = null;
        GameDataLoader.trapIds = null;
        GameDataLoader.shortsB = null;
        GameDataLoader.needShorts = null;
        GameDataLoader.needStrings = null;
        GameDataLoader.shortsC = null;
        if (GameDataLoader.needFrames != null) {
            for (int n5 = 0; n5 < GameDataLoader.needFrames.length; ++n5) {
                GameDataLoader.needFrames[n5] = null;
            }
        }
        GameDataLoader.needShortsC = null;
        if (GameDataLoader.needShortFrames3 != null) {
            for (int n6 = 0; n6 < GameDataLoader.needShortFrames3.length; ++n6) {
                GameDataLoader.needShortFrames3[n6] = null;
            }
        }
        if (GameDataLoader.needShortsD != null) {
            for (int n7 = 0; n7 < GameDataLoader.needShortsD.length; ++n7) {
                GameDataLoader.needShortsD[n7] = null;
            }
        }
        if (GameDataLoader.needBytes != null) {
            for (int n8 = 0; n8 < GameDataLoader.needBytes.length; ++n8) {
                GameDataLoader.needBytes[n8] = null;
            }
        }
        GameDataLoader.needByteBlobA = null;
        GameDataLoader.needByteBlobB = null;
        GameDataLoader.needShortsF = null;
        GameDataLoader.needShortsG = null;
        if (GameDataLoader.needByteBlobsC != null) {
            for (int n9 = 0; n9 < GameDataLoader.needByteBlobsC.length; ++n9) {
                GameDataLoader.needByteBlobsC[n9] = null;
            }
        }
        if (GameDataLoader.needByteBlobsD != null) {
            for (int n10 = 0; n10 < GameDataLoader.needByteBlobsD.length; ++n10) {
                GameDataLoader.needByteBlobsD[n10] = null;
            }
        }
        if (GameDataLoader.needShortFrames != null) {
            for (int n11 = 0; n11 < GameDataLoader.needShortFrames.length; ++n11) {
                GameDataLoader.needShortFrames[n11] = null;
            }
        }
        if (GameDataLoader.needByteFrames != null) {
            for (int n12 = 0; n12 < GameDataLoader.needByteFrames.length; ++n12) {
                GameDataLoader.needByteFrames[n12] = null;
            }
        }
        if (GameDataLoader.needByteFrames2 != null) {
            for (int n13 = 0; n13 < GameDataLoader.needByteFrames2.length; ++n13) {
                GameDataLoader.needByteFrames2[n13] = null;
            }
        }
        if (GameDataLoader.needByteBlobsE != null) {
            for (int n14 = 0; n14 < GameDataLoader.needByteBlobsE.length; ++n14) {
                GameDataLoader.needByteBlobsE[n14] = null;
            }
        }
        if (GameDataLoader.needShortRows != null) {
            for (int n15 = 0; n15 < GameDataLoader.needShortRows.length; ++n15) {
                GameDataLoader.needShortRows[n15] = null;
            }
        }
        // npcFrames and npcPoses are the fixed five-slot arrays from the static block, so only
        // their contents are cleared. For npcFrames that means the frame entries inside each slot.
        if (GameDataLoader.npcFrames != null) {
            for (int n16 = 0; n16 < GameDataLoader.npcFrames.length; ++n16) {
                if (GameDataLoader.npcFrames[n16] != null) {
                    for (int n17 = 0; n17 < GameDataLoader.npcFrames[n16].length; ++n17) {
                        GameDataLoader.npcFrames[n16][n17] = null;
                    }
                }
            }
        }
        if (GameDataLoader.npcPoses != null) {
            for (int n18 = 0; n18 < GameDataLoader.npcPoses.length; ++n18) {
                GameDataLoader.npcPoses[n18] = null;
            }
        }
        System.gc();
        // Pauses 60 ms after the collection request; an interrupt only prints its stack trace, and
        // the load carries on.
        try {
            Thread.sleep(60L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creates the 240 x 320 and 120 x 320 off-screen images with their Graphics only once; later
     * calls keep the existing ones.
     */
    public static final void initBuffers() {
        if (GameDataLoader.bufferImage == null) {
            GameDataLoader.bufferGraphics = (GameDataLoader.bufferImage = Image.createImage(240, 320)).getGraphics();
        }
        if (GameDataLoader.smallBufferImage == null) {
            GameDataLoader.smallBufferGraphics = (GameDataLoader.smallBufferImage = Image.createImage(120, 320)).getGraphics();
        }
    }
    
    /**
     * Loads /<s>.png from the application's resources; s may contain a folder, as trapi/<id> does.
     * On failure the error is printed and null is returned, so anything drawing the result must
     * allow for null.
     */
    public static final Image loadImage(final String s) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/").append(s).append(".png").toString());
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append(s).append("createImage ").append(ex).toString());
        }
        return image;
    }
    
    /**
     * Prepares, but does not start, a looping MIDI player for /<n>.mid in bgMusic; playMusic
     * starts it. n2 records progress: 0 while opening the stream, 1 while creating the player, 2
     * while setting the loop, and 3 for realize, prefetch and volume. It is printed with any
     * failure. run closes the previous bgMusic before stage and menu loads.
     */
    public final void playBackgroundMusic(final int n) {
        final String string = new StringBuffer().append("/").append(String.valueOf(n)).append(".mid").toString();
        int n2 = 0;
        try {
            this.midiStream = this.getClass().getResourceAsStream(string);
            n2 = 1;
            GameDataLoader.bgMusic = Manager.createPlayer(this.midiStream, "audio/midi");
            n2 = 2;
            // A loop count of -1 makes the player repeat indefinitely.
            GameDataLoader.bgMusic.setLoopCount(-1);
            n2 = 3;
            GameDataLoader.bgMusic.realize();
            GameDataLoader.bgMusic.prefetch();
            // Applies the stored music volume before the player is first started.
            setMusicVolume(GameCanvas.musicVolume, GameDataLoader.bgMusic);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("backMusicLoad: ").append(string).append(n2).append(ex).toString());
        }
    }
    
    /**
     * Same setup as playBackgroundMusic for the fixed track /1.mid into fightMusic, and it is
     * likewise not started here. The progress number printed on failure is 0 while opening, 1
     * while creating, 2 through looping and realize, and 3 for prefetch and volume.
     */
    public final void loadFightMusic() {
        int n = 0;
        try {
            this.fightMidiStream = this.getClass().getResourceAsStream("/1.mid");
            n = 1;
            GameDataLoader.fightMusic = Manager.createPlayer(this.fightMidiStream, "audio/midi");
            n = 2;
            GameDataLoader.fightMusic.setLoopCount(-1);
            GameDataLoader.fightMusic.realize();
            n = 3;
            GameDataLoader.fightMusic.prefetch();
            setMusicVolume(GameCanvas.musicVolume, GameDataLoader.fightMusic);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("fightMusicLoad: ").append(n).append(ex).toString());
        }
    }
    
    /**
     * stop pauses the player at its current media time and start resumes from there, so this call
     * starts or continues playback without rewinding. A null player is ignored and errors are
     * printed.
     */
    public static void playMusic(final Player player) {
        try {
            if (player == null) {
                return;
            }
            player.stop();
            player.start();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("musicPlay: ").append(ex).toString());
        }
    }
    
    /**
     * 400 is Player.STARTED; a player in any other state, or a null one, is left alone.
     */
    public static void stopMusic(final Player player) {
        try {
            if (player == null || player.getState() != 400) {
                return;
            }
            player.stop();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("musicStop: ").append(ex).toString());
        }
    }
    
    /**
     * Closes the given player, releasing its resources, and requests collection; null is ignored
     * and errors are printed together with the player.
     */
    public static void closePlayer(Player bgMusic) {
        try {
            if (bgMusic == null) {
                return;
            }
            bgMusic.close();
            bgMusic = null;
            System.gc();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append(bgMusic).append("musicClose: ").append(ex).toString());
        }
    }
    
    /**
     * Closes both music players; each may be null.
     */
    public final void closeMusics() {
        try {
            closePlayer(GameDataLoader.bgMusic);
            closePlayer(GameDataLoader.fightMusic);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("musicClose ").append(ex).toString());
        }
    }
    
    /**
     * Looks up the player's VolumeControl and sets level b * 10, so a setting of 7 gives level 70.
     * VolumeControl levels run from 0 to 100, so settings 0 to 10 cover the whole range. Null
     * players and players without the control are left unchanged.
     */
    public static final void setMusicVolume(final byte b, final Player player) {
        try {
            if (player == null) {
                return;
            }
            GameDataLoader.volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
            if (GameDataLoader.volumeControl == null) {
                return;
            }
            GameDataLoader.volumeControl.setLevel(b * 10);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("music can't do").append(ex).toString());
        }
    }
    
    /**
     * Draws s four times in color, shifted one pixel up, down, left and right, then once in color2
     * on top, which gives a one-pixel outline. With n3 equal to 0 the text is anchored top-left at
     * (n, n2). Any other n3 centres it on x 120, half the 240-pixel screen width, at height n2.
     */
    public static final void drawOutlinedText(final Graphics graphics, final String s, final int n, final int n2, final int color, final int color2, final Font font, final int n3) {
        // x offsets in the first half, y offsets in the second
        final byte[] array = { 0, 0, -1, 1, -1, 1, 0, 0 };
        graphics.setFont(font);
        graphics.setColor(color);
        if (n3 == 0) {
            for (int i = 0; i < 4; ++i) {
                // Anchor 20 is TOP | LEFT; the offsets pair array[i] with array[i + 4].
                graphics.drawString(s, n + array[i], n2 + array[i + 4], 20);
            }
            graphics.setColor(color2);
            graphics.drawString(s, n, n2, 20);
        }
        else {
            for (int j = 0; j < 4; ++j) {
                // Anchor 17 is TOP | HCENTER, so x 120 is the middle of the text.
                graphics.drawString(s, 120 + array[j], n2 + array[j + 4], 17);
            }
            graphics.setColor(color2);
            graphics.drawString(s, 120, n2, 17);
        }
    }
    
    /**
     * Resets the clip to the full 240 x 320 screen first, since the drawing helpers leave it at
     * their last destination rectangle. Then draws s centred on x 120 with its top at n2, in
     * smallPlainFont and the given color.
     */
    public static final void drawTitleText(final Graphics graphics, final String s, final int color, final int n, final int n2, final int n3) {
        graphics.setColor(color);
        graphics.setFont(smallPlainFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(s, 120, n2, 17);
    }
    
    /**
     * The clip is reset to the full screen before filling, so the fill covers all of it whatever
     * the last helper clipped to.
     */
    public static final void clearScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
    }
    
    /**
     * Returns a new zero-filled array of length n.
     */
    public static int[] newIntArray(final int[] a, final int n) {
        return new int[n];
    }
    
    /**
     * Copies the 75 x 88 block of image at (120, 41) into array, one 75-pixel row after another.
     * Then it copies the first array2.length values into array2 and ANDs each with n5; a mask of
     * 0x00FFFFFF, for example, clears the alpha byte. array must hold at least 6600 ints, and
     * array2 no more than array.
     */
    public static void loadPixelRegion(final int[] array, final int[] array2, final Image image, final int n, final int n2, final int n3, final int n4, final int n5) {
        image.getRGB(array, 0, 75, 120, 41, 75, 88);
        System.arraycopy(array, 0, array2, 0, array2.length);
        for (int i = 0; i < array2.length; ++i) {
            array2[i] &= n5;
        }
    }
    
    /**
     * Replaces the alpha byte of every pixel with n, keeping its colour, then draws the 75 x 88
     * block at (95, 135) with alpha processing on. With n = 128, 0xFF336699 becomes 0x80336699 and
     * is drawn about half transparent. n should be 0 to 255, and array must hold 75 x 88 values.
     */
    public static final void drawFadedPixels(final Graphics graphics, final int[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = (n << 24 | (array[i] & 0xFFFFFF));
        }
        graphics.drawRGB(array, 0, 75, 95, 135, 75, 88, true);
    }
    
    /**
     * Picks animation step n from array2[b], wrapping with n % length, to get a frame number, then
     * reads that frame's six shorts from array[b] starting at frame * 6. The shorts are x, y,
     * source x, source y, width and height. For example, array2[b] = {0, 0, 1, 1} and n = 6 give
     * step 2, frame 1, shorts 6 to 11.
     */
    public static final void drawAnimFrame(final Graphics graphics, final byte b, final int n, final short[][] array, final byte[][] array2, final Image image, final int n2) {
        final int[] array3 = new int[6];
        final byte b2 = array2[b][n % array2[b].length];
        int n3 = 0;
        // Copies the six shorts first and draws once all are in. Mode 0 uses the stored position
        // as it is, mode 1 passes it through GameCanvas.xToScreenX and toScreenY, and any other
        // mode draws nothing.
        while (true) {
            if (n3 >= array3.length) {
                switch (n2) {
                    case 0: {
                        drawClippedImage(graphics, array3[0], array3[1], array3[2], array3[3], array3[4], array3[5], image);
                        break;
                    }
                    case 1: {
                        drawClippedImage(graphics, GameCanvas.xToScreenX(array3[0]), GameCanvas.toScreenY(array3[1]), array3[2], array3[3], array3[4], array3[5], image);
                        break;
                    }
                }
                break;
            }
            array3[n3] = array[b][b2 * 6 + n3];
            ++n3;
        }
    }
    
    /**
     * Shows the width x height part of image that starts at (srcX, srcY), placed at (x, y). The
     * clip is set to the destination rectangle and the whole image is drawn shifted so that part
     * lands there. The clip stays set afterwards.
     */
    public static final void drawClippedImage(final Graphics graphics, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final Image image) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
    }
    
    /**
     * image is a grid of 24 x 24 cells, image width / 24 to a row, so it must be at least 24 wide.
     * The cell sits at column cell % columns and row cell / columns. In a 96-wide image, cell 5 is
     * at source (24, 24). unusedX and unusedY are unused.
     */
    public static final void drawSpriteFrame(final Graphics graphics, final int x, final int y, final int unusedX, final int unusedY, final int cell, final Image image) {
        final int columns = image.getWidth() / 24;
        graphics.setClip(x, y, 24, 24);
        graphics.drawImage(image, x - cell % columns * 24, y - cell / columns * 24, 20);
    }
    
    /**
     * Draws the width x height region at (srcX, srcY), with the given Sprite transform, to (x, y)
     * using the top-left anchor 20, after clipping to a width x height rectangle at (x, y). The
     * clip stays set afterwards.
     */
    public static final void drawRegionClipped(final Graphics graphics, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int transform, final Image image) {
        graphics.setClip(x, y, width, height);
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    }
    
    /**
     * Same 24 x 24 cell lookup as drawSpriteFrame, but drawn through drawRegion with transform 2,
     * Sprite.TRANS_MIRROR, so the cell appears flipped left to right. In a 96-wide image, cell 5
     * still reads from (24, 24).
     */
    public static final void drawSpriteCell(final Graphics graphics, final int x, final int y, final int unusedX, final int unusedY, final int cell, final Image image) {
        final int columns = image.getWidth() / 24;
        final int srcX = cell % columns * 24;
        final int srcY = cell / columns * 24;
        graphics.setClip(x, y, 24, 24);
        graphics.drawRegion(image, srcX, srcY, 24, 24, 2, x, y, 20);
    }
    
    /**
     * actorFrames[actor][frame] holds 4 bytes: pose set, pose index, and x and y offsets from the
     * world position (worldX, worldY). actorPoses holds four shorts per pose: source x, y, width,
     * height. Pose 3 reads entries 12 to 15. The actor index also picks the image,
     * playerImages[actor].
     */
    public static final void drawActor(final Graphics graphics, final int actor, final int frame, final int worldX, final int worldY) {
        final byte poseSet = GameDataLoader.actorFrames[actor][frame][0];
        final short srcX = GameDataLoader.actorPoses[poseSet][GameDataLoader.actorFrames[actor][frame][1] << 2];
        final short srcY = GameDataLoader.actorPoses[poseSet][(GameDataLoader.actorFrames[actor][frame][1] << 2) + 1];
        final short width = GameDataLoader.actorPoses[poseSet][(GameDataLoader.actorFrames[actor][frame][1] << 2) + 2];
        final short height = GameDataLoader.actorPoses[poseSet][(GameDataLoader.actorFrames[actor][frame][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.xToScreenX(worldX) + GameDataLoader.actorFrames[actor][frame][2], GameCanvas.toScreenY(worldY) + GameDataLoader.actorFrames[actor][frame][3], srcX, srcY, width, height, GameDataLoader.playerImages[actor]);
    }
    
    /**
     * The destination comes from GameCanvas.getOffsetPosition and the pose from getPoseType; a
     * pose below 0 draws nothing. The pose selects four shorts at pose * 4 in weaponFrames, so
     * pose 2 reads shorts 8 to 11 and the valid poses run from 0 to 17. Out-of-range poses and
     * other exceptions are caught and printed.
     */
    public static final void drawWeapon(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        Object image = null;
        try {
            final int[] offsetPosition = GameCanvas.getOffsetPosition(n, n2, n3, n4, n5);
            final byte poseType;
            if ((poseType = GameCanvas.getPoseType(n, n2, n3)) <= -1) {
                return;
            }
            final short srcX = GameDataLoader.weaponFrames[poseType << 2];
            final short srcY = GameDataLoader.weaponFrames[(poseType << 2) + 1];
            final short width = GameDataLoader.weaponFrames[(poseType << 2) + 2];
            final short height = GameDataLoader.weaponFrames[(poseType << 2) + 3];
            drawClippedImage(graphics, offsetPosition[0], offsetPosition[1], srcX, srcY, width, height, GameDataLoader.weaponsImage);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("weaponDraw: ").append(ex).toString());
        }
    }
    
    /**
     * Bytes 1 to 3 of trapRows[trap] are the pose index and the x and y offsets; byte 0 is not read
     * here. trapPoses holds 4 shorts for each of its 5 poses. The image drawn is petImage.
     */
    public static final void drawTrap(final Graphics graphics, final int trap, final int worldX, final int worldY) {
        final short srcX = GameDataLoader.trapPoses[GameDataLoader.trapRows[trap][1] << 2];
        final short srcY = GameDataLoader.trapPoses[(GameDataLoader.trapRows[trap][1] << 2) + 1];
        final short width = GameDataLoader.trapPoses[(GameDataLoader.trapRows[trap][1] << 2) + 2];
        final short height = GameDataLoader.trapPoses[(GameDataLoader.trapRows[trap][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.xToScreenX(worldX) + GameDataLoader.trapRows[trap][2], GameCanvas.toScreenY(worldY) + GameDataLoader.trapRows[trap][3], srcX, srcY, width, height, GameDataLoader.petImage);
    }
    
    /**
     * Same layout as drawActor, using npcFrames and npcPoses, but the image comes from imageIndex.
     */
    public static final void drawNpc(final Graphics graphics, final int npc, final int frame, final int worldX, final int worldY, final int imageIndex) {
        final byte poseSet = GameDataLoader.npcFrames[npc][frame][0];
        final short srcX = GameDataLoader.npcPoses[poseSet][GameDataLoader.npcFrames[npc][frame][1] << 2];
        final short srcY = GameDataLoader.npcPoses[poseSet][(GameDataLoader.npcFrames[npc][frame][1] << 2) + 1];
        final short width = GameDataLoader.npcPoses[poseSet][(GameDataLoader.npcFrames[npc][frame][1] << 2) + 2];
        final short height = GameDataLoader.npcPoses[poseSet][(GameDataLoader.npcFrames[npc][frame][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.xToScreenX(worldX) + GameDataLoader.npcFrames[npc][frame][2], GameCanvas.toScreenY(worldY) + GameDataLoader.npcFrames[npc][frame][3], srcX, srcY, width, height, GameDataLoader.playerImages[imageIndex]);
    }
    
    /**
     * Each enemy frame is a list of 4-byte parts drawn in order, so later parts cover earlier
     * ones. Byte 1 of a part picks a pose of four shorts in enemyPoses[enemy], and bytes 2 and 3
     * are x and y offsets; byte 0 is not read. An 8-byte frame draws two parts, and trailing bytes
     * short of a whole part are ignored. The sheet is playerImages[imageIndex].
     */
    public static final void drawEnemy(final Graphics graphics, final int enemy, final int frame, final int worldX, final int worldY, final int imageIndex) {
        for (int i = 0; i < GameDataLoader.enemyFrames[enemy][frame].length >> 2; ++i) {
            final short srcX = GameDataLoader.enemyPoses[enemy][GameDataLoader.enemyFrames[enemy][frame][(i << 2) + 1] << 2];
            final short srcY = GameDataLoader.enemyPoses[enemy][(GameDataLoader.enemyFrames[enemy][frame][(i << 2) + 1] << 2) + 1];
            final short width = GameDataLoader.enemyPoses[enemy][(GameDataLoader.enemyFrames[enemy][frame][(i << 2) + 1] << 2) + 2];
            final short height = GameDataLoader.enemyPoses[enemy][(GameDataLoader.enemyFrames[enemy][frame][(i << 2) + 1] << 2) + 3];
            drawClippedImage(graphics, GameCanvas.xToScreenX(worldX) + GameDataLoader.enemyFrames[enemy][frame][(i << 2) + 2], GameCanvas.toScreenY(worldY) + GameDataLoader.enemyFrames[enemy][frame][(i << 2) + 3], srcX, srcY, width, height, GameDataLoader.playerImages[imageIndex]);
        }
    }
    
    /**
     * Same 4-byte frame and 4-short pose layout, read from needByteFrames[object] and
     * needShortFrames[object].
     */
    public static final void drawMapObject(final Graphics graphics, final int object, final int frame, final int worldX, final int worldY, final Image image) {
        final short srcX = GameDataLoader.needShortFrames[object][GameDataLoader.needByteFrames[object][frame][1] << 2];
        final short srcY = GameDataLoader.needShortFrames[object][(GameDataLoader.needByteFrames[object][frame][1] << 2) + 1];
        final short width = GameDataLoader.needShortFrames[object][(GameDataLoader.needByteFrames[object][frame][1] << 2) + 2];
        final short height = GameDataLoader.needShortFrames[object][(GameDataLoader.needByteFrames[object][frame][1] << 2) + 3];
        drawClippedImage(graphics, GameCanvas.xToScreenX(worldX) + GameDataLoader.needByteFrames[object][frame][2], GameCanvas.toScreenY(worldY) + GameDataLoader.needByteFrames[object][frame][3], srcX, srcY, width, height, image);
    }
    
    /**
     * Entry takes bytes 4 * entry to 4 * entry + 3 of array as source x, y, width and height. As
     * signed bytes, each is limited to -128 to 127.
     */
    public static final void drawByteFrame(final Graphics graphics, final int entry, final int worldX, final int worldY, final byte[] array, final Image image) {
        final byte srcX = array[entry << 2];
        final byte srcY = array[(entry << 2) + 1];
        final byte width = array[(entry << 2) + 2];
        final byte height = array[(entry << 2) + 3];
        drawClippedImage(graphics, GameCanvas.xToScreenX(worldX), GameCanvas.toScreenY(worldY), srcX, srcY, width, height, image);
    }
    
    /**
     * Splits s at each '|'. Empty pieces between separators are kept, but a final empty piece is
     * not: "a||b|" gives "a", "" and "b". A leading '|' gives a leading empty piece, and an empty
     * string gives an empty array.
     */
    public static final String[] splitString(final String s) {
        final Vector<String> vector = new Vector<String>();
        int i = 0;
        for (int j = 0; j < s.length(); ++j) {
            if (s.charAt(j) == '|') {
                vector.addElement(s.substring(i, j));
                i = j + 1;
            }
        }
        if (i < s.length()) {
            vector.addElement(s.substring(i));
        }
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }
    
    /**
     * Draws the decimal digits of n from numImage, where the 5 x 8 glyph for digit d sits at x = d
     * * 6 and n5 picks the glyph row at y = n5 * 9. n must be non-negative, because parseInt
     * throws on a minus sign. Mode 0 right-aligns, mode 1 left-aligns, and any other mode draws
     * nothing.
     */
    public static final void drawNumber(final Graphics graphics, long n, final int n2, final int n3, final int n4, final int n5) {
        final String s = String.valueOf(n);
        final byte[] array = new byte[s.length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte)Integer.parseInt(s.substring(i, i + 1));
        }
        final byte[] array2 = array;
        switch (n4) {
            case 0: {
                // Right-aligned: the last digit sits at n2 and each earlier digit 6 pixels further
                // left, so 305 at n2 = 100 puts 5 at 100, 0 at 94 and 3 at 88.
                final int n6 = n5 * 9;
                for (int j = array2.length - 1; j >= 0; --j) {
                    drawClippedImage(graphics, n2 - (array2.length - 1 - j) * 6, n3, array2[j] * 6, n6, 5, 8, GameDataLoader.numImage);
                }
                break;
            }
            case 1: {
                // Left-aligned: the first digit sits at n2 and each following digit 6 pixels
                // further right.
                final int n7 = n5 * 9;
                for (int k = 0; k < array2.length; ++k) {
                    drawClippedImage(graphics, n2 + k * 6, n3, array2[k] * 6, n7, 5, 8, GameDataLoader.numImage);
                }
                break;
            }
        }
    }
    
    /**
     * Records n in effectIndex and loads /effectImage/e<n> into windowImages[n]. The old image is
     * released and collection requested before the new one is decoded, so both are never
     * referenced together. n must be 0 to 34; errors are printed.
     */
    private void loadEffectImage(final int n) {
        try {
            GameDataLoader.effectIndex = n;
            GameDataLoader.windowImages[n] = null;
            System.gc();
            GameDataLoader.windowImages[n] = loadIndexedImage("effectImage", "e", n);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("effectImageRead: ").append(ex).toString());
        }
    }
    
    /**
     * Loads one group of images. "playeri" fills playerImages slot by slot from /playeri/a<id>,
     * "map" loads /map/mi<otherParams[5]>, and "trapi" loads /trapi/<id>.png for each trap id; any
     * other name does nothing. A missing resource leaves its slot null through the loaders' own
     * catch. A failure outside them, such as more ids than slots, stops the group and is printed.
     */
    private void loadImagesFor(final String s) {
        try {
            if (s.equals("playeri")) {
                for (int i = 0; i < GameDataLoader.playerIds.length; ++i) {
                    GameDataLoader.playerImages[i] = loadIndexedImage(s, "a", GameDataLoader.playerIds[i]);
                }
            }
            else if (s.equals("map")) {
                GameDataLoader.mapImage = loadIndexedImage(s, "mi", GameDataLoader.otherParams[5]);
            }
            else if (s.equals("trapi")) {
                for (int j = 0; j < GameDataLoader.trapIds.length; ++j) {
                    GameDataLoader.trapImages[j] = loadImage(new StringBuffer().append(s).append("/").append(GameDataLoader.trapIds[j]).toString());
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("imageRead: ").append(s).append(" ").append(ex).toString());
        }
    }
    
    /**
     * Reads the resource /<s>/<str><i>, which has no file extension, completely into memory and
     * decodes it as an image. Any failure, a missing resource included, is printed and gives null.
     */
    public final Image loadIndexedImage(final String s, final String str, final int i) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(s).append("/").append(str).append(i).toString()));
            // The resource is read in chunks until its end, whatever available() reports.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = dataInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            final byte[] array = byteArrayOutputStream.toByteArray();
            // The stream is closed only after decoding; when decoding throws, the catch below
            // prints the error and returns null without closing it.
            final Image image = Image.createImage(array, 0, array.length);
            dataInputStream.close();
            System.gc();
            return image;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("imageDataRead: ").append(s).append(" ").append(ex).toString());
            return null;
        }
    }
    
    /**
     * Reads /map/md<n> into three layers. Each layer is a row count followed, per row, by a short
     * length and that many shorts. Layer 1's count is one signed byte, so it allows at most 127
     * rows; layers 2 and 3 use short counts. A failure is printed, and layers already assigned
     * keep what was read.
     */
    private final void readMapData(final int n) {
        int n2 = 0;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/map/md").append(n).toString()));
            GameDataLoader.mapLayer1 = new short[dataInputStream.readByte()][];
            while (n2 < GameDataLoader.mapLayer1.length) {
                final int n4 = dataInputStream.readShort();
                GameDataLoader.mapLayer1[n2] = new short[n4];
                for (int i = 0; i < n4; ++i) {
                    GameDataLoader.mapLayer1[n2][i] = dataInputStream.readShort();
                }
                ++n2;
            }
            // The row counter is shared between the layers and must go back to 0 before each one.
            n2 = 0;
            GameDataLoader.mapLayer2 = new short[dataInputStream.readShort()][];
            while (n2 < GameDataLoader.mapLayer2.length) {
                final int n5 = dataInputStream.readShort();
                GameDataLoader.mapLayer2[n2] = new short[n5];
                for (int j = 0; j < n5; ++j) {
                    GameDataLoader.mapLayer2[n2][j] = dataInputStream.readShort();
                }
                ++n2;
            }
            n2 = 0;
            GameDataLoader.mapLayer3 = new short[dataInputStream.readShort()][];
            while (n2 < GameDataLoader.mapLayer3.length) {
                final int n6 = dataInputStream.readShort();
                GameDataLoader.mapLayer3[n2] = new short[n6];
                for (int k = 0; k < n6; ++k) {
                    GameDataLoader.mapLayer3[n2][k] = dataInputStream.readShort();
                }
                ++n2;
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("readMap: ").append(ex).toString());
        }
    }
    
    /**
     * Reads /actor: a byte count of actors, then for each actor a short-counted list of pose
     * shorts, a short count of 4-byte frames, and byte-counted animations and extras, each with
     * its own byte length. A final section of byte-counted groups of length-prefixed rows fills
     * actorSubs. Every byte count is signed, so a stored value above 127 gives a negative array
     * size and stops the read.
     */
    private final void readActorData() {
        int n = 0;
        int n2 = 0;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/actor"));
            GameDataLoader.actorPoses = new short[dataInputStream.readByte()][];
            GameDataLoader.actorFrames = new byte[GameDataLoader.actorPoses.length][][];
            GameDataLoader.actorAnims = new byte[GameDataLoader.actorPoses.length][][];
            GameDataLoader.actorExtras = new byte[GameDataLoader.actorPoses.length][][];
            for (int i = 0; i < GameDataLoader.actorPoses.length; ++i) {
                n = dataInputStream.readShort();
                GameDataLoader.actorPoses[i] = new short[n];
                for (int j = 0; j < n; ++j) {
                    GameDataLoader.actorPoses[i][j] = dataInputStream.readShort();
                }
                n = dataInputStream.readShort();
                // Frames are fixed at 4 bytes, the layout drawActor reads.
                GameDataLoader.actorFrames[i] = new byte[n][4];
                for (int k = 0; k < n; ++k) {
                    dataInputStream.read(GameDataLoader.actorFrames[i][k]);
                }
                n = dataInputStream.readByte();
                GameDataLoader.actorAnims[i] = new byte[n][];
                for (int n3 = 0; n3 < n; ++n3) {
                    n2 = dataInputStream.readByte();
                    GameDataLoader.actorAnims[i][n3] = new byte[n2];
                    dataInputStream.read(GameDataLoader.actorAnims[i][n3]);
                }
                n = dataInputStream.readByte();
                GameDataLoader.actorExtras[i] = new byte[n][];
                for (int n4 = 0; n4 < n; ++n4) {
                    n2 = dataInputStream.readByte();
                    GameDataLoader.actorExtras[i][n4] = new byte[n2];
                    dataInputStream.read(GameDataLoader.actorExtras[i][n4]);
                }
            }
            n = dataInputStream.readByte();
            GameDataLoader.actorSubs = new byte[n][][];
            for (int l = 0; l < n; ++l) {
                n2 = dataInputStream.readByte();
                GameDataLoader.actorSubs[l] = new byte[n2][];
                for (int n5 = 0; n5 < n2; ++n5) {
                    final int n6 = dataInputStream.readByte();
                    GameDataLoader.actorSubs[l][n5] = new byte[n6];
                    dataInputStream.read(GameDataLoader.actorSubs[l][n5]);
                }
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("readActorData: ").append(ex).toString());
        }
    }
    
    /**
     * Walks the records of /enemy in id order. It reads those listed in enemyIds and skips the
     * others by their enemySkipSizes length. With enemyIds {2, 5}, records 0 and 1 are skipped, 2
     * is read, 3 and 4 are skipped and 5 is read, after which the loop stops. enemyIds must be
     * non-empty and ascending; ids never reached stay null.
     */
    private void readEnemyData() {
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/enemy"));
            final byte count = dataInputStream.readByte();
            GameDataLoader.enemyPoses = new short[count][];
            GameDataLoader.enemyFrames = new byte[count][][];
            GameDataLoader.enemyAnims = new byte[count][][];
            GameDataLoader.enemyExtras = new byte[count][][];
            GameDataLoader.enemySubs = new byte[count][][];
            int j = 0;
            for (int i = 0; i < count; ++i) {
                // only the enemies used on this stage are read, the others are skipped
                if (i == GameDataLoader.enemyIds[j]) {
                    // A read record holds short-counted pose shorts, a short count of frames, and
                    // byte counts of animations, extras and subs; every entry carries its own byte
                    // length.
                    final short poseCount = dataInputStream.readShort();
                    GameDataLoader.enemyPoses[i] = new short[poseCount];
                    for (int k = 0; k < poseCount; ++k) {
                        GameDataLoader.enemyPoses[i][k] = dataInputStream.readShort();
                    }
                    final short frameCount = dataInputStream.readShort();
                    GameDataLoader.enemyFrames[i] = new byte[frameCount][];
                    for (int l = 0; l < frameCount; ++l) {
                        final byte n = dataInputStream.readByte();
                        GameDataLoader.enemyFrames[i][l] = new byte[n];
                        dataInputStream.read(GameDataLoader.enemyFrames[i][l]);
                    }
                    final byte animCount = dataInputStream.readByte();
                    GameDataLoader.enemyAnims[i] = new byte[animCount][];
                    for (int n3 = 0; n3 < animCount; ++n3) {
                        final byte n4 = dataInputStream.readByte();
                        GameDataLoader.enemyAnims[i][n3] = new byte[n4];
                        dataInputStream.read(GameDataLoader.enemyAnims[i][n3]);
                    }
                    final byte extraCount = dataInputStream.readByte();
                    GameDataLoader.enemyExtras[i] = new byte[extraCount][];
                    for (int n5 = 0; n5 < extraCount; ++n5) {
                        final byte n6 = dataInputStream.readByte();
                        GameDataLoader.enemyExtras[i][n5] = new byte[n6];
                        dataInputStream.read(GameDataLoader.enemyExtras[i][n5]);
                    }
                    final byte subCount = dataInputStream.readByte();
                    GameDataLoader.enemySubs[i] = new byte[subCount][];
                    for (int n7 = 0; n7 < subCount; ++n7) {
                        final byte n8 = dataInputStream.readByte();
                        GameDataLoader.enemySubs[i][n7] = new byte[n8];
                        dataInputStream.read(GameDataLoader.enemySubs[i][n7]);
                    }
                    // Stops once the last wanted id has been read, so the records after it are
                    // never walked.
                    if (++j >= GameDataLoader.enemyIds.length) {
                        break;
                    }
                }
                else {
                    dataInputStream.skip(GameDataLoader.enemySkipSizes[i]);
                }
            }
            dataInputStream.close();
            System.gc();
            // Pauses 50 ms after the collection request; an interrupt ends up in the catch and is
            // printed.
            Thread.sleep(50L);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("readEnemyData: ").append(ex).toString());
        }
    }
    
    /**
     * Skips to stage n's block in /other and reads it. The block holds a byte-counted otherParams
     * list, byte-counted id lists for players, enemies, NPCs and traps, two byte-counted short
     * lists (shortsB and shortsC) and two short-counted ones (shortsE and extraShorts). Stage 3,
     * for example, starts 567 bytes in. A failure is printed, and fields not reached are not
     * assigned.
     */
    private final void readOtherData(final int n) {
        short n2 = 0;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/other"));
            // The offset table must match the file's layout exactly; a wrong offset makes every
            // later read start at the wrong byte.
            dataInputStream.skip(GameDataLoader.otherSkipSizes[n]);
            GameDataLoader.otherParams = new short[dataInputStream.readByte()];
            for (int i = 0; i < GameDataLoader.otherParams.length; ++i) {
                GameDataLoader.otherParams[i] = dataInputStream.readShort();
            }
            GameDataLoader.playerIds = new byte[dataInputStream.readByte()];
            dataInputStream.read(GameDataLoader.playerIds);
            GameDataLoader.enemyIds = new byte[dataInputStream.readByte()];
            dataInputStream.read(GameDataLoader.enemyIds);
            GameDataLoader.npcIds = new byte[dataInputStream.readByte()];
            dataInputStream.read(GameDataLoader.npcIds);
            GameDataLoader.trapIds = new byte[dataInputStream.readByte()];
            dataInputStream.read(GameDataLoader.trapIds);
            GameDataLoader.shortsB = new short[dataInputStream.readByte()];
            for (int j = 0; j < GameDataLoader.shortsB.length; ++j) {
                GameDataLoader.shortsB[j] = dataInputStream.readShort();
            }
            GameDataLoader.shortsC = new short[dataInputStream.readByte()];
            for (int k = 0; k < GameDataLoader.shortsC.length; ++k) {
                GameDataLoader.shortsC[k] = dataInputStream.readShort();
            }
            GameDataLoader.shortsE = new short[n2 = dataInputStream.readShort()];
            for (int l = 0; l < GameDataLoader.shortsE.length; ++l) {
                GameDataLoader.shortsE[l] = dataInputStream.readShort();
            }
            GameDataLoader.extraShorts = new short[n2 = dataInputStream.readShort()];
            for (int n3 = 0; n3 < GameDataLoader.extraShorts.length; ++n3) {
                GameDataLoader.extraShorts[n3] = dataInputStream.readShort();
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("otherDataRead: ").append(ex).toString());
        }
    }
    
    /**
     * Reads /needInfo, a fixed sequence of sections that must appear in exactly this order. Counts
     * are shorts or signed bytes depending on the section, and inner lengths are mostly signed
     * bytes, so a byte value above 127 gives a negative size and stops the read. After a failure,
     * which is printed, the later sections keep what clearGameData left.
     */
    private void readNeedInfo() {
        short n = 0;
        byte b = 0;
        int n2 = 0;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/needInfo"));
            GameDataLoader.needShorts = new short[n = dataInputStream.readShort()];
            for (int i = 0; i < n; ++i) {
                GameDataLoader.needShorts[i] = dataInputStream.readShort();
            }
            // Strings are stored in DataInput's modified UTF-8 form, each with its own length
            // prefix.
            GameDataLoader.needStrings = new String[n = dataInputStream.readShort()];
            for (int j = 0; j < n; ++j) {
                GameDataLoader.needStrings[j] = dataInputStream.readUTF();
            }
            GameDataLoader.needFrames = new short[n = dataInputStream.readShort()][];
            for (int k = 0; k < n; ++k) {
                b = dataInputStream.readByte();
                GameDataLoader.needFrames[k] = new short[b];
                for (int l = 0; l < b; ++l) {
                    GameDataLoader.needFrames[k][l] = dataInputStream.readShort();
                }
            }
            GameDataLoader.needShortsC = new short[n = dataInputStream.readShort()];
            for (int n3 = 0; n3 < n; ++n3) {
                GameDataLoader.needShortsC[n3] = dataInputStream.readShort();
            }
            GameDataLoader.needBytes = new byte[n2 = dataInputStream.readByte()][];
            for (int n4 = 0; n4 < n2; ++n4) {
                b = dataInputStream.readByte();
                GameDataLoader.needBytes[n4] = new byte[b];
                for (int n5 = 0; n5 < b; ++n5) {
                    GameDataLoader.needBytes[n4][n5] = dataInputStream.readByte();
                }
            }
            GameDataLoader.needShortsD = new short[n2 = dataInputStream.readByte()][];
            for (int n6 = 0; n6 < n2; ++n6) {
                n = dataInputStream.readShort();
                GameDataLoader.needShortsD[n6] = new short[n];
                for (int n7 = 0; n7 < n; ++n7) {
                    GameDataLoader.needShortsD[n6][n7] = dataInputStream.readShort();
                }
            }
            // A three-level short table: a byte count of groups, each with a byte count of rows,
            // each row with a byte length followed by that many shorts.
            GameDataLoader.needShortFrames3 = new short[n2 = dataInputStream.readByte()][][];
            for (int n8 = 0; n8 < n2; ++n8) {
                n = dataInputStream.readByte();
                GameDataLoader.needShortFrames3[n8] = new short[n][];
                for (int n9 = 0; n9 < n; ++n9) {
                    b = dataInputStream.readByte();
                    GameDataLoader.needShortFrames3[n8][n9] = new short[b];
                    for (int n10 = 0; n10 < b; ++n10) {
                        GameDataLoader.needShortFrames3[n8][n9][n10] = dataInputStream.readShort();
                    }
                }
            }
            // Two flat byte blobs, each preceded by a one-byte length.
            GameDataLoader.needByteBlobA = new byte[b = dataInputStream.readByte()];
            dataInputStream.read(GameDataLoader.needByteBlobA);
            GameDataLoader.needByteBlobB = new byte[b = dataInputStream.readByte()];
            dataInputStream.read(GameDataLoader.needByteBlobB);
            GameDataLoader.needShortsF = new short[n = dataInputStream.readShort()];
            for (int n11 = 0; n11 < n; ++n11) {
                GameDataLoader.needShortsF[n11] = dataInputStream.readShort();
            }
            GameDataLoader.needShortsG = new short[n = dataInputStream.readShort()];
            for (int n12 = 0; n12 < n; ++n12) {
                GameDataLoader.needShortsG[n12] = dataInputStream.readShort();
            }
            GameDataLoader.needByteBlobsC = new byte[n2 = dataInputStream.readByte()][];
            for (int n13 = 0; n13 < n2; ++n13) {
                b = dataInputStream.readByte();
                GameDataLoader.needByteBlobsC[n13] = new byte[b];
                dataInputStream.read(GameDataLoader.needByteBlobsC[n13]);
            }
            GameDataLoader.needByteBlobsD = new byte[n2 = dataInputStream.readByte()][];
            for (int n14 = 0; n14 < n2; ++n14) {
                b = dataInputStream.readByte();
                GameDataLoader.needByteBlobsD[n14] = new byte[b];
                dataInputStream.read(GameDataLoader.needByteBlobsD[n14]);
            }
            // Rows of shorts, four per pose, that drawMapObject indexes together with
            // needByteFrames below.
            GameDataLoader.needShortFrames = new short[n2 = dataInputStream.readByte()][];
            for (int n15 = 0; n15 < n2; ++n15) {
                b = dataInputStream.readByte();
                GameDataLoader.needShortFrames[n15] = new short[b];
                for (int n16 = 0; n16 < b; ++n16) {
                    GameDataLoader.needShortFrames[n15][n16] = dataInputStream.readShort();
                }
            }
            // Byte count of objects, each with a byte count of frames, each frame with a byte
            // length. drawMapObject reads bytes 1 to 3 of a frame, so frames it draws need at
            // least 4 bytes.
            GameDataLoader.needByteFrames = new byte[n2 = dataInputStream.readByte()][][];
            for (int n17 = 0; n17 < n2; ++n17) {
                n = dataInputStream.readByte();
                GameDataLoader.needByteFrames[n17] = new byte[n][];
                for (int n18 = 0; n18 < n; ++n18) {
                    b = dataInputStream.readByte();
                    GameDataLoader.needByteFrames[n17][n18] = new byte[b];
                    dataInputStream.read(GameDataLoader.needByteFrames[n17][n18]);
                }
            }
            GameDataLoader.needByteFrames2 = new byte[n2 = dataInputStream.readByte()][][];
            for (int n19 = 0; n19 < n2; ++n19) {
                n = dataInputStream.readByte();
                GameDataLoader.needByteFrames2[n19] = new byte[n][];
                for (int n20 = 0; n20 < n; ++n20) {
                    b = dataInputStream.readByte();
                    GameDataLoader.needByteFrames2[n19][n20] = new byte[b];
                    dataInputStream.read(GameDataLoader.needByteFrames2[n19][n20]);
                }
            }
            GameDataLoader.needByteBlobsE = new byte[n2 = dataInputStream.readByte()][];
            for (int n21 = 0; n21 < n2; ++n21) {
                b = dataInputStream.readByte();
                GameDataLoader.needByteBlobsE[n21] = new byte[b];
                dataInputStream.read(GameDataLoader.needByteBlobsE[n21]);
            }
            GameDataLoader.needShortRows = new short[n2 = dataInputStream.readByte()][];
            for (int n22 = 0; n22 < n2; ++n22) {
                b = dataInputStream.readByte();
                GameDataLoader.needShortRows[n22] = new short[b];
                for (int n23 = 0; n23 < b; ++n23) {
                    GameDataLoader.needShortRows[n22][n23] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("needDataRead: ").append(ex).toString());
        }
    }
    
    /**
     * Reads /npc slot by slot against npcIds. A slot whose id is -1 is skipped by its npcSkipSizes
     * length; any other slot reads a byte count of 4-byte frames and a short-counted list of pose
     * shorts. The id value itself only decides read or skip. npcIds may list at most five slots,
     * the size of npcFrames and npcPoses.
     */
    private final void readNpcData() {
        byte b = 0;
        int n = 0;
        int n2 = 0;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/npc"));
            for (int i = 0; i < GameDataLoader.npcIds.length; ++i) {
                if (GameDataLoader.npcIds[i] != -1) {
                    b = dataInputStream.readByte();
                    GameDataLoader.npcFrames[i] = new byte[b][4];
                    for (int j = 0; j < b; ++j) {
                        dataInputStream.read(GameDataLoader.npcFrames[i][j]);
                    }
                    n = dataInputStream.readShort();
                    GameDataLoader.npcPoses[i] = new short[n];
                    for (int k = 0; k < n; ++k) {
                        GameDataLoader.npcPoses[i][k] = dataInputStream.readShort();
                    }
                }
                else {
                    dataInputStream.skip(GameDataLoader.npcSkipSizes[i]);
                }
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("npcDataRead: ").append(ex).append(n2).toString());
        }
    }
    
    /**
     * Writes the current game into record b + 1 of gz_1. Slots below 3 start with a header
     * section: unlock flags, grid row, label, buffers, key bytes, flags, and camera and menu
     * state; slot 3 omits it. Then come the map, every actor, the inventory, equip slots with
     * optional screen records, and the frame delays. run reads this layout back field by field, so
     * both must change together.
     */
    private static void saveGameRecord(final byte b) {
        try {
            GameDataLoader.saveStore = openRecordStore("gz_1", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Each other slot whose unlock flag is 1 has the leading unlock bytes of its stored
            // record replaced with the current flags, so every slot agrees on what is unlocked.
            // This relies on those records starting with the unlock bytes, which holds for slots 0
            // to 2.
            if (b < 3) {
                for (int i = 0; i < GameCanvas.unlocked.length; ++i) {
                    if (i != b && GameCanvas.unlocked[i] == 1) {
                        final byte[] record = GameDataLoader.saveStore.getRecord(i + 1);
                        for (int j = 0; j < GameCanvas.unlocked.length; ++j) {
                            record[j] = GameCanvas.unlocked[j];
                        }
                        GameDataLoader.saveStore.setRecord(i + 1, record, 0, record.length);
                    }
                    // The current flags are also written at the head of this slot's own record.
                    dataOutputStream.writeByte(GameCanvas.unlocked[i]);
                }
                dataOutputStream.writeInt(GameCanvas.grid[b][0]);
                dataOutputStream.writeInt(GameCanvas.grid[b][1]);
                dataOutputStream.writeInt(GameCanvas.grid[b][2]);
                dataOutputStream.writeUTF(GameCanvas.labels2[b]);
                for (int k = 0; k < GameConstants.scratchBuffer.length; ++k) {
                    dataOutputStream.writeByte(GameConstants.scratchBuffer[k]);
                }
                for (int l = 0; l < GameConstants.paletteBytes.length; ++l) {
                    dataOutputStream.writeByte(GameConstants.paletteBytes[l]);
                }
                for (int n = 0; n < GameDataLoader.keyBytes.length; ++n) {
                    dataOutputStream.writeByte(GameDataLoader.keyBytes[n]);
                }
                for (int n2 = 0; n2 < GameDataLoader.keyBytes2.length; ++n2) {
                    dataOutputStream.writeByte(GameDataLoader.keyBytes2[n2]);
                }
                for (int n3 = 0; n3 < GameDataLoader.keyBytes3.length; ++n3) {
                    dataOutputStream.writeByte(GameDataLoader.keyBytes3[n3]);
                }
                for (int n4 = 0; n4 < GameCanvas.flags.length; ++n4) {
                    dataOutputStream.writeByte(GameCanvas.flags[n4]);
                }
                dataOutputStream.writeInt(GameCanvas.cameraX);
                dataOutputStream.writeInt(GameCanvas.cameraY);
                dataOutputStream.writeByte(GameCanvas.dirtyFlag);
                dataOutputStream.writeByte(GameCanvas.menuState);
                dataOutputStream.writeBoolean(GameCanvas.item41InUse);
            }
            dataOutputStream.writeInt(GameCanvas.currentMap);
            // Every actor must exist here, unlike the reader, which creates missing ones.
            for (int n5 = 0; n5 < GameCanvas.actors.length; ++n5) {
                dataOutputStream.writeInt(GameCanvas.actors[n5].posX);
                dataOutputStream.writeInt(GameCanvas.actors[n5].posY);
                dataOutputStream.writeInt(GameCanvas.actors[n5].width);
                dataOutputStream.writeInt(GameCanvas.actors[n5].height);
                dataOutputStream.writeInt(GameCanvas.actors[n5].state);
                dataOutputStream.writeInt(GameCanvas.actors[n5].type);
                dataOutputStream.writeInt(GameCanvas.actors[n5].layer);
                dataOutputStream.writeInt(GameCanvas.actors[n5].direction);
                dataOutputStream.writeInt(GameCanvas.actors[n5].imageId);
                dataOutputStream.writeBoolean(GameCanvas.actors[n5].active);
                dataOutputStream.writeInt(GameCanvas.actors[n5].level);
                dataOutputStream.writeInt(GameCanvas.actors[n5].exp);
                dataOutputStream.writeInt(GameCanvas.actors[n5].expBase);
                dataOutputStream.writeInt(GameCanvas.actors[n5].timer2);
                dataOutputStream.writeInt(GameCanvas.actors[n5].startFrame);
                dataOutputStream.writeInt(GameCanvas.actors[n5].endFrame);
                dataOutputStream.writeInt(GameCanvas.actors[n5].loopCount);
                dataOutputStream.writeInt(GameCanvas.actors[n5].delay);
                dataOutputStream.writeInt(GameCanvas.actors[n5].timer);
                dataOutputStream.writeInt(GameCanvas.actors[n5].frameCounter);
                dataOutputStream.writeBoolean(GameCanvas.actors[n5].active2);
                dataOutputStream.writeShort(GameCanvas.actors[n5].damageScale);
                dataOutputStream.writeInt(GameCanvas.actors[n5].gaugeValue);
                dataOutputStream.writeBoolean(GameCanvas.actors[n5].active3);
                dataOutputStream.writeBoolean(GameCanvas.actors[n5].visible);
                dataOutputStream.writeInt(GameCanvas.actors[n5].bonusX);
                dataOutputStream.writeInt(GameCanvas.actors[n5].bonusY);
                for (int n6 = 0; n6 < GameCanvas.actors[n5].equipment.length; ++n6) {
                    dataOutputStream.writeByte(GameCanvas.actors[n5].equipment[n6]);
                }
                // Each frameData array is written as raw bytes without a length, so the reader
                // needs arrays of the same sizes.
                for (int n7 = 0; n7 < GameConstants.frameData[n5].length; ++n7) {
                    dataOutputStream.write(GameConstants.frameData[n5][n7]);
                }
            }
            // The inventory is written to its full length; the reader allocates 48 entries when it
            // has none.
            for (int n8 = 0; n8 < GameCanvas.inventory.length; ++n8) {
                dataOutputStream.writeShort(GameCanvas.inventory[n8]);
            }
            for (int n9 = 0; n9 < GameCanvas.actors[1].equipSlots.length; ++n9) {
                dataOutputStream.writeByte(GameCanvas.actors[1].equipSlots[n9]);
                // A screen record follows only equip slots other than -1, matching the reader's
                // test.
                if (GameCanvas.actors[1].equipSlots[n9] != -1) {
                    dataOutputStream.writeInt(GameCanvas.screen.posX);
                    dataOutputStream.writeInt(GameCanvas.screen.posY);
                    dataOutputStream.writeInt(GameCanvas.screen.width);
                    dataOutputStream.writeInt(GameCanvas.screen.height);
                    dataOutputStream.writeInt(GameCanvas.screen.state);
                    dataOutputStream.writeInt(GameCanvas.screen.type);
                    dataOutputStream.writeInt(GameCanvas.screen.layer);
                    dataOutputStream.writeInt(GameCanvas.screen.direction);
                    dataOutputStream.writeInt(GameCanvas.screen.imageId);
                    dataOutputStream.writeBoolean(GameCanvas.screen.active);
                    dataOutputStream.writeInt(GameCanvas.screen.energy);
                }
            }
            for (int n10 = 0; n10 < GameConstants.frameDelays.length; ++n10) {
                dataOutputStream.writeInt(GameConstants.frameDelays[n10]);
            }
            // Closing the DataOutputStream flushes it before the bytes are taken.
            dataOutputStream.close();
            final byte[] b2 = byteArrayOutputStream.toByteArray();
            // A new store gets four empty records, ids 1 to 4, because record ids start at 1;
            // setRecord can then address slots 0 to 3.
            if (GameDataLoader.saveStore.getNumRecords() == 0) {
                GameDataLoader.saveStore.addRecord(null, 0, 0);
                GameDataLoader.saveStore.addRecord(null, 0, 0);
                GameDataLoader.saveStore.addRecord(null, 0, 0);
                GameDataLoader.saveStore.addRecord(null, 0, 0);
            }
            GameDataLoader.saveStore.setRecord(b + 1, b2, 0, b2.length);
            GameDataLoader.saveStore.closeRecordStore();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("saveGameRecord:").append(ex).toString());
            // After a failure the store is closed so that the next open starts cleanly; a second
            // failure is only printed.
            try {
                GameDataLoader.saveStore.closeRecordStore();
            }
            catch (Exception ex2) {
                System.out.println(new StringBuffer().append("saveGameRecord:").append(ex2).toString());
            }
        }
    }
    
    /**
     * Copies savedFrames into frameData element by element, following savedFrames' dimensions, so
     * frameData must be at least as large in every dimension.
     */
    private static final void restoreGameData() {
        for (int i = 0; i < GameDataLoader.savedFrames.length; ++i) {
            for (int j = 0; j < GameDataLoader.savedFrames[i].length; ++j) {
                for (int k = 0; k < GameDataLoader.savedFrames[i][j].length; ++k) {
                    GameConstants.frameData[i][j][k] = GameDataLoader.savedFrames[i][j][k];
                }
            }
        }
    }
    
    /**
     * Names longer than 32 characters, the record store name limit, return null. Otherwise the
     * store is opened, or created, with authmode 1 (AUTHMODE_ANY) and writable false, so other
     * suites may read it but not write it. A RecordStoreException is printed and null returned.
     */
    public static final RecordStore openRecordStore(final String s, final boolean b) {
        RecordStore openRecordStore = null;
        if (s.length() > 32) {
            return null;
        }
        try {
            openRecordStore = RecordStore.openRecordStore(s, true, 1, false);
        }
        catch (RecordStoreException ex) {
            ((Throwable)ex).printStackTrace();
        }
        return openRecordStore;
    }
    
    static {
        // The array sizes set here bound the loaders: 19 player sheets, 4 menu slots, 8 trap
        // images, 2 fog images, 35 window slots with the last kept for full-screen pictures, and 2
        // pro images.
        GameDataLoader.loadState = -1;
        GameDataLoader.loadDone = false;
        GameDataLoader.playerImages = new Image[19];
        GameDataLoader.menuImages = new Image[4];
        GameDataLoader.trapImages = new Image[8];
        GameDataLoader.fogImages = new Image[2];
        GameDataLoader.windowImages = new Image[35];
        GameDataLoader.proImages = new Image[2];
        GameDataLoader.random = new Random();
        stageSizes = new byte[] { 4, 4, 5, 5, 5, 3, 3, 2, 1, 1, 1, 1, 1, 0, 0, 0 };
        // Eighteen groups of four shorts, one per pose drawWeapon accepts.
        GameDataLoader.weaponFrames = new short[] { 0, 0, 17, 20, 18, 0, 17, 18, 36, 0, 23, 6, 60, 1, 24, 8, 36, 7, 11, 11, 48, 9, 7, 7, 56, 9, 6, 4, 2, 22, 11, 21, 16, 25, 22, 12, 39, 18, 13, 13, 53, 18, 12, 7, 0, 44, 17, 23, 18, 44, 23, 17, 42, 44, 21, 20, 65, 44, 16, 21, 2, 131, 13, 13, 29, 144, 12, 14, 0, 154, 12, 12 };
        // One length per enemy record in /enemy, in id order, for the records readEnemyData skips.
        enemySkipSizes = new short[] { 359, 431, 295, 344, 409, 373, 428, 298, 287, 282, 1102, 453, 321 };
        dataSkipSizes = new short[] { 59, 48, 36, 96, 89, 47, 65, 67, 50, 39, 88, 67, 68, 47, 72, 47, 72, 24, 43, 54, 23, 48, 23, 48, 17, 41 };
        tempBytes = new byte[8];
        // Increasing offsets into /other: stage 0's block starts at 0, stage 1's after 167 bytes.
        otherSkipSizes = new short[] { 0, 167, 396, 567, 801, 1021, 1068, 1115, 1167 };
        // Five NPC slots, cleared slot by slot in clearGameData and refilled by readNpcData.
        GameDataLoader.npcFrames = new byte[5][][];
        GameDataLoader.npcPoses = new short[5][];
        // Record length of each of the five NPC slots in /npc.
        npcSkipSizes = new short[] { 15, 51, 51, 51, 51 };
        animTimings = new byte[][] { new byte[0], { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1 }, { 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 } };
        // Five poses of four shorts each, read by drawTrap.
        GameDataLoader.trapPoses = new short[] { 0, 73, 16, 25, 17, 73, 13, 25, 31, 73, 13, 25, 45, 73, 13, 25, 59, 74, 15, 24 };
        // Row r uses pose r, so trap rows 0 to 4 map one-to-one onto the five poses in trapPoses.
        GameDataLoader.trapRows = new byte[][] { { 0, 0, 3, 15 }, { 0, 1, 4, 15 }, { 0, 2, 4, 15 }, { 0, 3, 4, 15 }, { 0, 4, 3, 16 } };
        hitboxBytes = new byte[] { 0, 6, 11, 0, 6, 11, 2, 2, 9, 2, 2, 9, 1, 4, 10, 1, 4, 10, 2, 2, 9, 2, 2, 9, 1, 4, 10, 1, 4, 10, 0, 6, 11, 0, 6, 11, 3, 0, 4, 3, 0, 4, 4, -9, -5, 4, -9, -5, 5, -14, -12, 5, -14, -12 };
        hitboxShorts = new short[] { 0, 0, 11, 9, 12, 0, 15, 13, 28, 0, 19, 15, 48, 0, 22, 24, 48, 24, 37, 43, 0, 15, 47, 58 };
        skillFrames = new byte[][][] {
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 }, { 6 }, new byte[8], { 1, 1, 1, 1, 1, 1, 1, 1 },
                { 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 5, 5, 5 },
                { 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1 },
                { 0, 0, 0, 0, 1, 1, 1, 1, 7, 7, 7, 7, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 1, 1, 1, 1, 7, 7, 7, 7, 6, 6, 6, 6,
                  0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                  0, 0, 0, 0 },
                { 0, 0, 0, 0, 1, 1, 1, 1, 7, 7, 7, 7, 6, 6, 6, 6,
                  0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                  0, 0, 0, 0, 0, 0, 0, 0 },
                { 6 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5,
                  5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                new byte[8],
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 }, new byte[4] },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 }, { 6 }, new byte[8], new byte[8],
                { 0, 0, 0, 6, 6, 6, 5, 5, 5, 4, 4, 4, 5, 5, 5 },
                { 0, 0, 0, 0, 0, 0, 6, 6, 6, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 7, 7, 7, 7,
                  6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                  1, 1, 1, 1, 5, 5, 5, 5, 1, 1, 1, 1, 0, 0, 0, 0,
                  4, 4, 4, 4, 1, 1, 1, 1, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                new byte[8],
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 } },
            { { 6 }, { 6, 6, 6, 6, 6, 6 }, { 6 }, new byte[8], new byte[8],
                { 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 5, 5, 5 },
                { 0, 0, 0, 0, 0, 0, 6, 6, 6, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                  1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0 },
                { 6 },
                { 6 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                  1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                  1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                  1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                { 6 },
                { 6 },
                new byte[8],
                { 6 } } };
        statFrames = new byte[][][] {
            { new byte[1], new byte[1], new byte[1], { 6, 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6, 6, 6, 6 }, new byte[1],
                { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 6, 6, 6, 6, 6, 6, 6, 6 } },
            { new byte[1], new byte[1], new byte[1], { 5, 5, 5, 5, 5, 5, 5, 5 }, { 4, 4, 4, 4, 4, 4, 4, 4 }, { 4, 4, 5, 5, 4, 4, 5, 5 }, new byte[1],
                { 5, 5, 5, 5, 4, 4, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 5, 5, 5, 5, 5, 5, 5, 5 } },
            { new byte[1], new byte[1], new byte[1], { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2, 5, 5, 5, 7, 7, 7 }, new byte[1],
                { 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 1, 1, 1, 1, 1, 1, 1, 1 } },
            { new byte[1], new byte[1], new byte[1], { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 }, new byte[1],
                { 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 1, 1, 1, 1, 1, 1, 1, 1 } },
            { new byte[1], new byte[1], new byte[1], { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 5, 5, 5, 2, 2, 2, 5, 5, 5, 2, 2, 2 }, new byte[1],
                { 1, 1, 1, 1, 5, 5, 5, 5, 2, 2, 2, 2, 5, 5, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 1, 1, 1, 1, 1, 1, 1, 1 } },
            { new byte[1], new byte[1], new byte[1], { 3, 3, 0, 0, 3, 3, 0, 0 }, new byte[8], { 0, 0, 0, 1, 1, 1, 4, 4, 4, 7, 7, 7, 4, 4, 4 }, new byte[1],
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 3, 3, 0, 0, 3, 3, 0, 0 } },
            { new byte[1], new byte[1], new byte[1], { 0, 0, 3, 3, 0, 0, 3, 3 }, new byte[8], { 0, 0, 0, 1, 1, 1, 5, 5, 5, 4, 4, 4, 5, 5, 5 }, new byte[1],
                { 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 0, 0, 3, 3, 0, 0, 3, 3 } },
            { new byte[1], new byte[1], new byte[1], new byte[8], new byte[8], { 0, 0, 0, 0, 0, 0, 5, 5, 5, 4, 4, 4, 5, 5, 5 }, new byte[1],
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[8] },
            { new byte[1], new byte[1], new byte[1], new byte[8], new byte[8], { 0, 0, 0, 0, 0, 0, 5, 5, 5, 4, 4, 4, 5, 5, 5 }, new byte[1],
                { 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 4, 4, 4, 4, 0, 0, 0, 0 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[8] },
            { new byte[1], new byte[1], new byte[1], new byte[8], new byte[8], { 0, 0, 0, 0, 0, 0, 5, 5, 5, 4, 4, 4, 5, 5, 5 }, new byte[1],
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[8] },
            { new byte[1], new byte[1], new byte[4], new byte[8], new byte[8], new byte[22], new byte[1], new byte[40], new byte[40], new byte[24], new byte[1], new byte[32], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[8] },
            { new byte[1], new byte[1], new byte[1], new byte[8], new byte[8], new byte[15], new byte[1], new byte[40], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[8] },
            { new byte[1], new byte[1], new byte[1], { 3, 3, 0, 0, 3, 3, 0, 0 }, new byte[8], { 3, 3, 0, 0, 1, 1, 4, 4, 7, 7, 4, 4 }, new byte[1],
                { 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3 },
                new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], { 3, 3, 0, 0, 3, 3, 0, 0 } } };
        bodyFrames = new byte[][][] { { new byte[1] }, { new byte[1] }, { new byte[1] }, { new byte[1] }, { new byte[1] }, { { 2 } }, { { 1 } }, { { 3 } }, { new byte[1] }, { { 2 } }, { { 1 } }, { { 3 } }, { new byte[1] }, { { 2 } }, { { 1 } }, { { 3 } }, { new byte[1] }, { { 2 } }, { { 1 } }, { { 3 } } };
        moveFrames = new short[][][] { { { 93, 94, 95, -1 }, { 93, 94, 95, 139 }, { 93, 94, 95, 147 }, { 93, 94, 95, 111 }, { 93, 94, 95, 52 }, { 93, 94, 95, 50 }, { 93, 94, 95, 121 }, { 93, 94, 95, 148 }, { 93, 94, 95, 125 }, { 93, 94, 95, 107 }, { 93, 94, 95, 132 }, { 93, 94, 95, 103 }, { 93, 94, 95, 117 }, { 93, 94, 95, 96 }, { 93, 94, 95, 109 }, { 93, 94, 95, 115 } }, { { 99, 100, 101, -1 }, { 99, 100, 101, 67 }, { 99, 100, 101, 72 }, { 99, 100, 101, 29 }, { 99, 100, 101, 107 }, { 99, 100, 101, 110 }, { 99, 100, 101, 67 }, { 99, 100, 101, 71 }, { 99, 100, 101, 70 }, { 99, 100, 101, 71 }, { 99, 100, 101, 109 }, { 99, 100, 101, 108 }, { 99, 100, 101, 63 }, { 99, 100, 101, 65 }, { 99, 100, 101, 60 }, { 99, 100, 101, 62 }, { 99, 100, 101, 105 }, { 99, 100, 101, 106 } }, null, null, null, null, null, null };
        moveShorts = new short[][] { null, null, null, { 0, 282, 0, 0, 85, 95 }, null, null, null, null };
        actionBytes = new byte[][] { null, { 0, 1 }, null, null, null, { 12, 13 }, { 2 }, null };
        animBytes = new byte[][] {
            { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 },
            { 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0 },
            { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
            { 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2 },
            { 0, 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 },
            { 2, 2, 2, 2, 3, 3, 3, 3, 0, 0, 0, 0, 1, 1, 1, 1 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 },
            { 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 },
            { 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 },
            { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 } };
        colorTable = new byte[] { 1, 5, 27, 13, 29, 3, 32, 17, 62, 0, 62, 23, 125, 0, 17, 27, 0, 24, 30, 7, 31, 23, 38, 10, 70, 23, 18, 10, 90, 25, 15, 6 };
        extraBytes = new byte[] { 0, 0, 68, 23 };
        hitBoxes = new byte[][][][] {
            { { { 1, 1, 1, 1, 3, 1, 0, 0 }, { 2, 1, 2, 1, 0, 1, 0, 1 } },
              { { 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 1, 1, 3, 0 } },
              { { 1, 1, 1, 1, 3, 0 }, { 0, 1, 0, 1 } } },
            { { { 3, 1, 3, 1, 2, 0 }, { 2, 1, 2, 1 }, { 3, 1, 3, 1, 0, 0 }, { 1, 0, 1, 0 }, { 2, 1, 2, 1 }, new byte[4], { 3, 1, 3, 1, 0, 1, 1, 0 }, { 1, 1, 1, 1, 2, 1 } },
              { { 0, 1, 0, 1, 0, 1, 0, 0 }, new byte[4], { 1, 0, 1, 0 }, new byte[4], { 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 0 } },
              { { 2, 1, 2, 1, 3, 0 }, { 3, 1, 3, 1 }, { 2, 1, 2, 1, 0, 0 }, { 1, 0, 1, 0 }, { 3, 1, 3, 1 }, new byte[4], { 2, 1, 2, 1, 0, 1, 1, 0 }, { 1, 1, 1, 1, 3, 1 } } },
            { { { 2, 1, 2, 1, 3, 0 }, { 3, 1, 3, 1 } },
              { new byte[4] },
              { { 0, 1, 0, 1, 1, 0 }, { 1, 1, 1, 1 } } },
            { { { 0, 1, 0, 1, 1, 0 }, { 1, 1, 1, 1 } },
              { { 0, 1, 0, 1, 0, 1, 3, 1, 0, 0 } },
              { { 2, 1, 2, 1, 0, 0 }, { 3, 1, 3, 1 } } },
            { { { 0, 1, 0, 1, 1, 0 }, { 1, 1, 1, 1 } },
              { { 0, 1, 0, 1, 0, 0 } },
              { { 3, 1, 3, 1, 2, 0 }, { 2, 1, 2, 1 } } },
            { { { 1, 1, 1, 1, 3, 0 }, { 3, 0, 3, 0 }, { 0, 1, 0, 1 } },
              { { 1, 1, 1, 1, 1, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 0 } },
              { { 0, 1, 0, 1, 3, 0 },
                { 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 0 },
                { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 0 },
                { 1, 1, 1, 1 } } },
            { { { 0, 1, 0, 1, 3, 1, 2, 0 }, { 2, 1, 2, 1, 1, 1 } },
              { { 1, 1, 1, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 0 } },
              { { 1, 1, 1, 1, 3, 1, 2, 0 }, { 2, 1, 2, 1, 0, 1 } } },
            { { { 1, 1, 1, 1, 3, 1, 0, 0 }, { 2, 1, 2, 1, 0, 1 } },
              { { 3, 0, 3, 1, 3, 0 } },
              { { 0, 1, 0, 1, 3, 1, 1, 0 }, { 2, 1, 2, 1, 1, 1 } } },
            { { { 1, 1, 1, 1, 2, 1, 0, 0 }, { 3, 1, 3, 1, 0, 1 } },
              { { 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 1, 2, 0 } },
              { { 0, 1, 0, 1, 2, 1, 1, 0 }, { 3, 1, 3, 1, 1, 1 } } },
            { { { 3, 1, 3, 1, 0, 1, 2, 0 } },
              { { 0, 1, 0, 1, 0, 1, 0, 0 } },
              { { 2, 1, 2, 1, 0, 1, 3, 0 } } },
            { new byte[0][], { { 1, 1, 1, 1, 0, 0 } }, new byte[0][] },
            { new byte[0][], { { 1, 1, 1, 1, 1, 1, 0, 0 } }, new byte[0][] } };
        stageShorts = new short[][] { { 14, 50, 50, 50, 0, -1, -1, 0, -1, -1, -1 }, { 270, 450, 30, 10, 1, -1, -1, 1, -1, -1, -1, 574, 392, 48, 40, 8, 10, 6, 6, 7, -1, 16, 574, 418, 48, 20, 2, -1, -1, 10, -1, -1, -1 }, { 465, 20, 48, 10, 11, -1, -1, 11, -1, -1, -1 }, { 22, 440, 40, 5, 5, 6, 6, 3, 4, 45, 12, -1, -1, -1, -1, -1, 11, 6, -1, -1, 68, 17 }, { 52, 330, 30, 50, 6, -1, -1, 4, 5, -1, -1, 115, 536, 10, 25, 7, -1, -1, 5, 6, -1, -1 }, { 80, 172, 20, 50, 12, -1, -1, 7, -1, -1, -1 }, { 210, 172, 20, 50, 9, -1, -1, 8, -1, -1, -1 }, { 111, 284, 20, 50, 10, -1, -1, 9, -1, -1, -1 } };
        stageFrames = new short[][][] { null, { { 374, 490, 30, 70, 374, 470, 30, 80, 370, 470, 50, 50, 350, 472, 60, 50 }, { 274, 384, 20, 50 } }, null, null, { { 52, 330, 30, 50 }, { 206, 534, 30, 60 } }, null, null, null };
        keyBytes = new byte[] { 0, 0, -1, 0, 0, -1, 0, 0, -1, 0, -1, 2, 0, 3, -1, 0, 0, -1, 0, 4, -1, 0, -1, 5, 0, 0, -1, 0, 1, -1, 0, 5, -1, 0, 0, -1, 0, 1, -1, 0, 5, -1, 0, -1, -1, 0, -1, 6, 0, -1, 8, 0, 1, -1, 0, 7, -1 };
        keyBytes2 = new byte[] { 0, 46, 0, 45 };
        keyBytes3 = new byte[4];
        keyRows = new byte[][] { { 50, 52 }, { 60, 57, 58, 59 }, { 54, 55, 56 }, { 3, 4 }, { 60 }, { 61 }, { 3, 4, 5, 72 }, { 66, 67, 70 }, { 26, 32 } };
        keyTable = new byte[] { 13, 13, 16, 16, 15, 15, 14, 14, 13, 13, 16, 16, 15, 15, 14, 14, 13, 13, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 };
        keyShorts = new short[] { 64, 0, 31, 28, 32, 0, 31, 28, 0, 0, 31, 28, 0, 29, 9, 9, 0, 40, 9, 9, 11, 28, 132, 14, 9, 42, 136, 26, 130, 0, 31, 28, 162, 0, 31, 28, 96, 0, 31, 28, 172, 34, 32, 32, 194, 0, 16, 32, 152, 34, 16, 32, 146, 35, 2, 32 };
        soundBytes = new byte[][] {
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 4, 97, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, 82, -4, 39, 4, 81, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, 65, -4, 39, 4, 63, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, 50, -4, 39, 4, 47, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, 34, -4, 39, 4, 34, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, 20, -4, 39, 4, 18, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, 0, -4, 39, 4, -2, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 3, -37, 11, 39, 5, -32, 1, 39, 6, -17, -4, 39, 4, -19, -3 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5, 39, 5, -32, 1, 39, 6, -34, -4, 39, 4, -37, -3, 39, 3, -37, 11 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -82, 5 },
            { 39, 0, -72, -6, 39, 7, -77, -1, 39, 8, -80, 2, 39, 1, -72, -6 },
            { 39, 0, -72, -6, 39, 7, -75, -3, 39, 8, -77, -2, 39, 2, -72, -6 },
            { 39, 0, -72, -6, 39, 2, -72, -6, 39, 9, -72, -6 },
            { 39, 10, -56, -8 },
            { 39, 12, -49, -8 },
            { 39, 13, -41, -8 },
            { 39, 11, -47, -8 } };
        // Three actors' frame rows, the shape a slot 3 restore reads into before restoreGameData
        // copies them into frameData.
        savedFrames = new byte[][][] { { { 0, 0, 0, 5, 20, 0, 0, 1, 13, 21, 0, 0, 2, 20, 22 }, { 0, 0, 3, 0, 23 } }, { { 0, 0, 4, 3, 15, 0, 0, 5, 7, 16, 0, 0, 6, 15, 17, 0, 0, 7, 22, 18 }, { 0, 0, 8, 0, 19 } }, { { 0, 0, 9, 10, 24 }, { 0, 0, 0, 0, 0 } } };
    }
}
