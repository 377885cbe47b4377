/*
 * The controllable character. handleKey turns key codes into a facing and single-step moves
 * checked by canMoveTo. update advances the animation each tick. The get methods derive combat
 * stats from GameLoader's base, growth and scale tables plus equipped items. update has two modes:
 * while GameCanvas.paused2 is set it plays a scripted chain from GameLoader.actionChains;
 * otherwise it plays the current action, and on combat actions it triggers GameCanvas turn
 * handling and the following game state. Each method first compares a static integrityKey with an
 * entry of CheckTable.table and on a mismatch does nothing or returns 0, false or null.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

/**
 * 玩家角色数据与逻辑 — 移动、战斗属性、动画、装备等
 */
public final class Player extends Combatant {

    // ====== 角色等级与经验 ======
    byte level;           // 等级
    /**
     * Counted from zero within the current level. gainExp subtracts the threshold when the level
     * rises.
     */
    short exp;            // 当前经验
    /**
     * The base that getExpToNext adds 480 + (level - 2) * 100 to; gainExp sets it to the threshold
     * just passed.
     */
    short expLevelStart;  // 当前等级起始经验

    // ====== 角色状态相关百分比 ======
    byte hpPercent;                // 怒气值百分比
    /**
     * bonusAttackPercent and bonusConstitutionPercent are summed and applied as one percentage to
     * both getDefense and getMagicDefense.
     */
    byte bonusAttackPercent = 0;   // 防御类属性加成百分比
    byte bonusDefensePercent = 0;
    /**
     * Scales both getAttack and getMagicAttack by this percentage.
     */
    byte critPercent = 0;          // 攻击类属性加成百分比
    byte bonusStrengthPercent = 0;
    byte bonusConstitutionPercent = 0; // 防御类属性加成百分比
    byte bonusIntellectPercent = 0;

    // ====== 战斗动画 ======
    short offsetX;        // 动画 X 偏移
    /**
     * paint applies offsetX to both the pose and the actor frame, and offsetY only to the actor
     * frame. update fills both from GameLoader.actorExtra during combat actions.
     */
    short offsetY;        // 动画 Y 偏移

    // ====== 状态 ======
    short manaPercent;
    boolean active2;

    /**
     * update's scripted branch runs only while this is above -1; it selects the chain in
     * GameLoader.actionChains.
     */
    byte skillSlot;       // 自动动作序列索引 (-1=无)

    boolean visible;

    /**
     * reset fills all ten entries with -1.
     */
    private byte[] skillCooldowns = new byte[10];

    // ====== 动画帧控制 ======
    private byte imageIndex;   // 当前显示的图像帧索引

    // ====== 技能与装备 ======
    byte selectedSkill;
    /** 装备栏，-1 表示空 */
    byte[] equipment = new byte[8];
    /**
     * Eight entries per type, read at slot + type * 8; reset copies them into equipment, so types
     * 0 to 2 are covered.
     */
    private static final byte[] defaultFrames = new byte[]{
            -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, 71, -1, -1, -1, -1, -1
    };

    short[] skillTimers = new short[3];
    byte[] pendingSlots = new byte[]{-1, -1, -1, -1, -1, -1};
    /**
     * Compared with CheckTable.table[14] by the guards; the key is public and can be changed.
     */
    public static int integrityKey14 = 23643;

    // ======================== 角色重置 ========================

    /** 重置角色状态 */
    public final void reset(byte level, short hp, short expBase, byte frame, short mp, boolean active2) {
        // frameIndex is taken from the first frame of the current action. The actorAnim row is
        // type * 4 + subtype, one row per facing set by setFacing.
        if (integrityKey15 != CheckTable.table[15]) return;
        this.level = level;
        this.exp = 0;
        expLevelStart = expBase;
        hpPercent = 0;
        manaPercent = 100;
        this.active2 = true;
        for (int i = 0; i < 10; ++i) skillCooldowns[i] = -1;
        frameIndex = GameLoader.actorAnim[(this.type << 2) + this.subtype][this.actionId][0];
        // A type above 2 would read past defaultFrames and throw here.
        for (int slot = 0; slot < equipment.length; ++slot) {
            equipment[slot] = defaultFrames[slot + (this.type << 3)];
        }
        selectedSkill = -1;
        visible = true;
    }
    public static int integrityKey15 = 14201;

    // ======================== 按键处理 ========================

    /** 处理按键输入 */
    public final void handleKey(int keyCode) {
        // In idle, a direction key only sets the facing and switches to moving. The step itself
        // happens on the next call, in action 1. Keys 2/19, 8/20, 4/21 and 6/22 are up, down, left
        // and right. Actions other than 0 and 1 ignore keys.
        if (integrityKey15 != CheckTable.table[15]) return;
        switch (actionId) {
            case 0: // 待机状态
                setFacing(keyCode);
                switch (keyCode) {
                    case 2: case 4: case 6: case 8:
                    case 19: case 20: case 21: case 22:
                        actionId = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 1: // 移动状态
                setFacing(keyCode);
                switch (keyCode) {
                    case 4: case 21:
                        // A step needs canMoveTo and must keep the drawn edge on screen. With
                        // moveStep 4 and getScreenX() 3, 3 - 4 = -1 is not above 0, so the player
                        // stays put.
                        if (canMoveTo(-moveStep, 0) && getScreenX() - moveStep > 0) translate(-moveStep, 0);
                        break;
                    case 8: case 20:
                        // Down and right are bounded by GameCanvas.cameraY - drawY and cameraX -
                        // drawX, compared with the drawn position after the step.
                        if (canMoveTo(0, moveStep) && getScreenY() + moveStep < GameCanvas.cameraY - drawY) translate(0, moveStep);
                        break;
                    case 2: case 19:
                        if (canMoveTo(0, -moveStep) && getScreenY() - moveStep > 0) translate(0, -moveStep);
                        break;
                    case 6: case 22:
                        if (canMoveTo(moveStep, 0) && getScreenX() + moveStep < GameCanvas.cameraX - drawX) translate(moveStep, 0);
                        break;
                    default:
                        // Any non-direction key while moving returns to idle without stepping.
                        actionId = 0;
                }
                break;
        }
    }
    public static int integrityKey16 = 14368;

    // ======================== 坐标更新 ========================

    /** 获取绘制 X 坐标 */
    public final int getScreenX() {
        if (integrityKey16 != CheckTable.table[16]) return 0;
        // Adds the current frame's x offset (actorFrames entry 2) to centerX; getScreenY uses
        // entry 3 the same way.
        return centerX + GameLoader.actorFrames[this.type][this.frameIndex][2];
    }

    /** 获取绘制 Y 坐标 */
    public final int getScreenY() {
        if (integrityKey15 != CheckTable.table[15]) return 0;
        return centerY + GameLoader.actorFrames[this.type][this.frameIndex][3];
    }

    // ======================== 尺寸获取 ========================

    /** 获取当前帧宽度 */
    public final int getFrameWidth() {
        if (integrityKey15 != CheckTable.table[15]) return 0;
        // actorFrames entry 1 is a rectangle index into actorSkeleton, four values per rectangle,
        // with width at +2 and height at +3. Rectangle 5, for example, reads entries 22 and 23.
        return GameLoader.actorSkeleton[this.type][GameLoader.actorFrames[this.type][this.frameIndex][1] * 4 + 2];
    }

    /** 获取当前帧高度 */
    public final int getFrameHeight() {
        if (integrityKey17 != CheckTable.table[17]) return 0;
        return GameLoader.actorSkeleton[this.type][GameLoader.actorFrames[this.type][this.frameIndex][1] * 4 + 3];
    }

    // ======================== 辅助方法 ========================

    /** 根据按键设置朝向 */
    private void setFacing(int keyCode) {
        // Up sets subtype 0, down 1, left 2 and right 3; other keys keep the current facing.
        if (integrityKey17 != CheckTable.table[17]) return;
        switch (keyCode) {
            case 2: case 19: subtype = 0; break;
            case 8: case 20: subtype = 1; break;
            case 4: case 21: subtype = 2; break;
            case 6: case 22: subtype = 3; break;
            default:
        }
    }
    public static int integrityKey17 = 65411;

    /** 按朝向移动一步并限制在地图范围内 */
    private void clampMove() {
        // Unlike handleKey, this steps without canMoveTo and clamps centerX and centerY, not the
        // drawn position, into 0 .. camera - draw size. Only the scripted branch of update uses
        // it.
        if (integrityKey15 != CheckTable.table[15]) return;
        switch (subtype) {
            case 0: // 上
                translate(0, -moveStep);
                if (centerY < 0) centerY = 0;
                break;
            case 1: // 下
                translate(0, moveStep);
                if (centerY > GameCanvas.cameraY - drawY) centerY = (short)(GameCanvas.cameraY - drawY);
                break;
            case 2: // 左
                translate(-moveStep, 0);
                if (centerX < 0) centerX = 0;
                break;
            case 3: // 右
                translate(moveStep, 0);
                if (centerX > GameCanvas.cameraX - drawX) centerX = (short)(GameCanvas.cameraX - drawX);
                break;
            default:
        }
    }

    // ======================== 动画更新 ========================

    /** 更新角色动画 */
    public final void update() {
        if (integrityKey14 != CheckTable.table[14]) return;
        // 闪烁效果
        if (flashTimer != 0) {
            // The flash countdown runs in both update modes.
            --flashTimer;
            if (flashTimer <= 0) flashing = false;
        }
        if (GameCanvas.paused2) {
            Player player = this;
            try {
                // With skillSlot at -1 in paused2 mode, the player does not animate at all.
                if (player.skillSlot > -1) {
                    if (player.frameTick >= GameLoader.actorAnim[(player.type << 2) + player.subtype][player.actionId].length) {
                        // GameCanvas.mapTiles[type] holds the current step of the chain. The chain
                        // is stored as (subtype, actionId) pairs, so a chain of 6 entries has
                        // steps 0 to 2 and advances while the step is below 6 / 2 - 1 = 2.
                        if (GameCanvas.mapTiles[player.type] < GameLoader.actionChains[GameCanvas.dialogId][player.type][player.skillSlot].length / 2 - 1) {
                            GameCanvas.mapTiles[player.type]++;
                            // setAction resets frameTick to 0, setFrame(0) shows frame 0, and the
                            // increment below makes the next call show frame 1.
                            player.setAction(GameLoader.actionChains[GameCanvas.dialogId][player.type][player.skillSlot][GameCanvas.mapTiles[player.type] * 2 + 1]);
                            player.subtype = GameLoader.actionChains[GameCanvas.dialogId][player.type][player.skillSlot][GameCanvas.mapTiles[player.type] * 2];
                            player.setFrame(0);
                            switch (player.actionId) {
                                // A move action takes one clamped step on every frame.
                                case 1: {
                                    player.clampMove();
                                    break;
                                }
                            }
                        } else {
                            // The chain is done, so the player idles. frameTick -1 becomes 0 after
                            // the increment.
                            player.setAction((byte)0);
                            player.setFrame(0);
                            player.frameTick = -1;
                        }
                    } else {
                        switch (player.actionId) {
                            case 1: {
                                player.clampMove();
                                break;
                            }
                        }
                        player.setFrame(player.frameTick);
                    }
                    ++player.frameTick;
                }
            }
            catch (Exception exception) {
                System.out.println("actorAutoUpdate() : " + exception);
            }
        } else {
            Player player = this;
            try {
                if (player.frameTick >= GameLoader.actorAnim[(player.type << 2) + player.subtype][player.actionId].length) {
                    // In gameMode 5, any finished action except 5 falls back to action 3. Action 5
                    // steps frameTick back so the increment returns it to the end, and it keeps
                    // its last frame.
                    if (GameCanvas.gameMode == 5) {
                        if (player.actionId != 5) {
                            player.setAction((byte)3);
                            player.setFrame(0);
                            player.frameTick = -1;
                        } else {
                            --player.frameTick;
                        }
                    } else {
                        // Actions 1 and 2 loop from frame 0 and all other actions return to idle;
                        // frameTick -1 becomes 0 after the increment.
                        if (player.actionId == 1) {
                            player.setFrame(0);
                        } else if (player.actionId == 2) {
                            player.setFrame(0);
                        } else {
                            player.setAction((byte)0);
                            player.setFrame(0);
                        }
                        player.frameTick = -1;
                    }
                } else {
                    switch (player.actionId) {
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
                        case 16: {
                            // The short-circuit skips actions 4, 5, 6 and 15 before actorParts is
                            // read at actionId - 7; action 9, for example, reads row 2. A flag of
                            // 1 at the current frame counts a turn step and runs
                            // performTurnActions.
                            if (player.actionId != 6 && player.actionId != 4 && player.actionId != 5 && player.actionId != 15 && GameLoader.actorParts[player.type][player.actionId - 7][player.frameTick] == 1) {
                                ++GameCanvas.modeTimer;
                                GameCanvas.performTurnActions();
                            }
                            // actorExtra rows start at actionId - 3 and hold one (x, y) pair per
                            // frame; a row with a single entry means no offsets.
                            if (GameLoader.actorExtra[player.type][player.actionId - 3].length > 1) {
                                player.offsetX = GameLoader.actorExtra[player.type][player.actionId - 3][player.frameTick * 2];
                                player.offsetY = GameLoader.actorExtra[player.type][player.actionId - 3][player.frameTick * 2 + 1];
                            } else {
                                player.offsetX = 0;
                                player.offsetY = 0;
                            }
                            // On the last frame, actions other than 4, 5 and 15 return to the
                            // spawn position at spawnOffsets[type * 2] plus the second camera
                            // origin. Action 5 keeps its offsets.
                            if (player.frameTick >= GameLoader.actorAnim[(player.type << 2) + player.subtype][player.actionId].length - 1) {
                                if (player.actionId != 4 && player.actionId != 5 && player.actionId != 15) {
                                    player.centerX = (short)(GameCanvas.spawnOffsets[player.type << 1] + GameCanvas.cameraX2);
                                    player.centerY = (short)(GameCanvas.spawnOffsets[(player.type << 1) + 1] + GameCanvas.cameraY2);
                                }
                                if (player.actionId != 5) {
                                    player.offsetX = 0;
                                    player.offsetY = 0;
                                }
                                // Action 6 sets stage 2, actions 4, 5 and 15 set stage 1, and
                                // other actions leave the stage unchanged.
                                if (player.actionId == 6) {
                                    GameCanvas.currentStage = 2;
                                } else if (player.actionId == 4 || player.actionId == 5 || player.actionId == 15) {
                                    GameCanvas.currentStage = 1;
                                }
                                GameCanvas.confirmed = 0;
                                GameCanvas.elapsedTime = System.currentTimeMillis();
                                // Every combat action ends here: confirmed is reset and
                                // elapsedTime stamped before the state change.
                                GameCanvas.setGameState((byte)3, (byte)5, (byte)8, (byte)-1);
                            }
                        }
                    }
                    // Runs for every action, including the last frame of a combat action.
                    player.setFrame(player.frameTick);
                }
                ++player.frameTick;
            }
            catch (Exception exception) {
                System.out.println("actor.action_update: " + exception + " " + player.type + " " + player.actionId + " " + player.subtype + " " + player.frameTick);
            }
        }
        if (damageTimer > 0) {
            // From 30 this reaches 0 after 15 calls, and paint stops drawing the number.
            damageTimer = (byte)(damageTimer - 2);
        }
    }

    /** 设置帧 */
    private void setFrame(int frameIdx) {
        if (integrityKey16 != CheckTable.table[16]) return;
        try {
            // Reads the actor frame and the pose image for the same step. An out-of-range index is
            // printed, and a value not yet assigned keeps its old content.
            this.frameIndex = GameLoader.actorAnim[(this.type << 2) + this.subtype][this.actionId][frameIdx];
            imageIndex = GameLoader.imageIds[(this.type << 2) + this.subtype][this.actionId][frameIdx];
        } catch (Exception e) {
            System.out.println("frameUpdate next: " + frameIdx + " " + this.actionId + " " + e);
        }
    }

    // ======================== 属性获取 ========================

    /** 获取攻击力 */
    public final short getAttack() {
        if (integrityKey16 != CheckTable.table[16]) return 0;
        // The base is baseTable[type * 14 + 2] plus twice the level plus twice the strength, then
        // raised by critPercent with integer division. For example, 10 + 6 + 10 = 26 with
        // critPercent 10 gives 26 + 2 = 28. Items in slots 2 and 4 add needInfo entry +4, with 17
        // entries per item.
        int atk = GameLoader.baseTable[this.type * 14 + 2] + (this.level << 1) + (this.getStrength() << 1);
        atk += this.critPercent * atk / 100;
        if (equipment[2] != -1) {
            atk += GameLoader.needInfo[equipment[2] * 17 + 4];
        }
        if (equipment[4] != -1) {
            atk += GameLoader.needInfo[equipment[4] * 17 + 4];
        }
        return (short)atk;
    }

    /** 获取防御力 */
    public final short getDefense() {
        if (integrityKey14 != CheckTable.table[14]) return 0;
        // Built from getSpeed, not constitution. Slots 1, 3, 5, 6 and 7 add needInfo entry +6;
        // slot 0 and the two attack slots are left out.
        int def = GameLoader.baseTable[this.type * 14 + 3] + this.level + this.getSpeed();
        def += (this.bonusAttackPercent + this.bonusConstitutionPercent) * def / 100;
        for (int i = 1; i < 8; ++i) {
            if (i == 2 || i == 4 || equipment[i] == -1) continue;
            def += GameLoader.needInfo[equipment[i] * 17 + 6];
        }
        return (short)def;
    }

    /** 获取魔法攻击 */
    public final short getMagicAttack() {
        if (integrityKey15 != CheckTable.table[15]) return 0;
        // Same formula as getAttack, using constitution and needInfo entry +5.
        int matk = GameLoader.baseTable[this.type * 14 + 4] + (this.level << 1) + (this.getConstitution() << 1);
        matk += this.critPercent * matk / 100;
        if (equipment[2] != -1) {
            matk += GameLoader.needInfo[equipment[2] * 17 + 5];
        }
        if (equipment[4] != -1) {
            matk += GameLoader.needInfo[equipment[4] * 17 + 5];
        }
        return (short)matk;
    }

    /** 获取魔法防御 */
    public final short getMagicDefense() {
        if (integrityKey17 != CheckTable.table[17]) return 0;
        // Same pattern as getDefense, using constitution and needInfo entry +7.
        int mdef = GameLoader.baseTable[this.type * 14 + 5] + this.level + this.getConstitution();
        mdef += (this.bonusAttackPercent + this.bonusConstitutionPercent) * mdef / 100;
        for (int i = 1; i < 8; ++i) {
            if (i == 2 || i == 4 || equipment[i] == -1) continue;
            mdef += GameLoader.needInfo[equipment[i] * 17 + 7];
        }
        return (short)mdef;
    }

    /** 获取速度 */
    public final short getSpeed() {
        if (integrityKey14 != CheckTable.table[14]) return 0;
        // base + growth * (level - 1), so level 1 gives the base value alone; the growth table has
        // six entries per type.
        int spd = GameLoader.baseTable[this.type * 14 + 11] + GameLoader.growthTable[this.type * 6 + 3] * (this.level - 1);
        return (short)spd;
    }

    /** 获取力量 */
    public final short getStrength() {
        if (integrityKey17 != CheckTable.table[17]) return 0;
        int str = GameLoader.baseTable[this.type * 14 + 8] + GameLoader.growthTable[this.type * 6] * (this.level - 1);
        return (short)str;
    }

    /** 获取体质 */
    public final short getConstitution() {
        if (integrityKey17 != CheckTable.table[17]) return 0;
        int con = GameLoader.baseTable[this.type * 14 + 9] + GameLoader.growthTable[this.type * 6 + 1] * (this.level - 1);
        return (short)con;
    }

    /** 获取智力 */
    public final short getIntellect() {
        if (integrityKey14 != CheckTable.table[14]) return 0;
        int intel = GameLoader.baseTable[this.type * 14 + 10] + GameLoader.growthTable[this.type * 6 + 2] * (this.level - 1);
        return (short)intel;
    }

    /** 获取命中率 */
    public final short getAccuracy() {
        if (integrityKey16 != CheckTable.table[16]) return 0;
        // Integer division: intellect 11 adds 1 and intellect 12 adds 2.
        int hit = GameLoader.baseTable[this.type * 14 + 7] + this.getIntellect() / 6;
        return (short)hit;
    }

    /** 获取闪避率 */
    public final byte getDodge() {
        if (integrityKey16 != CheckTable.table[16]) return 0;
        // Intellect adds one point per 15; slot 2 adds needInfo entry +8. The sum is cast to byte,
        // so values above 127 wrap.
        int dodge = GameLoader.baseTable[this.type * 14 + 6] + this.getIntellect() / 15;
        if (equipment[2] != -1) {
            dodge += GameLoader.needInfo[equipment[2] * 17 + 8];
        }
        return (byte)dodge;
    }

    /** 获取最大 HP */
    public final short getMaxHp() {
        if (integrityKey14 != CheckTable.table[14]) return 0;
        // Adds speed times scaleTable[type * 2]; an item in slot 0 adds needInfo entry +14.
        int maxHp = GameLoader.baseTable[this.type * 14] + GameLoader.growthTable[this.type * 6 + 4] * (this.level - 1) + this.getSpeed() * GameLoader.scaleTable[this.type << 1];
        if (equipment[0] != -1) {
            maxHp += GameLoader.needInfo[equipment[0] * 17 + 14];
        }
        return (short)maxHp;
    }

    /** 获取最大 MP */
    public final short getMaxMp() {
        if (integrityKey15 != CheckTable.table[15]) return 0;
        // Adds constitution times scaleTable[type * 2 + 1]; an item in slot 0 adds needInfo entry
        // +15.
        int maxMp = GameLoader.baseTable[this.type * 14 + 1] + GameLoader.growthTable[this.type * 6 + 5] * (this.level - 1) + this.getConstitution() * GameLoader.scaleTable[(this.type << 1) + 1];
        if (equipment[0] != -1) {
            maxMp += GameLoader.needInfo[equipment[0] * 17 + 15];
        }
        return (short)maxMp;
    }

    /** 获取升级所需经验 */
    public final short getExpToNext() {
        if (integrityKey16 != CheckTable.table[16]) return 0;
        if (level == 1) return 480;
        // Level 1 needs 480. Leaving level 1 sets expLevelStart to 480, so level 2 needs 960 and
        // level 3 needs 960 + 480 + 100 = 1540.
        int expNeeded = expLevelStart + 480 + (level - 2) * 100;
        return (short) expNeeded;
    }

    // ======================== 经验与升级 ========================

    /** 增加经验 */
    public final void gainExp(int amount) {
        if (integrityKey15 != CheckTable.table[15]) return;
        // exp is a short, so a large amount wraps past 32767.
        exp += amount;
        if (exp >= getExpToNext()) {
            if (level < 15) {
                // The threshold is read before level rises, so expLevelStart takes the old level's
                // value. At most one level is gained per call, and any surplus beyond the next
                // threshold stays in exp.
                exp -= getExpToNext();
                expLevelStart = getExpToNext();
                ++level;
                this.hp = this.getMaxHp();
                this.mp = this.getMaxMp();
            } else {
                // At level 15 and above, exp is held at the threshold.
                exp = getExpToNext();
            }
        }
    }

    // ======================== 技能槽位 ========================

    /** 申请技能槽位 */
    public final byte claimSlot() {
        if (integrityKey16 != CheckTable.table[16]) return 0;
        // byteTableG holds five bytes per entry for each type: entry +3 is a minimum level and
        // entry +0 a taken flag. The first eligible untaken entry is marked 1 in the shared table
        // and its index returned; the method returns -1 if none qualifies, but 0 on a guard
        // mismatch.
        for (byte i = 0; i < DialogueText.byteTableG[this.type].length / 5; ++i) {
            if (level < DialogueText.byteTableG[this.type][i * 5 + 3]) continue;
            if (DialogueText.byteTableG[this.type][i * 5] == 0) {
                DialogueText.byteTableG[this.type][i * 5] = 1;
                return i;
            }
        }
        return -1;
    }

    // ======================== 绘制 ========================

    /** 绘制 EXP 条 */
    public final void drawExpBar(Graphics g) {
        if (integrityKey14 != CheckTable.table[14]) return;
        // Scales exp to 63 pixels; 240 of 480 gives 31. Full or overfull bars are capped at 63.
        int width = exp * 63 / getExpToNext();
        if (exp > getExpToNext()) width = 63;
        GameLoader.drawBar(g, 68, 43, width, 8, 1393674, 5885491, -1, -1, 1);
        if (width < 63) {
            // A one-pixel marker is drawn just past the filled part while the bar is not full.
            GameLoader.drawBar(g, width + 67, 44, 1, 6, 5885491, -1, -1, -1, 1);
        }
    }

    /** 绘制 HP 条 */
    public final void drawHpBar(Graphics g, int maxWidth, int x, int y, int height) {
        if (integrityKey17 != CheckTable.table[17]) return;
        // The width is hp scaled to maxWidth. A max HP of 0 would make this division throw.
        int width = this.hp * maxWidth / this.getMaxHp();
        if (this.hp > this.getMaxHp()) width = maxWidth;
        GameLoader.drawBar(g, x, y, width, height, 4459039, 14758673, -1, -1, 1);
        if (width < maxWidth) {
            GameLoader.drawBar(g, x + width - 1, y + 1, 1, height - 2, 14758673, -1, -1, -1, 1);
        }
    }

    /** 绘制 MP 条 */
    public final void drawMpBar(Graphics g, int maxWidth, int x, int y, int height) {
        if (integrityKey16 != CheckTable.table[16]) return;
        int width = mp * maxWidth / getMaxMp();
        if (mp > getMaxMp()) width = maxWidth;
        GameLoader.drawBar(g, x, y, width, height, 273467, 1534428, -1, -1, 1);
        if (width < maxWidth) {
            GameLoader.drawBar(g, x + width - 1, y + 1, 1, height - 2, 1534428, -1, -1, -1, 1);
        }
    }

    /** 绘制怒气条 */
    public final void drawRageBar(Graphics g, int maxWidth, int x, int y, int height) {
        if (integrityKey16 != CheckTable.table[16]) return;
        // hpPercent is read as 0 to 100 here and drives this bar.
        int width = hpPercent * maxWidth / 100;
        if (hpPercent > 100) width = maxWidth;
        GameLoader.drawBar(g, x, y, width, height, 2892804, 14702586, -1, -1, 1);
        if (width < maxWidth) {
            GameLoader.drawBar(g, x + width - 1, y + 1, 1, height - 2, 14702586, -1, -1, -1, 1);
        }
    }

    // ======================== 碰撞检测 ========================

    /** 判断是否可以移动到指定位置 */
    private boolean canMoveTo(int deltaX, int deltaY) {
        if (integrityKey14 != CheckTable.table[14]) return false;
        try {
            // The map check receives the current box plus the deltas; door, blocker, trap and
            // enemy checks receive the moved box. The move is allowed only when no door is entered
            // and every collidesWith call returns true.
            int[] cbox = this.getCollisionBox(0, 0);
            int[] targetBox = this.getCollisionBox(deltaX, deltaY);
            if (GameCanvas.checkDoorEntry(targetBox)) return false;
            if (!GameCanvas.collidesWithMap(cbox, deltaX, deltaY)) return false;
            if (!GameCanvas.collidesWithBlockers(targetBox)) return false;
            if (!GameCanvas.collidesWithTraps(targetBox)) return false;
            if (!GameCanvas.collidesWithEnemies(targetBox)) return false;
            return true;
        }
        catch (Exception exception) {
            System.out.println("collideCheck: " + exception);
            return false;
        }
    }

    /** 获取碰撞检测框 [x, y, w, h] */
    public final int[] getCollisionBox(int deltaX, int deltaY) {
        if (integrityKey16 != CheckTable.table[16]) return null;
        int[] box = new int[4];
        // A strip 4 pixels tall and drawX - 4 wide, centred within 22 pixels. With drawX 20 the
        // width is 16 and x = centerX + deltaX + 3; y sits at centerY + 36.
        box[0] = centerX + deltaX + (22 - (drawX - 4) >> 1);
        box[1] = centerY + deltaY + 40 - 4;
        box[2] = drawX - 4;
        box[3] = 4;
        return box;
    }

    // ======================== 伤害显示 ========================

    /** 显示伤害数字 */
    public final void showDamage(short dmg, boolean crit, boolean miss) {
        if (integrityKey17 != CheckTable.table[17]) return;
        damageNumber = dmg;
        damageTimer = 30;
        critical = crit;
        // The position is fixed at the hit, 10 pixels above the drawn top, so the number stays
        // there even if the player moves.
        damageX = (short)this.getScreenX();
        damageY = (short)(this.getScreenY() - 10);
        missed = miss;
    }

    // ======================== 角色主绘制 ========================

    /** 绘制角色 */
    public final void paint(Graphics g) {
        if (integrityKey15 != CheckTable.table[15]) return;
        // step records how far painting got, for the error message.
        int step = 0;
        try {
            int dx;
            // Centres the pose image on the frame width: poseTable holds four values per image,
            // with width at +2.
            dx = this.getScreenX() + (this.getFrameWidth() - GameLoader.poseTable[(imageIndex << 2) + 2] >> 1) + this.offsetX;
            step = 1;
            // Action 5 subtracts the full pose height (+3) from centerY + 40; other actions
            // subtract half of it.
            int dy = this.actionId == 5 ? this.centerY + 40 - GameLoader.poseTable[(imageIndex << 2) + 3] : this.centerY + 40 - (GameLoader.poseTable[(imageIndex << 2) + 3] >> 1);
            step = 2;
            GameLoader.drawPose(g, imageIndex, dx, dy, GameLoader.poseTable, GameLoader.pushImage);
            step = 3;
            // The actor frame is drawn after the pose, so it lies on top, and only this draw uses
            // offsetY.
            GameLoader.drawActorFrame(g, this.type, this.frameIndex, this.centerX + this.offsetX, this.centerY + this.offsetY);
            if (damageTimer > 0) {
                this.drawDamage(g, GameCanvas.toViewX(this.damageX), GameCanvas.toViewY(this.damageY + this.damageTimer - 30));
            }
            step = 4;
            // The overlay is drawn only in gameMode 5 with an item in slot 2, or during action 16.
            if ((GameCanvas.gameMode != 5 || equipment[2] == -1) && this.actionId != 16) {
                return;
            }
            GameLoader.drawActorOverlay(g, this.type, this.actionId, this.frameIndex, this.centerX, this.centerY);
        }
        catch (Exception exception) {
            GameLoader.logException(exception);
            GameCanvas.message = new StringBuffer().append("a_paint: ").append(this.type).append(" ").append(step).append(exception).toString();
            System.out.println(new StringBuffer().append("a_paint type: ").append(this.type).append(" ").append(step).append(exception).toString());
        }
    }
}
