package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's only canvas. run is the game loop: read input, update the current state, then paint,
 * at most once per frameDelay ms. Nearly all game state is static and shared with painting and
 * input.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    /**
     * The loop runs while this is not -1, so run returns at once unless it is changed before the
     * thread starts.
     */
    private static int gameState = -1;
    private static int menuState = -1;
    public static int playState = -1;
    private static int panelState = -1;
    private static int battleState = -1;
    private static int battleMenuState = -1;
    private static GameDataLoader loader = new GameDataLoader();
    /**
     * Index 1 is the player on the field: the camera and the mini games follow players[1].
     */
    public static Player2[] players = new Player2[3];
    public static Pet pet = new Pet();
    private static Npc[] npcs = new Npc[10];
    private static Enemy[] enemies = new Enemy[20];
    public static Enemy[] battleEnemies = new Enemy[5];
    private static Trap[] traps = new Trap[20];
    public static byte[] sceneFlags = {-1, -1};
    public static byte eventFlag = -1;
    private static Box[] boxes = new Box[20];
    /**
     * Hours, minutes and seconds of play.
     */
    public static int[] playTime = new int[3];
    private static int npcIndex;
    public static int sceneId;
    private static byte animFrame;
    private static byte blinkFrame;
    public static int mapWidth;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    private static int stepCounter;
    private static int lastPlayerX;
    private static int lastPlayerY;
    private static int savedValue;
    private static int textScroll;
    private static int frameStep;
    private static byte dialogMode;
    public static int selection;
    private static int menuItem;
    private static int dialogShown;
    private static String messageText;
    private static byte[] dialogLines;
    private static byte tipMode;
    private static int itemIndex;
    public static short[] itemSlots;
    private static int pendingAction;
    private static int loadMode;
    public static int[] battleInfo = {-1, -1, -1, -1};
    public static byte lives = 3;
    public static int logoFrame;
    private static boolean messageVisible = false;
    private static long stateTimer = System.currentTimeMillis();
    public static boolean eventPending = false;
    private static byte menuLevel = 0;
    public static byte optionIndex = 0;
    private static byte battleMode = 0;
    private static byte miniGameId = -1;
    private static long clockTimer = 0L;
    /**
     * x, y pairs for three menu entries.
     */
    public static final int[] MENU_POSITIONS = {25, 70, 35, 125, 25, 180};
    private static byte[][] introFrames;
    private static int battleAction;
    private static final byte[] partyOrder;
    private static int cursorCol;
    private static int cursorRow;
    private static byte listMode;
    private int fadeAlpha = 0;
    private static byte transitionStep;
    private static boolean fadeStarted;
    private static boolean fadeDone;
    private static int[][] fadeSourcePixels;
    private static int[][] fadeTargetPixels;
    private static final int[] fadeLevels;
    private static boolean tutorialActive;
    private static byte tutorialStep;
    public static byte captureStep;
    private static byte captureTicks;
    private static int petSkill;
    private static byte loadProgress;
    private static int[] menuScroll;
    private static long captureTimer;
    private static boolean showingMiniGameInfo;
    private static int miniGameState;
    private static int speedX;
    private static int speedY;
    private static int aimX;
    private static int aimY;
    private static int stepX;
    private static int stepY;
    private static boolean movingX;
    private static boolean movingY;
    private static byte[] aimFrames;
    private static int hitCount;
    private boolean miniGameWon = false;
    private static byte timeMinutes;
    private static byte timeSeconds;
    private static byte overtime;
    private static int scrollSpeed;
    private static byte laneWidth;
    private static byte roadOffset;
    private static long secondTimer;
    private static int spawnCounter;
    private static int blinkTicks;
    private static long infoTimer;
    /**
     * Minimum frame length in ms. At 0 the loop does not wait.
     */
    private static int frameDelay;

    // Shows the instructions of the current mini game for five seconds.
    private static void drawMiniGameInfo(Graphics g) {
        // The clip is reset to the whole 240x320 screen so an earlier clip cannot cut the text.
        // Lines are 20 px apart from y 50, and anchor 17 (HCENTER | TOP) centres them on x 120.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(GameConstants.smallPlainFont);
        g.setColor(0xFFFFFF);

        for (int i = 0; i < GameConstants.minigameTexts[miniGameId].length; ++i) {
            g.drawString(GameConstants.minigameTexts[miniGameId][i], 120, 50 + i * 20, 17);
        }

        if (System.currentTimeMillis() - infoTimer >= 5000L) {
            // Restarting infoTimer lets the next phase time itself from the moment the
            // instructions close.
            showingMiniGameInfo = false;
            infoTimer = System.currentTimeMillis();
        }
    }

    public final void run() {
        long frameEnd = 0L;
        // Records how far the frame got when the outer catch fires: 1 input, 2 update, 3 paint.
        int step = 0;
        while (gameState != -1) {
            try {
                frameEnd = System.currentTimeMillis() + frameDelay;
                step = 1;
                handleInput();
                step = 2;
                try {
                    switch (gameState) {
                        case 0:
                            // -1 is the value the run loop stops on, so this ends the game 6.5 s
                            // after stateTimer was last set.
                            if (System.currentTimeMillis() - stateTimer > 6500L) {
                                setState(-1, -1, -1, -1);
                                stateTimer = System.currentTimeMillis();
                            }
                            break;
                        case 1:
                            // The logo advances one frame per loop pass up to the last keyTable
                            // index. Only then does the 2.5 s wait on stateTimer decide the switch
                            // to state 6.
                            if (logoFrame < GameDataLoader.keyTable.length - 1) {
                                logoFrame++;
                                break;
                            }
                            if (System.currentTimeMillis() - stateTimer > 2500L) {
                                setState(6, -1, -1, -1);
                                logoFrame = 0;
                            }
                            break;
                        case 3:
                            switch (menuState) {
                                case 0:
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    // Every menu state except 0 cycles animFrame through 0..32.
                                    if (animFrame < 32) {
                                        animFrame++;
                                        break;
                                    }
                                    animFrame = 0;
                                    break;
                                default:
                                    if (animFrame < 32) {
                                        animFrame++;
                                        break;
                                    }
                                    animFrame = 0;
                                    break;
                            }
                            break;
                        case 4:
                            switch (playState) {
                                case 1:
                                    // While loading (loadState 0), textScroll slides left 4 px per
                                    // frame down to a floor of 4. loadState 1 resets it and moves
                                    // to 2. In state 2, pendingAction runs once, and loadState -1
                                    // stops further dispatch.
                                    if (GameDataLoader.loadState == 0) {
                                        if (textScroll > 1) {
                                            textScroll -= 4;
                                        }
                                        if (textScroll < 4) {
                                            textScroll = 4;
                                        }
                                    } else if (GameDataLoader.loadState == 1) {
                                        textScroll = 0;
                                        GameDataLoader.loadState = 2;
                                    } else if (GameDataLoader.loadState == 2) {
                                        switch (pendingAction) {
                                            case 0:
                                                loadWorld();
                                                setState(4, 2, -1, -1);
                                                updateView();
                                                break;
                                            case 1:
                                                setState(3, -1, -1, -1);
                                                selection = 0;
                                                break;
                                            case 2:
                                                setState(4, 3, 5, 6);
                                                break;
                                            case 3:
                                                // loadMode must be set before loadWorld so the world
                                                // loads in mode 2.
                                                loadMode = 2;
                                                loadWorld();
                                                setState(4, 2, -1, -1);
                                                updateView();
                                                selection = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        GameDataLoader.loadState = -1;
                                    }
                                    // frameStep cycles 0..4 while the loading screen shows.
                                    if (++frameStep > 4) {
                                        frameStep = 0;
                                    }
                                    break;
                                case 2:
                                    if (eventPending) {
                                        handleEvent();
                                    }
                                    // Scroll the camera after the player when it moved.
                                    if (players[1].x != lastPlayerX || players[1].y != lastPlayerY) {
                                        // The camera follows only once the player's centre has
                                        // passed the screen middle (y 160 or x 120 on the 240x320
                                        // screen) in the direction of travel. It then moves by
                                        // exactly the distance the player moved this frame. It is
                                        // clamped to 0..mapHeight-320 and 0..mapWidth-240.
                                        // Example: with mapHeight 640, cameraY stays within
                                        // 0..320.
                                        switch (players[1].direction) {
                                            case 0:
                                                if (players[1].y + (players[1].height >> 1) - cameraY < 160 && cameraY > 0) {
                                                    cameraY -= lastPlayerY - players[1].y;
                                                }
                                                if (cameraY < 0) {
                                                    cameraY = 0;
                                                }
                                                break;
                                            case 1:
                                                if (players[1].y + (players[1].height >> 1) - cameraY > 160 && cameraY < mapHeight - 320) {
                                                    cameraY += players[1].y - lastPlayerY;
                                                }
                                                if (cameraY > mapHeight - 320) {
                                                    cameraY = mapHeight - 320;
                                                }
                                                break;
                                            case 2:
                                                if (players[1].x + (players[1].width >> 1) - cameraX < 120 && cameraX > 0) {
                                                    cameraX -= lastPlayerX - players[1].x;
                                                }
                                                if (cameraX < 0) {
                                                    cameraX = 0;
                                                }
                                                break;
                                            case 3:
                                                if (players[1].x + (players[1].width >> 1) - cameraX > 120 && cameraX < mapWidth - 240) {
                                                    cameraX += players[1].x - lastPlayerX;
                                                }
                                                if (cameraX > mapWidth - 240) {
                                                    cameraX = mapWidth - 240;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // These must be stored after the camera step, so the next
                                    // frame compares against this frame's position. Without that,
                                    // the camera would move by the whole distance since the last
                                    // update.
                                    lastPlayerX = players[1].x;
                                    lastPlayerY = players[1].y;
                                    updateView();
                                    // Every scratchBuffer slot holding 1 triggers the event of
                                    // that index, once per frame while it stays 1.
                                    for (int i = 0; i < GameConstants.scratchBuffer.length; i++) {
                                        if (GameConstants.scratchBuffer[i] == 1) {
                                            triggerEvent(i);
                                        }
                                    }
                                    switch (sceneId) {
                                        case 1:
                                            if (sceneFlags[1] == 2) {
                                                if (animFrame < 48) {
                                                    animFrame++;
                                                } else {
                                                    animFrame = 0;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    // The panel blink counters run only while a panel is open:
                                    // animFrame 0..16 and blinkFrame 0..8.
                                    if (panelState != -1) {
                                        if (animFrame < 16) {
                                            animFrame++;
                                        } else {
                                            animFrame = 0;
                                        }
                                        if (blinkFrame < 8) {
                                            blinkFrame++;
                                        } else {
                                            blinkFrame = 0;
                                        }
                                    }
                                    switch (panelState) {
                                        case 1:
                                            if (listMode == 1) {
                                                // Items are stored in pairs, so row r, column c of
                                                // this list reads slot 8r + 2c. The marquee moves 3
                                                // px per frame and wraps to x 240 once the text has
                                                // passed its end, at 18 px per character. Example: a
                                                // 10-character name wraps at 73 - 180 = -107, about
                                                // 116 frames after restarting.
                                                if (itemSlots[(cursorRow << 3) + (cursorCol << 1)] != -1 && (textScroll -= 3)
                                                        <= 73 - GameDataLoader.needStrings[(itemSlots[(cursorRow << 3) + (cursorCol << 1)] << 1) + 1].length() * 18) {
                                                    textScroll = 240;
                                                }
                                                break;
                                            }
                                            // Outside the item list, the scrolled text is the
                                            // description of the selected party member's skill.
                                            // partyOrder maps the selection to a players index.
                                            if (listMode == 0 && players[partyOrder[selection]].skills[cursorCol] != -1
                                                    && (textScroll -= 3) <= 73 - GameDataLoader.needStrings[(players[partyOrder[selection]].skills[cursorCol] << 1) + 1].length() * 18) {
                                                textScroll = 240;
                                            }
                                            break;
                                        case 2:
                                            // Only list modes 0 and 1 scroll the message. Any
                                            // other mode, or text not yet fully past, leaves
                                            // textScroll unchanged.
                                            if (listMode != 0 && listMode != 1 || (textScroll -= 3) > 73 - messageText.length() * 18) {
                                                break;
                                            }
                                            textScroll = 240;
                                            break;
                                        case 3:
                                            if (listMode == 0 && (textScroll -= 3) <= 73 - GameConstants.skillTexts[cursorCol + 12].length() * 18) {
                                                textScroll = 240;
                                            }
                                            break;
                                        case 4:
                                            // The tip marquee uses a narrower window: it wraps at
                                            // 28 - 18 per character and restarts at 117.
                                            if (tipMode != 0 && (textScroll -= 3) <= 28 - GameConstants.menuLabels[menuItem << 1].length() * 18) {
                                                textScroll = 117;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    updateView();
                                    switch (dialogMode) {
                                        case 0:
                                            switch (npcs[npcIndex].kind) {
                                                case 1:
                                                    // Dialogue text scrolls 2 px per frame between x 115
                                                    // and 15 - 18 per character. dialogLines maps the
                                                    // selection to a dialogueLines2 index.
                                                    if (dialogShown != 0 && (textScroll -= 2) <= 15 - GameConstants.dialogueLines2[dialogLines[selection]].length() * 18) {
                                                        textScroll = 115;
                                                    }
                                                    break;
                                                case 3:
                                                    // For this NPC kind, the first two selections carry
                                                    // no scrolled line, so the index is offset by 2.
                                                    if (selection > 1 && (textScroll -= 2) <= 15 - GameConstants.dialogueLines2[dialogLines[selection - 2]].length() * 18) {
                                                        textScroll = 115;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            if ((textScroll -= 2) <= 73 - GameDataLoader.needStrings[(itemIndex << 1) + 1].length() * 18) {
                                                textScroll = 240;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 5:
                                    // Each entity update runs inside its own try, so a failure is
                                    // only printed. The load dispatch and the battle states below
                                    // still run in the same frame.
                                    try {
                                        for (int i = 0; i < players.length; i++) {
                                            if (players[i].alive && players[i].active) {
                                                players[i].update();
                                            }
                                        }
                                        // Only slots whose state is not -1 are active; -1 marks a
                                        // free enemy slot.
                                        for (int i = 0; i < battleEnemies.length; i++) {
                                            if (battleEnemies[i].state != -1) {
                                                battleEnemies[i].update();
                                            }
                                        }
                                        pet.update();
                                        // animFrame cycles 0..99 during battle.
                                        if (animFrame < 100 && ++animFrame == 100) {
                                            animFrame = 0;
                                        }
                                    } catch (Exception ex) {
                                        new StringBuffer("fightUpdate: ").append(ex).toString();
                                        System.out.println(new StringBuffer("fightUpdate: ").append(ex).toString());
                                    }
                                    // loadState 1 marks a finished load. The pending battleAction
                                    // runs exactly once, then loadState returns to 0.
                                    if (GameDataLoader.loadState == 1) {
                                        switch (battleAction) {
                                            case 0:
                                                switch (battleInfo[1]) {
                                                    case 0:
                                                    case 2:
                                                    case 3:
                                                    case 4:
                                                        setState(4, 5, 3, -1);
                                                        applyResult(canAdvance(), resolveTaskKind());
                                                        break;
                                                    case 1:
                                                        setState(4, 5, 1, 1);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                // actionData[4] holds the chosen item or skill id
                                                // and actionData[5] its target, for the player at
                                                // battleInfo[0].
                                                selectAction(players[battleInfo[0]].actionData[4], 1);
                                                useItem(1, (byte) players[battleInfo[0]].actionData[4], players[battleInfo[0]].actionData[5]);
                                                break;
                                            case 2:
                                                // The item id is computed from the 6-wide battle
                                                // grid cursor, and the current selection is the
                                                // target.
                                                useItem(1, (byte) (cursorRow * 6 + (cursorCol << 1)), selection);
                                                break;
                                            case 3:
                                                runPetThinking(petSkill);
                                                break;
                                            default:
                                                break;
                                        }
                                        GameDataLoader.loadState = 0;
                                    }
                                    switch (battleState) {
                                        case 1:
                                            // A battle message stays up for 2 seconds measured
                                            // from stateTimer.
                                            if (messageVisible && System.currentTimeMillis() - stateTimer >= 2000L) {
                                                messageVisible = false;
                                            }
                                            switch (battleMenuState) {
                                                case 3:
                                                    // The battle item grid has 6 slots per row, unlike
                                                    // the 8 used by the field item list. Its marquee
                                                    // restarts at 175 and wraps once textScroll drops
                                                    // below 68 - 18 per character.
                                                    if (itemSlots[cursorRow * 6 + (cursorCol << 1)] != -1 && (textScroll -= 3)
                                                            < 68 - GameDataLoader.needStrings[(itemSlots[cursorRow * 6 + (cursorCol << 1)] << 1) + 1].length() * 18) {
                                                        textScroll = 175;
                                                    }
                                                    if (blinkFrame < 8) {
                                                        blinkFrame++;
                                                        break;
                                                    }
                                                    blinkFrame = 0;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 3:
                                            // Forcing action 14 and moving the tutorial to step 9
                                            // makes this happen only once.
                                            if (tutorialActive && tutorialStep == 8) {
                                                players[battleInfo[0]].setAction(14);
                                                tutorialStep = 9;
                                            }
                                            break;
                                        case 4:
                                            // While frames 8 to 11 of enemy action 11 play,
                                            // cameraY holds 8. It is set back to 0 on every other
                                            // frame, so the offset never stays behind.
                                            if (battleEnemies[1].action == 11) {
                                                if (battleEnemies[1].frame >= 8 && battleEnemies[1].frame <= 11) {
                                                    cameraY = 8;
                                                } else {
                                                    cameraY = 0;
                                                }
                                            }
                                            break;
                                        case 8:
                                            if (captureStep < 2) {
                                                // The capture waits for two 500 ms ticks, about one
                                                // second, before it resolves.
                                                if (captureTicks < 2) {
                                                    if (System.currentTimeMillis() - captureTimer >= 500L) {
                                                        captureTicks++;
                                                        captureTimer = System.currentTimeMillis();
                                                    }
                                                    break;
                                                }
                                                if (captureTicks == 2) {
                                                    switch (captureStep) {
                                                        case 0:
                                                            performCapture();
                                                            break;
                                                        case 1:
                                                            performEscape();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // Step 3 with ticks -1 matches neither branch below,
                                                    // so the result is applied once and the state then
                                                    // stays idle until something resets captureStep.
                                                    captureStep = 3;
                                                    captureTicks = -1;
                                                }
                                                break;
                                            }
                                            if (captureStep == 2) {
                                                // In battle modes 1 to 3 the attempt always fails
                                                // and returns to the battle menu. In other modes a
                                                // random roll above 60 ends the battle through
                                                // finishBattle(0, 1).
                                                if (battleMode != 1 && battleMode != 2 && battleMode != 3) {
                                                    if (GameDataLoader.randomInRange(101, 0) > 60) {
                                                        finishBattle(0, 1);
                                                        captureStep = -1;
                                                        showMessage(GameConstants.messageTexts[13], 15, 0);
                                                    } else {
                                                        showMessage(GameConstants.messageTexts[12], 15, 0);
                                                        captureStep = 0;
                                                    }
                                                } else {
                                                    showMessage(GameConstants.messageTexts[41], 15, 0);
                                                    selection = battleInfo[1];
                                                    setState(4, 5, 1, -1);
                                                    captureStep = -1;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 6:
                                    switch (transitionStep) {
                                        case 0:
                                            // Each fade level rises by 15 per frame, so 0 to 255
                                            // takes 17 frames. Once a level reaches 255, both
                                            // pixel buffers are dropped so their memory can be
                                            // reclaimed, and the transition moves to step 1.
                                            for (int i = 0; i < 2; i++) {
                                                if (fadeLevels[i] >= 255) {
                                                    fadeLevels[i] = 255;
                                                    for (int k = 0; k < 2; k++) {
                                                        fadeSourcePixels[k] = null;
                                                        fadeTargetPixels[k] = null;
                                                        fadeLevels[k] = 0;
                                                    }
                                                    transitionStep = 1;
                                                } else {
                                                    fadeLevels[i] += 15;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (animFrame < 48) {
                                        animFrame++;
                                        break;
                                    }
                                    animFrame = 0;
                                    break;
                                case 7:
                                    switch (miniGameId) {
                                        case 2: {
                                            if (!miniGameWon) {
                                                // Bounce the aim inside its area.
                                                if (aimX <= 0) {
                                                    aimX = 0;
                                                    stepX = speedX;
                                                }
                                                if (aimX >= 83) {
                                                    aimX = 83;
                                                    stepX = -speedX;
                                                }
                                                if (aimY <= 0) {
                                                    aimY = 0;
                                                    stepY = speedY;
                                                }
                                                if (aimY >= 89) {
                                                    aimY = 89;
                                                    stepY = -speedY;
                                                }
                                                if (movingX) {
                                                    if (stepX > 0) {
                                                        // The frame counters wrap within 0..4, counting up
                                                        // when moving forward and down when moving back, so
                                                        // the animation runs backwards on reversal.
                                                        if (aimFrames[0] < 5) {
                                                            aimFrames[0]++;
                                                            if (aimFrames[0] == 5) {
                                                                aimFrames[0] = 0;
                                                            }
                                                        }
                                                    } else if (stepX < 0 && aimFrames[0] > -1) {
                                                        aimFrames[0]--;
                                                        if (aimFrames[0] == -1) {
                                                            aimFrames[0] = 4;
                                                        }
                                                    }
                                                    aimX += stepX;
                                                }
                                                if (movingY) {
                                                    if (stepY > 0) {
                                                        if (aimFrames[1] < 5) {
                                                            aimFrames[1]++;
                                                            if (aimFrames[1] == 5) {
                                                                aimFrames[1] = 0;
                                                            }
                                                        }
                                                    } else if (stepY < 0 && aimFrames[1] > -1) {
                                                        aimFrames[1]--;
                                                        if (aimFrames[1] == -1) {
                                                            aimFrames[1] = 4;
                                                        }
                                                    }
                                                    aimY += stepY;
                                                }
                                                // A hit needs both axes stopped with the aim inside
                                                // the target window. The screen offsets 72 and 116
                                                // mean aimX and aimY must each lie in 32..50.
                                                // Example: aimX 40, aimY 35 gives 112 and 151, which
                                                // counts as a hit.
                                                if (!movingX && !movingY && 72 + aimX >= 104 && 116 + aimY >= 148
                                                        && 72 + aimX <= 122 && 116 + aimY <= 166) {
                                                    hitCount++;
                                                }
                                            }
                                            // When the aim stops below four hits, it is reset to
                                            // the origin in the same frame. That reset is what
                                            // keeps one stop from being counted again on the next
                                            // frame. The fourth hit sets miniGameWon instead,
                                            // which freezes the aim and stops further counting.
                                            if (hitCount < 4) {
                                                if (!movingX && !movingY) {
                                                    try {
                                                        // This sleep runs on the game thread, so input,
                                                        // updates and repaint all pause for half a second
                                                        // before the next try starts.
                                                        Thread.sleep(500L);
                                                    } catch (InterruptedException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    aimX = 0;
                                                    aimY = 0;
                                                    speedX = 8;
                                                    speedY = 8;
                                                    // Each try restarts with only vertical motion at
                                                    // speed 8. stepX and stepY are not reset here; they
                                                    // keep their last direction until a wall flips them.
                                                    movingY = true;
                                                    movingX = false;
                                                    miniGameWon = false;
                                                    aimFrames[0] = 0;
                                                    aimFrames[1] = 0;
                                                }
                                            } else {
                                                miniGameWon = true;
                                            }
                                            try {
                                                Thread.sleep(10L);
                                                break;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                break;
                                            }
                                        }
                                        case 3: {
                                            // While the instructions are shown, nothing in this
                                            // mini game moves and the clock does not count down.
                                            if (!showingMiniGameInfo) {
                                                players[1].update();
                                                battleEnemies[0].update();
                                                for (int i = 0; i < 20; i++) {
                                                    if (traps[i].state != -1) {
                                                        traps[i].update();
                                                        if (traps[i].y > 320) {
                                                            traps[i].state = -1;
                                                        }
                                                    }
                                                }
                                                for (int i = 0; i < boxes.length; i++) {
                                                    if (boxes[i].state != -1) {
                                                        boxes[i].updateAction();
                                                        if (boxes[i].y > 320) {
                                                            boxes[i].state = -1;
                                                        }
                                                    }
                                                }
                                                // The road stripe offset runs from 40 down by
                                                // scrollSpeed, and wraps to 40 once it reaches 16 or
                                                // less: a 24 px repeat.
                                                if (roadOffset > 16 && (roadOffset -= scrollSpeed) <= 16) {
                                                    roadOffset = 40;
                                                }
                                                try {
                                                    switch (miniGameState) {
                                                        case 0:
                                                            // Count down the remaining time once a second.
                                                            if (System.currentTimeMillis() - secondTimer >= 1000L) {
                                                                if (--timeSeconds < 0) {
                                                                    timeSeconds = 59;
                                                                    timeMinutes--;
                                                                }
                                                                if (timeMinutes < 1) {
                                                                    overtime++;
                                                                }
                                                                if (timeMinutes == 0 && timeSeconds == 0) {
                                                                    miniGameState = 1;
                                                                }
                                                                secondTimer = System.currentTimeMillis();
                                                            }
                                                            // The modulus is a fresh random value each frame, so
                                                            // the spawn gap varies. The counter is reset after
                                                            // every spawn.
                                                            if (++spawnCounter % GameDataLoader.randomInRange(10, 5) == 0) {
                                                                int spawnX = GameDataLoader.randomInRange(70, (240 - laneWidth) / 2);
                                                                byte kind;
                                                                // Kinds 0 to 2 spawn traps and 3 to 5 spawn boxes.
                                                                // trapTypes holds pairs: the trap type, then the
                                                                // extra value passed to init.
                                                                if ((kind = (byte) GameDataLoader.randomInRange(6, 0)) < 3) {
                                                                    byte[] trapTypes = new byte[]{10, 3, 11, 4, 12, 5};
                                                                    byte trapType = trapTypes[kind << 1];
                                                                    int trapSlot;
                                                                    // With no free slot, this spawn is skipped.
                                                                    if ((trapSlot = findFreeTrap()) != -1) {
                                                                        // Width and height of a trap type are read as the
                                                                        // pair dataSkipSizes[2t] and dataSkipSizes[2t + 1].
                                                                        traps[trapSlot].init(spawnX, -60, GameDataLoader.dataSkipSizes[trapType << 1],
                                                                                GameDataLoader.dataSkipSizes[(trapType << 1) + 1], trapType,
                                                                                trapTypes[(kind << 1) + 1], 0);
                                                                        traps[trapSlot].setup(trapSlot, (byte) 1, (byte) -1, (byte) 0);
                                                                        traps[trapSlot].state = 0;
                                                                    }
                                                                } else {
                                                                    int boxSlot;
                                                                    if ((boxSlot = findFreeParticle()) != -1) {
                                                                        boxes[boxSlot].init(spawnX, -60, 24, 24, 0, 0, 0);
                                                                        boxes[boxSlot].setup(boxSlot, 0, 0);
                                                                    }
                                                                }
                                                                spawnCounter = 0;
                                                            }
                                                            // Objects scroll down by scrollSpeed every frame.
                                                            // Once they pass y 320 they are freed by the update
                                                            // loops above.
                                                            for (int i = 0; i < boxes.length; i++) {
                                                                if (boxes[i].state != -1) {
                                                                    boxes[i].y += scrollSpeed;
                                                                }
                                                            }
                                                            for (int i = 0; i < 20; i++) {
                                                                if (traps[i].state != -1) {
                                                                    traps[i].y += scrollSpeed;
                                                                }
                                                            }
                                                            if (players[1].visible) {
                                                                fireParticle();
                                                            }
                                                            // While blinkTicks counts down, the player is hidden
                                                            // on even ticks, which makes it flicker. It is made
                                                            // visible again when the count reaches 0. A hidden
                                                            // player does not fire.
                                                            if (blinkTicks > 0 && --blinkTicks <= 0) {
                                                                blinkTicks = 0;
                                                                players[1].visible = true;
                                                            }
                                                            if (blinkTicks % 2 == 0 && blinkTicks > 0) {
                                                                players[1].visible = false;
                                                            } else {
                                                                players[1].visible = true;
                                                            }
                                                            if (reachedGoal()) {
                                                                miniGameState = 1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // This adds 80 ms to every frame of this mini game,
                                                    // on top of frameDelay.
                                                    Thread.sleep(80L);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                case 8:
                                    if (fadeStarted) {
                                        // Alpha climbs 15 per frame until 255 (17 frames).
                                        // fadeDone is then set on each later frame.
                                        if (fadeAlpha < 255) {
                                            fadeAlpha += 15;
                                            break;
                                        }
                                        fadeDone = true;
                                    }
                                    break;
                                case 9:
                                    if (animFrame < 48 && ++animFrame == 48) {
                                        animFrame = 0;
                                    }
                                    break;
                                case 16:
                                    // Intro stages: 0 scrolls textScroll to 160 in steps of 8. 1
                                    // steps through introFrames[0] two entries at a time. 2 steps
                                    // through introFrames[1]. 3 and 4 each wait 81 frames. After
                                    // that the loading state runs pendingAction 1, which opens the
                                    // menu.
                                    switch (frameStep) {
                                        case 0:
                                            if (textScroll < 160) {
                                                textScroll += 8;
                                                break;
                                            }
                                            textScroll = 0;
                                            frameStep = 1;
                                            selection = 0;
                                            break;
                                        case 1:
                                            if (selection < (introFrames[0].length >> 1) - 1) {
                                                selection++;
                                                break;
                                            }
                                            selection = 0;
                                            frameStep = 2;
                                            textScroll = 0;
                                            break;
                                        case 2:
                                            if (selection < introFrames[1].length - 1) {
                                                selection++;
                                                break;
                                            }
                                            frameStep = 3;
                                            textScroll = 0;
                                            break;
                                        case 3:
                                            if (++textScroll > 80) {
                                                frameStep = 4;
                                                textScroll = 0;
                                            }
                                            break;
                                        case 4:
                                            if (++textScroll > 80) {
                                                pendingAction = 1;
                                                setState(4, 1, -1, -1);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Advance the play time clock (hours, minutes, seconds).
                            if (System.currentTimeMillis() - clockTimer >= 1000L) {
                                playTime[2]++;
                                if (playTime[2] >= 60) {
                                    playTime[2] = 0;
                                    playTime[1]++;
                                    if (playTime[1] >= 60) {
                                        playTime[1] = 0;
                                        playTime[0]++;
                                    }
                                }
                                clockTimer = System.currentTimeMillis();
                            }
                            break;
                        case 6:
                            // Menu images are loaded only after the logo images are released, so
                            // both sets are never held at once. The menu needs loadProgress above
                            // 3 and 2.5 s on stateTimer.
                            if (loadProgress > 3 && System.currentTimeMillis() - stateTimer > 2500L) {
                                GameDataLoader.releaseLogoImages();
                                loader.loadMenuImages();
                                setState(2, -1, -1, -1);
                                menuScroll[0] = 0;
                                menuScroll[1] = 10;
                                stateTimer = System.currentTimeMillis();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    new StringBuffer("update: ").append(gameState).append(" ").append(playState).append(" ").append(ex).toString();
                    System.out.println(new StringBuffer("update: ").append(ex).toString());
                }
                step = 3;
                // serviceRepaints blocks until the paint has finished, so the next update never
                // changes state while it is being drawn.
                repaint();
                serviceRepaints();
            } catch (Exception ex) {
                GameDataLoader.reportError(ex);
                new StringBuffer("run: ").append(step).append(" ").append(playState).append(ex).toString();
                System.out.println(new StringBuffer("canvas run debug ").append(step).append(" ").append(playState).append(ex)
                        .toString());
            }
            // Lets other threads run before spinning on the frame deadline.
            Thread.yield();
            // Wait out the rest of the frame.
            while (frameEnd > System.currentTimeMillis()) {
            }
        }
        // Reached only after gameState becomes -1.
        GameMIDlet.instance.destroyApp(true);
    }
}
