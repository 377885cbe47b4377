package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
        extends Canvas implements GameConstants, Runnable {

    public static int mode = -1;
    private static int battleState = -1;
    private static int pendingState = -1;
    private static GameDataLoader loader = new GameDataLoader();

    public static Player2[] actors = new Player2[3];
    public static Pet screen = new Pet();
    private static Npc[] npcs = new Npc[10];
    public static Enemy[] monsters = new Enemy[5];

    private static Trap[] effects = new Trap[20];
    public static byte menuState = -1;
    private static Box[] effects2 = new Box[20];
    public static byte phase = 0;

    public static int[][] grid =
    {
        {0,0,0},
        {0,0,0},
        {0,0,0}
    };

    public static int[] counts2 = { 0, 0, 0 };

    public static String[] labels2 = { "", "", "" };

    public static int currentMap;

    private static byte animFrame;

    public static int mapWidth2;
    public static int mapHeight;

    public static int cameraX;
    public static int cameraY;

    private static int costValue;
    private static int animTimer;

    // index of the monster whose turn it is
    public static int selectedRow;

    private static String statusText;

    // bag table: 2 entries per slot, item id then amount
    private static byte[] itemIds; public static short[] inventory;

    public static int[] battleSlots = {-1, -1,-1,-1};// 0: actor, 1: command, 2: skill, 3: target monster

    /**
     * Per actor: -1 means not yet acted this round, 0 means acted.
     */
    private static int[] actorCooldowns = { -1, -1,-1};
    /**
     * Per monster, marked the same way as actorCooldowns.
     */
    private static int[] bagSlots       = {-1,-1,-1,-1,-1};
    private static int focusIndex = -1;
    private static boolean inMenu;

    public static byte       difficulty  = 3;
    private static byte attackMode = -1;

    private static int[] actorTimers = { -1, -1, -1};

    private static int[]            buffSlots = {-1,-1,-1,-1,-1};
    public static int               battleTime        = 0;
    public static byte              mode2           = 0;
    public static boolean                  busy        = false;

    public static byte[]            saveData;
    public static byte              dirtyFlag   = 0;

    /**
     * Number of monsters in the battle. Loops over monsters, bagSlots and buffSlots use it as
     * their bound, so it must not exceed 5.
     */
    public static int        bulletCount  = 0;

    private static int dialogId;
    private static int  actionPower;

    private static int              cursorCol2        = 0;
    private static int              cursorRow2        = 0;

    // set once every actor is down
    private static boolean musicPlaying;

    // set once the credits have scrolled through
    private static boolean creditsDone;

    private static int[][] cachedFrames;   // per-part ARGB snapshot
    private static int[][] cachedMasks;    // per-part pixels drawn with drawRGB()
    private static int[] pathLengths;  // per part: pixel width
    private static int[] routeLengths; // per part: pixel height

    // per-part alpha ceiling
    private static final int[] baseOffsets;

    private static int   creditsScroll;
    private static byte  blinkTick;
    private static boolean actorSwapPending;
    private static byte        bossPhase2;
    private static int        heroClass;
    /**
     * [0] is the experience each eligible actor gains; [1] is added to actors[1].timer2.
     */
    private static int[]    damageTotals;

    // pending item drops, -1 = no drop
    private static byte[]        dropTypes;

    /**
     * Per actor: 1 if the last victory levelled that actor up.
     */
    private static byte[]       keyBuffer;
    /**
     * Number of actors that levelled up in the last victory.
     */
    private static byte      hasSubItems;
    /**
     * Per actor: the reward from claimChapterReward, or -1 for none.
     */
    private static byte[]       layerOrder;

    /**
     * Number of actors that received a reward.
     */
    private static byte colorMode;
    /**
     * True when a kind 11 monster was in the won battle.
     */
    private static boolean  forceConfirm;
    /**
     * Last pet action: 2, 3, 4, or -1 when the pet did not act.
     */
    private static int      equippedIdx;

    private static int coinCount;
    /**
     * Time of the last intro fade stage change.
     */
    private static long       frameStamp;

    private void drawClearGameEffect(Graphics g)
    {
        byte f = animFrame;

        // Clearing both caches first means a part whose snapshot fails stays null. Step 2 then
        // throws on it instead of drawing the previous frame's pixels. A failure on part 0 also
        // skips part 1.
        for (int i = 0; i < 2; i++)
        {
            cachedFrames[i] = null;
            cachedMasks[i]  = null;
        }

        // Step 1: snapshot each part and build its colour-only copy
        try {
            for (int i = 0; i < 2; i++)
            {
                // Each frame record is 6 shorts. Sheets 7 and 8 give the source x, y, width and
                // height at offsets 2 to 5; sheets 10 and 11 give the screen x and y at offsets 0
                // and 1. The frame index wraps by the animBytes length, so animFrame must not be
                // negative.
                short dx = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 2];
                short dy = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 3];
                pathLengths[i] = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 4];
                routeLengths[i] = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 5];
                // One int per pixel, with the scan length equal to the width: a 30 by 20 part
                // needs 600 ints.
                cachedFrames[i] = new int[pathLengths[i] * routeLengths[i]];
                GameDataLoader.windowImages[34].getRGB(cachedFrames[i], 0, pathLengths[i], dx, dy, pathLengths[i], routeLengths[i]);
                cachedMasks[i] = new int[cachedFrames[i].length];
                // The mask starts as a fully transparent copy of the snapshot. Step 2 takes the
                // alpha back from cachedFrames, so the snapshot must stay untouched.
                System.arraycopy(cachedFrames[i], 0, cachedMasks[i], 0, cachedMasks[i].length);
                for (int p = 0; p < cachedMasks[i].length; p++) cachedMasks[i][p] &= 0x00FFFFFF;
            }
        } catch (Exception ex) {
            System.out.println("getClearGameShadow " + ex);
        }

        // Step 2: cap each pixel's alpha and draw the part
        try
        {
            for (int i = 0; i < 2; i++)
            {
                short dx = loader.sheetShorts[i + 10][GameDataLoader.animBytes[i + 10][animFrame % GameDataLoader.animBytes[i + 10].length] * 6];
                short dy = loader.sheetShorts[i + 10][GameDataLoader.animBytes[i + 10][animFrame % GameDataLoader.animBytes[i + 10].length] * 6 + 1];
                int w = pathLengths[i];

                for (int p = 0; p < cachedMasks[i].length; p++)
                {
                    int orig  = cachedFrames[i][p];
                    // The unsigned shift gives 0..255. A signed shift would make opaque pixels
                    // negative, so they would never exceed the ceiling.
                    int alpha = (orig & 0xFF000000) >>> 24;
                    // Pixels whose alpha is at or below the ceiling keep the alpha 0 left by step
                    // 1, so they are not drawn at all; only the more opaque pixels are lowered to
                    // the ceiling. With a ceiling of 0x80, 0xFF123456 becomes 0x80123456, while
                    // 0x40123456 stays 0x00123456.
                    if (baseOffsets[i] < alpha)
                        cachedMasks[i][p] = (baseOffsets[i] << 24) | (cachedMasks[i][p] & 0x00FFFFFF);
                }
                g.drawRGB(cachedMasks[i], 0, w, dx, dy, w, routeLengths[i], true);
            }
        }
        catch (Exception ex)
        {
            System.out.println("clearGameEffectDraw :" + ex);
        }
    }


    private static final void drawCredits(Graphics g)
    {
        g.setColor(0xc97c00);
        // The clip covers rows 160 to 273. The text starts at 274, just below the clip, and rises
        // 1 pixel per call, each line 20 pixels below the one before.
        g.setClip(0, 160, 240, 114);

        for (int i = 0; i < GameConstants.dialogueLines[12].length; i++)
        {
            g.drawString(GameConstants.dialogueLines[12][i],
                         120,
                         274 - creditsScroll + i * 20,
                         17); // TOP | HCENTER
        }

        // cover the top and bottom edges of the scrolling text
        GameDataLoader.drawClippedImage(g, 0, 160, 0, 0, 240, 24, GameDataLoader.beginImage);
        // The bottom strip covers rows 250 to 273, ending at the clip's lower edge.
        GameDataLoader.drawRegionClipped(g, 0, 250, 0, 0, 240, 24, 1, GameDataLoader.beginImage);

        // After 560 calls creditsDone is set and the text stops moving.
        if (creditsScroll < 560)
            creditsScroll++;
        else
            creditsDone = true;
    }
    private static final void drawBlinkCursor(Graphics g)
    {
        // blinkTick runs 0 to 8, and 8 % 8 is 0, so the first image shows for 5 calls and the
        // second for 4.
        if (blinkTick < 8) blinkTick++;
        else               blinkTick = 0;

        switch (blinkTick % 8)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                GameDataLoader.drawClippedImage(g, 222, 302, 59, 27, 13, 13, GameDataLoader.rightMenuImage);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                GameDataLoader.drawClippedImage(g, 222, 302, 72, 27, 13, 13, GameDataLoader.rightMenuImage);
                break;
            default:
                break;
        }
    }





    /**
     * With setup, the acting actor is placed against the target monster before the action style
     * starts. Without it, only the action starts.
     */
    private static final void updateActorMove(boolean setup, int style)
    {
        if (setup)
        {
            switch (style)
            {
                case 11:
                    // Style 11 stops 10 pixels short of the usual spot.
                    actors[battleSlots[0]].posX = monsters[battleSlots[3]].getAnchorX(0) - actors[battleSlots[0]].anchorOffset - 10;
                    actors[battleSlots[0]].posY = monsters[battleSlots[3]].posY + 1;
                    break;
                case 14:
                    // remember the monster's position before moving it
                    actors[battleSlots[0]].posY = 160;
                    monsters[battleSlots[3]].dimensions[0] = monsters[battleSlots[3]].posX;
                    monsters[battleSlots[3]].dimensions[1] = monsters[battleSlots[3]].posY;
                    // Kinds 5, 6 and 12 sit 14 pixels higher at the swap spot.
                    if (monsters[battleSlots[3]].kind == 5
                            || monsters[battleSlots[3]].kind == 6
                            || monsters[battleSlots[3]].kind == 12)
                    {
                        monsters[battleSlots[3]].posX  = 175;
                        monsters[battleSlots[3]].posY  = 160 - 14;
                    }
                    else
                    {
                        monsters[battleSlots[3]].posX  = 175;
                        monsters[battleSlots[3]].posY  = 160;
                    }
                    // Returns without setAction. resolveActorAttack restores the monster while
                    // actorSwapPending is set.
                    actorSwapPending = true;
                    return;
                case 16:
                    actors[battleSlots[0]].posX = 60;
                    actors[battleSlots[0]].posY = 120;
                    break;
                case 10:
                    // Kind 0 actors use a fixed spot for style 10.
                    if (actors[battleSlots[0]].kind == 0)
                    {
                        actors[battleSlots[0]].posX = 80;
                        actors[battleSlots[0]].posY = 120;
                        break;
                    }
                    actors[battleSlots[0]].posX = monsters[battleSlots[3]].getAnchorX(0) - actors[battleSlots[0]].anchorOffset;
                    actors[battleSlots[0]].posY = monsters[battleSlots[3]].posY + 1;
                    break;
                default:
                    actors[battleSlots[0]].posX = monsters[battleSlots[3]].getAnchorX(0) - actors[battleSlots[0]].anchorOffset;
                    actors[battleSlots[0]].posY = monsters[battleSlots[3]].posY + 1;
                    break;
            }
        }
        actors[battleSlots[0]].setAction(style);
    }

    private static final void drawIntroFade(Graphics g)
    {
        g.setClip(0, 0, 240, 320);

        // stages 0-11 flash black and white, two stages per colour
        if (bossPhase2 < 12)
        {
            switch(bossPhase2)
            {
                case 0:
                case 1:
                case 4:
                case 5:
                case 8:
                case 9:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);
                    break;

                case 2:
                case 3:
                case 6:
                case 7:
                case 10:
                case 11:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 240, 320);
                    break;
            }

            // Each stage lasts at least 20 ms, so the 12 flashes take at least 240 ms. This method
            // stops advancing at 12, and stages 12 and 13 stay black.
            if (System.currentTimeMillis() - frameStamp >= 20)
            {
                frameStamp = System.currentTimeMillis();
                bossPhase2++;
            }
        }
        else if (bossPhase2 == 12 || bossPhase2 == 13)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }

        // The actor and its target are drawn over the fill on every call.
        actors[battleSlots[0]].draw(g);
        monsters[battleSlots[3]].draw(g);
    }

    private static void updateMonsterMove(boolean setup, int style)
    {
        if (setup)
        {
            // extra distance to the actor for some monster kinds
            int innerGap = 0;
            switch(monsters[selectedRow].kind)
            {
                case 7:
                    innerGap = 80;
                    break;
                case 10:
                    innerGap = 30;
                    break;
                case 11:
                    innerGap = 50;
                    break;
                default:
                    innerGap = 0;
                    break;
            }
            // Example: an actor with left 40 and width 30, facing a kind 7 monster, gives posX
            // 152.
            monsters[selectedRow].posX = (actors[focusIndex].getLeft())
                                + (actors[focusIndex].getWidth())
                                + 2 + innerGap;
            monsters[selectedRow].posY = actors[focusIndex].posY + 1;
        }
        monsters[selectedRow].setAction(style);
    }

    // monsters of kind 10 only move for styles 7 and 9
    private static boolean canMonsterAct(int style)
    {
        // The result is updateMonsterMove's setup flag, so false starts the action where the
        // monster stands.
        if(monsters[selectedRow].kind==10)
        {
            switch (style)
            {
                case 7:
                case 9:
                        return true;
                case 8:
                case 10:
                case 11:
                        return false;

                default:
                       return false;
            }
        }else {
            return true;
        }
    }

    /**
     * Acts only in mode 5, and only on battle states 1, 4, 6 and 7; any other state is left as it
     * is.
     */
    public static final void updateScene()
    {
        if (mode == 5)
        {
            if (battleState == 4)
            {
                resolveMonsterAttack();
            }
            else if (battleState == 1)
            {
                // The state is reset before resolving, so this reset stands if resolveActorAttack
                // throws. Every normal path there sets the state again afterwards.
                setState(4, 5, 0, -1);
                resolveActorAttack();
            }
            else if (battleState == 6)
            {
                if (areAllHeroesDone())
                {
                    // Here the monster is always repositioned, without the canMonsterAct check the
                    // resolvers use.
                    setState(4, 5, 4, -1);
                    selectedRow   = findFirstReadyEnemy(bulletCount);
                    focusIndex     = pickRandomActiveHero();
                    heroClass = rollEvent();
                    byte iconType = iconFor(selectedRow);
                    if (iconType != -1)
                    {
                        GameDataLoader.windowImages[iconType]
                            = loader.loadIndexedImage("effectImage", "e", iconType);
                    }
                    updateMonsterMove(true, heroClass);
                }
                else
                {
                    setState(4, 5, 0, -1);
                    selectedRow = findFirstReadyHero();
                }
            }
            else if (battleState == 7)
            {
                setState(4, 5, 0, -1);
                selectedRow = findFirstReadyHero();
            }
        }
    }



    private static void resolveActorAttack()
    {
        try {
            // Marks this actor as having acted this round.
            actorCooldowns[battleSlots[0]] = 0;
            mode2     = 0;
            // Undoes a style 14 move. The monster returns to the position saved in dimensions, and
            // the intro fade restarts from stage 0.
            if (actorSwapPending)
            {
                actorSwapPending = false;
                bossPhase2     = 0;
                monsters[battleSlots[3]].posX = monsters[battleSlots[3]].dimensions[0];
                monsters[battleSlots[3]].posY = monsters[battleSlots[3]].dimensions[1];
            }

            // state 5 marks a dead monster
            boolean allDead = true;
            // With bulletCount 0 the battle counts as won at once.
            for (int i = 0; i < bulletCount; i++)
                if (monsters[i].state != 5) { allDead = false; break; }
            if (allDead)
            {
                byte dropCount = 0;

                for (int rIdx = 0; rIdx < damageTotals.length; rIdx++)
                    damageTotals[rIdx] = 0;

                hasSubItems     = 0;
                colorMode    = 0;
                forceConfirm = false;

                // needShortsC holds 11 shorts per monster kind. Field 8 is experience, 7 is the
                // amount added to actors[1].timer2, and 9 and 10 index the drop tables.
                for (int eIdx = 0; eIdx < bulletCount; eIdx++)
                {
                    damageTotals[0] += GameDataLoader.needShortsC[monsters[eIdx].kind * 11 + 8]
                                     + GameDataLoader.randomInRange(5, -2);
                    damageTotals[1] += GameDataLoader.needShortsC[monsters[eIdx].kind * 11 + 7];
                    // Any kind 11 monster sets frameData[0][1][0] and frameData[1][1][0] to 1.
                    if (monsters[eIdx].kind == 11)
                    {
                        forceConfirm = true;
                        for (int sIdx = 0; sIdx < 2; sIdx++)
                            GameConstants.frameData[sIdx][1][0] = 1;
                    }
                }
                // This total goes to actors[1] once, whether or not that actor is alive.
                actors[1].timer2 += damageTotals[1];

                for (int hIdx = 0; hIdx < actors.length; hIdx++)
                {
                    keyBuffer[hIdx] = 0;
                    layerOrder[hIdx]   = -1;
                    // Only living, active and visible actors heal and gain experience.
                    if (actors[hIdx].state != 5 && actors[hIdx].active3
                            && actors[hIdx].visible)
                    {
                        // heal HP and MP by 5%
                        actors[hIdx].busy += 5 * actors[hIdx].getHpCap() / 100;
                        if (actors[hIdx].busy > actors[hIdx].getHpCap())
                        { actors[hIdx].busy = actors[hIdx].getHpCap(); }
                        actors[hIdx].mp += 5 * actors[hIdx].getMpCap() / 100;
                        if (actors[hIdx].mp > actors[hIdx].getMpCap())
                        { actors[hIdx].mp = actors[hIdx].getMpCap(); }

                        // Holds the level, not experience; a change means gainExp levelled the
                        // actor up.
                        int expBefore = actors[hIdx].level;
                        actors[hIdx].gainExp(damageTotals[0]);
                        if (expBefore != actors[hIdx].level)
                        {
                            keyBuffer[hIdx] = 1;// mark as levelled
                            hasSubItems++;
                        }

                        layerOrder[hIdx] = actors[hIdx].claimChapterReward();
                        if (layerOrder[hIdx] != -1) { colorMode++; }
                    }
                }
                for (int tis = 0; tis < dropTypes.length; tis++)
                    dropTypes[tis] = -1;

                // Drops stop once dropTypes is full, whatever monsters remain.
                for (int eIdx = 0; eIdx < bulletCount && dropCount < dropTypes.length; eIdx++)
                {
                    short tableId;
                    int[] rand;

                    switch (monsters[eIdx].kind)
                    {
                        // these kinds always drop
                        case 6:
                        case 10:
                        case 11:
                            tableId = GameDataLoader.needShortsC[
                                    monsters[eIdx].kind * 11
                                  + 10];
                            rand = new int[] {Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.needByteBlobsD[tableId].length, 0};
                            dropTypes[dropCount++] = GameDataLoader.needByteBlobsD[tableId][rand[0]];
                            break;

                        // others drop only on a high roll
                        default:
                            // Other kinds drop only on a roll above 85.
                            int randa = GameDataLoader.randomInRange(100, 1);
                            if (randa > 85)
                            {
                                tableId = GameDataLoader.needShortsC[
                                        monsters[eIdx].kind * 11
                                      + 9];
                                rand = new int[] {Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.needByteBlobsC[tableId].length, 0};
                                dropTypes[dropCount++] = GameDataLoader.needByteBlobsC[tableId][rand[0]];
                            }
                            break;
                    }
                }

                for (int i = 0; i < dropTypes.length; i++)
                {
                    byte[] itemslot;
                    if (dropTypes[i] != -1)
                    {
                        // findItemSlot returns {found, slot index}. A found item's amount sits one
                        // short after its id.
                        if (( itemslot = findItemSlot( dropTypes[i] ) )[0] == 1)
                        {
                            inventory[ itemslot[1] + 1 ]++;
                        }else {
                            byte freeSlot;
                            // When the bag is full, message 1 is shown and this drop and all later
                            // ones are discarded.
                            if ((freeSlot = findFreeSlot()) == -1)
                            {
                                showMessage(GameConstants.messageTexts[1],30,0);
                                break;
                            }
                            inventory[ freeSlot ] = dropTypes[i];
                            inventory[ freeSlot + 1 ] = 1;
                        }

                    }
                }
                setState(4, 5, 5, -1);
                return;
            }
            if (!areAllHeroesDone())
            {
                selectedRow = findFirstReadyHero();
                setState(4, 5, 0, -1);
                return;
            }

            setState(4, 5, 4, -1);
            selectedRow   = findFirstReadyEnemy(bulletCount);
            focusIndex     = pickRandomActiveHero();
            heroClass = rollEvent();
            byte iconType = iconFor(selectedRow);
            if (iconType != -1)
            {
                GameDataLoader.windowImages[iconType] = loader.loadIndexedImage("effectImage", "e", iconType);
            }
            updateMonsterMove(canMonsterAct(heroClass), heroClass);
        } catch (Exception ex) {
            System.out.println("actor attack enemy : " + ex);
        }
    }

    private static void resolveMonsterAttack()
    {
        try
        {
            // Marks this monster as having acted this round.
            bagSlots[selectedRow] = 0;
            mode2     = 0;

            int deaths = 0;
            for (int i=0 ; i<actors.length ; i++)
            {
                if (actors[i].state==5 || !actors[i].active3
                        || (actors[i].visible == false)
                        )
                {
                    deaths++;
                }
            }
            // deaths counts dead, inactive or hidden actors. Reaching 3 means none of the three
            // can fight. The defeat screen images are loaded only when missing.
            if (deaths == 3)
            {
                if (GameDataLoader.menuImages[1] == null)GameDataLoader.menuImages[1] = GameDataLoader.loadImage("menu1");
                if (GameDataLoader.loadBarImage == null)GameDataLoader.loadBarImage = GameDataLoader.loadImage("load");
                musicPlaying = true;
                setState(4,8,-1,-1);
                return;
            }
            int totalActiveEnemies = bulletCount;
            int ActivedEnemies = 0;
            for ( int i = 0; i< totalActiveEnemies; i++)
            {
                // A monster counts as done once its bagSlots entry is not -1, or once it is dead.
                // Any other monster still gets a turn.
                if (bagSlots[i]!=-1 || monsters[i].state==5)
                {
                    ActivedEnemies++;
                }
            }
            if (ActivedEnemies != totalActiveEnemies)
            {
                setState(4, 5, 4, -1);
                selectedRow   = findFirstReadyEnemy(bulletCount);
                focusIndex     = pickRandomActiveHero();
                heroClass = rollEvent();
                byte iconType = iconFor(selectedRow);
                if (iconType != -1)
                {
                    GameDataLoader.windowImages[iconType] = loader.loadIndexedImage("effectImage", "e", iconType);
                }
                updateMonsterMove(canMonsterAct(heroClass), heroClass);
                return;
            }

            // every monster has acted: start a new round
            resetBattleSlots();

            // Buff counters tick once per full round, after every monster has acted.
            tickStatusTimers(1);

            if (actors[1].equipSlots[0] != -1)
            {
                if (screen.isHappy())
                {
                    Pet pet = screen;
                    int roll = GameDataLoader.randomInRange( 101, 0 );
                    byte[] petActions = { 2, 3, 4 };
                    byte petAction;
                    // The pet acts only on a roll under 20 while happiness is at least 150, and
                    // each action costs 15. Message 49 appears when that drops happiness below
                    // 150, as 160 to 145.
                    if (roll >= 0 && roll < 20 && pet.happiness >= 150)
                    {
                        pet.happiness -= 15;
                        if (pet.happiness < 150)
                        { showMessage(GameConstants.messageTexts[ 49 ],20,0); }
                        petAction = petActions[ Math.abs(GameDataLoader.nextRandom() ) % petActions.length];
                    }else {
                        petAction = -1;
                    }
                    equippedIdx = petAction;
                    if (petAction != -1)
                    {
                        int eventId = 0;
                        // Pet actions 2, 3 and 4 map to events 6, 8 and 18.
                        switch(equippedIdx)
                        {
                            case 2:
                                eventId = 6;
                                break;
                            case 3:
                                eventId = 8;
                                break;
                            case 4:
                                eventId = 18;
                                break;
                            default:
                                break;
                        }
                        startEvent( 3, eventId );
                    }
                    else
                    {
                        selectedRow = findFirstReadyHero();
                        setState(4, 5, 0, -1);
                    }

                }
                else
                {
                    selectedRow = findFirstReadyHero();
                    setState(4, 5, 0, -1);
                }
            }
            else
            {
                selectedRow = findFirstReadyHero();
                setState(4, 5, 0, -1);
            }

            // inMenu is set after the first full round and is never cleared here.
            if (!inMenu) { inMenu = true; }
        }
        catch (Exception ex)
        {
            new StringBuffer("enemy attack actor").append(ex).toString();
            System.out.println("enemy attack actor" + ex);
        }
    }

    // counts down the actors' timed buffs; a zero argument or a dead actor clears them
    private static final void tickStatusTimers(int advance)
    {
        for (int i=0 ; i<actors.length ; i++)
        {
            // Inactive actors are skipped entirely, so their buffs persist.
            if (actors[i].active3 == true)
            {
                if (actors[i].state!=5 && advance!= 0 )
                {
                    // Each counter counts rounds for the value it guards: bonusStrength for
                    // critRate, bonusDefense for bonusAttack, bonusLuck for bonusMagic. A counter
                    // of 3 clears its value on the third tick. A counter already at 0 leaves its
                    // value alone.
                    if (actors[i].bonusStrength!=0)
                    { actors[i].bonusStrength--; if (actors[i].bonusStrength==0) actors[i].critRate   = 0; }
                    if (actors[i].bonusDefense!=0)
                    { actors[i].bonusDefense--; if (actors[i].bonusDefense==0) actors[i].bonusAttack  = 0; }
                    if (actors[i].bonusLuck!=0)
                    { actors[i].bonusLuck--; if (actors[i].bonusLuck==0) actors[i].bonusMagic = 0; }
                }else{
                    actors[i].bonusStrength= 0;
                    actors[i].critRate  = 0;

                    actors[i].bonusDefense= 0;
                    actors[i].bonusAttack = 0;

                    actors[i].bonusMagic = 0;
                    actors[i].bonusLuck  = 0;
                }
            }
        }
    }

    private static final void runShortcutFight(int actIdx)
    {
        int step = 0;

        try
        {
            // The stored command replays only when buffTimers[0] names this actor. Slots 0 to 3
            // are copied into battleSlots, and slot 4 holds the bag index of the chosen item.
            if (actors[actIdx].buffTimers[0] == actIdx)
            {
                step = 1;
                for (int readShort = 0; readShort < 4; ++readShort)
                {
                    battleSlots[readShort] = actors[actIdx].buffTimers[readShort];
                }
                switch (battleSlots[1])
                {
                    case 0x00:
                        attackMode = 0x00;
                        // A dead target is swapped for the first ready monster before the attack
                        // starts.
                        if (monsters[battleSlots[ 3 ]].state == 5)
                            battleSlots[ 3 ] = findFirstReadyEnemy(bulletCount);

                        int animId = getAnimId();
                        if ( animId != -1 )
                            startEvent(0, animId);
                        else {
                            setState(4, 5, 3, -1);
                            updateActorMove(canAdvance(), resolveTaskKind());
                        }
                        break;
                    case 0x01:
                        // bonusMagic 100 with a one-round counter, cleared at the next round tick.
                        actors[ battleSlots[ 0x00] ].bonusMagic        = 100;
                        actors[ battleSlots[ 0x00] ].bonusLuck         =   1;

                        startEvent(0, 7);
                        break;
                    case 0x02:
                        refreshFlagsA( battleSlots[ 0x00] );
                        // frameData[actor][0][skill*5+1] must be 1 for the skill to run; otherwise
                        // checkEquipRequirement is called instead.
                        if (GameConstants.frameData[ battleSlots[ 0x00] ][ 0x00][
                                    (battleSlots[ 2 ]                )
                                  * 5 + 1] == 0x01)

                        {
                            if (GameConstants.frameData[ battleSlots[ 0x00] ][ 0x00][
                                    (battleSlots[ 2 ]                )
                                    * 5 + 1] == 0x01)
                            {

                                // Skill 1 of a kind 0 actor uses attackMode 1 and keeps its
                                // target. Other skills use mode 0 and retarget away from a dead
                                // monster.
                                if(actors[actIdx].kind == 0 && battleSlots[2] == 1)
                                {
                                    attackMode = 1;
                                }
                                else
                                {
                                    attackMode = 0x00;
                                    if (monsters[battleSlots[ 3 ]].state == 5)
                                        battleSlots[ 3 ] = findFirstReadyEnemy(bulletCount);
                                }
                            }
                            int skillAnimId = getAnimId();

                            if ( skillAnimId != -1 )
                                startEvent(0, skillAnimId);
                        }
                        else
                        {
                            checkEquipRequirement(battleSlots[0x00],battleSlots[0x02]);
                        }
                        break;
                    case 0x03:
                        // step records progress for the log line in the catch.
                        step = 3;
                        dialogId =  inventory[actors[battleSlots[0]].buffTimers[4]];
                        step = 4;

                        // Items 57 to 59 are used up as a battle action; only 58 aims at a
                        // monster.
                        if (dialogId== 57 || dialogId==58 || dialogId==59)
                        {
                            // The bag is a 3-column grid with 2 shorts per slot. Row 1, column 2
                            // is slot 5, with its id at 10 and its amount at 11. An amount
                            // reaching 0 sets the id to -1, which frees the slot.
                            inventory[( cursorRow2*3+cursorCol2)<<1 | 1]    -= 1;
                            if (inventory[( cursorRow2 *3+cursorCol2)<<1 | 1] == 0)
                                inventory[(cursorRow2*3+cursorCol2 )<<1 ] =-1;
                            if (dialogId == 58)
                            {
                                attackMode = 0;
                                if (monsters[ battleSlots[3]].state == 5)
                                    battleSlots[3] = findFirstReadyEnemy(bulletCount);
                            }
                            else attackMode=1;

                            // needShorts holds 17 shorts per item; field 4 gives actionPower.
                            actionPower = GameDataLoader.needShorts[
                                    dialogId * 17
                                                + 4];
                            int itemAnimId = getAnimId();
                            if ( itemAnimId != -1 )
                                startEvent(0, itemAnimId);

                            step = 5;
                        }
                        else
                        {
                            // Any other item spends the actor's turn through event (1, 6) if the
                            // slot holds something. An empty slot shows message 48 and leaves the
                            // turn unmarked.
                            if (inventory[actors[battleSlots[0]].buffTimers[4]] != -1)
                            {
                                actorCooldowns[ battleSlots[0]] =   0;
                                startEvent(1, 6);

                                step = 6;
                            }
                            else
                            {
                                showMessage(GameConstants.messageTexts[ 48 ],15,0);
                            }
                        }
                        break;
                    case 0x04:
                        refreshFlagsB(battleSlots[0]);
                        // Same pattern as skills, using frameData[actor][1]; warnMagicAndAnger
                        // runs when the flag is not 1.
                        if ( GameConstants.frameData[battleSlots[0] ][ 0x01 ][
                                    (  battleSlots[2] )
                                    * 5 + 1 ]
                                == 0x01 )
                        {
                            if (GameConstants.frameData[ battleSlots[ 0 ] ][ 1 ][
                                (  battleSlots[  2 ])
                                * 5 + 1] == 0x01)
                            {
                                if (monsters[  battleSlots[3] ].state == 0x05 )
                                    battleSlots[3] = findFirstReadyEnemy(bulletCount);
                                attackMode = 0x00;
                            }
                            int magicAnimId = getAnimId();
                            if ( magicAnimId != -1 )
                                startEvent(0, magicAnimId);
                        } else
                        {
                            warnMagicAndAnger(battleSlots[ 0 ], battleSlots[ 2 ]);
                        }

                        break;
                    case 0x06:
                        setState(4, 5, 1, 6);
                        updateActorMove(canAdvance(), resolveTaskKind());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            new StringBuffer("shortcutFight: ").append(step).append(" ").append(ex).toString();
            System.out.println(
                    new StringBuffer( "shortcutFight: ").append(step).append(" ").append(ex).toString());
        }
    }

    private static final void runPetThinking(int petState)
    {
        int[] weights = new int[3];
        int idx = 0;
        int j=0;

        // -1 marks an actor that is not eligible.
        weights[0] = weights[1] = weights[2] = -1;

        try
        {
            switch (petState)
            {
                case 2:
                {
                    // heal the living actor with the lowest HP percentage
                    for (int i = 0; i < 3; i++)
                    if (actors[i].state != 5
                            && actors[i].active3
                            && (actors[i].visible == true))
                    {
                        weights[i] = actors[i].busy * 100 / actors[i].getHpCap();
                    }
                    // Packs {percent, index} pairs and bubble-sorts them by percent, so
                    // sortedArray[1] is the actor with the lowest HP share. Ties keep the lower
                    // index. Example: 50 of 200 and 90 of 120 give 25 and 75, so actor 0 gains 60
                    // HP.
                    int[] sortedVals = weights;
                    int n = 0;
                    int sortedIdx   = 0;
                    for (int x=0; x<sortedVals.length; x++)
                        if (sortedVals[x]!=-1){sortedIdx++;}
                    int []
                     sortedArray = new int[sortedIdx << 1];
                        for (int x=0; x<sortedVals.length; x++)
                    {
                        if (sortedVals[x]!=-1)
                        {
                            sortedArray[n]   = sortedVals[x];
                            sortedArray[n+1] = x;
                            n+=2;
                        }
                    }
                    while( --sortedIdx != 0 )
                        for (int x = 0; x < sortedIdx; x++)
                            if (sortedArray[x << 1] > sortedArray[x + 1 << 1])
                            {
                                n = sortedArray[x << 1];
                                sortedArray[x << 1] = sortedArray[x + 1 <<1];
                                sortedArray[x + 1 << 1] = n;
                                n = sortedArray[ (x << 1) + 1];
                                sortedArray[ (x << 1) + 1]
                                    = sortedArray[ (x + 1 << 1) + 1];
                                sortedArray[ (x + 1 << 1) + 1] = n;
                            }
                    idx    = sortedArray[1];
                    actors[ idx].busy  += 30 * actors[idx].getHpCap()/100;
                    if (actors[ idx].busy  > actors[idx].getHpCap())
                        actors[ idx].busy   = actors[idx].getHpCap();
                    setState(4, 5, 7, -1);
                    // coinCount records the actor the pet helped.
                    coinCount=idx;
                    screen.setState(2);
                    return;
                }
                case 3:
                case 4:
                    // Picks a random living active actor, without checking visible. With none,
                    // nothing changes.
                    for (int i=0 ; i<3 ; i++)
                    {
                        if (actors[i].state!=5 && actors[i].active3)
                        {
                            weights[j++] = i;
                        }
                    }
                    if (j==0)break;
                    coinCount=( idx = weights[GameDataLoader.randomInRange(j, 0)]);
                    setState(4, 5, 7, -1);

                    if (petState == 3)
                    {
                        // The value lasts 3 rounds and is ticked down by tickStatusTimers.
                        actors[idx].bonusAttack = 15;
                        actors[idx].bonusDefense = 3;
                    }else {
                        actors[idx].critRate = 15;
                        actors[idx].bonusStrength = 3;
                    }
                    screen.setState(2);
                    break;
                default:
                    break;
            }
        }catch (Exception ex) {
            new StringBuffer("petThinking").append(ex).toString();
            System.out.println("petThinking: "+ex);
        }
    }

    /**
     * Clears the per-round turn markers. Monster entries are cleared only up to bulletCount.
     */
    private static void resetBattleSlots()
    {
        for (int i=0; i<actors.length; ++i)
        {
            actorCooldowns[i] = -1;
            actorTimers[i] = -1;
        }
        for        (int j=0; j<bulletCount; ++j) {     bagSlots[j]    = buffSlots[j] = -1;     }
    }


}
