package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One canvas draws every screen at a fixed 240x320, and all game state is kept in static fields
 * shared with the rest of the game.
 */
public final class GameCanvas
        extends Canvas implements GameConstants, Runnable {

    private static int screenState;
    private static int subState;
    public static int mode;
    private static int panelState;
    private static int detailState;
    private static int battleState;
    private static int battleSubState;
    private static GameDataLoader loader;
    public static Player2[] actors;
    public static Pet screen;
    public static Enemy[] monsters;
    private static Trap[] effects;
    public static byte menuState;
    private static Box[] effects2;
    public static byte phase;
    public static int[][] grid;
    public static int[] counts2;
    public static String[] labels2;
    public static int currentMap;
    private static byte animFrame;
    public static int mapWidth2;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    private static int cameraTimer;
    private static int cursorY;
    private static int animTimer;
    private static int optionIndex;
    public static int selectedRow;
    public static short[] inventory;
    private static int fightResult;
    public static int[] battleSlots;
    private static int[] actorCooldowns;
    private static int focusIndex;
    private static byte animPhase;
    public static byte difficulty;
    private static byte attackMode;
    public static int battleTime;
    public static byte mode2;
    private static boolean autoSaveDue;
    private static long startTime;
    private static int lastTick;
    private static int keyReleasedFlag;
    public static boolean busy;
    private static byte fightTurn;
    public static byte dirtyFlag;
    private static byte choice;
    private static byte attackStage;
    private static byte dialogMode;
    public static boolean paused;
    private static String[] labels;
    public static final int[] boundsTable;
    public static int bulletCount;
    private static byte[][] frameTable;
    private static int dialogId;
    private static int actionMode;
    private static int bossPhase;
    private static int exitCount;
    private static boolean inputLocked;
    private static boolean gameOver;
    private static boolean menuOpen;
    private static final int[] barColors;
    private static boolean confirmed;
    private int[] alphaBuffer;
    private int bufferIndex;
    private static boolean musicPlaying;
    private static byte difficultyLevel;
    private static boolean fadeOut;
    private static boolean creditsDone;
    private static int creditsScroll;
    private static byte blinkTick;
    private static boolean actorSwapPending;
    private static int heroClass;
    private static byte[] keyBuffer;
    public static byte dialogState;
    private static int equippedIdx;
    private static int coinCount;
    private static byte idleCount;
    private static int[] introBars;
    private static boolean dirty;
    private static int confirmStep;
    private static byte cameraLevel;

    /**
     * Draws the whole screen from static state: screenState picks the screen, and inside screen 4
     * mode picks the scene. Several branches also advance timers or phases, so paint is not free
     * of side effects.
     */
    protected final void paint(final Graphics g) {
        try {
            switch (screenState) {
                case 0:
                    GameDataLoader.clearScreen(g, 0);
                    g.setClip(0, 0, 240, 320);
                    g.setFont(GameConstants.titleFont);
                    g.setColor(16777215);
                    // Anchor 17 is HCENTER|TOP, so x 120 centres the text on the 240-px screen.
                    g.drawString(GameConstants.infoTexts[0], 120, 102, 17);
                    for (int i = 0; i < GameConstants.infoTexts.length - 1; ++i) {
                        int color;
                        if (i == 1 || i == 3) {
                            color = 13027014;
                        } else {
                            color = 16777215;
                        }
                        // Entry 0 is the title, so the loop runs over length - 1 entries and reads
                        // i + 1. Line i sits at 107 + title height + i * (small height + 5); with
                        // heights 20 and 16, lines 0 and 1 land at 127 and 148. The second and
                        // fourth body lines are grey.
                        GameDataLoader.drawOutlinedText(g, GameConstants.infoTexts[i + 1], color, 120, 107 + GameConstants.titleFont.getHeight() + i * (GameConstants.smallPlainFont.getHeight() + 5), 17);
                    }
                    break;
                case 1:
                    GameDataLoader.clearScreen(g, 16777215);
                    // battleTime serves as the frame counter for this sequence. Once it reaches
                    // keyTable.length, only the white background is painted.
                    if (battleTime < GameDataLoader.keyTable.length) {
                        // Each soundBytes record is a run of 4-byte groups, and length >> 2
                        // ignores a trailing partial group. Within group i, byte 1 picks a 4-short
                        // source rectangle in keyShorts (index << 2), and bytes 2 and 3 are signed
                        // x/y offsets from 108,145. Byte 0 is not read here. For example, with i =
                        // 2 and byte 9 equal to 5, keyShorts[20..23] is drawn at 108 + byte 10,
                        // 145 + byte 11.
                        for (int length = GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]].length >> 2, i = 0; i < length; ++i) {
                            GameDataLoader.drawClippedImage(g, 108 + GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][2 + (i << 2)], 145 + GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][3 + (i << 2)], GameDataLoader.keyShorts[GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2], GameDataLoader.keyShorts[(GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2) + 1], GameDataLoader.keyShorts[(GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2) + 2], GameDataLoader.keyShorts[(GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2) + 3], GameDataLoader.windowImages[34]);
                        }
                        break;
                    }
                    break;
                case 2:
                    GameDataLoader.clearScreen(g, 0);
                    g.setColor(16777215);
                    g.setFont(GameConstants.smallPlainFont);
                    g.drawString(GameConstants.optionLabels[0], 120, 110, 17);
                    // Soft-key labels use anchor 20, TOP|LEFT, in the corners at y 292.
                    g.drawString(GameConstants.optionLabels[1], 5, 292, 20);
                    g.drawString(GameConstants.optionLabels[2], 217, 292, 20);
                    break;
                case 3:
                    GameDataLoader.clearScreen(g, 0);
                    switch (subState) {
                        default:
                            g.drawImage(GameDataLoader.menuImages[0], 0, 0, 20);
                            // The overlay is drawn only when animFrame is a multiple of 7, so it
                            // flashes for one frame in seven.
                            if (animFrame % 7 == 0) {
                                GameDataLoader.drawClippedImage(g, 49, 111, 0, 0, 140, 129, GameDataLoader.menuImages[3]);
                            }
                            // Six rows 20 px apart from y 197. Each label's source y is i << 4, 16
                            // px per row in the sheet. Selected labels come from column 78 and
                            // unselected ones from column 124.
                            for (int i = 0; i < 6; ++i) {
                                if (i == selectedRow) {
                                    GameDataLoader.drawClippedImage(g, 120, 197 + i * 20, 0, 0, 24, 20, GameDataLoader.menuImages[2]);
                                    GameDataLoader.drawClippedImage(g, 139, 197 + i * 20, 71, 159, 98, 20, GameDataLoader.menuImages[1]);
                                    GameDataLoader.drawClippedImage(g, 159, 200 + i * 20, 78, i << 4, 45, 15, GameDataLoader.menuImages[1]);
                                } else {
                                    GameDataLoader.drawClippedImage(g, 161, 198 + i * 20, 2, 113, 75, 18, GameDataLoader.menuImages[1]);
                                    GameDataLoader.drawClippedImage(g, 178, 200 + i * 20, 124, i << 4, 45, 15, GameDataLoader.menuImages[1]);
                                }
                            }
                            GameDataLoader.drawAnimFrame(g, (byte) 3, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                            break;
                        case 3:
                            drawMenuPanel(g, 0);
                            GameDataLoader.drawClippedImage(g, 86, 13, 2, 25, 68, 25, GameDataLoader.menuImages[1]);
                            for (int i = 0; i < 10; ++i) {
                                GameDataLoader.drawClippedImage(g, 225, 75 + i * 15, 104, 207, 2, 15, GameDataLoader.menuImages[3]);
                            }
                            // The thumb moves 3 px per scrolled line along a track of ten 15-px
                            // segments (150 px). The second list uses lastTick * 11 / 3; it
                            // multiplies before the integer division, so lastTick 7 gives 77 / 3 =
                            // 25.
                            GameDataLoader.drawClippedImage(g, 222, 75 + lastTick * 3, 95, 207, 8, 18, GameDataLoader.menuImages[3]);
                            g.setColor(10263708);
                            g.setClip(35, 75, 170, 150);
                            // Seven lines are shown from lastTick, 22 px apart, in a clip 150 px
                            // tall, so the seventh line is cut at the bottom. lastTick must stay
                            // at or below infoSections[0].length - 7. A larger value throws inside
                            // the loop, and the outer catch drops the rest of the frame.
                            for (int i = lastTick; i < lastTick + 7; ++i) {
                                // Lines 0 and 23 are bold dark grey, the listed indices are plain
                                // dark grey, and every other line is plain light grey. These
                                // styles are tied to line positions in infoSections[0], so
                                // inserting a line shifts them.
                                if (i != 0 && i != 23) {
                                    if (i != 24 && i != 30 && i != 33 && i != 36 && i != 40 && i != 46) {
                                        g.setFont(GameConstants.smallPlainFont);
                                        g.setColor(10263708);
                                    } else {
                                        g.setFont(GameConstants.smallPlainFont);
                                        g.setColor(5592405);
                                    }
                                } else {
                                    g.setFont(GameConstants.smallBoldFont);
                                    g.setColor(5592405);
                                }
                                g.drawString(GameConstants.infoSections[0][i], 120, 75 + (i - lastTick) * 22, 17);
                            }
                            break;
                        case 4:
                            drawMenuPanel(g, 0);
                            GameDataLoader.drawClippedImage(g, 86, 13, 1, 50, 70, 25, GameDataLoader.menuImages[1]);
                            for (int i = 0; i < 10; ++i) {
                                GameDataLoader.drawClippedImage(g, 225, 75 + i * 15, 104, 207, 2, 15, GameDataLoader.menuImages[3]);
                            }
                            GameDataLoader.drawClippedImage(g, 222, 75 + lastTick * 11 / 3, 95, 207, 8, 18, GameDataLoader.menuImages[3]);
                            g.setColor(16777215);
                            g.setFont(GameConstants.smallPlainFont);
                            g.setClip(35, 75, 170, 150);
                            for (int j = lastTick; j < lastTick + 7; ++j) {
                                // Same scheme for infoSections[1]: the listed indices are bold
                                // dark grey, and 10 and 45 are bold but keep the light grey.
                                if (j != 1 && j != 3 && j != 5 && j != 11 && j != 13 && j != 15 && j != 17 && j != 19 && j != 22 && j != 25 && j != 30 && j != 34 && j != 37 && j != 40) {
                                    if (j != 10 && j != 45) {
                                        g.setFont(GameConstants.smallPlainFont);
                                        g.setColor(10263708);
                                    } else {
                                        g.setFont(GameConstants.smallBoldFont);
                                        g.setColor(10263708);
                                    }
                                } else {
                                    g.setFont(GameConstants.smallBoldFont);
                                    g.setColor(5592405);
                                }
                                g.drawString(GameConstants.infoSections[1][j], 120, 75 + (j - lastTick) * 22, 17);
                            }
                            break;
                        case 1:
                            drawMenuPanel(g, 0);
                            drawScreen(g, 8);
                            break;
                        case 2:
                            drawMenuPanel(g, 0);
                            GameDataLoader.drawClippedImage(g, 86, 13, 2, 0, 68, 25, GameDataLoader.menuImages[1]);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(5637641);
                            // Bar k starts at x 39 + 22k and is 10 + 10k tall, with every bar
                            // ending at y 240, so the bars rise like steps.
                            for (int k = 0; k < 8; ++k) {
                                g.drawRect(39 + k * 22, 230 - k * 10, 20, 10 + k * 10);
                            }
                            // difficulty counts the filled bars, so it must not exceed 8 (the
                            // outlines drawn) or barColors.length. Fills sit 1 px inside the
                            // outlines; for l = 2 the fill is (84, 211, 19, 29) inside (83, 210,
                            // 20, 30).
                            for (int l = 0; l < (int) GameCanvas.difficulty; ++l) {
                                g.setColor(GameCanvas.barColors[l]);
                                g.fillRect(40 + l * 22, 231 - l * 10, 19, 9 + l * 10);
                            }
                            for (int i = 0; i < 2; ++i) {
                                GameDataLoader.drawClippedImage(g, 66, 61 + i * 40, 1, 289, 112, 32, GameDataLoader.menuImages[3]);
                            }
                            g.setClip(0, 0, 240, 320);
                            int musicColor = 0;
                            int vibrationColor = 0;
                            // optionIndex 0 or 1 marks which row is red and which is orange. Any
                            // other value leaves both colours 0, black.
                            switch (optionIndex) {
                                case 0:
                                    musicColor = 16711680;
                                    vibrationColor = 16108304;
                                    break;
                                case 1:
                                    musicColor = 16108304;
                                    vibrationColor = 16711680;
                                    break;
                                default:
                                    break;

                            }
                            if (GameDataLoader.musicEnabled) {
                                GameDataLoader.drawOutlinedText(g, "音乐开启", 99, 68, musicColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 65, 139, 302, 24, 24, GameDataLoader.menuImages[3]);
                            } else {
                                GameDataLoader.drawOutlinedText(g, "音乐关闭", 99, 68, musicColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 65, 114, 302, 24, 24, GameDataLoader.menuImages[3]);
                            }
                            g.setClip(0, 0, 240, 320);
                            // The vibration row's on/off text and icon follow
                            // GameDataLoader.loadDone.
                            if (GameDataLoader.loadDone) {
                                GameDataLoader.drawOutlinedText(g, "振动开启", 99, 108, vibrationColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 105, 139, 302, 24, 24, GameDataLoader.menuImages[3]);
                                // These breaks leave the subState switch; case 0 below draws
                                // nothing.
                                break;
                            } else {
                                GameDataLoader.drawOutlinedText(g, "振动关闭", 99, 108, vibrationColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 105, 114, 302, 24, 24, GameDataLoader.menuImages[3]);
                                break;
                            }
                        case 0:
                            break;
                    }
                    break;
                case 5:
                    GameDataLoader.clearScreen(g, 0);
                    g.setColor(16777215);
                    g.setFont(GameConstants.smallPlainFont);
                    g.drawString(GameConstants.optionLabels[3], 120, 110, 17);
                    g.drawString(GameConstants.optionLabels[1], 5, 292, 20);
                    break;
                case 4:
                    switch (mode) {
                        case 0:
                            GameDataLoader.clearScreen(g, 0);
                            final int[] colors = {16711680, 65280, 255, 13997842};
                            try {
                                g.setClip(10, 280, 220, 40);
                                // blinkTick runs 0..9 and advances once per paint, so the blink
                                // speed follows the paint rate. Because 9 % 9 is 0, the first
                                // colour shows for four ticks (9, 0, 1, 2) and the other two for
                                // three each. colors[3] is only the outline colour.
                                if (GameCanvas.blinkTick < 9) {
                                    ++GameCanvas.blinkTick;
                                } else {
                                    GameCanvas.blinkTick = 0;
                                }
                                int colorIndex = 0;
                                switch (GameCanvas.blinkTick % 9) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        colorIndex = 0;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        colorIndex = 1;
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                        colorIndex = 2;
                                        break;
                                }
                                GameDataLoader.drawOutlinedText(g, "按右软键跳过", 120, 280, colors[colorIndex], colors[3], GameConstants.smallPlainFont, 17);
                                g.setColor(13997842);
                                g.setClip(10, 80, 220, 160);
                                for (int i = 0; i < 8; ++i) {
                                    // The story lines start at y 216 and rise by creditsScroll,
                                    // inside a clip from y 80 to 240. The text only moves while
                                    // keyReleasedFlag is non-zero.
                                    g.drawString(GameConstants.storyParts[i], 120, 216 - GameCanvas.creditsScroll + i * 20, 17);
                                }
                                // Scrolling stops once creditsScroll passes 156. With a step of 1
                                // it ends at 157, where the first line is at y 59, above the clip,
                                // and the last line is at y 199.
                                if (GameCanvas.creditsScroll <= 156) {
                                    GameCanvas.creditsScroll += GameCanvas.keyReleasedFlag;
                                }
                                // The two strips are drawn after the text, so they cover lines
                                // where they enter and leave the window at its top and bottom
                                // edges.
                                GameDataLoader.drawClippedImage(g, 0, 80, 0, 0, 240, 24, GameDataLoader.beginImage);
                                GameDataLoader.drawRegionClipped(g, 0, 216, 0, 0, 240, 24, 1, GameDataLoader.beginImage);
                                break;
                            } catch (Exception ex) {
                                System.out.println("gameBeginCharacterRollDraw: " + ex + " game_state: " + GameCanvas.mode);
                                break;
                            }
                        case 1:
                            try {
                                // With fightResult 2, only the progress strip is repainted, under
                                // a clip limited to that strip. Everything else on screen is left
                                // from the earlier full paint, so that full paint must have
                                // happened first. The blue part grows leftward from x 184 by
                                // animTimer over a red bar 125 px wide.
                                if (GameCanvas.fightResult == 2) {
                                    g.setClip(57, 250, 127, 8);
                                    g.setColor(255);
                                    g.fillRect(57, 251, 127, 8);
                                    g.setColor(16711680);
                                    g.fillRect(58, 251, 125, 6);
                                    g.setColor(255);
                                    g.fillRect(184 - GameCanvas.animTimer, 250, GameCanvas.animTimer, 8);
                                    break;
                                } else {
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(0);
                                    g.fillRect(0, 0, 240, 320);
                                    g.setColor(16362300);
                                    g.fillRect(59, 70, 125, 124);
                                    g.fillRect(59, 249, 125, 34);
                                    g.setColor(8997386);
                                    // The darker fill covers the right-hand animTimer pixels of
                                    // both panels, so animTimer should stay within 0..125 to stay
                                    // inside them.
                                    g.fillRect(184 - GameCanvas.animTimer, 70, GameCanvas.animTimer, 124);
                                    g.fillRect(184 - GameCanvas.animTimer, 249, GameCanvas.animTimer, 34);
                                    g.setColor(0);
                                    g.fillRect(183, 0, 1, 320);
                                    g.setColor(14374192);
                                    g.setFont(GameConstants.smallPlainFont);
                                    g.drawString(GameCanvas.labels[0], 120, 22, 17);
                                    drawBlinkingText(g);
                                    // The left 62-px half of each panel is drawn, then the same
                                    // region again at x 121 with argument 2. The two halves make
                                    // one 124-px panel spanning x 59..183.
                                    GameDataLoader.drawClippedImage(g, 59, 70, 0, 0, 62, 124, GameDataLoader.loadBarImage);
                                    GameDataLoader.drawRegionClipped(g, 121, 70, 0, 0, 62, 124, 2, GameDataLoader.loadBarImage);
                                    GameDataLoader.drawClippedImage(g, 59, 249, 0, 126, 62, 34, GameDataLoader.loadBarImage);
                                    GameDataLoader.drawRegionClipped(g, 121, 249, 0, 126, 62, 34, 2, GameDataLoader.loadBarImage);
                                    int labelWidth;
                                    // Label widths for optionIndex 1, 2 and 3 are 47, 54 and 61
                                    // px. Any other value, including 0, uses 42. All come from
                                    // source row y 160.
                                    switch (GameCanvas.optionIndex) {
                                        case 1:
                                            labelWidth = 47;
                                            break;
                                        case 2:
                                            labelWidth = 54;
                                            break;
                                        case 3:
                                            labelWidth = 61;
                                            break;
                                        default:
                                            labelWidth = 42;
                                            break;
                                    }
                                    GameDataLoader.drawClippedImage(g, 91, 260, 0, 160, labelWidth, 15, GameDataLoader.loadBarImage);
                                    break;
                                }
                            } catch (Exception ex) {
                                new StringBuffer("game_load paint: ").append(ex).toString();
                                System.out.println("paint game_load: " + ex);
                                break;
                            }
                        case 3:
                            paintScene(g);
                            if (GameCanvas.busy) {
                                drawScene(g, GameCanvas.dirtyFlag);
                            } else {
                                drawBlinkCursor(g);
                            }
                            switch (GameCanvas.panelState) {
                                case 1:
                                    drawScreen(g, 1);
                                    switch (GameCanvas.detailState) {
                                        case 4:
                                            // cameraTimer and cursorY act as the frame's top-left
                                            // corner here. Option rows are 20 px apart, and the
                                            // active one uses source column 212 instead of 188.
                                            drawGoodsUseFrame(g, GameCanvas.cameraTimer, GameCanvas.cursorY, 2);
                                            if (GameCanvas.optionIndex == 0) {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 212, 228, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            }
                                            GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 228, 23, 11, GameDataLoader.characterImage);
                                            GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 212, 216, 23, 11, GameDataLoader.characterImage);
                                            break;
                                        case 3:
                                            // In the three-option frame, rows are 17 px apart.
                                            // optionIndex 0 and 1 pick the first two rows, and any
                                            // other value picks the third.
                                            drawGoodsUseFrame(g, GameCanvas.cameraTimer, GameCanvas.cursorY, 1);
                                            if (GameCanvas.optionIndex == 0) {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 212, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 25, 188, 204, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 42, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            }
                                            if (GameCanvas.optionIndex == 1) {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 25, 212, 204, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 42, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            } else {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 25, 188, 204, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 42, 212, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            }

                                    }
                                    break;
                                case 4:
                                    drawScreen(g, 4);
                                    break;
                                case 3:
                                    drawScreen(g, 3);
                                    break;
                                case 0:
                                    drawScreen(g, 0);
                                    break;
                                case 2:
                                    drawScreen(g, 2);
                                    break;
                                case 5:
                                    // detailState 5, 6 and 7 clear the screen and draw a panel
                                    // first. Any other value draws over the scene already on
                                    // screen.
                                    switch (GameCanvas.detailState) {
                                        case 7:
                                            GameDataLoader.clearScreen(g, 0);
                                            drawMenuPanel(g, 0);
                                            drawScreen(g, 8);
                                            break;
                                        case 6:
                                            GameDataLoader.clearScreen(g, 0);
                                            drawMenuPanel(g, 0);
                                            drawScreen(g, 7);
                                            break;
                                        case 5:
                                            GameDataLoader.clearScreen(g, 0);
                                            drawMenuPanel(g, 1);
                                            drawScreen(g, 6);
                                            break;
                                        default:
                                            drawScreen(g, 5);
                                            break;
                                    }
                                    break;
                                default:
                                    drawScreen(g, -1);
                                    break;
                            }
                            // The banner is drawn after every panel so it stays on top.
                            if (GameCanvas.menuOpen) {
                                drawBanner(g);
                                break;
                            }
                            break;
                        case 2:
                            paintScene(g);
                            if (GameCanvas.busy) {
                                drawScene(g, GameCanvas.dirtyFlag);
                            } else {
                                drawBlinkCursor(g);
                            }
                            if (GameCanvas.confirmed) {
                                drawTaskPrices(g);
                            }
                            if (GameCanvas.menuOpen) {
                                drawBanner(g);
                            }
                            if (GameCanvas.inputLocked) {
                                paintTransition(g);
                                break;
                            }
                            break;
                        case 4:
                            drawDirectionSigns(g);
                            paintScene(g);
                            drawDialog(g);
                            if (GameCanvas.confirmed) {
                                drawTaskPrices(g);
                                break;
                            }
                            break;
                        case 5:
                            // The battle is drawn only when bossPhase 1 and exitCount 1 do not
                            // both hold. In that case only the transition below can draw.
                            if (GameCanvas.bossPhase != 1 || GameCanvas.exitCount != 1) {
                                drawBackdrop(g);
                                drawFighters(g);
                                drawPartyPanel2(g);
                                if (GameCanvas.actorSwapPending) {
                                    drawIntroFade(g);
                                }
                                switch (GameCanvas.battleState) {
                                    case 0:
                                        if (GameCanvas.battleSubState == -1) {
                                            // -1, the initial sub-state, shows seven icons in
                                            // 22-px frames 21 px apart. Icon source x steps by 18.
                                            drawTurnMarkers(g, GameCanvas.actors.length, GameCanvas.selectedRow, 0);
                                            for (int i = 0; i < 7; ++i) {
                                                GameDataLoader.drawClippedImage(g, 48 + i * 21, 224, 215, 73, 22, 22, GameDataLoader.menuImages[2]);
                                                GameDataLoader.drawClippedImage(g, 50 + i * 21, 226, 49 + i * 18, 79, 18, 18, GameDataLoader.menuImages[2]);
                                            }
                                            break;
                                        }
                                        break;
                                    case 1:
                                        switch (GameCanvas.battleSubState) {
                                            case 5:
                                                GameDataLoader.drawClippedImage(g, 37, 132, 0, 156, 166, 56, GameDataLoader.menuImages[2]);
                                                GameDataLoader.drawClippedImage(g, 52, 143, 166, 156, 34, 34, GameDataLoader.menuImages[2]);
                                                GameDataLoader.drawClippedImage(g, 61, 148, 0, 73, 16, 25, GameDataLoader.petImage);
                                                GameDataLoader.drawClippedImage(g, 101, 155, 57, 200, 35, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawNumber(g, (long) GameCanvas.screen.happiness, 157, 155, 1, 0);
                                                break;
                                            case 1:
                                                // battleSlots[0] is used as an actor index and
                                                // battleSlots[3] as a monster index. Both start at
                                                // -1, so a battle state that reads them before they
                                                // are set throws, and the outer catch drops the rest
                                                // of that frame.
                                                SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, 3, 7);
                                                break;
                                            case 2:
                                                drawPanel(g, 1);
                                                drawSkillRows(g, GameCanvas.battleSlots[0]);
                                                break;
                                            case 4:
                                                drawPanel(g, 1);
                                                drawGoodsRows(g, GameCanvas.battleSlots[0]);
                                                break;
                                            case 3:
                                                drawPanel(g, 3);
                                                break;
                                            case 7:
                                                drawPanel(g, 3);
                                                drawGoodsUseFrame(g, GameCanvas.cameraTimer, GameCanvas.cursorY, 0);
                                                if (GameCanvas.optionIndex == 0) {
                                                    GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 212, 192, 23, 11, GameDataLoader.characterImage);
                                                    GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                    break;
                                                }
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 212, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            default:
                                                drawTurnMarkers(g, GameCanvas.actors.length, GameCanvas.battleSlots[0], 0);
                                                drawMessage(g);
                                                if (GameCanvas.autoSaveDue) {
                                                    drawSelectionMarker(g);
                                                    break;
                                                }
                                                break;
                                            case 0:
                                            case 6:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        if (GameCanvas.attackMode == 0) {
                                            drawTurnMarkers(g, GameCanvas.bulletCount, GameCanvas.selectedRow, 1);
                                            break;
                                        }
                                        if (GameCanvas.attackMode == 1) {
                                            drawTurnMarkers(g, GameCanvas.bulletCount, -1, 2);
                                            break;
                                        }
                                        break;
                                    case 3:
                                        int id;
                                        // The effect id picks both the effect and where it plays:
                                        // some ids draw at the acting actor, others at the monster
                                        // in battleSlots[3]. The frame passed is always the acting
                                        // actor's frame.
                                        switch (id = getAnimId()) {
                                            case 0:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 0, 0);
                                                break;
                                            case 1:
                                                switch (GameCanvas.dialogId) {
                                                    case 57:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 30, 1);
                                                        break;
                                                    case 58:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 29, 1);
                                                        break;
                                                    case 59:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 31, 1);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 1) {
                                                    switch (GameCanvas.actors[GameCanvas.battleSlots[0]].state) {
                                                        case 11:
                                                            SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 2);
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 3:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 0 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 10) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 3);
                                                    break;
                                                }
                                                break;
                                            case 4:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 4);
                                                break;
                                            case 5:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 1) {
                                                    if (GameCanvas.actors[GameCanvas.battleSlots[0]].state == 9) {
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, -4, 5);
                                                        break;
                                                    }
                                                    break;
                                                } else if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 0) {
                                                    switch (GameCanvas.actors[GameCanvas.battleSlots[0]].state) {
                                                        case 8:
                                                            SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, -3, 5);
                                                            break;
                                                        case 9:
                                                            SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, -2, 5);
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 10:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 10);
                                                break;
                                            case 11:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 1 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 13) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 11);
                                                    break;
                                                }
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 2 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 12) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 23, 11);
                                                    break;
                                                }
                                                break;
                                            case 12:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 2) {
                                                    switch (GameCanvas.actors[GameCanvas.battleSlots[0]].state) {
                                                        case 10:
                                                            SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 12);
                                                            break;
                                                        case 11:
                                                            SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 21, 12);
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 13:
                                                // For id 13 the effect plays on the caster for
                                                // frames 0..47 and then moves to the target from
                                                // frame 48. Id 14 does the same with a switch at
                                                // frame 24.
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].frame < 48) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 13);
                                                    break;
                                                }
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 13);
                                                break;
                                            case 14:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].frame < 24) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 14);
                                                    break;
                                                }
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, 3, 14);
                                                break;
                                            case 22:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 2 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 7) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, -18, 22);
                                                    break;
                                                }
                                                break;
                                            case 24:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frame, -16, 24);
                                                break;
                                        }
                                        break;
                                    case 4:
                                        // selectedRow indexes monsters here, but actors in battle
                                        // states 0 and 6, so its range depends on the current
                                        // battleState.
                                        switch (GameCanvas.monsters[GameCanvas.selectedRow].type) {
                                            case 9:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 6, 23);
                                                break;
                                            case 3:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 7, 19);
                                                break;
                                            case 6:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 7, 20);
                                                break;
                                            case 7:
                                                // For monster type 7, frames 0..15 play on the
                                                // monster and later frames on actors[focusIndex].
                                                // focusIndex starts at -1 and must be a valid actor
                                                // index by then.
                                                if (GameCanvas.monsters[GameCanvas.selectedRow].frame < 16) {
                                                    SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 7, 21);
                                                    break;
                                                }
                                                SkillEffects.drawSkillEffect(g, GameCanvas.actors[GameCanvas.focusIndex].posX, GameCanvas.actors[GameCanvas.focusIndex].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 7, 21);
                                                break;
                                            case 10:
                                                switch (GameCanvas.heroClass) {
                                                    case 7:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 3, 16);
                                                        break;
                                                    case 8:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 4, 16);
                                                        break;
                                                    case 9:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 5, 16);
                                                        break;
                                                    case 10:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 6, 16);
                                                        break;
                                                    case 11:
                                                        SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 7, 17);
                                                        break;
                                                }
                                                break;
                                            case 11:
                                                SkillEffects.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frame, 3, 15);
                                                break;
                                        }
                                        break;
                                    case 5:
                                        // keyBuffer positions are read as actor indices, so
                                        // keyBuffer must not be longer than actors. Every entry
                                        // equal to 1 gets a hit effect.
                                        for (int i = 0; i < GameCanvas.keyBuffer.length; ++i) {
                                            if (GameCanvas.keyBuffer[i] == 1) {
                                                SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, 3, 9);
                                            }
                                        }
                                        drawPanel(g, 4);
                                        break;
                                    case 6:
                                        // A cooldown of exactly 0 for the acting actor shows the
                                        // hit effect. Any other value, including the initial -1,
                                        // shows the turn markers instead.
                                        if (GameCanvas.actorCooldowns[GameCanvas.battleSlots[0]] == 0) {
                                            switch (GameCanvas.actionMode) {
                                                case 0:
                                                    SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.selectedRow].posX, GameCanvas.actors[GameCanvas.selectedRow].posY, 3, 6);
                                                    break;
                                                case 1:
                                                    // In actionMode 1 the target comes from the acting
                                                    // actor's buffTimers[5], which must therefore hold a
                                                    // valid actor index.
                                                    SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.actors[GameCanvas.battleSlots[0]].buffTimers[5]].posX, GameCanvas.actors[GameCanvas.actors[GameCanvas.battleSlots[0]].buffTimers[5]].posY, 3, 6);
                                                    break;
                                            }
                                            break;
                                        } else {
                                            drawTurnMarkers(g, GameCanvas.actors.length, GameCanvas.selectedRow, 0);
                                            break;
                                        }
                                    case 7:
                                        switch (GameCanvas.equippedIdx) {
                                            case 2:
                                                // coinCount is read as an actor index in this state.
                                                // Only equippedIdx 2, 3 and 4 draw anything.
                                                SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.coinCount].posX, GameCanvas.actors[GameCanvas.coinCount].posY, 3, 6);
                                                break;
                                            case 3:
                                                SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.coinCount].posX, GameCanvas.actors[GameCanvas.coinCount].posY, 3, 8);
                                                break;
                                            case 4:
                                                SkillEffects.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.coinCount].posX, GameCanvas.actors[GameCanvas.coinCount].posY, 7, 18);
                                                break;
                                        }
                                        break;
                                }
                            }
                            if (GameCanvas.inputLocked) {
                                paintTransition(g);
                                break;
                            }
                            break;
                        case 6:
                            switch (GameCanvas.difficultyLevel) {
                                case 0:
                                    g.setColor(0);
                                    g.setClip(0, 0, 240, 320);
                                    g.fillRect(0, 0, 240, 320);
                                    drawStillPage(g);
                                    break;
                                case 1:
                                    g.setColor(0);
                                    g.setClip(0, 0, 240, 320);
                                    g.fillRect(0, 0, 240, 320);
                                    for (int i = 0; i < 2; ++i) {
                                        GameDataLoader.drawAnimFrame(g, (byte) (i + 7), animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.windowImages[34], 0);
                                    }
                                    drawAnimatedPage(g);
                                    if (GameCanvas.creditsDone) {
                                        drawBanner2(g);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            drawGround(g);
                            drawObjects(g);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0);
                            g.setFont(GameConstants.smallPlainFont);
                            switch (GameCanvas.optionIndex) {
                                case 0:
                                    // Two black bars of height animTimer close in from the top and
                                    // bottom. At 160 they meet and cover the screen.
                                    g.fillRect(0, 0, 240, GameCanvas.animTimer);
                                    g.fillRect(0, 320 - GameCanvas.animTimer, 240, GameCanvas.animTimer);
                                    break;
                                case 1:
                                    g.fillRect(0, 0, 240, 320);
                                    g.setColor(7697267);
                                    // frameTable[0] holds x,y offset pairs picked by selectedRow,
                                    // so selectedRow 3 reads entries 6 and 7. The line is drawn
                                    // once in grey shifted 1 px right and down, then in white,
                                    // which gives it a shadow.
                                    g.drawString("啊！！！！！！", 120 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1] + 1, 160 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1] + 1, 17);
                                    g.setColor(16777215);
                                    g.drawString("啊！！！！！！", 120 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1], 160 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1], 17);
                                    GameDataLoader.drawClippedImage(g, 25 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1], 145 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1], 57, 1, 25, 30, GameDataLoader.headImage);
                                    GameDataLoader.drawClippedImage(g, 20 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1], 143 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1], 0, 335, 39, 36, GameDataLoader.tradeImage);
                                    break;
                                case 2:
                                    // animTimer moves by frameTable[1][selectedRow] on every
                                    // paint, so the image's speed depends on how often paint runs.
                                    GameCanvas.animTimer += GameCanvas.frameTable[1][GameCanvas.selectedRow];
                                    g.fillRect(0, 0, 240, 320);
                                    GameDataLoader.drawClippedImage(g, 32, GameCanvas.animTimer, 60, 6, 176, 60, GameDataLoader.tradeImage);
                                    break;
                                case 4:
                                    g.fillRect(0, 0, 240, 320);
                                    GameDataLoader.drawClippedImage(g, 32, 113, 60, 6, 176, 60, GameDataLoader.tradeImage);
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(5112322);
                                    for (int i = 0; i < GameConstants.infoSections[4].length; ++i) {
                                        g.drawString(GameConstants.infoSections[4][i], 120, 122 + i * 20, 17);
                                    }
                                    break;
                                case 3:
                                    g.fillRect(0, 0, 240, 320);
                                    GameDataLoader.drawClippedImage(g, 32, 113, 60, 6, 176, 60, GameDataLoader.tradeImage);
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(5112322);
                                    for (int i = 0; i < GameConstants.infoSections[3].length; ++i) {
                                        g.drawString(GameConstants.infoSections[3][i], 120, 122 + i * 20, 17);
                                    }
                                    break;
                            }
                            break;
                        case 7:
                            switch (GameCanvas.dialogMode) {
                                case 2:
                                    drawEndScreen(g);
                                    if (GameCanvas.dirty) {
                                        drawMessageBox(g);
                                        break;
                                    }
                                    break;
                                case 3:
                                    if (GameCanvas.dirty) {
                                        drawMessageBox(g);
                                        break;
                                    } else {
                                        GameDataLoader.clearScreen(g, 0);
                                        drawGrid(g, GameCanvas.cameraLevel);
                                        // The Trap loop has a fixed count of 20 and so relies on
                                        // effects holding 20 slots. Slots with state -1 are
                                        // skipped, but every slot must be non-null.
                                        if (GameCanvas.confirmStep == 0) {
                                            for (int i = 0; i < 20; ++i) {
                                                if (GameCanvas.effects[i].state != -1) {
                                                    GameCanvas.effects[i].paint(g);
                                                }
                                            }
                                            for (int i = 0; i < GameCanvas.effects2.length; ++i) {
                                                if (GameCanvas.effects2[i].state != -1) {
                                                    GameCanvas.effects2[i].paint(g);
                                                }
                                            }
                                            drawLetterbox(g);
                                            // actors[1] and monsters[0] are drawn after the traps,
                                            // boxes and letterbox, so they appear on top of them.
                                            // Both must exist while this state is shown.
                                            GameCanvas.actors[1].paint(g);
                                            GameCanvas.monsters[0].paint(g);
                                            drawScoreBoard(g);
                                            break;
                                        } else {
                                            if (GameCanvas.confirmStep == 1) {
                                                drawResultScreen(g);
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            if (GameCanvas.musicPlaying) {
                                drawIntroScroll(g);
                            }
                            if (GameCanvas.fadeOut) {
                                // The stored buffer is redrawn into a 75x88 area at 95,135.
                                GameDataLoader.drawFadedPixels(g, this.alphaBuffer, this.bufferIndex, 95, 135, 75, 88);
                            }
                            if (GameCanvas.creditsDone) {
                                drawBanner2(g);
                                break;
                            }
                            break;
                        case 9:
                            GameDataLoader.clearScreen(g, 0);
                            drawMenuPanel(g, 0);
                            drawScreen(g, 8);
                            break;
                    }
                    break;
                case 6:
                    GameDataLoader.clearScreen(g, 0);
                    // g2 is the same Graphics object as g.
                    final Graphics g2 = g;
                    GameDataLoader.drawClippedImage(g, 54, 103, 0, 0, 163, 73, GameDataLoader.characterImage);
                    // Phases 2 and 4 show the strip at source y 74 and phase 3 shows the one at y
                    // 94. Phases 0 and 1 show neither, because the bars are still opening.
                    if (GameCanvas.idleCount != 2 && GameCanvas.idleCount != 4) {
                        if (GameCanvas.idleCount == 3) {
                            GameDataLoader.drawClippedImage(g2, 52, 187, 0, 94, 141, 19, GameDataLoader.characterImage);
                        }
                    } else {
                        GameDataLoader.drawClippedImage(g2, 52, 187, 0, 74, 141, 19, GameDataLoader.characterImage);
                    }
                    g2.setClip(0, 0, 240, 320);
                    g2.setColor(0);
                    g2.fillRect(0, 0, 240, GameCanvas.introBars[0]);
                    g2.fillRect(0, GameCanvas.introBars[1], 240, 320 - GameCanvas.introBars[1]);
                    g2.setColor(11337728);
                    g2.fillRect(0, GameCanvas.introBars[0], 240, 1);
                    g2.fillRect(0, GameCanvas.introBars[1], 240, 1);
                    switch (GameCanvas.idleCount) {
                        case 0:
                            // The top bar's lower edge moves up 2 px per paint until it is exactly
                            // 72, and the bottom bar's upper edge moves down 2 px until it is
                            // exactly 224. The move to phase 1 tests both for equality, so
                            // introBars[0] - 72 and 224 - introBars[1] must be even and not
                            // negative. Otherwise an edge steps past its target, for example 73 to
                            // 71, and the intro stays in phase 0 for good. Starting both at 160
                            // takes 44 paints for the top and 32 for the bottom, so the top
                            // decides when the phase ends.
                            if (GameCanvas.introBars[0] > 72) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 0;
                                bars[index] -= 2;
                            }
                            if (GameCanvas.introBars[1] < 224) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 1;
                                bars[index] += 2;
                            }
                            if (GameCanvas.introBars[0] == 72 && GameCanvas.introBars[1] == 224) {
                                GameCanvas.idleCount = 1;
                                break;
                            }
                            break;
                        case 1:
                            g2.setColor(16777215);
                            g2.fillRect(GameCanvas.introBars[2], 200, 80, 3);
                            g2.fillRect(GameCanvas.introBars[3], 200, 80, 3);
                            // The two white lines close in from each side 16 px per paint and stop
                            // at x 80, so both starting distances from 80 must be multiples of 16
                            // or phase 2 is never reached. For example, 0 and 160 each arrive in
                            // five paints.
                            if (GameCanvas.introBars[2] < 80) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 2;
                                bars[index] += 16;
                            }
                            if (GameCanvas.introBars[3] > 80) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 3;
                                bars[index] -= 16;
                            }
                            if (GameCanvas.introBars[2] == 80 && GameCanvas.introBars[3] == 80) {
                                GameCanvas.idleCount = 2;
                                break;
                            }
                            break;
                        // Phases 2 and 3 each last exactly one paint, so the first strip shows for
                        // one frame, the second for one frame, then the first again from phase 4
                        // on.
                        case 2:
                            GameCanvas.idleCount = 3;
                            break;
                        case 3:
                            GameCanvas.idleCount = 4;
                            // Phase 4 is the last value this switch sets. startTime is stamped
                            // once, on the paint that enters it.
                            GameCanvas.startTime = System.currentTimeMillis();
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            // The exception is printed and not rethrown, so one bad frame does not stop later
            // paints.
            new StringBuffer("paint: ").append(GameCanvas.screenState).append(" ").append(GameCanvas.mode).append(" ").append(ex).toString();
            System.out.println("paint: " + ex);
        }
        // This overlay is outside the try, so it still draws when the switch above threw. An
        // exception here leaves paint.
        if (GameCanvas.gameOver) {
            drawHpBarLetterbox(g);
        }
        // Clip, font and colour are reset to full screen, small font and white on every exit from
        // paint, so the next frame starts from a known state.
        g.setClip(0, 0, 240, 320);
        g.setFont(GameConstants.smallPlainFont);
        g.setColor(16777215);
    }

    static {
        // -1 matches no case, so until a state is set, paint only resets the Graphics state.
        GameCanvas.screenState = -1;
        GameCanvas.subState = -1;
        GameCanvas.mode = -1;
        GameCanvas.panelState = -1;
        GameCanvas.detailState = -1;
        GameCanvas.battleState = -1;
        GameCanvas.battleSubState = -1;
        GameCanvas.loader = new GameDataLoader();
        // The arrays are allocated with null elements, and screens that paint actors or monsters
        // need those slots filled first.
        GameCanvas.actors = new Player2[3];
        GameCanvas.screen = new Pet();
        GameCanvas.monsters = new Enemy[5];
        GameCanvas.effects = new Trap[20];
        GameCanvas.menuState = -1;
        GameCanvas.effects2 = new Box[20];
        GameCanvas.phase = 0;
        GameCanvas.grid = new int[3][3];
        GameCanvas.counts2 = new int[3];
        GameCanvas.labels2 = new String[] { "", "", "" };
        // Slot 0 holds an actor index and slot 3 a monster index; -1 marks them unset.
        GameCanvas.battleSlots = new int[] { -1, -1, -1, -1 };
        GameCanvas.actorCooldowns = new int[] { -1, -1, -1 };
        GameCanvas.focusIndex = -1;
        // Three of the eight option bars start filled.
        GameCanvas.difficulty = 3;
        GameCanvas.attackMode = -1;
        GameCanvas.mode2 = 0;
        GameCanvas.autoSaveDue = false;
        // Stamped when the class loads, and reset when the intro reaches phase 4.
        GameCanvas.startTime = System.currentTimeMillis();
        GameCanvas.lastTick = 0;
        GameCanvas.keyReleasedFlag = 0;
        GameCanvas.busy = false;
        GameCanvas.fightTurn = 0;
        GameCanvas.dirtyFlag = 0;
        GameCanvas.choice = 0;
        GameCanvas.attackStage = 0;
        GameCanvas.dialogMode = -1;
        GameCanvas.labels = new String[] { "", "" };
        boundsTable = new int[] { 25, 70, 35, 125, 25, 180 };
        GameCanvas.bulletCount = 0;
    }
}
