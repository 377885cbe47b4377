/*
 * Draws the in-game menu screens: a window frame with a row of tabs and a lower text box, then the
 * content of the selected page inside it. Both methods only read shared static state (tab, cursor,
 * scroll, popup and arrow fields, plus party, inventory and quest arrays) that other code keeps up
 * to date; the only field they write is skillCount. Because drawTabFrame first fills the whole
 * 176x208 area, page content has to be drawn after it or it is painted over. Each method draws
 * nothing unless its check field equals the matching CheckTable.checkValues entry.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

public final class GameCanvas extends Canvas implements DialogueText, Runnable {
    public static byte gameState;
    /**
     * Indexed by hero id, not by menu position; partyOrder converts a tab position into the id
     * used here.
     */
    public static Hero[] heroes;
    /**
     * Set by the skills page from countSkills for the hero being shown, and used as the number of
     * skill rows drawn.
     */
    private static byte skillCount;
    public static Pet pet;
    private static Actor[] actors;
    public static Monster[] monsters;
    public static byte[] eventFlags;
    public static byte stage;
    public static byte[] mapLayer;
    public static byte[] mapObjects;
    public static String message;
    public static byte messageType;
    public static short viewX;
    public static short viewY;
    public static short mapWidth;
    public static short mapHeight;
    /**
     * Added to the right-hand selection arrow's x and subtracted from the left one's, so a change
     * in this value moves the pair of arrows apart or together around the highlighted option.
     */
    private static byte arrowOffset;
    private static short timer;
    /**
     * Row selected inside the open popup; popup rows are 20 pixels apart, so row 2 is highlighted
     * at 71 + 40 = 111.
     */
    private static byte popupCursor;
    /**
     * Does several jobs depending on the page: the highlighted tab in the frame, the highlighted
     * row of the side lists (pages -1 and 6), and the party position whose hero is shown on pages
     * 0, 1 and 3.
     */
    public static byte tabIndex;
    /**
     * Quest ids in display order; quest id q reads its title from questTexts[2q] and its
     * description from questTexts[2q + 1].
     */
    private static byte[] questList;
    /**
     * Read as pairs: the byte at an offset is an item id (-1 for none) and the byte after it is
     * the count shown beside the name.
     */
    public static byte[] inventory;
    /**
     * Holds three bytes per listed entry, so length / 3 is the entry count; only the third byte of
     * each entry is read here, as the offset of that entry's pair in inventory.
     */
    private static byte[] itemList;
    /**
     * 0 means no popup; 1 is the two-option popup on the equipment page, 2 the three-option popup
     * on the items page, and 3 the hero-choice popup on the items page.
     */
    private static byte popupState;
    public static byte[] shopItems;
    /**
     * Index of the first list entry on screen; the highlighted entry is cursor + scrollOffset, so
     * cursor counts rows within the visible window.
     */
    private static byte scrollOffset;
    public static boolean paused;
    public static byte[] saveData;
    public static byte saveSlot;
    /**
     * Maps a party position (a tab index or popup row) to a hero id used to index heroes,
     * heroNames and heroSkills.
     */
    private static final byte[] partyOrder;
    private static byte cursor;
    public static int menuPageCheck = 40571;
    public static int tabFrameCheck = 26447;

    // Draws the window frame with a row of tabs; the selected tab opens into the panel below it.
    private static final void drawTabFrame(Graphics graphics, int tabCount, int tabWidth) {
        // The frame is drawn only when this field matches entry 7; on a mismatch the method
        // returns before touching the screen.
        if (tabFrameCheck != CheckTable.checkValues[7]) {
            return;
        }
        // Covers the whole drawing area first, so this call clears whatever was drawn before the
        // frame.
        fillRect(graphics, 3421236, 0, 0, 176, 208);
        Engine.drawBox(graphics, 4, 26, 167, 132, 0, 6723840, 10079334, 13056, 0);
        fillRect(graphics, 13421772, 8, 30, 160, 125);
        // Lower box whose inner fill starts at y 162; pages draw their wrapped description text
        // into it at y 165.
        Engine.drawBox(graphics, 4, 158, 167, 45, 0, 6723840, 10079334, 13056, 0);
        fillRect(graphics, 13421721, 8, 162, 160, 38);
        Engine.drawImagePart(graphics, 154, 187, 20, 35, 13, 13, Engine.images[3]);
        // Each tab starts at 4 + tab * (tabWidth - 1), so neighbours overlap by one pixel and
        // share a border column; with tabWidth 40, tab 2 starts at x 82.
        for (int tab = 0; tab < tabCount; tab++) {
            // The selected tab is 27 pixels tall against 23 for the others, and its fill at y 26
            // covers the top border of the main box so the tab and panel read as one shape.
            if (tab == tabIndex) {
                Engine.drawBox(graphics, 4 + tab * (tabWidth - 1), 3, tabWidth, 27, 0, 6723840, 10079334, 13056, 0);
                fillRect(graphics, 13421772, 8 + tab * (tabWidth - 1), 7, tabWidth - 7, 19);
                fillRect(graphics, 13421772, 4 + tab * (tabWidth - 1), 26, tabWidth + 1, 5);
                // Tab 0 sits at the panel's left edge, so only a straight run of four 1x5 tiles at
                // x 4 to 7 is needed there; other tabs step diagonally, moving one pixel right and
                // down per step, to join the panel border.
                if (tab == 0) {
                    for (int step = 0; step < 4; step++) {
                        Engine.drawTile(graphics, step + 4, 26, 1, 5, 0, 6723840, 10079334, 13056, step);
                    }
                } else {
                    for (int step = 0; step < 4; step++) {
                        Engine.drawTile(graphics, 4 + tab * (tabWidth - 1) + step, step + 22, 1, 5, 0, 6723840, 10079334, 13056, step);
                        Engine.drawTile(graphics, tab * (tabWidth - 1) + step, step + 26, 4, 1, 0, 6723840, 10079334, 13056, step);
                    }
                }
                // The right-hand corner steps up one pixel per step (y 25 down to 22 and 29 down
                // to 26), with the color arguments given in reverse order compared with the left
                // side.
                for (int step = 0; step < 4; step++) {
                    Engine.drawTile(graphics, tabWidth + 1 + tab * (tabWidth - 1) + step, 25 - step, 1, 5, 13056, 10079334, 6723840, 0, step);
                    Engine.drawTile(graphics, tabWidth + 1 + tab * (tabWidth - 1) + step, 29 - step, 4, 1, 13056, 10079334, 6723840, 0, step);
                }
            } else {
                Engine.drawBox(graphics, 4 + tab * (tabWidth - 1), 3, tabWidth, 23, 0, 6723840, 10079334, 13056, 0);
                fillRect(graphics, 13421721, 8 + tab * (tabWidth - 1), 7, tabWidth - 7, 19);
                fillRect(graphics, 13421721, 4 + tab * (tabWidth - 1), 22, tabWidth + 1, 4);
                // Unselected tabs get a four-tile edge at both sides at y 22, ending at the
                // panel's top border instead of opening into it.
                for (int step = 0; step < 4; step++) {
                    Engine.drawTile(graphics, 4 + tab * (tabWidth - 1) + step, 22, 1, 4, 0, 6723840, 10079334, 13056, step);
                    Engine.drawTile(graphics, tabWidth + 1 + tab * (tabWidth - 1) + step, 22, 1, 4, 13056, 10079334, 6723840, 0, step);
                }
            }
        }
    }

    // Draws the content of one menu page (status, equipment, items, skills, pet, quests, confirm dialog).
    private static final void drawMenuPage(Graphics graphics, int page) {
        // Page content is drawn only when this field matches entry 1 of CheckTable.checkValues.
        if (menuPageCheck != CheckTable.checkValues[1]) {
            return;
        }
        // Holds the item-row text color on page 2, where it is set to one of two colors per row.
        int textColor = 0;
        switch (page) {
            case -1:
            case 6:
                // Pages -1 and 6 share this narrow side box and differ only in which label table
                // they list.
                Engine.drawBox(graphics, 66, 23, 42, 142, 0, 5335315, 10994737, -1, 0);
                fillRect(graphics, 13620624, 69, 26, 37, 137);
                if (page == -1) {
                    // Seven labels 19 pixels apart from y 29, so index 3 is at y 86; the entry
                    // equal to tabIndex is drawn with drawTextLine instead of drawText.
                    for (int index = 0; index < 7; index++) {
                        if (index == tabIndex) {
                            Engine.drawTextLine(graphics, DialogueText.menuLabels[index], 88, 29 + index * 19, 9371722, 16777215, DialogueText.plainFont, 1);
                        } else {
                            drawText(graphics, DialogueText.menuLabels[index], 13056, 88, 29 + index * 19, 17);
                        }
                    }
                    return;
                }
                if (page == 6) {
                    for (int index = 0; index < 7; index++) {
                        if (index == tabIndex) {
                            Engine.drawTextLine(graphics, DialogueText.systemMenuLabels[index], 88, 29 + index * 19, 9371722, 16777215, DialogueText.plainFont, 1);
                        } else {
                            drawText(graphics, DialogueText.systemMenuLabels[index], 13056, 88, 29 + index * 19, 17);
                        }
                    }
                    return;
                }
                break;
            case 0:
                {
                    // Hero names across the top, 55 pixels apart from x 33; the one at tabIndex is
                    // highlighted.
                    for (int index = 0; index < partySize(); index++) {
                        if (index == tabIndex) {
                            Engine.drawTextLine(graphics, DialogueText.heroNames[partyOrder[index]], 33 + index * 55, 7, 9371722, 16777215, DialogueText.plainFont, 1);
                        } else {
                            drawText(graphics, DialogueText.heroNames[partyOrder[index]], 13056, 33 + index * 55, 7, 17);
                        }
                    }
                    byte heroId = partyOrder[tabIndex];
                    // When the hero has not joined, only the name row is drawn and the switch
                    // falls out through the break below.
                    if (heroes[heroId].joined) {
                        drawNumber(graphics, heroes[heroId].level, 9371722, 42, 36, 17);
                        drawText(graphics, "\u7ea7", 13056, 52, 37, 20);
                        Engine.drawValue(graphics, (long) heroes[heroId].exp, 93, 35, 0);
                        Engine.drawImagePart(graphics, 97, 34, 40, 17, 4, 8, Engine.fontImage);
                        Engine.drawValue(graphics, (long) heroes[heroId].getNextExp(), 102, 35, 1);
                        Engine.drawBox(graphics, 68, 43, 63, 8, 2565927, 7500402, 8421504, -1, 1);
                        heroes[heroId].drawExpBar(graphics);
                        // Labels 0 to 4 form the left column and 5 to 9 the right; values are
                        // drawn at x 74 and 148 on the same 19-pixel rows.
                        for (int index = 0; index < 5; index++) {
                            drawText(graphics, DialogueText.statLabels[index], 13056, 16, 56 + index * 19, 20);
                            drawText(graphics, DialogueText.statLabels[index + 5], 13056, 90, 56 + index * 19, 20);
                        }
                        drawNumber(graphics, heroes[heroId].getAttack(), 9371722, 74, 55, 17);
                        drawNumber(graphics, heroes[heroId].getDefense(), 9371722, 74, 74, 17);
                        drawNumber(graphics, heroes[heroId].getHit(), 9371722, 74, 93, 17);
                        drawNumber(graphics, heroes[heroId].getCritical(), 9371722, 74, 112, 17);
                        drawNumber(graphics, heroes[heroId].getLuck(), 9371722, 74, 131, 17);
                        drawNumber(graphics, heroes[heroId].getMagicAttack(), 9371722, 148, 55, 17);
                        drawNumber(graphics, heroes[heroId].getMagicDefense(), 9371722, 148, 74, 17);
                        drawNumber(graphics, heroes[heroId].getDodge(), 9371722, 148, 93, 17);
                        drawNumber(graphics, heroes[heroId].getSpeed(), 9371722, 148, 112, 17);
                        drawNumber(graphics, heroes[heroId].getResist(), 9371722, 148, 131, 17);
                        // Hero ids 0 and 1 take 19-pixel-wide frames at x 0 and 19 of the sheet;
                        // every other id uses the one 23-pixel frame at x 38.
                        if (heroId < 2) {
                            Engine.drawImagePart(graphics, 15, 166, heroId * 19, 0, 19, 23, Engine.images[4]);
                        } else {
                            Engine.drawImagePart(graphics, 13, 166, 38, 0, 23, 23, Engine.images[4]);
                        }
                        Engine.drawImagePart(graphics, 45, 168, 29, 9, 15, 8, Engine.fontImage);
                        Engine.drawValue(graphics, (long) heroes[heroId].hp, 73, 168, 0);
                        Engine.drawImagePart(graphics, 77, 166, 40, 17, 4, 8, Engine.fontImage);
                        Engine.drawValue(graphics, (long) heroes[heroId].getMaxHp(), 82, 168, 1);
                        Engine.drawBox(graphics, 58, 175, 42, 8, 2565927, 7500402, 8421504, -1, 1);
                        heroes[heroId].drawHpBar(graphics, 42, 58, 175, 8);
                        Engine.drawImagePart(graphics, 45, 184, 13, 0, 15, 8, Engine.fontImage);
                        Engine.drawValue(graphics, (long) heroes[heroId].mp, 73, 184, 0);
                        Engine.drawImagePart(graphics, 77, 183, 40, 17, 4, 8, Engine.fontImage);
                        Engine.drawValue(graphics, (long) heroes[heroId].getMaxMp(), 82, 184, 1);
                        Engine.drawBox(graphics, 58, 191, 42, 8, 2565927, 7500402, 8421504, -1, 1);
                        heroes[heroId].drawMpBar(graphics, 42, 58, 191, 8);
                        Engine.drawImagePart(graphics, 107, 168, 13, 9, 15, 8, Engine.fontImage);
                        Engine.drawValue(graphics, (long) heroes[heroId].energy, 132, 168, 0);
                        Engine.drawImagePart(graphics, 136, 166, 40, 17, 4, 8, Engine.fontImage);
                        // The energy maximum is always drawn as 100, unlike HP and MP, whose
                        // maxima come from the hero.
                        Engine.drawValue(graphics, (long) 100, 142, 168, 1);
                        Engine.drawBox(graphics, 123, 175, 31, 8, 2565927, 7500402, 8421504, -1, 1);
                        heroes[heroId].drawEnergyBar(graphics, 31, 123, 175, 8);
                        return;
                    }
                    break;
                }
            case 1:
                {
                    for (int index = 0; index < partySize(); index++) {
                        if (index == tabIndex) {
                            Engine.drawTextLine(graphics, DialogueText.heroNames[partyOrder[index]], 33 + index * 55, 7, 9371722, 16777215, DialogueText.plainFont, 1);
                        } else {
                            drawText(graphics, DialogueText.heroNames[partyOrder[index]], 13056, 33 + index * 55, 7, 17);
                        }
                    }
                    drawScrollBar(graphics, 46, 30, 46, 148);
                    byte heroId = partyOrder[tabIndex];
                    if (heroes[heroId].joined) {
                        // Shows five slots starting at scrollOffset; the slot number is the row
                        // number, used both for the slot name and the equipment index.
                        for (int row = scrollOffset; row < scrollOffset + 5; row++) {
                            if (row == cursor + scrollOffset) {
                                fillRect(graphics, 15593673, 8, 39 + (row - scrollOffset) * 20, 160, 20);
                            }
                            Engine.drawImagePart(graphics, 12, 42 + (row - scrollOffset) * 20, 74, 35, 9, 9, Engine.images[3]);
                            drawText(graphics, DialogueText.equipSlotNames[row], 13056, 23, 38 + (row - scrollOffset) * 20, 20);
                            byte itemId;
                            // An equipment entry of -1 means the slot is empty, and only the slot
                            // name is drawn.
                            if ((itemId = heroes[heroId].equipment[row]) != -1) {
                                // Item data holds 17 values per item and the first is an icon
                                // column: icon c is cut from x 42 + 10c, so item 3 reads
                                // itemData[51].
                                short iconIndex = Engine.itemData[itemId * 17];
                                Engine.drawImagePart(graphics, 12, 34 + (row - scrollOffset) * 20, 42 + iconIndex * 10, 35, 9, 9, Engine.images[3]);
                                // Item texts come in pairs: itemTexts[2 * id] is the name and
                                // itemTexts[2 * id + 1] the description shown in the lower box.
                                drawText(graphics, Engine.itemTexts[itemId << 1], 10027059, 105, 38 + (row - scrollOffset) * 20, 20);
                            }
                        }
                        if (heroes[heroId].equipment[cursor + scrollOffset] != -1) {
                            drawWrappedText(graphics, Engine.itemTexts[(heroes[heroId].equipment[cursor + scrollOffset] << 1) + 1], 8, 165, 160);
                        }
                    }
                    // The two-option popup is drawn over the equipment list; the highlighted
                    // option uses the highlight color and the other the normal color, so the two
                    // branches only swap colors.
                    if (popupState == 1) {
                        Engine.drawBox(graphics, 45, 68, 92, 46, 0, 5335315, 10994737, -1, 0);
                        fillRect(graphics, 13620624, 48, 71, 87, 41);
                        fillRect(graphics, 15593673, 48, 71 + popupCursor * 20, 87, 20);
                        Engine.drawImagePart(graphics, 66 - arrowOffset, 76 + popupCursor * 20, 18, 48, 7, 8, Engine.images[3]);
                        Engine.drawImagePart(graphics, 109 + arrowOffset, 76 + popupCursor * 20, 25, 48, 7, 8, Engine.images[3]);
                        if (popupCursor == 0) {
                            drawText(graphics, "\u5378 \u4e0b", 9371722, 90, 71, 17);
                            drawText(graphics, "\u53d6 \u6d88", 13056, 90, 91, 17);
                            return;
                        }
                        drawText(graphics, "\u5378 \u4e0b", 13056, 90, 71, 17);
                        drawText(graphics, "\u53d6 \u6d88", 9371722, 90, 91, 17);
                        return;
                    }
                    break;
                }
            case 2:
                for (int index = 0; index < 4; index++) {
                    if (index == tabIndex) {
                        Engine.drawTextLine(graphics, DialogueText.itemTabLabels[index], 24 + index * 38, 7, 9371722, 16777215, DialogueText.plainFont, 1);
                    } else {
                        drawText(graphics, DialogueText.itemTabLabels[index], 13056, 24 + index * 38, 7, 17);
                    }
                }
                // When the list is empty, the scroll bar, gold, highlight and rows are all
                // skipped, but an open popup is still drawn below.
                if (itemList.length / 3 > 0) {
                    drawScrollBar(graphics, 46, 30, 46, 133);
                    Engine.drawImagePart(graphics, 52, 139, 0, 39, 18, 16, Engine.images[3]);
                    // Gold is always read from heroes[1], whichever tab is selected.
                    drawNumber(graphics, heroes[1].gold, 9371722, 102, 138, 17);
                    fillRect(graphics, 15593673, 8, 37 + cursor * 18, 160, 18);
                    int visibleRows;
                    // At most five 18-pixel rows are drawn; with 7 entries and scrollOffset 2,
                    // rows 2 to 6 appear.
                    if (itemList.length / 3 >= 5) {
                        visibleRows = 5;
                    } else {
                        visibleRows = itemList.length / 3;
                    }
                    for (int row = scrollOffset; row < scrollOffset + visibleRows; row++) {
                        Engine.drawImagePart(graphics, 12, 40 + (row - scrollOffset) * 18, 74, 35, 9, 9, Engine.images[3]);
                        if (row == cursor + scrollOffset) {
                            // For the highlighted row with an item, the highlight color, the
                            // selected bullet icon and the item's description are drawn; the other
                            // rows get the normal color.
                            if (inventory[itemList[row * 3 + 2]] != -1) {
                                textColor = 9371722;
                                Engine.drawImagePart(graphics, 12, 40 + (row - scrollOffset) * 18, 64, 35, 9, 9, Engine.images[3]);
                                drawWrappedText(graphics, Engine.itemTexts[(inventory[itemList[row * 3 + 2]] << 1) + 1], 8, 165, 160);
                            }
                        } else {
                            textColor = 13056;
                        }
                        // An entry whose item id is -1 shows only its bullet icon, with no name or
                        // count.
                        if (inventory[itemList[row * 3 + 2]] != -1) {
                            drawText(graphics, Engine.itemTexts[inventory[itemList[row * 3 + 2]] << 1], textColor, 28, 36 + (row - scrollOffset) * 18, 20);
                            // The count is the byte right after the item id in inventory.
                            drawNumber(graphics, inventory[itemList[row * 3 + 2] + 1], 10027059, 151, 36 + (row - scrollOffset) * 18, 17);
                        }
                    }
                }
                // The popup box is drawn for any nonzero popupState, but options are drawn only
                // for states 2 and 3.
                if (popupState != 0) {
                    Engine.drawBox(graphics, 45, 66, 92, 70, 0, 5335315, 10994737, -1, 0);
                    fillRect(graphics, 13620624, 48, 69, 87, 65);
                    fillRect(graphics, 15593673, 48, 71 + popupCursor * 20, 87, 20);
                    // Three options 20 pixels apart; the branches differ only in which option uses
                    // the highlight color.
                    if (popupState == 2) {
                        if (popupCursor == 0) {
                            drawText(graphics, "\u4f7f \u7528", 9371722, 90, 71, 17);
                            drawText(graphics, "\u4e22 \u5f03", 13056, 90, 91, 17);
                            drawText(graphics, "\u53d6 \u6d88", 13056, 90, 111, 17);
                        } else if (popupCursor == 1) {
                            drawText(graphics, "\u4f7f \u7528", 13056, 90, 71, 17);
                            drawText(graphics, "\u4e22 \u5f03", 9371722, 90, 91, 17);
                            drawText(graphics, "\u53d6 \u6d88", 13056, 90, 111, 17);
                        } else {
                            drawText(graphics, "\u4f7f \u7528", 13056, 90, 71, 17);
                            drawText(graphics, "\u4e22 \u5f03", 13056, 90, 91, 17);
                            drawText(graphics, "\u53d6 \u6d88", 9371722, 90, 111, 17);
                        }
                        Engine.drawImagePart(graphics, 66 - arrowOffset, 76 + popupCursor * 20, 18, 48, 7, 8, Engine.images[3]);
                        Engine.drawImagePart(graphics, 109 + arrowOffset, 76 + popupCursor * 20, 25, 48, 7, 8, Engine.images[3]);
                        return;
                    }
                    // The hero-choice popup lists party members by name and is drawn only if the
                    // highlighted entry holds an item; its arrows sit wider apart (60 and 115)
                    // than the action popup's.
                    if (popupState == 3) {
                        if (inventory[itemList[(cursor + scrollOffset) * 3 + 2]] != -1) {
                            for (int index = 0; index < partySize(); index++) {
                                int color;
                                if (index == popupCursor) {
                                    color = 9371722;
                                } else {
                                    color = 13056;
                                }
                                drawText(graphics, DialogueText.heroNames[partyOrder[index]], color, 68, 71 + index * 20, 20);
                            }
                        }
                        Engine.drawImagePart(graphics, 60 - arrowOffset, 76 + popupCursor * 20, 18, 48, 7, 8, Engine.images[3]);
                        Engine.drawImagePart(graphics, 115 + arrowOffset, 76 + popupCursor * 20, 25, 48, 7, 8, Engine.images[3]);
                        return;
                    }
                }
                break;
            case 3:
                {
                    for (int index = 0; index < partySize(); index++) {
                        if (index == tabIndex) {
                            Engine.drawTextLine(graphics, DialogueText.heroNames[partyOrder[index]], 33 + index * 55, 7, 9371722, 16777215, DialogueText.plainFont, 1);
                        } else {
                            drawText(graphics, DialogueText.heroNames[partyOrder[index]], 13056, 33 + index * 55, 7, 17);
                        }
                    }
                    byte heroId = partyOrder[tabIndex];
                    // skillCount is recomputed each time this page is drawn; with none, nothing
                    // below the name row is drawn.
                    if (heroes[heroId].joined && (skillCount = countSkills(heroId)) > 0) {
                        // One 20-pixel row per skill with no scrolling, starting at y 30, and
                        // cursor picks the row directly.
                        for (int index = 0; index < skillCount; index++) {
                            Engine.drawImagePart(graphics, 12, 34 + index * 20, 74, 35, 9, 9, Engine.images[3]);
                            int color;
                            if (index == cursor) {
                                color = 9371722;
                                fillRect(graphics, 15593673, 8, 31 + index * 20, 160, 15);
                                Engine.drawImagePart(graphics, 12, 34 + index * 20, 64, 35, 9, 9, Engine.images[3]);
                                // Each hero skill record is 5 bytes: byte 2 indexes descriptions
                                // and skillData, byte 4 indexes names; row 1 reads bytes 5 to 9.
                                drawWrappedText(graphics, DialogueText.skillDescriptions[DialogueText.heroSkills[heroId][index * 5 + 2]], 8, 165, 160);
                            } else {
                                color = 13056;
                            }
                            // The name and MP cost are drawn only when byte 0 of the record equals
                            // 1; other rows show just their bullet.
                            if (DialogueText.heroSkills[heroId][index * 5] == 1) {
                                drawText(graphics, DialogueText.skillNames[DialogueText.heroSkills[heroId][index * 5 + 4]], color, 28, 30 + index * 20, 20);
                                // skillData keeps three values per skill and the third is shown as
                                // the MP cost, so skill 4 reads skillData[14].
                                String mpCost = String.valueOf(Engine.skillData[DialogueText.heroSkills[heroId][index * 5 + 2] * 3 + 2]);
                                drawText(graphics, new StringBuffer("MP -").append(mpCost).toString(), 10027059, 100, 30 + index * 20,
                                        20);
                            }
                        }
                        return;
                    }
                    break;
                }
            case 4:
                Engine.drawTextLine(graphics, "\u5ba0\u7269", 24, 7, 9371722, 16777215, DialogueText.plainFont, 1);
                // The pet page shows its content only when heroes[1].petId is not -1; otherwise
                // only the title is drawn.
                if (heroes[1].petId != -1) {
                    drawText(graphics, "\u5065\u5eb7\u5ea6", 13056, 35, 36, 20);
                    // Pet health is always shown against a fixed maximum of 1000.
                    drawText(graphics, new StringBuffer(String.valueOf(pet.health)).append("/").append(1000).toString(), 9371722,
                            116, 35, 17);
                    // Cursor values 0 to 2 highlight one of the three action rows; any larger
                    // value highlights the bottom option at y 134.
                    if (cursor < 3) {
                        fillRect(graphics, 15593673, 8, 56 + cursor * 20, 160, 20);
                    } else {
                        fillRect(graphics, 15593673, 8, 134, 160, 20);
                    }
                    for (int index = 0; index < 3; index++) {
                        Engine.drawImagePart(graphics, 12, 59 + index * 20, 74, 35, 9, 9, Engine.images[3]);
                        if (index == cursor) {
                            Engine.drawImagePart(graphics, 12, 59 + index * 20, 64, 35, 9, 9, Engine.images[3]);
                            // Pet action descriptions share skillDescriptions with the hero
                            // skills, starting at index 10.
                            drawWrappedText(graphics, DialogueText.skillDescriptions[index + 10], 37, 165, 131);
                        }
                        drawText(graphics, DialogueText.petActionNames[index], 13056, 28, 56 + index * 20, 20);
                        // Every action row shows the same fixed cost text.
                        drawText(graphics, "-10", 9371722, 135, 55 + index * 20, 20);
                        Engine.drawImagePart(graphics, 12, 168, 69, 45, 21, 27, Engine.images[3]);
                    }
                    drawText(graphics, "\u5378 \u4e0b", 9371722, 77, 134, 20);
                    Engine.drawImagePart(graphics, 67 - arrowOffset, 137, 18, 48, 7, 8, Engine.images[3]);
                    Engine.drawImagePart(graphics, 110 + arrowOffset, 137, 25, 48, 7, 8, Engine.images[3]);
                    return;
                }
                break;
            case 5:
                {
                    Engine.drawTextLine(graphics, "\u4efb\u52a1", 23, 7, 9371722, 16777215, DialogueText.plainFont, 1);
                    drawScrollBar(graphics, 46, 30, 46, 148);
                    fillRect(graphics, 15593673, 8, 37 + cursor * 20, 160, 15);
                    int visibleRows;
                    // At most seven quests are shown 20 pixels apart; the highlight bar is drawn
                    // even when the list is empty.
                    if (questList.length > 7) {
                        visibleRows = 7;
                    } else {
                        visibleRows = questList.length;
                    }
                    if (visibleRows > 0) {
                        for (int row = scrollOffset; row < scrollOffset + visibleRows; row++) {
                            Engine.drawImagePart(graphics, 12, 40 + (row - scrollOffset) * 20, 74, 35, 9, 9, Engine.images[3]);
                            int color;
                            if (row == cursor + scrollOffset) {
                                color = 9371722;
                                Engine.drawImagePart(graphics, 12, 40 + (row - scrollOffset) * 20, 64, 35, 9, 9, Engine.images[3]);
                                drawWrappedText(graphics, DialogueText.questTexts[(questList[row] << 1) + 1], 8, 165, 160);
                            } else {
                                color = 13056;
                            }
                            drawText(graphics, DialogueText.questTexts[questList[row] << 1], color, 28, 36 + (row - scrollOffset) * 20, 20);
                        }
                        // With quests listed the method returns here; an empty list falls through
                        // to the break.
                        return;
                    }
                    break;
                }
            case 7:
                {
                    Engine.drawBox(graphics, 30, 68, 122, 52, 0, 5335315, 10994737, -1, 0);
                    fillRect(graphics, 13620624, 33, 71, 117, 47);
                    drawText(graphics, "\u662f\u5426\u56de\u5230\u4e3b\u83dc\u5355", 13056, 91, 77, 17);
                    int yesColor = 0;
                    int noColor = 0;
                    // If cursor is neither 0 nor 1, both choices keep color 0.
                    if (cursor == 0) {
                        yesColor = 9371722;
                        noColor = 13056;
                    } else if (cursor == 1) {
                        yesColor = 13056;
                        noColor = 9371722;
                    }
                    drawText(graphics, "\u662f", yesColor, 65, 98, 20);
                    drawText(graphics, "\u5426", noColor, 104, 98, 20);
                    // The arrow pair moves 40 pixels per cursor step, so with cursor 1 the left
                    // arrow is at 96 - arrowOffset and the right at 120 + arrowOffset.
                    Engine.drawImagePart(graphics, 56 + cursor * 40 - arrowOffset, 102, 18, 48, 7, 8, Engine.images[3]);
                    Engine.drawImagePart(graphics, 80 + cursor * 40 + arrowOffset, 102, 25, 48, 7, 8, Engine.images[3]);
                    break;
                }
            default:
                break;
        }
    }
}
