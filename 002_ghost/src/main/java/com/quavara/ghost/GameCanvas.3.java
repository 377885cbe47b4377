/*
 * Routes the key code held in lastKey through nested switches on static screen bytes. screenState
 * is tested first, then menuMode on the front menu or gameMode in play, then a per-screen step
 * such as aimState, attackPower, actionType, actionType2, actionStep or cursorType. Each branch
 * moves one of the shared cursors (selectedIndex, cursorRow, the scroll offset introStep2,
 * cursorFrame). It may also change shared data such as inventory, bagEntries, heroes, flags or
 * tileMap, and it changes screens through setGameState. Because all of this state is static, the
 * screen the next key reaches depends on what the previous key set here. Most branches end by
 * handing the key to keyReleased.
 */
package com.quavara.ghost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.CheckTable;

/**
 * Nearly all screen state sits in static fields, so every piece of code in the class sees one copy
 * of it. lastKey and the grid fields near the end belong to the canvas instance instead.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable
{
    /**
     * Key code to dispatch. During free movement only a value other than -1 reaches handleInput.
     * Most branches pass the value to keyReleased after acting on it.
     */
    private byte lastKey = -1;
    /**
     * Top-level switch value in processInput. 0 ignores keys, 2 is the front menu driven by
     * menuMode, 3 is the in-game screens driven by gameMode, and 4 resumes on 5, 16 or 17. Any
     * other value does nothing.
     */
    private static byte screenState;
    /**
     * Front-menu step. 1 and 2 are short confirm pages, and 3 and 4 scroll helpTexts[0] and
     * helpTexts[1]. Any other value is the six-entry main list, where selectedIndex runs from 0 to
     * 5.
     */
    private static byte menuMode;
    /**
     * In-game screen. 0 and 1 are the intro, 2 is free movement with shortcut keys, and 3 is the
     * menu pages selected by aimState. 4 is talking and trading with buttons[menuIndex], 5 is the
     * command and target steps of actionType2, 6 and 8 are result pages, 7 is the nine-cell grid
     * and 9 is a continue prompt.
     */
    public static byte gameMode;
    /**
     * Page shown in gameMode 3. Values 0 to 6 are single pages; any other value is the seven-entry
     * list, whose entry n opens page n.
     */
    private static byte aimState;
    /**
     * Sub-page of aimState 6. Values 5, 6 and 7 are two-row or confirm prompts; anything else is a
     * seven-entry list.
     */
    private static byte cursorType;
    /**
     * Step of gameMode 5: 0 picks the acting hero, 1 the command pages in actionStep, 2 an enemy
     * target, 5 the closing pages and 6 a hero target.
     */
    private static byte actionType2;
    /**
     * Page under actionType2 1: -1 is the five-row command list, 2 skills, 3 items, and 5 a
     * two-row prompt for the chosen item.
     */
    private static byte actionStep;
    private static GameLoader audioPlayer;
    /**
     * heroes[1] receives free-movement keys, and its manaPercent is the gold that the shop
     * branches debit and refund. Other entries are reached through selectedIndex, cellCodes or
     * actionCodes[0].
     */
    public static Player heroes[];
    /**
     * Row count of the skill list, set by countEnabledSkills, and the cursor bound on aimState 3.
     * With more than four rows the skill list scrolls.
     */
    private static byte itemCount;
    public static Pet currentScene;
    /**
     * Indexed by menuIndex. tag 0 to 3 selects the plain talk, quest list, shop, or
     * shop-plus-quest flow, and dataIndex selects the rows of dialogues and recordTable.
     */
    private static Npc buttons[];
    private static Enemy[] enemies;
    public static Enemy enemies2[];
    /**
     * flags[0] becomes 1 when item 36 is discarded from the bag, and 2 when the grid's ending
     * prompt continues.
     */
    public static byte flags[];
    public static byte phase;
    /**
     * First byte of the save record. The continue prompts proceed only when it is 1, and the
     * tileFlags copy on cursorType 6 sets it to 1.
     */
    public static byte frameCount;
    /**
     * Three bytes read from the save record right after frameCount, or copied from tileFlags[0..2]
     * on cursorType 6.
     */
    public static byte tileMap[];
    public static byte tileFlags[];
    /**
     * UTF string read last from the save record, or messageTexts[currentLevel + 25] when tileFlags
     * are copied.
     */
    public static String statusText;
    /**
     * Second step of cursorType 6. While true, confirm acts on cursorRow 0 (go ahead) or 1 (back
     * out), and cancel only clears the flag.
     */
    private static boolean paused;
    /**
     * Index into buttons for the current talk. Every gameMode 4 branch reads
     * buttons[menuIndex].tag.
     */
    private static byte menuIndex;
    public static byte currentLevel;
    private static byte arrowOffset;
    private static byte animStep;
    public static short cameraX;
    public static short cameraY;
    public static short cameraX2;
    public static short cameraY2;
    /**
     * Written whenever the visible rows change: 168 on menu pages, 141 on command pages and 15 for
     * the quest list. processInput only writes it.
     */
    private static short dirtyFlags;
    /**
     * Cursor in small pop-ups: 0..1 for confirm prompts and 0..2 for the bag action pop-up. When a
     * used bag item needs a receiver, it is the index into cellCodes.
     */
    private static byte cursorFrame;
    /**
     * Talk step in gameMode 4: 0 is the buttons dialogue, 1 a quest's pages, 2 buying and 3
     * selling.
     */
    private static byte actionType;
    /**
     * Main cursor shared by nearly every list. Each screen change resets or reassigns it, so its
     * meaning depends on the screen just entered.
     */
    public static byte selectedIndex;
    /**
     * Scroll offset of the shop list. The highlighted entry is bankA + cursorRow, with bankA kept
     * between 0 and bagOpen - bankC.
     */
    private static byte bankA;
    /**
     * Bound of the talk cursor, which runs from 0 to bankB - 1. It holds the page count for tag 0
     * and the quest count for tag 1. It is 2 for tag 2 and 2 plus the quest count for tag 3.
     */
    private static byte bankB;
    /**
     * Visible shop rows, always the smaller of bagOpen and 6.
     */
    private static byte bankC;
    /**
     * Text lines of the current talk or quest page, produced by GameLoader.splitLines.
     */
    private static String dialogLines[];
    /**
     * Quest ids returned by filterQuests for the NPC's recordTable row. The chosen one is copied
     * into cursorX2.
     */
    private static byte dialogIds[];
    /**
     * Quest whose questDialogues pages are shown while actionType is 1.
     */
    private static byte cursorX2;
    /**
     * Entry count of the open shop list: the stock row length when buying, countUsedSlots when
     * selling.
     */
    private static byte bagOpen;
    /**
     * Row of byteTableL that lists the stock offered to the player.
     */
    private static byte bagPage;
    private static byte labelIds[];
    /**
     * Item id under the shop cursor, refreshed after every cursor move.
     */
    private static byte animTimer2;
    /**
     * Quantity being traded. Buying caps it at 99; selling caps it at the owned count
     * bagItems[(bankA + cursorRow) * 3 + 1].
     */
    private static byte buyCount;
    /**
     * Value of the pending trade. Gold already moves on each quantity step, so cancel reverses the
     * whole cartTotal in one step.
     */
    private static short cartTotal;
    /**
     * Triples of the sell list: [3k] is the item id and [3k+1] the owned count.
     */
    private static byte bagItems[];
    /**
     * Byte pairs: [2k] is an item id, or -1 for an empty slot, and [2k+1] is its count. Using an
     * item in battle lowers the count and clears the id at zero. compactSlots runs on this array
     * before the lists are built.
     */
    public static byte inventory[];
    /**
     * Triples from buildFilteredItems for the bag page. A row whose [3k] is -1 cannot be picked,
     * and [3k+2] is the inventory index of the item id, so its count is at that index plus one.
     */
    private static byte bagEntries[];
    /**
     * Step of the equipment and bag pages: 0 is the list, 1 the equipment prompt, 2 the bag action
     * pop-up, and 3 choosing who receives a used item.
     */
    private static byte attackPower;
    private static byte attackTimer;
    private static byte battleStep;
    private static byte activeEnemyIndex;
    /**
     * Command built in gameMode 5: [0] actor, [1] command row, [2] skill row, [3] target. Each
     * value is copied into heroes[actor].pendingSlots at the same index.
     */
    public static byte actionCodes[];
    /**
     * Per-hero value. A hero target is accepted only while blockFlags[actionCodes[0]] is -1.
     */
    private static byte blockFlags[];
    private static boolean initialized;
    /**
     * 1 when a page was opened by a shortcut key from free movement or from the actor list, so
     * cancel goes straight back there. 0 when the page was opened from a menu list, so cancel
     * returns to that list.
     */
    private static byte moveDir;
    /**
     * 1 only when the actor's rowKind is 0 and skill row 1 was chosen; otherwise 0.
     */
    private static byte attackMode;
    public static byte stepCount;
    public static byte modeTimer;
    /**
     * Set together with cooldownStart whenever the command cursor moves or the command list opens.
     */
    private static boolean cooldownActive;
    private static long cooldownStart;
    private static byte animState;
    /**
     * Scroll offset of the list on screen. The absolute row is cursorRow + introStep2 (or
     * selectedIndex + introStep2), and most page changes clear the offset.
     */
    private static byte introStep2;
    /**
     * Where the option and help pages return on cancel. 1 goes back to the front menu. 2 reopens
     * the in-game option list through setGameState(3, 3, 6, -1).
     */
    private static byte confirmState;
    /**
     * Set by intro keys to 4, 0 or -2, depending on the key and on explosionX.
     */
    private static byte exitFlag;
    /**
     * While true, free movement skips heroes[1] and the shortcuts, and every key other than -1
     * goes to handleInput instead.
     */
    public static boolean paused2;
    private static byte cutsceneKind;
    /**
     * Becomes 1 after any key in gameMode 1. Then cancel skips the intro at once; while it is 0,
     * explosionX must first reach 700.
     */
    private static byte introState;
    public static byte mapTiles[];
    public static byte dialogId;
    private static byte attackStep;
    private static byte endingState;
    private static long frameStart;
    public static byte activeCount;
    private static byte lockFlags[];
    /**
     * While true, confirm looks for no one to talk to, heroes[1] receives no keys, cancel does not
     * open the menu, and the closing pages ignore confirm.
     */
    private static boolean dialogOpen;
    /**
     * Closing-page counter 0, 1, 2. Confirm advances it only while bossTimer (from 0) or bossStep
     * (from 1) is nonzero; otherwise it calls beginFade(0, 1).
     */
    private static byte bulletCooldown;
    /**
     * While true, free movement still passes keys to heroes[1] but ignores every shortcut.
     */
    private static boolean hasRewards;
    /**
     * Maps a list position to an index into heroes. Equipment pages use it with selectedIndex, and
     * the bag receiver prompt uses it with cursorFrame.
     */
    private static final byte cellCodes[];
    /**
     * Row within the visible part of a list, kept inside each page's visible row count.
     */
    private static byte cursorRow;
    /**
     * Shop quantity mode. When false, keys move the cursor; when true, 4/21 and 6/22 change
     * buyCount.
     */
    private static boolean holding;
    /**
     * Only while true can cancel leave the result screens of gameMode 6 and 8.
     */
    private static boolean resultShown;
    /**
     * Intro progress. A value above 0 makes key 8/20 set exitFlag -2, and 700 or more lets cancel
     * skip the intro while introState is 0.
     */
    private static short explosionX;
    private static byte blinkTick;
    private static byte bossTimer;
    private static byte bossStep;
    private static byte bobTimer;
    /**
     * Grid step of gameMode 7: 0 takes digit keys, and 1 is the restart-or-continue prompt.
     */
    private static byte menuKind;
    /**
     * Raised by one for each accepted grid cell.
     */
    private byte hudAlpha = 0;
    /**
     * Last accepted grid cell, 1..9. Its flag is achievementFlags[cellIndex - 1].
     */
    private byte cellIndex = 0;
    /**
     * Returned by markCell after each accepted cell and passed back into the next call.
     */
    private Vector animItems = new Vector<>();
    /**
     * One flag per grid cell. A cell whose flag is true is not accepted again.
     */
    private boolean achievementFlags[] = new boolean[9];
    /**
     * Set when a cell is accepted. While it is true, further digit keys are dropped.
     */
    private boolean cellActive = false;
    private byte chargeLevel = 0;
    /**
     * Decides the ending prompt: false lets key 17 restart the grid, true lets key 18 leave it.
     */
    private boolean canContinue = false;
    /**
     * Time at which a bag item started the grid (useItem result 2).
     */
    private static long battleTimer;
    /**
     * Must equal CheckTable.checkValues[3] for processInput to do anything. It is public and
     * static, so any class can change it.
     */
    public static int guardKey3 = 47289;

    /**
     * Handles lastKey for the current screen and returns after one branch. Most keys come in pairs
     * such as 5/16, 2/19 and 8/20; the shop branches treat these as confirm, up and down. 18 is
     * cancel, and 4/21 and 6/22 change the page or a quantity. Cursor helpers retreatCursor and
     * advanceCursor take the lowest and highest allowed index.
     */
    private final void processInput()
    {
        // 校验值不符时不处理按键
        if (guardKey3 != CheckTable.checkValues[3])
        {
            return;
        }
        // screenState 0 and any unlisted value leave the key untouched.
        switch (screenState)
        {
        case 0:
            return;

        case 2:
            // Every menuMode branch reaches the keyReleased call at the end of case 2.
            switch (menuMode)
            {
            case 0:
                break;

            case 1:
                switch (lastKey)
                {
                case 5:
                case 16:
                    // Continue proceeds only after the save record set frameCount to 1, with
                    // attackTimer 3. Otherwise messageTexts[42] is shown for 15.
                    if (frameCount == 1)
                    {
                        attackTimer = 3;
                        setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                    } else
                    {
                        showMessage(GameConstants.messageTexts[42], (byte)15, (byte)0);
                    }
                    break;

                case 18:
                    setGameState((byte)2, (byte)-1, (byte)-1, (byte)-1);
                    break;
                }
                keyReleased(lastKey);
                break;

            case 2:
                switch (lastKey)
                {
                case 5:
                case 16:
                    // On the option page, confirm flips GameLoader.ready, and cancel returns
                    // according to confirmState.
                    GameLoader.ready = !GameLoader.ready;
                    break;

                case 18:
                    // confirmState 1 means the page was opened from the front menu. 2 means it was
                    // opened from the in-game option list, which cancel reopens as aimState 6.
                    switch (confirmState)
                    {
                    case 1:
                        confirmState = 0;
                        setGameState((byte)2, (byte)-1, (byte)-1, (byte)-1);
                        break;

                    case 2:
                        setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                        break;
                    }
                    break;
                }
                break;

            case 3:
                switch (lastKey)
                {
                case 2:
                case 19:
                    if (introStep2 > 0)
                    {
                        introStep2--;
                    }
                    break;

                case 8:
                case 20:
                    // Eight help lines are visible, so the offset stops at length - 8; for
                    // example, 20 lines allow offsets 0 to 12. With eight lines or fewer the text
                    // never scrolls.
                    if (introStep2 < GameConstants.helpTexts[0].length - 8)
                    {
                        introStep2++;
                    }
                    break;

                case 18:
                    switch (confirmState)
                    {
                    case 1:
                        confirmState = 0;
                        introStep2 = 0;
                        setGameState((byte)2, (byte)-1, (byte)-1, (byte)-1);
                        break;

                    case 2:
                        setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                        introStep2 = 0;
                        break;
                    }
                    break;
                }
                break;

            case 4:
                switch (lastKey)
                {
                case 2:
                case 19:
                    if (introStep2 > 0)
                    {
                        introStep2--;
                    }
                    break;

                case 8:
                case 20:
                    // This help text shows seven lines, so the limit is length - 7.
                    if (introStep2 < GameConstants.helpTexts[1].length - 7)
                    {
                        introStep2++;
                    }
                    break;

                case 18:
                    switch (confirmState)
                    {
                    case 1:
                        confirmState = 0;
                        introStep2 = 0;
                        setGameState((byte)2, (byte)-1, (byte)-1, (byte)-1);
                        break;

                    case 2:
                        setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                        introStep2 = 0;
                        break;
                    }
                    break;
                }
                break;

            default:
                switch (lastKey)
                {
                case 2:
                case 19:
                    // Six front-menu entries, index 0 to 5.
                    retreatCursor((byte)0, (byte)5);
                    break;

                case 5:
                case 16:
                    switch (selectedIndex)
                    {
                    case 0:
                    case 1:
                        // Entries 0 and 1 both first read record 1 of store gz_1. If the store has
                        // no records, frameCount, tileMap and statusText keep their old values.
                        audioPlayer.recordStore = GameLoader.openRecordStore("gz_1", true);
                        try
                        {
                            byte record[];
                            if (audioPlayer.recordStore.getNumRecords() > 0 && (record = audioPlayer.recordStore.getRecord(1)) != null)
                            {
                                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                                DataInputStream dataStream = new DataInputStream(byteStream);
                                // Record layout: one byte frameCount, three tileMap bytes, then
                                // one UTF string, read in that order.
                                frameCount = dataStream.readByte();
                                tileMap[0] = dataStream.readByte();
                                tileMap[1] = dataStream.readByte();
                                tileMap[2] = dataStream.readByte();
                                statusText = dataStream.readUTF();
                                dataStream.close();
                                System.gc();
                            }
                            audioPlayer.recordStore.closeRecordStore();
                        }
                        catch (Exception exception)
                        {
                            (new StringBuffer()).append(exception).toString();
                            try
                            {
                                audioPlayer.recordStore.closeRecordStore();
                            }
                            catch (Exception closeException)
                            {
                            }
                            // A failed read is printed and the store closed. The menu still moves
                            // on with whatever was read before the failure.
                            System.out.println((new StringBuffer()).append("菜单读取进度:").append(exception).toString());
                        }
                        // Entry 0 stamps frameStart and starts the intro. Entry 1 opens the
                        // continue page that checks frameCount.
                        if (selectedIndex == 0)
                        {
                            frameStart = System.currentTimeMillis();
                            setGameState((byte)3, (byte)0, (byte)-1, (byte)-1);
                        }
                        else
                        {
                            setGameState((byte)2, (byte)1, (byte)-1, (byte)-1);
                        }
                        break;

                    case 2:
                        setGameState((byte)2, (byte)2, (byte)-1, (byte)-1);
                        // confirmState 1 tells the option and help pages to return to the front
                        // menu on cancel.
                        confirmState = 1;
                        cursorFrame = 0;
                        break;

                    case 3:
                        setGameState((byte)2, (byte)3, (byte)-1, (byte)-1);
                        confirmState = 1;
                        introStep2 = 0;
                        break;

                    case 4:
                        setGameState((byte)2, (byte)4, (byte)-1, (byte)-1);
                        confirmState = 1;
                        introStep2 = 0;
                        break;

                    case 5:
                        // Entry 5 passes -1 for every setGameState argument.
                        setGameState((byte)-1, (byte)-1, (byte)-1, (byte)-1);
                        break;
                    }
                    break;

                case 8:
                case 20:
                    advanceCursor((byte)0, (byte)5);
                    break;
                }
                break;
            }
            keyReleased(lastKey);
            return;

        case 3:
            switch (gameMode)
            {
            case 0:
                switch (lastKey)
                {
                // These intro keys return without calling keyReleased; only the cancel branch
                // calls it.
                case 2:
                case 19:
                    exitFlag = 4;
                    return;

                case 5:
                case 16:
                    exitFlag = 0;
                    return;

                case 8:
                case 20:
                    if (explosionX > 0)
                    {
                        exitFlag = -2;
                        return;
                    }
                    exitFlag = 0;
                    return;

                case 18:
                    // 片头可跳过时返回主场景
                    if (introState == 1 || (introState == 0 && explosionX >= 700))
                    {
                        // Skipping the intro also clears currentLevel, battleStep and attackTimer
                        // before entering gameMode 1.
                        currentLevel = 0;
                        battleStep = 0;
                        attackTimer = 0;
                        setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                    }
                    keyReleased(lastKey);
                    break;
                }
                return;

            case 1:
                // Any key in gameMode 1 clears the intro counters and sets introState to 1.
                introState = 1;
                explosionX = 0;
                blinkTick = 0;
                introStep2 = 0;
                return;

            case 2:
                // When paused2 is set, this whole block is skipped and only handleInput sees the
                // key.
                if (!paused2)
                {
                    if (!dialogOpen)
                    {
                        // heroes[1] receives every key before the shortcuts are checked, unless a
                        // dialog is open.
                        heroes[1].handleKey((int)lastKey);
                    }
                    if (!hasRewards)
                    {
                        switch (lastKey)
                        {
                        // Key 1 opens menu page 0 directly. moveDir 1 makes cancel come straight
                        // back to free movement.
                        case 1:
                            setGameState((byte)3, (byte)3, (byte)0, (byte)-1);
                            selectedIndex = 0;
                            introStep2 = 0;
                            moveDir = 1;
                            keyReleased(lastKey);
                            return;

                        case 3:
                            // Key 3 compacts the inventory and builds the bag rows for the first
                            // category before opening the bag page.
                            inventory = compactSlots(inventory);
                            bagEntries = buildFilteredItems(0);
                            setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                            cursorRow = 0;
                            selectedIndex = 0;
                            introStep2 = 0;
                            moveDir = 1;
                            dirtyFlags = 168;
                            keyReleased(lastKey);
                            return;

                        case 5:
                        case 16:
                            if (!dialogOpen)
                            {
                                // Confirm first tests for someone to talk to. If there is one,
                                // bankB and the first dialogue lines are set from
                                // buttons[menuIndex].tag and dataIndex.
                                if (checkEnemyCollision())
                                {
                                    bobTimer = 0;
                                    setGameState((byte)3, (byte)4, (byte)-1, (byte)-1);
                                    switch (buttons[menuIndex].tag)
                                    {
                                    case 0:
                                        // Tag 0: bankB is the number of dialogue pages, and the
                                        // first page is shown.
                                        bankB = (byte)GameConstants.dialogues[buttons[menuIndex].dataIndex].length;
                                        dialogLines = GameLoader.splitLines(GameConstants.dialogues[buttons[menuIndex].dataIndex][0]);
                                        break;

                                    case 1:
                                        dialogLines = GameLoader.splitLines(GameConstants.dialogues[buttons[menuIndex].dataIndex][0]);
                                        // Tag 1: the rows are quests taken from recordTable
                                        // through filterQuests, so bankB is their count.
                                        dialogIds = filterQuests(GameConstants.recordTable[buttons[menuIndex].dataIndex]);
                                        bankB = (byte)dialogIds.length;
                                        dirtyFlags = 15;
                                        break;

                                    case 2:
                                        dialogLines = GameLoader.splitLines(GameConstants.dialogues[buttons[menuIndex].dataIndex][0]);
                                        bankB = 2;
                                        break;

                                    case 3:
                                        dialogLines = GameLoader.splitLines(GameConstants.dialogues[buttons[menuIndex].dataIndex][0]);
                                        dialogIds = filterQuests(GameConstants.recordTable[buttons[menuIndex].dataIndex]);
                                        // Tag 3: two shop rows come first, then the quests, so
                                        // three quests give bankB 5.
                                        bankB = (byte)(2 + dialogIds.length);
                                        break;
                                    }
                                } else
                                {
                                    // With no one to talk to, a map event is checked instead.
                                    checkMapEvent();
                                }
                            }
                            // Whatever was found, the talk starts at actionType 0 on page 0.
                            actionType = 0;
                            selectedIndex = 0;
                            keyReleased(lastKey);
                            return;

                        case 7:
                            setGameState((byte)3, (byte)3, (byte)3, (byte)-1);
                            cursorRow = 0;
                            selectedIndex = 0;
                            introStep2 = 0;
                            moveDir = 1;
                            dirtyFlags = 168;
                            keyReleased(lastKey);
                            return;

                        case 9:
                            setGameState((byte)3, (byte)3, (byte)5, (byte)-1);
                            // Key 9 builds labelIds before opening page 5, so the list exists when
                            // it is drawn.
                            labelIds = collectActiveIndices();
                            cursorRow = 0;
                            selectedIndex = 0;
                            introStep2 = 0;
                            moveDir = 1;
                            dirtyFlags = 168;
                            keyReleased(lastKey);
                            return;

                        case 18:
                            // Cancel opens the game menu list at entry 0, but not while a dialog
                            // is open.
                            if (!dialogOpen)
                            {
                                selectedIndex = 0;
                                setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                            }
                            keyReleased(lastKey);
                            return;

                        default:
                            return;
                        }
                    }
                    return;
                }
                // Reached only while paused2 is true.
                if (lastKey != -1)
                {
                    handleInput();
                }
                return;

            case 3:
                switch (aimState)
                {
                case 0:
                    switch (lastKey)
                    {
                    case 1:
                        // The page-0 shortcut key closes the page only when that key opened it.
                        if (moveDir == 1)
                        {
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            moveDir = 0;
                        }
                        break;

                    case 4:
                    case 21:
                        if (selectedIndex > 0)
                        {
                            selectedIndex--;
                        }
                        break;

                    case 6:
                    case 22:
                        // getPageCount bounds the left and right cursor here, on pages 1 and 3,
                        // and in the bag receiver prompt.
                        if (selectedIndex < getPageCount() - 1)
                        {
                            selectedIndex++;
                        }
                        break;

                    case 18:
                        // moveDir 0 returns to the menu list. moveDir 1 goes back to free movement
                        // and then clears moveDir.
                        switch (moveDir)
                        {
                        case 0:
                            selectedIndex = 0;
                            setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                            break;

                        case 1:
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            break;
                        }
                        if (moveDir == 1)
                        {
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            moveDir = 0;
                        }
                        break;
                    }
                    break;

                case 1:
                    switch (attackPower)
                    {
                    case 0:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            // Equipment list: five rows are visible, with up to three more reached
                            // through introStep2.
                            if (cursorRow > 0 || introStep2 > 0)
                            {
                                dirtyFlags = 168;
                                animState = 1;
                            }
                            if (cursorRow > -1)
                            {
                                // Moving above row 0 makes cursorRow -1. It is turned back to 0
                                // and the offset scrolls up by one instead.
                                cursorRow--;
                                if (cursorRow == -1)
                                {
                                    cursorRow = 0;
                                    if (introStep2 > 0)
                                    {
                                        introStep2--;
                                    }
                                }
                            }
                            break;

                        case 4:
                        case 21:
                            if (selectedIndex > 0)
                            {
                                selectedIndex--;
                                cursorRow = 0;
                                introStep2 = 0;
                                dirtyFlags = 168;
                            }
                            break;

                        case 5:
                        case 16:
                            // The prompt opens only if the hero at cellCodes[selectedIndex] has
                            // something in equipment slot cursorRow.
                            if (heroes[cellCodes[selectedIndex]].equipment[cursorRow] != -1)
                            {
                                setGameState((byte)3, (byte)3, (byte)1, (byte)-1);
                                cursorFrame = 0;
                                attackPower = 1;
                            }
                            break;

                        case 6:
                        case 22:
                            if (selectedIndex < getPageCount() - 1)
                            {
                                selectedIndex++;
                                cursorRow = 0;
                                introStep2 = 0;
                                dirtyFlags = 168;
                            }
                            break;

                        case 8:
                        case 20:
                            if (introStep2 < 3)
                            {
                                dirtyFlags = 168;
                                animState = 2;
                            }
                            // Row 4 stepping to 5 snaps back to 4 and scrolls introStep2 instead,
                            // up to 3. For example, row 4 at offset 2 becomes row 4 at offset 3.
                            if (cursorRow < 5)
                            {
                                cursorRow++;
                                if (cursorRow == 5)
                                {
                                    cursorRow = 4;
                                    if (introStep2 < 3)
                                    {
                                        introStep2++;
                                    }
                                }
                            }
                            break;

                        case 18:
                            // Cancel returns to the menu list with the cursor on entry 1, the
                            // entry that opens this page.
                            selectedIndex = 1;
                            setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                            break;
                        }
                        break;

                    case 1:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (cursorFrame > 0)
                            {
                                cursorFrame--;
                            }
                            break;

                        case 5:
                        case 16:
                            if (cursorFrame == 0)
                            {
                                // Row 0 calls useItem in mode 0 with the slot row and the hero.
                                // Both rows close the prompt.
                                useItem(0, cursorRow, cellCodes[selectedIndex]);
                            }
                            setGameState((byte)3, (byte)3, (byte)1, (byte)-1);
                            introStep2 = 0;
                            attackPower = 0;
                            break;

                        case 8:
                        case 20:
                            if (cursorFrame < 1)
                            {
                                cursorFrame++;
                            }
                            break;

                        case 18:
                            setGameState((byte)3, (byte)3, (byte)1, (byte)-1);
                            attackPower = 0;
                            break;
                        }
                        break;
                    }
                    break;

                case 2:
                    switch (attackPower)
                    {
                    case 0:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (cursorRow > 0 || introStep2 > 0)
                            {
                                dirtyFlags = 168;
                                animState = 1;
                            }
                            if (cursorRow > -1)
                            {
                                cursorRow--;
                                if (cursorRow == -1)
                                {
                                    cursorRow = 0;
                                    if (introStep2 > 0)
                                    {
                                        introStep2--;
                                    }
                                }
                            }
                            break;

                        case 3:
                            // Key 3 closes the bag only when the shortcut opened it.
                            if (moveDir == 1)
                            {
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                moveDir = 0;
                            }
                            break;

                        case 4:
                        case 21:
                            if (selectedIndex > 0)
                            {
                                // Left and right switch selectedIndex between 0 and 3 and rebuild
                                // bagEntries for it, resetting the scroll.
                                bagEntries = buildFilteredItems(--selectedIndex);
                                cursorRow = 0;
                                introStep2 = 0;
                                dirtyFlags = 168;
                            }
                            break;

                        case 5:
                        case 16:
                            // A row whose first byte is -1 cannot be picked.
                            if (bagEntries[(cursorRow + introStep2) * 3] != -1)
                            {
                                setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                                cursorFrame = 0;
                                attackPower = 2;
                            }
                            break;

                        case 6:
                        case 22:
                            if (selectedIndex < 3)
                            {
                                bagEntries = buildFilteredItems(++selectedIndex);
                                cursorRow = 0;
                                introStep2 = 0;
                                dirtyFlags = 168;
                            }
                            break;

                        case 8:
                        case 20:
                            // The bag has bagEntries.length / 3 rows, five of them visible. With
                            // 24 bytes (8 rows), cursorRow stops at 4 and introStep2 rises to 3.
                            // With 12 bytes (4 rows), the cursor moves down to row 3 without
                            // scrolling.
                            if (bagEntries.length / 3 > 0)
                            {
                                if (introStep2 < bagEntries.length / 3 - 5)
                                {
                                    dirtyFlags = 168;
                                    animState = 2;
                                }
                                if (bagEntries.length / 3 > 5)
                                {
                                    if (cursorRow < 5)
                                    {
                                        cursorRow++;
                                        if (cursorRow == 5)
                                        {
                                            cursorRow = 4;
                                            if (introStep2 < bagEntries.length / 3 - 5)
                                            {
                                                introStep2++;
                                            }
                                        }
                                    }
                                } else
                                if (cursorRow < bagEntries.length / 3 - 1)
                                {
                                    cursorRow++;
                                }
                            }
                            break;

                        case 18:
                            switch (moveDir)
                            {
                            case 0:
                                // Cancel from a list opened by the menu lands on entry 2.
                                selectedIndex = 2;
                                setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                                break;

                            case 1:
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                break;
                            }
                            break;
                        }
                        break;

                    case 2:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (cursorFrame > 0)
                            {
                                cursorFrame--;
                            }
                            break;

                        case 5:
                        case 16:
                            if (cursorFrame == 0)
                            {
                                // Pop-up row 0 goes on to choosing a receiver (attackPower 3), row
                                // 1 discards the item, and row 2 only closes the pop-up.
                                attackPower = 3;
                                cursorFrame = 0;
                            } else
                            if (cursorFrame == 1)
                            {
                                // needInfo has 17 values per item. An item whose value 1 is 9
                                // cannot be discarded, and messageTexts[40] is shown instead.
                                if (GameLoader.needInfo[inventory[bagEntries[(cursorRow + introStep2) * 3 + 2]] * 17 + 1] == 9)
                                {
                                    showMessage(GameConstants.messageTexts[40], (byte)15, (byte)0);
                                } else
                                {
                                    // Discarding item 36 also sets flags[0] to 1 and
                                    // byteTableI[16] to 3.
                                    if (inventory[bagEntries[(cursorRow + introStep2) * 3 + 2]] == 36)
                                    {
                                        flags[0] = 1;
                                        GameConstants.byteTableI[16] = 3;
                                    }
                                    // The id is cleared and its count zeroed, then both lists are
                                    // rebuilt. The offset, or else a last-row cursor, steps back
                                    // one so the view fits the rebuilt list.
                                    inventory[bagEntries[(cursorRow + introStep2) * 3 + 2]] = -1;
                                    inventory[bagEntries[(cursorRow + introStep2) * 3 + 2] + 1] = 0;
                                    inventory = compactSlots(inventory);
                                    bagEntries = buildFilteredItems(selectedIndex);
                                    if (introStep2 > 0)
                                    {
                                        introStep2--;
                                    } else
                                    if (cursorRow > 0 && cursorRow == bagEntries.length / 3 - 1)
                                    {
                                        cursorRow--;
                                    }
                                }
                                setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                                attackPower = 0;
                            } else
                            {
                                setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                                attackPower = 0;
                            }
                            break;

                        case 8:
                        case 20:
                            if (cursorFrame < 2)
                            {
                                cursorFrame++;
                            }
                            break;

                        case 18:
                            setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                            attackPower = 0;
                            break;
                        }
                        break;

                    case 3:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (cursorFrame > 0)
                            {
                                cursorFrame--;
                            }
                            break;

                        case 5:
                        case 16:
                            // Calls useItem in mode 1 with the row's inventory index and the hero
                            // cellCodes[cursorFrame]. The returned code picks the next screen.
                            int result = useItem(1, bagEntries[(cursorRow + introStep2) * 3 + 2], cellCodes[cursorFrame]);
                            switch (result)
                            {
                            // Result 1 returns to free movement with paused2 set, dialogId 5 and
                            // cutsceneKind 0. Result 3 does the same with cutsceneKind 6.
                            case 1:
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                paused2 = true;
                                dialogId = 5;
                                cutsceneKind = 0;
                                break;

                            case 2:
                                // Result 2 calls resetGame and starts the grid screen, stamping
                                // battleTimer.
                                setGameState((byte)3, (byte)7, (byte)-1, (byte)-1);
                                resetGame();
                                battleTimer = System.currentTimeMillis();
                                break;

                            case 3:
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                paused2 = true;
                                cutsceneKind = 6;
                                break;

                            case 4:
                            case 5:
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                break;

                            default:
                                setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                                attackPower = 0;
                                break;
                            }
                            // Runs for every result, so the bag is rebuilt even when the screen
                            // has changed.
                            inventory = compactSlots(inventory);
                            bagEntries = buildFilteredItems(selectedIndex);
                            attackPower = 0;
                            if (cursorRow > 0 && cursorRow == bagEntries.length / 3 - 1)
                            {
                                cursorRow--;
                            }
                            break;

                        case 8:
                        case 20:
                            // The receiver cursor is bounded by getPageCount, like the page
                            // switches.
                            if (cursorFrame < getPageCount() - 1)
                            {
                                cursorFrame++;
                            }
                            break;

                        case 18:
                            setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                            attackPower = 0;
                            break;
                        }
                        break;
                    }
                    break;

                case 3:
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        if (cursorRow > 0)
                        {
                            cursorRow--;
                            dirtyFlags = 168;
                        }
                        break;

                    case 4:
                    case 21:
                        if (selectedIndex > 0)
                        {
                            selectedIndex--;
                            cursorRow = 0;
                            dirtyFlags = 168;
                        }
                        break;

                    case 6:
                    case 22:
                        if (selectedIndex < getPageCount() - 1)
                        {
                            selectedIndex++;
                            cursorRow = 0;
                            dirtyFlags = 168;
                        }
                        break;

                    case 7:
                        if (moveDir == 1)
                        {
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            moveDir = 0;
                        }
                        break;

                    case 8:
                    case 20:
                        // The cursor on this page is bounded by itemCount.
                        if (cursorRow < itemCount - 1)
                        {
                            cursorRow++;
                            dirtyFlags = 168;
                        }
                        break;

                    case 18:
                        switch (moveDir)
                        {
                        case 0:
                            selectedIndex = 3;
                            setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                            break;

                        case 1:
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            break;
                        }
                        break;
                    }
                    break;

                case 4:
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        if (cursorRow > 0)
                        {
                            cursorRow--;
                            dirtyFlags = 168;
                        }
                        break;

                    case 5:
                    case 16:
                        // Only row 3 acts. heroes[1].selectedSkill goes into the slot from
                        // findEmptySlot, its count rises by one, and the hero's selection becomes
                        // -1. A result of -1 shows messageTexts[1] instead.
                        if (cursorRow == 3)
                        {
                            byte slot;
                            if ((slot = findEmptySlot()) == -1)
                            {
                                showMessage(GameConstants.messageTexts[1], (byte)15, (byte)0);
                            } else
                            {
                                // currentScene.affection is copied into delayMillis[0] before the
                                // slot is filled.
                                GameConstants.delayMillis[0] = currentScene.affection;
                                inventory[slot] = heroes[1].selectedSkill;
                                inventory[slot + 1]++;
                                heroes[1].selectedSkill = -1;
                            }
                        }
                        break;

                    case 8:
                    case 20:
                        if (cursorRow < 3)
                        {
                            cursorRow++;
                            dirtyFlags = 168;
                        }
                        break;

                    case 18:
                        selectedIndex = 4;
                        setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                        break;
                    }
                    break;

                case 5:
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        if (cursorRow > 0 || introStep2 > 0)
                        {
                            dirtyFlags = 168;
                            animState = 1;
                        }
                        if (cursorRow > -1)
                        {
                            cursorRow--;
                            if (cursorRow == -1)
                            {
                                cursorRow = 0;
                                if (introStep2 > 0)
                                {
                                    introStep2--;
                                }
                            }
                        }
                        break;

                    case 8:
                    case 20:
                        // labelIds list: seven rows are visible, cursorRow stops at 6, and the
                        // offset rises to labelIds.length - 7. Shorter lists only move the cursor.
                        if (labelIds.length > 0)
                        {
                            if (introStep2 < labelIds.length - 7)
                            {
                                dirtyFlags = 168;
                                animState = 2;
                            }
                            if (labelIds.length > 7)
                            {
                                if (cursorRow < 7)
                                {
                                    cursorRow++;
                                    if (cursorRow == 7)
                                    {
                                        cursorRow = 6;
                                        if (introStep2 < labelIds.length - 7)
                                        {
                                            introStep2++;
                                        }
                                    }
                                }
                            } else
                            if (cursorRow < labelIds.length - 1)
                            {
                                cursorRow++;
                            }
                        }
                        break;

                    case 9:
                        if (moveDir == 1)
                        {
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            moveDir = 0;
                        }
                        break;

                    case 18:
                        switch (moveDir)
                        {
                        case 0:
                            selectedIndex = 5;
                            setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                            break;

                        case 1:
                            setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                            break;
                        }
                        break;
                    }
                    break;

                case 6:
                    switch (cursorType)
                    {
                    case 5:
                        switch (lastKey)
                        {
                        case 4:
                        case 21:
                            if (cursorRow > 0)
                            {
                                cursorRow--;
                            }
                            break;

                        case 5:
                        case 16:
                            // Row 0 sets attackTimer 1 and enters gameMode 1. Row 1 returns to the
                            // option list.
                            switch (cursorRow)
                            {
                            case 0:
                                selectedIndex = 0;
                                attackTimer = 1;
                                setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                                break;

                            case 1:
                                setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                                break;
                            }
                            break;

                        case 6:
                        case 22:
                            if (cursorRow < 1)
                            {
                                cursorRow++;
                            }
                            break;

                        case 18:
                            setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                            break;
                        }
                        break;

                    case 6:
                        switch (lastKey)
                        {
                        case 4:
                        case 21:
                            if (paused && cursorRow > 0)
                            {
                                cursorRow--;
                            }
                            break;

                        case 5:
                        case 16:
                            // When frameCount is already 1, the first confirm only sets paused. A
                            // second confirm on row 0 then does the same work as the frameCount 0
                            // path.
                            if (paused)
                            {
                                if (cursorRow == 0)
                                {
                                    // Copies tileFlags into tileMap, sets statusText to
                                    // messageTexts[currentLevel + 25], frameCount to 1 and
                                    // attackTimer to 2, then enters gameMode 1.
                                    attackTimer = 2;
                                    frameCount = 1;
                                    tileMap[0] = tileFlags[0];
                                    tileMap[1] = tileFlags[1];
                                    tileMap[2] = tileFlags[2];
                                    statusText = GameConstants.messageTexts[currentLevel + 25];
                                    setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                                    paused = false;
                                } else
                                {
                                    paused = false;
                                }
                            } else
                            if (frameCount == 0)
                            {
                                attackTimer = 2;
                                frameCount = 1;
                                tileMap[0] = tileFlags[0];
                                tileMap[1] = tileFlags[1];
                                tileMap[2] = tileFlags[2];
                                statusText = GameConstants.messageTexts[currentLevel + 25];
                                setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                            } else
                            {
                                paused = true;
                                cursorRow = 0;
                            }
                            break;

                        case 6:
                        case 22:
                            if (paused && cursorRow < 1)
                            {
                                cursorRow++;
                            }
                            break;

                        case 18:
                            if (paused)
                            {
                                paused = false;
                            } else
                            {
                                setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                                cursorRow = 0;
                            }
                            break;
                        }
                        break;

                    case 7:
                        switch (lastKey)
                        {
                        case 5:
                        case 16:
                            // Same rule as the front menu's continue page: attackTimer 3 only when
                            // frameCount is 1.
                            if (frameCount == 1)
                            {
                                attackTimer = 3;
                                setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                            } else
                            {
                                showMessage(GameConstants.messageTexts[42], (byte)15, (byte)0);
                            }
                            break;

                        case 18:
                            setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                            cursorRow = 0;
                            break;
                        }
                        break;

                    default:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            retreatCursor((byte)0, (byte)6);
                            break;

                        case 5:
                        case 16:
                            // Seven entries. 0 closes the menu, 1 and 2 open cursorType 6 and 7,
                            // and 3 to 5 reuse the front-menu option and help pages with
                            // confirmState 2. 6 opens cursorType 5.
                            switch (selectedIndex)
                            {
                            case 0:
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                break;

                            case 1:
                                setGameState((byte)3, (byte)3, (byte)6, (byte)6);
                                break;

                            case 2:
                                setGameState((byte)3, (byte)3, (byte)6, (byte)7);
                                break;

                            case 3:
                                // cursorFrame is cleared before the option page, as the front menu
                                // does.
                                cursorFrame = 0;
                                confirmState = 2;
                                setGameState((byte)2, (byte)2, (byte)-1, (byte)-1);
                                break;

                            case 4:
                                confirmState = 2;
                                setGameState((byte)2, (byte)3, (byte)-1, (byte)-1);
                                break;

                            case 5:
                                confirmState = 2;
                                setGameState((byte)2, (byte)4, (byte)-1, (byte)-1);
                                break;

                            case 6:
                                setGameState((byte)3, (byte)3, (byte)6, (byte)5);
                                cursorRow = 0;
                                arrowOffset = 0;
                                break;
                            }
                            break;

                        case 8:
                        case 20:
                            advanceCursor((byte)0, (byte)6);
                            break;

                        case 18:
                            selectedIndex = 6;
                            setGameState((byte)3, (byte)3, (byte)-1, (byte)-1);
                            break;
                        }
                        break;
                    }
                    break;

                default:
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        retreatCursor((byte)0, (byte)6);
                        break;

                    case 5:
                    case 16:
                        // Entry n opens page n. Entries 2 and 5 first prepare bagEntries or
                        // labelIds.
                        switch (selectedIndex)
                        {
                        case 0:
                            setGameState((byte)3, (byte)3, (byte)0, (byte)-1);
                            break;

                        case 1:
                            setGameState((byte)3, (byte)3, (byte)1, (byte)-1);
                            cursorRow = 0;
                            break;

                        case 2:
                            inventory = compactSlots(inventory);
                            setGameState((byte)3, (byte)3, (byte)2, (byte)-1);
                            cursorRow = 0;
                            bagEntries = buildFilteredItems(0);
                            break;

                        case 3:
                            setGameState((byte)3, (byte)3, (byte)3, (byte)-1);
                            cursorRow = 0;
                            break;

                        case 4:
                            setGameState((byte)3, (byte)3, (byte)4, (byte)-1);
                            cursorRow = 0;
                            break;

                        case 5:
                            setGameState((byte)3, (byte)3, (byte)5, (byte)-1);
                            labelIds = collectActiveIndices();
                            cursorRow = 0;
                            break;

                        case 6:
                            setGameState((byte)3, (byte)3, (byte)6, (byte)-1);
                            break;
                        }
                        // The page was opened from the list, so moveDir 0 makes its cancel return
                        // here.
                        selectedIndex = 0;
                        introStep2 = 0;
                        moveDir = 0;
                        dirtyFlags = 168;
                        break;

                    case 8:
                    case 20:
                        advanceCursor((byte)0, (byte)6);
                        break;

                    case 18:
                        // Cancel leaves the menu for free movement.
                        setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                        break;
                    }
                    break;
                }
                keyReleased(lastKey);
                return;

            case 4:
                if (actionType == 0)
                {
                    switch (buttons[menuIndex].tag)
                    {
                    case 0:
                        // Tag 0 pages advance on confirm. After the last page, setupBattleEntity
                        // ends the talk.
                        if (lastKey == 16 || lastKey == 5)
                        {
                            if (selectedIndex < bankB - 1)
                            {
                                advanceCursor((byte)0, (byte)(bankB - 1));
                                dialogLines = GameLoader.splitLines(GameConstants.dialogues[buttons[menuIndex].dataIndex][selectedIndex]);
                            } else
                            {
                                setupBattleEntity();
                            }
                        }
                        break;

                    case 1:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            retreatCursor((byte)0, (byte)(bankB - 1));
                            break;

                        case 5:
                        case 16:
                            // With no quests, confirm ends the talk and updates the quest flag of
                            // menuIndex.
                            if (dialogIds.length != 0)
                            {
                                actionType = 1;
                                cursorX2 = dialogIds[selectedIndex];
                                // byteTableI[cursorX2] selects which page set of that quest is
                                // shown, and its length becomes bankB.
                                bankB = (byte)GameConstants.questDialogues[cursorX2][GameConstants.byteTableI[cursorX2]].length;
                                dialogLines = GameLoader.splitLines(GameConstants.questDialogues[cursorX2][GameConstants.byteTableI[cursorX2]][0]);
                                selectedIndex = 0;
                            } else
                            {
                                setupBattleEntity();
                                updateQuestFlag(menuIndex);
                            }
                            break;

                        case 8:
                        case 20:
                            advanceCursor((byte)0, (byte)(bankB - 1));
                            break;

                        case 18:
                            setupBattleEntity();
                            break;
                        }
                        break;

                    case 2:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            retreatCursor((byte)0, (byte)(bankB - 1));
                            break;

                        case 5:
                        case 16:
                            if (selectedIndex == 0)
                            {
                                actionType = 2;
                                dirtyFlags = 168;
                                // shortTableK has eight values per NPC for each level. The eighth,
                                // at (menuIndex << 3) + 7, is the stock row; for example,
                                // menuIndex 2 reads index 23.
                                bagPage = (byte)GameConstants.shortTableK[currentLevel][(menuIndex << 3) + 7];
                                bagOpen = (byte)GameConstants.byteTableL[bagPage].length;
                                animTimer2 = GameConstants.byteTableL[bagPage][0];
                                // At most six rows are shown, so bankC is the smaller of bagOpen
                                // and 6.
                                if (bagOpen >= 6)
                                {
                                    bankC = 6;
                                } else
                                {
                                    bankC = bagOpen;
                                }
                                buyCount = 0;
                                resetState();
                            } else
                            if (selectedIndex == 1)
                            {
                                actionType = 3;
                                dirtyFlags = 168;
                                // The sell list counts countUsedSlots entries and calls
                                // readSaveHeader. bagItems[0] is read only when the list is not
                                // empty.
                                bagOpen = countUsedSlots();
                                readSaveHeader();
                                if (bagOpen != 0)
                                {
                                    animTimer2 = bagItems[0];
                                }
                                if (bagOpen >= 6)
                                {
                                    bankC = 6;
                                } else
                                {
                                    bankC = bagOpen;
                                }
                                buyCount = 0;
                                resetState();
                            }
                            // Every choice restarts the cursor, the shop scroll and the row at 0.
                            selectedIndex = 0;
                            bankA = 0;
                            cursorRow = 0;
                            break;

                        case 8:
                        case 20:
                            advanceCursor((byte)0, (byte)(bankB - 1));
                            break;

                        case 18:
                            setupBattleEntity();
                            break;
                        }
                        break;

                    case 3:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            retreatCursor((byte)0, (byte)(bankB - 1));
                            break;

                        case 5:
                        case 16:
                            if (selectedIndex == 0)
                            {
                                actionType = 2;
                                dirtyFlags = 168;
                                bagPage = (byte)GameConstants.shortTableK[currentLevel][(menuIndex << 3) + 7];
                                bagOpen = (byte)GameConstants.byteTableL[bagPage].length;
                                animTimer2 = GameConstants.byteTableL[bagPage][0];
                                if (bagOpen >= 6)
                                {
                                    bankC = 6;
                                } else
                                {
                                    bankC = bagOpen;
                                }
                                buyCount = 0;
                                resetState();
                            } else
                            if (selectedIndex == 1)
                            {
                                actionType = 3;
                                dirtyFlags = 168;
                                bagOpen = countUsedSlots();
                                readSaveHeader();
                                if (bagOpen != 0)
                                {
                                    animTimer2 = bagItems[0];
                                }
                                if (bagOpen >= 6)
                                {
                                    bankC = 6;
                                } else
                                {
                                    bankC = bagOpen;
                                }
                                buyCount = 0;
                                resetState();
                            } else
                            {
                                // Rows from index 2 on are quests. For example, selectedIndex 4
                                // with three quests picks dialogIds[2].
                                actionType = 1;
                                selectedIndex -= 2;
                                cursorX2 = dialogIds[selectedIndex];
                                bankB = (byte)GameConstants.questDialogues[cursorX2][GameConstants.byteTableI[cursorX2]].length;
                                dialogLines = GameLoader.splitLines(GameConstants.questDialogues[cursorX2][GameConstants.byteTableI[cursorX2]][0]);
                            }
                            selectedIndex = 0;
                            bankA = 0;
                            cursorRow = 0;
                            break;

                        case 8:
                        case 20:
                            advanceCursor((byte)0, (byte)(bankB - 1));
                            break;

                        case 18:
                            setupBattleEntity();
                            break;
                        }
                        break;
                    }
                } else
                if (actionType == 1)
                {
                    switch (lastKey)
                    {
                    case 5:
                    case 16:
                        // Quest pages advance until the last one, which ends the talk, updates
                        // menuIndex's quest flag and applies the event action of cursorX2.
                        if (selectedIndex < bankB - 1)
                        {
                            advanceCursor((byte)0, (byte)(bankB - 1));
                            dialogLines = GameLoader.splitLines(GameConstants.questDialogues[cursorX2][GameConstants.byteTableI[cursorX2]][selectedIndex]);
                        } else
                        {
                            setupBattleEntity();
                            updateQuestFlag(menuIndex);
                            applyEventAction(cursorX2);
                        }
                        break;
                    }
                } else
                if (actionType == 2)
                {
                    // 处理商店购买逻辑
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        // 向上移动：当持有物品时固定游标位置，未持有时正常移动
                        if (!holding)
                        {
                            if (bankA != 0 || cursorRow != 0)
                            {
                                dirtyFlags = 168;
                                animState = 1;
                            }
                            if (cursorRow == 0)
                            {
                                // On the top visible row the list scrolls up instead, down to
                                // bankA 0.
                                bankA = (bankA > 0 ? --bankA : (byte)0);
                            }
                            cursorRow = (cursorRow > 0 ? --cursorRow : (byte)0);
                            // Entry bankA + cursorRow of the stock row.
                            animTimer2 = GameConstants.byteTableL[bagPage][bankA + cursorRow];
                        }
                        break;

                    case 4:
                    case 21:
                        if (holding)
                        {
                            arrowOffset = -4;
                            if (buyCount > 0)
                            {
                                // 减少购买数量，并从玩家金币总额中退还费用
                                buyCount--;
                                // needInfo value 9 is the per-unit buy price. It is taken from
                                // gold when the count rises and returned when it falls, so
                                // cartTotal always equals buyCount times that price.
                                short price = GameLoader.needInfo[GameConstants.byteTableL[bagPage][bankA + cursorRow] * 17 + 9];
                                cartTotal -= price;
                                heroes[1].manaPercent += price;
                            }
                        }
                        break;

                    case 5:
                    case 16:
                        // 确认键：第一次按下选择物品，第二次按下进行购买
                        if (!holding)
                        {
                            holding = true;
                            arrowOffset = 0;
                            animStep = 0;
                            break;
                        }
                        // cartTotal 0 means no units were added, so messageTexts[2] is shown.
                        if (cartTotal != 0)
                        {
                            // 购买失败时提示背包空间不足
                            if (addToBag())
                            {
                                cartTotal = 0;
                                resetState();
                            } else
                            {
                                showMessage(GameConstants.messageTexts[1], (byte)30, (byte)0);
                            }
                        } else
                        {
                            showMessage(GameConstants.messageTexts[2], (byte)15, (byte)0);
                        }
                        holding = false;
                        break;

                    case 6:
                    case 22:
                        if (holding)
                        {
                            animStep = 4;
                            short price = GameLoader.needInfo[GameConstants.byteTableL[bagPage][bankA + cursorRow] * 17 + 9];
                            // The count rises only while it is below 99 and the gold covers one
                            // more unit.
                            if (buyCount < 99 && heroes[1].manaPercent >= price)
                            {
                                // 增加购买数量（最多99个），并从玩家金币中扣除费用
                                buyCount++;
                                cartTotal += price;
                                heroes[1].manaPercent -= price;
                            }
                        }
                        break;

                    case 8:
                    case 20:
                        // 向下移动：当持有物品时固定游标位置，未持有时正常移动
                        if (!holding)
                        {
                            // The animation flags are set unless the last entry, bagOpen - 1, is
                            // already selected.
                            if (bankA != bagOpen - bankC || cursorRow != bankC - 1)
                            {
                                dirtyFlags = 168;
                                animState = 2;
                            }
                            if (cursorRow == bankC - 1)
                            {
                                // With 9 entries and bankC 6, each down at cursorRow 5 raises
                                // bankA until it reaches 3. After that, entry 8 stays selected.
                                bankA = (byte)(bankA < bagOpen - bankC ? (int)++bankA : bagOpen - bankC);
                            }
                            cursorRow = (byte)(cursorRow < bankC - 1 ? (int)++cursorRow : bankC - 1);
                            animTimer2 = GameConstants.byteTableL[bagPage][bankA + cursorRow];
                        }
                        break;

                    case 18:
                        // 取消键：取消购买并退还玩家金币
                        if (holding)
                        {
                            holding = false;
                            // Gold taken during the quantity changes is returned in one step.
                            heroes[1].manaPercent += cartTotal;
                            cartTotal = 0;
                            break;
                        }
                        // 退出商店界面
                        actionType = 0;
                        // Cancel outside quantity mode returns to the talk options.
                        cursorRow = 0;
                        bobTimer = 0;
                        break;
                    }
                } else
                if (actionType == 3)
                {
                    // 处理商店出售逻辑
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        if (!holding && bagOpen != 0)
                        {
                            if (bankA != 0 || cursorRow != 0)
                            {
                                dirtyFlags = 168;
                                animState = 1;
                            }
                            if (cursorRow == 0)
                            {
                                bankA = (bankA > 0 ? --bankA : (byte)0);
                            }
                            cursorRow = (cursorRow > 0 ? --cursorRow : (byte)0);
                            animTimer2 = bagItems[(bankA + cursorRow) * 3];
                        }
                        break;

                    case 4:
                    case 21:
                        if (holding)
                        {
                            arrowOffset = -4;
                            // When selling, key 4/21 raises the count up to the owned amount. Each
                            // step adds needInfo value 10 of the item to gold at once.
                            if (bagOpen != 0 && buyCount < bagItems[(bankA + cursorRow) * 3 + 1])
                            {
                                buyCount++;
                                short price = GameLoader.needInfo[bagItems[(bankA + cursorRow) * 3] * 17 + 10];
                                cartTotal += price;
                                heroes[1].manaPercent += price;
                            }
                        }
                        break;

                    case 5:
                    case 16:
                        // 确认键：第一次按下选择物品，第二次按下进行出售
                        if (!holding)
                        {
                            short itemType;
                            // Items whose needInfo value 1 is 9 or 11 cannot be sold, so
                            // messageTexts[39] is shown.
                            if ((itemType = GameLoader.needInfo[bagItems[(bankA + cursorRow) * 3] * 17 + 1]) != 9 && itemType != 11)
                            {
                                holding = true;
                                arrowOffset = 0;
                                animStep = 0;
                                break;
                            }
                            showMessage(GameConstants.messageTexts[39], (byte)15, (byte)0);
                            break;
                        }
                        if (cartTotal != 0)
                        {
                            // After sellSelected, the list is recounted and reloaded the same way
                            // as when the sell page opens.
                            sellSelected();
                            dirtyFlags = 168;
                            bagOpen = countUsedSlots();
                            readSaveHeader();
                            if (bagOpen != 0)
                            {
                                animTimer2 = bagItems[0];
                            }
                            if (bagOpen >= 6)
                            {
                                bankC = 6;
                            } else
                            {
                                bankC = bagOpen;
                            }
                            buyCount = 0;
                            resetState();
                        } else
                        {
                            showMessage(GameConstants.messageTexts[3], (byte)15, (byte)0);
                        }
                        holding = false;
                        break;

                    case 6:
                    case 22:
                        if (holding)
                        {
                            animStep = 4;
                            if (bagOpen != 0 && buyCount > 0)
                            {
                                // 减少出售数量，并扣回相应金额
                                buyCount--;
                                short price = GameLoader.needInfo[bagItems[(bankA + cursorRow) * 3] * 17 + 10];
                                cartTotal -= price;
                                // Lowering the count takes that value back out of gold.
                                heroes[1].manaPercent -= price;
                            }
                        }
                        break;

                    case 8:
                    case 20:
                        if (!holding && bagOpen != 0)
                        {
                            if (bankA != bagOpen - bankC || cursorRow != bankC - 1)
                            {
                                dirtyFlags = 168;
                                animState = 2;
                            }
                            if (cursorRow == bankC - 1)
                            {
                                bankA = (byte)(bankA < bagOpen - bankC ? (int)++bankA : bagOpen - bankC);
                            }
                            cursorRow = (byte)(cursorRow < bankC - 1 ? (int)++cursorRow : bankC - 1);
                            animTimer2 = bagItems[(bankA + cursorRow) * 3];
                        }
                        break;

                    case 18:
                        // 取消键：取消出售并扣回预计金额
                        if (holding)
                        {
                            holding = false;
                            // Cancel removes all gold credited so far.
                            heroes[1].manaPercent -= cartTotal;
                            cartTotal = 0;
                            break;
                        }
                        actionType = 0;
                        cursorRow = 0;
                        bobTimer = 0;
                        break;
                    }
                }
                keyReleased(lastKey);
                return;

            case 5:
                switch (actionType2)
                {
                case 0:
                    switch (lastKey)
                    {
                    case 1:
                        // Key 1 runs the command for selectedIndex only once initialized is true.
                        if (initialized)
                        {
                            runCommand(selectedIndex);
                        }
                        break;

                    case 2:
                    case 19:
                        retreatCursor((byte)0, (byte)(heroes.length - 1));
                        // Skips heroes for which isTargetable is true, wrapping from -1 to the
                        // last one. At least one hero must return false or this loop never ends.
                        while (isTargetable(selectedIndex))
                        {
                            if (--selectedIndex == -1)
                            {
                                selectedIndex = (byte)(heroes.length - 1);
                            }
                        }
                        break;

                    // Shortcut to the item page: command row 3 is stored for the hero, and moveDir
                    // 1 makes cancel return to the actor list.
                    case 3:
                        inventory = compactSlots(inventory);
                        actionCodes[0] = selectedIndex;
                        actionCodes[1] = 3;
                        heroes[actionCodes[0]].pendingSlots[1] = actionCodes[1];
                        setGameState((byte)3, (byte)5, (byte)1, (byte)3);
                        cursorRow = 0;
                        introStep2 = 0;
                        dirtyFlags = 141;
                        moveDir = 1;
                        break;

                    case 5:
                    case 16:
                        actionCodes[0] = selectedIndex;
                        // The chosen hero's pendingSlots[0] receives its own index.
                        heroes[actionCodes[0]].pendingSlots[0] = actionCodes[0];
                        selectedIndex = 0;
                        setGameState((byte)3, (byte)5, (byte)1, (byte)-1);
                        cooldownActive = true;
                        cooldownStart = System.currentTimeMillis();
                        break;

                    case 8:
                    case 20:
                        advanceCursor((byte)0, (byte)(heroes.length - 1));
                        while (isTargetable(selectedIndex))
                        {
                            if (++selectedIndex == heroes.length)
                            {
                                selectedIndex = 0;
                            }
                        }
                        break;

                    // Shortcut to the skill page: command 2, and the skill count and flags are
                    // prepared for actionCodes[0].
                    case 9:
                        actionCodes[0] = selectedIndex;
                        actionCodes[1] = 2;
                        heroes[actionCodes[0]].pendingSlots[1] = actionCodes[1];
                        setGameState((byte)3, (byte)5, (byte)1, (byte)2);
                        introStep2 = 0;
                        selectedIndex = 0;
                        dirtyFlags = 141;
                        itemCount = countEnabledSkills(actionCodes[0]);
                        refreshSkillFlags(actionCodes[0]);
                        moveDir = 1;
                        break;
                    }
                    break;

                case 1:
                    switch (actionStep)
                    {
                    case -1:
                        switch (lastKey)
                        {
                        case 4:
                        case 21:
                            retreatCursor((byte)0, (byte)4);
                            cooldownActive = true;
                            cooldownStart = System.currentTimeMillis();
                            break;

                        case 5:
                        case 16:
                            // previousIndex is the confirmed row. It is written to actionCodes[1]
                            // after the switch, so that value stands whatever the cases wrote.
                            byte previousIndex = selectedIndex;
                            switch (selectedIndex)
                            {
                            case 0:
                                setGameState((byte)3, (byte)5, (byte)2, (byte)0);
                                // Attack: opens the enemy target page with the cursor at
                                // findSlot(activeCount) and attackMode 0.
                                selectedIndex = findSlot(activeCount);
                                attackMode = 0;
                                break;

                            case 1:
                                actionCodes[1] = selectedIndex;
                                // Row 1 sets the actor's actionValue to 100 and actionFlag to 1,
                                // then calls startTransition(0, 10).
                                heroes[actionCodes[0]].actionValue = 100;
                                heroes[actionCodes[0]].actionFlag = 1;
                                startTransition((byte)0, (byte)10);
                                break;

                            case 2:
                                setGameState((byte)3, (byte)5, (byte)1, (byte)2);
                                introStep2 = 0;
                                selectedIndex = 0;
                                dirtyFlags = 141;
                                itemCount = countEnabledSkills(actionCodes[0]);
                                refreshSkillFlags(actionCodes[0]);
                                break;

                            case 3:
                                inventory = compactSlots(inventory);
                                setGameState((byte)3, (byte)5, (byte)1, (byte)3);
                                cursorRow = 0;
                                introStep2 = 0;
                                dirtyFlags = 141;
                                break;

                            case 4:
                                setGameState((byte)3, (byte)5, (byte)1, (byte)4);
                                actionCodes[1] = selectedIndex;
                                // Row 4 calls checkSkillRequirement with canStepOnTile() and
                                // getPoseIndexAlt().
                                checkSkillRequirement(canStepOnTile(), getPoseIndexAlt());
                                break;
                            }
                            moveDir = 0;
                            actionCodes[1] = previousIndex;
                            heroes[actionCodes[0]].pendingSlots[1] = actionCodes[1];
                            break;

                        case 6:
                        case 22:
                            advanceCursor((byte)0, (byte)4);
                            cooldownActive = true;
                            cooldownStart = System.currentTimeMillis();
                            break;

                        case 18:
                            setGameState((byte)3, (byte)5, (byte)0, (byte)-1);
                            selectedIndex = actionCodes[0];
                            break;
                        }
                        break;

                    case 2:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (selectedIndex > 0 || introStep2 > 0)
                            {
                                dirtyFlags = 141;
                                animState = 1;
                            }
                            if (selectedIndex > -1)
                            {
                                selectedIndex--;
                                if (selectedIndex == -1)
                                {
                                    selectedIndex = 0;
                                    if (introStep2 > 0)
                                    {
                                        introStep2--;
                                    }
                                }
                            }
                            break;

                        // 释放技能或发动攻击确认
                        case 5:
                        case 16:
                            if (itemCount != 0)
                            {
                                // byteTableG holds five values per skill row. If value 1 is 1, the
                                // skill goes on to the enemy target page; otherwise
                                // checkSkillRequirement handles it with the actor and the row.
                                if (GameConstants.byteTableG[actionCodes[0]][(selectedIndex + introStep2) * 5 + 1] == 1)
                                {
                                    actionCodes[2] = (byte)(selectedIndex + introStep2);
                                    heroes[actionCodes[0]].pendingSlots[2] = actionCodes[2];
                                    setGameState((byte)3, (byte)5, (byte)2, (byte)2);
                                    selectedIndex = findSlot(activeCount);
                                    if (heroes[actionCodes[0]].rowKind == 0 && actionCodes[2] == 1)
                                    {
                                        attackMode = 1;
                                    } else
                                    {
                                        attackMode = 0;
                                    }
                                } else
                                {
                                    checkSkillRequirement((int)actionCodes[0], (int)(selectedIndex + introStep2));
                                }
                            } else
                            {
                                // With an empty skill list, confirm returns to the command list.
                                setGameState((byte)3, (byte)5, (byte)1, (byte)-1);
                                selectedIndex = 0;
                            }
                            break;

                        case 8:
                        case 20:
                            if (itemCount > 0)
                            {
                                // Skill list: four rows are visible. With 6 skills, selectedIndex
                                // stops at 3 and introStep2 rises to 2.
                                if (selectedIndex < itemCount - 1 || introStep2 < itemCount - 4)
                                {
                                    dirtyFlags = 141;
                                    animState = 2;
                                }
                                if (itemCount > 4)
                                {
                                    if (selectedIndex < 4)
                                    {
                                        selectedIndex++;
                                        if (selectedIndex == 4)
                                        {
                                            selectedIndex = 3;
                                            if (introStep2 < itemCount - 4)
                                            {
                                                introStep2++;
                                            }
                                        }
                                    }
                                } else
                                if (selectedIndex < itemCount - 1)
                                {
                                    selectedIndex++;
                                }
                            }
                            break;

                        case 9:
                            if (moveDir == 1)
                            {
                                setGameState((byte)3, (byte)5, (byte)0, (byte)-1);
                                selectedIndex = actionCodes[0];
                                moveDir = 0;
                            }
                            break;

                        case 18:
                            switch (moveDir)
                            {
                            case 0:
                                setGameState((byte)3, (byte)5, (byte)1, (byte)-1);
                                selectedIndex = actionCodes[1];
                                introStep2 = 0;
                                break;

                            case 1:
                                setGameState((byte)3, (byte)5, (byte)0, (byte)-1);
                                selectedIndex = actionCodes[0];
                                break;
                            }
                            break;
                        }
                        break;

                    case 3:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (cursorRow > 0 || introStep2 > 0)
                            {
                                dirtyFlags = 141;
                                animState = 1;
                            }
                            if (cursorRow > -1)
                            {
                                cursorRow--;
                                if (cursorRow == -1)
                                {
                                    cursorRow = 0;
                                    if (introStep2 > 0)
                                    {
                                        introStep2--;
                                    }
                                }
                            }
                            break;

                        case 3:
                            if (moveDir == 1)
                            {
                                setGameState((byte)3, (byte)5, (byte)0, (byte)-1);
                                selectedIndex = actionCodes[0];
                                moveDir = 0;
                            }
                            break;

                        case 5:
                        case 16:
                            // + binds tighter than <<, so the sum of row and offset is doubled.
                            // Row 2 at offset 1 reads the id at index 6, and its count at 7.
                            if (inventory[cursorRow + introStep2 << 1] != -1)
                            {
                                setGameState((byte)3, (byte)5, (byte)1, (byte)5);
                                cursorFrame = 0;
                            }
                            break;

                        case 8:
                        case 20:
                            // The list has inventory.length >> 1 slots with three visible. The
                            // down key scrolls over empty slots too.
                            if (inventory.length >> 1 > 0)
                            {
                                if (cursorRow < (inventory.length >> 1) - 1 || introStep2 < (inventory.length >> 1) - 3)
                                {
                                    dirtyFlags = 141;
                                    animState = 2;
                                }
                                if (cursorRow < 3)
                                {
                                    cursorRow++;
                                    if (cursorRow == 3)
                                    {
                                        cursorRow = 2;
                                        if (introStep2 < (inventory.length >> 1) - 3)
                                        {
                                            introStep2++;
                                        }
                                    }
                                }
                            }
                            break;

                        case 18:
                            switch (moveDir)
                            {
                            case 0:
                                setGameState((byte)3, (byte)5, (byte)1, (byte)-1);
                                selectedIndex = actionCodes[1];
                                break;

                            case 1:
                                setGameState((byte)3, (byte)5, (byte)0, (byte)-1);
                                selectedIndex = actionCodes[0];
                                break;
                            }
                            break;
                        }
                        break;

                    case 5:
                        switch (lastKey)
                        {
                        case 2:
                        case 19:
                            if (cursorFrame > 0)
                            {
                                cursorFrame--;
                            }
                            break;

                        case 5:
                        case 16:
                            if (cursorFrame == 0)
                            {
                                // Row 0 uses the slot: chooseProp gets the id index, which
                                // pendingSlots[4] also records. Row 1 returns to the item list.
                                chooseProp(cursorRow + introStep2 << 1, (byte)0);
                                heroes[actionCodes[0]].pendingSlots[4] = (byte)(cursorRow + introStep2 << 1);
                            } else
                            {
                                setGameState((byte)3, (byte)5, (byte)1, (byte)3);
                            }
                            break;

                        case 8:
                        case 20:
                            if (cursorFrame < 1)
                            {
                                cursorFrame++;
                            }
                            break;

                        case 18:
                            setGameState((byte)3, (byte)5, (byte)1, (byte)3);
                            break;
                        }
                        break;
                    }
                    break;

                case 2:
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        retreatCursor((byte)0, (byte)(activeCount - 1));
                        // Skips enemies for which isEnemyDown is true, wrapping within
                        // 0..activeCount - 1. One enemy still standing is needed for the loop to
                        // stop.
                        while (isEnemyDown(selectedIndex))
                        {
                            if (--selectedIndex == -1)
                            {
                                selectedIndex = (byte)(activeCount - 1);
                            }
                        }
                        break;

                    case 5:
                    case 16:
                        actionCodes[3] = selectedIndex;
                        heroes[actionCodes[0]].pendingSlots[3] = actionCodes[3];
                        // For an item command, one unit is consumed now, and at count 0 the id
                        // becomes -1.
                        if (actionCodes[1] == 3)
                        {
                            inventory[(cursorRow + introStep2 << 1) + 1]--;
                            if (inventory[(cursorRow + introStep2 << 1) + 1] == 0)
                            {
                                inventory[cursorRow + introStep2 << 1] = -1;
                            }
                        }
                        byte poseIndex;
                        // getPoseIndex returning -1 means no transition. The screen moves to step
                        // 3 and the skill check runs instead.
                        if ((poseIndex = getPoseIndex()) != -1)
                        {
                            startTransition((byte)0, poseIndex);
                        } else
                        {
                            setGameState((byte)3, (byte)5, (byte)3, (byte)-1);
                            checkSkillRequirement(canStepOnTile(), getPoseIndexAlt());
                        }
                        break;

                    case 8:
                    case 20:
                        advanceCursor((byte)0, (byte)(activeCount - 1));
                        while (isEnemyDown(selectedIndex))
                        {
                            if (++selectedIndex == activeCount)
                            {
                                selectedIndex = 0;
                            }
                        }
                        break;

                    case 18:
                        setGameState((byte)3, (byte)5, (byte)1, (byte)-1);
                        selectedIndex = actionCodes[1];
                        break;
                    }
                    break;

                case 5:
                    // Confirm passes through up to three closing pages before beginFade(0, 1). A
                    // zero bossTimer or bossStep ends the sequence early.
                    if ((lastKey == 16 || lastKey == 5) && !dialogOpen)
                    {
                        switch (bulletCooldown)
                        {
                        case 0:
                            if (bossTimer != 0)
                            {
                                bulletCooldown = 1;
                            } else
                            {
                                beginFade((byte)0, (byte)1);
                            }
                            break;

                        case 1:
                            if (bossStep != 0)
                            {
                                bulletCooldown = 2;
                            } else
                            {
                                beginFade((byte)0, (byte)1);
                            }
                            break;

                        case 2:
                            beginFade((byte)0, (byte)1);
                            break;
                        }
                    }
                    break;

                case 6:
                    switch (lastKey)
                    {
                    case 2:
                    case 19:
                        retreatCursor((byte)0, (byte)(heroes.length - 1));
                        // lockFlags choose which test skips heroes: canMove(i, 0), else canMove(i,
                        // 1), else isUnitDown.
                        if (lockFlags[0] != 0)
                        {
                            while (canMove(selectedIndex, 0))
                            {
                                if (--selectedIndex == -1)
                                {
                                    selectedIndex = (byte)(heroes.length - 1);
                                }
                            }
                        } else
                        if (lockFlags[1] != 0)
                        {
                            while (canMove(selectedIndex, 1))
                            {
                                if (--selectedIndex == -1)
                                {
                                    selectedIndex = (byte)(heroes.length - 1);
                                }
                            }
                        } else
                        {
                            while (isUnitDown(selectedIndex))
                            {
                                if (--selectedIndex == -1)
                                {
                                    selectedIndex = (byte)(heroes.length - 1);
                                }
                            }
                        }
                        break;

                    case 5:
                    case 16:
                        // Confirm calls startTransition(2, 9) only when blockFlags for the actor
                        // is -1; otherwise nothing happens.
                        if (blockFlags[actionCodes[0]] == -1)
                        {
                            startTransition((byte)2, (byte)9);
                        }
                        break;

                    case 8:
                    case 20:
                        advanceCursor((byte)0, (byte)(heroes.length - 1));
                        if (lockFlags[0] != 0)
                        {
                            while (canMove(selectedIndex, 0))
                            {
                                if (++selectedIndex == heroes.length)
                                {
                                    selectedIndex = 0;
                                }
                            }
                        } else
                        if (lockFlags[1] != 0)
                        {
                            while (canMove(selectedIndex, 1))
                            {
                                if (++selectedIndex == heroes.length)
                                {
                                    selectedIndex = 0;
                                }
                            }
                        } else
                        {
                            while (isUnitDown(selectedIndex))
                            {
                                if (++selectedIndex == heroes.length)
                                {
                                    selectedIndex = 0;
                                }
                            }
                        }
                        break;

                    case 18:
                        // Cancel returns to the item list.
                        setGameState((byte)3, (byte)5, (byte)1, (byte)3);
                        dirtyFlags = 141;
                        break;
                    }
                    break;
                }
                keyReleased(lastKey);
                return;

            case 6:
            case 8:
                // Until resultShown is true, keys are dropped without reaching keyReleased.
                if (resultShown)
                {
                    switch (lastKey)
                    {
                    case 18:
                        // Sets attackTimer 1 before entering gameMode 1, as option row 0 on
                        // cursorType 5 does.
                        attackTimer = 1;
                        setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                        selectedIndex = 0;
                        break;
                    }
                }
                return;

            case 7:
            {
                int cellNumber = -1;
                // Keys on the grid do nothing unless endingState is 0.
                if (endingState == 0)
                {
                    switch (menuKind)
                    {
                    case 0:
                        // 数字键 1-9 对应九宫格
                        switch (lastKey)
                        {
                        case 1:
                            cellNumber = 1;
                            break;

                        case 2:
                            cellNumber = 2;
                            break;

                        case 3:
                            cellNumber = 3;
                            break;

                        case 4:
                            cellNumber = 4;
                            break;

                        case 5:
                            cellNumber = 5;
                            break;

                        case 6:
                            cellNumber = 6;
                            break;

                        case 7:
                            cellNumber = 7;
                            break;

                        case 8:
                            cellNumber = 8;
                            break;

                        case 9:
                            cellNumber = 9;
                            break;
                        }
                        // A digit counts only when no cell is active and that cell's flag is
                        // clear. Any other key leaves cellNumber at -1.
                        if (cellNumber != -1 && !cellActive)
                        {
                            cellIndex = (byte)cellNumber;
                            if (!achievementFlags[cellIndex - 1])
                            {
                                cellActive = true;
                                // markCell receives the current vector and the cell number.
                                // chargeLevel restarts at 0.
                                animItems = markCell(animItems, cellNumber);
                                chargeLevel = 0;
                                hudAlpha++;
                            }
                        }
                        keyReleased(lastKey);
                        break;

                    case 1:
                        switch (lastKey)
                        {
                        case 17:
                            // Restart: resetGame, endingState back to 0, and the grid screen
                            // again.
                            if (!canContinue)
                            {
                                resetGame();
                                endingState = 0;
                                setGameState((byte)3, (byte)7, (byte)-1, (byte)-1);
                            }
                            break;

                        case 18:
                            if (canContinue)
                            {
                                // Continue sets byteTableI[16] to 4 and flags[0] to 2 and returns
                                // to free movement. endingState becomes -1 and the map image is
                                // reloaded with -1; a byteBuffer[11] of 1 becomes 4.
                                GameConstants.byteTableI[16] = 4;
                                flags[0] = 2;
                                setGameState((byte)3, (byte)2, (byte)-1, (byte)-1);
                                attackStep = 0;
                                endingState = -1;
                                GameLoader.loadMapImage((byte)-1);
                                if (GameConstants.byteBuffer[11] == 1)
                                {
                                    GameConstants.byteBuffer[11] = 4;
                                }
                            }
                            break;
                        }
                        keyReleased(lastKey);
                        break;
                    }
                }
                return;
            }

            case 9:
                switch (lastKey)
                {
                case 5:
                case 16:
                    // Same rule as the front menu's continue page.
                    if (frameCount == 1)
                    {
                        attackTimer = 3;
                        setGameState((byte)3, (byte)1, (byte)-1, (byte)-1);
                    } else
                    {
                        showMessage(GameConstants.messageTexts[42], (byte)15, (byte)0);
                    }
                    break;

                case 18:
                    setGameState((byte)2, (byte)-1, (byte)-1, (byte)-1);
                    break;
                }
                keyReleased(lastKey);
                return;

            default:
                return;
            }

        case 4:
            switch (lastKey)
            {
            case 5:
            case 16:
            case 17:
                // On screenState 4, keys 5, 16 and 17 resume the game. Other keys are ignored and
                // not passed to keyReleased.
                resumeGame();
                return;

            default:
                return;
            }

        default:
            break;
        }
    }
}
