package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static and shared by every instance. Several draw helpers advance their timers on
 * each call, so one call is one tick, and drawing them twice per frame doubles their speed.
 */
public final class GameCanvas
extends Canvas
implements GameConstants, Runnable {
    public static int mode = -1;
    private static GameDataLoader loader = new GameDataLoader();
    public static Player2[] actors = new Player2[3];
    public static Pet screen = new Pet();
    public static byte menuState = -1;
    public static int currentMap;
    private static byte animFrame;
    public static int cameraX;
    public static int cameraY;
    private static int animTimer;
    private static int optionIndex;
    public static int selectedRow;
    private static int cursorRow;
    public static int battleTime;
    public static byte mode2 = 0;
    public static boolean busy = false;
    private static int[] lengthTable;
    private static boolean gameOver;
    private static int cursorX2;
    private static int cursorY2;
    private static String messageText;
    private static byte charType;
    private static short charSpeed;
    private static boolean menuOpen;
    private static byte priceAnimTick;
    private static boolean confirmed;
    private static int cursorCol2;
    private static int cursorRow2;

    public static final void showMessage(String string, int n, int n2) {
        gameOver = true;
        messageText = string;
        cursorX2 = n;
        // Every new message starts in layout 0.
        cursorY2 = 0;
    }

    private static final void drawMessage(Graphics graphics) {
        graphics.setColor(5112322);
        graphics.setFont(GameConstants.smallPlainFont);
        // cursorY2 picks the layout: 0 is the lower frame with text at y 113, and 1 is the upper
        // frame with text at y 75. Any other value draws nothing but still counts down.
        switch (cursorY2) {
            case 0: {
                GameCanvas.drawUiFrame(graphics, 0);
                // Anchor 17 is TOP|HCENTER, so x 120 centres the line on the 240-px-wide screen.
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString(messageText, 120, 113, 17);
                break;
            }
            case 1: {
                GameCanvas.drawUiFrame(graphics, 1);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString(messageText, 120, 75, 17);
                break;
            }
        }
        // One tick per draw call. A count of 3 keeps the message for three frames, and a count of
        // zero or less still shows it once.
        if (cursorX2 > 0) {
            --cursorX2;
        }
        if (cursorX2 <= 0) {
            gameOver = false;
        }
    }

    // Banner slides down for the first ticks, then slides back up until it is hidden again.
    private static void drawBanner(Graphics graphics) {
        int n;
        // charType is the banner's vertical offset: tiles sit at charType and charType+25, and the
        // title at charType+18.
        GameDataLoader.drawClippedImage(graphics, 28, charType, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
        for (n = 1; n < 3; ++n) {
            GameDataLoader.drawClippedImage(graphics, 28 + n * 46, charType, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
        }
        GameDataLoader.drawClippedImage(graphics, 166, charType, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
        GameDataLoader.drawClippedImage(graphics, 28, charType + 25, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
        for (n = 1; n < 3; ++n) {
            GameDataLoader.drawClippedImage(graphics, 28 + n * 46, charType + 25, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
        }
        GameDataLoader.drawClippedImage(graphics, 166, charType + 25, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
        GameDataLoader.drawClippedImage(graphics, 15, charType + 8, 255, 59, 20, 41, GameDataLoader.rightMenuImage);
        GameDataLoader.drawClippedImage(graphics, 205, charType + 15, 276, 59, 20, 41, GameDataLoader.rightMenuImage);
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameConstants.smallPlainFont);
        graphics.setColor(5112322);
        // currentMap must keep 25 + currentMap inside messageTexts.
        graphics.drawString(GameConstants.messageTexts[25 + currentMap], 120, charType + 18, 17);
        // charSpeed rises by 2 per call. Values 2 to 16 (eight calls) slide the banner down 40 px,
        // 18 to 88 hold it, and from 90 it rises 5 px per call. Starting from charType -50, the
        // eighth rising step (charSpeed 104) lands back on -50, which closes the banner and
        // restarts the count.
        charSpeed = (short)(charSpeed + 2);
        if (charSpeed <= 16) {
            charType = (byte)(charType + 5);
            return;
        }
        if (charSpeed <= 106 && charSpeed >= 90) {
            charType = (byte)(charType - 5);
            // The match is exact. An offset that never equals -50 while charSpeed is 90 to 106
            // leaves the banner held where it stopped, with charSpeed still climbing.
            if (charType == -50) {
                menuOpen = false;
                charSpeed = 0;
            }
        }
    }

    /**
     * n selects a fixed layout built from tiles of windowImages[34]; 7 and unknown values draw
     * nothing. A drawing exception is printed and swallowed, so the caller carries on with a
     * partial frame.
     */
    private static void drawUiFrame(Graphics graphics, int n) {
        try {
            int n2;
            switch (n) {
                // Left end, two middle tiles and right end span x 28 to 212, with rows at y 95 and
                // 125.
                case 0: {
                    GameDataLoader.drawClippedImage(graphics, 28, 95, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, 28 + n2 * 46, 95, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 166, 95, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 28, 125, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, 28 + n2 * 46, 125, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 166, 125, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
                    break;
                }
                case 1: {
                    GameDataLoader.drawClippedImage(graphics, 51, 55, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 55, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 55, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 85, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 85, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 85, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
                    break;
                }
                case 2: {
                    GameDataLoader.drawClippedImage(graphics, 51, 78, 0, 0, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 124, 0, 23, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 170, 0, 46, 138, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 3: {
                    // Same pattern at full 46-px height from x 0 to 184, with three rows covering
                    // y 73 to 211.
                    GameDataLoader.drawClippedImage(graphics, 0, 73, 0, 0, 46, 46, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, n2 * 46, 73, 46, 0, 46, 46, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 138, 73, 92, 0, 46, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 0, 119, 0, 23, 46, 46, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, n2 * 46, 119, 46, 23, 46, 46, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 138, 119, 92, 23, 46, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 0, 165, 0, 46, 46, 46, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, n2 * 46, 165, 46, 46, 46, 46, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 138, 165, 92, 46, 46, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 4: {
                    GameDataLoader.drawClippedImage(graphics, 51, 76, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 76, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 76, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 106, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 106, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 106, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
                    break;
                }
                case 5: {
                    // The third slice starts at 130, 20 px into the middle slice, so this frame
                    // ends at y 176 instead of 196.
                    GameDataLoader.drawClippedImage(graphics, 51, 58, 0, 0, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 104, 0, 23, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 130, 0, 46, 138, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 6: {
                    // Same overlap shifted down 10 px, covering y 68 to 186.
                    GameDataLoader.drawClippedImage(graphics, 51, 68, 0, 0, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 114, 0, 23, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 140, 0, 46, 138, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 7: {
                    break;
                }
            }
        }
        catch (Exception exception) {
            new StringBuffer().append("uiFrameDraw : ").append(exception).toString();
            System.out.println(new StringBuffer().append("uiFrameDraw : ").append(exception).toString());
        }
    }

    /**
     * Top and bottom bars (y 24 and 232) are each a 120-px left half plus a right half from the
     * same source region. n 0 or 1 adds animation 4 or 14 at animFrame; other values draw the
     * background only.
     */
    private static final void drawMenuPanel(Graphics graphics, int n) {
        GameDataLoader.drawClippedImage(graphics, 0, 249, 0, 130, 153, 71, GameDataLoader.menuImages[3]);
        for (int i = 0; i < 2; ++i) {
            GameDataLoader.drawClippedImage(graphics, 0, 24 + i * 208, 1, 247, 120, 41, GameDataLoader.menuImages[3]);
            GameDataLoader.drawRegionClipped(graphics, 120, 24 + i * 208, 1, 247, 120, 41, 2, GameDataLoader.menuImages[3]);
        }
        GameDataLoader.drawClippedImage(graphics, 165, 300, 2, 113, 75, 18, GameDataLoader.menuImages[1]);
        GameDataLoader.drawClippedImage(graphics, 181, 302, 124, 95, 44, 15, GameDataLoader.menuImages[1]);
        GameDataLoader.drawClippedImage(graphics, 0, 222, 121, 203, 53, 98, GameDataLoader.menuImages[3]);
        switch (n) {
            case 0: {
                GameDataLoader.drawAnimFrame(graphics, (byte)4, GameCanvas.animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                return;
            }
            case 1: {
                GameDataLoader.drawAnimFrame(graphics, (byte)14, GameCanvas.animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                break;
            }
        }
    }

    private static final void drawPartyPanel(Graphics graphics) {
        // Requires actors[1] to be set and selectedRow to lie inside its equipSlots. slotPosition
        // gives the source corner of a 32-px icon.
        int[] slot = GameCanvas.slotPosition(GameCanvas.actors[1].equipSlots[selectedRow], 2);
        GameDataLoader.drawClippedImage(graphics, 31, 45, slot[0], slot[1], 32, 32, GameDataLoader.proImages[0]);
        for (int i = 0; i < 3; ++i) {
            // Rows sit at y 82, 99 and 116. The selected tile comes from source x 0, the rest from
            // x 48, and only the selected one shows a hint from skillTexts[12..14].
            if (i == cursorCol2) {
                GameDataLoader.drawClippedImage(graphics, 150, 82 + i * 17, 0, 144 + i * 12, 35, 11, GameDataLoader.effectNameImage);
                GameCanvas.drawHint(graphics, GameConstants.skillTexts[cursorCol2 + 12]);
                continue;
            }
            GameDataLoader.drawClippedImage(graphics, 150, 82 + i * 17, 48, 144 + i * 12, 35, 11, GameDataLoader.effectNameImage);
        }
        GameDataLoader.drawNumber(graphics, (long)screen.happiness, 100, 84, 0, 1);
    }

    /**
     * Only entries whose paletteBytes value is 1 or 2 are listed. n counts listed entries, so
     * optionIndex + cursorRow2 is a position in the filtered list, and cursorRow maps it back to
     * the table index.
     */
    private static final void drawTaskList(Graphics graphics) {
        int n = 0;
        int n2 = 0;
        graphics.setFont(GameConstants.smallPlainFont);
        for (int i = 0; i < GameConstants.paletteBytes.length; ++i) {
            if (GameConstants.paletteBytes[i] != 1 && GameConstants.paletteBytes[i] != 2) continue;
            // Set on every pass because the highlighted entry widens the clip to the full screen
            // for its description. The 89x125 box keeps titles in the left column, about six 20-px
            // rows.
            graphics.setClip(28, 67, 89, 125);
            graphics.setColor(7024643);
            if (optionIndex + cursorRow2 == n) {
                cursorRow = i;
                // menuLabels stores pairs: title at 2i and description at 2i+1, so entry 3 uses 6
                // and 7.
                GameCanvas.drawTextStyled(graphics, 0, 13965846, animTimer, 67 + n2 * 20, 1, GameConstants.menuLabels[i << 1]);
                String[] stringArray = GameDataLoader.splitString(GameConstants.menuLabels[(i << 1) + 1]);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(7024643);
                for (int j = 0; j < stringArray.length; ++j) {
                    // Description lines start at the top of the list (y 67) in the right column,
                    // not beside the highlighted row.
                    graphics.drawString(stringArray[j], 124, 67 + j * 20, 20);
                }
            } else {
                graphics.drawString(GameConstants.menuLabels[i << 1], 28, 67 + n2 * 20, 20);
            }
            ++n;
            ++n2;
        }
    }

    private static void drawTaskPrices(Graphics graphics) {
        int n;
        try {
            // Shown for 30 calls; the 31st draws nothing, resets the tick and clears confirmed. An
            // exception before the increment leaves the tick unchanged, so the window stays open
            // for as long as the draw keeps failing.
            if (priceAnimTick < 30) {
                GameCanvas.drawUiFrame(graphics, 2);
                for (int i = 0; i < 4; ++i) {
                    GameDataLoader.drawClippedImage(graphics, 77 + i * 22, 167, 68, 127, 21, 20, GameDataLoader.rightMenuImage);
                }
                graphics.setColor(8388641);
                graphics.setFont(GameConstants.smallPlainFont);
                graphics.setClip(0, 0, 240, 320);
                // Row 0 shows lengthTable[2] and row 1 shows lengthTable[1]; row 2 is a label
                // only.
                for (int i = 0; i < 3; ++i) {
                    graphics.drawString(GameConstants.adTexts[i], 70, 101 + i * 20, 20);
                    if (i == 2) continue;
                    graphics.drawString(new StringBuffer().append(lengthTable[2 - i]).toString(), 117, 101 + i * 20, 20);
                }
                // lengthTable[0] picks a pairCodes row; a negative value shows no icons. Rows hold
                // pairs with the icon id first, so a 6-entry row draws three 16-px icons at x 80,
                // 102 and 124 over the four backing slots.
                if (lengthTable[0] >= 0) {
                    for (n = 0; n < GameConstants.pairCodes[lengthTable[0]].length >> 1; ++n) {
                        int n2 = GameConstants.pairCodes[lengthTable[0]][n << 1];
                        int[] nArray = GameCanvas.slotPosition(n2, 1);
                        GameDataLoader.drawClippedImage(graphics, 80 + n * 22, 169, nArray[0], nArray[1], 16, 16, GameDataLoader.proImages[1]);
                    }
                }
                priceAnimTick = (byte)(priceAnimTick + 1);
            } else {
                priceAnimTick = 0;
                confirmed = false;
            }
        }
        catch (Exception exception) {
            new StringBuffer().append("taskPriceDraw:").append(exception).toString();
            System.out.println(new StringBuffer().append("taskPriceDraw:").append(exception).toString());
        }
    }

    /**
     * x is animTimer; the 198x23 clip at (21,268) keeps the moving hint inside the bottom strip.
     */
    private static final void drawHint(Graphics graphics, String string) {
        graphics.setFont(GameConstants.smallPlainFont);
        graphics.setColor(16711680);
        graphics.setClip(21, 268, 198, 23);
        graphics.drawString(string, animTimer, 270, 20);
    }
}
