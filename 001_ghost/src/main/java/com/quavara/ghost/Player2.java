/*
 * Holds one party member's stats, equipment and animation state, and moves and draws it. `init`
 * must run after `type`, `direction` and `state` are set, because it reads the animation tables
 * through them and fills the equipment from `equipTable` by type. Each tick, `onKey` turns key
 * codes into walking, guarded by `canMove`'s foot-box collision test. `update` then steps the
 * animation, either along a scripted path when `GameCanvas.busy` or through the state machine
 * whose action frames call `GameCanvas.executeBattleTurn`. The stat getters combine a 14-entry
 * per-type base row, a 6-entry per-level growth row and 17-entry item records, and the paint
 * methods draw the bars from those stats.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends Effect {

    /**
     * Drawing offset taken per frame from `actorExtras` during action states 4 to 16; `paint` adds
     * `bonusX` to both sprites and `bonusY` only to the body.
     */
    int bonusX;
    int bonusY;
    int timer2;
    /**
     * Capped at 30 by `gainExp`; the stat getters use `level - 1` as the growth multiplier, so
     * level 1 yields the base values only.
     */
    int level;
    int exp;
    /**
     * Set from `init`'s `HP2` argument and then, on each level-up, to the threshold just passed;
     * `getExpToNext` builds the next threshold from it.
     */
    int expBase;
    /**
     * Percentage from 0 to 100; `paintPowerBar` scales it to a 42-pixel bar and blinks it when it
     * equals 100.
     */
    int gaugeValue;
    /**
     * Counts 0 to 3 while the gauge is full, so the blink repeats every four paints.
     */
    private int blinkCount;
    /**
     * `bonusAttack` and `bonusMagic` are summed and applied as a percentage bonus to both defense
     * and magic defense.
     */
    byte bonusAttack = 0;
    byte bonusDefense = 0;
    /**
     * Percentage added to both attack and magic attack before equipment is counted.
     */
    byte critRate = 0;
    byte bonusStrength = 0;
    byte bonusMagic = 0;
    boolean active3;
    byte bonusLuck = 0;
    boolean visible;
    private byte[] skillSlots = new byte[10];
    /**
     * Index into `colorTable`, read from `skillFrames` alongside `timer`; each entry there spans
     * four values, with width at +2 and height at +3.
     */
    private byte drawFrame;

    //装备; equipment
    byte[] equipSlots = new byte[4];   //装备位置; equipIndex
    /**
     * Slot value -1 means empty. Slot 0 feeds the HP and MP caps, slots 2 and 4 feed attack and
     * magic attack, slot 2 also feeds crit, and slots 1, 3, 5, 6 and 7 feed both defenses.
     */
    byte[] equipment = new byte[8];   //装备; equipStats

    //设置角色的基本装备，默认武器衣服;赋予初始装备
    private static final byte[] equipTable = {-1, -1, 4, 14, -1, -1, -1, -1, -1, -1, 3, 13, -1, -1, -1, -1, -1, -1, 71, -1, -1, -1, -1, -1};
    byte scriptIndex; //Script row in hitBoxes, -1 = none
    int[] tmpValues = new int[3];
    int[] buffTimers = {-1, -1, -1, -1, -1, -1};
    /**
     * Indexed by `type`, so it covers types 0 to 2.
     */
    public static final short[] barXs = {33, 104, 175}; //Gauge x position per actor type

    //角色初始化;actorInit
    public final void init(int level, int HP, int HP2, int XP, int XP2, int attack, int defin, int MAttack, int MDefin, boolean state) {
        // Of the arguments, only `level` and `HP2` are stored; experience restarts at 0 and the
        // gauge starts full.
        this.level = level;
        this.exp = 0;
        this.expBase = HP2;
        this.gaugeValue = 100;
        this.timer2 = 5000;
        this.active3 = true;

        for (int i = 0; i < 10; i++) {
            this.skillSlots[i] = -1;
        }


        // Rows of `actorSubs` come four per type, one per direction (`type * 4 + direction`); this
        // picks the first frame of the current state.
        this.timer = GameDataLoader.actorSubs[(this.type << 2) + this.direction][this.state][0];
        for (int i = 0; i < this.equipment.length; i++) {
            // `type << 3` is `type * 8`, the start of this type's eight starting items.
            this.equipment[i] = equipTable[i + (this.type << 3)];
        }
        for (int i = 0; i < this.equipSlots.length; i++) {
            this.equipSlots[i] = -1;
        }

        this.blinkCount = 0;
        this.visible = true;
    }

    //行为更新;actorControlUpdate(int)
    public final void onKey(int keyState) {
        // Key codes map as 2/19 up, 4/21 left, 6/22 right and 8/20 down.
        switch (this.state) {
            //等待
            case 0:
                // While idle, any direction key turns the actor and switches it to walking. The
                // actual step happens on the next call, when `state` is 1.
                setDirection(keyState);
                //按键状态
                switch (keyState) {
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        //设置移动模式
                        this.state = 1;
            }
            break;

        //行走
        case 1:
            setDirection(keyState);
            // `startFrame` serves as the step size in pixels.
            int speed = this.startFrame;
            switch (keyState) {
                //上
                case 2:
                case 19:
                    // A step happens only if the foot box is free and the frame-adjusted position
                    // stays inside the map; otherwise the actor stays put but keeps walking.
                    if (canMove(0, -speed)
                            && this.getY() - speed
                            > 0) {
                        move(0, -speed);
                    }
                    break;
                //左
                case 4:
                case 21:
                    if (canMove(-speed, 0)
                            && this.getX() - speed
                            > 0) {
                        move(-speed, 0);
                    }
                    break;
                //右
                case 6:
                case 22:
                    if (canMove(speed, 0)
                            && this.getX() + speed
                            < GameCanvas.mapWidth2 - this.width) {
                        move(speed, 0);
                    }
                    break;
                //下
                case 8:
                case 20:
                    if (canMove(0, speed)
                            && this.getY() + speed
                            < GameCanvas.mapHeight - this.height) {
                        move(0, speed);
                    }
                    break;
                // Any non-direction key drops back to idle.
                default:
                    this.state = 0;
            }
            break;
    }
    }

        public final int getX() {
            // Adds the current frame's x offset from `actorFrames`, so the result follows the
            // animation rather than the raw `posX`.
            return this.posX + GameDataLoader.actorFrames[this.type][this.timer][2];
        }

        public final int getY() {
            return this.posY + GameDataLoader.actorFrames[this.type][this.timer][3];
        }

        public final int getWidth() {
            // Column 1 of the frame selects a pose; `actorPoses` stores four values per pose, with
            // width at +2. For example, pose 3 reads index 14.
            return GameDataLoader.actorPoses[this.type][(GameDataLoader.actorFrames[this.type][this.timer][1] << 2)
                    + 2];
        }

        public final int getHeight() {
            return GameDataLoader.actorPoses[this.type][(GameDataLoader.actorFrames[this.type][this.timer][1] << 2)
                    + 3];
        }

    //更改方向
    private final void setDirection(int keyState)
    {
        // Directions are 0 up, 1 down, 2 left and 3 right; any other key leaves `direction`
        // unchanged.
        switch(keyState)
        {
            case 2:
            case 19:
                direction = 0;
                break;

            case 4:
            case 21:
                direction = 2;
                break;

            case 6:
            case 22:
                direction = 3;
                break;

            case 8:
            case 20:
                direction = 1;
                break;
        }
    }

        /**
         * Scripted step with no collision test. When a full step would cross the map edge, it
         * moves only the remaining distance, then clamps `posX`/`posY` so the raw position never
         * leaves the map.
         */
        private void moveByDirection()
        {
            switch(direction)
            {
                case 0:
                if(this.posY - startFrame > 0)
                {
                    move(0, -startFrame);
                }
                else
                {
                    move(0, -this.posY);
                }
                if(this.posY < 0)
                    this.posY = 0;
                break;
                case 1:
                if(this.posY + startFrame < GameCanvas.mapHeight - this.height)
                {
                    move(0, startFrame);
                }
                else
                {
                    // Moving down stops one pixel short of `mapHeight - height`.
                    move(0, (GameCanvas.mapHeight - (this.posY + this.height)) - 1);
                }
                if(this.posY > GameCanvas.mapHeight - this.height)
                    this.posY = GameCanvas.mapHeight - this.height;
                break;
                case 2:
                if(this.posX - startFrame > 0)
                {
                    move(-startFrame, 0);
                }
                else
                {
                    move(-this.posX, 0);
                }
                if(this.posX < 0)
                    this.posX = 0;
                break;
                case 3:
                if(this.posX + startFrame < GameCanvas.mapWidth2 - this.width)
                    move(startFrame, 0);
                else
                    move((GameCanvas.mapWidth2 - (this.posX + this.width)) - 1, 0);
                if(this.posX > GameCanvas.mapWidth2 - this.width)
                {
                    this.posX = GameCanvas.mapWidth2 - this.width;
                    return;
                }
                break;
            }

        }



    //更新帧 & 动画状态机
    public final void update()
    {
    // `damageScale` counts down once per tick and clears `active2` when it reaches zero.
    if(damageScale != 0)
    {
        damageScale--;
        if(damageScale <= 0)
        active2 = false;
    }

        if(GameCanvas.busy)
        {
            //Scripted movement: step through the actor's (direction, state) pairs
            try
            {
                // Scripted actors advance only when `scriptIndex` is set; others freeze while
                // `GameCanvas.busy`.
                if(this.scriptIndex > -1)
                {
                    // The script advances only after the current animation row has run out.
                    if(this.frameCounter >= GameDataLoader.actorSubs[(this.type << 2) + this.direction][this.state].length)
                    {
                        // Each `hitBoxes` script row holds (direction, state) pairs, and
                        // `saveData[type]` is the current pair. For example, a six-entry row has
                        // three pairs, so the index goes 0, 1, 2 and then the script ends.
                        if(GameCanvas.saveData[this.type] < (GameDataLoader.hitBoxes[GameCanvas.dirtyFlag][this.type][this.scriptIndex].length >> 1) - 1)
                        {
                            GameCanvas.saveData[this.type]++;
                            // The state is set before the direction, and `updateFrame(0)` runs
                            // after both, because the frame tables are indexed by both.
                            setState(GameDataLoader.hitBoxes[GameCanvas.dirtyFlag][this.type][this.scriptIndex][(GameCanvas.saveData[this.type] << 1) + 1]);
                            this.direction = GameDataLoader.hitBoxes[GameCanvas.dirtyFlag][this.type][this.scriptIndex][GameCanvas.saveData[this.type] << 1];
                            updateFrame(0);
                            switch(this.state)
                            {
                                case 1:
                                    moveByDirection();
                                    break;
                            }
                        }
                        else
                        {
                            // At the end of the script the actor idles. Setting the counter to -1
                            // makes the increment below restart it at 0.
                            setState(0);
                            updateFrame(0);
                            this.frameCounter = -1;
                        }
                    }
                    else
                    {
                        switch(this.state)
                        {
                            case 1:
                                moveByDirection();
                                break;
                        }
                        updateFrame(this.frameCounter);
                    }
                    this.frameCounter++;
                }
            }
            catch(Exception e)
            {
                System.out.println("actorAutoUpdate() : "+e);
            }
        }
        else
        {
            try
            {
                if(this.frameCounter >= GameDataLoader.actorSubs[(this.type << 2) + this.direction][this.state].length)
                {
                    // When `GameCanvas.mode` is 5, every finished animation except state 5
                    // switches to state 3.
                    if(GameCanvas.mode == 5)
                    {
                        if(this.state != 5)
                        {
                            setState(3);
                            updateFrame(0);
                            this.frameCounter = -1;
                        }
                        else
                        {
                            // Decrementing here cancels the increment below, so state 5 stays past
                            // its last frame and keeps showing it.
                            this.frameCounter--;
                        }
                    }
                    else
                    {
                        // States 1 and 2 loop from their first frame; any other finished state
                        // returns to idle.
                        if(this.state == 1)
                            updateFrame(0);
                        else
                            if(this.state == 2)
                            {
                                updateFrame(0);
                            }
                            else
                            {
                                setState(0);
                                updateFrame(0);
                            }
                        this.frameCounter = -1;
                    }
                } else
                {
                    switch(this.state)
                    {
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            // States 7 to 14 and 16 look up `actorAnims` at `state - 7`. A frame
                            // marked 1 advances `GameCanvas.mode2` and runs one battle turn, so
                            // the hit lands on that frame.
                            if(this.state != 6 && this.state != 4 && this.state != 5 && this.state != 15)
                            {
                                if(GameDataLoader.actorAnims[this.type][this.state - 7][this.frameCounter] == 1)
                                {
                                    GameCanvas.mode2++;
                                    GameCanvas.executeBattleTurn();
                                }
                            }
                            // `actorExtras` is indexed at `state - 3` and holds one (x, y) pair
                            // per frame; a row of length 1 or less means no offset.
                            if(GameDataLoader.actorExtras[this.type][this.state - 3].length > 1)
                            {
                                this.bonusX = GameDataLoader.actorExtras[this.type][this.state - 3][this.frameCounter << 1];
                                this.bonusY = GameDataLoader.actorExtras[this.type][this.state - 3][(this.frameCounter << 1) + 1];
                            }
                            else
                            {
                                this.bonusY = 0;
                                this.bonusX = 0;
                            }
                            // Reached on the last frame of an action.
                            if(this.frameCounter >= GameDataLoader.actorSubs[(this.type << 2) + this.direction][this.state].length - 1)
                            {
                                if(this.state != 4 && this.state != 5 && this.state != 15)
                                {
                                    // Every action except 4, 5 and 15 snaps the actor back to its
                                    // home position in `boundsTable`, which holds two values per
                                    // type.
                                    this.posX = GameCanvas.boundsTable[this.type << 1];
                                    this.posY = GameCanvas.boundsTable[(this.type << 1) + 1];
                                }
                                if(this.state != 5)
                                {
                                    this.bonusY = 0;
                                    this.bonusX = 0;
                                }
                                // State 6 sets dialog state 2, and states 4, 5 and 15 set 1; other
                                // actions leave it unchanged.
                                if(this.state == 6)
                                    GameCanvas.dialogState = 2;
                                else
                                    if(this.state == 4 || this.state == 5 || this.state == 15)
                                        GameCanvas.dialogState = 1;
                                // Runs at the end of every action in states 4 to 16.
                                GameCanvas.setState(4, 5, 8, -1);
                            }
                            break;

                    }

                    updateFrame(this.frameCounter);
                }
                this.frameCounter++;
            }
            catch(Exception e)
            {
                System.out.println("actor.action_update: " + e + " " + this.type + " " + this.state + " " + this.direction + " " + this.frameCounter);
            }
        }

        // `spawn` sets this to 30, so a floating damage number lasts 15 ticks and rises 2 pixels
        // per tick in `paint`.
        if(this.damageBase > 0)
            this.damageBase -= 2;
    }


    //更新帧
    private final void updateFrame(int i) {
        try {
            // `timer` and `drawFrame` come from parallel tables with the same indexes. An index
            // outside the tables is caught and logged instead of aborting the tick.
            this.timer = GameDataLoader.actorSubs[(this.type << 2) + this.direction][this.state][i];
            this.drawFrame = GameDataLoader.skillFrames[(this.type << 2) + this.direction][this.state][i];
        } catch (Exception e) {
            System.out.println("frameUpdate next: " + i + " " + this.state + " " + e);
        }
    }

    public final int getAttack() {
        // Base value at column 2 of the type's 14-value row, plus 2 per level and twice the
        // strength. For example, base 10, level 3 and strength 5 give 26; with `critRate` 10 that
        // becomes 28, since 10*26/100 is 2.
        int pup = GameDataLoader.needShortsF[this.type * 14 + 2] + (this.level << 1) + (getStrength() << 1);
        int att = pup + this.critRate * pup / 100;
        if (this.equipment[2] != -1) {
            // Item records are 17 values long, and column 4 holds the attack bonus.
            att += GameDataLoader.needShorts[this.equipment[2] * 17 + 4];
        }
        if (this.equipment[4] != -1) {
            att += GameDataLoader.needShorts[this.equipment[4] * 17 + 4];
        }
        return att;
    }

    public final int getDefense() {
        // Adds `getMaxHp()` to column 3 and the level. The percentage uses integer division, so
        // bonuses too small to reach a whole point vanish.
        int pdf = GameDataLoader.needShortsF[this.type * 14 + 3] + this.level + getMaxHp();
        int defin = pdf + (this.bonusAttack + this.bonusMagic) * pdf / 100;
        for (int i = 1; i < 8; i++) {
            // Slots 2 and 4 are skipped because they count toward attack, not defense.
            if (i != 2 && i != 4 && this.equipment[i] != -1) {
                defin += GameDataLoader.needShorts[this.equipment[i] * 17 + 6];
            }
        }
        return defin;
    }

    public final int getMagicAttack() {
        // Same shape as `getAttack`, but it uses column 4, agility and item column 5.
        int pup = GameDataLoader.needShortsF[this.type * 14 + 4] + (this.level << 1) + (getAgility() << 1);
        int att = pup + this.critRate * pup / 100;
        if (this.equipment[2] != -1) {
            att += GameDataLoader.needShorts[this.equipment[2] * 17 + 5];
        }
        if (this.equipment[4] != -1) {
            att += GameDataLoader.needShorts[this.equipment[4] * 17 + 5];
        }
        return att;
    }

    public final int getMagicDefense() {
        // Same shape as `getDefense`, but it uses column 5, agility and item column 7.
        int mdef = GameDataLoader.needShortsF[this.type * 14 + 5] + this.level + getAgility();
        int defin = mdef + (this.bonusAttack + this.bonusMagic) * mdef / 100;
        for (int i = 1; i < 8; i++) {
            if (i != 2 && i != 4 && this.equipment[i] != -1) {
                defin += GameDataLoader.needShorts[this.equipment[i] * 17 + 7];
            }
        }
        return defin;
    }

    public final int getMaxHp() {
        // Growth rows in `needByteBlobA` have six values per type: strength, agility, vitality,
        // `getMaxHp`'s value, HP cap and MP cap, in that order.
        return GameDataLoader.needShortsF[this.type * 14 + 11] + GameDataLoader.needByteBlobA[this.type * 6 + 3] * (this.level - 1);
    }

    public final int getStrength() {
        return GameDataLoader.needShortsF[this.type * 14 + 8] + GameDataLoader.needByteBlobA[this.type * 6] * (this.level - 1);
    }

    public final int getAgility() {
        return GameDataLoader.needShortsF[this.type * 14 + 9] + GameDataLoader.needByteBlobA[this.type * 6 + 1] * (this.level - 1);
    }

    public final int getVitality() {
        return GameDataLoader.needShortsF[this.type * 14 + 10] + GameDataLoader.needByteBlobA[this.type * 6 + 2] * (this.level - 1);
    }

    public final int getEvasion() {
        // Integer division, so each full 6 points of vitality add 1.
        return GameDataLoader.needShortsF[this.type * 14 + 7] + getVitality() / 6;
    }

    public final int getCritChance() {
        // Each full 15 points of vitality add 1; only slot 2's item contributes, at column 8.
        int pos = GameDataLoader.needShortsF[this.type * 14 + 6] + getVitality() / 15;
        if (this.equipment[2] != -1) {
            pos += GameDataLoader.needShorts[this.equipment[2] * 17 + 8];
        }
        return pos;
    }

    public final int getHpCap() {
        // Adds `getMaxHp()` times the type's first `needByteBlobB` multiplier (two per type). Slot
        // 0's item adds column 14.
        int hp = GameDataLoader.needShortsF[this.type * 14] + GameDataLoader.needByteBlobA[this.type * 6 + 4] * (this.level - 1) + getMaxHp() * GameDataLoader.needByteBlobB[this.type << 1];
        if (this.equipment[0] != -1) {
            hp += GameDataLoader.needShorts[this.equipment[0] * 17 + 14];
        }
        return hp;
    }

    public final int getMpCap() {
        // Agility is multiplied by the type's second `needByteBlobB` value, and slot 0 adds item
        // column 15.
        int mp = GameDataLoader.needShortsF[this.type * 14 + 1] + GameDataLoader.needByteBlobA[this.type * 6 + 5] * (this.level - 1) + getAgility() * GameDataLoader.needByteBlobB[(this.type << 1) + 1];
        if (this.equipment[0] != -1) {
            mp += GameDataLoader.needShorts[this.equipment[0] * 17 + 15];
        }
        return mp;
    }

    public final int getExpToNext() {
        if (this.level == 1) {
            return 480;
        }
        // For example, at level 2 with `expBase` 480 the threshold is 960, and each later level
        // adds another 100 on top of the growing `expBase`.
        return 480 + this.expBase + (this.level - 2) * 100;
    }

    public final void gainExp(int xp) {
        this.exp += xp;
        // At most one level is gained per call, so a large gain can leave `exp` above the new
        // threshold until the next call.
        if (this.exp >= getExpToNext()) {
            if (this.level < 30) {
                // Order matters: the carry-over and the new `expBase` both use the old level's
                // threshold, read before `level` is incremented. For example, level 1 with 400 exp
                // gaining 200 leaves 120 exp and `expBase` 480 at level 2.
                this.exp -= getExpToNext();
                this.expBase = getExpToNext();
                this.level++;
                // `endFrame` and `loopCount` hold current HP and MP; leveling up refills both to
                // the new caps.
                this.endFrame = getHpCap();
                this.loopCount = getMpCap();
            } else {
                // At level 30, experience is pinned at the threshold, which keeps the exp bar
                // full.
                this.exp = getExpToNext();
            }
        }
    }

    public final byte claimChapterReward() {
        // `frameData[type][0]` holds five-byte records, with the claimed flag at offset 0 and the
        // required level at offset 3.
        for (byte i = 0; i < GameConstants.frameData[this.type][0].length / 5; i++) {
            if (this.level >= GameConstants.frameData[this.type][0][i * 5 + 3] && GameConstants.frameData[this.type][0][i * 5] == 0) {
                // Marks only the first eligible record and returns its index; later records wait
                // for later calls, and -1 means nothing is claimable.
                GameConstants.frameData[this.type][0][i * 5] = 1;
                return i;
            }
        }
        return -1;
    }

    public final void paintGauge(Graphics g, int direction, int hp, int hpx, int hpy, int color, int reserved, Image img) {
        // The `direction` argument acts as the full bar width, so the drawn width is current HP
        // scaled to it. For example, 50 of 200 HP on a 60-pixel bar draws 15 pixels.
        GameDataLoader.drawClippedImage(g, hp, hpx, hpy, color, this.endFrame * direction / getHpCap(), 8, img);
    }

    //画mp
    public final void drawMpBar(Graphics g, int direction, int mp, int x, int y, int color, int reserved, Image img) {
        // Same scaling as the HP gauge, using current MP from `loopCount`.
        GameDataLoader.drawClippedImage(g, mp, x, y, color, this.loopCount * direction / getMpCap(), 8, img);
    }

    //Gauge bar; blinks while gaugeValue is full
    public final void paintPowerBar(Graphics g) {
        // For example, a `gaugeValue` of 50 fills 21 of 42 pixels.
        int fill = this.gaugeValue * 42 / 100;
        GameDataLoader.drawClippedImage(g, barXs[this.type], 311, 0, 101, fill, 8, GameDataLoader.menuImages[2]);
        if (this.gaugeValue == 100) {
            if (this.blinkCount < 3) {
                // Blink counts 0 to 2 pick overlay frames 41 pixels apart; count 2 also draws the
                // outer frame. Count 3 draws nothing and resets, giving a four-call cycle.
                GameDataLoader.drawClippedImage(g, barXs[this.type] + 1, 312, 45 + this.blinkCount * 41, 73, 40, 6, GameDataLoader.menuImages[2]);
                if (this.blinkCount / 2 == 1) {
                    GameDataLoader.drawClippedImage(g, barXs[this.type] - 1, 310, 0, 72, 44, 10, GameDataLoader.menuImages[2]);
                }
                this.blinkCount++;
                return;
            }
            this.blinkCount = 0;
        }
    }

    //画exp
    public final void paintExpBar(Graphics g) {
        // Scales experience to a 90-pixel bar, clamped to 90 if `exp` overshoots.
        int a = this.exp * 90 / getExpToNext();
        if (this.exp > getExpToNext()) {
            a = 90;
        }
        GameDataLoader.drawClippedImage(g, 27, 177, 18, 18, a, 8, GameDataLoader.rightMenuImage);
    }

    //碰撞检测
    private final boolean canMove(int x, int y) {
        try {
            // The current foot box and the one shifted by the proposed step are both passed to the
            // `GameCanvas` checks.
            int[] actorBd = getBounds(0, 0);
            int[] n = getBounds(x, y);

            // The move is allowed only when findDoor returns false and the other three
            // checks return true. Any exception blocks the move.
            if (GameCanvas.findDoor(n) || !GameCanvas.canMoveTo(actorBd, x, y) || !GameCanvas.matchesTile(n) || !GameCanvas.matchesPowerUp(n)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            System.out.println("collideCheck: " + e);
            return false;
        }

    }

    public final int[] getBounds(int dx, int dy) {
        int[] ret = new int[4];
        // The foot box is `width - 4` wide and 14 high, centred in a 22-pixel span at the bottom
        // of a 40-pixel-tall sprite. For example, width 20 gives an x offset of 3 and a y offset
        // of 26.
        ret[0] = posX + dx + (22 - (width - 4) >> 1);
        ret[1] = (posY + dy + 40) - 14;
        ret[2] = width - 4;
        ret[3] = 14;
        return ret;
    }

    //传教方伤害效果
    public final void spawn(int hurt, boolean critical, boolean missed) {
        this.damage = hurt;
        this.damageBase = 30;
        this.critical = critical;
        // `hitCount` and `offsetX` store the floating number's start position, taken from the
        // frame-adjusted coordinates.
        this.hitCount = getX();
        this.offsetX = getY() - 10;
        this.missed = missed;
    }

    //角色绘制;actorPaint
    public final void paint(Graphics g) {
        int x = 0;
        int y = 0;
        // `h` records how far drawing got, so the exception log shows which step failed.
        int h = 0;

        try {
            // Centres the `colorTable` frame horizontally under the actor, shifted by `bonusX`.
            x = this.getX() + (getWidth() - GameDataLoader.colorTable[(this.drawFrame << 2) + 2] >> 1) + this.bonusX;
            h = 1;
            // In state 5 the frame's bottom sits on the sprite base (`posY + 40`); otherwise the
            // frame is centred there and raised 2 pixels.
            if (this.state == 5)
                y = this.posY + 40 - GameDataLoader.colorTable[(this.drawFrame << 2) + 3];
            else
                y = this.posY + 40 - (GameDataLoader.colorTable[(this.drawFrame << 2) + 3] >> 1) - 2;
            h = 2;
            GameDataLoader.drawByteFrame(g, this.drawFrame, x, y, GameDataLoader.colorTable, GameDataLoader.pshImage);
            h = 3;
            // The body is drawn after the `colorTable` frame, so it appears on top of it.
            GameDataLoader.drawActor(g, this.type, this.timer, this.posX + this.bonusX, this.posY + this.bonusY);

            if (this.damageBase > 0) //Draw floating damage number
                drawDamage(g, hitCount, offsetX + damageBase - 30);
            
            h = 4;
            // The weapon is drawn only when `GameCanvas.mode` is 5, slot 2 holds an item, and the
            // state is not 16.
            if ((GameCanvas.mode == 5) && this.equipment[2] != -1 && this.state != 16) {
                GameDataLoader.drawWeapon(g, this.type, this.state, this.timer, this.posX, this.posY);
            }
        } catch (Exception e) {
            GameDataLoader.logException(e); //1.建立异常记录
            System.out.println(("a_paint type: " + this.type + " " + h) + e);
        }
		}
}
