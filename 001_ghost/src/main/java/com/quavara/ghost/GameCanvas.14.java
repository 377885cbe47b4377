package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every instance and caller shares one copy. Of the fields, drawScreen
 * itself assigns only arrowDirection.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {

    /* fields */
    public static int mode = -1;
    private static GameDataLoader loader = new GameDataLoader();
    /**
     * Three actors, indexed 0..2. Index 2 is checked through active3 before its tab or stats are
     * drawn.
     */
    public static Player2[] actors = new Player2[3];
    public static Pet screen = new Pet();
    public static byte[] flags = {-1, -1};
    public static byte menuState = -1;
    private static Box[] effects2 = new Box[20];
    /**
     * One state per slot, parallel to the rows of grid and the entries of labels2.
     */
    public static byte[] unlocked = new byte[3];
    public static byte phase = 0;
    public static int[][] grid = new int[3][3];
    public static int[] counts2 = new int[3];
    public static String[] labels2 = {"", "", ""};
    public static int currentMap;
    private static byte animFrame;
    private static byte animFrame2;
    public static int mapWidth2;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    private static int costValue;

    private static int cameraTimer;

    private static int cursorY;
    private static int optionIndex;
    public static int selectedRow;
    private static byte cardCount;
    /**
     * Pairs of (item id, count); an id of -1 marks an empty slot.
     */
    public static short[] inventory;
    private static byte animPhase;

    public static byte difficulty = 3;
    private static byte attackMode = -1;
    public static int battleTime;
    public static byte mode2 = 0;

    /**
     * At 0, all arrows are drawn unlit. Any other value lights one arrow for a single paint, after
     * which drawScreen resets it to 0.
     */
    private static byte arrowDirection = 0;
    public static boolean busy = false;

    public static byte[] saveData;

    /* constants */
    private static final short[] cellPositions;

    /**
     * Maps a tab row (selectedRow) to an index into actors.
     */
    private static final byte[] cardTable;

    private static int cursorCol2;
    private static int cursorRow2;
    /**
     * In the equipment screen, 0 moves over the equipment slots and 1 over the inventory page.
     */
    private static byte editState; // -1 when nothing is being edited

    /* methods */
    private static final void drawScreen(Graphics graphics, int screenId) {
        // Paints one menu screen chosen by screenId. Screens -1, 5, 6, 7 and 8 draw over whatever
        // is already on screen. Every other id first clears the full 240x320 frame and paints the
        // shared border, panels and animated ornaments. The idx and sub counters are reused by
        // several cases, so a value they hold is only meaningful inside the loop that set it.
        int idx = 0;
        int sub = 0;
        if (screenId != -1 && screenId != 5 && screenId != 6 && screenId != 7 && screenId != 8) {
            graphics.setColor(0x00070B21);
            // The clip is widened to the full 240x320 screen before the fill, because fillRect
            // only covers the current clip and earlier drawing may have narrowed it.
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            GameDataLoader.drawClippedImage(graphics, 0, 0, 0, 334, 240, 26, GameDataLoader.rightMenuImage);
            GameDataLoader.drawClippedImage(graphics, 6, 193, 0, 361, 230, 127, GameDataLoader.rightMenuImage);
            if (screenId != 7) {
                GameDataLoader.drawClippedImage(graphics, 18, 27, 0, 149, 204, 173, GameDataLoader.rightMenuImage);
            }
            // The two 45x45 ornaments show only on frames where animFrame is a multiple of 7, such
            // as 0, 7 and 14, so they flash rather than stay.
            if (animFrame % 7 == 0) {
                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 19 + idx * 158, 199, 113 + idx * 46, 96, 45, 45, GameDataLoader.rightMenuImage);
                }
            }
            // The two sides are 158 px apart, at x 31 and 189. Animation ids 5 and 6 belong to the
            // left and right side.
            for (idx = 0; idx < 2; idx++) {
                GameDataLoader.drawClippedImage(graphics, 31 + idx * 158, 231, 185, 65, 20, 30, GameDataLoader.rightMenuImage);
                GameDataLoader.drawAnimFrame(graphics, (byte) (idx + 5), animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 0);
            }
            // The left and right borders share the same 48x294 source region. Only the left copy
            // goes through drawRegionClipped with the extra argument 2; the right copy is drawn
            // plain.
            GameDataLoader.drawRegionClipped(graphics, 0, 26, 205, 0, 48, 294, 2, GameDataLoader.rightMenuImage);
            GameDataLoader.drawClippedImage(graphics, 192, 26, 205, 0, 48, 294, GameDataLoader.rightMenuImage);
            GameDataLoader.drawClippedImage(graphics, 187, 300, 236, 232, 53, 20, GameDataLoader.characterImage);
        }

        switch (screenId) {
            case -1:
            case 5: {
                GameDataLoader.drawClippedImage(graphics, 77, 86, 254, 277, 82, 193, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 72, 40, 253, 0, 93, 57, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 65, 134, 255, 59, 20, 41, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 151, 155, 276, 59, 20, 41, GameDataLoader.rightMenuImage);
                int entry;
                int sub2;
                // There are six rows, 26 px apart. The selected row gets a 47x18 backing, and its
                // two 18x18 glyphs come from source x 149 and 167 instead of 113 and 131. Row 2,
                // for example, draws at y 159.
                if (screenId == -1) {
                    for (int idx2 = 0; idx2 < 6; idx2++) {
                        if (idx2 == selectedRow) {
                            GameDataLoader.drawClippedImage(graphics, 95, 106 + idx2 * 26, 94, 126, 47, 18, GameDataLoader.characterImage);
                            for (sub2 = 0; sub2 < 2; sub2++) {
                                GameDataLoader.drawClippedImage(graphics, 98 + sub2 * 22, 107 + idx2 * 26, 149 + sub2 * 18, 146 + idx2 * 18, 18, 18, GameDataLoader.characterImage);
                            }
                        } else {
                            for (sub2 = 0; sub2 < 2; sub2++) {
                                GameDataLoader.drawClippedImage(graphics, 98 + sub2 * 22, 107 + idx2 * 26, 113 + sub2 * 18, 146 + idx2 * 18, 18, 18, GameDataLoader.characterImage);
                            }
                        }
                    }
                    break;
                }
                if (screenId != 5) break;
                // There are seven entries, 22 px apart. The selected one gets a backing drawn 1 px
                // higher and takes its label from source x 140 instead of 93.
                for (entry = 0; entry < 7; entry++) {
                    idx = selectedRow;
                    if (entry == idx) {
                        GameDataLoader.drawClippedImage(graphics, 94, 105 + entry * 22, 94, 126, 47, 18, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 94, 106 + entry * 22, 140, entry * 18, 47, 18, GameDataLoader.characterImage);
                    } else {
                        GameDataLoader.drawClippedImage(graphics, 94, 106 + entry * 22, 93, entry * 18, 47, 18, GameDataLoader.characterImage);
                    }
                }
                break;
            }
            case 0:
                GameDataLoader.drawClippedImage(graphics, 26, 35, 18, 27, 40, 44, GameDataLoader.rightMenuImage);
                for (sub = 0; sub < 2; sub++) {
                    GameDataLoader.drawClippedImage(graphics, 68, 42 + sub * 18, 0 + (sub << 4), 59, 15, 8, GameDataLoader.characterImage);
                    GameDataLoader.drawClippedImage(graphics, 84, 42 + sub * 18, 18, 0, 34, 8, GameDataLoader.rightMenuImage);
                }
                for (sub = 0; sub < 6; sub++) {
                    GameDataLoader.drawClippedImage(graphics, 34, 82 + sub * 14, 24, 116 + sub * 12, 31, 11, GameDataLoader.characterImage);
                }
                for (sub = 0; sub < 3; sub++) {
                    GameDataLoader.drawClippedImage(graphics, 130, 53 + sub * 14, 24, 188 + sub * 12, 31, 11, GameDataLoader.characterImage);
                }
                GameDataLoader.drawClippedImage(graphics, 130, 95, 57, 188, 47, 11, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 29, 167, 0, 49, 22, 9, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 27, 177, 18, 9, 90, 8, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 84, 167, 23, 49, 18, 9, GameDataLoader.characterImage);

                // The highlighted tab is the wider 17x48 piece, and the others use 15x45. Rows 0
                // and 1 draw the third tab only when actors[2].active3 is set, while row 2 always
                // draws it because it is the highlighted one.
                switch (selectedRow) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 6, 31, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 8, 81, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 39, 72, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 8, 32, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 6, 79, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 72, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 84, 72, 36, 11, 35, GameDataLoader.characterImage);
                        break;
                    case 2:
                        for (sub = 0; sub < 2; sub++) {
                            GameDataLoader.drawClippedImage(graphics, 8, 32 + sub * 49, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 6, 128, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 140, 58, 72, 11, 23, GameDataLoader.characterImage);
                        break;
                }

                // cardTable maps the highlighted tab to an actor, so selectedRow must be a valid
                // cardTable index and each entry a valid actors index, 0..2. Stats are drawn only
                // when that actor's active3 is set.
                byte heroIdx = cardTable[selectedRow];
                if (actors[heroIdx].active3) {
                    GameDataLoader.drawClippedImage(graphics, 29, 41, 0, heroIdx * 31, 28, 31, GameDataLoader.headImage);
                    actors[heroIdx].drawHpBar(graphics, 34, 84, 42, 53, 0, 8, GameDataLoader.rightMenuImage);
                    actors[heroIdx].drawMpBar(graphics, 34, 84, 60, 88, 0, 8, GameDataLoader.rightMenuImage);
                    actors[heroIdx].paintExpBar(graphics);

                    for (idx = 0; idx < 6; idx++) {
                        GameDataLoader.drawClippedImage(graphics, 82, 82 + idx * 14, 144, 0, 27, 12, GameDataLoader.rightMenuImage);
                    }
                    for (idx = 0; idx < 4; idx++) {
                        GameDataLoader.drawClippedImage(graphics, 178, 54 + idx * 14, 144, 0, 27, 12, GameDataLoader.rightMenuImage);
                    }

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].hp, 86, 51, 0, 0);
                    // A 5x8 glyph from numImage separates the current value from its cap, and the
                    // cap starts 5 px further right.
                    GameDataLoader.drawClippedImage(graphics, 91, 51, 61, 0, 5, 8, GameDataLoader.numImage);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getHpCap(), 96, 51, 1, 0);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].mp, 86, 69, 0, 0);
                    GameDataLoader.drawClippedImage(graphics, 91, 69, 61, 0, 5, 8, GameDataLoader.numImage);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMpCap(), 96, 69, 1, 0);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMaxHp(), 98, 84, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getStrength(), 98, 98, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getAgility(), 98, 112, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getVitality(), 98, 126, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getAttack(), 98, 140, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getDefense(), 98, 154, 0, 1);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMagicAttack(), 194, 56, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMagicDefense(), 194, 70, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getEvasion(), 194, 84, 0, 1);
                    // This value is drawn 6 px left of the column above to leave room for the 7x8
                    // glyph placed right after it.
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getCritChance(), 188, 98, 0, 1);
                    GameDataLoader.drawClippedImage(graphics, 194, 98, 60, 9, 7, 8, GameDataLoader.numImage);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].level, 103, 168, 1, 2);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].exp, 64, 186, 0, 0);
                    GameDataLoader.drawClippedImage(graphics, 70, 186, 61, 0, 5, 8, GameDataLoader.numImage);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getExpToNext(), 75, 186, 1, 0);
                }
                break;
            case 1: {
                // cellPositions holds (x, y) pairs. Entries 0..15 are the corners of the eight
                // 21x21 equipment cells, and entries 16..31 are the matching badge corners, so the
                // table needs at least 32 shorts.
                for (idx = 0; idx < 8; idx++) {
                    GameDataLoader.drawClippedImage(graphics, cellPositions[idx << 1], cellPositions[(idx << 1) + 1], 0, 127, 21, 21, GameDataLoader.rightMenuImage);
                }
                GameDataLoader.drawClippedImage(graphics, 30, 112, 233, 470, 80, 75, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 129, 38, 205, 295, 38, 38, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 126, 101, 0, 104, 21, 22, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 189, 101, 22, 104, 22, 22, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 126, 163, 89, 104, 22, 22, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 189, 163, 22, 127, 22, 22, GameDataLoader.rightMenuImage);

                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 101, 45, 104, 21, 22, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 126, 123 + idx * 20, 67, 104, 21, 20, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 163, 0, 127, 21, 22, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 189, 123 + idx * 20, 45, 127, 22, 20, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 123, 68, 127, 21, 20, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 143, 68, 127, 21, 20, GameDataLoader.rightMenuImage);
                }

                switch (selectedRow) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 6, 31, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 8, 81, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 39, 72, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 53, 61, 58, 108, 35, 11, GameDataLoader.characterImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 8, 32, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 6, 79, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 84, 72, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 53, 61, 58, 134, 35, 11, GameDataLoader.characterImage);
                        break;
                    case 2:
                        for (sub = 0; sub < 2; sub++) {
                            GameDataLoader.drawClippedImage(graphics, 8, 32 + sub * 49, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 6, 128, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 140, 72, 71, 11, 23, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 59, 61, 58, 160, 23, 11, GameDataLoader.characterImage);
                        break;
                }
                // The 202x29 strip at the bottom of the screen is shown only while an edit state
                // is active.
                if (editState != -1) {
                    GameDataLoader.drawClippedImage(graphics, 19, 267, 0, 506, 202, 29, GameDataLoader.rightMenuImage);
                }
                Graphics gfx = graphics;
                byte itemId = 0;
                try {
                    // Inventory is a flat list of (id, count) short pairs, with id -1 for an empty
                    // slot. One visible page is 16 slots, or 32 shorts, and cursorRow2 scrolls it
                    // by rows of four slots, eight shorts each. The array must hold at least
                    // (cursorRow2 << 3) + 32 entries, or the catch below ends the item drawing for
                    // this frame.
                    for (idx = cursorRow2 << 3; idx < (cursorRow2 << 3) + 32; idx += 2) {
                        if (inventory[idx] != -1) {
                            // Slot n = idx >> 1 sits in column n % 4 and in row (n - 4 *
                            // cursorRow2) / 4 of the page; the right shift binds after the
                            // subtraction. With cursorRow2 = 1 and idx = 18, slot 9 lands in
                            // column 1, row 1, and is drawn at (150, 125).
                            int col = (idx >> 1) % 4 * 21;
                            int row = ((idx >> 1) - (cursorRow2 << 2) >> 2) * 20;
                            int[] rect = slotPosition(inventory[idx], 1);
                            GameDataLoader.drawClippedImage(gfx, col + 129, row + 105, rect[0], rect[1], 16, 16,
                                    GameDataLoader.proImages[1]);
                        }
                    }
                    // In edit state 1, cursorCol2 runs over the 16 visible cells (column
                    // cursorCol2 % 4, row cursorCol2 >> 2), so this is the short index of the
                    // selected slot's id. With cursorRow2 = 2 and cursorCol2 = 5, idx is 26, which
                    // is slot 13.
                    idx = (cursorRow2 << 3) + (cursorCol2 << 1);
                    // Only edit state 1 shows the 32x32 preview, stack count and hint for the
                    // inventory slot under the cursor. An empty slot shows nothing.
                    if (inventory[idx] != -1 && editState == 1) {
                        int[] rect = slotPosition(inventory[idx], 0);
                        GameDataLoader.drawClippedImage(gfx, 132, 41, rect[0], rect[1], 32, 32,
                                GameDataLoader.proImages[0]);
                        GameDataLoader.drawNumber(gfx, inventory[idx + 1], 180, 65, 1, 1);
                        // needStrings keeps two strings per item, and the hint is the second of
                        // the pair.
                        drawHint(gfx, GameDataLoader.needStrings[(inventory[idx] << 1) + 1]);
                        GameDataLoader.drawClippedImage(gfx, 170, 65, 60, 19, 7, 7, GameDataLoader.numImage);
                    }
                    // Each actor has eight equipment slots, with -1 marking an empty one. itemId
                    // keeps the last value read so the catch can report it.
                    for (sub = 0; sub < 8; sub++) {
                        if ((itemId = actors[cardTable[selectedRow]].equipment[sub]) != -1) {
                            // needShorts keeps 17 shorts per item, and the first is its kind.
                            // Kinds 0, 1 and 2 each get their own 9x9 badge; any other kind gets
                            // none.
                            short kind = GameDataLoader.needShorts[itemId * 17];
                            int[] rect = slotPosition(itemId, 1);
                            GameDataLoader.drawClippedImage(gfx, cellPositions[sub << 1] + 3,
                                    cellPositions[(sub << 1) + 1] + 2, rect[0], rect[1], 16, 16,
                                    GameDataLoader.proImages[1]);
                            switch (kind) {
                                case 0:
                                    // The shift binds after the addition, so this reads the pair
                                    // at (sub + 8) * 2, which is the badge corner for equipment
                                    // cell sub. For sub = 3 that is entries 22 and 23.
                                    GameDataLoader.drawClippedImage(gfx, cellPositions[sub + 8 << 1],
                                            cellPositions[(sub + 8 << 1) + 1], 123, 0, 9, 9,
                                            GameDataLoader.rightMenuImage);
                                    break;
                                case 1:
                                    GameDataLoader.drawClippedImage(gfx, cellPositions[sub + 8 << 1],
                                            cellPositions[(sub + 8 << 1) + 1], 109, 10, 9, 9,
                                            GameDataLoader.rightMenuImage);
                                    break;
                                case 2:
                                    GameDataLoader.drawClippedImage(gfx, cellPositions[sub + 8 << 1],
                                            cellPositions[(sub + 8 << 1) + 1], 119, 10, 9, 9,
                                            GameDataLoader.rightMenuImage);
                                    break;
                            }
                        }
                    }
                    // In edit state 0, cursorCol2 is an equipment slot 0..7, and the preview comes
                    // from that slot instead.
                    if (editState == 0 && (itemId = actors[cardTable[selectedRow]].equipment[cursorCol2]) != -1) {
                        drawHint(gfx, GameDataLoader.needStrings[(itemId << 1) + 1]);
                        int[] rect = slotPosition(itemId, 0);
                        GameDataLoader.drawClippedImage(gfx, 132, 41, rect[0], rect[1], 32, 32,
                                GameDataLoader.proImages[0]);
                    }
                } catch (Exception ex) {
                    System.out.println(
                            new StringBuffer("goodsDraw: ").append(ex).append(" ").append(itemId).append(" ").append(cursorCol2).toString());
                }
                GameDataLoader.drawClippedImage(graphics, 131, 78, 258, 162, 20, 17, GameDataLoader.rightMenuImage);
                // actors[1].timer2 is drawn whichever tab is selected.
                GameDataLoader.drawNumber(graphics, actors[1].timer2, 152, 86, 1, 1);
                // Values 1 and 2 draw the lit variant (source x 84) of the upper or lower arrow
                // strip, then reset to 0. A lit arrow therefore lasts a single paint and must be
                // set again to show again.
                switch (arrowDirection) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 127, 95, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 127, 185, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 127, 95, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 127, 185, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 2:
                        GameDataLoader.drawClippedImage(graphics, 127, 95, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 127, 185, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                }
                // The cursor sprite advances one 20 px frame every four steps of animFrame2:
                // values 0..3 use source x 109, and 4..7 use 129.
                switch (editState) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, cellPositions[cursorCol2 << 1] + 1,
                                cellPositions[(cursorCol2 << 1) + 1], 109 + (animFrame2 >> 2) * 20, 23, 20, 20,
                                GameDataLoader.rightMenuImage);
                        // Edit state 0 marks both the equipment cell and its badge spot. The 13x13
                        // marker sits 2 px up and left of the badge corner.
                        GameDataLoader.drawClippedImage(graphics, cellPositions[(cursorCol2 << 1) + 16] - 2,
                                cellPositions[(cursorCol2 << 1) + 17] - 2, 129, 10, 13, 13,
                                GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        // Edit state 1 puts the cursor on the inventory page, 2 px up and left of
                        // the icon origin at (129, 105), so the 20x20 frame surrounds the 16x16
                        // icon.
                        GameDataLoader.drawClippedImage(graphics, 127 + cursorCol2 % 4 * 21,
                                103 + (cursorCol2 >> 2) * 20, 109 + (animFrame2 >> 2) * 20, 23, 20, 20,
                                GameDataLoader.rightMenuImage);
                        break;
                }
                break;
            }
            case 2: {
                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 46 + idx * 34, 41, 72 + idx * 18, 224, 17, 17, GameDataLoader.characterImage);
                    GameDataLoader.drawClippedImage(graphics, 142 + idx * 34, 41, 72 + idx * 18, 242, 17, 17, GameDataLoader.characterImage);
                }
                GameDataLoader.drawClippedImage(graphics, 24, 61, 0, 503, 192, 2, GameDataLoader.rightMenuImage);
                if (editState != -1) {
                    GameDataLoader.drawClippedImage(graphics, 19, 267, 0, 506, 202, 29, GameDataLoader.rightMenuImage);
                }
                // This screen has four arrows. Values 1 and 2 light the left column's upper and
                // lower strips, and 3 and 4 light the right column's. Each lit state is cleared
                // after one paint.
                switch (arrowDirection) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 2:
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 3:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 4:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                }
                // The tab order differs from the actors order: row 0 lists actors[1], row 1 lists
                // actors[0], and row 2 lists actors[2]. Their names come from effectNameImage in
                // 12 px rows starting at y 0, 60 and 108. The right-column entries for the first
                // two are at y 48 and 96.
                switch (selectedRow) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 6, 31, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 8, 81, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 39, 72, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        switch (editState) {
                            case -1:
                                for (sub = 0; sub < countReady(actors[1].slots); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                // The right column holds a single entry, drawn only when
                                // countOwned is nonzero.
                                if (countOwned(actors[1].slots) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 48, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 0:
                                for (sub = 0; sub < countReady(actors[1].slots); sub++) {
                                    if (sub == cursorCol2) {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 0,
                                                0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                        // skillTexts is laid out per actor. Entries 0..3 serve the
                                        // left column of actors[1] and entry 4 its right entry.
                                        // Actors[0] starts at 5, with 8 as its right entry, and
                                        // actors[2] starts at 9. A row of actors[0] at cursorCol2
                                        // 3 would read entry 8, the same text as that actor's
                                        // right entry.
                                        drawHint(graphics, GameConstants.skillTexts[cursorCol2]);
                                    } else {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                                0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                    }
                                }
                                if (countOwned(actors[1].slots) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 48, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 1:
                                for (sub = 0; sub < countReady(actors[1].slots); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                if (countOwned(actors[1].slots) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78 + cursorCol2 * 17,
                                            0, 48, 47, 11, GameDataLoader.effectNameImage);
                                    drawHint(graphics, GameConstants.skillTexts[4]);
                                }
                                break;
                        }
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 8, 32, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 6, 79, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 84, 72, 36, 11, 35, GameDataLoader.characterImage);
                        switch (editState) {
                            case -1:
                                for (sub = 0; sub < countReady(actors[0].slots); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                if (countOwned(actors[0].slots) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 96, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 0:
                                for (sub = 0; sub < countReady(actors[0].slots); sub++) {
                                    if (sub == cursorCol2) {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 0,
                                                60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                        drawHint(graphics, GameConstants.skillTexts[cursorCol2 + 5]);
                                    } else {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                                60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                    }
                                }
                                if (countOwned(actors[0].slots) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 96, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 1:
                                for (sub = 0; sub < countReady(actors[0].slots); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                if (countOwned(actors[0].slots) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78 + cursorCol2 * 17,
                                            0, 96, 47, 11, GameDataLoader.effectNameImage);
                                    drawHint(graphics, GameConstants.skillTexts[8]);
                                }
                                break;
                        }
                        break;
                    case 2:
                        for (sub = 0; sub < 2; sub++) {
                            GameDataLoader.drawClippedImage(graphics, 8, 32 + sub * 49, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 6, 128, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 140, 72, 71, 11, 23, GameDataLoader.characterImage);
                        switch (editState) {
                            case -1:
                                for (sub = 0; sub < countReady(actors[2].slots); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            108 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                break;
                            case 0:
                                for (sub = 0; sub < countReady(actors[2].slots); sub++) {
                                    if (sub == cursorCol2) {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 0,
                                                108 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                        drawHint(graphics, GameConstants.skillTexts[cursorCol2 + 9]);
                                    } else {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                                108 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
            }
            case 3:
                GameDataLoader.drawClippedImage(graphics, 26, 35, 18, 27, 40, 44, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 78, 82, 144, 0, 4, 12, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 105, 82, 167, 0, 4, 12, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 32, 83, 57, 200, 47, 11, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 104, 230, 19, 74, 26, 26, GameDataLoader.rightMenuImage);
                // Slot 0 of actors[1].equipSlots is shown in the 26x26 frame, inset 2 px, whatever
                // row is selected.
                if (actors[1].equipSlots[0] != -1) {
                    int[] rect = slotPosition(actors[1].equipSlots[0], 1);
                    GameDataLoader.drawClippedImage(graphics, 106, 232, rect[0], rect[1], 16, 16, GameDataLoader.proImages[1]);
                }
                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 142 + idx * 34, 41, 72 + idx * 18, 224, 17, 17, GameDataLoader.characterImage);
                }
                GameDataLoader.drawClippedImage(graphics, 120, 61, 0, 503, 96, 2, GameDataLoader.rightMenuImage);

                switch (arrowDirection) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 126, 68, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 177, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 126, 68, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 177, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 2:
                        GameDataLoader.drawClippedImage(graphics, 126, 68, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 177, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                }
                switch (editState) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 19, 267, 0, 506, 202, 29, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        // Here cameraTimer and cursorY give the popup's top-left corner. Its two
                        // options sit 20 px apart; the highlighted one takes its label from source
                        // x 212 and the other from 188.
                        drawGoodsUseFrame(graphics, cameraTimer, cursorY, 2);
                        if (optionIndex == 0) {
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 8, 212, 228, 23, 11, GameDataLoader.characterImage);
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 28, 188, 216, 23, 11, GameDataLoader.characterImage);
                        } else {
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 8, 188, 228, 23, 11, GameDataLoader.characterImage);
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 28, 212, 216, 23, 11, GameDataLoader.characterImage);
                        }
                        break;
                }
                // Here selectedRow also indexes actors[1].equipSlots, so it must stay within that
                // array. The panel is drawn only for a filled slot.
                if (actors[1].equipSlots[selectedRow] != -1) {
                    drawPartyPanel(graphics);
                }
                break;
            case 4:
                GameDataLoader.drawClippedImage(graphics, 34, 41, 0, 224, 71, 17, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 133, 41, 0, 242, 71, 17, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 24, 61, 0, 503, 192, 2, GameDataLoader.rightMenuImage);

                if (cardCount != 0) {
                    drawTaskList(graphics);
                }
                break;
            case 6:
                GameDataLoader.drawClippedImage(graphics, 49, 80, 0, 267, 142, 16, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 74, 170, 236, 192, 20, 19, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 145, 170, 236, 212, 19, 19, GameDataLoader.characterImage);
                // There are two choices, 70 px apart, with cursorCol2 0 or 1. The cursor frame
                // steps 35 px every nine steps of animFrame, so values 0..8 use source x 59 and
                // 9..17 use 94.
                GameDataLoader.drawClippedImage(graphics, 67 + cursorCol2 * 70, 165, 59 + animFrame / 9 * 35, 44,
                        34, 29, GameDataLoader.rightMenuImage);
                break;
            case 7:
            case 8: {
                // Screens 7 and 8 share the slot layout and differ only in the 70x26 title taken
                // from menuImages[1].
                switch (screenId) {
                    case 7:
                        GameDataLoader.drawClippedImage(graphics, 86, 13, 0, 159, 70, 26, GameDataLoader.menuImages[1]);
                        break;
                    case 8:
                        GameDataLoader.drawClippedImage(graphics, 86, 13, 0, 132, 70, 26, GameDataLoader.menuImages[1]);
                        break;
                }
                // There are three slot panels, 51 px apart. Each is a 12 px left cap at x 20, then
                // eleven 16 px middle tiles filling x 32..207 (32 + 11 * 16 = 208), then the same
                // cap at x 208 through drawRegionClipped with argument 2.
                for (idx = 0; idx < 3; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 20, 62 + idx * 51, 258, 198, 12, 50,
                            GameDataLoader.rightMenuImage);
                    GameDataLoader.drawRegionClipped(graphics, 208, 62 + idx * 51, 258, 198, 12, 50, 2,
                            GameDataLoader.rightMenuImage);
                    for (sub = 0; sub < 11; sub++) {
                        GameDataLoader.drawClippedImage(graphics, 32 + (sub << 4), 62 + idx * 51, 272, 198, 16, 50,
                                GameDataLoader.rightMenuImage);
                    }
                }
                // phase picks the highlighted panel and must be 0..2 to land on one. The frame's
                // top and bottom lines sit 40 px apart, at 66 and 106 plus phase * 51.
                GameDataLoader.drawClippedImage(graphics, 24, 66 + phase * 51, 291, 198, 8, 42,
                        GameDataLoader.rightMenuImage);
                GameDataLoader.drawRegionClipped(graphics, 208, 66 + phase * 51, 291, 198, 8, 42, 2,
                        GameDataLoader.rightMenuImage);
                for (idx = 0; idx < 11; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 32 + (idx << 4), 66 + phase * 51, 289, 244,
                            16, 2, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 32 + (idx << 4), 106 + phase * 51, 289, 244,
                            16, 2, GameDataLoader.rightMenuImage);
                }
                GameDataLoader.drawAnimFrame(graphics, (byte) 4, animFrame, loader.sheetShorts,
                        GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                // The font and full-screen clip are set again before the text, because drawString
                // is clipped too and the image calls above may have left a narrower clip.
                graphics.setFont(GameConstants.smallPlainFont);
                graphics.setClip(0, 0, 240, 320);

                // unlocked, labels2 and grid are parallel, one entry per slot. State 0 draws a
                // centered placeholder string (anchor 17, HCENTER | TOP). State 1 draws the label
                // and the three grid numbers joined by " : " (anchor 20, LEFT | TOP). Any other
                // value leaves the slot blank.
                for (int idx2 = 0; idx2 < unlocked.length; idx2++) {
                    if (unlocked[idx2] == 0) {
                        graphics.setColor(0);
                        graphics.drawString("\u6682 \u65e0 \u8bb0 \u5f55", 120, 80 + idx2 * 50, 17);
                    } else if (unlocked[idx2] == 1) {
                        graphics.setColor(0xfff333);
                        graphics.drawString(labels2[idx2], 35, 70 + idx2 * 50, 20);
                        graphics.drawString(
                                new StringBuffer("\u6e38\u620f\u65f6\u95f4  ").append(grid[idx2][0]).append(" : ").append(grid[idx2][1]).append(" : ").append(grid[idx2][2]).toString(),
                                35,
                                88 + idx2 * 50,
                                20);
                    }
                }
                break;
            }
        }
    }

}
