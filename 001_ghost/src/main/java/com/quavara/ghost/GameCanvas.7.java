package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    public static int mode = -1;
    private static int battleSubState = -1;
    private static GameDataLoader loader = new GameDataLoader();
    public static Player2[] actors = new Player2[3];
    public static Pet screen = new Pet();
    private static Npc[] npcs = new Npc[10];
    public static Enemy[] monsters = new Enemy[5];
    private static Trap[] effects = new Trap[20];
    public static byte[] flags = new byte[]{-1, -1};
    public static byte menuState = -1;
    private static Box[] effects2 = new Box[20];
    public static byte phase = 0;
    public static int[][] grid = new int[3][3];
    public static int[] counts2 = new int[3];
    public static String[] labels2 = new String[]{"", "", ""};
    private static int entryIndex;
    public static int currentMap;
    private static byte animFrame;
    public static int mapWidth2;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    private static int clickTimer;
    private static int cursorX;
    private static int cameraTimer;
    public static int selectedRow;
    private static byte[] counts;
    private static int cartTotal;
    public static short[] inventory;
    /**
     * -1 in a slot means nothing is chosen. resolveTaskKind and canAdvance read only the first
     * three slots.
     */
    public static int[] battleSlots = new int[]{-1, -1, -1, -1};
    public static byte mode2 = 0;
    private static long startTime = System.currentTimeMillis();
    private static byte arrowDirection = 0;
    private static int lastTick = 0;
    private static byte listMode = 0;
    public static boolean busy = false;
    private static byte subState2 = 0;
    public static byte dirtyFlag = 0;
    private static byte choice = 0;
    private static byte animState = 0;
    private static byte dialogMode = -1;
    public static int bulletCount = 0;
    private static int[] lengthTable;
    private static short backupGold;
    private static int eventIndex;
    private static int dialogId;
    private static boolean inputLocked;
    private static boolean confirmed;
    private static int heroClass;
    public static byte dialogState;
    private static boolean dirty;
    private static int dashSpeed;
    private static int bonusAmount;
    private static int blinkCount;
    private static long lastEndTime;

    /**
     * counts must already be allocated when this runs.
     */
    private static final void clearFlags() {

        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }

        cartTotal = 0;
    }

    /**
     * -1 means no icon. Type 10 picks its icon by heroClass and keeps 0 for classes outside 7 to
     * 11.
     */
    private static final byte iconFor(int index) {
        byte icon = 0;

        switch (monsters[index].type) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 8:
            case 12:
            default:
                icon = -1;
                break;
            case 3:
                icon = 19;
                break;
            case 6:
                icon = 20;
                break;
            case 7:
                icon = 21;
                break;
            case 9:
                icon = 24;
                break;
            case 10:
                switch (heroClass) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        icon = 16;
                        break;
                    case 11:
                        icon = 17;
                }
                break;
            case 11:
                icon = 15;
        }

        return icon;
    }

    /**
     * Maps the path in battleSlots[0..2] to a kind, or -1 when no branch matches. For paths 0 and
     * 1 the actor index equals battleSlots[0], and that actor's equipment[2] chooses 7, 8 or 9.
     * The two actors group equipment codes differently.
     */
    private static final int resolveTaskKind() {
        switch (battleSlots[0]) {
            case 0:
                switch (battleSlots[1]) {
                    case 0:
                        if (actors[0].equipment[2] == -1) {
                            return 7;
                        } else if (actors[0].equipment[2] != 4 && actors[0].equipment[2] != 5 && actors[0].equipment[2] != 6) {
                            if (actors[0].equipment[2] == 2) {
                                return 9;
                            }
                        } else {
                            return 8;
                        }
                        break;
                    case 1:
                        return 17;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return 11;
                            case 1:
                                return 10;
                            case 2:
                                return 12;
                            case 3:
                                return 13;
                        }
                        break;
                    case 3:
                        switch (dialogId) {
                            case 57:
                            case 58:
                            case 59:
                                return 16;
                        }
                        break;
                    case 4:
                        return 14;
                    case 5:
                    default:
                        break;
                    case 6:
                        return 6;
                }
                break;
            case 1:
                switch (battleSlots[1]) {
                    case 0:
                        if (actors[1].equipment[2] == -1) {
                            return 7;
                        } else if (actors[1].equipment[2] == 0) {
                            return 8;
                        } else if (actors[1].equipment[2] != 1 && actors[1].equipment[2] != 2 && actors[1].equipment[2] != 3 && actors[1].equipment[2] != 7) {
                            break;
                        } else {
                            return 9;
                        }
                    case 1:
                        return 17;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return 10;
                            case 1:
                                return 11;
                            case 2:
                                return 12;
                            case 3:
                                return 13;
                        }
                        break;
                    case 3:
                        switch (dialogId) {
                            case 57:
                            case 58:
                            case 59:
                                return 16;
                        }
                        break;
                    case 4:
                        return 14;
                    case 5:
                    default:
                        break;
                    case 6:
                        return 6;
                }
                break;
            case 2:
                switch (battleSlots[1]) {
                    case 0:
                        return 7;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return 10;
                            case 1:
                                return 11;
                            case 2:
                                return 12;
                            default:
                                return 6;
                        }
                    case 6:
                        return 6;
                }
        }

        return -1;
    }

    private static int rollEvent() {
        int roll = GameDataLoader.randomInRange(100, 1);
        // Only type 10 monsters vary the result; every other type yields 7.
        if (monsters[selectedRow].type == 10) {
            if (roll <= 50) {
                return 7;
            } else if (roll > 50 && roll <= 75) {
                return 8;
            } else if (roll > 75 && roll <= 85) {
                return 9;
            } else if (roll > 85 && roll <= 95) {
                // Result 10 needs monsters 0 and 2 both in state 5, and it resets them to -1. It
                // cannot repeat until both return to 5; otherwise the roll falls back to 7.
                if (monsters[0].state == 5 && monsters[2].state == 5) {
                    monsters[0].state = -1;
                    monsters[2].state = -1;
                    return 10;
                } else {
                    return 7;
                }
            } else {
                return 11;
            }
        } else {
            return 7;
        }
    }

    /**
     * Follows resolveTaskKind branch by branch. With battleSlots[0] == 1 and battleSlots[1] == 2,
     * a third slot outside 0 to 3 falls through into the dialogId check, and otherwise returns
     * false.
     */
    private static final boolean canAdvance() {
        switch (battleSlots[0]) {
            case 0:
                switch (battleSlots[1]) {
                    case 0:
                        return true;
                    case 1:
                    case 5:
                    default:
                        break;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return true;
                            case 1:
                                return true;
                            case 2:
                                return true;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (dialogId) {
                            case 57:
                            case 58:
                            case 59:
                                return true;
                            default:
                                return false;
                        }
                    case 4:
                        return true;
                    case 6:
                        return false;
                }
                break;
            case 1:
                switch (battleSlots[1]) {
                    case 0:
                        return true;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return true;
                            case 1:
                                return true;
                            case 2:
                                return false;
                            case 3:
                                return false;
                        }
                    case 3:
                        switch (dialogId) {
                            case 57:
                            case 58:
                            case 59:
                                return true;
                        }
                    case 1:
                    case 5:
                    default:
                        break;
                    case 4:
                        return true;
                    case 6:
                        return false;
                }
                break;
            case 2:
                switch (battleSlots[1]) {
                    case 0:
                        return false;
                    case 2:
                        return false;
                    case 6:
                        return false;
                }
        }

        return false;
    }

    /**
     * Keeps ready tasks in source order. An empty source, or one with no ready task, gives a
     * zero-length array.
     */
    private static byte[] filterSelectable(byte[] source) {
        Vector vector = new Vector();

        for (byte index = 0; index < source.length; index++) {
            if (isTaskReady(source[index])) {
                vector.addElement(new Integer(source[index]));
            }
        }

        byte[] result = new byte[vector.size()];

        for (byte index = 0; index < vector.size(); index++) {
            result[index] = ((Integer) vector.elementAt(index)).byteValue();
        }

        return result;
    }

    private static void finishNpcTalk() {
        setState(4, 2, -1, -1);
        // restore the facing stored in the map's npc table
        npcs[entryIndex].direction = GameConstants.npcTables[currentMap][(entryIndex << 3) + 4];
        npcs[entryIndex].setAnimation(0);
        // After the talk the player stays locked, with the lock timer set to 70.
        actors[1].locked = true;
        actors[1].lockTimer = 70;
    }

    private static final void updateNpcQuestFlag(int index) {
        switch (npcs[index].type) {
            case 3:
                // The return keeps a 0 from advancing twice in one call, so paletteBytes[1] moves
                // 0 to 1, then 1 to 4 on a later call.
                if (GameConstants.paletteBytes[1] == 0) {
                    GameConstants.paletteBytes[1] = 1;
                    return;
                }
                if (GameConstants.paletteBytes[1] == 1) {
                    GameConstants.paletteBytes[1] = 4;
                }
                break;
            default:
                break;
        }
    }

    private static boolean checkNpcDialog() {
        try {
            int[] offset = actors[1].probeOffset(actors[1].heading);
            if (GameConstants.npcTables[currentMap] != null) {
                // npcTables rows are 8 wide, so the row count is the number of npcs to test.
                int count = GameConstants.npcTables[currentMap].length / 8;
                for (int index = 0; index < count; index++) {
                    if (npcs[index].active && intersects(actors[1].getBounds(offset[0], offset[1]), npcs[index].getBounds(0, 0))) {
                        actors[1].locked = true;
                        entryIndex = index;
                        Sprite npc = npcs[index];
                        // the npc turns to face the player
                        int facing;
                        // The npc takes the opposite of the player's direction: 0 pairs with 1,
                        // and 2 with 3.
                        switch (actors[1].direction) {
                            case 0:
                                facing = 1;
                                break;
                            case 1:
                                facing = 0;
                                break;
                            case 2:
                                facing = 3;
                                break;
                            case 3:
                                facing = 2;
                                break;
                            default:
                                facing = -1;
                                break;
                        }
                        npc.direction = facing;
                        // An animationId of -1 means there is no animation to switch.
                        if (npcs[index].animationId != -1) {
                            npcs[index].setAnimation(2);
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            System.out.println(new StringBuffer("springDialog: ").append(e).toString());
            return false;
        }
    }

    private boolean tryOpenBox() {
        int[] offset = actors[1].probeOffset(actors[1].heading);
        // boxData has 5 shorts per box, and that count sets how many effects2 entries are checked.
        int count = GameDataLoader.boxData.length / 5;
        for (int index = 0; index < count; index++) {
            // With menuState 1 a box matches regardless of its active flag and state. Type 4 boxes
            // need flags[1] == 2.
            if ((effects2[index].active && effects2[index].state == 0 || menuState == 1)
                    && isOnScreen(effects2[index].getX(), effects2[index].getY(), effects2[index].getWidth(), effects2[index].getHeight())
                    && (effects2[index].type == 4 && flags[1] == 2 || effects2[index].type != 4)
                    && intersects(actors[1].getBounds(offset[0], offset[1]), effects2[index].getHitBox())) {
                // Only the first box in reach is tried. A false result from handleSpecialTrap
                // shows messageTexts[1].
                if (handleSpecialTrap(index)) {
                    return true;
                }
                showMessage(GameConstants.messageTexts[1], 15, 0);
                return false;
            }
        }
        return false;
    }

    /**
     * Stacks onto an existing pair or starts a new one with count 1. It returns false only when no
     * empty pair is left, and then the inventory is unchanged.
     */
    private static final boolean addItem(short itemId) {
        byte[] found = findItem(itemId);
        if (found[0] == 1) {
            // inventory stores (itemId, count) pairs. found[1] is the id position of the pair, so
            // + 1 addresses its count.
            inventory[found[1] + 1]++;
            return true;
        }
        byte slot = findEmptySlot();
        if (slot == -1) {
            return false;
        }
        inventory[slot] = itemId;
        inventory[slot + 1] = 1;
        return true;
    }

    private static boolean handleSpecialTrap(int boxIndex) {
        byte lootTable = 0;
        byte itemId = 0;
        short kind = GameDataLoader.boxData[boxIndex * 5];

        try {
            switch (kind) {
                case 0: {
                    // chest with a random or locked content
                    short entry = GameDataLoader.boxData[boxIndex * 5 + 2];
                    // Both loot tables at -1 mark a locked chest. Only entry 14 opens, by spending
                    // one item 68. Any other locked entry does nothing but still reports the box
                    // as handled.
                    if (GameDataLoader.boxLoot[entry * 3 + 2] == -1 && GameDataLoader.boxLoot[entry * 3 + 1] == -1) {
                        if (entry == 14) {
                            byte[] found = findItem(68);
                            if (found[0] == 1) {
                                effects2[boxIndex].state = 1;
                                GameDataLoader.boxLoot[entry * 3] = 1;
                                inventory[found[1] + 1]--;
                                // A count that reaches 0 frees the pair by setting its id to -1.
                                if (inventory[found[1] + 1] == 0) {
                                    inventory[found[1]] = -1;
                                }
                                if (!inputLocked) {
                                    beginSequence(0, 0);
                                    animState = 3;
                                    choice = 2;
                                    eventIndex = 1;
                                }
                                return true;
                            }
                            showMessage(GameConstants.messageTexts[43], 20, 0);
                        }
                        return true;
                    }
                    // A roll below 10 opens the chest empty, and it is still marked opened.
                    if (GameDataLoader.randomInRange(100, 1) >= 10) {
                        if (GameDataLoader.boxLoot[entry * 3 + 2] != -1) {
                            lootTable = GameDataLoader.boxLoot[entry * 3 + 2];
                            // Math.abs and % pick an index within the chosen loot table.
                            itemId = GameDataLoader.lootTables[lootTable][Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.lootTables[lootTable].length];
                        } else {
                            lootTable = GameDataLoader.boxLoot[entry * 3 + 1];
                            itemId = GameDataLoader.lootTables[lootTable][Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.lootTables[lootTable].length];
                        }
                        byte[] found = findItem(itemId);
                        if (found[0] == 1) {
                            inventory[found[1] + 1]++;
                            effects2[boxIndex].state = 1;
                            // boxLoot[entry * 3] is the opened flag kept in the loader's table. It
                            // is always set together with the sprite's state 1.
                            GameDataLoader.boxLoot[entry * 3] = 1;
                            showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.itemTexts[itemId << 1]).toString(), 20, 0);
                            return true;
                        }
                        byte slot = findEmptySlot();
                        if (slot == -1) {
                            // With a full inventory the chest stays unopened, and the false result
                            // makes tryOpenBox show messageTexts[1].
                            return false;
                        }
                        inventory[slot] = itemId;
                        inventory[slot + 1] = 1;
                        effects2[boxIndex].state = 1;
                        GameDataLoader.boxLoot[entry * 3] = 1;
                        showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.itemTexts[itemId << 1]).toString(), 20, 0);
                        return true;
                    }
                    effects2[boxIndex].state = 1;
                    GameDataLoader.boxLoot[entry * 3] = 1;
                    showMessage(GameConstants.messageTexts[52], 20, 0);
                    return true;
                }
                case 1: {
                    // chest with a fixed item
                    short entry = GameDataLoader.boxData[boxIndex * 5 + 2];
                    // fixedBoxItems rows are pairs: [0] opened flag, [1] item id. The item always
                    // takes a fresh slot, even when it is already held.
                    itemId = GameDataLoader.fixedBoxItems[(entry << 1) + 1];
                    byte slot = findEmptySlot();
                    if (slot == -1) {
                        return false;
                    }
                    inventory[slot] = itemId;
                    inventory[slot + 1] = 1;
                    effects2[boxIndex].state = 1;
                    GameDataLoader.fixedBoxItems[entry << 1] = 1;
                    showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.itemTexts[itemId << 1]).toString(), 20, 0);
                    if (effects2[boxIndex].type == 3) {
                        busy = true;
                        subState2 = 0;
                        dirtyFlag = 2;
                        return true;
                    }
                    if (effects2[boxIndex].type == 2) {
                        if (GameConstants.paletteBytes[4] == 1) {
                            GameConstants.paletteBytes[4] = 4;
                        }
                        if (GameConstants.paletteBytes[5] == 0) {
                            GameConstants.paletteBytes[5] = 1;
                            return true;
                        }
                    }
                    return true;
                }
                case 2: {
                    // Kind 2 acts only for sprite types 4 and 6; any other type returns true with
                    // no effect.
                    if (effects2[boxIndex].type != 4 && effects2[boxIndex].type != 6) {
                        return true;
                    }
                    int[] area = new int[4];
                    for (int i = 0; i < 4; i++) {
                        // This copies row 1 of the map's region rectangles, and the player must
                        // stand inside that area.
                        area[i] = GameDataLoader.regionRects[currentMap][1][i];
                    }
                    if (intersects(actors[1].getBounds(0, 0), area)) {
                        if (effects2[boxIndex].type == 4) {
                            switch (menuState) {
                                case 0:
                                    loader.loadMapImage((byte) 2);
                                    setState(4, 7, -1, -1);
                                    lastEndTime = System.currentTimeMillis();
                                    dialogMode = 2;
                                    dirty = true;
                                    return true;
                                case 1:
                                    busy = true;
                                    subState2 = 19;
                                    return true;
                                default:
                                    return true;
                            }
                        }
                        if (effects2[boxIndex].type == 6 && GameConstants.paletteBytes[6] == 0) {
                            byte slot = findEmptySlot();
                            if (slot == -1) {
                                // eventIndex selects an 11-wide shortBuffer row whose field 4
                                // indexes scratchBuffer. With a full inventory that entry is set
                                // to 2 instead of 4.
                                GameConstants.scratchBuffer[GameDataLoader.shortBuffer[currentMap][eventIndex * 11 + 4]] = 2;
                                showMessage(GameConstants.messageTexts[1], 30, 0);
                                break;
                            }
                            showMessage(GameConstants.messageTexts[51], 30, 0);
                            inventory[slot] = 36;
                            inventory[slot + 1] = 1;
                            GameConstants.scratchBuffer[GameDataLoader.shortBuffer[currentMap][eventIndex * 11 + 4]] = 4;
                            GameConstants.scratchBuffer[GameDataLoader.shortBuffer[2][4]] = 4;
                            if (GameConstants.paletteBytes[3] == 1) {
                                GameConstants.paletteBytes[3] = 4;
                            }
                            if (GameConstants.paletteBytes[5] == 1) {
                                GameConstants.paletteBytes[5] = 4;
                            }
                            if (GameConstants.paletteBytes[6] == 0) {
                                GameConstants.paletteBytes[6] = 1;
                            }
                        }
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("sprecilTrapManage: ").append(e).append(boxIndex).append(" ").append(kind)
                    .append(" ").append(itemId).append(" ").append(lootTable).toString());
            return false;
        }
    }

    public static final boolean isTaskReady(int task) {
        // scratchBuffer holds each task's state. closeTask moves it through 0, 1 and 2, and 4
        // marks it finished, so a finished task is never ready again.
        if (GameConstants.scratchBuffer[task] != 4) {
            // taskTable rows are 9 wide: [0] unlock kind, [2] consume flag, [3] prerequisite, [4]
            // required level or close mode, [5] required-items index, [6..8] reward parameters.
            switch ((byte) GameConstants.taskTable[task * 9]) {
                case 0:
                    return true;
                case 2: {
                    // needs a finished prerequisite task
                    byte prerequisite = (byte) GameConstants.taskTable[task * 9 + 3];
                    if (GameConstants.scratchBuffer[prerequisite] == 4) {
                        return true;
                    }
                    // Tasks 7 and 11 also open while task 6 or 10, respectively, is only in state
                    // 1 and not yet finished.
                    if (task == 7 && GameConstants.scratchBuffer[6] == 1) {
                        return true;
                    }
                    if (task == 11 && GameConstants.scratchBuffer[10] == 1) {
                        return true;
                    }
                    return false;
                }
                case 3:
                    // Kind 3 unlocks at exactly this level, not at or above it.
                    if (actors[1].level == GameConstants.taskTable[task * 9 + 4]) {
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }

    private static boolean closeTask(int task) {
        try {
            // Mode 0 finishes in one call. Mode 1 moves the task one state per call: 0, then 1,
            // then 2, then 4.
            switch (GameConstants.taskTable[task * 9 + 4]) {
                case 0:
                    // lengthTable keeps the reward result: [0] table index or -1, [1] gold, [2]
                    // extra value.
                    if ((lengthTable = resolveTaskRewards(task))[0] == -2) {
                        showMessage(GameConstants.messageTexts[1], 30, 0);
                        return false;
                    }
                    if (lengthTable[0] > -1 || lengthTable[1] != 0 || lengthTable[2] != 0) {
                        confirmed = true;
                    }
                    // The items are consumed only after the rewards have fitted, so a full
                    // inventory leaves them in place.
                    if (task == 11) {
                        consumeTaskItems(GameConstants.taskItems[GameConstants.taskTable[task * 9 + 5]], task);
                    }
                    GameConstants.scratchBuffer[task] = 4;
                    return true;
                case 1:
                    switch (GameConstants.scratchBuffer[task]) {
                        case 0:
                            if (task == 6) {
                                if (npcs[entryIndex].type == 13) {
                                    npcs[entryIndex].state = -1;
                                }
                            } else if (task == 10) {
                                // Item 46 is handed over when the task is accepted. With no free
                                // slot the state stays 0, so the player can accept again later.
                                byte slot = findEmptySlot();
                                if (slot == -1) {
                                    showMessage(GameConstants.messageTexts[1], 30, 0);
                                    return false;
                                }
                                inventory[slot] = 46;
                                inventory[slot + 1] = 1;
                                showMessage(GameConstants.messageTexts[55], 15, 0);
                            }
                            GameConstants.scratchBuffer[task] = 1;
                            return true;
                        case 1:
                            // The state moves to 2 only when every required item is held, but true
                            // is returned either way.
                            if (hasTaskItems(GameConstants.taskItems[GameConstants.taskTable[task * 9 + 5]])) {
                                GameConstants.scratchBuffer[task] = 2;
                                switch (task) {
                                    case 0:
                                        // Each paletteBytes guard advances an entry only from its
                                        // expected previous value, so repeating the call changes
                                        // nothing more.
                                        if (GameConstants.paletteBytes[1] == 1) {
                                            GameConstants.paletteBytes[1] = 2;
                                        }
                                        return true;
                                    default:
                                        return true;
                                }
                            }
                            return true;
                        case 2: {
                            // The whole inventory is copied before the required items are
                            // consumed, so a failed reward can be rolled back.
                            short[] backup = new short[inventory.length];
                            System.arraycopy(inventory, 0, backup, 0, backup.length);
                            consumeTaskItems(GameConstants.taskItems[GameConstants.taskTable[task * 9 + 5]], task);
                            // If the rewards do not fit, the copy brings the consumed items back.
                            // Nothing is lost and the task stays in state 2 for another try.
                            if ((lengthTable = resolveTaskRewards(task))[0] == -2) {
                                System.arraycopy(backup, 0, inventory, 0, backup.length);
                                showMessage(GameConstants.messageTexts[1], 30, 0);
                                return false;
                            }
                            // confirmed is set only when the task actually paid something.
                            if (lengthTable[0] > -1 || lengthTable[1] != 0 || lengthTable[2] != 0) {
                                confirmed = true;
                            }
                            GameConstants.scratchBuffer[task] = 4;
                            return true;
                        }
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("taskClose: ").append(e).append(task).toString());
            return false;
        }
    }

    // result: reward table or -1 (-2 if the inventory is full), gold, extra value
    private static final int[] resolveTaskRewards(int task) {
        // result[2] is only reported here; this method never applies it.
        int[] result = new int[3];
        result[0] = -1;
        int[] params = new int[3];
        int overflow = 0;
        for (int i = 0; i < 3; i++) {
            params[i] = GameConstants.taskTable[task * 9 + 6 + i];
        }
        if (params[0] != -1) {
            // Items are granted one by one, and this copy lets a partial grant be undone when no
            // slot is left.
            short[] backup = new short[inventory.length];
            System.arraycopy(inventory, 0, backup, 0, backup.length);
            // rewardItems rows are (itemId, amount) pairs, so a row of 6 bytes grants 3 items.
            for (int i = 0; i < GameConstants.rewardItems[params[0]].length >> 1; i++) {
                byte itemId = GameConstants.rewardItems[params[0]][i << 1];
                byte amount = GameConstants.rewardItems[params[0]][(i << 1) + 1];
                byte[] found = findItem(itemId);
                if (found[0] == 1) {
                    inventory[found[1] + 1] += amount;
                } else {
                    byte slot = findEmptySlot();
                    if (slot == -1) {
                        overflow = 1;
                        break;
                    }
                    inventory[slot] = itemId;
                    inventory[slot + 1] = amount;
                }
            }
            // On overflow the inventory is restored and -2 is returned before any gold is added,
            // so callers see either the whole reward or none of it.
            if (overflow == 1) {
                System.arraycopy(backup, 0, inventory, 0, backup.length);
                result[0] = -2;
                return result;
            }
            result[0] = params[0];
            if (params[1] != 0) {
                actors[1].gold += params[1];
                result[1] = params[1];
            }
            if (params[2] != 0) {
                result[2] = params[2];
            }
            return result;
        }
        if (params[1] != 0) {
            actors[1].gold += params[1];
            result[1] = params[1];
            if (params[2] != 0) {
                result[2] = params[2];
            }
            return result;
        }
        if (params[2] != 0) {
            result[2] = params[2];
            return result;
        }
        return result;
    }

    /**
     * required holds (itemId, count) pairs, and found[2] is the count held, so a smaller stack
     * fails.
     */
    private static final boolean hasTaskItems(byte[] required) {
        try {
            for (int i = 0; i < required.length >> 1; i++) {
                byte[] found = findItem(required[i << 1]);
                if (found[0] == 0) {
                    return false;
                }
                if (found[2] < required[(i << 1) + 1]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("collectTaskCheck: ").append(e).toString());
            return false;
        }
    }

    /**
     * Removes items only when taskTable[task * 9 + 2] is 1. It relies on every required item being
     * present, which hasTaskItems confirms before state 2.
     */
    private static final void consumeTaskItems(byte[] required, int task) {
        if (GameConstants.taskTable[task * 9 + 2] == 1) {
            for (int i = 0; i < required.length >> 1; i++) {
                byte[] found = findItem(required[i << 1]);
                inventory[found[1] + 1] -= required[(i << 1) + 1];
                if (inventory[found[1] + 1] == 0) {
                    inventory[found[1]] = -1;
                }
            }
            return;
        }
    }

    private static final int findFreeTrap() {
        // The bound 20 matches the length of effects, and state -1 marks a free entry.
        for (int index = 0; index < 20; index++) {
            if (effects[index].state == -1) {
                return index;
            }
        }
        return -1;
    }

    private static final int findFreeBox() {
        for (int index = 0; index < effects2.length; index++) {
            if (effects2[index].state == -1) {
                return index;
            }
        }
        return -1;
    }

    private static boolean checkTrapContact() {
        for (int index = 0; index < 20; index++) {
            if (effects[index].state != -1) {
                Sprite trap = effects[index];
                int[] area = new int[4];
                // The shift binds looser than the subtraction, so this centres the strip in a
                // 22-pixel cell: a trap 10 wide gets x + 6.
                area[0] = trap.x + (22 - trap.width >> 1);
                // The contact strip is the bottom 10 pixels of a 40-pixel-tall cell, from y + 30
                // to y + 40.
                area[1] = trap.y + 40 - 10;
                area[2] = trap.width;
                area[3] = 10;
                if (intersects(actors[1].getBounds(0, 0), area)) {
                    blinkCount = 10;
                    monsters[0].y -= 6;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean collectBoxReward() {
        for (int index = 0; index < effects2.length; index++) {
            // Only state 0 boxes pay, and setting state 1 below makes each box pay once.
            if (effects2[index].state != -1 && effects2[index].state == 0) {
                int[] area = effects2[index].getHitBox();
                if (intersects(actors[1].getBounds(0, 0), area)) {
                    int roll = GameDataLoader.randomInRange(101, 0);
                    if (roll > 95) {
                        byte[] pool = new byte[]{10, 11, 29};
                        // The bound 3 must equal the pool length so every index stays inside the
                        // pool.
                        byte itemId = pool[GameDataLoader.randomInRange(3, 0)];
                        if (addItem((short) itemId)) {
                            showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.itemTexts[itemId << 1]).toString(), 15, 0);
                        } else {
                            showMessage(GameConstants.messageTexts[1], 15, 0);
                        }
                    } else if (roll > 80) {
                        bonusAmount = 500;
                        // The bonus is added to backupGold as well as to the player's gold.
                        backupGold += bonusAmount;
                        actors[1].gold += bonusAmount;
                        showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(bonusAmount).append("\u91d1\u94b1").toString(), 15,
                                0);
                    } else if (roll > 20) {
                        byte[] pool = new byte[]{54, 55, 56, 59, 61, 70};
                        // The bound 6 must likewise equal this pool's length.
                        byte itemId = pool[GameDataLoader.randomInRange(6, 0)];
                        if (addItem((short) itemId)) {
                            showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.itemTexts[itemId << 1]).toString(), 15, 0);
                        } else {
                            showMessage(GameConstants.messageTexts[1], 15, 0);
                        }
                    } else {
                        showMessage(GameConstants.messageTexts[52], 20, 0);
                    }
                    effects2[index].state = 1;
                    blinkCount = 8;
                    // This pushes monsters[0] up by dashSpeed, while trap contact uses a fixed 6.
                    monsters[0].y -= dashSpeed;
                    return true;
                }
            }
        }
        return false;
    }
}
