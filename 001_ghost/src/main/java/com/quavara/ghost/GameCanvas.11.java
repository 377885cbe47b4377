package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas - Game main canvas and controller.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {

    /* ==================== Core runtime ==================== */
    private int lastKey = -1;
    public static int mode = -1;
    private static int battleSubState = -1;
    private static GameDataLoader loader = new GameDataLoader();

    /* ==================== Game objects ==================== */
    public static Player2[] actors = new Player2[3];
    public static Pet screen = new Pet();
    private static Npc[] npcs = new Npc[10];
    private static Enemy[] actorSlots = new Enemy[20];
    public static Enemy[] monsters = new Enemy[5];
    private static Trap[] effects = new Trap[20];
    public static byte[] flags = {-1, -1};
    public static byte selectedSlot = -1;
    private static Box[] effects2 = new Box[20];
    public static byte gameStage = 0;
    public static int[][] slotGrid = new int[3][3];
    public static int[] slotValues = new int[3];
    public static int currentMap;
    private static byte animFrame;

    /* ==================== Scroll / camera ==================== */
    public static int mapWidth2;
    public static int cameraX;
    public static int cameraY;

    /* ==================== Misc gameplay counters ==================== */
    private static int clickTimer;
    private static int animFrame3;
    private static int fadeStep;
    private static int cursorCol;
    public static int selectedRow;
    private static int dialogOffset;

    /* ==================== Game state vars ==================== */
    private static String[] cursorLabels;
    public static int[] battleSlots = {-1, -1, -1, -1};

    /* ==================== Misc state ==================== */
    private static boolean inMenu;
    public static byte difficulty = 3;
    private static long startTime = System.currentTimeMillis();
    public static boolean busy = false;
    private static byte subState2 = 0;
    // Event type of the currently running stage event.
    public static byte dirtyFlag = 0;
    private static byte choice = 0;
    private static byte attackStage = 0;
    // Camera position restored when a transition finishes.
    private static int[] cameraTarget = new int[2];
    /**
     * 0 means idle. Event types 3 and 6 set 1 and 2, which choose the scene built after the fade.
     * 3 is handled like 0.
     */
    private static byte animState = 0;

    /* ==================== Pause / misc ==================== */
    public static boolean paused;
    /**
     * These are indexes into GameDataLoader.resourceCache, stored as Integer and released when a
     * fade-out with exit kind 1 completes.
     */
    private static Vector loadedIds = new Vector<>();
    public static int bulletCount = 0;

    /* ==================== Scene-state ==================== */
    private static int eventIndex;
    private static int fightEvent;

    /* ==================== Drawable list ==================== */
    // Per-slot kind, index and depth of the drawable list.
    private int[] drawKinds = new int[110];
    private int[] drawIndices = new int[110];
    private int[] drawDepths = new int[110];

    /* ==================== Fade/transition ==================== */
    private static int bossPhase;
    private static int introTimer;
    private static int exitCount;
    // True while a fade transition is running.
    private static boolean inputLocked;
    public static byte dialogState;

    /**
     * updateGame(): main per-frame game tick update.
     */
    private final void updateGame() {
        try {
            if (GameDataLoader.sceneParams[11] == 1 && !actors[1].invincible && !busy && actors[1].state == 1) {
                // Two independent rolls, 15% and 6%, give roughly a 0.9% chance per tick of a
                // random encounter.
                if (Math.abs(GameDataLoader.nextRandom()) % 100 < 15 && Math.abs(GameDataLoader.nextRandom()) % 100 < 6 && !inputLocked) {
                    startTransition(0, 0);
                    // With choice 1, the end of the fade-out calls prepareFight(false).
                    choice = 1;
                }
            }

            boolean enabled;
            int idx = 0;
            // There are five values per box, so boxData must describe at most 20 boxes, the size
            // of effects2.
            while (idx < (GameDataLoader.boxData.length / 5)) {
                enabled = true;
                if (effects2[idx].state != -1) {
                    if (isOnScreen(effects2[idx].getPosX(), effects2[idx].getPosY(), effects2[idx].getWidth(), effects2[idx].getHeight())) {
                        // A box in phase 1 and state 1 stays in the list but is neither updated
                        // nor marked active.
                        if (effects2[idx].phase == 1 && effects2[idx].state == 1) {
                            enabled = false;
                        }
                        if (enabled) {
                            effects2[idx].updateAction();
                            effects2[idx].active = true;
                        } else {
                            effects2[idx].active = false;
                        }
                    } else {
                        effects2[idx].active = false;
                    }
                } else {
                    effects2[idx].active = false;
                }
                idx++;
            }

            if (GameDataLoader.sceneParams[10] != -1) {
                // There are four values per trap, so trapData must describe at most 20 traps, the
                // size of effects.
                int maxTraps = GameDataLoader.trapData.length / 4;
                idx = 0;
                while (idx < maxTraps) {
                    if (isOnScreen(effects[idx].getCenterX(), effects[idx].getCenterY(), effects[idx].width, effects[idx].height)) {
                        effects[idx].update();
                        effects[idx].active = true;
                    } else {
                        effects[idx].active = false;
                    }
                    idx++;
                }
            }

            if (!busy) {
                actors[1].update();
                int[] bounds = new int[4];

                if (GameDataLoader.stageShorts[currentMap] == null) {
                    // skip collision processing
                } else {
                    idx = 0;
                    // Each trigger record is 11 shorts. Values 0-3 are the bounds, 4 is a
                    // scratchBuffer index that must hold 0, and 7 is the event type. Value 8 is a
                    // scratchBuffer index that must hold 4, and 9 is an item that must be held. A
                    // -1 in 8 or 9 drops that condition; otherwise the sign is ignored.
                    while (idx < (GameDataLoader.stageShorts[currentMap].length / 11)) {
                        for (int bi = 0; bi < 4; bi++) {
                            bounds[bi] = GameDataLoader.stageShorts[currentMap][idx * 11 + bi];
                        }
                        if (isOnScreen(bounds[0], bounds[1], bounds[2], bounds[3]) && intersects(actors[1].getBounds(0, 0), bounds) && GameConstants.scratchBuffer[GameDataLoader.stageShorts[currentMap][idx * 11 + 4]] == 0) {
                            short sag = GameDataLoader.stageShorts[currentMap][idx * 11 + 8];
                            short sfl = GameDataLoader.stageShorts[currentMap][idx * 11 + 9];
                            if (((sag != -1) && (GameConstants.scratchBuffer[Math.abs(sag)] == 4)) || (sag == -1)) {
                                if (((sfl != -1) && (findItemSlot(Math.abs(sfl))[0] == 1)) || (sfl == -1)) {
                                    // While a scene queued with animState 1 or 2 is pending, no
                                    // further trigger can start.
                                    if (animState == 0) {
                                        busy = true;
                                        selectedRow = 0;
                                        eventIndex = idx;
                                        subState2 = 0;
                                        dirtyFlag = (byte) GameDataLoader.stageShorts[currentMap][idx * 11 + 7];
                                        actors[1].resetPose(0);
                                        switch (dirtyFlag) {
                                            case 0:
                                                npcs[3].state = 0;
                                                npcs[3].direction = 0;
                                                npcs[3].active = true;
                                                break;
                                            case 3:
                                                animState = 1;
                                                break;
                                            case 6:
                                                animState = 2;
                                                // The old image is dropped and collected before the
                                                // load so both are not held at once.
                                                GameDataLoader.beginImage = null;
                                                System.gc();
                                                GameDataLoader.beginImage = GameDataLoader.loadImage("boss");
                                                break;
                                            case 10:
                                                showMessage(GameConstants.messageTexts[38], 15, 0);
                                                break;
                                            case 11:
                                                showMessage(GameConstants.messageTexts[33], 15, 0);
                                                break;
                                        }
                                        // This leaves the trigger loop, so at most one trigger
                                        // fires per tick and earlier records take precedence.
                                        break;
                                    }
                                }
                            }
                        }
                        idx++;
                    }
                }
            }

            // NPC errors are caught here and logged under their own tag. An exception earlier in
            // the tick skips the NPC update entirely.
            try {
                if (GameConstants.tileMap[currentMap] != null) {
                    idx = 0;
                    // There are eight values per NPC, so tileMap must describe at most 10 NPCs,
                    // the size of npcs.
                    while (idx < (GameConstants.tileMap[currentMap].length / 8)) {
                        if (npcs[idx].state != -1) {
                            if (isOnScreen(npcs[idx].getPosX(), npcs[idx].getPosY(), npcs[idx].getWidth(), npcs[idx].getHeight())) {
                                npcs[idx].updateAction();
                                npcs[idx].active = true;
                            } else {
                                npcs[idx].active = false;
                            }
                        } else {
                            npcs[idx].active = false;
                        }
                        idx++;
                    }
                }
            } catch (Exception ex) {
                System.out.println("Npc_Update: " + ex);
            }
        } catch (Exception ex) {
            System.out.println("gameUpdata: " + ex);
        }
    }

    private static final byte countActiveSlots() {
        byte count = 0;

        for (int i = 0; i < GameConstants.slotStates.length; ++i) {
            // Only states 1 and 2 count as active.
            if (GameConstants.slotStates[i] == 1 || GameConstants.slotStates[i] == 2) {
                ++count;
            }
        }
        return count;
    }

    private static final void startEvent(int event, int arg) {
        fightEvent = event;
        loader.startLoading(3, arg, currentMap);
    }

    /**
     * slot must be below 110, the size of the three parallel arrays.
     */
    private final void setSprite(int slot, int index, int kind, int depth) {
        drawKinds[slot] = kind;
        drawIndices[slot] = index;
        drawDepths[slot] = depth;
    }

    /**
     * startTransition(int,int): starts a tile fade; kind 0 fades out, kind 1 fades in.
     */
    private static final void startTransition(int kind, int exitKind) {
        // Kinds other than 0 and 1 leave introTimer as it was.
        inputLocked = true;
        bossPhase = kind;
        exitCount = exitKind;
        if (kind == 0) {
            introTimer = 0;
            return;
        }
        if (kind == 1) {
            introTimer = 24;
        }
    }

    /**
     * paintTransition(Graphics): draws the fade tiles and runs the action queued for the end of the fade.
     */
    private final void paintTransition(Graphics graphics) {
        // The clip is reset to the full screen because earlier drawing may leave a smaller one.
        graphics.setClip(0, 0, 240, 320);
        switch (bossPhase) {
            case 0: {
                graphics.setColor(0);
                int doneCount;
                // The square side grows with the timer: introTimer 0 gives 2 px, 10 gives 12 and
                // 22 gives 24, so the last frame before the full fill nearly covers each 24 px
                // cell.
                int size = 2 + ((introTimer / 2) << 1);
                if (introTimer < 24) {
                    int row = 0;
                    // A 10 x 14 grid of 24 px cells spans exactly the 240 x 320 screen, and each
                    // square is centred in its cell.
                    while (row < 14) {
                        int col = 0;
                        while (col < 10) {
                            graphics.fillRect((24 - size) / 2 + col * 24, (24 - size) / 2 + row * 24, size, size);
                            col++;
                        }
                        row++;
                    }
                    introTimer += 2;
                    return;
                }
                // This is reached once introTimer hits 24, after twelve growing frames, so the
                // screen is solid black before the queued exit action runs.
                graphics.fillRect(0, 0, 240, 320);
                switch (exitCount) {
                    case 0:
                        switch (choice) {
                            case 1:
                                prepareFight(false);
                                return;
                            case 2:
                                prepareFight(true);
                                return;
                            default:
                                return;
                        }
                    case 1:
                        doneCount = 0;
                        switch (animState) {
                            case 0:
                            case 3:
                                animState = 0;
                                actors[1].posX = actors[1].savedPos[0];
                                actors[1].posY = actors[1].savedPos[1];
                                actors[1].direction = actors[1].savedPos[2];
                                cameraX = cameraTarget[0];
                                cameraY = cameraTarget[1];
                                actors[1].resetPose(0);
                                // 70 ticks of invincibility after the return also stop the
                                // random-encounter check in updateGame from firing straight away.
                                actors[1].invincible = true;
                                actors[1].invincibleTimer = 70;
                                for (int i = 0; i < bulletCount; i++) {
                                    if (monsters[i].state == 5) {
                                        doneCount++;
                                    }
                                }
                                // With bulletCount 0 this is always true, and actorSlots[0] is
                                // removed.
                                if (doneCount == bulletCount) {
                                    actorSlots[0].state = -1;
                                    actorSlots[0].active = false;
                                }
                                break;
                            case 1:
                            case 2:
                                if (animState == 1) {
                                    subState2 = 6;
                                    dialogOffset = 26;
                                    selectedRow = 9;
                                    cursorLabels = GameDataLoader.splitText(GameConstants.eventTexts[dirtyFlag][selectedRow]);
                                } else if (animState == 2) {
                                    subState2 = 4;
                                }
                                animState = 0;
                                // busy stays true, so updateGame neither moves the hero nor checks
                                // triggers while the event scene plays.
                                busy = true;
                                actors[1].posX = actors[1].savedPos[0];
                                actors[1].posY = actors[1].savedPos[1];
                                actors[1].direction = actors[1].savedPos[2];
                                actors[1].resetPose(0);
                                actors[0].posX = actors[0].savedPos[0];
                                actors[0].posY = actors[0].savedPos[1];
                                actors[0].direction = actors[0].savedPos[2];
                                actors[0].resetPose(0);
                                actors[2].posX = actors[2].savedPos[0];
                                actors[2].posY = actors[2].savedPos[1];
                                actors[2].direction = actors[2].savedPos[2];
                                actors[2].resetPose(0);
                                cameraX = cameraTarget[0];
                                cameraY = cameraTarget[1];
                                initEventScene();
                                break;
                            default:
                                break;
                        }
                        for (int i = 0; i < monsters.length; i++) {
                            monsters[i].state = -1;
                        }
                        for (int i = 0; i < actors.length; i++) {
                            actors[i].moveX = actors[i].moveY = 0;
                        }
                        // Release the resources loaded for the finished scene.
                        for (int i = 0; i < loadedIds.size(); i++) {
                            // Ids must fit in a byte, 0 to 127, to index resourceCache.
                            GameDataLoader.resourceCache[((Integer) loadedIds.elementAt(i)).byteValue()] = null;
                        }
                        // The list is emptied after release so the next scene starts its own list.
                        loadedIds.removeAllElements();
                        GameDataLoader.freeResources();
                        initStage(0);
                        inMenu = false;
                        dialogState = -1;
                        if (GameDataLoader.soundEnabled) {
                            GameDataLoader.stopPlayer(GameDataLoader.bgmPlayer);
                            loader.loadMusic((int) GameDataLoader.stageMusic[currentMap]);
                            GameDataLoader.startPlayer(GameDataLoader.musicPlayer);
                        }
                        // The return leg fades in with exit kind 1, which runs no action when it
                        // finishes; only exit kind 0 sets state 4/5.
                        setState(4, 2, -1, -1);
                        startTransition(1, 1);
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                graphics.setColor(0);
                // The fade-in starts at 24, where the side is 26 px and neighbouring squares
                // overlap by a pixel, then shrinks by 2 each frame down to 2 px at 0. It ends on
                // the frame the timer goes negative.
                int size = 2 + ((introTimer / 2) << 1);
                if (introTimer >= 0) {
                    int row = 0;
                    while (row < 14) {
                        int col = 0;
                        while (col < 10) {
                            graphics.fillRect((24 - size) / 2 + col * 24, (24 - size) / 2 + row * 24, size, size);
                            col++;
                        }
                        row++;
                    }
                    introTimer -= 2;
                    return;
                }
                // This is the only place the lock set by startTransition is cleared, so random
                // encounters stay off until a fade-in completes.
                inputLocked = false;
                introTimer = 0;
                switch (exitCount) {
                    case 0:
                        setState(4, 5, 0, -1);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * paintScene(Graphics): main scene paint. Draws the ground, the shadows, the objects, the
     * stage animation of map 1 and the fog around the hero.
     */
    private final void paintScene(Graphics graphics) {
        drawGround(graphics);
        if (GameDataLoader.sceneParams[6] != -1) {
            int i;
            try {
                // Each record is six shorts: area x, y, source x, y, width and height.
                int total = GameDataLoader.moveShorts[currentMap].length / 6;
                for (i = 0; i < total; ++i) {
                    boolean draw = true;
                    // On map 3 the first shadow record is drawn only once keyBytes3[0] is 1.
                    if (currentMap == 3 && i == 0 && GameDataLoader.keyBytes3[0] != 1) {
                        draw = false;
                    }
                    if (draw) {
                        short areaX = GameDataLoader.moveShorts[currentMap][i * 6];
                        short areaY = GameDataLoader.moveShorts[currentMap][i * 6 + 1];
                        short areaW = GameDataLoader.moveShorts[currentMap][i * 6 + 4];
                        short areaH = GameDataLoader.moveShorts[currentMap][i * 6 + 5];
                        if (isOnScreen(areaX, areaY, areaW, areaH)) {
                            short srcX = GameDataLoader.moveShorts[currentMap][i * 6 + 2];
                            short srcY = GameDataLoader.moveShorts[currentMap][i * 6 + 3];
                            GameDataLoader.drawClippedImage(graphics, areaX - cameraX, areaY - cameraY, srcX, srcY, areaW, areaH, GameDataLoader.shieldImage);
                        }
                    }
                }
            } catch (Exception e) {
                new StringBuffer("shadowDraw ").append(e).toString();
                System.out.println("shadowDraw: " + e);
            }
        }
        drawObjects(graphics);
        switch (currentMap) {
            case 1:
                // Only flags[1] values 0 and 2 draw the map 1 animation, and attackStage picks
                // frames 11/13 or 10/12.
                switch (flags[1]) {
                    case 0:
                        switch (attackStage) {
                            case 0:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 11, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                            case 1:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 13, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                        }
                        break;
                    case 2:
                        switch (attackStage) {
                            case 0:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 10, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                            case 1:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 12, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                        }
                        break;
                }
                break;
        }

        if (currentMap < 5) {
            int heroX = actors[1].posX;
            int heroY = actors[1].posY;

            // Top-left of the 211x211 fog window centred on the hero.
            int fogX = heroX - ((211 - actors[1].width) >> 1);
            int fogY = heroY - ((211 - actors[1].height) >> 1);
            int drawX = fogX - cameraX;
            int drawY = fogY - cameraY;

            graphics.setClip(0, 0, 240, 320);
            if (paused) {
                // Anchor 20 is TOP | LEFT. The strips below fill the screen outside the window
                // from fogImages[1], using the same source and screen coordinates.
                graphics.drawImage(GameDataLoader.fogImages[0], drawX, drawY, 20);
                if (drawY > 0) {
                    GameDataLoader.drawClippedImage(graphics, 0, 0, 0, 0, 240, drawY, GameDataLoader.fogImages[1]);
                }
                // 109 is 320 - 211 and 31 below is 240 - 211, so a strip is drawn only when the
                // window stops short of that screen edge.
                if (drawY < 109) {
                    int bottomY = drawY + 211;
                    GameDataLoader.drawClippedImage(graphics, 0, bottomY, 0, bottomY, 240, 320 - bottomY, GameDataLoader.fogImages[1]);
                }
                if (drawX > 0) {
                    // Side strips span only the window's rows, since the top and bottom strips
                    // already cover the corners.
                    GameDataLoader.drawClippedImage(graphics, 0, drawY, 0, drawY, drawX, 211, GameDataLoader.fogImages[1]);
                }
                if (drawX < 31) {
                    int rightX = drawX + 211;
                    GameDataLoader.drawClippedImage(graphics, rightX, drawY, rightX, drawY, 240 - rightX, 211, GameDataLoader.fogImages[1]);
                }
            } else {
                graphics.drawImage(GameDataLoader.fogImages[1], 0, 0, 20);
            }
        }
    }

}
