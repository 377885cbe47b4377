package com.quavara.ghost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Touch-driven canvas laid out for a 240×320 screen. Nearly all state is static and shared by
 * every instance; only canEndExperiment belongs to an instance. The touch handler switches on
 * screenState first, then on panelState (screen 3) or mode (screen 4), then on the page and battle
 * levels, then on the detail and battle sub-levels. The four setState arguments follow that same
 * nesting.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    private static int screenState = -1;
    private static int panelState = -1;
    public static int mode = -1; //子状态
    private static int pageState = -1;
    private static int detailState = -1;
    private static int battleState = -1;
    private static int battleSubState = -1;
    private static GameDataLoader loader = new GameDataLoader();
    public static Player2[] actors = new Player2[3];       //玩家
    public static Pet screen = new Pet();
    private static Npc[] npcs = new Npc[10];
    public static byte[] flags = {-1, -1};
    public static byte menuState = -1;
    /**
     * One byte per save slot. 1 means the slot holds a save and may be loaded; any other value
     * makes the load screens show message 42.
     */
    public static byte[] unlocked = new byte[3];
    public static byte phase = 0;
    /**
     * grid[slot] holds the three ints read from that slot's record and is filled from counts2 when
     * saving.
     */
    public static int[][] grid = new int[3][3];
    public static int[] counts2 = new int[3];
    /**
     * labels2[slot] is the slot caption, read as UTF from the record or, on save, taken from
     * messageTexts[currentMap + 25].
     */
    public static String[] labels2 = {"", "", ""};
    private static int targetActorId;
    public static int currentMap;      //当前关卡
    private static byte animFrame2;
    private static byte pageIndex;
    public static int mapWidth2;
    public static int mapHeight;
    public static int cameraY;
    private static int frameCounter;
    private static int scrollOffset;
    private static int popupX;
    private static int popupY;
    private static int animTimer;
    private static int optionIndex;
    private static byte actionState;
    public static int selectedRow;
    private static int listOffset;
    private static int cursorCol;
    private static String descriptionText;
    private static byte recordCount;
    private static int lastGoldAmount;
    /**
     * Holds (id, count) pairs. The even index is the item id, with -1 meaning empty, and the odd
     * index after it is the count. Four pairs make one displayed row of 8 shorts.
     */
    public static short[] inventory;
    private static int transitionType;
    private static int loadStage;
    private static int restartFlag;
    public static int[] battleSlots = {-1, -1, -1, -1}; //战斗行动
    /**
     * In the menu pages, 0 means back returns to the in-game menu and 1 returns straight to mode
     * 2. In battle, 0 returns to the command bar and 1 to choosing the actor.
     */
    private static byte backTarget;
    public static byte difficulty = 3;    //难度
    private static byte targetCursor = -1;
    public static int battleTurn;
    public static byte statusFlag = 0;
    private static boolean battleTimerOn = false;
    /**
     * Set when the class loads, and reset each time the command bar opens.
     */
    private static long battleStartTime = System.currentTimeMillis();
    private static byte arrowDirection = 0;
    private static int isNumberKey = 0;
    /**
     * Records which screen opened options or panels 3 and 4: 1 is the screen 3 menu, 2 is the
     * in-game system page.
     */
    private static byte optionsCaller = 0;
    public static boolean isDialogBusy = false;
    private static byte subState2 = 0;
    private static byte stageResult = 0;
    public static byte eventType = 0;
    private static int[] touchPoint = new int[2];
    private static byte dialogState2 = -1;
    private static long dialogTime = 0L;
    public static boolean carryingItem;
    private static byte actionCode = 0;
    private static short[] shortBackup;
    private static Vector loadedIds = new Vector();
    public static int bulletCount = 0;
    private static short[] inventoryBackup;
    private static short backupGold;
    private static boolean refreshEnabled;
    private static boolean animEnabled;
    /**
     * Holds an x, y pair for each equipment slot, indexed by slot × 2.
     */
    private static final short[] slotPositions;
    /**
     * Maps the selected party tab to the actors index used for item and equipment actions.
     */
    private static final byte[] partyOrder;
    private static int cursorCol2;
    private static int cursorRow2;
    private static byte navState;
    private static byte colorMode;
    private static boolean undoDone;
    private static boolean resultReady;
    private static byte hasSubItems;
    private static byte comboCount2;
    private static boolean forceConfirm;
    private static byte shopStep;
    private static int confirmState;
    private boolean canEndExperiment = false;
    private static long experimentStart;

    /**
     * Handles a touch release. Every branch either acts and returns or does nothing; no code runs
     * after the outer switch. All hit boxes are screen pixels with x in 0–240 and y in 0–320, and
     * the strip from y 300 down holds the back and confirm buttons. Buttons that act on a
     * selection also require actionCode == 2; plain navigation and back do not.
     */
    public final void pointerReleased(int x, int y) {
        // break touch leaves every nested switch at once. A plain break reaches a return or break
        // right after its own switch, so both forms end the handler.
        touch:
        switch (screenState) {
            case 0:
                return;
            case 2:
                // Bottom-left corner turns music on and starts bgMusic; bottom-right turns it off.
                // Both go on to the screen 3 menu.
                if (isInsideRect(x, y, 0, 292, 25, 320)) {
                    GameDataLoader.musicEnabled = true;
                    GameDataLoader.playMusic(GameDataLoader.bgMusic);
                    setState(3, -1, -1, -1);
                    return;
                }
                if (isInsideRect(x, y, 215, 292, 240, 320)) {
                    GameDataLoader.musicEnabled = false;
                    setState(3, -1, -1, -1);
                    return;
                }
                break;
            case 3:
                switch (panelState) {
                    case 0:
                        return;
                    case 1:
                        // A slot row acts only when it is the row already highlighted in phase and
                        // actionCode is 2. Rows are 50 px tall from y 62: 62–112, 113–163 and
                        // 164–214 for slots 0, 1 and 2.
                        if ((isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) && actionCode == 2) {
                            // Only slots marked 1 in unlocked can be loaded, with transitionType 3
                            // handed to loading mode 4/1. Other slots show message 42.
                            if (unlocked[phase] == 1) {
                                transitionType = 3;
                                setState(4, 1, -1, -1);
                            } else {
                                showMessage(GameConstants.messageTexts[42], 15, 0);
                            }
                        }
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            setState(3, -1, -1, -1);
                            return;
                        }
                        break;
                    case 2:
                        // Options row 0 toggles music and starts or stops bgMusic immediately, so
                        // the change is heard at once.
                        if (isInsideRect(x, y, 66, 61, 178, 93)) {        //音乐
                            if (optionIndex == 0 && actionCode == 2) {
                                if (GameDataLoader.musicEnabled) {
                                    GameDataLoader.musicEnabled = false;
                                    GameDataLoader.stopMusic(GameDataLoader.bgMusic);
                                    return;
                                }
                                GameDataLoader.musicEnabled = true;
                                GameDataLoader.playMusic(GameDataLoader.bgMusic);
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 66, 101, 178, 133)) {
                            if (optionIndex == 1 && actionCode == 2) {
                                // Options row 1 only flips GameDataLoader.loadDone.
                                GameDataLoader.loadDone = !GameDataLoader.loadDone;
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            // optionsCaller decides where back goes. 1 (screen 3 menu) is cleared
                            // and returns to screen 3; 2 (in-game system page) returns to mode 3
                            // page 5 and stays set; any other value ignores the tap.
                            switch (optionsCaller) {
                                case 1:
                                    optionsCaller = 0;
                                    setState(3, -1, -1, -1);
                                    return;
                                case 2:
                                    setState(4, 3, 5, -1);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    case 3:
                    // Panels 3 and 4 share one back button, which also clears isNumberKey.
                    case 4:
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            switch (optionsCaller) {
                                case 1:
                                    optionsCaller = 0;
                                    isNumberKey = 0;
                                    setState(3, -1, -1, -1);
                                    return;
                                case 2:
                                    setState(4, 3, 5, -1);
                                    isNumberKey = 0;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    default:
                        // Screen 3 menu rows are 20 px tall from y 197, so rows 0–5 end at 317. A
                        // row acts only when selectedRow already equals it and actionCode is 2.
                        if (isInsideRect(x, y, 139, 197, 237, 217)) {
                            if (selectedRow == 0 && actionCode == 2) {
                                dialogTime = System.currentTimeMillis();
                                // The summaries are cleared first, so a slot without a record
                                // shows zeros rather than values left from an earlier read.
                                for (int i = 0; i < unlocked.length; i++) {
                                    grid[i][0] = 0;
                                    grid[i][1] = 0;
                                    grid[i][2] = 0;
                                }
                                // The switch to mode 0 happens before the slots are read, so a
                                // read failure still leaves the game in mode 0.
                                setState(4, 0, -1, -1);
                                // 读取各存档槽
                                try {
                                    // Slot i is the record store named "0", "1" or "2", created if
                                    // absent, and its data is record id i + 1 (store "2" → record
                                    // 3). The fields are read in this order: three bytes into
                                    // unlocked, one int skipped, three ints into grid[i], then a
                                    // UTF label. The code that writes the record must keep the
                                    // same order.
                                    for (int i = 0; i < unlocked.length; i++) {
                                        GameDataLoader.saveStore = RecordStore.openRecordStore(i + "", true);
                                        if (GameDataLoader.saveStore.getNumRecords() > 0) {
                                            byte[] data = GameDataLoader.saveStore.getRecord(i + 1);
                                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                            DataInputStream dis = new DataInputStream(bais);
                                            // Every record overwrites all three unlocked entries.
                                            // After the loop, unlocked holds the bytes of the last
                                            // slot that had a record.
                                            for (int j = 0; j < unlocked.length; j++) {
                                                unlocked[j] = dis.readByte();
                                            }
                                            dis.readInt();
                                            grid[i][0] = dis.readInt();
                                            grid[i][1] = dis.readInt();
                                            grid[i][2] = dis.readInt();
                                            labels2[i] = dis.readUTF();
                                            dis.close();
                                        }
                                    }
                                    GameDataLoader.saveStore.closeRecordStore();
                                    return;
                                } catch (Exception e) {
                                    System.out.println("\u83dc\u5355\u8bfb\u53d6\u8fdb\u5ea6:" + e);
                                    return;
                                }
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 217, 237, 237)) {
                            if (selectedRow == 1 && actionCode == 2) {
                                // phase is the highlighted slot on the slot screen; it always
                                // starts at slot 0.
                                phase = 0;
                                setState(3, 1, -1, -1);
                                try {
                                    // Unlike the new game row, this path does not clear grid
                                    // first. A slot without a record keeps whatever grid and
                                    // labels2 already hold.
                                    for (int i = 0; i < unlocked.length; i++) {
                                        GameDataLoader.saveStore = RecordStore.openRecordStore(i + "", true);
                                        if (GameDataLoader.saveStore.getNumRecords() > 0) {
                                            byte[] data = GameDataLoader.saveStore.getRecord(i + 1);
                                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                            DataInputStream dis = new DataInputStream(bais);
                                            for (int j = 0; j < unlocked.length; j++) {
                                                unlocked[j] = dis.readByte();
                                            }
                                            dis.readInt();
                                            grid[i][0] = dis.readInt();
                                            grid[i][1] = dis.readInt();
                                            grid[i][2] = dis.readInt();
                                            labels2[i] = dis.readUTF();
                                            dis.close();
                                        }
                                    }
                                    GameDataLoader.saveStore.closeRecordStore();
                                    return;
                                } catch (Exception e) {
                                    System.out.println("\u83dc\u5355\u8bfb\u53d6\u8fdb\u5ea6:" + e);
                                    return;
                                }
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 237, 237, 257)) {     //设置
                            if (selectedRow == 2 && actionCode == 2) {
                                setState(3, 2, -1, -1);
                                optionsCaller = 1;
                                optionIndex = 0;
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 257, 237, 277)) {
                            if (selectedRow == 3 && actionCode == 2) {
                                setState(3, 3, -1, -1);
                                optionsCaller = 1;
                                isNumberKey = 0;
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 277, 237, 297)) {
                            if (selectedRow == 4 && actionCode == 2) {
                                setState(3, 4, -1, -1);
                                optionsCaller = 1;
                                isNumberKey = 0;
                                return;
                            }
                            break;
                        }
                        // The last row sets every state level to -1 and closes all music.
                        if (isInsideRect(x, y, 139, 297, 237, 317) && selectedRow == 5 && actionCode == 2) {
                            setState(-1, -1, -1, -1);
                            loader.closeMusics();
                            return;
                        }
                        break;
                }
                break;
            case 4:
                switch (mode) {
                    case 0:
                        // stageResult 0 and 1 both restart at map 0 with loadStage 0 and
                        // transitionType 0. Any other value ignores the tap.
                        if (isInsideRect(x, y, 210, 302, 240, 320)) {
                            switch (stageResult) {
                                case 0:
                                    currentMap = 0;
                                    loadStage = 0;
                                    transitionType = 0;
                                    setState(4, 1, -1, -1);
                                    return;
                                case 1:
                                    currentMap = 0;
                                    loadStage = 0;
                                    transitionType = 0;
                                    setState(4, 1, -1, -1);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    case 1:
                        return;
                    case 2:
                        // The menu button is ignored while isDialogBusy, animEnabled or
                        // refreshEnabled is set.
                        if (!isDialogBusy && !animEnabled && !refreshEnabled && isInsideRect(x, y, 222, 302, 240, 320)) {
                            selectedRow = 0;
                            setState(4, 3, -1, -1);
                            return;
                        }
                        break;
                    case 3:
                        switch (pageState) {
                            case 0:
                                // The party tabs on the left edge are 43 px tall at y 32, 81 and
                                // 130. The third tab responds only once actors[2].joined is set.
                                if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                    selectedRow = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                    selectedRow = 1;
                                    return;
                                }
                                if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                    if (actors[2].joined) {
                                        selectedRow = 2;
                                        return;
                                    }
                                    break;
                                }
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    // backTarget 0 returns to the in-game menu with the cursor on
                                    // this page's row (0 here, 1–4 on the later pages). backTarget
                                    // 1 returns straight to mode 2.
                                    switch (backTarget) {
                                        case 0:
                                            selectedRow = 0;
                                            setState(4, 3, -1, -1);
                                            return;
                                        case 1:
                                            setState(4, 2, -1, -1);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                break;
                            case 1:
                                switch (detailState) {
                                    case 1:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 1, -1);
                                            return;
                                        }
                                        break;
                                    case 3:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 1, -1);
                                            navState = 1;
                                        }
                                        // 弹出菜单：使用
                                        if (isInsideRect(x, y, popupX + 6, popupY + 8, popupX + 29, popupY + 19) && actionCode == 2) {
                                            // Inventory index = scroll row × 8 + visible cell × 2,
                                            // because each displayed row holds four (id, count)
                                            // pairs. Example: cursorRow2 1, cursorCol2 5 → 8 + 10
                                            // = 18, with the count at 19. With rows 0–2 and 16
                                            // cells the largest index is 2 × 8 + 15 × 2 = 46,
                                            // which fits the byte cast. applyItem's result picks
                                            // the next screen: 1 is the map with dialog event 5, 2
                                            // is experiment mode 7 with its clock started, 3 is
                                            // the map with dialog step 6, 4 and 5 are the plain
                                            // map, and anything else stays on the item page.
                                            switch (applyItem(1, (byte) ((cursorRow2 << 3) + (cursorCol2 << 1)), partyOrder[selectedRow])) {
                                                case 1:
                                                    setState(4, 2, -1, -1);
                                                    isDialogBusy = true;
                                                    eventType = 5;
                                                    subState2 = 0;
                                                    return;
                                                case 2:
                                                    setState(4, 7, -1, -1);
                                                    prepareExperiment();
                                                    experimentStart = System.currentTimeMillis();
                                                    return;
                                                case 3:
                                                    setState(4, 2, -1, -1);
                                                    isDialogBusy = true;
                                                    subState2 = 6;
                                                    return;
                                                case 4:
                                                case 5:
                                                    setState(4, 2, -1, -1);
                                                    return;
                                                default:
                                                    setState(4, 3, 1, -1);
                                                    navState = 1;
                                                    return;
                                            }
                                        }
                                        // 弹出菜单：丢弃
                                        if (isInsideRect(x, y, popupX + 6, popupY + 25, popupX + 29, popupY + 36) && actionCode == 2) {
                                            // itemTable holds 17 entries per item id. An item
                                            // whose entry 1 equals 9 is never removed here;
                                            // message 40 is shown instead.
                                            if (GameDataLoader.itemTable[inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] * 17 + 1] == 9) {
                                                showMessage(GameConstants.messageTexts[40], 15, 0);
                                            } else {
                                                // Discarding item 41 clears carryingItem. Discarding
                                                // item 36 sets flags[0] and storyFlags[16] before
                                                // the slot is emptied, so those story states follow
                                                // the item.
                                                if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == 41) {
                                                    carryingItem = false;
                                                } else if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == 36) {
                                                    flags[0] = 1;
                                                    GameConstants.storyFlags[16] = 3;
                                                }
                                                // An empty slot is id -1 with count 0, so both
                                                // halves of the pair are reset.
                                                inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] = -1;
                                                inventory[(cursorRow2 << 3) + (cursorCol2 << 1) + 1] = 0;
                                            }
                                            setState(4, 3, 1, -1);
                                            navState = 1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, popupX + 6, popupY + 42, popupX + 29, popupY + 53) && actionCode == 2) {
                                            setState(4, 3, 1, -1);
                                            navState = 1;
                                            return;
                                        }
                                        break;
                                    case 4:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 1, -1);
                                            navState = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, popupX + 6, popupY + 8, popupX + 29, popupY + 19) && actionCode == 2) {
                                            // The equipment popup passes the equipment slot index
                                            // straight to applyItem mode 0, with no inventory
                                            // offset.
                                            applyItem(0, (byte) cursorCol2, partyOrder[selectedRow]);
                                            setState(4, 3, 1, -1);
                                            navState = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, popupX + 6, popupY + 28, popupX + 29, popupY + 39) && actionCode == 2) {
                                            setState(4, 3, 1, -1);
                                            navState = 0;
                                            return;
                                        }
                                        break;
                                    default:
                                        switch (navState) {
                                            case -1:
                                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                                    switch (backTarget) {
                                                        case 0:
                                                            selectedRow = 1;
                                                            setState(4, 3, -1, -1);
                                                            return;
                                                        case 1:
                                                            setState(4, 2, -1, -1);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    return;
                                                }
                                                break touch;
                                            case 0:
                                                if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                                    selectedRow = 0;
                                                    navState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                                    selectedRow = 1;
                                                    navState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                                    if (actors[2].joined) {
                                                        selectedRow = 2;
                                                        navState = -1;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                                    navState = -1;
                                                    return;
                                                }
                                                // 装备槽
                                                if (!isInsideRect(x, y, 30, 35, 50, 55) && !isInsideRect(x, y, 60, 35, 80, 55)
                                                        && !isInsideRect(x, y, 90, 35, 110, 55) && !isInsideRect(x, y, 30, 55, 50, 75)
                                                        && !isInsideRect(x, y, 90, 55, 110, 75) && !isInsideRect(x, y, 30, 75, 50, 95)
                                                        && !isInsideRect(x, y, 60, 75, 80, 95) && !isInsideRect(x, y, 90, 75, 110, 95)
                                                        || actionCode != 2 || actors[partyOrder[selectedRow]].equipment[cursorCol2] == -1) {
                                                    break touch;
                                                }
                                                setState(4, 3, 1, 4);
                                                optionIndex = 0;
                                                // slotPositions holds an x, y pair per slot, and the
                                                // popup sits 22 px to the right of the slot.
                                                popupX = slotPositions[cursorCol2 << 1] + 22;
                                                popupY = slotPositions[(cursorCol2 << 1) + 1];
                                                return;
                                            case 1:
                                                if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                                    selectedRow = 0;
                                                    navState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                                    selectedRow = 1;
                                                    navState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                                    if (actors[2].joined) {
                                                        selectedRow = 2;
                                                        navState = -1;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                                    navState = -1;
                                                    cursorRow2 = 0;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 128, 94, 208, 100)) {
                                                    arrowDirection = 1;
                                                    // The scroll offset cursorRow2 stays within 0–2. The
                                                    // arrow still records its direction when the scroll
                                                    // is already at its limit.
                                                    if (cursorRow2 > 0) {
                                                        cursorRow2--;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                if (isInsideRect(x, y, 128, 184, 208, 190)) {
                                                    arrowDirection = 2;
                                                    if (cursorRow2 < 2) {
                                                        cursorRow2++;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                // 背包格子 4x4
                                                if (!isInsideRect(x, y, 127, 103, 147, 123) && !isInsideRect(x, y, 147, 103, 167, 123)
                                                        && !isInsideRect(x, y, 167, 103, 187, 123)
                                                        && !isInsideRect(x, y, 187, 103, 207, 123)
                                                        && !isInsideRect(x, y, 127, 123, 147, 143)
                                                        && !isInsideRect(x, y, 147, 123, 167, 143)
                                                        && !isInsideRect(x, y, 167, 123, 187, 143)
                                                        && !isInsideRect(x, y, 187, 123, 207, 143)
                                                        && !isInsideRect(x, y, 127, 143, 147, 163)
                                                        && !isInsideRect(x, y, 147, 143, 167, 163)
                                                        && !isInsideRect(x, y, 167, 143, 187, 163)
                                                        && !isInsideRect(x, y, 187, 143, 207, 163)
                                                        && !isInsideRect(x, y, 127, 163, 147, 183)
                                                        && !isInsideRect(x, y, 147, 163, 167, 183)
                                                        && !isInsideRect(x, y, 167, 163, 187, 183)
                                                        && !isInsideRect(x, y, 187, 163, 207, 183) || actionCode != 2
                                                        || inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == -1) {
                                                    break touch;
                                                }
                                                setState(4, 3, 1, 3);
                                                optionIndex = 0;
                                                // The rightmost column places its popup further left
                                                // than the others. Column 3 gives 3 × 21 + 91 = 154,
                                                // column 1 gives 21 + 147 = 168, and column 3 with
                                                // the general formula would give 210. Rows are 21 px
                                                // apart from y 102.
                                                if (cursorCol2 % 4 == 3) {
                                                    popupX = cursorCol2 % 4 * 21 + 91;
                                                } else {
                                                    popupX = cursorCol2 % 4 * 21 + 22 + 125;
                                                }
                                                popupY = cursorCol2 / 4 * 21 + 102;
                                                break;
                                            default:
                                                break;
                                        }
                                        return;
                                }
                                break;
                            case 2:
                                switch (navState) {
                                    case -1:
                                        // The right list (x 121–220) shows owned entries only for
                                        // members 0 and 1, with fixed texts 8 and 4. A tap there
                                        // for member 2 does nothing.
                                        if (isInsideRect(x, y, 121, 28, 220, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        cursorCol2 = 0;
                                                        navState = 1;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        cursorCol2 = 0;
                                                        navState = 1;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        // The left list (x 25–117) offsets descriptionTexts by
                                        // member: 5 for member 0, 9 for member 2, and the fixed
                                        // entry 0 for member 1.
                                        if (isInsideRect(x, y, 25, 28, 117, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 5];
                                                        navState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[0];
                                                        navState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 9];
                                                        navState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            switch (backTarget) {
                                                case 0:
                                                    selectedRow = 2;
                                                    setState(4, 3, -1, -1);
                                                    return;
                                                case 1:
                                                    setState(4, 2, -1, -1);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        break touch;
                                    case 0:
                                        if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                            selectedRow = 0;
                                            navState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                            selectedRow = 1;
                                            navState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                            if (actors[2].joined) {
                                                selectedRow = 2;
                                                navState = -1;
                                                return;
                                            }
                                            break touch;
                                        }
                                        // The arrows keep cursorCol2 within 0 to countReady − 1
                                        // and refresh the text using the same per-member offset.
                                        if (isInsideRect(x, y, 31, 66, 111, 72)) {
                                            arrowDirection = 1;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0 && cursorCol2 > 0) {
                                                        cursorCol2--;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 5];
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0 && cursorCol2 > 0) {
                                                        cursorCol2--;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2];
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0 && cursorCol2 > 0) {
                                                        cursorCol2--;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 9];
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 31, 183, 111, 189)) {
                                            arrowDirection = 2;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0 && cursorCol2 < countReady(0) - 1) {
                                                        cursorCol2++;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 5];
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0 && cursorCol2 < countReady(1) - 1) {
                                                        cursorCol2++;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2];
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0 && cursorCol2 < countReady(2) - 1) {
                                                        cursorCol2++;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 9];
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 121, 28, 220, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        cursorCol2 = 0;
                                                        navState = 1;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        cursorCol2 = 0;
                                                        navState = 1;
                                                        animTimer = 120;
                                                        descriptionText = GameConstants.descriptionTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            navState = -1;
                                            return;
                                        }
                                        break touch;
                                    case 1:
                                        if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                            selectedRow = 0;
                                            navState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                            selectedRow = 1;
                                            navState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                            if (actors[2].joined) {
                                                selectedRow = 2;
                                                navState = -1;
                                                return;
                                            }
                                            break touch;
                                        }
                                        // In the owned list the arrows only refresh the fixed
                                        // text; no cursor moves.
                                        if (isInsideRect(x, y, 127, 66, 207, 72)) {
                                            arrowDirection = 3;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 127, 183, 207, 189)) {
                                            arrowDirection = 4;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 25, 28, 117, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 5];
                                                        navState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[0];
                                                        navState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0) {
                                                        descriptionText = GameConstants.descriptionTexts[cursorCol2 + 9];
                                                        navState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            navState = -1;
                                            break;
                                        }
                                        break touch;
                                    default:
                                        break;
                                }
                                return;
                            case 3:
                                switch (navState) {
                                    case -1:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            selectedRow = 3;
                                            setState(4, 3, -1, -1);
                                            return;
                                        }
                                        // 四个卡槽
                                        if (!isInsideRect(x, y, 61, 231, 82, 253) && !isInsideRect(x, y, 93, 231, 114, 253)
                                                && !isInsideRect(x, y, 125, 231, 146, 253) && !isInsideRect(x, y, 157, 231, 178, 253)) {
                                            if (isInsideRect(x, y, 119, 28, 221, 198)) {
                                                navState = 0;
                                                cursorCol2 = 0;
                                                return;
                                            }
                                            break touch;
                                        }
                                        // The slot popup needs an occupied entry in
                                        // actors[1].cards, with selectedRow used as the slot.
                                        // popupX = 85 + slot × 32; for example, slot 2 gives 149.
                                        if (actionCode == 2 && actors[1].cards[selectedRow] != -1) {
                                            navState = 1;
                                            optionIndex = 0;
                                            actionCode = 2;
                                            popupX = 85 + (selectedRow << 5);
                                            popupY = 230;
                                            return;
                                        }
                                        break touch;
                                    case 0:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            navState = -1;
                                            cursorCol2 = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 127, 68, 207, 74)) {
                                            arrowDirection = 1;
                                            if (cursorCol2 > 0) {
                                                cursorCol2--;
                                                animTimer = 120;
                                                return;
                                            }
                                            break touch;
                                        }
                                        if (isInsideRect(x, y, 127, 176, 207, 182)) {
                                            arrowDirection = 2;
                                            // The list cursor stays within 0–2.
                                            if (cursorCol2 < 2) {
                                                cursorCol2++;
                                                animTimer = 120;
                                                return;
                                            }
                                        }
                                        break touch;
                                    case 1:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            navState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, popupX + 6, popupY + 8, popupX + 29, popupY + 19) && actionCode == 2) {
                                            // Removing a card needs a free inventory pair. -1
                                            // means there is none: message 1 is shown and the card
                                            // stays. Otherwise the card id moves into the pair,
                                            // its count goes up by one, and the card slot becomes
                                            // -1.
                                            byte inventoryIndex = findFreeSlot();
                                            if (inventoryIndex == -1) {
                                                showMessage(GameConstants.messageTexts[1], 15, 0);
                                            } else {
                                                GameConstants.savedIds[0] = screen.currentId;
                                                inventory[inventoryIndex] = actors[1].cards[selectedRow];
                                                inventory[inventoryIndex + 1]++;
                                                actors[1].cards[selectedRow] = -1;
                                            }
                                            navState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, popupX + 6, popupY + 28, popupX + 29, popupY + 39) && actionCode == 2) {
                                            navState = -1;
                                            break;
                                        }
                                        break touch;
                                    default:
                                        break;
                                }
                                return;
                            case 4:
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    switch (backTarget) {
                                        case 0:
                                            selectedRow = 4;
                                            setState(4, 3, -1, -1);
                                            return;
                                        case 1:
                                            setState(4, 2, -1, -1);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                break;
                            case 5:
                                switch (detailState) {
                                    case 5:
                                        // Confirming goes back through loading mode with
                                        // transitionType 1. Declining and the back button both
                                        // return to the system page.
                                        if (isInsideRect(x, y, 68, 164, 100, 193) && actionCode == 2) {
                                            selectedRow = 0;
                                            transitionType = 1;
                                            setState(4, 1, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 137, 164, 170, 193) && actionCode == 2) {
                                            setState(4, 3, 5, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 5, -1);
                                            return;
                                        }
                                        break;
                                    case 6:
                                        // 存档
                                        if (isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) {
                                            // Saving here only fills the in-memory summary for
                                            // slot phase (flag, counts2 and map caption) and
                                            // passes transitionType 2 to mode 1.
                                            if (actionCode == 2) {
                                                transitionType = 2;
                                                unlocked[phase] = 1;
                                                grid[phase][0] = counts2[0];
                                                grid[phase][1] = counts2[1];
                                                grid[phase][2] = counts2[2];
                                                // Map captions start at messageTexts[25]; for
                                                // example, currentMap 3 uses entry 28.
                                                labels2[phase] = GameConstants.messageTexts[currentMap + 25];
                                                setState(4, 1, -1, -1);
                                                return;
                                            }
                                            break;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 5, -1);
                                            cursorCol2 = 0;
                                            return;
                                        }
                                        break;
                                    case 7:
                                        // 读档
                                        if (isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) {
                                            if (actionCode == 2) {
                                                if (unlocked[phase] == 1) {
                                                    transitionType = 3;
                                                    setState(4, 1, -1, -1);
                                                    return;
                                                }
                                                showMessage(GameConstants.messageTexts[42], 15, 0);
                                                return;
                                            }
                                            break;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 5, -1);
                                            cursorCol2 = 0;
                                            return;
                                        }
                                        break;
                                    default:
                                        // System page rows are 18 px tall and 22 px apart from y
                                        // 104, in this order: resume, save, load, options, panel
                                        // 3, panel 4, quit confirmation.
                                        if (isInsideRect(x, y, 93, 104, 140, 122) && actionCode == 2) {
                                            setState(4, 2, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 126, 140, 144) && actionCode == 2) {
                                            setState(4, 3, 5, 6);
                                            phase = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 148, 140, 166) && actionCode == 2) {
                                            setState(4, 3, 5, 7);
                                            phase = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 170, 140, 188) && actionCode == 2) {
                                            optionIndex = 0;
                                            optionsCaller = 2;
                                            setState(3, 2, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 192, 140, 210) && actionCode == 2) {
                                            optionsCaller = 2;
                                            setState(3, 3, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 214, 140, 232) && actionCode == 2) {
                                            optionsCaller = 2;
                                            setState(3, 4, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 236, 140, 254) && actionCode == 2) {
                                            setState(4, 3, 5, 5);
                                            cursorCol2 = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            selectedRow = 5;
                                            setState(4, 3, -1, -1);
                                            return;
                                        }
                                        break;
                                }
                                break;
                            default:
                                // In-game menu rows are 19 px tall and 26 px apart from y 105,
                                // opening pages 0–5. Each entry resets the page cursors and sets
                                // backTarget 0, so back returns to this menu.
                                if (isInsideRect(x, y, 94, 105, 142, 124) && actionCode == 2) {
                                    setState(4, 3, 0, -1);
                                    animFrame2 = 0;
                                    selectedRow = 0;
                                    isNumberKey = 0;
                                    pageIndex = 0;
                                    backTarget = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 131, 142, 150) && actionCode == 2) {
                                    // compactSlots runs before the item page opens, so the grid
                                    // shows its result.
                                    compactSlots();
                                    navState = -1;
                                    cursorCol2 = 0;
                                    setState(4, 3, 1, -1);
                                    animFrame2 = 0;
                                    selectedRow = 0;
                                    isNumberKey = 0;
                                    pageIndex = 0;
                                    backTarget = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 157, 142, 176) && actionCode == 2) {
                                    navState = -1;
                                    setState(4, 3, 2, -1);
                                    animFrame2 = 0;
                                    selectedRow = 0;
                                    isNumberKey = 0;
                                    pageIndex = 0;
                                    backTarget = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 183, 142, 202) && actionCode == 2) {
                                    navState = -1;
                                    cursorCol2 = -1;
                                    setState(4, 3, 3, -1);
                                    animFrame2 = 0;
                                    selectedRow = 0;
                                    isNumberKey = 0;
                                    pageIndex = 0;
                                    backTarget = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 209, 142, 228) && actionCode == 2) {
                                    navState = 0;
                                    setState(4, 3, 4, -1);
                                    // recordCount is recounted every time page 4 opens.
                                    recordCount = countRecords();
                                    cursorRow2 = 0;
                                    optionIndex = 0;
                                    listOffset = 0;
                                    animTimer = 0;
                                    animFrame2 = 0;
                                    selectedRow = 0;
                                    isNumberKey = 0;
                                    pageIndex = 0;
                                    backTarget = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 235, 142, 254) && actionCode == 2) {
                                    setState(4, 3, 5, -1);
                                    animFrame2 = 0;
                                    selectedRow = 0;
                                    isNumberKey = 0;
                                    pageIndex = 0;
                                    backTarget = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    setState(4, 2, -1, -1);
                                    return;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (actionState) {
                            case 0:
                                // Only NPC states 1–3 accept the back button. Every path here
                                // returns or leaves the dispatch, so nothing falls through into
                                // case 1.
                                switch (npcs[targetActorId].npcTimer) {
                                    case 0:
                                        return;
                                    case 1:
                                    case 2:
                                    case 3:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            closeNpcDialog();
                                            return;
                                        }
                                        break touch;
                                    default:
                                        return;
                                }
                            case 1:
                            case 4:
                                return;
                            case 2:
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    actionState = 0;
                                    selectedRow = 0;
                                    // Back in actionState 2 adds lastGoldAmount to
                                    // actors[1].timer2. Back in actionState 3 drops it by zeroing
                                    // lastGoldAmount.
                                    actors[1].timer2 += lastGoldAmount;
                                    shopStep = 0;
                                    return;
                                }
                                break;
                            case 3:
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    actionState = 0;
                                    selectedRow = 0;
                                    lastGoldAmount = 0;
                                    shopStep = 0;
                                    return;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    case 5:  // 战斗模式
                        switch (battleState) {
                            case 0:
                                // battleSlots[0] must capture the acting party member before
                                // selectedRow is reused as a command button index below. Every
                                // later path reads the actor back from this slot.
                                battleSlots[0] = selectedRow; //记忆人物索引
                                // Seven buttons, each 21 px wide, start at x 48; button k spans 48
                                // + 21k to 69 + 21k. For example, x 100 falls in button 2
                                // (90–111). A tap outside the bar leaves selectedRow unchanged.
                                if (isInsideRect(x, y, 48, 222, 69, 243)) {
                                    selectedRow = 0;
                                } else if (isInsideRect(x, y, 69, 222, 90, 243)) {
                                    selectedRow = 1;
                                } else if (isInsideRect(x, y, 90, 222, 111, 243)) {
                                    selectedRow = 2;
                                } else if (isInsideRect(x, y, 111, 222, 132, 243)) {
                                    selectedRow = 3;
                                } else if (isInsideRect(x, y, 132, 222, 153, 243)) {
                                    selectedRow = 4;
                                } else if (isInsideRect(x, y, 153, 222, 174, 243)) {
                                    selectedRow = 5;
                                } else if (isInsideRect(x, y, 174, 222, 195, 243)) {
                                    selectedRow = 6;
                                }
                                // The whole bar from 48 to 195 is tested again, so any of the
                                // seven buttons opens the command level, sets battleTimerOn and
                                // restarts battleStartTime.
                                if (isInsideRect(x, y, 48, 222, 195, 243)) {
                                    setState(4, 5, 1, -1);
                                    battleTimerOn = true;
                                    battleStartTime = System.currentTimeMillis();
                                    return;
                                }
                                break touch;
                            case 1:
                                switch (battleSubState) {
                                    case -1:
                                        if (isInsideRect(x, y, 48, 222, 69, 243) && actionCode == 2) {
                                            setState(4, 5, 2, 0);
                                            // findFirstReadyEnemy replaces selectedRow before
                                            // battleSlots[1] is written, so for this command
                                            // battleSlots[1] and buffTimers[1] hold the first
                                            // target index, not the button index 0. Moving these
                                            // lines changes what is restored when the target
                                            // screen is left.
                                            selectedRow = findFirstReadyEnemy(bulletCount);
                                            targetCursor = 0;
                                            backTarget = 0;
                                            battleSlots[1] = selectedRow;
                                            // Each command stores the chosen index in
                                            // battleSlots[1] and mirrors it into buffTimers[1] of
                                            // the acting actor.
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 69, 222, 90, 243) && actionCode == 2) {
                                            battleSlots[1] = selectedRow;
                                            // The second command sets bonusMagic to 50 and
                                            // bonusLuck to 1 on the acting actor before
                                            // startEvent(0, 7).
                                            actors[battleSlots[0]].bonusMagic = 50;
                                            actors[battleSlots[0]].bonusLuck = 1;
                                            startEvent(0, 7);
                                            backTarget = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 90, 222, 111, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 2);
                                            isNumberKey = 0;
                                            // selectedRow is reset to 0 before battleSlots[1] is
                                            // copied, so this command stores 0, not 2. Leaving its
                                            // list puts the bar cursor on button 0.
                                            selectedRow = 0;
                                            // cursorCol becomes the length of the acting member's
                                            // ready list.
                                            cursorCol = countReady(battleSlots[0]);
                                            refreshFlagsA(battleSlots[0]);
                                            backTarget = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 111, 222, 132, 243) && actionCode == 2) {
                                            compactSlots();
                                            setState(4, 5, 1, 3);
                                            cursorCol2 = 0;
                                            cursorRow2 = 0;
                                            animTimer = 75;
                                            pageIndex = 0;
                                            backTarget = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 132, 222, 153, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 4);
                                            // As with the skill command, selectedRow is 0 when
                                            // battleSlots[1] is copied, so 0 is stored here rather
                                            // than 4.
                                            selectedRow = 0;
                                            cursorCol = countOwned(battleSlots[0]);
                                            refreshFlagsB(battleSlots[0]);
                                            backTarget = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 153, 222, 174, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 5);
                                            backTarget = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 174, 222, 195, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 6);
                                            battleSlots[1] = selectedRow;
                                            backTarget = 0;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            advanceCursor(canAdvance(), resolveTaskKind());
                                            return;
                                        }
                                        // A tap outside the bar cancels back to choosing the
                                        // actor, with the cursor restored from battleSlots[0].
                                        if (!isInsideRect(x, y, 48, 222, 195, 243)) {
                                            setState(4, 5, 0, -1);
                                            selectedRow = battleSlots[0];
                                            return;
                                        }
                                        break touch;
                                    case 2:
                                        // A tap outside the popup closes it. backTarget 0 returns
                                        // to the command bar on the stored command; 1 goes back to
                                        // choosing the actor.
                                        if (!isInsideRect(x, y, 78, 136, 165, 215)) {
                                            switch (backTarget) {
                                                case 0:
                                                    setState(4, 5, 1, -1);
                                                    selectedRow = battleSlots[1];
                                                    isNumberKey = 0;
                                                    return;
                                                case 1:
                                                    setState(4, 5, 0, -1);
                                                    selectedRow = battleSlots[0];
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        break touch;
                                    case 3:
                                        if (!isInsideRect(x, y, 51, 68, 188, 185)) {
                                            switch (backTarget) {
                                                case 0:
                                                    setState(4, 5, 1, -1);
                                                    selectedRow = battleSlots[1];
                                                    return;
                                                case 1:
                                                    setState(4, 5, 0, -1);
                                                    selectedRow = battleSlots[0];
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        break touch;
                                    case 4:
                                        if (!isInsideRect(x, y, 78, 136, 165, 215)) {
                                            setState(4, 5, 1, -1);
                                            selectedRow = battleSlots[1];
                                            return;
                                        }
                                        break touch;
                                    case 5:
                                        if (!isInsideRect(x, y, 38, 132, 202, 187)) {
                                            setState(4, 5, 1, -1);
                                            selectedRow = battleSlots[1];
                                            break;
                                        }
                                        break touch;
                                    case 7:
                                        if (!isInsideRect(x, y, 51, 68, 188, 185)) {
                                            // Leaving this popup returns to the item list
                                            // (sub-state 3) rather than to the command bar.
                                            setState(4, 5, 1, 3);
                                            return;
                                        }
                                        break touch;
                                    default:
                                        break;
                                }
                                return;
                            case 2:
                                // The rectangle covers the whole 240×320 screen, so any tap on it
                                // returns to the command bar on the stored command.
                                if (isInsideRect(x, y, 0, 0, 240, 320)) {
                                    setState(4, 5, 1, -1);
                                    selectedRow = battleSlots[1];
                                    return;
                                }
                                break touch;
                            case 5:
                                if (isInsideRect(x, y, 0, 0, 240, 320)) {
                                    // Each tap moves the result pages forward 0→1→2→3. Page 1 is
                                    // skipped when hasSubItems is 0 and page 2 when comboCount2 is
                                    // 0. Page 3 appears only when forceConfirm is set; otherwise
                                    // the tap calls startTransition(0, 1).
                                    switch (colorMode) {
                                        case 0:
                                            if (hasSubItems == 0) {
                                                if (forceConfirm) {
                                                    colorMode = 3;
                                                    return;
                                                }
                                                startTransition(0, 1);
                                                return;
                                            }
                                            colorMode = 1;
                                            return;
                                        case 1:
                                            if (comboCount2 == 0) {
                                                if (forceConfirm) {
                                                    colorMode = 3;
                                                    return;
                                                }
                                                startTransition(0, 1);
                                                return;
                                            }
                                            colorMode = 2;
                                            return;
                                        case 2:
                                            if (forceConfirm) {
                                                colorMode = 3;
                                                return;
                                            }
                                            startTransition(0, 1);
                                            return;
                                        case 3:
                                            startTransition(0, 1);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                                break touch;
                            case 6:
                                if (isInsideRect(x, y, 0, 0, 240, 320)) {
                                    // Any tap returns to the item list and restarts animTimer at
                                    // 75, the same value used when that list first opens.
                                    setState(4, 5, 1, 3);
                                    animTimer = 75;
                                    return;
                                }
                                break touch;
                            default:
                                break;
                        }
                        return;
                    case 6:
                    case 8:
                        // The result screens ignore the continue button until resultReady is set.
                        if (resultReady && isInsideRect(x, y, 167, 300, 240, 320)) {
                            transitionType = 1;
                            setState(4, 1, -1, -1);
                            selectedRow = 0;
                        }
                        break;
                    case 7:
                        switch (dialogState2) {
                            case 1:
                                return;
                            case 2:
                                // Leaving the experiment requires canEndExperiment, which is
                                // cleared before the state changes.
                                if (canEndExperiment && isInsideRect(x, y, 180, 300, 240, 320)) {
                                    canEndExperiment = false;
                                    setState(4, 2, -1, -1);
                                    isDialogBusy = true;
                                    subState2 = 6;
                                    dialogState2 = -1;
                                    // dialogState2 is set to -1 before it is passed, so
                                    // playBackgroundMusic always receives -1 here.
                                    loader.playBackgroundMusic(dialogState2);
                                    return;
                                }
                                break touch;
                            case 3:
                                switch (confirmState) {
                                    case 0:
                                        return;
                                    case 1:
                                        if (isInsideRect(x, y, 5, 300, 50, 320)) {
                                            if (!canEndExperiment) {
                                                // 撤销：恢复背包与金币
                                                System.arraycopy(inventoryBackup, 0, inventory, 0, inventory.length);
                                                actors[1].timer2 -= backupGold;
                                                undoDone = true;
                                                setState(4, 8, -1, -1);
                                                return;
                                            }
                                            break;
                                        }
                                        if (isInsideRect(x, y, 180, 300, 240, 320) && canEndExperiment) {
                                            // Images listed in loadedIds are released, and
                                            // System.gc is requested before the next map load
                                            // starts. Each id passes through byteValue, so ids
                                            // must lie in 0–127 to index playerImages as stored.
                                            for (int i = 0; i < loadedIds.size(); i++) {
                                                GameDataLoader.playerImages[((Integer) loadedIds.elementAt(i)).byteValue()] = null;
                                            }
                                            loadedIds.removeAllElements();
                                            System.gc();
                                            isDialogBusy = true;
                                            subState2 = 28;
                                            actors[1].direction = 1;
                                            // needShorts is copied into shortBackup, and
                                            // currentMap is taken from needShorts[19], before mode
                                            // 1 starts loading with restartFlag 1 and loadStage 1.
                                            shortBackup = new short[GameDataLoader.needShorts.length];
                                            restartFlag = 1;
                                            loadStage = 1;
                                            currentMap = GameDataLoader.needShorts[19];
                                            System.arraycopy(GameDataLoader.needShorts, 0, shortBackup, 0, GameDataLoader.needShorts.length);
                                            transitionType = 0;
                                            setState(4, 1, -1, -1);
                                            return;
                                        }
                                        break;
                                    default:
                                        return;
                                }
                                break touch;
                            default:
                                break;
                        }
                        return;
                    case 9:
                        // This is the same slot chooser as the load panel on screen 3, but reached
                        // inside screen 4.
                        if ((isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) && actionCode == 2) {
                            if (unlocked[phase] == 1) {
                                transitionType = 3;
                                setState(4, 1, -1, -1);
                            } else {
                                showMessage(GameConstants.messageTexts[42], 15, 0);
                            }
                        }
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            setState(3, -1, -1, -1);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                if (isInsideRect(x, y, 0, 292, 25, 320)) {
                    restoreState();
                    return;
                }
                break;
            default:
                break;
        }
    }
}
