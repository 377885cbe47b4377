package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    public static int mode = -1;
    //game data loader
    private static GameDataLoader loader = new GameDataLoader();
    public static Player2 actors[] = new Player2[3];
    private static Npc npcs[] = new Npc[10];
    public static Enemy monsters[] = new Enemy[5];
    private static Box effects2[] = new Box[20];
    public static byte phase;
    public static int cellGrid[][] = new int[3][3];

    private static int entryIndex = 0;
    //camera offsets
    public static int cameraX = 0;
    public static int cameraY = 0;
    private static int optionIndex = 0;
    private static byte actionState;
    private static byte nextSubState;
    public static int selectedRow = 0;
    //menu option count
    private static int cursorCol;
    //dialogue text lines
    private static String detailLines[] = null;
    //item ID array
    private static byte itemIds[];
    private static int mapWidth;
    private static int cartTotal;
    public static int battleSlots[] = {-1, -1, -1, -1};
    public static byte difficulty = 3;
    public static int battleTime;
    public static byte mode2 = 0;
    public static boolean busy = false;
    //sub-state
    private static byte subState2 = 0;
    public static byte saveData[];
    public static byte dirtyFlag = 0;
    private static byte animState = 0;
    public static boolean paused = false;
    private static String labels[] = {"", ""};
    private static Vector loadedIds = new Vector();
    public final static int boundsTable[] = {25, 70, 35, 125, 25, 180};
    public static int bulletCount = 0;
    private static byte blinkTimer = 0;
    private final static int screenRanges[];
    private static byte runState = 0;
    private static byte crouchState = 0;
    private static int sizeTable[];
    private static int pointerXY[];
    private static byte hitState = 0;
    private static long frameStamp = 0;
    private static boolean dirty = false;
    private static int confirmStep = 0;
    private Vector events = new Vector();
    private boolean keyHeld[] = new boolean[9];
    private static int ballX;
    private static int ballY;
    private static byte frameOffsets[];
    private static int fileCount;
    private boolean confirmPending = false;
    private static byte gravityDir;
    private static byte jumpCharge;
    private static byte flashTick;
    private static int dashSpeed;
    private static byte cameraLevel;
    private static byte beatTimer;


    private final void drawDialog(Graphics graphics) {
        try {
            GameDataLoader.drawClippedImage(graphics, 0, 0, 0, 0, 240, 71, GameDataLoader.tradeImage);
            GameDataLoader.drawClippedImage(graphics, 0, 71, 0, 333, 240, 2, GameDataLoader.tradeImage);
            graphics.setColor(0x4e0202);
            graphics.setFont(smallPlainFont);
            switch (actionState) {
                case 0:
                    // The NPC's facing value selects the layout. 0 shows the portrait for the
                    // current row. 1 adds an item menu when cursorCol is non-zero. 2 lists adTexts
                    // from index 3. 3 mixes two adTexts rows with item rows.
                    switch (npcs[entryIndex].facing) {
                        case 0:
                            byte tileCode3;
                            // The head portrait comes from a 5-column grid of 28x31 cells. For
                            // example, tile code 7 gives column 2 and row 1, which is source (56,
                            // 31). Code 35 is remapped to 15 first, which gives column 0 and row
                            // 3, source (0, 93).
                            int iconCell2 = tileFrame(tileCode3 = byteCodes[npcs[entryIndex].type][selectedRow]) * 12;
                            int iconOff2 = 0;
                            // The icon source y is tileFrame(code) * 12, so icons sit 12 px apart
                            // and only 11 px of each is drawn. Tile 7 maps to frame 14, which is
                            // source y 168.
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell2, 35, 11, GameDataLoader.characterImage);
                            byte tileCode4;
                            int headCol2 = (tileCode4 = tileToCell(tileCode3)) % 5 * 28;
                            int headRow2 = tileCode4 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol2, headRow2, 28, 31, GameDataLoader.headImage);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            break;
                        case 1:
                            byte tileCode5;
                            int iconCell3 = tileFrame(tileCode5 = byteCodes[npcs[entryIndex].type][0]) * 12;
                            int iconOff3 = 0;
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell3, 35, 11, GameDataLoader.characterImage);
                            byte tileCode6;
                            int headCol3 = (tileCode6 = tileToCell(tileCode5)) % 5 * 28;
                            int headRow3 = tileCode6 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol3, headRow3, 28, 31, GameDataLoader.headImage);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            if (cursorCol != 0) {
                                drawUiFrame(graphics, 3);
                                graphics.setClip(0, 0, 240, 320);
                                // Rows are 20 px apart starting at y 90. The selected row gets the
                                // red raised style. itemIds needs at least cursorCol entries.
                                for (int i = 0; i < cursorCol; ++i) {
                                    if (i == selectedRow) {
                                        drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, dialogueLines2[itemIds[i]]);
                                    } else {
                                        graphics.setColor(0x800021);
                                        graphics.drawString(dialogueLines2[itemIds[i]], 25, 90 + i * 20, 20);
                                    }
                                }
                                drawSelectionCursor(graphics, cursorCol, selectedRow);
                            }
                            break;
                        case 2:
                            byte tileCode7;
                            int iconCell4 = tileFrame(tileCode7 = byteCodes[npcs[entryIndex].type][0]) * 12;
                            int iconOff4 = 0;
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell4, 35, 11, GameDataLoader.characterImage);
                            byte tileCode8;
                            int headCol4 = (tileCode8 = tileToCell(tileCode7)) % 5 * 28;
                            int headRow4 = tileCode8 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol4, headRow4, 28, 31, GameDataLoader.headImage);
                            drawUiFrame(graphics, 3);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            for (int i = 0; i < cursorCol; ++i) {
                                if (i == selectedRow) {
                                    drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, adTexts[i + 3]);
                                } else {
                                    graphics.setColor(0x800021);
                                    graphics.drawString(adTexts[i + 3], 25, 90 + i * 20, 20);
                                }
                            }
                            drawSelectionCursor(graphics, cursorCol, selectedRow);
                            break;
                        case 3:
                            byte tileCode9;
                            int iconCell5 = tileFrame(tileCode9 = byteCodes[npcs[entryIndex].type][0]) * 12;
                            int iconOff5 = 0;
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell5, 35, 11, GameDataLoader.characterImage);
                            byte tileCode10;
                            int headCol5 = (tileCode10 = tileToCell(tileCode9)) % 5 * 28;
                            int headRow5 = tileCode10 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol5, headRow5, 28, 31, GameDataLoader.headImage);
                            drawUiFrame(graphics, 3);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            for (int i = 0; i < cursorCol; ++i) {
                                // The first two menu rows come from adTexts[3] and adTexts[4].
                                // Every later row i reads itemIds[i - 2], so itemIds must hold at
                                // least cursorCol - 2 entries.
                                if (i == 0 || i == 1) {
                                    if (i == selectedRow) {
                                        drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, adTexts[i + 3]);
                                    } else {
                                        graphics.setColor(0x800021);
                                        graphics.drawString(adTexts[i + 3], 25, 90 + i * 20, 20);
                                    }
                                } else if (i == selectedRow) {
                                    drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, dialogueLines2[itemIds[i - 2]]);
                                } else {
                                    graphics.setColor(0x800021);
                                    graphics.drawString(dialogueLines2[itemIds[i - 2]], 25, 90 + i * 20, 20);
                                }
                            }
                            drawSelectionCursor(graphics, cursorCol, selectedRow);
                            break;
                    }
                    break;
                case 1:
                    byte tileCode;
                    // Here the portrait code comes from levelSpawnTable, indexed by mapWidth, then
                    // scratchBuffer[mapWidth], then selectedRow, instead of from the NPC's type.
                    int iconCell = tileFrame(tileCode = levelSpawnTable[mapWidth][scratchBuffer[mapWidth]][selectedRow]) * 12;
                    int iconOff = 0;
                    GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell, 35, 11, GameDataLoader.characterImage);
                    byte tileCode2;
                    int headCol = (tileCode2 = tileToCell(tileCode)) % 5 * 28;
                    int headRow = tileCode2 / 5 * 31;
                    GameDataLoader.drawClippedImage(graphics, 17, 8, headCol, headRow, 28, 31, GameDataLoader.headImage);
                    graphics.setClip(0, 0, 240, 320);
                    for (int i = 0; i < detailLines.length; ++i) {
                        graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                    }
                    break;
                case 2:
                    drawItemList(graphics, 0);
                    break;
                case 3:
                    drawItemList(graphics, 1);
                    break;
                case 4:
                    // The confirm box sits on top of the list that nextSubState picks, offset by
                    // 2.
                    drawItemList(graphics, nextSubState - 2);
                    drawUiFrame(graphics, 4);
                    GameDataLoader.drawClippedImage(graphics, 110, 92, 37, 320, 12, 12, GameDataLoader.tradeImage);
                    GameDataLoader.drawNumber(graphics, (long) cartTotal, 125, 95, 1, 0);
                    // optionIndex 0 draws the left button with its 13-px tall source from y 270,
                    // raised 1 px, and the right button with the 12-px source from y 257. Any
                    // other value swaps the two.
                    if (optionIndex == 0) {
                        GameDataLoader.drawClippedImage(graphics, 80, 110, 143, 270, 25, 13, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 137, 111, 169, 257, 24, 12, GameDataLoader.characterImage);
                    } else {
                        GameDataLoader.drawClippedImage(graphics, 80, 111, 143, 257, 25, 12, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 137, 110, 169, 270, 24, 13, GameDataLoader.characterImage);
                    }
                    break;
            }
            // These two tradeImage overlays are drawn after every actionState case, so they always
            // sit on top of the dialog.
            GameDataLoader.drawClippedImage(graphics, 4, 9, 41, 338, 53, 26, GameDataLoader.tradeImage);
            GameDataLoader.drawClippedImage(graphics, 4, 35, 110, 338, 53, 33, GameDataLoader.tradeImage);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("dialogDraw: ").append(ex).append(" subMenu: ").append(actionState).append(" len: ").append(detailLines.length).toString());
        }
    }


    // Cycles the text colour red, green, blue over a 30-frame period.
    private static final void drawBlinkingText(Graphics graphics) {
        int blinkColor = 0;
        // blinkTimer runs 0..30 and then wraps to 0. Red covers 0..9, green 10..19, and blue
        // 20..30.
        if (blinkTimer < 30) {
            ++blinkTimer;
        } else {
            blinkTimer = 0;
        }
        if (blinkTimer < 10) {
            blinkColor = 16711680;
        } else if (blinkTimer >= 10 && blinkTimer < 20) {
            blinkColor = 65280;
        } else {
            blinkColor = 255;
        }
        GameDataLoader.drawOutlinedText(graphics, labels[1], 120, 200, 16777215, blinkColor, smallPlainFont, 1);
        GameDataLoader.drawOutlinedText(graphics, infoTexts[3], 120, 220, 16777215, blinkColor, smallPlainFont, 1);
    }


    private static final void drawScene(Graphics graphics, int sceneType) {
        graphics.setFont(smallPlainFont);
        switch (sceneType) {
            case 0:
                // In every scene, curtain style 1 closes the bars, 0 holds them, and 2 opens them
                // again. The listed sub-states say which phase each one is in.
                switch (subState2) {
                    case 3:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 4:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 6:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 1:
                switch (subState2) {
                    case 0:
                    case 6:
                    case 19:
                    case 28:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 27:
                    case 29:
                    case 30:
                    case 32:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 3:
                    case 8:
                    case 10:
                    case 12:
                    case 16:
                    case 21:
                    case 25:
                    case 31:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 5:
                    case 18:
                    case 33:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                    case 26:
                        Graphics g = graphics;
                        // The trap sprite plays 3 frames, one every 200 ms of wall-clock time, so
                        // its speed does not depend on the frame rate. This runs three times, with
                        // hitState going 0..2, before moving to sub-state 27.
                        if (hitState < 3) {
                            if (battleTime < 3) {
                                int screenX1 = 230 - cameraX;
                                int screenY1 = 572 - cameraY;
                                GameDataLoader.drawClippedImage(g, screenX1, screenY1, 168, 82 + battleTime * 9, 5, 9, GameDataLoader.trapImages[0]);
                                if (System.currentTimeMillis() - frameStamp >= 200L) {
                                    ++battleTime;
                                    frameStamp = System.currentTimeMillis();
                                }
                            } else {
                                battleTime = 0;
                                ++hitState;
                            }
                        } else {
                            subState2 = 27;
                            // The phone only vibrates when GameDataLoader.loadDone is set.
                            if (GameDataLoader.loadDone) {
                                GameMIDlet.display.vibrate(500);
                            }
                            hitState = 0;
                        }
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                }
                break;
            case 2:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                        slideCurtains(graphics, 0, 6, 14);
                        // The sprite moves right 5 px per frame and cycles three 28-px frames.
                        // Once x reaches 240 it is reset to 83 for the next run, and the scene
                        // moves on to sub-state 5 with dialogue line 17.
                        if (sizeTable[0] < 240) {
                            GameDataLoader.drawClippedImage(graphics, sizeTable[0], pointerXY[1] - 35, 0 + battleTime * 28, 0, 28, 33, GameDataLoader.trapImages[5]);
                            if (battleTime < 2) {
                                ++battleTime;
                            } else {
                                battleTime = 0;
                            }
                            sizeTable[0] += 5;
                            break;
                        }
                        sizeTable[0] = 83;
                        subState2 = 5;
                        battleTime = 0;
                        cursorCol = 59;
                        selectedRow = 17;
                        detailLines = GameDataLoader.splitString(dialogueLines[sceneType][selectedRow]);
                        break;
                    case 6:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 7:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 3:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 6:
                    case 8:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                    case 9:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        GameDataLoader.drawAnimFrame(graphics, (byte) 9, battleTime, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.trapImages[4], 1);
                        break;
                    case 7:
                        slideCurtains(graphics, 0, 6, 14);
                        // This mirrors scene 2. The sprite moves left 5 px per frame until x is 0
                        // or less, is then reset to 240, and the scene goes to sub-state 8 with
                        // line 26.
                        if (sizeTable[1] > 0) {
                            GameDataLoader.drawClippedImage(graphics, sizeTable[1], pointerXY[0] + 2, 0 + battleTime * 21, 34, 21, 33, GameDataLoader.trapImages[5]);
                            if (battleTime < 2) {
                                ++battleTime;
                            } else {
                                battleTime = 0;
                            }
                            sizeTable[1] -= 5;
                            break;
                        }
                        sizeTable[1] = 240;
                        subState2 = 8;
                        battleTime = 0;
                        cursorCol = 38;
                        selectedRow = 26;
                        detailLines = GameDataLoader.splitString(dialogueLines[sceneType][selectedRow]);
                        break;
                    case 10:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 4:
            case 7:
            case 8:
            case 9:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 5:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 5:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 6:
                    case 8:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 10:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 6:
                // screenRanges holds world coordinates, so the camera offset is subtracted to
                // place the image on screen.
                if (animState == 2) {
                    int screenX2 = screenRanges[0] - cameraX;
                    int screenY2 = screenRanges[1] - cameraY;
                    GameDataLoader.drawClippedImage(graphics, screenX2, screenY2, 0, 0, 81, 99, GameDataLoader.beginImage);
                }
                switch (subState2) {
                    case 2:
                    case 4:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 6:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 7:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
        }
    }


    /**
     * This maps a portrait code to an icon frame for the characterImage strip. Codes 0..4, 5..9
     * and 10..14 share one frame each. Any code not listed falls back to frame 0, the same as code
     * 23.
     */
    private static final byte tileFrame(byte tileIndex) {
        switch (tileIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 15;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 14;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 1;
            case 15:
                return 10;
            case 19:
                return 6;
            case 21:
                return 11;
            case 23:
                return 0;
            case 24:
                return 7;
            default:
                return 0;
        }
    }


    /**
     * Codes 35..37 reuse head cells 15, 20 and 21. Every other code is used directly as the cell
     * index.
     */
    private static final byte tileToCell(byte tileIndex) {
        switch (tileIndex) {
            case 35:
                return 15;
            case 36:
                return 20;
            case 37:
                return 21;
            default:
                return tileIndex;
        }
    }


    // style 0 draws a drop shadow one pixel down-right, style 1 an embossed edge one pixel below.
    private final static void drawTextStyled(Graphics graphics, int shadowColor, int textColor, int x, int y, int style, String text) {
        // Both styles use anchor 20, which is TOP | LEFT. Any style other than 0 or 1 draws
        // nothing.
        switch (style) {
            case 0:
                graphics.setColor(shadowColor);
                graphics.drawString(text, x + 1, y + 1, 20);
                graphics.setColor(textColor);
                graphics.drawString(text, x, y, 20);
                break;
            case 1:
                graphics.setColor(shadowColor);
                graphics.drawString(text, x, y, 20);
                graphics.setColor(textColor);
                graphics.drawString(text, x, y - 1, 20);
        }
    }


    /**
     * This shows the dialogue for the current scene. The text is indented to x 50 so it clears the
     * portrait at x 5..44.
     */
    private static final void drawInventory(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < detailLines.length; ++i) {
            drawTextStyled(graphics, 7697267, 16777215, 50, 6 + i * 20, 0, detailLines[i]);
        }
        GameDataLoader.drawClippedImage(graphics, 5, 0, 0, 335, 39, 36, GameDataLoader.tradeImage);
        byte tileCode;
        // byteTableS and cellPairs are indexed by dirtyFlag and then by selectedRow, so both must
        // cover every dialogue line of the current scene.
        int iconCell = tileFrame(tileCode = byteTableS[dirtyFlag][selectedRow]) * 12;
        int iconOff = 0;
        GameDataLoader.drawClippedImage(graphics, 7, 37, 226, iconCell, 35, 11, GameDataLoader.characterImage);
        byte tileCode2;
        int headCol = (tileCode2 = tileToCell(tileCode)) % 5 * 28;
        int headRow = tileCode2 / 5 * 31;
        GameDataLoader.drawClippedImage(graphics, 10, 2, headCol, headRow, 28, 31, GameDataLoader.headImage);
        GameDataLoader.drawClippedImage(graphics, 220, 24, 50, 322, 18, 11, GameDataLoader.tradeImage);
        // The small indicator steps through 4 frames, 4 ticks each, moving down 2 px per frame: y
        // offsets 0, 2, 4 and 6, source x 69, 75, 81 and 87. runState wraps at 16, so this keeps
        // looping.
        if (runState < 16) {
            GameDataLoader.drawClippedImage(graphics, 226, 34 + (runState / 4 << 1), 69 + (runState / 4) * 6, 322, 6, 5, GameDataLoader.tradeImage);
            ++runState;
            if (runState >= 16) {
                runState = 0;
            }
        }
        Graphics g = graphics;
        byte state[];
        (state = new byte[2])[0] = cellPairs[dirtyFlag][selectedRow << 1];
        state[1] = cellPairs[dirtyFlag][(selectedRow << 1) + 1];
        if (state[0] != -1 && crouchState < 10) {
            // (width - 16) / 2 centres the 16-px bubble over the actor. It is drawn 20 px above
            // the actor's y.
            int screenX = actors[state[0]].getX() + (actors[state[0]].getWidth() - (24 - 8)) / 2;
            int screenY = actors[state[0]].getY();
            GameDataLoader.drawClippedImage(g, screenX - cameraX, screenY - cameraY - 20, 139 + (crouchState / 2 << 4), state[1] << 4, 16, 16, GameDataLoader.headImage);
            // crouchState counts up to 9 and then stays there. The bubble plays frames 0..4
            // (crouchState / 2) once and then keeps showing frame 4 until crouchState is reset.
            ++crouchState;
            if (crouchState >= 10) {
                crouchState = 9;
            }
        }
    }


    // Draws the black bars; style 1 slides them in, style 2 slides them out.
    private static final void slideCurtains(Graphics graphics, int style, int speed1, int speed2) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        // pointerXY[0] is the height of the top bar and pointerXY[1] is the y of the bottom bar's
        // top edge. A 2-px trim strip is drawn on each inner edge.
        graphics.fillRect(0, 0, 240, pointerXY[0]);
        graphics.fillRect(0, pointerXY[1], 240, 320 - pointerXY[1]);
        GameDataLoader.drawClippedImage(graphics, 0, pointerXY[0], 0, 333, 240, 2, GameDataLoader.tradeImage);
        GameDataLoader.drawClippedImage(graphics, 0, pointerXY[1] - 2, 0, 333, 240, 2, GameDataLoader.tradeImage);
        switch (style) {
            case 1:
                // The top bar grows 6 px per frame: 0, 6, ..., 48, 54. On the next frame it is
                // snapped to 50, so it overshoots for one frame.
                if (pointerXY[0] < 50) {
                    pointerXY[0] += 6;
                } else {
                    pointerXY[0] = 50;
                }
                // For dirtyFlag 5 or 9 only the top bar moves, and the bottom bar stays wherever
                // it is.
                if (dirtyFlag == 5 || dirtyFlag == 9) {
                    return;
                }
                // The bottom bar rises 14 px per frame, from 320 to exactly 208 in 8 steps.
                if (pointerXY[1] > 208) {
                    pointerXY[1] -= 14;
                } else {
                    pointerXY[1] = 208;
                }
                return;
            case 2:
                if (pointerXY[0] > 0) {
                    pointerXY[0] -= 6;
                } else {
                    pointerXY[0] = 0;
                }
                if (dirtyFlag == 5 || dirtyFlag == 9) {
                    return;
                }
                if (pointerXY[1] < 320) {
                    pointerXY[1] += 14;
                } else {
                    pointerXY[1] = 320;
                }
                return;
            default:
                return;
        }
    }


    private void reset() {
        confirmStep = 0;
        // This forces a redraw and drops any held keys and queued events, so no input carries over
        // into the new state.
        dirty = true;
        for (int i = 0; i < 9; ++i) {
            keyHeld[i] = false;
        }
        events.removeAllElements();
    }


    private void drawEndScreen(Graphics graphics) {
        if (!this.confirmPending) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(GameDataLoader.mapImage, 0, 0, 0x14);
            // The two markers move by ballX and ballY. frameOffsets picks their 12-px frames,
            // spaced 13 px apart on the source strip.
            GameDataLoader.drawClippedImage(graphics, 72 + ballX, 159, 144 + frameOffsets[0] * 13, 321, 12, 12, GameDataLoader.mapImage);
            GameDataLoader.drawClippedImage(graphics, 113, 116 + ballY, 144 + frameOffsets[1] * 13, 321, 12, 12, GameDataLoader.mapImage);
            // fileCount icons are drawn 38 px apart from x 45. Their source cells are 36 px apart.
            for (int i = 0; i < fileCount; ++i) {
                GameDataLoader.drawClippedImage(graphics, 45 + i * 38, 46, i * 36, 320, 35, 40, GameDataLoader.mapImage);
            }
        } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("\u68fa\u6750\u88ab\u6253\u5f00...", 120, 150, 17);
            graphics.setColor(0xffff00);
            graphics.drawString("\u7ee7 \u7eed", 180, 300, 20);
        }
    }


    private static void initLevel() {
        loader.loadMapImage((byte) 1);
        if (GameDataLoader.playerImages[16] == null) {
            // The player image at slot 16 is loaded only once. Its id is added to loadedIds the
            // first time it is loaded.
            loadedIds.addElement(new Integer(16));
            GameDataLoader.playerImages[16] = loader.loadIndexedImage("playeri", "a", 16);
        }
        beatTimer = 40;
        gravityDir = 2;
        jumpCharge = 0;
        // cameraLevel is the width of the playfield. With 120, each side bar is (240 - 120) / 2 =
        // 60 px wide.
        cameraLevel = 120;
        confirmStep = 0;
        dashSpeed = 8;
        cameraY = 0;
        cameraX = 0;
        actors[1].posX = 109;
        actors[1].posY = 120;
        actors[1].state = 2;
        actors[1].direction = 0;
        monsters[0].setup(110, 300, 120, 117, 10, 0x10, 0);
        monsters[0].configure(0, 2, dashSpeed, 0, 0);
        dirty = true;
    }


    private static void scrollLeft() {
        actors[1].direction = 0;
        // Subtraction binds tighter than >>, so the left limit is (240 - cameraLevel) / 2, which
        // is 60 with cameraLevel 120. The actor moves 6 px and is clamped to that limit.
        if (actors[1].posX > 240 - cameraLevel >> 1) {
            actors[1].posX -= 6;
            if (actors[1].posX <= 240 - cameraLevel >> 1) {
                actors[1].posX = 240 - cameraLevel >> 1;
            }
        }
    }


    private static void scrollRight() {
        actors[1].direction = 0;
        // The right limit is margin + cameraLevel - 22, which is 60 + 120 - 22 = 158 with
        // cameraLevel 120.
        if (actors[1].posX < (240 - cameraLevel) / 2 + cameraLevel - 22) {
            actors[1].posX += 6;
            if (actors[1].posX >= (240 - cameraLevel) / 2 + cameraLevel - 22) {
                actors[1].posX = (240 - cameraLevel) / 2 + cameraLevel - 22;
            }
        }
    }


    private static boolean reachedGoal() {
        // This is true once the monster's y is at or above the actor's y. drawResultScreen treats
        // that as the losing condition.
        if (monsters[0].posY <= actors[1].posY) {
            return true;
        }
        return false;
    }


    private static void drawGrid(Graphics graphics, int cellWidth) {
        // This draws 5 columns of 24-px tiles starting at the playfield's left edge. With a 120
        // width they fill it exactly. beatTimer scrolls all 15 rows upward.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 15; j++) {
                GameDataLoader.drawClippedImage(graphics, (240 - cellWidth >> 1) + i * 24, j * 24 - beatTimer, 0, 25, 0x18, 0x18, GameDataLoader.mapImage);
            }
        }
    }


    private static void drawLetterbox(Graphics graphics) {
        graphics.setColor(0);
        for (int i = 0; i < 2; i++) {
            // Bar 0 is at x 0 and bar 1 at x = cameraLevel + margin, which is 180 with cameraLevel
            // 120. Each bar is one margin wide.
            graphics.setClip(i * (cameraLevel + (240 - cameraLevel) / 2), 0, (240 - cameraLevel) / 2, 320);
            graphics.fillRect(i * (cameraLevel + (240 - cameraLevel) / 2), 0, (240 - cameraLevel) / 2, 320);
        }
    }


    private static void drawScoreBoard(Graphics graphics) {
        GameDataLoader.drawClippedImage(graphics, 97, 0, 0, 0, 46, 25, GameDataLoader.mapImage);
        graphics.setClip(100, 2, 40, 20);
        graphics.setColor(0);
        graphics.fillRect(100, 2, 40, 20);
        graphics.setFont(smallPlainFont);
        // The score colour alternates on the parity of flashTick.
        if (flashTick % 2 == 0) {
            graphics.setColor(0xfb82bb);
        } else if (flashTick % 2 == 1) {
            graphics.setColor(0xb22869);
        }
        // Anchor 17 is TOP | HCENTER, so the "gravityDir : jumpCharge" text is centred on x 120.
        graphics.drawString(new StringBuffer(String.valueOf(gravityDir)).append(" : ").append(jumpCharge).toString(), 120, 2, 17);
    }


    private void drawResultScreen(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.setFont(smallPlainFont);
        graphics.setClip(0, 0, 240, 320);
        // Winning requires both counters to be zero. This check comes before reachedGoal, so it
        // wins when both are true. When neither holds, nothing is drawn and confirmPending is left
        // unchanged.
        if (gravityDir == 0 && jumpCharge == 0) {
            graphics.drawString("\u9003\u4ea1\u6210\u529f\uff01", 120, 130, 17);
            graphics.setColor(0xffff00);
            graphics.drawString("\u7ee7 \u7eed", 180, 300, 20);
            // Setting confirmPending switches drawEndScreen from the map to the black message
            // screen.
            this.confirmPending = true;
        } else if (reachedGoal()) {
            graphics.drawString("\u9003\u4ea1\u5931\u8d25\uff01", 120, 130, 17);
            graphics.setColor(0xffff00);
            graphics.drawString("\u91cd\u65b0\u5f00\u59cb", 5, 300, 20);
            this.confirmPending = false;
        }
    }
}
