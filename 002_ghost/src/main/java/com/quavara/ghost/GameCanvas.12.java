/*
 * Draws the game's menu pages, item lists, party status bar, tab strip and the two depth-sorted
 * sprite layers onto a 176x208 canvas. All state sits in static fields that the rest of the game
 * sets, such as cursor rows, scroll offsets, list windows and the hero, enemy, trap and effect
 * arrays; these methods only read it and issue Graphics calls. The two sprite painters share one
 * queue: they gather visible objects into three parallel per-instance arrays, bubble-sort them by
 * posY and then dispatch each slot by its kind code. Each draw method first compares one checkKey
 * field with the matching CheckTable.keys entry and returns without drawing when they differ.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

/**
 * Takes part in the display as an MIDP Canvas and also implements Runnable and DialogueText, so
 * DialogueText constants such as helpTexts and shopItemIds are used without a prefix.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable {

    private static byte screenState;
    private static byte menuMode;
    public static byte gameMode;
    private static byte aimState;
    private static byte actionType2;
    private static byte actionStep;
    /**
     * Typed as GameLoader although named for audio; the drawing code here calls GameLoader only
     * through its static members.
     */
    private static GameLoader audioPlayer;
    public static Player[] heroes;
    private static byte itemCount;
    public static Pet currentScene;
    private static Npc[] buttons;
    private static Enemy[] enemies;
    public static Enemy[] enemies2;
    /**
     * Holds traps despite its name: paintSprites treats each element as a trap, with its count
     * taken from GameLoader.trapData.length / 7.
     */
    private static Hero[] pickups;
    public static byte phase;
    private static Box[] effectSlots;
    public static byte frameCount;
    public static byte[] tileMap;
    public static byte[] tileFlags;
    public static String statusText;
    private static boolean paused;
    private static byte menuIndex;
    public static byte currentLevel;
    private static byte arrowOffset;
    private static byte animStep;
    public static short cameraX2;
    public static short cameraY2;
    private static byte cursorFrame;
    private static byte actionType;
    public static byte selectedIndex;
    private static byte bankA;
    private static byte bankB;
    private static byte bankC;
    private static byte bagOpen;
    private static byte bagPage;
    private static byte buyCount;
    /**
     * Packed in triples per bag row: byte 0 is the item id and byte 1 is the count shown in the
     * quantity popup. The third byte is not read here.
     */
    private static byte[] bagItems;
    private static byte introStep2;
    public static boolean paused2;
    public static byte[] mapTiles;
    public static final byte[] spawnOffsets;
    /**
     * slotTypes, drawIndices and drawDepths are parallel arrays: slot i holds an object's kind
     * code, its index in that kind's array and its sort depth. Every swap in the sorts moves all
     * three together, so they never fall out of step.
     */
    private byte[] slotTypes = new byte[110];
    private byte[] drawIndices = new byte[110];
    private short[] drawDepths = new short[110];
    /**
     * drawCount is the fill cursor while collecting and the shrinking pass bound while sorting.
     * drawTotal keeps the real count for the paint loop because the sort counts drawCount down to
     * zero.
     */
    private static byte drawCount;
    private static byte drawTotal;
    public static String message;
    private static byte cursorRow;
    private static boolean paletteDirty;
    /**
     * Each checkKey value is compared with the CheckTable.keys entry of the same number at the top
     * of a draw method, and the method draws nothing when they differ.
     */
    public static int checkKey1 = 40571;
    public static int checkKey2 = 26282;
    public static int checkKey3 = 47289;
    public static int checkKey4 = 14033;
    public static int checkKey6 = 46015;

    /**
     * Draws one options page chosen by page: 1 and 5 share a slot panel and differ only in title,
     * 2 is the vibration setting, 3 and 4 are scrolling text pages and 6 is a two-choice confirm
     * box. Any other value draws only nothing.
     */
    private static final void drawMenuPage(Graphics g, int page) {
        // integrity check against the shared key table
        if (checkKey4 != CheckTable.keys[4]) {
            return;
        }
        switch (page) {
            case 1:
            case 5:
                if (page == 1) {
                    drawLabel(g, "\u8bfb \u6a94", 13396070, 35, 8, 17);
                } else if (page == 5) {
                    drawLabel(g, "\u5b58 \u6a94", 13396070, 35, 8, 17);
                }

                GameLoader.drawPanel(g, 9, 26, 160, 51, 10027031, 13396070, 1837841, -1, 0);
                GameLoader.drawPanel(g, 12, 29, 154, 45, 2164763, -1, -1, -1, 1);
                g.setColor(16776960);
                // The clip is reset to the full 176x208 screen before each drawing group, because
                // drawLabel and drawPanel may leave a narrower clip behind.
                g.setClip(0, 0, 176, 208);
                g.drawRect(11, 28, 156, 47);
                g.setFont(plainFont);
                g.setClip(0, 0, 176, 208);
                // frameCount picks what the slot shows: 0 draws a single fixed centred string, 1
                // draws statusText and the three bytes tileMap[0..2] joined by " : ". Any other
                // value leaves the panel empty.
                if (frameCount == 0) {
                    g.setColor(16777215);
                    g.drawString("\u6682 \u65e0 \u8bb0 \u5f55", 88, 45, 17);
                } else if (frameCount == 1) {
                    g.setColor(16773939);
                    g.drawString(statusText, 15, 32, 20);
                    g.drawString(new StringBuffer("\u6e38\u620f\u65f6\u95f4  ").append(tileMap[0]).append(" : ")
                            .append(tileMap[1]).append(" : ").append(tileMap[2]).toString(), 15, 53, 20);
                }
                break;
            case 2:
                drawLabel(g, "\u8bbe \u7f6e", 13396070, 35, 8, 17);
                int onColor = 16777215;
                int offColor = 3368703;
                g.setClip(0, 0, 176, 208);
                // Only the text and its colour change with GameLoader.vibrationOn; toggling the
                // setting is done by other code.
                if (GameLoader.vibrationOn) {
                    g.setColor(onColor);
                    g.drawString("\u632f\u52a8\uff1a\u5f00", 88, 100, 17);
                } else {
                    g.setColor(offColor);
                    g.drawString("\u632f\u52a8\uff1a\u5173", 88, 100, 17);
                }
                break;
            case 3:
                drawLabel(g, "\u5e2e \u52a9", 13396070, 35, 8, 17);
                g.setColor(9803);
                g.setClip(0, 0, 176, 208);
                g.fillRect(163, 35, 1, 138);
                // The scroll thumb moves 11/4 px per line of introStep2 along the 138 px track at
                // x 163. At introStep2 = 4 it sits at 35 + 44/4 = 46.
                GameLoader.drawPanel(g, 159, 35 + (introStep2 * 11) / 4, 9, 6, 728082, 39262, 6737078, -1, 1);
                g.setColor(10263708);
                // Clipped to 10..166 x 30..180 so the eight 18 px rows cannot spill over the title
                // or the screen edge.
                g.setClip(10, 30, 156, 150);

                for (int line = introStep2; line < introStep2 + 8; ++line) {
                    // The listed line numbers are styled as headings, either bold or plain in the
                    // darker colour; every other line uses the plain body style.
                    if (line == 0 || line == 26) {
                        g.setFont(boldFont);
                        g.setColor(5592405);
                    } else if (line == 27 || line == 33 || line == 36 || line == 39 || line == 43 || line == 49) {
                        g.setFont(plainFont);
                        g.setColor(5592405);
                    } else {
                        g.setFont(plainFont);
                        g.setColor(10263708);
                    }

                    g.drawString(helpTexts[0][line], 88, 32 + (line - introStep2) * 18, 17);
                }
                break;
            case 4:
                drawLabel(g, "\u5173 \u4e8e", 13396070, 35, 8, 17);
                g.setColor(9803);
                g.setClip(0, 0, 176, 208);
                g.fillRect(163, 45, 1, 106);
                // Moves 2 px per step of introStep2 on the 106 px track, so introStep2 = 3 puts
                // the thumb at y 51.
                GameLoader.drawPanel(g, 159, 45 + (introStep2 << 1), 9, 6, 728082, 39262, 6737078, -1, 1);
                g.setColor(10263708);
                g.setClip(0, 30, 176, 150);

                // Shows seven lines of helpTexts[1] from introStep2, 21 px apart, so the last row
                // is at 32 + 6*21 = 158. The hard-coded heading lines go up to 55, so the array
                // must reach past introStep2 + 6.
                for (int line = introStep2; line < introStep2 + 7; ++line) {
                    if (line == 2 || line == 4 || line == 18 || line == 20 || line == 23 || line == 25 || line == 27
                            || line == 29 || line == 32 || line == 35 || line == 40 || line == 44 || line == 47
                            || line == 50) {
                        g.setFont(boldFont);
                        g.setColor(5592405);
                    } else if (line == 17 || line == 55) {
                        g.setFont(boldFont);
                        g.setColor(10263708);
                    } else {
                        g.setFont(plainFont);
                        g.setColor(10263708);
                    }

                    g.drawString(helpTexts[1][line], 88, 32 + (line - introStep2) * 21, 17);
                }
                break;
            case 6:
                GameLoader.drawPanel(g, 41, 69, 93, 45, 0, 10027031, 13396070, 5452108, 1);
                drawLabel(g, "\u662f\u5426\u8986\u76d6", 8303961, 87, 76, 17);
                int yesColor = 0;
                int noColor = 0;
                // cursorRow 0 brightens the first choice and 1 the second. Any other value leaves
                // both colours at 0.
                if (cursorRow == 0) {
                    yesColor = 16777215;
                    noColor = 8303961;
                } else if (cursorRow == 1) {
                    yesColor = 8303961;
                    noColor = 16777215;
                }

                drawLabel(g, "\u662f", yesColor, 60, 93, 20);
                drawLabel(g, "\u5426", noColor, 102, 93, 20);
                // The two arrows bracket the chosen label and move 42 px per row, the same gap as
                // the labels at x 60 and 102. arrowOffset pushes them apart: with cursorRow 1 and
                // arrowOffset 2 they land at x 91 and 119.
                GameLoader.drawRegion(g, 51 + cursorRow * 42 - arrowOffset, 95, 18, 48, 7, 8, GameLoader.menuImages[3]);
                GameLoader.drawRegion(g, 75 + cursorRow * 42 + arrowOffset, 95, 25, 48, 7, 8, GameLoader.menuImages[3]);
                break;
            default:
        }

    }

    /**
     * Draws the item screen: the header with heroes[1].manaPercent, then for page 0 a shop list
     * from shopItemIds[bagPage] or for page 1 the bag list from bagItems. Only rows
     * bankA..bankA+bankC-1 are shown, and cursorRow is relative to bankA.
     */
    private static void drawItemPage(Graphics g, int page) {
        if (checkKey1 != CheckTable.keys[1]) {
            return;
        }
        int heroIndex = 1;
        drawPetSlots(g, 1, 39);
        int white = 16777215;
        int left = 8;
        GameLoader.drawBorderedString(g, "\u7269\u54c1", 24, 7, 9371722, 16777215, plainFont, 1);
        GameLoader.drawRegion(g, 78, 5, 0, 39, 18, 16, GameLoader.menuImages[3]);
        // heroIndex is fixed at 1, so the header always shows the second hero's value.
        drawNumber(g, heroes[heroIndex].manaPercent, white, 99, 5, 20);
        int row;
        int itemId;
        switch (page) {
            case 0:
                // Each visible row sits 18 px below the previous one: row bankA + 2 is drawn at y
                // 36 + 36 = 72. Only the cursor row gets the highlight fill, the selected marker
                // and its description text at y 165.
                for (row = bankA; row < bankA + bankC; ++row) {
                    itemId = DialogueText.shopItemIds[bagPage][row];
                    int nameColor;
                    if (row - bankA == cursorRow) {
                        nameColor = 9371722;
                        fillArea(g, 15593673, left, 37 + (row - bankA) * 18, 160, 18);
                        GameLoader.drawRegion(g, 12, 40 + (row - bankA) * 18, 64, 35, 9, 9, GameLoader.menuImages[3]);
                        // needNames stores two strings per item, the name at 2*id and the
                        // description at 2*id+1. For itemId 3 the name is entry 6 and the
                        // description entry 7.
                        drawWrappedText(g, GameLoader.needNames[(itemId << 1) + 1], 8, 165, 160);
                    } else {
                        nameColor = 13056;
                        GameLoader.drawRegion(g, 12, 40 + (row - bankA) * 18, 74, 35, 9, 9, GameLoader.menuImages[3]);
                    }

                    drawLabel(g, GameLoader.needNames[itemId << 1], nameColor, 28, 36 + (row - bankA) * 18, 20);
                    GameLoader.drawRegion(g, 131, 39 + (row - bankA) * 18, 32, 45, 11, 11, GameLoader.menuImages[3]);
                    // needInfo holds 17 values per item. This page shows field 9 of the record, so
                    // itemId 3 reads needInfo[60]; the bag page below shows field 10.
                    drawNumber(g, GameLoader.needInfo[itemId * 17 + 9], 10027059, 145, 36 + (row - bankA) * 18, 20);
                }

                // When paletteDirty is set a quantity popup is drawn over the list. arrowOffset
                // and animStep move its left and right arrows on their own, and buyCount is the
                // centred number.
                if (paletteDirty) {
                    GameLoader.drawPanel(g, 44, 84, 92, 28, 0, 5335315, 10994737, -1, 0);
                    fillArea(g, 13620624, 47, 87, 87, 23);
                    drawLabel(g, "\u6570\u91cf", 13056, 57, 90, 20);
                    GameLoader.drawRegion(g, 93 + arrowOffset, 95, 45, 45, 7, 7, GameLoader.menuImages[3]);
                    GameLoader.drawRegion(g, 120 + animStep, 95, 61, 45, 7, 7, GameLoader.menuImages[3]);
                    drawNumber(g, buyCount, 10027059, 110, 90, 17);
                }
                break;
            case 1:
                // Draws nothing when bagOpen is 0, which leaves the bag page empty apart from the
                // header.
                if (bagOpen != 0) {
                    for (row = bankA; row < bankA + bankC; ++row) {
                        itemId = bagItems[row * 3];
                        int nameColor;
                        if (row - bankA == cursorRow) {
                            nameColor = 9371722;
                            fillArea(g, 15593673, left, 37 + (row - bankA) * 18, 160, 15);
                            GameLoader.drawRegion(g, 12, 40 + (row - bankA) * 18, 64, 35, 9, 9, GameLoader.menuImages[3]);
                            drawWrappedText(g, GameLoader.needNames[(itemId << 1) + 1], 8, 165, 160);
                        } else {
                            nameColor = 13056;
                            GameLoader.drawRegion(g, 12, 40 + (row - bankA) * 18, 74, 35, 9, 9, GameLoader.menuImages[3]);
                        }

                        drawLabel(g, GameLoader.needNames[itemId << 1], nameColor, 28, 36 + (row - bankA) * 18, 20);
                        GameLoader.drawRegion(g, 131, 39 + (row - bankA) * 18, 32, 45, 11, 11, GameLoader.menuImages[3]);
                        drawNumber(g, GameLoader.needInfo[itemId * 17 + 10], 10027059, 145, 36 + (row - bankA) * 18, 20);
                    }

                    if (paletteDirty) {
                        GameLoader.drawPanel(g, 44, 84, 92, 28, 0, 5335315, 10994737, -1, 0);
                        fillArea(g, 13620624, 47, 87, 87, 23);
                        drawLabel(g, "\u6570\u91cf", 13056, 57, 90, 20);
                        GameLoader.drawRegion(g, 93 + arrowOffset, 95, 45, 45, 7, 7, GameLoader.menuImages[3]);
                        GameLoader.drawRegion(g, 120 + animStep, 95, 61, 45, 7, 7, GameLoader.menuImages[3]);
                        // Shows the selected bag entry's stored count minus buyCount. The entry is
                        // found as (bankA + cursorRow) * 3 + 1, so window start 2 and cursorRow 1
                        // read bagItems[10].
                        drawNumber(g, bagItems[(bankA + cursorRow) * 3 + 1] - buyCount, 10027059, 110, 90, 17);
                    }
                }
                break;
            default:
        }

    }

    /**
     * Paints the map layer. It queues the heroes, active traps, active buttons, active enemies and
     * active effect boxes with their posY as depth, sorts the queue and paints each slot through
     * the kind code it was given: 0 hero, 1 trap, 2 button, 3 enemy, 4 effect.
     */
    private final void paintSprites(Graphics g) {
        if (checkKey3 != CheckTable.keys[3]) {
            return;
        }
        GameCanvas canvas = this;
        drawCount = 0;

        // Heroes 0 and 2 are queued only when paused2 is set, mapTiles exists and the matching
        // mapTiles entry is above -1. Hero 1 is always queued, so the queue never starts empty and
        // the sort below gets at least one slot.
        if (paused2 && mapTiles != null && mapTiles[0] > -1) {
            canvas.setSlot(drawCount, (byte) 0, (byte) 0, heroes[0].posY);
            ++drawCount;
        }

        if (paused2 && mapTiles != null && mapTiles[2] > -1) {
            canvas.setSlot(drawCount, (byte) 2, (byte) 0, heroes[2].posY);
            ++drawCount;
        }

        canvas.setSlot(drawCount, (byte) 1, (byte) 0, heroes[1].posY);
        ++drawCount;

        int i;
        // stageFlags[10] set to -1 turns the trap layer off. Otherwise each group of 7 trapData
        // bytes is one trap, and only active ones are queued.
        if (GameLoader.stageFlags[10] != -1) {
            for (i = 0; i < GameLoader.trapData.length / 7; ++i) {
                if (pickups[i].active) {
                    canvas.setSlot(drawCount, pickups[i].index, (byte) 1, pickups[i].posY);
                    ++drawCount;
                }
            }
        }

        // NPC buttons and enemies are both left out while gameMode is 5. npcData rows use 8 bytes
        // per button, enemyData 7 per enemy and effectData 5 per effect.
        if (npcData[currentLevel] != null && gameMode != 5) {
            for (i = 0; i < npcData[currentLevel].length / 8; ++i) {
                if (buttons[i].active) {
                    canvas.setSlot(drawCount, buttons[i].index, (byte) 2, buttons[i].posY);
                    ++drawCount;
                }
            }
        }

        if (GameLoader.enemyCounts[currentLevel] != 0 && gameMode != 5) {
            for (i = 0; i < GameLoader.enemyData.length / 7; ++i) {
                if (enemies[i].active) {
                    canvas.setSlot(drawCount, enemies[i].index, (byte) 3, enemies[i].posY);
                    ++drawCount;
                }
            }
        }

        for (i = 0; i < GameLoader.effectData.length / 5; ++i) {
            if (effectSlots[i].active) {
                canvas.setSlot(drawCount, effectSlots[i].index, (byte) 4, effectSlots[i].posY);
                ++drawCount;
            }
        }

        drawTotal = drawCount;

        // bubble sort the draw slots by depth so lower sprites are painted last
        while (--drawCount != 0) {
            // Each pass carries the deepest remaining slot to the end, so the pass length shrinks
            // by one. Depths 50, 30, 40 become 30, 40, 50 after the first pass, and the second
            // pass confirms the order.
            for (i = 0; i < drawCount; ++i) {
                if (canvas.drawDepths[i] > canvas.drawDepths[i + 1]) {
                    short depth = canvas.drawDepths[i + 1];
                    canvas.drawDepths[i + 1] = canvas.drawDepths[i];
                    canvas.drawDepths[i] = depth;
                    byte type = canvas.slotTypes[i + 1];
                    canvas.slotTypes[i + 1] = canvas.slotTypes[i];
                    canvas.slotTypes[i] = type;
                    byte index = canvas.drawIndices[i + 1];
                    canvas.drawIndices[i + 1] = canvas.drawIndices[i];
                    canvas.drawIndices[i] = index;
                }
            }
        }

        for (i = 0; i < drawTotal; ++i) {
            switch (slotTypes[i]) {
                case 0:
                    heroes[drawIndices[i]].paint(g);
                    // After a hero is painted, drawTileObjects gets its on-screen frame rectangle
                    // 3 px taller, so map objects over that area are drawn again on top of the
                    // hero.
                    drawTileObjects(g, heroes[drawIndices[i]].getScreenX(),
                            heroes[drawIndices[i]].getScreenY(), heroes[drawIndices[i]].getFrameWidth(),
                            heroes[drawIndices[i]].getFrameHeight() + 3);
                    break;
                case 1:
                    Hero trap = pickups[drawIndices[i]];
                    int step = 0;

                    try {
                        // The trap's type is byte 1 of its 7-byte trapData record, and
                        // trapInfo[pose] stores 8 shorts per type with the source x at 8*type and
                        // the source y right after it. Type 2 therefore reads entries 16 and 17.
                        short srcX = GameLoader.trapInfo[trap.pose][GameLoader.trapData[trap.index * 7 + 1] << 3];
                        // step records how far the drawing got, so the error text built in the
                        // catch shows which lookup failed. It stays 0 if the first index is out of
                        // range.
                        step = 3;
                        short srcY = GameLoader.trapInfo[trap.pose][(GameLoader.trapData[trap.index * 7 + 1] << 3) + 1];
                        step = 4;
                        GameLoader.drawRegion(g, trap.getX() - cameraX2, trap.getY() - cameraY2, srcX, srcY,
                                trap.width, trap.height, GameLoader.menuImages[1]);
                        step = 5;
                    } catch (Exception ex) {
                        GameLoader.logException(ex);
                        // A failing trap is logged, written to message and printed, and the loop
                        // goes on with the next slot, so one bad record does not stop the frame.
                        message = new StringBuffer("trap.paint:").append(step).append(ex).toString();
                        System.out.println(new StringBuffer("trap.paint:").append(step).append(ex).toString());
                    }
                    break;
                case 2:
                    buttons[drawIndices[i]].paint(g);
                    break;
                case 3:
                    enemies[drawIndices[i]].drawEnemy(g);
                    // Enemies get the same redraw of overlapping map objects as heroes, using the
                    // rectangle of their current frame.
                    drawTileObjects(g, enemies[drawIndices[i]].getFrameX((int) enemies[drawIndices[i]].frame),
                            enemies[drawIndices[i]].getFrameY(enemies[drawIndices[i]].frame),
                            enemies[drawIndices[i]].getFrameWidth(enemies[drawIndices[i]].frame),
                            enemies[drawIndices[i]].getFrameHeight(enemies[drawIndices[i]].frame));

                    break;
                case 4:
                    Box box = effectSlots[drawIndices[i]];

                    try {
                        // A box of type 1 in state 1 is not drawn. Type 2 boxes are drawn from
                        // menuImages[1] only for animation 8, and all other box types come from
                        // trImage.
                        if (box.boxType != 1 || box.state != 1) {
                            if (box.boxType == 2) {
                                switch (box.animId) {
                                    case 8:
                                        GameLoader.drawAnimFrame(g, box.animId, box.frame, box.posX, box.posY,
                                                GameLoader.menuImages[1]);
                                    default:
                                }
                            } else {
                                GameLoader.drawAnimFrame(g, box.animId, box.frame, box.posX, box.posY,
                                        GameLoader.trImage);
                            }
                        }
                    } catch (Exception ex) {
                        GameLoader.logException(ex);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Paints the second sprite layer. It queues heroes that are both active2 and visible, enemies2
     * entries whose state is not -1, and the currentScene pet, then sorts them by posY and paints
     * them. Unlike paintSprites, no map objects are redrawn over them.
     */
    private final void paintEntities(Graphics g) {
        if (checkKey4 != CheckTable.keys[4]) {
            return;
        }
        drawCount = 0;

        for (int i = 0; i < heroes.length; ++i) {
            if (heroes[i].active2 && heroes[i].visible) {
                setSlot(drawCount, heroes[i].index, (byte) 0, heroes[i].posY);
                ++drawCount;
            }
        }

        for (int i = 0; i < enemies2.length; ++i) {
            if (enemies2[i].state != -1) {
                setSlot(drawCount, enemies2[i].index, (byte) 1, enemies2[i].posY);
                ++drawCount;
            }
        }

        // The pet is queued only while heroes[1].selectedSkill is not -1 and
        // currentScene.isTrusted() returns true.
        if (heroes[1].selectedSkill != -1 && currentScene.isTrusted()) {
            setSlot(drawCount, currentScene.index, (byte) 2, currentScene.posY);
            ++drawCount;
        }

        drawTotal = drawCount;

        // Same bubble sort as in paintSprites. Each swap moves depth, kind and index together, so
        // slot i always stays bound to its own object.
        while (--drawCount > 0) {
            for (int i = 0; i < drawCount; ++i) {
                if (drawDepths[i] > drawDepths[i + 1]) {
                    short depth = drawDepths[i + 1];
                    drawDepths[i + 1] = drawDepths[i];
                    drawDepths[i] = depth;
                    byte type = slotTypes[i + 1];
                    slotTypes[i + 1] = slotTypes[i];
                    slotTypes[i] = (byte) type;
                    byte index = drawIndices[i + 1];
                    drawIndices[i + 1] = drawIndices[i];
                    drawIndices[i] = (byte) index;
                }
            }
        }

        for (int i = 0; i < drawTotal; ++i) {
            switch (slotTypes[i]) {
                case 0:
                    heroes[drawIndices[i]].paint(g);
                    break;
                case 1:
                    enemies2[drawIndices[i]].drawEnemy(g);
                default:
                    break;
                case 2:
                    Pet pet = currentScene;

                    try {
                        // The pet's body frame is drawn first. In states 2, 3 and 4 an effect
                        // frame indexed by frameTick is laid over it, from the same petImage but
                        // with the effect frame and rect tables.
                        GameLoader.drawPetFrame(g, pet.frameId, pet.posX, pet.posY, GameLoader.petBodyFrames,
                                GameLoader.petBodyRects, GameLoader.petImage);
                        switch (pet.state) {
                            case 2:
                            case 3:
                            case 4:
                                GameLoader.drawPetFrame(g, pet.frameTick, pet.posX, pet.posY,
                                        GameLoader.petEffectFrames, GameLoader.petEffectRects, GameLoader.petImage);
                            default:
                        }
                    } catch (Exception ex) {
                        GameLoader.logException(ex);
                        // Errors are logged, written to message and printed together with
                        // frameTick, and the remaining queued slots are still painted.
                        message = new StringBuffer("pet paint: ").append(pet.frameTick).append(ex).toString();
                        System.out.println(new StringBuffer("pet paint: ").append(pet.frameTick).append(ex)
                                .toString());
                    }
            }
        }

    }

    /**
     * Draws the bottom status panel with up to three party blocks. Each block appears only when
     * its hero is active2 and visible, so a hidden hero leaves a gap instead of moving the others
     * along.
     */
    private static final void drawStatusBar2(Graphics g) {
        if (checkKey1 != CheckTable.keys[1]) {
            return;
        }
        GameLoader.drawPanel(g, 0, 169, 175, 41, 1711115, 6723840, 10079334, -1, 0);
        fillArea(g, 13421772, 3, 172, 170, 36);
        if (heroes[0].active2 && heroes[0].visible) {
            GameLoader.drawRegion(g, 4, 179, 0, 0, 19, 23, GameLoader.menuImages[4]);
            GameLoader.drawRegion(g, 24, 178, 29, 1, 12, 7, GameLoader.characterImage);
            GameLoader.drawRegion(g, 24, 188, 0, 1, 12, 7, GameLoader.characterImage);
            GameLoader.drawRegion(g, 24, 198, 0, 9, 12, 7, GameLoader.characterImage);

            // Draws three 20x3 bar backgrounds 10 px apart, at y 182, 192 and 202. The hp, mp and
            // rage bars are drawn over them at those y values, and each number sits 6 px above its
            // bar.
            for (int bar = 0; bar < 3; ++bar) {
                GameLoader.drawPanel(g, 36, 182 + bar * 10, 20, 3, 1644825, 8750469, -1, -1, 1);
            }

            heroes[0].drawHpBar(g, 20, 36, 182, 3);
            GameLoader.drawDigits(g, (long) heroes[0].hp, 37, 176, 1);
            heroes[0].drawMpBar(g, 20, 36, 192, 3);
            GameLoader.drawDigits(g, (long) heroes[0].mp, 37, 186, 1);
            heroes[0].drawRageBar(g, 20, 36, 202, 3);
            GameLoader.drawDigits(g, (long) heroes[0].rage, 37, 196, 1);
        }

        // The second block follows the same layout moved 56 px right: portrait at 60, icons at 80,
        // bars at 92.
        if (heroes[1].active2 && heroes[1].visible) {
            GameLoader.drawRegion(g, 60, 179, 19, 0, 19, 23, GameLoader.menuImages[4]);
            GameLoader.drawRegion(g, 80, 178, 29, 1, 12, 7, GameLoader.characterImage);
            GameLoader.drawRegion(g, 80, 188, 0, 1, 12, 7, GameLoader.characterImage);
            GameLoader.drawRegion(g, 80, 198, 0, 9, 12, 7, GameLoader.characterImage);

            for (int bar = 0; bar < 3; ++bar) {
                GameLoader.drawPanel(g, 92, 182 + bar * 10, 20, 3, 1644825, 8750469, -1, -1, 1);
            }

            heroes[1].drawHpBar(g, 20, 92, 182, 3);
            GameLoader.drawDigits(g, (long) heroes[1].hp, 93, 176, 1);
            heroes[1].drawMpBar(g, 20, 92, 192, 3);
            GameLoader.drawDigits(g, (long) heroes[1].mp, 93, 186, 1);
            heroes[1].drawRageBar(g, 20, 92, 202, 3);
            GameLoader.drawDigits(g, (long) heroes[1].rage, 93, 196, 1);
        }

        // The third block uses a 23 px wide portrait instead of 19, so its icons start at 140 and
        // its bars at 152.
        if (heroes[2].active2 && heroes[2].visible) {
            GameLoader.drawRegion(g, 116, 179, 38, 0, 23, 23, GameLoader.menuImages[4]);
            GameLoader.drawRegion(g, 140, 178, 29, 1, 12, 7, GameLoader.characterImage);
            GameLoader.drawRegion(g, 140, 188, 0, 1, 12, 7, GameLoader.characterImage);
            GameLoader.drawRegion(g, 140, 198, 0, 9, 12, 7, GameLoader.characterImage);

            for (int bar = 0; bar < 3; ++bar) {
                GameLoader.drawPanel(g, 152, 182 + bar * 10, 20, 3, 1644825, 8750469, -1, -1, 1);
            }

            heroes[2].drawHpBar(g, 20, 152, 182, 3);
            GameLoader.drawDigits(g, (long) heroes[2].hp, 153, 176, 1);
            heroes[2].drawMpBar(g, 20, 152, 192, 3);
            GameLoader.drawDigits(g, (long) heroes[2].mp, 153, 186, 1);
            heroes[2].drawRageBar(g, 20, 152, 202, 3);
            GameLoader.drawDigits(g, (long) heroes[2].rage, 153, 196, 1);
        }

    }

    /**
     * Draws five tab icons 18 px apart from x 42. The tab equal to selectedIndex is drawn 2 px
     * higher and gets a one-pixel frame; the others are drawn at y 149.
     */
    private static final void drawTabIcons(Graphics g) {
        if (checkKey2 != CheckTable.keys[2]) {
            return;
        }
        byte left = 42;
        byte top = (byte) 147;
        int topY = 147;

        for (int tab = 0; tab < 5; ++tab) {
            if (tab == selectedIndex) {
                GameLoader.drawRegion(g, left + tab * 18, topY, 0, 20, 19, 19, GameLoader.menuImages[3]);
                // Each tab's icon is cut from menuImages[3] at source x 19 + 14*tab, so tab 2 uses
                // x 47 and is drawn at screen x 81.
                GameLoader.drawRegion(g, left + 3 + tab * 18, topY + 2, 19 + tab * 14, 20, 14, 14, GameLoader.menuImages[3]);
            } else {
                GameLoader.drawRegion(g, left + tab * 18, topY + 2, 0, 20, 19, 19, GameLoader.menuImages[3]);
                GameLoader.drawRegion(g, left + 3 + tab * 18, topY + 4, 19 + tab * 14, 20, 14, 14, GameLoader.menuImages[3]);
            }
        }

        for (int tab = 0; tab < 5; ++tab) {
            if (tab == selectedIndex) {
                g.setColor(16776960);
                // The clip is limited to the selected tab's 19x19 cell before drawing the frame.
                // The frame is two horizontal lines at topY and topY + 18, then two vertical lines
                // at the cell's left edge and 18 px to the right.
                g.setClip(left + tab * 18, topY, 19, 19);

                for (int edge = 0; edge < 2; ++edge) {
                    g.fillRect(left + 1 + tab * 18, topY + edge * 18, 17, 1);
                }

                for (int edge = 0; edge < 2; ++edge) {
                    g.fillRect(left + edge * 18 + tab * 18, topY + 1, 1, 17);
                }
            }
        }

    }

    /**
     * Draws a 22x11 marker above the selected tab at y 137, starting 2 px left of its icon. Tabs
     * 0–3 take their marker from source x 22*tab on row 83, and tab 4 uses the region at 68,72.
     */
    private static final void drawTabCursor(Graphics g) {
        if (checkKey6 != CheckTable.keys[6]) {
            return;
        }
        byte left = 40;
        int top = 137;

        // When selectedIndex is outside 0..4 no tab matches, so no marker is drawn.
        for (int tab = 0; tab < 5; ++tab) {
            if (tab == selectedIndex) {
                if (tab < 4) {
                    GameLoader.drawRegion(g, left + tab * 18, top, 0 + tab * 22, 83, 22, 11, GameLoader.menuImages[3]);
                } else {
                    GameLoader.drawRegion(g, left + tab * 18, top, 68, 72, 22, 11, GameLoader.menuImages[3]);
                }
            }
        }

    }
}
