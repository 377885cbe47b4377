/*
 * Runs the field rules of a game on a canvas: whether the hero may step, bumping into NPCs,
 * opening chests, picking up drops, entering zones, and moving events and quests forward. All
 * state is held in static fields that these methods share. Collision checks take the hero's
 * next-step bounds from heroes[1] and test them against the NPCs in buttons and the objects in
 * effectSlots. A hit updates the game state, the inventory or the quest tables. Events read a
 * 9-entry row of GameConstants.EVENT_TABLE and move EVENT_STATES through 0, 1 and 2 to 4, which
 * marks them finished. Reward and hand-in paths copy the inventory first, so a full bag can be
 * rolled back.
 */
package com.quavara.ghost;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.CheckTable;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    public static byte                                                                    gameMode;
    private static byte                                                                    actionType2;
    /**
     * Only index 1 is read in these methods; its position, direction, speed, level, gold and lock
     * drive every collision and reward path.
     */
    public static Player[]                                                                                         heroes;
    public static Pet                                                                                          currentScene;
    /**
     * NPCs of the current level, one for each 8-entry row of
     * GameConstants.NPC_TABLE[currentLevel]; an index into this array is also the row index.
     */
    private static Npc[]                                                                             buttons;
    private static Enemy[]                                                                                         enemies;
    public static Enemy[]                                                                                     enemies2;
    public static byte[]                                                                           flags;
    public static byte                                                                    phase;
    /**
     * Parallel to MapData.objects: slot i mirrors the 5-entry record starting at i * 5 and
     * supplies the bounds, type and openState tested in processEncounter.
     */
    private static Box[]                                                                    effectSlots;
    public static String                                                                 statusText;
    /**
     * Index of the NPC last bumped into; checkEnemyCollision sets it, and setupBattleEntity and
     * applyEventAction read it.
     */
    private static byte                                                                   menuIndex;
    public static byte                                                                    currentLevel;
    public static short                                                   cameraX;
    public static short                                                   cameraY;
    private static byte                                                               buyCount;
    private static short                                                                     cartTotal;
    private static byte[]                                                               bagItems;
    /**
     * Flat list of pairs: an even index holds an item id, -1 when the pair is free, and the next
     * index holds its count.
     */
    public static byte[]                                                                          inventory;
    private static byte                                                               attackPower;
    /**
     * Read by canStepOnTile as the outer, middle and inner keys of its decision tree.
     */
    public static byte[]                                                                    actionCodes;
    public static long                                                           elapsedTime;
    public static boolean                                                       paused2;
    private static byte                                                               cutsceneKind;
    public static byte                                                        dialogId;
    private static byte                                                              subState;
    private static byte                                                              attackStep;
    private static byte                                                             endingState;
    /**
     * Last result of applyEventRewards, kept so the granted list, gold and third value can be read
     * after the event is done.
     */
    private static short[]                                                            rewardBuffer;
    private static byte                                                               armorIndex;
    private static byte                                                               facing;
    private static boolean                                                           dialogOpen;
    public static String                                                               message;
    /**
     * Set whenever an event grants any reward; no method here clears it.
     */
    private static boolean                                                           hasRewards;
    public static byte                                                        currentStage;
    private static boolean                                                            isFightStarted;
    /**
     * Wall-clock milliseconds at which processEncounter started a zone fight.
     */
    private static long                                                                   battleTimer;
    // Each method first checks its key against the shared key table.
    public static int guardKey0 = 13845;
    public static int guardKey1 = 40571;
    public static int checkKeyC = 26282;
    public static int guardKey3 = 47289;
    public static int guardKey5 = 20149;
    public static int checkKeyF = 26447;

    private static final boolean canStepOnTile() {
        // On a key mismatch the answer is false, so the tile then counts as not allowed.
        if (guardKey0 != CheckTable.KEYS[0])
            return false;
        // actionCodes[0] picks a branch and actionCodes[1] and actionCodes[2] narrow it; where the
        // tree defers to facing, only the values 57 to 59 are accepted. Every combination not
        // listed falls through to the final false.
        switch (actionCodes[0]) {
            case 0:
                switch (actionCodes[1]) {
                    case 0:
                        return true;
                    case 2:
                        switch (actionCodes[2]) {
                            case 0:
                                return true;
                            case 1:
                                return true;
                            case 2:
                                return true;
                            case 3:
                                return true;
                        }
                        break;
                    case 3:
                        switch (facing) {
                            case 57:
                            case 58:
                            case 59:
                                return true;
                        }
                        return false;
                    case 4:
                        return false;
                }
                break;
            // For outer code 1, both middle code 3 and middle code 2 with an unlisted inner code
            // break out to the facing test below. Example: codes {1, 2, 7} return true with facing
            // 58 and false with facing 10.
            case 1:
                switch (actionCodes[1]) {
                    case 0:
                        return true;
                    case 2:
                        switch (actionCodes[2]) {
                            case 0:
                                return true;
                            case 1:
                                return true;
                            case 2:
                                return false;
                            case 3:
                                return false;
                            case 4:
                                return true;
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        return false;
                    default:
                        return false;
                }
                switch (facing) {
                    case 57:
                    case 58:
                    case 59:
                        return true;
                }
                break;
            // Outer code 2 never allows the step: listed middle codes return false and the rest
            // fall through to the final false.
            case 2:
                switch (actionCodes[1]) {
                    case 0:
                        return false;
                    case 2:
                        return false;
                    case 4:
                        return false;
                }
                break;
        }
        return false;
    }

    /**
     * Keeps, in their order, only the codes for which isStageAvailable is true; input {3, 7, 11}
     * with only 7 available gives {7}. The byte loop counters limit the input to 127 entries. A
     * key mismatch returns null rather than an empty array.
     */
    private static byte[] filterValidCodes(byte[] codes) {
        if (checkKeyC != CheckTable.KEYS[2])
            return null;
        // The number of survivors is unknown until the loop ends, so they are gathered as boxed
        // Integers first and then copied into an array of exact size.
        Vector v = new Vector();
        for (byte i = 0; i < codes.length; i++)
            if (isStageAvailable(codes[i]))
                v.addElement(new Integer(codes[i]));
        byte[] ret = new byte[v.size()];
        for (byte i = 0; i < v.size(); i++)
            ret[i] = ((Integer) v.elementAt(i)).byteValue();
        return ret;
    }

    /**
     * Sets game state (3, 2), turns the selected NPC to the default facing held in field 4 of its
     * NPC_TABLE row, resets its state and locks the hero with a lockTime of 70. menuIndex must
     * already point at that NPC.
     */
    private static void setupBattleEntity() {
        if (guardKey0 != CheckTable.KEYS[0])
            return;
        setGameState((byte) 3, (byte) 2, (byte) -1,
                (byte) -1);
        buttons[GameCanvas.menuIndex].direction = (byte) GameConstants.NPC_TABLE[GameCanvas.currentLevel][GameCanvas
                .menuIndex * 8 + 4];
        buttons[GameCanvas.menuIndex].setState((byte) 0);
        heroes[1].locked = true;
        heroes[1].lockTime = 70;
    }

    /**
     * Moves QUEST_STATES forward according to the type of NPC npcIndex. In this method states only
     * rise: 0 becomes 1 when a quest is offered, and 1 or 2 becomes 4 when one is closed. Offering
     * one quest often closes the one before it in the same step. NPC types not listed change
     * nothing.
     */
    private static final void updateQuestFlag(int npcIndex) {
        if (guardKey1 != CheckTable.KEYS[1])
            return;
        switch (buttons[npcIndex].type) {
            // Type 0 serves several quests in turn. The first talk opens quest 4 and closes 3;
            // later talks open quest 6, or close it once it has reached 2. Example: with state 4
            // at 1 and state 6 at 2, the talk sets state 6 to 4.
            case 0:
                if (GameConstants.QUEST_STATES[4] == 0) {
                    GameConstants.QUEST_STATES[4] = 1;
                    GameConstants.QUEST_STATES[3] = 4;
                } else if (GameConstants.QUEST_STATES[6] == 0)
                    GameConstants.QUEST_STATES[6] = 1;
                else if (GameConstants.QUEST_STATES[6] == 2)
                    GameConstants.QUEST_STATES[6] = 4;
                // Separately from the chain above, an open quest 15 is closed here and quest 16 is
                // opened if it is still untouched.
                if (GameConstants.QUEST_STATES[15] == 1) {
                    GameConstants.QUEST_STATES[15] = 4;
                    if (GameConstants.QUEST_STATES[16] == 0)
                        GameConstants.QUEST_STATES[16] = 1;
                }
                break;
            case 1:
                if (GameConstants.QUEST_STATES[5] == 0) {
                    GameConstants.QUEST_STATES[5] = 1;
                    GameConstants.QUEST_STATES[0] = 4;
                }
                break;
            case 2:
                if (GameConstants.QUEST_STATES[15] == 0)
                    GameConstants.QUEST_STATES[15] = 1;
                if (GameConstants.QUEST_STATES[16] == 1)
                    GameConstants.QUEST_STATES[16] = 4;
                break;
            case 3:
                if (GameConstants.QUEST_STATES[3] == 0) {
                    GameConstants.QUEST_STATES[3] = 1;
                    GameConstants.QUEST_STATES[2] = 4;
                }
                break;
            case 7:
                if (GameConstants.QUEST_STATES[1] == 0)
                    GameConstants.QUEST_STATES[1] = 1;
                break;
            case 9:
                if (GameConstants.QUEST_STATES[2] == 0) {
                    GameConstants.QUEST_STATES[2] = 1;
                    GameConstants.QUEST_STATES[1] = 4;
                }
                break;
            case 10:
                if (GameConstants.QUEST_STATES[8] == 0)
                    GameConstants.QUEST_STATES[8] = 1;
                else if (GameConstants.QUEST_STATES[8] == 2)
                    GameConstants.QUEST_STATES[8] = 4;
                break;
            // Closes quest 4 if it is open and then opens quest 0; otherwise closes quest 5 and
            // opens 13. Only one of them is closed per talk.
            case 13:
                if (GameConstants.QUEST_STATES[4] == 1) {
                    GameConstants.QUEST_STATES[4] = 4;
                    if (GameConstants.QUEST_STATES[0] == 0)
                        GameConstants.QUEST_STATES[0] = 1;
                } else if (GameConstants.QUEST_STATES[5] == 1) {
                    GameConstants.QUEST_STATES[5] = 4;
                    if (GameConstants.QUEST_STATES[13] == 0)
                        GameConstants.QUEST_STATES[13] = 1;
                }
                break;
        }
    }

    /**
     * Tests where the hero would stand after one step at its speed against every active NPC of the
     * level, and handles only the first hit. A level whose NPC_TABLE row is null has no NPCs, so
     * the result is false.
     */
    private static boolean checkEnemyCollision() {
        if (guardKey0 != CheckTable.KEYS[0])
            return false;
        // stepOffset gives the x and y of the next step, and boundsAt applies it, so the test is
        // made before the hero moves.
        int[] hp = heroes[1].stepOffset(heroes[1].speed);
        if (GameConstants.NPC_TABLE[GameCanvas.currentLevel] == null)
            return false;
        // Each NPC takes 8 table entries, so a 24-entry row means 3 NPCs; buttons must hold at
        // least that many.
        int len = GameConstants.NPC_TABLE[GameCanvas.currentLevel].length
                / 8;
        for (int i = 0; i < len; i++) {
            if (buttons[i].active &&
                    intersects(heroes[1].boundsAt(hp[0],
                            hp[1]),
                            buttons[i].boundsAt(0, 0))) {
                // A hit locks the hero and records the NPC in menuIndex for the dialog and event
                // handling that follows.
                heroes[1].locked = true;
                menuIndex = (byte) i;
                // the NPC turns to face the hero
                byte facingBack;
                // Directions pair up as opposites, 0 with 1 and 2 with 3. Example: a hero facing 2
                // makes the NPC face 3. Any other direction sets the NPC to -1.
                switch (heroes[1].direction) {
                    case 0:
                        facingBack = 1;
                        break;
                    case 1:
                        facingBack = 0;
                        break;
                    case 2:
                        facingBack = 3;
                        break;
                    case 3:
                        facingBack = 2;
                        break;
                    default:
                        facingBack = -1;
                        break;
                }
                buttons[i].direction = facingBack;
                // Only NPCs with a script move to state 2, but the method returns true for
                // scriptless NPCs as well.
                if (buttons[i].scriptId != -1)
                    buttons[i].setState((byte) 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the map objects, one for each 5-entry record in MapData.objects, and acts on the first
     * one whose bounds meet the hero's next step; the record's first entry selects chest, drop or
     * zone handling. Returns true when the object was handled and false when nothing was hit. A
     * hit that handles nothing shows TEXTS[1] and returns false.
     */
    private boolean processEncounter() {
        if (guardKey3 != CheckTable.KEYS[3])
            return false;
        int[] hp = heroes[1].stepOffset(heroes[1].speed);
        int len = MapData.objects.length / 5;
        // An object qualifies when it is active and either unopened or, in phase 1, a zone, and it
        // must also overlap the view. Objects of type 4 also need flags[1] to be 2.
        for (int i = 0; i < len; i++)
            if ((effectSlots[i].active &&
                    ((effectSlots[i].openState == 0) || (phase == 1 && MapData.objects[i * 5] == 2))) &&
                    overlapsView(effectSlots[i].getX(),
                            effectSlots[i].getY(),
                            effectSlots[i].getWidth(),
                            effectSlots[i].getHeight()))
                if (((effectSlots[i].type == 4 && flags[1] == 2) ||
                        (effectSlots[i].type != 4)) && intersects(heroes[1].boundsAt(hp[0], hp[1]),
                        effectSlots[i].getBounds())) {
                    int j = i;
                    boolean isPickedUp = false;
                    byte[] slot = null;
                    byte emptySlot;
                    // Entry 0 of the record is the kind. Entry 2 indexes that kind's own table:
                    // MapData.chests in triples or MapData.drops in pairs.
                    switch (MapData.objects[j *
                                         5]) {
                        case 0: {
                            short itemKey = MapData.objects[j *
                                                               5 +
                                                               2];
                            // a chest without loot tables
                            if (MapData.chests[itemKey * 3 +
                                    2] == -1 && MapData.chests[itemKey * 3 + 1] ==
                                    -1) {
                                // Only chest 42 acts. It needs item 68 to be held; it uses one,
                                // frees the pair when the count reaches 0 and marks the chest
                                // opened. Without the item, TEXTS[43] is shown. Every other chest
                                // without tables does nothing, yet isPickedUp is still set, so the
                                // method returns true.
                                if (itemKey == 42) {
                                    if ((slot = findSlot((byte) 68))[0] ==
                                            1) {
                                        effectSlots[j].openState = 1;
                                        MapData.chests[itemKey *
                                                     3] = 1;
                                        inventory[slot[1] +
                                                1]--;
                                        if (inventory[slot[1] +
                                                1] == 0)
                                            inventory[slot[1]] =
                                                    -1;
                                        // The fade and the attackStep, subState and armorIndex
                                        // values are set only when no dialog is open.
                                        if (!dialogOpen) {
                                            beginFade((byte) 0, (byte) 0);
                                            attackStep = 6;
                                            subState = 2;
                                            armorIndex = 4;
                                        }
                                    } else
                                        showMessage(TEXTS[43],
                                                (byte) 20,
                                                (byte) 0);
                                }
                                isPickedUp = true;
                                break;
                            }
                            // A roll from MapData.randomRange(100, 1) of at least 10 gives an
                            // item. A lower roll opens the chest empty and shows TEXTS[52]. The
                            // chest is marked opened in every branch except a full bag.
                            if (MapData.randomRange(100, 1) >= 10) {
                                // The loot table in chest entry 2 takes priority over entry 1. The
                                // item is a random pick from that table, so a 6-item table gives
                                // index abs(randomInt()) % 6.
                                byte table = MapData.chests[itemKey * 3 + 2] != -1
                                        ? MapData.chests[itemKey * 3 + 2]
                                        : MapData.chests[itemKey * 3 + 1];
                                byte itemIndex = MapData.lootTables[table][Math.abs(MapData.randomInt())
                                        % MapData.lootTables[table].length];
                                // An item already held adds to its count; otherwise it takes a new
                                // pair. Example: holding item 12 with count 3 in the pair at 4
                                // makes inventory[5] equal 4.
                                if ((slot = findSlot(itemIndex))[0] ==
                                        1) {
                                    inventory[slot[1] +
                                            1]++;
                                    effectSlots[j].openState = 1;
                                    MapData.chests[itemKey *
                                                 3] = 1;
                                    showMessage(TEXTS[10] +
                                                    MapData.needNames[itemIndex *
                                                                        2],
                                            (byte) 20,
                                            (byte) 0);
                                } else {
                                    // no free slot: nothing is picked up
                                    if ((emptySlot = findEmptySlot()) == -1)
                                        break;
                                    // A free pair takes the item with count 1. When there is none,
                                    // the break above leaves isPickedUp false, so the chest stays
                                    // closed and can be opened later.
                                    inventory[emptySlot] = itemIndex;
                                    inventory[emptySlot + 1] = 1;
                                    effectSlots[j].openState = 1;
                                    MapData.chests[itemKey *
                                                 3] = 1;
                                    showMessage(TEXTS[10] +
                                                    MapData.needNames[itemIndex *
                                                                        2],
                                            (byte) 20,
                                            (byte) 0);
                                }
                            } else {
                                // An empty result still marks the chest opened, so it cannot be
                                // rolled again.
                                effectSlots[j].openState = 1;
                                MapData.chests[itemKey *
                                             3] = 1;
                                showMessage(TEXTS[52],
                                        (byte) 20,
                                        (byte) 0);
                            }
                            isPickedUp = true;
                        }
                            break;
                        case 1: {
                            short itemId = MapData.objects[j *
                                                                5 +
                                                                2];
                            // Drop records are pairs in MapData.drops: entry 0 becomes 1 once
                            // taken, and entry 1 is the item placed in the bag. Drops always take
                            // a new pair with count 1 and never add to a held stack. With a full
                            // bag the drop stays in place and TEXTS[1] is shown.
                            byte itemTemplate =
                                    MapData.drops[itemId *
                                                 2 + 1];
                            if ((emptySlot = findEmptySlot()) != -1) {
                                inventory[emptySlot] = itemTemplate;
                                inventory[emptySlot + 1] = 1;
                                effectSlots[j].openState = 1;
                                MapData.drops[itemId *
                                             2] = 1;
                                showMessage(TEXTS[10] +
                                                MapData.needNames[itemTemplate *
                                                                    2],
                                        (byte) 20,
                                        (byte) 0);
                                isPickedUp = true;
                                // A type 3 drop pauses for cutscene kind 0 with dialog 8. A type 2
                                // drop closes quest 18 if it is open.
                                if (effectSlots[j].type == 3) {
                                    paused2 = true;
                                    cutsceneKind =
                                            0;
                                    dialogId = 8;
                                } else if (effectSlots[j].type == 2 &&
                                        GameConstants.QUEST_STATES[18] == 1)
                                    GameConstants.QUEST_STATES[18] = 4;
                            }
                        }
                            break;
                        case 2:
                            // Zones act only for type 4 objects. They test the hero's current
                            // bounds, not the next step, against the rectangle at
                            // zones[currentLevel][1]. The result is true even when the hero is
                            // outside that rectangle, so no message appears.
                            if (effectSlots[j].type == 4) {
                                int[] arr = new int[4];
                                for (int Iu = 0; Iu < 4; Iu++)
                                    arr[Iu] = MapData.zones[GameCanvas.currentLevel][1][Iu];
                                if (intersects(heroes[1].boundsAt(
                                        0, 0),
                                        arr))
                                    switch (phase) {
                                        // In phase 0 this loads map image 2, enters state (3, 7),
                                        // records battleTimer and marks the fight as started. In
                                        // phase 1 it pauses for cutscene kind 19 instead.
                                        case 0:
                                            MapData.loadMapImage((byte) 2);
                                            setGameState(
                                                    (byte) 3,
                                                    (byte) 7,
                                                    (byte) -1,
                                                    (byte) -1);
                                            battleTimer =
                                                    System.currentTimeMillis();
                                            endingState = 2;
                                            isFightStarted =
                                                    true;
                                            break;
                                        case 1:
                                            paused2 = true;
                                            cutsceneKind =
                                                    19;
                                            break;
                                    }
                            }
                            isPickedUp = true;
                            break;
                    }
                    // Kinds other than 0, 1 and 2 also end up at this message.
                    if (isPickedUp)
                        return true;
                    showMessage(TEXTS[1],
                            (byte) 15,
                            (byte) 0);
                    return false;
                }
        return false;
    }

    /**
     * An event is available when it is not finished (state 4) and its condition holds. The
     * condition kind is entry 0 of its 9-entry row. Kind 0 always holds, kind 3 needs the hero's
     * level to equal entry 4, and kind 2 needs the event named in entry 3 to be finished. Any
     * other kind is never available.
     */
    public static final boolean isStageAvailable(int stageIndex) {
        if (checkKeyF != CheckTable.KEYS[7])
            return false;
        if (GameConstants.EVENT_STATES[stageIndex] == 4)
            return false;
        switch ((byte) GameConstants.EVENT_TABLE[stageIndex *
                                                            9]) {
            case 0:
                return true;
            case 3:
                if (heroes[1].level ==
                        GameConstants.EVENT_TABLE[stageIndex *
                                                        9 + 4])
                    return true;
                return false;
            case 2:
                // Apart from a finished prerequisite, events 7 and 11 also open while events 6 and
                // 10 are in state 1. Example: event 7 is available when event 6 is at 1, even if
                // its listed prerequisite is not finished.
                if (GameConstants.EVENT_STATES[(byte) GameConstants.EVENT_TABLE[stageIndex *
                                                                        9 + 3]] == 4)
                    return true;
                else if (stageIndex == 7 &&
                        GameConstants.EVENT_STATES[6] == 1)
                    return true;
                else if (stageIndex == 11 &&
                        GameConstants.EVENT_STATES[10] == 1)
                    return true;
                return false;
        }
        return false;
    }

    /**
     * Carries out the action chosen by entry 4 of the event's row. Kind 0 is a one-step reward;
     * kind 1 is a staged event that moves 0, 1, 2 and then 4. Returns false on a full bag or an
     * unknown kind, and true otherwise.
     */
    private static boolean applyEventAction(int eventIndex) {
        if (guardKey5 != CheckTable.KEYS[5])
            return false;
        switch ((byte) GameConstants.EVENT_TABLE[eventIndex *
                                                             9 + 4]) {
            case 0:
                // On a full bag the event state is left as it was, so the player can make room and
                // trigger the event again.
                if ((rewardBuffer = applyEventRewards(eventIndex))[0] == -2) {
                    showMessage(TEXTS[1],
                            (byte) 30,
                            (byte) 0);
                    return false;
                }
                if (rewardBuffer[0] > -1 ||
                        rewardBuffer[1] !=
                                0 ||
                        rewardBuffer[2] !=
                                0)
                    hasRewards = true;
                // Event 11 also takes the items listed by entry 5. clearEventItems removes them
                // only when entry 2 of the row is 1.
                if (eventIndex ==
                        11)
                    clearEventItems(
                            GameConstants.EVENT_ITEMS[GameConstants.EVENT_TABLE[eventIndex *
                                                                        9 + 5]],
                            eventIndex);
                GameConstants.EVENT_STATES[eventIndex] =
                        4;
                return true;
            case 1:
                // In state 0 the event is accepted. In state 1 the requirements are checked. In
                // state 2 the items are handed in and the reward is paid.
                switch (GameConstants.EVENT_STATES[eventIndex]) {
                    case 0:
                        // Event 6 hides an NPC of type 13 by setting its status to -1. Event 10
                        // hands out item 46; with no free pair it stays at state 0 and returns
                        // false.
                        if (eventIndex ==
                                6 &&
                                buttons[menuIndex].type ==
                                        13)
                            buttons[menuIndex].status =
                                    -1;
                        else if (eventIndex ==
                                10) {
                            byte emptySlot;
                            if ((emptySlot = findEmptySlot()) != -1) {
                                inventory[emptySlot] = 46;
                                inventory[emptySlot + 1] = 1;
                                showMessage(TEXTS[55],
                                        (byte) 15,
                                        (byte) 0);
                            } else {
                                showMessage(TEXTS[1],
                                        (byte) 30,
                                        (byte) 0);
                                return false;
                            }
                        }
                        GameConstants.EVENT_STATES[eventIndex] =
                                1;
                        return true;
                    case 1:
                        // pairs of item id and required count
                        byte[] requirements =
                                GameConstants.EVENT_ITEMS[GameConstants.EVENT_TABLE[eventIndex *
                                                                        9 + 5]];
                        byte[] slot = null;
                        boolean flag = true;
                        // Every requirement must be held in at least its count. Example:
                        // requirements {20, 3} with 2 of item 20 held stop the loop, and the event
                        // stays at state 1.
                        for (int i = 0; i < requirements.length >>
                                1; i++) {
                            if ((slot = findSlot(requirements[i <<
                                                                       1]))[0] ==
                                    0) {
                                flag = false;
                                break;
                            }
                            if (slot[2] <
                                    requirements[(i <<
                                                          1) + 1]) {
                                flag =
                                        false;
                                break;
                            }
                        }
                        // Event 6 finishes at once. Other events move to 2, and events 7 and 9
                        // also move quests 6 and 8 from 1 to 2. The method returns true whether or
                        // not the requirements were met.
                        if (flag) {
                            if (eventIndex ==
                                    6)
                                GameConstants.EVENT_STATES[eventIndex] =
                                        4;
                            else {
                                GameConstants.EVENT_STATES[eventIndex] =
                                        2;
                                switch (eventIndex) {
                                    case 7:
                                        if (GameConstants.QUEST_STATES[6] == 1)
                                            GameConstants.QUEST_STATES[6] =
                                                    2;
                                        break;
                                    case 9:
                                        if (GameConstants.QUEST_STATES[8] == 1)
                                            GameConstants.QUEST_STATES[8] =
                                                    2;
                                        break;
                                }
                            }
                        }
                        return true;
                    case 2:
                        // The copy is taken before any items are removed. applyEventRewards undoes
                        // only its own changes, so without this copy a full bag would lose the
                        // handed-in items.
                        byte[] tempInventory = new byte[inventory.length];
                        System.arraycopy(inventory,
                                0,
                                tempInventory,
                                0,
                                tempInventory.length);
                        clearEventItems(
                                GameConstants.EVENT_ITEMS[GameConstants.EVENT_TABLE[eventIndex *
                                                                        9 + 5]],
                                eventIndex);
                        if ((rewardBuffer =
                                applyEventRewards(eventIndex))[0] == -2) {
                            System.arraycopy(tempInventory,
                                    0,
                                    inventory,
                                    0,
                                    tempInventory.length);
                            showMessage(TEXTS[1],
                                    (byte) 30,
                                    (byte) 0);
                            return false;
                        }
                        if (rewardBuffer[0] > -1 || rewardBuffer[1] != 0 || rewardBuffer[2] != 0)
                            hasRewards = true;
                        GameConstants.EVENT_STATES[eventIndex] =
                                4;
                        return true;
                }
                return false;
        }
        return false;
    }

    // Returns {reward list, gold, third reward value}; the first entry is -2 when the bag is full.
    private static final short[] applyEventRewards(int i) {
        // Rewards come from entries 6 to 8 of the event row: a REWARD_ITEMS index (-1 for none),
        // gold, and a third value that is passed through. Gold and the third value are granted
        // only if every listed item fits. Example: entries {-1, 50, 0} add 50 gold and return {-1,
        // 50, 0}. A key mismatch returns null.
        if (guardKey1 != CheckTable.KEYS[1])
            return null;
        short[] rewards = new short[3];
        rewards[0] = -1;
        short[] returnRewards = rewards;
        byte[] slot = null;
        short[] eventRewards = new short[3];
        boolean isSucceed = false;
        for (int j = 0; j < 3; j++)
            eventRewards[j] = GameConstants.EVENT_TABLE[i * 9 + 6 +
                                                             j];
        if (eventRewards[0] != -1) {
            // Items are added one pair at a time, so the copy is kept to undo partial additions if
            // the bag fills partway through.
            byte[] tempInventory = new byte[inventory.length];
            System.arraycopy(inventory,
                    0,
                    tempInventory,
                    0,
                    tempInventory.length);
            for (int j = 0; j < GameConstants.REWARD_ITEMS[eventRewards[0]].length >>
                    1; j++) {
                byte itemIndex = GameConstants.REWARD_ITEMS[eventRewards[0]][j <<
                                                                               1];
                byte count = GameConstants.REWARD_ITEMS[eventRewards[0]][(j <<
                                                                           1) + 1];
                byte emptySlot;
                // A held item adds to its count, and otherwise a free pair is used. If neither is
                // possible the flag is set, the loop stops and the copy is restored.
                if ((slot = findSlot(itemIndex))[0] == 1) {
                    inventory[slot[1] +
                            1] += count;
                } else if ((emptySlot = findEmptySlot()) != -1) {
                    inventory[emptySlot] = itemIndex;
                    inventory[emptySlot + 1] = count;
                } else {
                    isSucceed = true;
                    break;
                }
            }
            if (isSucceed) {
                System.arraycopy(tempInventory,
                        0,
                        inventory,
                        0,
                        tempInventory.length);
                returnRewards[0] = -2;
            } else {
                returnRewards[0] = eventRewards[0];
                if (eventRewards[1] != 0) {
                    heroes[1].gold +=
                            eventRewards[1];
                    returnRewards[1] = eventRewards[1];
                }
                if (eventRewards[2] != 0)
                    returnRewards[2] = eventRewards[2];
            }
        } else if (eventRewards[1] != 0) {
            heroes[1].gold += eventRewards[1];
            returnRewards[1] = eventRewards[1];
            if (eventRewards[2] != 0)
                returnRewards[2] = eventRewards[2];
        } else if (eventRewards[2] != 0)
            returnRewards[2] = eventRewards[2];
        return returnRewards;
    }

    /**
     * Removes the listed item and count pairs, but only when entry 2 of event row i is 1;
     * otherwise the bag is left unchanged. A pair whose count reaches 0 is freed by setting its id
     * to -1. Every listed item must be held, because the index from findSlot is used without
     * checking whether the item was found.
     */
    private static final void clearEventItems(byte[] items, int i) {
        if (checkKeyF != CheckTable.KEYS[7])
            return;
        byte[] slot = null;
        if (GameConstants.EVENT_TABLE[i * 9 + 2] ==
                1)
            for (int j = 0; j < items.length >> 1; j++) {
                slot = findSlot(items[j << 1]);
                inventory[slot[1] + 1] -=
                        items[(j << 1) + 1];
                if (inventory[slot[1] + 1] == 0)
                    inventory[slot[1]] = -1;
            }
    }

}
