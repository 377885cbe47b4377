package com.quavara.ghost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Key handling for every screen. screenState picks the top screen; within screenState 4, mode
 * picks the field, menus, NPC dialog and shop, battle and end screens. Deeper states select the
 * panel, popup and cursor in use.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    private int lastKey = -1;
    private static int screenState = -1;
    private static int subState = -1;
    public static int mode = -1;
    private static int panelState = -1;
    private static int detailState = -1;
    private static int battleState = -1;
    private static int battleSubState = -1;
    private static GameDataLoader loader = new GameDataLoader();
    public static Player2[] actors = new Player2[3];
    public static Pet screen = new Pet();
    private static Npc[] npcs = new Npc[10];
    private static Trap[] traps = new Trap[20];
    public static byte[] flags = {-1, -1};
    public static byte menuState = -1;
    private static Box[] boxes = new Box[20];
    public static byte[] unlocked = new byte[3];
    public static byte slotCursor = 0;
    public static int[][] slotStats = new int[3][3];
    public static int[] currentStats = new int[3];
    public static String[] slotNames = {"", "", ""};
    private static int npcIndex;
    public static int currentMap;
    private static byte menuOffset;
    private static byte menuFrame;
    public static int boxCount;
    public static int boxItemCount;
    public static int editBoxIndex;
    public static int boxFlags;
    private static int boxCount2;
    private static int mapWidth2;
    private static int popupX;
    private static int popupY;
    private static int blinkTimer;
    private static int optionIndex;
    private static byte shopState;
    private static byte pendingShopState;
    public static int selectedRow;
    private static int listTop;
    private static int entryCount;
    private static int visibleRows;
    private static String[] detailLines;
    private static String statusText;
    private static byte[] itemIds;
    private static int dialogueId;
    private static int listLength;
    private static int shopId;
    private static byte cardCount;
    private static int currentItemId;
    /**
     * Units chosen per absolute list row in the shop or sell list, at most 99.
     */
    private static byte[] itemCounts;
    /**
     * Price sum of the units now in the cart. While buying, this gold has already left actors[1].
     */
    private static int cartTotal;
    // Sellable entries, three values each: item id, count, inventory slot.
    private static short[] sellList;
    /**
     * Inventory as (item id, count) pairs, where id -1 marks an empty slot.
     */
    public static short[] inventory;
    private static int loadAction;
    private static int loadStage;
    private static int reloadFlag;
    /**
     * battleSlots holds the acting hero, command row, skill row and enemy target, in that order.
     */
    public static int[] battleSlots = {-1, -1, -1, -1};
    private static int[] actorCooldowns = {-1, -1, -1};
    private static boolean shortcutEnabled;
    private static byte menuSource;
    /**
     * Music volume, kept within 0..8 by the options screen.
     */
    public static byte volume = 3;
    private static byte attackMode = -1;
    public static int battleTime;
    public static byte mode2 = 0;
    private static boolean tipShown = false;
    private static long tipTime = System.currentTimeMillis();
    private static byte arrowDirection = 0;
    private static int scrollOffset = 0;
    private static byte optionsReturn = 0;
    private static int scrollSpeed = 0;
    public static boolean scriptRunning = false;
    private static byte scriptId = 0;
    private static byte introStage = 0;
    public static byte[] saveData;
    public static byte eventType = 0;
    private static int[] saveSlot = new int[2];
    private static byte dialogMode = -1;
    private static long introStartTime = 0L;
    public static boolean hasKeyItem;
    private static short[] backupSlots;
    /**
     * imageCache indexes to clear before the saved state is reloaded.
     */
    private static Vector loadedIds = new Vector();
    public static int enemyCount = 0;
    /**
     * Inventory copy written back when the restore is chosen, alongside backupGold.
     */
    private static short[] backupBuffer;
    private static short backupGold;
    private static int[] targetModes;
    private static boolean inputLocked;
    private static boolean menuLocked;
    // Screen offsets of the eight equipment cells, x then y.
    private static final short[] cellPositions;
    /**
     * Maps a party row to its index in actors.
     */
    private static final byte[] memberTable;
    private static int cursorIndex;
    private static int pageIndex;
    private static byte editState;
    private static byte resultStep;
    private static boolean restored;
    private static boolean gameOverReady;
    private static int creditsScroll;
    private static byte creditsLine;
    private static byte expReward;
    private static byte itemReward;
    private static boolean levelUp;
    private static byte textOffset;
    private static byte scriptKeyState;
    private static boolean storyEnded;
    private static int confirmStep;
    private static boolean hintVisible;
    private static boolean hintPending;
    private boolean confirmPending = false;

    // Dispatches the last pressed key according to the current screen and its sub-states.
    private final void handleInput2() {
        switch (screenState) {
            case 0:
                return;
            case 2:
                // Keys 5, 16 and 17 start with music on and track 0, and key 18 starts with music
                // off. Both go to the title.
                switch (lastKey) {
                    case 5:
                    case 16:
                    case 17:
                        GameDataLoader.musicEnabled = true;
                        loader.playBackgroundMusic(0);
                        GameDataLoader.playMusic(GameDataLoader.bgMusic);
                        setState(3, -1, -1, -1);
                        break;
                    case 18:
                        GameDataLoader.musicEnabled = false;
                        setState(3, -1, -1, -1);
                        break;
                }
                keyReleased(lastKey);
                return;
            case 3:
                switch (subState) {
                    case 0:
                        break;
                    case 1:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (slotCursor > 0) {
                                    slotCursor--;
                                }
                                break;
                            case 5:
                            case 16:
                                // Only slots whose unlocked flag is 1 can be loaded. Others show
                                // messageTexts[42].
                                if (unlocked[slotCursor] == 1) {
                                    loadAction = 3;
                                    setState(4, 1, -1, -1);
                                } else {
                                    showMessage(GameConstants.messageTexts[42], 15, 0);
                                }
                                break;
                            case 8:
                            case 20:
                                if (slotCursor < 2) {
                                    slotCursor++;
                                }
                                break;
                            case 18:
                                setState(3, -1, -1, -1);
                                break;
                        }
                        keyReleased(lastKey);
                        break;
                    case 2:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (optionIndex > 0) {
                                    optionIndex--;
                                }
                                break;
                            case 4:
                            case 21:
                                // Volume stays within 0..8 and changes only while music is on.
                                // Each step is applied to bgMusic at once.
                                if (GameDataLoader.musicEnabled && volume > 0) {
                                    GameDataLoader.setMusicVolume(--volume, GameDataLoader.bgMusic);
                                }
                                break;
                            case 5:
                            case 16:
                                if (optionIndex == 0) {
                                    if (GameDataLoader.musicEnabled) {
                                        GameDataLoader.musicEnabled = false;
                                        GameDataLoader.closePlayer(GameDataLoader.bgMusic);
                                    } else {
                                        GameDataLoader.musicEnabled = true;
                                        // Turning music back on starts the track for where the
                                        // options were opened from. From the title (optionsReturn
                                        // 1) it is track 0; from the game menu (2) it is the
                                        // current map's entry in mapMusic.
                                        switch (optionsReturn) {
                                            case 1:
                                                loader.playBackgroundMusic(0);
                                                break;
                                            case 2:
                                                loader.playBackgroundMusic((int) GameDataLoader.mapMusic[currentMap]);
                                                break;
                                        }
                                        GameDataLoader.playMusic(GameDataLoader.bgMusic);
                                    }
                                } else if (optionIndex == 1) {
                                    GameDataLoader.effectsEnabled = !GameDataLoader.effectsEnabled;
                                }
                                break;
                            case 6:
                            case 22:
                                if (GameDataLoader.musicEnabled && volume < 8) {
                                    GameDataLoader.setMusicVolume(++volume, GameDataLoader.bgMusic);
                                }
                                break;
                            case 8:
                            case 20:
                                if (optionIndex < 1) {
                                    optionIndex++;
                                }
                                break;
                            case 18:
                                // optionsReturn decides where back goes. Value 1 returns to the
                                // title and is cleared; value 2 returns to the in-game system
                                // menu.
                                switch (optionsReturn) {
                                    case 1:
                                        optionsReturn = 0;
                                        setState(3, -1, -1, -1);
                                        break;
                                    case 2:
                                        setState(4, 3, 5, -1);
                                        break;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (scrollOffset > 0) {
                                    scrollOffset--;
                                }
                                break;
                            case 8:
                            case 20:
                                // Seven lines are shown, so the last start line is length - 7.
                                // Example: 12 lines allow offsets 0..5. With fewer than seven
                                // lines, down never scrolls.
                                if (scrollOffset < GameConstants.infoSections[0].length - 7) {
                                    scrollOffset++;
                                }
                                break;
                            case 18:
                                switch (optionsReturn) {
                                    case 1:
                                        optionsReturn = 0;
                                        scrollOffset = 0;
                                        setState(3, -1, -1, -1);
                                        break;
                                    case 2:
                                        setState(4, 3, 5, -1);
                                        scrollOffset = 0;
                                        break;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (scrollOffset > 0) {
                                    scrollOffset--;
                                }
                                break;
                            case 8:
                            case 20:
                                if (scrollOffset < GameConstants.infoSections[1].length - 7) {
                                    scrollOffset++;
                                }
                                break;
                            case 18:
                                switch (optionsReturn) {
                                    case 1:
                                        optionsReturn = 0;
                                        scrollOffset = 0;
                                        setState(3, -1, -1, -1);
                                        break;
                                    case 2:
                                        setState(4, 3, 5, -1);
                                        scrollOffset = 0;
                                        break;
                                }
                                break;
                        }
                        break;
                    default:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                retreatCursor(0, 5);
                                break;
                            case 5:
                            case 16:
                                switch (selectedRow) {
                                    case 0:
                                    case 1:
                                        try {
                                            // Slot s is stored as record s + 1. Each record is
                                            // read as 3 unlocked bytes, three int stats and a UTF
                                            // name, and this order must match how the records were
                                            // stored. Every record carries all three unlocked
                                            // flags, so the flags from the last record read
                                            // remain.
                                            GameDataLoader.saveStore = GameDataLoader.openRecordStore("gz_1", true);
                                            // An empty store leaves slot data and unlocked flags
                                            // as they were.
                                            if (GameDataLoader.saveStore.getNumRecords() > 0) {
                                                for (int slot = 0; slot < unlocked.length; slot++) {
                                                    byte[] record = GameDataLoader.saveStore.getRecord(slot + 1);
                                                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                                                    DataInputStream dataStream = new DataInputStream(byteStream);

                                                    for (int index = 0; index < unlocked.length; index++) {
                                                        unlocked[index] = dataStream.readByte();
                                                    }
                                                    slotStats[slot][0] = dataStream.readInt();
                                                    slotStats[slot][1] = dataStream.readInt();
                                                    slotStats[slot][2] = dataStream.readInt();
                                                    slotNames[slot] = dataStream.readUTF();
                                                    dataStream.close();
                                                }
                                            }
                                            GameDataLoader.saveStore.closeRecordStore();
                                        } catch (Exception exception) {
                                            System.out.println(new StringBuffer("菜单读取进度:").append(exception).toString());
                                        }
                                        // Rows 0 and 1 both read the slot headers first. Row 0
                                        // records the intro start time, and row 1 opens the load
                                        // list at slot 0.
                                        if (selectedRow == 0) {
                                            introStartTime = System.currentTimeMillis();
                                            setState(4, 0, -1, -1);
                                        } else {
                                            slotCursor = 0;
                                            setState(3, 1, -1, -1);
                                        }
                                        break;
                                    case 2:
                                        setState(3, 2, -1, -1);
                                        optionsReturn = 1;
                                        optionIndex = 0;
                                        break;
                                    case 3:
                                        setState(3, 3, -1, -1);
                                        optionsReturn = 1;
                                        scrollOffset = 0;
                                        break;
                                    case 4:
                                        setState(3, 4, -1, -1);
                                        optionsReturn = 1;
                                        scrollOffset = 0;
                                        break;
                                    case 5:
                                        setState(0, -1, -1, -1);
                                        loader.closeMusics();
                                        break;
                                }
                                break;
                            case 8:
                            case 20:
                                advanceCursor(0, 5);
                                break;
                        }
                        break;
                }
                keyReleased(lastKey);
                return;
            case 4:
                switch (mode) {
                    case 0:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                // Up sets scrollSpeed 4 and confirm stops it. Down sets -2 only
                                // while creditsScroll is above 0, so scrolling back stops at the
                                // start.
                                scrollSpeed = 4;
                                return;
                            case 5:
                            case 16:
                                scrollSpeed = 0;
                                return;
                            case 8:
                            case 20:
                                if (creditsScroll > 0) {
                                    scrollSpeed = -2;
                                    return;
                                }
                                scrollSpeed = 0;
                                return;
                            case 18:
                                // Key 18 skips ahead the same way from either intro stage: map 0,
                                // loadStage 0, loadAction 0.
                                switch (introStage) {
                                    case 0:
                                        currentMap = 0;
                                        loadStage = 0;
                                        loadAction = 0;
                                        setState(4, 1, -1, -1);
                                        break;
                                    case 1:
                                        currentMap = 0;
                                        loadStage = 0;
                                        loadAction = 0;
                                        setState(4, 1, -1, -1);
                                        break;
                                }
                                keyReleased(lastKey);
                                break;
                        }
                        return;
                    case 1:
                        // Any key during mode 1 resets the intro stage, the credit scroll, the
                        // credit line and scrollOffset.
                        introStage = 1;
                        creditsScroll = 0;
                        creditsLine = 0;
                        scrollOffset = 0;
                        return;
                    case 2:
                        // While a script runs, keys go only to handleScriptKey, and -1 means no
                        // key. Key 16 clears scriptKeyState before it is handled.
                        if (!scriptRunning) {
                            // inputLocked blocks movement and interaction, and menuLocked
                            // separately blocks the menu keys.
                            if (!inputLocked) {
                                actors[1].onKey(lastKey);
                            }
                            if (!menuLocked) {
                                switch (lastKey) {
                                    case 1:
                                        // Menus opened from the field set menuSource 1, so back
                                        // returns to the field. Menus opened from the system menu
                                        // use 0 and restore that menu's row.
                                        setState(4, 3, 0, -1);
                                        menuOffset = 0;
                                        selectedRow = 0;
                                        scrollOffset = 0;
                                        menuFrame = 0;
                                        menuSource = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 3:
                                        compactSlots();
                                        editState = -1;
                                        cursorIndex = 0;
                                        setState(4, 3, 1, -1);
                                        menuOffset = 0;
                                        selectedRow = 0;
                                        scrollOffset = 0;
                                        menuFrame = 0;
                                        menuSource = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 5:
                                    case 16:
                                        if (!inputLocked) {
                                            if (findNpc()) {
                                                textOffset = 0;
                                                setState(4, 4, -1, -1);
                                                // NPC types decide the dialog rows. Type 0 plays
                                                // plain lines and entryCount is the number of lines.
                                                // Type 1 lists the quests kept by filterSelectable.
                                                // Type 2 offers two fixed rows, buy and sell. Type 3
                                                // offers buy, sell and then its quests, so
                                                // entryCount is 2 plus the quest count.
                                                switch (npcs[npcIndex].type) {
                                                    case 0:
                                                        entryCount = GameConstants.npcDialogs[npcs[npcIndex].textGroup].length;
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[npcIndex].textGroup][0]);
                                                        break;
                                                    case 1:
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[npcIndex].textGroup][0]);
                                                        entryCount = (itemIds = filterSelectable(GameConstants.npcQuests[npcs[npcIndex].textGroup])).length;
                                                        blinkTimer = 15;
                                                        break;
                                                    case 2:
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[npcIndex].textGroup][0]);
                                                        entryCount = 2;
                                                        break;
                                                    case 3:
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[npcIndex].textGroup][0]);
                                                        itemIds = filterSelectable(GameConstants.npcQuests[npcs[npcIndex].textGroup]);
                                                        entryCount = 2 + itemIds.length;
                                                        break;
                                                }
                                            } else {
                                                // When no NPC is in reach, the same press checks
                                                // traps instead.
                                                checkTraps();
                                            }
                                        }
                                        // The shop state and the row are reset even when no dialog
                                        // opened.
                                        shopState = 0;
                                        selectedRow = 0;
                                        keyReleased(lastKey);
                                        return;
                                    case 7:
                                        editState = -1;
                                        setState(4, 3, 2, -1);
                                        menuOffset = 0;
                                        selectedRow = 0;
                                        scrollOffset = 0;
                                        menuFrame = 0;
                                        menuSource = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 9:
                                        editState = 0;
                                        setState(4, 3, 4, -1);
                                        cardCount = countActiveSlots();
                                        pageIndex = 0;
                                        optionIndex = 0;
                                        listTop = 0;
                                        blinkTimer = 40;
                                        menuOffset = 0;
                                        selectedRow = 0;
                                        scrollOffset = 0;
                                        menuFrame = 0;
                                        menuSource = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 18:
                                        if (!inputLocked) {
                                            selectedRow = 0;
                                            setState(4, 3, -1, -1);
                                        }
                                        keyReleased(lastKey);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        if (lastKey != -1) {
                            if (lastKey == 16) {
                                scriptKeyState = 0;
                            }
                            handleScriptKey();
                        }
                        return;
                    case 3: {
                        // Row 2 exists only once actors[2] has joined.
                        int lastRow;
                        if (actors[2].joined) {
                            lastRow = 2;
                        } else {
                            lastRow = 1;
                        }

                        switch (panelState) {
                            case 0:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        if (selectedRow > 0) {
                                            selectedRow--;
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        if (selectedRow < lastRow) {
                                            selectedRow++;
                                        }
                                        break;
                                    case 18:
                                        switch (menuSource) {
                                            case 0:
                                                selectedRow = 0;
                                                setState(4, 3, -1, -1);
                                                break;
                                            case 1:
                                                setState(4, 2, -1, -1);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (detailState) {
                                    case 1:
                                        if (lastKey == 18) {
                                            setState(4, 3, 1, -1);
                                        }
                                        break;
                                    case 3:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    // Inventory holds (id, count) pairs. The grid shows
                                                    // 4x4 cells, and each pageIndex step scrolls one row
                                                    // of four cells, which is 8 shorts. Example:
                                                    // pageIndex 1 and cursorIndex 5 put the id at 8+10 =
                                                    // 18 and the count at 19.
                                                    switch (applyAction(1, (byte) ((pageIndex << 3) + (cursorIndex << 1)), memberTable[selectedRow])) {
                                                        // The result of applyAction picks the next state.
                                                        // Results 1 and 3 go back to the field and start a
                                                        // script: 1 runs script 0 with eventType 5, and 3
                                                        // runs script 6. Results 4 and 5 just return to the
                                                        // field, and any other value returns to the item
                                                        // grid.
                                                        case 1:
                                                            setState(4, 2, -1, -1);
                                                            scriptRunning = true;
                                                            eventType = 5;
                                                            scriptId = 0;
                                                            break;
                                                        case 3:
                                                            setState(4, 2, -1, -1);
                                                            scriptRunning = true;
                                                            scriptId = 6;
                                                            break;
                                                        case 4:
                                                        case 5:
                                                            setState(4, 2, -1, -1);
                                                            break;
                                                        default:
                                                            setState(4, 3, 1, -1);
                                                            editState = 1;
                                                            break;
                                                    }
                                                } else if (optionIndex == 1) {
                                                    // Items whose type field (itemData offset 1) is 9
                                                    // cannot be dropped, and the slot keeps its item.
                                                    if (GameDataLoader.itemData[inventory[(pageIndex << 3) + (cursorIndex << 1)] * 17 + 1] == 9) {
                                                        showMessage(GameConstants.messageTexts[40], 15, 0);
                                                    } else {
                                                        // Dropping item 41 clears hasKeyItem. Dropping item
                                                        // 36 sets flags[0] to 1 and questStates[16] to 3.
                                                        // Both happen before the slot is emptied.
                                                        if (inventory[(pageIndex << 3) + (cursorIndex << 1)] == 41) {
                                                            hasKeyItem = false;
                                                        } else if (inventory[(pageIndex << 3) + (cursorIndex << 1)] == 36) {
                                                            flags[0] = 1;
                                                            GameConstants.questStates[16] = 3;
                                                        }

                                                        // An empty pair is id -1 with count 0.
                                                        inventory[(pageIndex << 3) + (cursorIndex << 1)] = -1;
                                                        inventory[(pageIndex << 3) + (cursorIndex << 1) + 1] = 0;
                                                    }

                                                    setState(4, 3, 1, -1);
                                                    editState = 1;
                                                } else {
                                                    setState(4, 3, 1, -1);
                                                    editState = 1;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 2) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 1, -1);
                                                editState = 1;
                                                break;
                                        }
                                        break;
                                    case 4:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    // Only option 0 calls applyAction, with mode 0 and
                                                    // the cell index. Either way the view returns to the
                                                    // equipment cells.
                                                    applyAction(0, (byte) cursorIndex, memberTable[selectedRow]);
                                                }

                                                setState(4, 3, 1, -1);
                                                editState = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 1) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 1, -1);
                                                editState = 0;
                                                break;
                                        }
                                        break;
                                    default:
                                        switch (editState) {
                                            case -1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        if (selectedRow > 0) {
                                                            selectedRow--;
                                                        }
                                                        break;
                                                    case 5:
                                                    case 16:
                                                        editState = 1;
                                                        cursorIndex = 0;
                                                        blinkTimer = 120;
                                                        pageIndex = 0;
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        if (selectedRow < lastRow) {
                                                            selectedRow++;
                                                        }
                                                        break;
                                                    case 18:
                                                        switch (menuSource) {
                                                            case 0:
                                                                selectedRow = 1;
                                                                setState(4, 3, -1, -1);
                                                                break;
                                                            case 1:
                                                                setState(4, 2, -1, -1);
                                                                break;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 0:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        // Up and down move between the eight equipment cells
                                                        // through fixed tables rather than grid arithmetic.
                                                        // The down table is the exact inverse of the up
                                                        // table, for example up takes 3 to 0 and down takes
                                                        // 0 to 3. Changing one mapping means changing its
                                                        // partner so that up followed by down returns to the
                                                        // same cell.
                                                        switch (cursorIndex) {
                                                            case 0:
                                                                cursorIndex = 7;
                                                                break;
                                                            case 1:
                                                                cursorIndex = 5;
                                                                break;
                                                            case 2:
                                                                cursorIndex = 6;
                                                                break;
                                                            case 3:
                                                                cursorIndex = 0;
                                                                break;
                                                            case 4:
                                                                cursorIndex = 2;
                                                                break;
                                                            case 5:
                                                                cursorIndex = 3;
                                                                break;
                                                            case 6:
                                                                cursorIndex = 1;
                                                                break;
                                                            case 7:
                                                                cursorIndex = 4;
                                                                break;
                                                        }
                                                        blinkTimer = 120;
                                                        break;
                                                    case 4:
                                                    case 21:
                                                        // Left and right wrap around the eight cells, so 0
                                                        // goes to 7 and 7 goes to 0.
                                                        if (cursorIndex > -1) {
                                                            if (--cursorIndex == -1) {
                                                                cursorIndex = 7;
                                                            }
                                                            blinkTimer = 120;
                                                        }
                                                        break;
                                                    case 5:
                                                    case 16:
                                                        // Only an occupied equipment cell (not -1) opens the
                                                        // popup. Its x is the cell's own x from
                                                        // cellPositions plus 22.
                                                        if (actors[memberTable[selectedRow]].equipment[cursorIndex] != -1) {
                                                            setState(4, 3, 1, 4);
                                                            optionIndex = 0;
                                                            popupX = cellPositions[cursorIndex << 1] + 22;
                                                            popupY = cellPositions[(cursorIndex << 1) + 1];
                                                        }
                                                        break;
                                                    case 6:
                                                    case 22:
                                                        if (cursorIndex < 8) {
                                                            if (++cursorIndex == 8) {
                                                                cursorIndex = 0;
                                                            }
                                                            blinkTimer = 120;
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        switch (cursorIndex) {
                                                            case 0:
                                                                cursorIndex = 3;
                                                                break;
                                                            case 1:
                                                                cursorIndex = 6;
                                                                break;
                                                            case 2:
                                                                cursorIndex = 4;
                                                                break;
                                                            case 3:
                                                                cursorIndex = 5;
                                                                break;
                                                            case 4:
                                                                cursorIndex = 7;
                                                                break;
                                                            case 5:
                                                                cursorIndex = 1;
                                                                break;
                                                            case 6:
                                                                cursorIndex = 2;
                                                                break;
                                                            case 7:
                                                                cursorIndex = 0;
                                                                break;
                                                        }
                                                        blinkTimer = 120;
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        break;
                                                    // Key 25 moves from the equipment cells to the item
                                                    // grid, and key 23 moves back. Both reset the cursor
                                                    // and the page so the grid starts at its top.
                                                    case 25:
                                                        editState = 1;
                                                        cursorIndex = 0;
                                                        pageIndex = 0;
                                                        blinkTimer = 120;
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        // Up on the top row scrolls one row instead of
                                                        // moving the cursor. With pageIndex limited to 0..2,
                                                        // the grid covers six rows, which is 24 slots.
                                                        if (cursorIndex >= 4) {
                                                            cursorIndex -= 4;
                                                        } else if (pageIndex > 0) {
                                                            pageIndex--;
                                                        }
                                                        blinkTimer = 120;
                                                        break;
                                                    case 4:
                                                    case 21:
                                                        if (cursorIndex > 0) {
                                                            cursorIndex--;
                                                            blinkTimer = 120;
                                                        }
                                                        break;
                                                    case 5:
                                                    case 16:
                                                        if (inventory[(pageIndex << 3) + (cursorIndex << 1)] != -1) {
                                                            setState(4, 3, 1, 3);
                                                            optionIndex = 0;
                                                            // The last column puts the popup at x 154 instead of
                                                            // the 210 the other formula would give. The other
                                                            // columns use 147 + 21 per column. Example: column 2
                                                            // gives 189.
                                                            if (cursorIndex % 4 == 3) {
                                                                popupX = cursorIndex % 4 * 21 + 91;
                                                            } else {
                                                                popupX = cursorIndex % 4 * 21 + 22 + 125;
                                                            }
                                                            // Each grid row is 21 pixels apart, starting at y
                                                            // 102.
                                                            popupY = cursorIndex / 4 * 21 + 102;
                                                        }
                                                        break;
                                                    case 6:
                                                    case 22:
                                                        if (cursorIndex < 15) {
                                                            cursorIndex++;
                                                            blinkTimer = 120;
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        // cursorIndex 0..11 covers the upper three rows.
                                                        // From the bottom row, down scrolls the page, up to
                                                        // pageIndex 2.
                                                        if (cursorIndex <= 11) {
                                                            cursorIndex += 4;
                                                        } else if (pageIndex < 2) {
                                                            pageIndex++;
                                                        }
                                                        blinkTimer = 120;
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        pageIndex = 0;
                                                        break;
                                                    case 23:
                                                        editState = 0;
                                                        cursorIndex = 0;
                                                        pageIndex = 0;
                                                        blinkTimer = 120;
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (editState) {
                                    case -1:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (selectedRow > 0) {
                                                    selectedRow--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                editState = 0;
                                                cursorIndex = 0;
                                                blinkTimer = 120;
                                                statusText = GameConstants.helpTexts[cursorIndex];
                                                break;
                                            case 8:
                                            case 20:
                                                if (selectedRow < lastRow) {
                                                    selectedRow++;
                                                }
                                                break;
                                            case 18:
                                                switch (menuSource) {
                                                    case 0:
                                                        selectedRow = 2;
                                                        setState(4, 3, -1, -1);
                                                        break;
                                                    case 1:
                                                        setState(4, 2, -1, -1);
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 0:
                                        switch (selectedRow) {
                                            case 0:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        if (cursorIndex > 0) {
                                                            cursorIndex--;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[cursorIndex];
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        // Each row reads a different list. Row 0 counts with
                                                        // countReady(1) and uses helpTexts 0..3, row 1
                                                        // counts with countReady(0) and uses helpTexts from
                                                        // 5, and row 2 counts with countReady(2) and uses
                                                        // helpTexts from 9. helpTexts 4 and 8 belong to the
                                                        // second view of rows 0 and 1.
                                                        if (cursorIndex < countReady(1) - 1) {
                                                            cursorIndex++;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[cursorIndex];
                                                        }
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 25:
                                                        // The second view opens only when countOwned for the
                                                        // row's list is above 0. Row 2 has no key 25 case
                                                        // and never opens it.
                                                        if (countOwned(1) > 0) {
                                                            cursorIndex = 0;
                                                            editState = 1;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[4];
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        if (cursorIndex > 0) {
                                                            cursorIndex--;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[cursorIndex + 5];
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        if (cursorIndex < countReady(0) - 1) {
                                                            cursorIndex++;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[cursorIndex + 5];
                                                        }
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 25:
                                                        if (countOwned(0) > 0) {
                                                            cursorIndex = 0;
                                                            editState = 1;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[8];
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        if (cursorIndex > 0) {
                                                            cursorIndex--;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[cursorIndex + 9];
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        if (cursorIndex < countReady(2) - 1) {
                                                            cursorIndex++;
                                                            blinkTimer = 120;
                                                            statusText = GameConstants.helpTexts[cursorIndex + 9];
                                                        }
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (selectedRow) {
                                            case 0:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 3;
                                                        statusText = GameConstants.helpTexts[4];
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 4;
                                                        statusText = GameConstants.helpTexts[4];
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 23:
                                                        cursorIndex = 0;
                                                        editState = 0;
                                                        blinkTimer = 120;
                                                        statusText = GameConstants.helpTexts[0];
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 3;
                                                        statusText = GameConstants.helpTexts[8];
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 4;
                                                        statusText = GameConstants.helpTexts[8];
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 23:
                                                        cursorIndex = 0;
                                                        editState = 0;
                                                        blinkTimer = 120;
                                                        statusText = GameConstants.helpTexts[cursorIndex + 5];
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 3:
                                switch (editState) {
                                    case -1:
                                        switch (lastKey) {
                                            case 5:
                                            case 16:
                                                // Only an occupied pocket (not -1) opens the popup.
                                                // Each pocket is 32 pixels wide from x 85. Example:
                                                // row 2 gives 149.
                                                if (actors[1].pocketItems[selectedRow] != -1) {
                                                    editState = 1;
                                                    optionIndex = 0;
                                                    popupX = 85 + (selectedRow << 5);
                                                    popupY = 230;
                                                }
                                                break;
                                            case 18:
                                                selectedRow = 3;
                                                setState(4, 3, -1, -1);
                                                break;
                                            case 25:
                                                editState = 0;
                                                cursorIndex = 0;
                                                blinkTimer = 120;
                                                break;
                                        }
                                        break;
                                    case 0:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                arrowDirection = 1;
                                                if (cursorIndex > 0) {
                                                    cursorIndex--;
                                                    blinkTimer = 120;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                arrowDirection = 2;
                                                if (cursorIndex < 2) {
                                                    cursorIndex++;
                                                    blinkTimer = 120;
                                                }
                                                break;
                                            case 18:
                                                editState = -1;
                                                cursorIndex = -1;
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    byte freeSlot;
                                                    // findFreeSlot returning -1 shows messageTexts[1].
                                                    // Otherwise the returned index is used as a pair,
                                                    // with the id at freeSlot and the count at freeSlot
                                                    // + 1.
                                                    if ((freeSlot = findFreeSlot()) == -1) {
                                                        showMessage(GameConstants.messageTexts[1], 15, 0);
                                                    } else {
                                                        GameConstants.petRecord[0] = screen.happiness;
                                                        inventory[freeSlot] = actors[1].pocketItems[selectedRow];
                                                        inventory[freeSlot + 1]++;
                                                        actors[1].pocketItems[selectedRow] = -1;
                                                    }
                                                }

                                                editState = -1;
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 1) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                editState = -1;
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 4:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        // Up scrolls only from the top row of the window. The move
                                        // that follows is a separate check, so a press on row 0
                                        // scrolls but does not move the cursor.
                                        if (optionIndex == 0 && pageIndex > 0) {
                                            pageIndex--;
                                            blinkTimer = 40;
                                        }

                                        if (optionIndex > 0) {
                                            optionIndex--;
                                            blinkTimer = 40;
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        if (cardCount < 5) {
                                            // With fewer than five cards the cursor just moves
                                            // over them. With five or more, optionIndex stays
                                            // within a window of five rows and pageIndex scrolls
                                            // it. Example: seven cards allow pageIndex 0..2.
                                            if (optionIndex < cardCount - 1) {
                                                optionIndex++;
                                                blinkTimer = 40;
                                            }
                                            break;
                                        }

                                        // The scroll check runs before the increment, so the press
                                        // that reaches row 4 does not also scroll.
                                        if (optionIndex == 4 && pageIndex < cardCount - 5) {
                                            pageIndex++;
                                            blinkTimer = 40;
                                        }

                                        if (optionIndex < 4) {
                                            optionIndex++;
                                            blinkTimer = 40;
                                        }
                                        break;
                                    case 18:
                                        switch (menuSource) {
                                            case 0:
                                                selectedRow = 4;
                                                setState(4, 3, -1, -1);
                                                break;
                                            case 1:
                                                setState(4, 2, -1, -1);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 5:
                                switch (detailState) {
                                    case 5:
                                        switch (lastKey) {
                                            case 4:
                                            case 21:
                                                if (cursorIndex > 0) {
                                                    cursorIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                switch (cursorIndex) {
                                                    case 0:
                                                        selectedRow = 0;
                                                        loadAction = 1;
                                                        setState(4, 1, -1, -1);
                                                        break;
                                                    case 1:
                                                        setState(4, 3, 5, -1);
                                                        break;
                                                }
                                                break;
                                            case 6:
                                            case 22:
                                                if (cursorIndex < 1) {
                                                    cursorIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 5, -1);
                                                break;
                                        }
                                        break;
                                    case 6:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (slotCursor > 0) {
                                                    slotCursor--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                loadAction = 2;
                                                // Saving marks the slot used and stores the current
                                                // three stats and the map's name,
                                                // messageTexts[currentMap + 25]. Example: map 3
                                                // stores messageTexts[28]. Mode 1 then runs with
                                                // loadAction 2.
                                                unlocked[slotCursor] = 1;
                                                slotStats[slotCursor][0] = currentStats[0];
                                                slotStats[slotCursor][1] = currentStats[1];
                                                slotStats[slotCursor][2] = currentStats[2];
                                                slotNames[slotCursor] = GameConstants.messageTexts[currentMap + 25];
                                                setState(4, 1, -1, -1);
                                                break;
                                            case 8:
                                            case 20:
                                                if (slotCursor < 2) {
                                                    slotCursor++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 5, -1);
                                                cursorIndex = 0;
                                                break;
                                        }
                                        break;
                                    case 7:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (slotCursor > 0) {
                                                    slotCursor--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                // As on the title load list, only a used slot loads,
                                                // with loadAction 3.
                                                if (unlocked[slotCursor] == 1) {
                                                    loadAction = 3;
                                                    setState(4, 1, -1, -1);
                                                } else {
                                                    showMessage(GameConstants.messageTexts[42], 15, 0);
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                if (slotCursor < 2) {
                                                    slotCursor++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 5, -1);
                                                cursorIndex = 0;
                                                break;
                                        }
                                        break;
                                    default:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                retreatCursor(0, 6);
                                                break;
                                            case 5:
                                            case 16:
                                                switch (selectedRow) {
                                                    case 0:
                                                        setState(4, 2, -1, -1);
                                                        break;
                                                    case 1:
                                                        setState(4, 3, 5, 6);
                                                        slotCursor = 0;
                                                        break;
                                                    case 2:
                                                        setState(4, 3, 5, 7);
                                                        slotCursor = 0;
                                                        break;
                                                    case 3:
                                                        optionIndex = 0;
                                                        optionsReturn = 2;
                                                        setState(3, 2, -1, -1);
                                                        break;
                                                    case 4:
                                                        optionsReturn = 2;
                                                        setState(3, 3, -1, -1);
                                                        break;
                                                    case 5:
                                                        optionsReturn = 2;
                                                        setState(3, 4, -1, -1);
                                                        break;
                                                    case 6:
                                                        setState(4, 3, 5, 5);
                                                        cursorIndex = 0;
                                                        break;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                advanceCursor(0, 6);
                                                break;
                                            case 18:
                                                // Leaving the system submenu puts the cursor back on
                                                // row 5, the row that opened it.
                                                selectedRow = 5;
                                                setState(4, 3, -1, -1);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            default:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        retreatCursor(0, 5);
                                        break;
                                    case 5:
                                    case 16:
                                        switch (selectedRow) {
                                            case 0:
                                                setState(4, 3, 0, -1);
                                                break;
                                            case 1:
                                                compactSlots();
                                                editState = -1;
                                                cursorIndex = 0;
                                                setState(4, 3, 1, -1);
                                                break;
                                            case 2:
                                                editState = -1;
                                                setState(4, 3, 2, -1);
                                                break;
                                            case 3:
                                                editState = -1;
                                                cursorIndex = -1;
                                                setState(4, 3, 3, -1);
                                                break;
                                            case 4:
                                                editState = 0;
                                                setState(4, 3, 4, -1);
                                                cardCount = countActiveSlots();
                                                pageIndex = 0;
                                                optionIndex = 0;
                                                listTop = 0;
                                                blinkTimer = 0;
                                                break;
                                            case 5:
                                                setState(4, 3, 5, -1);
                                                break;
                                        }

                                        // Each submenu opens at row 0 with menuSource 0. Leaving a
                                        // submenu sets selectedRow back to its own row (0 to 5) in
                                        // the system menu.
                                        menuOffset = 0;
                                        selectedRow = 0;
                                        scrollOffset = 0;
                                        menuFrame = 0;
                                        menuSource = 0;
                                        break;
                                    case 8:
                                    case 20:
                                        advanceCursor(0, 5);
                                        break;
                                    case 18:
                                        setState(4, 2, -1, -1);
                                        break;
                                }
                                break;
                        }

                        keyReleased(lastKey);
                        return;
                    }
                    case 4:
                        switch (shopState) {
                            case 0:
                                switch (npcs[npcIndex].type) {
                                    case 0:
                                        if (lastKey != 16 && lastKey != 5) {
                                            break;
                                        }
                                        // Each confirm shows the next line, and confirming on the
                                        // last line closes the dialog.
                                        if (selectedRow < entryCount - 1) {
                                            advanceCursor(0, entryCount - 1);
                                            detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[npcIndex].textGroup][selectedRow]);
                                            break;
                                        }
                                        closeDialog();
                                        break;
                                    case 1:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                retreatCursor(0, entryCount - 1);
                                                if (selectedRow > 0) {
                                                    textOffset = 0;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                // A type 1 NPC with no selectable quests closes on
                                                // confirm and is still marked visited.
                                                if (itemIds.length != 0) {
                                                    shopState = 1;
                                                    dialogueId = itemIds[selectedRow];
                                                    // The quest's current state picks which set of lines
                                                    // is played from questDialogs[id][state]. entryCount
                                                    // becomes the length of that set.
                                                    entryCount = GameConstants.questDialogs[dialogueId][GameConstants.questStates[dialogueId]].length;
                                                    detailLines = GameDataLoader.splitString(GameConstants.questDialogs[dialogueId][GameConstants.questStates[dialogueId]][0]);
                                                    selectedRow = 0;
                                                    break;
                                                }
                                                closeDialog();
                                                markNpcVisited(npcIndex);
                                                break;
                                            case 8:
                                            case 20:
                                                advanceCursor(0, entryCount - 1);
                                                if (selectedRow < entryCount - 1) {
                                                    textOffset = 0;
                                                }
                                                break;
                                            case 18:
                                                closeDialog();
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                retreatCursor(0, entryCount - 1);
                                                textOffset = 0;
                                                break;
                                            case 5:
                                            case 16:
                                                if (selectedRow == 0) {
                                                    shopState = 2;
                                                    blinkTimer = 120;
                                                    // mapNpcData stores eight values per NPC on the
                                                    // current map, and offset 7 is the shop id. Example:
                                                    // npcIndex 2 reads index 2*8+7 = 23.
                                                    shopId = GameConstants.mapNpcData[currentMap][(npcIndex << 3) + 7];
                                                    listLength = GameConstants.shopStock[shopId].length;
                                                    currentItemId = GameConstants.shopStock[shopId][0];
                                                    // At most seven rows are shown, so visibleRows =
                                                    // min(listLength, 7). A shorter list shows all of
                                                    // its rows.
                                                    if (listLength >= 7) {
                                                        visibleRows = 7;
                                                    } else {
                                                        visibleRows = listLength;
                                                    }
                                                    // itemCounts gets one byte per list row, indexed by
                                                    // the absolute row listTop + selectedRow.
                                                    itemCounts = new byte[listLength];
                                                    resetCounts();
                                                } else if (selectedRow == 1) {
                                                    shopState = 3;
                                                    blinkTimer = 120;
                                                    listLength = countSellable();
                                                    buildSellList();
                                                    // currentItemId is read from sellList only when at
                                                    // least one entry exists.
                                                    if (listLength != 0) {
                                                        currentItemId = sellList[0];
                                                    }
                                                    if (listLength >= 7) {
                                                        visibleRows = 7;
                                                    } else {
                                                        visibleRows = listLength;
                                                    }
                                                    itemCounts = new byte[listLength];
                                                    resetCounts();
                                                }
                                                selectedRow = 0;
                                                listTop = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                advanceCursor(0, entryCount - 1);
                                                textOffset = 0;
                                                break;
                                            case 18:
                                                closeDialog();
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                retreatCursor(0, entryCount - 1);
                                                textOffset = 0;
                                                break;
                                            case 5:
                                            case 16:
                                                if (selectedRow == 0) {
                                                    shopState = 2;
                                                    blinkTimer = 120;
                                                    shopId = GameConstants.mapNpcData[currentMap][(npcIndex << 3) + 7];
                                                    listLength = GameConstants.shopStock[shopId].length;
                                                    currentItemId = GameConstants.shopStock[shopId][0];
                                                    if (listLength >= 7) {
                                                        visibleRows = 7;
                                                    } else {
                                                        visibleRows = listLength;
                                                    }
                                                    itemCounts = new byte[listLength];
                                                    resetCounts();
                                                } else if (selectedRow == 1) {
                                                    shopState = 3;
                                                    blinkTimer = 120;
                                                    listLength = countSellable();
                                                    buildSellList();
                                                    if (listLength != 0) {
                                                        currentItemId = sellList[0];
                                                    }
                                                    if (listLength >= 7) {
                                                        visibleRows = 7;
                                                    } else {
                                                        visibleRows = listLength;
                                                    }
                                                    itemCounts = new byte[listLength];
                                                    resetCounts();
                                                } else {
                                                    shopState = 1;
                                                    // For type 3 NPCs, rows 0 and 1 are the buy and sell
                                                    // lists, so quest row r is itemIds[r - 2]. Example:
                                                    // row 3 uses itemIds[1].
                                                    selectedRow -= 2;
                                                    dialogueId = itemIds[selectedRow];
                                                    entryCount = GameConstants.questDialogs[dialogueId][GameConstants.questStates[dialogueId]].length;
                                                    detailLines = GameDataLoader.splitString(GameConstants.questDialogs[dialogueId][GameConstants.questStates[dialogueId]][0]);
                                                }
                                                selectedRow = 0;
                                                listTop = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                advanceCursor(0, entryCount - 1);
                                                textOffset = 0;
                                                break;
                                            case 18:
                                                closeDialog();
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (lastKey) {
                                    case 5:
                                    case 16:
                                        if (selectedRow < entryCount - 1) {
                                            advanceCursor(0, entryCount - 1);
                                            detailLines = GameDataLoader.splitString(GameConstants.questDialogs[dialogueId][GameConstants.questStates[dialogueId]][selectedRow]);
                                            break;
                                        }
                                        // The last line closes the dialog, marks the NPC visited
                                        // and calls advanceQuest, in that order.
                                        closeDialog();
                                        markNpcVisited(npcIndex);
                                        advanceQuest(dialogueId);
                                        break;
                                }
                                break;
                            case 2:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        if (listTop != 0 || selectedRow != 0) {
                                            blinkTimer = 120;
                                        }
                                        if (selectedRow == 0) {
                                            // Moving up from the first visible row scrolls the
                                            // window instead, and listTop stops at 0.
                                            listTop = listTop > 0 ? --listTop : 0;
                                        }
                                        selectedRow = selectedRow > 0 ? --selectedRow : 0;
                                        currentItemId = GameConstants.shopStock[shopId][listTop + selectedRow];
                                        break;
                                    case 4:
                                    case 21:
                                        // Removing a unit refunds its price straight away,
                                        // mirroring the increment. A row already at 0 is left
                                        // alone, so gold never gets back more than the cart took.
                                        if (itemCounts[listTop + selectedRow] > 0) {
                                            itemCounts[listTop + selectedRow]--;
                                            // itemData holds 17 shorts per item id, and offset 9
                                            // is the buy price. Example: item 4 reads index 4*17+9
                                            // = 77.
                                            short price = GameDataLoader.itemData[GameConstants.shopStock[shopId][listTop + selectedRow] * 17 + 9];
                                            cartTotal -= price;
                                            actors[1].gold += price;
                                        }
                                        break;
                                    case 5:
                                    case 16:
                                        if (cartTotal != 0) {
                                            shopState = 4;
                                            pendingShopState = 2;
                                            optionIndex = 0;
                                            break;
                                        }
                                        showMessage(GameConstants.messageTexts[2], 15, 0);
                                        break;
                                    case 6:
                                    case 22: {
                                        // Buying takes the price from actors[1].gold as soon as a
                                        // unit goes into the cart, so the gold check only sees
                                        // what is left after earlier additions. Example: 100 gold
                                        // and a price of 30 allow three units, leaving 10 gold and
                                        // cartTotal 90, and the fourth press is refused. Counts
                                        // stop at 99 per row, which keeps itemCounts inside byte
                                        // range.
                                        short price = GameDataLoader.itemData[GameConstants.shopStock[shopId][listTop + selectedRow] * 17 + 9];
                                        if (itemCounts[listTop + selectedRow] < 99 && actors[1].gold >= price) {
                                            itemCounts[listTop + selectedRow]++;
                                            cartTotal += price;
                                            actors[1].gold -= price;
                                        }
                                        break;
                                    }
                                    case 8:
                                    case 20:
                                        // listTop + selectedRow is the absolute row. Moving down
                                        // from the last visible row scrolls the window until
                                        // listTop reaches listLength - visibleRows, and the blink
                                        // restarts only while there is still room to move.
                                        // Example: 10 items with 7 visible gives listTop 0..3.
                                        if (listTop != listLength - visibleRows || selectedRow != visibleRows - 1) {
                                            blinkTimer = 120;
                                        }
                                        if (selectedRow == visibleRows - 1) {
                                            listTop = listTop < listLength - visibleRows ? ++listTop : listLength - visibleRows;
                                        }
                                        selectedRow = selectedRow < visibleRows - 1 ? ++selectedRow : visibleRows - 1;
                                        currentItemId = GameConstants.shopStock[shopId][listTop + selectedRow];
                                        break;
                                    case 18:
                                        shopState = 0;
                                        selectedRow = 0;
                                        // Leaving the buy list hands the gold held by the cart
                                        // back to actors[1].
                                        actors[1].gold += cartTotal;
                                        textOffset = 0;
                                        break;
                                }
                                break;
                            case 3:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        // With nothing to sell, listLength and visibleRows are 0.
                                        // This guard keeps every move and count key from indexing
                                        // sellList or itemCounts.
                                        if (listLength != 0) {
                                            if (listTop != 0 || selectedRow != 0) {
                                                blinkTimer = 120;
                                            }
                                            if (selectedRow == 0) {
                                                listTop = listTop > 0 ? --listTop : 0;
                                            }
                                            selectedRow = selectedRow > 0 ? --selectedRow : 0;
                                            // sellList has three shorts per entry, so the item id
                                            // of absolute row r is at r*3. Example: row 2 gives
                                            // index 6, and its count is at 7.
                                            currentItemId = sellList[(listTop + selectedRow) * 3];
                                        }
                                        break;
                                    case 4:
                                    case 21:
                                        if (listLength != 0) {
                                            short itemType;
                                            // In the sell list the left keys add a unit to the
                                            // sale and the right keys remove one, the opposite of
                                            // the buy list. Items whose type field (itemData
                                            // offset 1) is 9 or 11 cannot be marked. The count
                                            // stops at the quantity stored at offset 1 of the
                                            // sellList entry.
                                            if ((itemType = GameDataLoader.itemData[sellList[(listTop + selectedRow) * 3] * 17 + 1]) != 9 && itemType != 11) {
                                                if (itemCounts[listTop + selectedRow] < sellList[(listTop + selectedRow) * 3 + 1]) {
                                                    itemCounts[listTop + selectedRow]++;
                                                    // The sale uses itemData offset 10, while buying
                                                    // uses offset 9. No gold moves while marking; it
                                                    // changes only through sellSelected once the sale is
                                                    // confirmed.
                                                    short price = GameDataLoader.itemData[sellList[(listTop + selectedRow) * 3] * 17 + 10];
                                                    cartTotal += price;
                                                }
                                            } else {
                                                showMessage(GameConstants.messageTexts[39], 15, 0);
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 16:
                                        if (cartTotal != 0) {
                                            shopState = 4;
                                            pendingShopState = 3;
                                            optionIndex = 0;
                                            break;
                                        }
                                        showMessage(GameConstants.messageTexts[3], 15, 0);
                                        break;
                                    case 6:
                                    case 22:
                                        if (listLength != 0) {
                                            short itemType;
                                            if ((itemType = GameDataLoader.itemData[sellList[(listTop + selectedRow) * 3] * 17 + 1]) != 9 && itemType != 11) {
                                                if (itemCounts[listTop + selectedRow] > 0) {
                                                    itemCounts[listTop + selectedRow]--;
                                                    short price = GameDataLoader.itemData[sellList[(listTop + selectedRow) * 3] * 17 + 10];
                                                    cartTotal -= price;
                                                }
                                            } else {
                                                showMessage(GameConstants.messageTexts[39], 15, 0);
                                            }
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        if (listLength != 0) {
                                            if (listTop != listLength - visibleRows || selectedRow != visibleRows - 1) {
                                                blinkTimer = 120;
                                            }
                                            if (selectedRow == visibleRows - 1) {
                                                listTop = listTop < listLength - visibleRows ? ++listTop : listLength - visibleRows;
                                            }
                                            selectedRow = selectedRow < visibleRows - 1 ? ++selectedRow : visibleRows - 1;
                                            currentItemId = sellList[(listTop + selectedRow) * 3];
                                        }
                                        break;
                                    case 18:
                                        shopState = 0;
                                        selectedRow = 0;
                                        // Selling never takes gold during marking, so leaving only
                                        // has to zero cartTotal.
                                        cartTotal = 0;
                                        textOffset = 0;
                                        break;
                                }
                                break;
                            case 4:
                                switch (lastKey) {
                                    case 4:
                                    case 21:
                                        // The confirm box has two options: 0 carries out the buy
                                        // or sell and 1 returns to the list. Left and right both
                                        // wrap between them.
                                        optionIndex = optionIndex > 0 ? --optionIndex : 1;
                                        break;
                                    case 5:
                                    case 16:
                                        if (optionIndex == 1) {
                                            shopState = pendingShopState;
                                            break;
                                        }
                                        if (optionIndex == 0) {
                                            if (pendingShopState == 2) {
                                                // A failed purchase stays on the buy list with its
                                                // cart and held gold unchanged. It shows
                                                // messageTexts[1], the same text used when
                                                // findFreeSlot finds no room.
                                                if (buyItems()) {
                                                    shopState = pendingShopState;
                                                    listTop = 0;
                                                    selectedRow = 0;
                                                    cartTotal = 0;
                                                    resetCounts();
                                                } else {
                                                    shopState = 2;
                                                    showMessage(GameConstants.messageTexts[1], 30, 0);
                                                }
                                            } else if (pendingShopState == 3) {
                                                // After a sale the inventory has changed, so the
                                                // list is rebuilt from the start. The list, its
                                                // length, the visible rows and a newly sized
                                                // itemCounts all follow the new count, and the
                                                // cursor returns to the top.
                                                sellSelected();
                                                shopState = pendingShopState;
                                                listTop = 0;
                                                selectedRow = 0;
                                                blinkTimer = 120;
                                                listLength = countSellable();
                                                buildSellList();
                                                if (listLength != 0) {
                                                    currentItemId = sellList[0];
                                                }
                                                if (listLength >= 7) {
                                                    visibleRows = 7;
                                                } else {
                                                    visibleRows = listLength;
                                                }
                                                itemCounts = new byte[listLength];
                                                resetCounts();
                                            }
                                        }
                                        break;
                                    case 6:
                                    case 22:
                                        if (optionIndex < 1) {
                                            optionIndex++;
                                        } else {
                                            optionIndex = 0;
                                        }
                                        break;
                                }
                                break;
                        }
                        keyReleased(lastKey);
                        return;
                    case 5:
                        switch (battleState) {
                            case 0:
                                switch (lastKey) {
                                    case 1:
                                        if (shortcutEnabled) {
                                            quickAction(selectedRow);
                                        }
                                        break;
                                    case 2:
                                    case 19:
                                        retreatCursor(0, actors.length - 1);
                                        // Skips heroes that cannot act, wrapping from -1 to the
                                        // last index. At least one hero must be available, or the
                                        // loop never ends.
                                        while (isHeroUnavailable(selectedRow)) {
                                            if (--selectedRow == -1) {
                                                selectedRow = actors.length - 1;
                                            }
                                        }
                                        break;
                                    // Entering the item grid from hero selection sets menuSource
                                    // 1, so leaving the grid returns to hero selection rather than
                                    // the command menu.
                                    case 3:
                                        compactSlots();
                                        battleSlots[0] = selectedRow;
                                        setState(4, 5, 1, 3);
                                        cursorIndex = 0;
                                        pageIndex = 0;
                                        blinkTimer = 75;
                                        menuFrame = 0;
                                        menuSource = 1;
                                        break;
                                    case 5:
                                    case 16:
                                        battleSlots[0] = selectedRow;
                                        // The chosen hero is written into choices[0].
                                        // choices[1..4] later take the command row, skill row,
                                        // enemy target and item pair offset.
                                        actors[battleSlots[0]].choices[0] = battleSlots[0];
                                        selectedRow = 0;
                                        setState(4, 5, 1, -1);
                                        tipShown = true;
                                        tipTime = System.currentTimeMillis();
                                        break;
                                    case 8:
                                    case 20:
                                        advanceCursor(0, actors.length - 1);
                                        while (isHeroUnavailable(selectedRow)) {
                                            if (++selectedRow == actors.length) {
                                                selectedRow = 0;
                                            }
                                        }
                                        break;
                                    case 9:
                                        battleSlots[0] = selectedRow;
                                        setState(4, 5, 1, 2);
                                        scrollOffset = 0;
                                        selectedRow = 0;
                                        entryCount = countReady(battleSlots[0]);
                                        prepareReadyList(battleSlots[0]);
                                        menuSource = 1;
                                        break;
                                }
                                break;
                            case 1:
                                switch (battleSubState) {
                                    case -1:
                                        switch (lastKey) {
                                            case 4:
                                            case 21:
                                                retreatCursor(0, 6);
                                                tipShown = true;
                                                tipTime = System.currentTimeMillis();
                                                break;
                                            case 5:
                                            case 16: {
                                                int chosen = selectedRow;
                                                switch (selectedRow) {
                                                    case 0:
                                                        setState(4, 5, 2, 0);
                                                        selectedRow = findFirstReadyEnemy(enemyCount);
                                                        attackMode = 0;
                                                        break;
                                                    case 1:
                                                        battleSlots[1] = selectedRow;
                                                        // Command row 1 sets guardValue 100 for one turn and
                                                        // starts event 7 without asking for a target.
                                                        actors[battleSlots[0]].guardValue = 100;
                                                        actors[battleSlots[0]].guardTurns = 1;
                                                        startEvent(0, 7);
                                                        break;
                                                    case 2:
                                                        setState(4, 5, 1, 2);
                                                        scrollOffset = 0;
                                                        selectedRow = 0;
                                                        entryCount = countReady(battleSlots[0]);
                                                        prepareReadyList(battleSlots[0]);
                                                        break;
                                                    case 3:
                                                        compactSlots();
                                                        setState(4, 5, 1, 3);
                                                        cursorIndex = 0;
                                                        pageIndex = 0;
                                                        blinkTimer = 75;
                                                        menuFrame = 0;
                                                        break;
                                                    case 4:
                                                        setState(4, 5, 1, 4);
                                                        selectedRow = 0;
                                                        entryCount = countOwned(battleSlots[0]);
                                                        prepareOwnedList(battleSlots[0]);
                                                        break;
                                                    case 5:
                                                        setState(4, 5, 1, 5);
                                                        break;
                                                    case 6:
                                                        setState(4, 5, 1, 6);
                                                        battleSlots[1] = selectedRow;
                                                        beginTurn(canAdvance(), resolveTaskKind());
                                                        break;
                                                }
                                                menuSource = 0;
                                                // Cases 0, 2 and 4 overwrite selectedRow with an
                                                // enemy index or 0. The row picked in this menu is
                                                // therefore captured in chosen before the switch and
                                                // written back to battleSlots[1] here. Cases 1 and 6
                                                // store the same value earlier because selectedRow
                                                // still equals chosen there.
                                                battleSlots[1] = chosen;
                                                actors[battleSlots[0]].choices[1] = battleSlots[1];
                                                break;
                                            }
                                            case 6:
                                            case 22:
                                                advanceCursor(0, 6);
                                                tipShown = true;
                                                tipTime = System.currentTimeMillis();
                                                break;
                                            case 18:
                                                setState(4, 5, 0, -1);
                                                selectedRow = battleSlots[0];
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                retreatCursor(0, entryCount - 1);
                                                arrowDirection = 1;
                                                break;
                                            case 5:
                                            case 16:
                                                // With an empty list, confirm returns to the command
                                                // menu at row 0.
                                                if (entryCount != 0) {
                                                    // skillTables holds five values per skill. When
                                                    // offset 1 is 1 the skill first asks for an enemy
                                                    // target; otherwise castSkill runs at once. Example:
                                                    // row 2 reads index 11.
                                                    if (GameConstants.skillTables[battleSlots[0]][0][selectedRow * 5 + 1] == 1) {
                                                        battleSlots[2] = selectedRow;
                                                        actors[battleSlots[0]].choices[2] = battleSlots[2];
                                                        setState(4, 5, 2, 2);
                                                        selectedRow = findFirstReadyEnemy(enemyCount);
                                                        // Only character 0's skill row 1 switches attackMode
                                                        // to 1.
                                                        if (actors[battleSlots[0]].characterId == 0 && battleSlots[2] == 1) {
                                                            attackMode = 1;
                                                            break;
                                                        }
                                                        attackMode = 0;
                                                        break;
                                                    }
                                                    castSkill(battleSlots[0], selectedRow);
                                                    break;
                                                }
                                                setState(4, 5, 1, -1);
                                                selectedRow = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                advanceCursor(0, entryCount - 1);
                                                arrowDirection = 2;
                                                break;
                                            case 18:
                                                switch (menuSource) {
                                                    case 0:
                                                        setState(4, 5, 1, -1);
                                                        selectedRow = battleSlots[1];
                                                        scrollOffset = 0;
                                                        break;
                                                    case 1:
                                                        setState(4, 5, 0, -1);
                                                        selectedRow = battleSlots[0];
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                arrowDirection = 1;
                                                // Up on the top row scrolls the page. The row move
                                                // below is a separate check that does nothing on the
                                                // top row.
                                                if (cursorIndex < 3 && pageIndex > 0) {
                                                    pageIndex--;
                                                    blinkTimer = 100;
                                                }
                                                if (cursorIndex / 3 > 0) {
                                                    cursorIndex -= 3;
                                                    blinkTimer = 100;
                                                }
                                                break;
                                            case 4:
                                            case 21:
                                                if (cursorIndex > 0) {
                                                    cursorIndex--;
                                                    blinkTimer = 100;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                // The battle item grid is 3x3, and each pageIndex
                                                // step scrolls one row of three cells. With
                                                // pageIndex limited to 0..5 it reaches eight rows,
                                                // the same 24 slots as the field grid. Example:
                                                // pageIndex 2 and cursorIndex 4 give (6+4)<<1 = 20.
                                                if (inventory[(pageIndex * 3 + cursorIndex) << 1] != -1) {
                                                    setState(4, 5, 1, 7);
                                                    optionIndex = 0;
                                                    popupX = cursorIndex % 3 * 22 + 22 + 70;
                                                    popupY = cursorIndex / 3 * 21 + 90;
                                                }
                                                break;
                                            case 6:
                                            case 22:
                                                if (cursorIndex < 8) {
                                                    cursorIndex++;
                                                    blinkTimer = 100;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                arrowDirection = 2;
                                                // Down on the bottom row (cursorIndex 6..8) scrolls
                                                // the page, up to pageIndex 5.
                                                if (cursorIndex > 5 && pageIndex < 5) {
                                                    pageIndex++;
                                                    blinkTimer = 100;
                                                }
                                                if (cursorIndex / 3 < 2) {
                                                    cursorIndex += 3;
                                                    blinkTimer = 100;
                                                }
                                                break;
                                            case 18:
                                                switch (menuSource) {
                                                    case 0:
                                                        setState(4, 5, 1, -1);
                                                        selectedRow = battleSlots[1];
                                                        break;
                                                    case 1:
                                                        setState(4, 5, 0, -1);
                                                        selectedRow = battleSlots[0];
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 4:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                retreatCursor(0, entryCount - 1);
                                                arrowDirection = 1;
                                                break;
                                            case 5:
                                            case 16:
                                                if (entryCount != 0) {
                                                    // Specials follow the same rule from table 1: offset
                                                    // 1 equal to 1 asks for a target, otherwise
                                                    // castSpecial runs.
                                                    if (GameConstants.skillTables[battleSlots[0]][1][selectedRow * 5 + 1] == 1) {
                                                        battleSlots[2] = selectedRow;
                                                        actors[battleSlots[0]].choices[2] = battleSlots[2];
                                                        setState(4, 5, 2, 4);
                                                        selectedRow = findFirstReadyEnemy(enemyCount);
                                                        attackMode = 0;
                                                        break;
                                                    }
                                                    castSpecial(battleSlots[0], selectedRow);
                                                    break;
                                                }
                                                setState(4, 5, 1, -1);
                                                selectedRow = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                advanceCursor(0, entryCount - 1);
                                                arrowDirection = 2;
                                                break;
                                            case 18:
                                                setState(4, 5, 1, -1);
                                                selectedRow = battleSlots[1];
                                                break;
                                        }
                                        break;
                                    case 5:
                                        if (lastKey == 18) {
                                            setState(4, 5, 1, -1);
                                            selectedRow = battleSlots[1];
                                        }
                                        break;
                                    case 7:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    // choices[4] stores the pair offset of the item
                                                    // used, not a cell number.
                                                    useBattleItem((pageIndex * 3 + cursorIndex) << 1, 0);
                                                    actors[battleSlots[0]].choices[4] = (pageIndex * 3 + cursorIndex) << 1;
                                                    break;
                                                }
                                                setState(4, 5, 1, 3);
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 1) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 5, 1, 3);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        retreatCursor(0, enemyCount - 1);
                                        // Skips enemies for which isEnemyDone is true and wraps in
                                        // both directions. At least one enemy must remain, or the
                                        // loop never ends.
                                        while (isEnemyDone(selectedRow)) {
                                            if (--selectedRow == -1) {
                                                selectedRow = enemyCount - 1;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 16: {
                                        battleSlots[3] = selectedRow;
                                        actors[battleSlots[0]].choices[3] = battleSlots[3];
                                        // Command row 3 is the battle item command. Choosing its
                                        // target uses up one unit from the grid slot picked
                                        // earlier, and a count of 0 clears the id to -1.
                                        if (battleSlots[1] == 3) {
                                            inventory[((pageIndex * 3 + cursorIndex) << 1) + 1]--;
                                            if (inventory[((pageIndex * 3 + cursorIndex) << 1) + 1] == 0) {
                                                inventory[(pageIndex * 3 + cursorIndex) << 1] = -1;
                                            }
                                        }
                                        int eventId;
                                        // A command with an animation id starts that event. When
                                        // getAnimId returns -1, the turn begins directly.
                                        if ((eventId = getAnimId()) != -1) {
                                            startEvent(0, eventId);
                                            break;
                                        }
                                        setState(4, 5, 3, -1);
                                        beginTurn(canAdvance(), resolveTaskKind());
                                        break;
                                    }
                                    case 8:
                                    case 20:
                                        advanceCursor(0, enemyCount - 1);
                                        while (isEnemyDone(selectedRow)) {
                                            if (++selectedRow == enemyCount) {
                                                selectedRow = 0;
                                            }
                                        }
                                        break;
                                    case 18:
                                        setState(4, 5, 1, -1);
                                        selectedRow = battleSlots[1];
                                        break;
                                }
                                break;
                            case 5:
                                if (lastKey != 16 && lastKey != 5 || inputLocked) {
                                    break;
                                }
                                // Reward steps skip ahead when empty. Step 1 is shown only if
                                // expReward is non-zero, step 2 only if itemReward is non-zero,
                                // and step 3 only if levelUp is set. Otherwise the transition
                                // starts. While inputLocked is set, confirm does nothing.
                                switch (resultStep) {
                                    case 0:
                                        if (expReward == 0) {
                                            if (levelUp) {
                                                resultStep = 3;
                                                break;
                                            }
                                            startTransition(0, 1);
                                            break;
                                        }
                                        resultStep = 1;
                                        break;
                                    case 1:
                                        if (itemReward == 0) {
                                            if (levelUp) {
                                                resultStep = 3;
                                                break;
                                            }
                                            startTransition(0, 1);
                                            break;
                                        }
                                        resultStep = 2;
                                        break;
                                    case 2:
                                        if (levelUp) {
                                            resultStep = 3;
                                            break;
                                        }
                                        startTransition(0, 1);
                                        break;
                                    case 3:
                                        startTransition(0, 1);
                                        break;
                                }
                                break;
                            case 6:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        retreatCursor(0, actors.length - 1);
                                        // Target selection among heroes follows a precedence.
                                        // targetModes[0] governs first, then targetModes[1]. When
                                        // both are 0, only defeated heroes are skipped.
                                        if (targetModes[0] != 0) {
                                            while (isTargetExcluded(selectedRow, 0)) {
                                                if (--selectedRow == -1) {
                                                    selectedRow = actors.length - 1;
                                                }
                                            }
                                            break;
                                        }
                                        if (targetModes[1] != 0) {
                                            while (isTargetExcluded(selectedRow, 1)) {
                                                if (--selectedRow == -1) {
                                                    selectedRow = actors.length - 1;
                                                }
                                            }
                                            break;
                                        }
                                        while (isHeroDefeated(selectedRow)) {
                                            if (--selectedRow == -1) {
                                                selectedRow = actors.length - 1;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 16:
                                        // Confirm starts event 6 only while the acting hero's
                                        // actorCooldowns entry is -1.
                                        if (actorCooldowns[battleSlots[0]] == -1) {
                                            startEvent(2, 6);
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        advanceCursor(0, actors.length - 1);
                                        if (targetModes[0] != 0) {
                                            while (isTargetExcluded(selectedRow, 0)) {
                                                if (++selectedRow == actors.length) {
                                                    selectedRow = 0;
                                                }
                                            }
                                            break;
                                        }
                                        if (targetModes[1] != 0) {
                                            while (isTargetExcluded(selectedRow, 1)) {
                                                if (++selectedRow == actors.length) {
                                                    selectedRow = 0;
                                                }
                                            }
                                            break;
                                        }
                                        while (isHeroDefeated(selectedRow)) {
                                            if (++selectedRow == actors.length) {
                                                selectedRow = 0;
                                            }
                                        }
                                        break;
                                    case 18:
                                        setState(4, 5, 1, 3);
                                        blinkTimer = 75;
                                        break;
                                }
                                break;
                        }
                        keyReleased(lastKey);
                        return;
                    case 6:
                    case 8:
                        // Game over accepts input only after gameOverReady. Key 18 then runs mode
                        // 1 with loadAction 1.
                        if (gameOverReady) {
                            if (lastKey == 18) {
                                loadAction = 1;
                                setState(4, 1, -1, -1);
                                selectedRow = 0;
                            }
                        }
                        return;
                    case 7:
                        switch (dialogMode) {
                            case 2:
                                if (!confirmPending && !storyEnded) {
                                    if (lastKey != 16 && lastKey != 5) {
                                        return;
                                    }
                                    // The hint is cleared before the pending one is promoted. In
                                    // the opposite order the newly shown hint would be cleared by
                                    // the same press.
                                    if (hintVisible) {
                                        hintVisible = false;
                                    }
                                    if (hintPending) {
                                        hintPending = false;
                                        hintVisible = true;
                                    }
                                    keyReleased(lastKey);
                                    return;
                                }
                                // Once the story has ended or a confirm is pending, only key 18
                                // continues. It starts script 6 and sets storyFlags[1] and
                                // boxes[6].state.
                                if (lastKey == 18) {
                                    confirmPending = false;
                                    setState(4, 2, -1, -1);
                                    scriptRunning = true;
                                    scriptId = 6;
                                    GameDataLoader.storyFlags[1] = 1;
                                    boxes[6].state = 1;
                                    // dialogMode is reset to -1 before the call, so
                                    // playBackgroundMusic receives -1.
                                    dialogMode = -1;
                                    loader.playBackgroundMusic(dialogMode);
                                }
                                keyReleased(lastKey);
                                return;
                            case 3:
                                switch (confirmStep) {
                                    case 0:
                                        switch (lastKey) {
                                            case 5:
                                            case 16:
                                                showRestoreHint();
                                                break;
                                            case 21:
                                                scrollLeft();
                                                return;
                                            case 22:
                                                scrollRight();
                                                return;
                                        }
                                        return;
                                    case 1:
                                        switch (lastKey) {
                                            case 17:
                                                // Key 17 restores the inventory from backupBuffer
                                                // and takes backupGold back from actors[1], only
                                                // while no confirm is pending.
                                                if (!confirmPending) {
                                                    System.arraycopy(backupBuffer, 0, inventory, 0, inventory.length);
                                                    actors[1].gold -= backupGold;
                                                    restored = true;
                                                    setState(4, 8, -1, -1);
                                                }
                                                keyReleased(lastKey);
                                                return;
                                            case 18:
                                                if (confirmPending) {
                                                    // Images recorded in loadedIds are dropped from
                                                    // imageCache and the list is emptied before the
                                                    // saved state is reloaded. currentMap comes from
                                                    // savedState[19].
                                                    for (int index = 0; index < loadedIds.size(); index++) {
                                                        GameDataLoader.imageCache[((Integer) loadedIds.elementAt(index)).byteValue()] = null;
                                                    }
                                                    loadedIds.removeAllElements();
                                                    System.gc();
                                                    scriptRunning = true;
                                                    scriptId = 28;
                                                    actors[1].state = 1;
                                                    // backupSlots is a fresh copy sized to savedState,
                                                    // filled after currentMap is read.
                                                    backupSlots = new short[GameDataLoader.savedState.length];
                                                    reloadFlag = 1;
                                                    loadStage = 1;
                                                    currentMap = GameDataLoader.savedState[19];
                                                    System.arraycopy(GameDataLoader.savedState, 0, backupSlots, 0, GameDataLoader.savedState.length);
                                                    loadAction = 0;
                                                    setState(4, 1, -1, -1);
                                                }
                                                keyReleased(lastKey);
                                                return;
                                            default:
                                                return;
                                        }
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 9:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (slotCursor > 0) {
                                    slotCursor--;
                                }
                                break;
                            case 5:
                            case 16:
                                // Only a used slot loads, with loadAction 3. Key 18 goes back to
                                // the title.
                                if (unlocked[slotCursor] == 1) {
                                    loadAction = 3;
                                    setState(4, 1, -1, -1);
                                    break;
                                }
                                showMessage(GameConstants.messageTexts[42], 15, 0);
                                break;
                            case 8:
                            case 20:
                                if (slotCursor < 2) {
                                    slotCursor++;
                                }
                                break;
                            case 18:
                                setState(3, -1, -1, -1);
                                break;
                        }
                        keyReleased(lastKey);
                        return;
                    default:
                        return;
                }
            case 5:
                switch (lastKey) {
                    case 5:
                    case 16:
                    case 17:
                        confirmScreen();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
