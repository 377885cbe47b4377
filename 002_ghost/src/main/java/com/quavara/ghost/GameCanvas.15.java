/*
 * Runs a fixed-rate game loop on a 176x208 J2ME canvas and draws a catch minigame on a 3x3
 * numbered grid, along with a dialogue overlay, sliding letterbox panels and an ending text
 * screen. run() repeats processInput, update, repaint and serviceRepaints until screenState is -1,
 * then calls destroyApp. Moving sprites are int[7] arrays in animItems: addSprite creates them
 * off-screen to the left, drawSprites moves them right, markCell flags the ones inside a cell as
 * caught, and drawSprites then pins those to their cell. resetGame sets the grid geometry that
 * drawSprites, drawMarkedCells, getCellPosition and markCell read, so it has to run before them.
 * Each method first compares one checkValue field with the matching CheckTable.codes entry and, on
 * a mismatch, returns without doing anything (or returns null).
 */
package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

public final class GameCanvas extends Canvas implements DialogueText, Runnable {

    /********************************************************************/
    /** Game Flow */
    /********************************************************************/
    // The main loop in run() keeps going until this is set to -1
    private static byte screenState;

    public static byte gameMode;

    // ************************************************************************************
    // GAME VARIABLES
    // ************************************************************************************
    public static Player[] heroes;

    public static Pet currentScene;
    public static byte phase;
    public static short cameraX2;
    public static short cameraY2;

    /**
     * Used as the second index into DIALOG_ICONS[dialogId] to choose the speaker name in
     * drawLabels.
     */
    public static byte selectedIndex;
    /**
     * One entry per drawn line, placed 20 px apart starting at y=6.
     */
    private static String[] dialogLines;
    public static byte[] inventory;
    public static byte[] actionCodes;
    public static byte dialogId;

    private static byte endingState;

    // Last error caught by the main loop
    public static String message;

    /**
     * Index 0 is the bottom edge of the top black panel and index 1 is the top edge of the bottom
     * panel; slidePanels draws from these values and then moves them.
     */
    private static short[] positions;
    private static boolean isFightStarted;
    private static byte menuKind;

    /********************************************************************/
    /** Component Game */
    /********************************************************************/
    private byte gridX = 0;
    /**
     * Grid geometry from resetGame: the cell in column c starts at gridX + c*(cellWidth+cellGapX),
     * and the cell in row r starts at gridY + r*(cellWidth+cellGapY).
     */
    private byte gridY = 0;
    private byte cellWidth = 0;
    private byte cellGapX = 0;
    private byte cellGapY = 0;
    /**
     * Raised by one by markCell for every sprite that it flags as caught.
     */
    private byte caughtCount = 0;
    private byte hudAlpha = 0;
    private Vector animItems = new Vector();
    /**
     * One flag per grid cell, indexed by cell number minus one; a set flag makes markCell skip
     * that cell and makes drawMarkedCells overlay it.
     */
    private boolean[] achievementFlags = new boolean[9];
    private byte selectedEntry = 0;
    /**
     * Chooses the branch in getCellPosition; the starting value -1 matches no case, so the result
     * stays {0, 0}.
     */
    private byte holdTimer = -1;
    private boolean holding = false;
    private boolean charging = false;
    private byte chargeLevel = 0;

    /**
     * drawSplash measures its 5000 ms interval from this timestamp.
     */
    private static long battleTimer;
    /**
     * Minimum length of one loop iteration in milliseconds; run busy-waits for any time left over.
     */
    private static byte frameDelay;

    // Integrity values compared against CheckTable.codes before each method runs
    public static int checkValue0 = 13845;
    public static int checkValue1 = 40571;
    public static int checkValue2 = 26282;
    public static int checkValue4 = 14033;
    public static int checkValue5 = 20149;
    public static int checkValue6 = 46015;
    public static int checkValue7 = 26447;

    /********************************************************************/
    /** Interface Paint Event */
    /********************************************************************/
    private final static void drawLabels(Graphics g) {
        if (checkValue6 != CheckTable.codes[6]) return;
        for (int i = 0; i < dialogLines.length; i++) {
            String text = dialogLines[i];
            int x = 63;
            int y = 6 + i * 20;
            int color = 0xFFFFFF;
            int shadowColor = 0x757373;

            g.setColor(shadowColor);
            g.drawString(text, x + 1, y + 1, Graphics.TOP
                            | Graphics.LEFT);
            g.setColor(color);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);

        }
        // The dialogue and selection pick an icon code, which toIconIndex turns into an index into
        // ICON_NAMES; that name plus a colon is drawn at the top left.
        byte iconIndex = (byte) toIconIndex(DialogueText.DIALOG_ICONS[dialogId][selectedIndex]);
        GameLoader.drawOutlinedText(g, DialogueText.ICON_NAMES[iconIndex] + ":", 2, 6, 0x8F004A, 0xFFFFFF, DialogueText.FONT_TEXT, 0);
    }

    /**
     * Draws the panels at their current edges first and moves them afterwards, so each frame shows
     * the previous step. Type 3 closes both edges onto y=104, type 1 leaves a window from 50 to
     * 130, and type 2 opens them to 0 and 208. A step can overshoot the target for one frame: top
     * 45 plus step 10 gives 55, and the next call snaps it to 50.
     */
    private final static void slidePanels(Graphics g, int type, int quantityTopIn, int quantityBottomIn) {
        if (checkValue2 != CheckTable.codes[2]) return;

        // Resets the clip to the full screen, because earlier drawing may have narrowed it.
        g.setClip(0, 0, 176, 208);
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, positions[0]);
        g.fillRect(0, positions[1], 176, 208 - positions[1]);
        // Each edge gets two lines, a brown one on the panel edge and an orange one a pixel
        // further into the opening.
        g.setColor(0x5D3D29);
        g.drawLine(0, positions[0], 176, positions[0]);
        g.drawLine(0, positions[1], 176, positions[1]);
        g.setColor(0xF2A303);
        g.drawLine(0, positions[0] + 1, 176, positions[0] + 1);
        g.drawLine(0, positions[1] - 1, 176, positions[1] - 1);

        switch (type) {
            case 3:
                if (positions[0] < 104)
                    positions[0] += quantityTopIn;
                else positions[0] = 104;

                if (positions[1] > 104)
                    positions[1] -= quantityBottomIn;
                else positions[1] = 104;
                break;
            case 1:
                if (positions[0] < 50)
                    positions[0] += quantityTopIn;
                else positions[0] = 50;

                if (positions[1] > 50 + 80)
                    positions[1] -= quantityBottomIn;
                else positions[1] = 50 + 80;
                break;
            case 2:
                if (positions[0] > 0)
                    positions[0] -= quantityTopIn;
                else positions[0] = 0;

                if (positions[1] < 208)
                    positions[1] += quantityBottomIn;
                else positions[1] = 208;
                break;
            default:
                break;
        }
    }

    private void resetGame() {
        if (checkValue5 != CheckTable.codes[5]) return;
        menuKind = 0;
        gridX = 47;
        gridY = 51;
        cellWidth = 23;
        cellGapX = 6;
        cellGapY = 7;
        caughtCount = 0;
        hudAlpha = 0;
        holding = false;
        charging = false;
        chargeLevel = 0;
        // drawSplash clears this again once five seconds have passed.
        isFightStarted = true;
        for (int i = 0; i < 9; i++) {
            achievementFlags[i] = false;
        }

        animItems.removeAllElements();
    }

    private static void drawGrid(Graphics g) {
        if (checkValue6 != CheckTable.codes[6]) return;
        int count = 1;
        g.setClip(0, 0, 176, 208);
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        // Two copies of the same mapImage region, 139x70, are drawn one above the other with
        // transforms 2 and 1.
        GameLoader.drawTransformedRegion(g, 18, 21, 0, 0, 139, 70, 2,
                GameLoader.mapImage);
        GameLoader.drawTransformedRegion(g, 18, 91, 0, 0, 139, 70, 1,
                GameLoader.mapImage);

        g.setClip(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.setFont(DialogueText.FONT_GRID);

        // 3x3 grid of numbered cells
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                g.setColor(0xFFFFFF);
                // Cells sit 29 px apart, starting at (47, 51). count runs from 1 to 9 row by row,
                // so cell n is in row (n-1)/3 and column (n-1)%3, the same numbering that markCell
                // and drawSprites use.
                g.fillRect(47 + j * 29, 51 + i * 29, 23, 22);
                g.setColor(0x8BA0B5);
                g.drawString(new StringBuffer().append(count).toString(), 47 + j * 29 + 8, 51 + i * 29 + 4, Graphics.TOP
                        | Graphics.LEFT);
                count++;
            }
        }
    }

    private void drawSprites(Graphics g, Vector items) {
        if (checkValue6 != CheckTable.codes[6]) return;
        g.setColor(0x0000FF);
        for (int i = 0; i < items.size(); i++) {
            int[] sprite = (int[]) items.elementAt(i);
            // A sprite that is not caught moves right by its speed each frame and is removed once
            // x reaches 176, the screen width. Its source column shifts by 25 px for each
            // selectedEntry.
            if (sprite[5] == 0) {
                sprite[0] += sprite[4];
                if (sprite[0] >= 176)
                    items.removeElementAt(i--);
                else
                    GameLoader.drawImageRegion(g, sprite[0], sprite[1], 75 + selectedEntry * 25, 102 + 0, sprite[2], sprite[3], GameLoader.mapImage);

            } else {
                if (sprite[6] != 0) {
                    // A caught sprite stays at its cell. For example, cell 5 gives column 1 and
                    // row 1, which with the resetGame values is (gridX+29, gridY+30).
                    GameLoader.drawImageRegion(g, gridX + ((sprite[6] - 1) % 3) * (cellWidth + cellGapX), gridY + ((sprite[6] - 1) / 3) * (cellWidth + cellGapY), 75, 102, 25, 20, GameLoader.mapImage);
                }
            }
        }
    }

    private void drawMarkedCells(Graphics g) {
        if (checkValue1 != CheckTable.codes[1]) return;
        for (int s = 0; s < 9; s++) {
            if (achievementFlags[s]) {
                // Uses the same cell layout with a 0-based index; s=7 is column 1, row 2, so it is
                // drawn at (gridX+29, gridY+60).
                GameLoader.drawImageRegion(g, gridX + (s % 3) * (cellWidth + cellGapX), gridY + (s / 3) * (cellWidth + cellGapY), 152 + 0 * 23, 71 + 0, 23, 22, GameLoader.mapImage);
            }
        }
    }

    private void addSprite(int x, int y, int w, int h, int time) {
        if (checkValue6 != CheckTable.codes[6]) return;
        // [x, y, width, height, speed, caught flag, cell number]
        int[] item = new int[7];
        // Starts at x=-25, fully off-screen for its 25x20 size, and enters from the left at speed
        // time.
        item[0] = -25;
        item[1] = y;
        item[2] = 75 - 50;
        item[3] = 73 - 53;
        item[4] = time;
        item[5] = 0;
        item[6] = 0;
        animItems.addElement(item);
    }

    private int[] getCellPosition(byte n) {
        // Returns null on a guard mismatch. holdTimer 0 gives (74, 114) and 1 gives (67, 73); 2
        // and 3 give cell n's top-left corner moved 5 px up and left, and any other value leaves
        // {0, 0}.
        if (checkValue7 != CheckTable.codes[7]) return null;
        int[] position = new int[2];
        switch (holdTimer) {
            case 0:
                position[0] = 67 + 0 + 7;
                position[1] = 114;
                break;
            case 1:
                position[0] = 42 + 25;
                position[1] = 90 - 37 + 20;
                break;
            case 2:
            case 3:
                position[0] = gridX + ((n - 1) % 3) * (cellWidth + cellGapX) - 5;
                position[1] = gridY + ((n - 1) / 3) * (cellWidth + cellGapY) - 5;
                break;

            default:
                break;
        }
        return position;
    }

    // Marks every sprite lying inside cell n (1..9) as caught
    private Vector markCell(Vector items, int n) {
        if (checkValue0 != CheckTable.codes[0]) return null;
        // j is the row and i is the column of cell n.
        int j = (n - 1) / 3;
        int i = (n - 1) % 3;

        for (int c = 0; c < items.size(); c++) {
            int[] sprite = (int[]) (items.elementAt(c));
            // Once the cell's flag is set, every sprite is skipped for that cell.
            if (achievementFlags[n - 1]) continue;
            if (sprite[5] != 0) continue;
            // The catch box extends 8 px past each side of the cell and uses a row pitch of
            // cellGapY-1. For cell 1 with the resetGame values, x must lie in 39..78 and y in
            // 49..75, so a 25x20 sprite is caught for x from 39 to 53 and y from 49 to 55.
            if (sprite[0] >= gridX - 9 + 1 + i * (cellWidth + cellGapX) && sprite[1] >= gridY - 2 + j * (cellWidth + cellGapY - 1) && sprite[0] + sprite[2] <= gridX + 9 - 1 + i * (cellWidth + cellGapX) + cellWidth && sprite[1] + sprite[3] <= gridY + 0 + j * (cellWidth + cellGapY - 1) + cellWidth + 1) {
                // Setting the caught flag stops drawSprites from moving the sprite, and the cell
                // number tells it where to draw the sprite.
                sprite[5] = 1;
                sprite[6] = 0 + n;
                items.setElementAt(sprite, c);
                charging = true;
                caughtCount++;
            }
        }
        return items;
    }

    private static void drawSplash(Graphics g) {
        if (checkValue7 != CheckTable.codes[7]) return;
        g.setClip(0, 0, 176, 208);
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setFont(DialogueText.FONT_TEXT);
        g.setColor(0xFFFFFF);
        // Lines are centred on x=88, half the screen width, 20 px apart from y=30.
        for (int i = 0; i < DialogueText.ENDING_TEXTS[endingState].length; i++)
            g.drawString(DialogueText.ENDING_TEXTS[endingState][i], 88, 30 + i * 20, Graphics.TOP | Graphics.HCENTER);

        // Five seconds after battleTimer, isFightStarted is cleared and the timer restarts.
        if (System.currentTimeMillis() - battleTimer >= 5 * 1000) {
            isFightStarted = false;
            battleTimer = System.currentTimeMillis();
        }
    }

    /********************************************************************
     * Loop
     ********************************************************************/

    public final void run() {
        // On a mismatch the loop never runs, and destroyApp is not reached.
        if (checkValue4 != CheckTable.codes[4]) {
            return;
        }

        long startTime = 0;
        int time = 0;
        while (screenState != -1) {
            try {
                // The deadline is taken before the work, so the frame period includes processing
                // time: with frameDelay 50 and 20 ms of work, the wait below spins for about 30
                // ms.
                startTime = System.currentTimeMillis() + frameDelay;
                // time records how far the frame got, so the error message names the failing
                // stage: 1 for input, 2 for update, 3 for painting.
                time = 1;
                processInput();
                time = 2;
                update();
                time = 3;
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                GameLoader.logException(e);
                message = "run: " + time + " " + gameMode + e;
                System.out.println("debug " + time + " " + gameMode + e);
            }
            Thread.yield();

            while (startTime > System.currentTimeMillis()) {
            }
        }

        // Reached once screenState is set to -1.
        GameMIDlet.instance.destroyApp(true);
    }

}
