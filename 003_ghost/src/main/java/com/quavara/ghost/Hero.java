/*
 * Hero is the player character: it holds level, experience, rage, equipment and skill slots, and
 * derives its combat stats from per-kind rows of GameLoader tables. In free movement, handleKey
 * sets the direction and walks through computeMove, which asks GameCanvas to resolve map, trap,
 * actor and NPC collisions. update runs once per tick. While GameCanvas.paused3 is set it plays a
 * script of (direction, action) steps and moves with moveByDirection, which only clamps at the map
 * edges. Otherwise it runs battle animations, whose attack frames trigger
 * GameCanvas.executeQueuedAttacks. updateFrame sets frame and effectFrame, which paint then uses
 * to draw the shadow, body, damage label and weapon.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Fighter {
    int offsetX;
    int offsetY;
    int maxHp;
    int level;
    int exp;
    int expBase;
    int attrStrength;
    int attrAgility;
    int attrIntellect;
    int attrVitality;
    int bonusStrength;
    int rage;
    int bonusAgility;
    int bonusIntellect;
    int bonusVitality;
    int bonusLuck;
    int bonusSpirit;
    /**
     * Counts the full-rage flash cycle in drawRageEffect, from 0 to 3.
     */
    private int flashFrame;
    byte defense = 0;
    byte resist = 0;
    byte hitRate = 0;
    byte dodgeRate = 0;
    byte armor = 0;
    byte magicResist = 0;
    boolean visible;
    boolean autoPlay;
    private byte[] cooldowns = new byte[10];
    /**
     * Index into GameLoader.keyTable for the shadow sprite; paint reads four bytes from
     * effectFrame * 4.
     */
    private byte effectFrame;
    byte[] skillSlots = new byte[4];
    /**
     * Item ids per slot, with -1 for empty. The stat getters read weapon-like values from slots 0,
     * 2 and 4, and defense from the others.
     */
    byte[] equipment = new byte[8];
    /**
     * Eight starting items per kind, read from offset kind * 8. Entry 18 is kind 2, slot 2, so
     * only that kind starts with item 71.
     */
    private static final byte[] defaultEquipTable = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 71, -1, -1, -1, -1, -1};
    byte scriptIndex;
    int[] statsBuffer = new int[3];
    int[] slotIds = {-1, -1, -1, -1, -1, -1};
    /**
     * Portrait x positions indexed by kind, used by drawRageEffect.
     */
    public static final short[] portraitX = {33, 104, 175};

    /**
     * kind, direction and action must already be set, because the starting frame is read from the
     * table that those three select.
     */
    public final void reset(int level, int hp, int expBase, int str, int agi, int intel, int vit, int unused15, int unused16, boolean alreadyInParty) {
        this.level = level;
        exp = 0;
        this.expBase = expBase;
        rage = 0;
        this.attrStrength = 20;
        this.attrAgility = 20;
        this.attrIntellect = 20;
        this.attrVitality = 20;
        maxHp = 100;
        visible = true;
        for (int i = 0; i < 10; i++) {
            cooldowns[i] = -1;
        }
        frame = GameLoader.actorExtra[(kind << 2) + direction][action][0];
        for (int i = 0; i < equipment.length; i++) {
            // Copies row kind of defaultEquipTable; for kind 1 it copies entries 8 to 15.
            equipment[i] = defaultEquipTable[i + (kind << 3)];
        }
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = -1;
        }
        flashFrame = 0;
        autoPlay = true;
    }

    public final void handleKey(int key) {
        // Action 0 is standing and action 1 is walking. Other actions ignore keys.
        switch (action) {
            case 0:
                // The direction changes on every key, even one that does not move the hero.
                setDirection(key);
                switch (key) {
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // The first direction key only switches to walking; movement begins on the
                        // next call.
                        action = 1;
                        return;
                    default:
                        return;
                }
            case 1:
                setDirection(key);
                switch (key) {
                    case 2:
                    case 19:
                        // The check below uses the raw moveStep, but a full step moves by the
                        // collision-resolved amount in tempCoord.
                        int[] tempCoord = computeMove(0, -moveStep);
                        if (y - moveStep > 0) {
                            translate(0, tempCoord[1]);
                        } else {
                            // Near the top edge the hero moves by -y, which lands exactly on 0.
                            translate(0, -y);
                        }
                        if (y < 0) {
                            y = 0;
                            return;
                        }
                        return;
                    case 4:
                    case 21:
                        tempCoord = computeMove(-moveStep, 0);
                        if (x - moveStep > 0) {
                            translate(tempCoord[0], 0);
                        } else {
                            translate(-x, 0);
                        }
                        if (x < 0) {
                            x = 0;
                            return;
                        }
                        return;
                    case 6:
                    case 22:
                        tempCoord = computeMove(moveStep, 0);
                        // GameCanvas.timer serves as the right map limit. With timer 240, width
                        // 22, x 214 and step 4, 218 < 218 fails, so the move is 240 - 236 - 1 = 3
                        // and x becomes 217.
                        if (x + moveStep < GameCanvas.timer - width) {
                            translate(tempCoord[0], 0);
                        } else {
                            translate((GameCanvas.timer - (x + width)) - 1, 0);
                        }
                        if (x > GameCanvas.timer - width) {
                            x = GameCanvas.timer - width;
                            return;
                        }
                        return;
                    case 8:
                    case 20:
                        tempCoord = computeMove(0, moveStep);
                        // GameCanvas.scrollY serves as the bottom limit, using the same rule as
                        // the right edge.
                        if (y + moveStep < GameCanvas.scrollY - height) {
                            translate(0, tempCoord[1]);
                        } else {
                            translate(0, (GameCanvas.scrollY - (y + height)) - 1);
                        }
                        if (y > GameCanvas.scrollY - height) {
                            y = GameCanvas.scrollY - height;
                            return;
                        }
                        return;
                    default:
                        // A non-direction key while walking returns the hero to standing.
                        action = 0;
                        return;
                }
            default:
                return;
        }
    }

    public final int getScreenX() {
        // actorFrames[kind][frame] holds a part index at 1 and draw offsets at 2 and 3.
        return x + GameLoader.actorFrames[kind][frame][2];
    }

    public final int getScreenY() {
        return y + GameLoader.actorFrames[kind][frame][3];
    }

    public final int getWidth() {
        // The part index times four selects a record in actorData, whose entries 2 and 3 are the
        // width and height.
        return GameLoader.actorData[kind][(GameLoader.actorFrames[kind][frame][1] << 2) + 2];
    }

    public final int getHeight() {
        return GameLoader.actorData[kind][(GameLoader.actorFrames[kind][frame][1] << 2) + 3];
    }

    /**
     * Directions are 0 up, 1 down, 2 left and 3 right; they pick one of four table rows per kind
     * through (kind << 2) + direction.
     */
    private final void setDirection(int key) {
        switch (key) {
            case 2:
            case 19:
                direction = 0;
                return;
            case 4:
            case 21:
                direction = 2;
                return;
            case 6:
            case 22:
                direction = 3;
                return;
            case 8:
            case 20:
                direction = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Applies the same edge clamps as handleKey but skips collision checks, so scripted steps can
     * pass through obstacles.
     */
    private void moveByDirection() {
        switch (direction) {
            case 0:
                if (y - moveStep > 0) {
                    translate(0, -moveStep);
                } else {
                    translate(0, -y);
                }
                if (y < 0) {
                    y = 0;
                    return;
                }
                return;
            case 1:
                if (y + moveStep < GameCanvas.scrollY - height) {
                    translate(0, moveStep);
                } else {
                    translate(0, (GameCanvas.scrollY - (y + height)) - 1);
                }
                if (y > GameCanvas.scrollY - height) {
                    y = GameCanvas.scrollY - height;
                    return;
                }
                return;
            case 2:
                if (x - moveStep > 0) {
                    translate(-moveStep, 0);
                } else {
                    translate(-x, 0);
                }
                if (x < 0) {
                    x = 0;
                    return;
                }
                return;
            case 3:
                if (x + moveStep < GameCanvas.timer - width) {
                    translate(moveStep, 0);
                } else {
                    translate((GameCanvas.timer - (x + width)) - 1, 0);
                }
                if (x > GameCanvas.timer - width) {
                    x = GameCanvas.timer - width;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void update() {
        // active2 stays set until the cooldown counts down to zero.
        if (cooldown != 0) {
            cooldown--;
            if (cooldown <= 0) {
                active2 = false;
            }
        }
        if (GameCanvas.paused3) {
            Hero actor = this;
            try {
                // scripted play: step through the script's (direction, action) pairs
                if (actor.scriptIndex > -1) {
                    if (actor.frameTick >= GameLoader.actorExtra[(actor.kind << 2) + actor.direction][actor.action].length) {
                        // GameCanvas.saveData[kind] is the script step, and each step is a pair
                        // (direction, action) in a row of spriteLayerTable. A row of 6 entries
                        // allows steps 0 to 2.
                        if (GameCanvas.saveData[actor.kind] < (GameLoader.spriteLayerTable[GameCanvas.activeIndex][actor.kind][actor.scriptIndex].length >> 1) - 1) {
                            GameCanvas.saveData[actor.kind]++;
                            actor.setAction(GameLoader.spriteLayerTable[GameCanvas.activeIndex][actor.kind][actor.scriptIndex][(GameCanvas.saveData[actor.kind] << 1) + 1]);
                            actor.direction = GameLoader.spriteLayerTable[GameCanvas.activeIndex][actor.kind][actor.scriptIndex][GameCanvas.saveData[actor.kind] << 1];
                            actor.updateFrame(0);
                            switch (actor.action) {
                                case 1:
                                    actor.moveByDirection();
                                    break;
                            }
                        } else {
                            // When the script is used up the hero stands. frameTick = -1 becomes 0
                            // after the increment below.
                            actor.setAction(0);
                            actor.updateFrame(0);
                            actor.frameTick = -1;
                        }
                    } else {
                        switch (actor.action) {
                            case 1:
                                actor.moveByDirection();
                                break;
                        }
                        actor.updateFrame(actor.frameTick);
                    }
                    actor.frameTick++;
                }
            } catch (Exception err) {
                System.out.println(new StringBuffer("actorAutoUpdate() : ").append(err).toString());
            }
        } else {
            Hero actor2 = this;
            try {
                // This block runs when the current action's frame sequence has ended.
                if (actor2.frameTick >= GameLoader.actorExtra[(actor2.kind << 2) + actor2.direction][actor2.action].length) {
                    if (GameCanvas.focusIndex == 5) {
                        if (actor2.action != 5) {
                            actor2.setAction(3);
                            actor2.updateFrame(0);
                            actor2.frameTick = -1;
                        } else {
                            // Action 5 holds its last frame: the decrement cancels the increment
                            // below, so this branch runs again on every tick.
                            actor2.frameTick--;
                        }
                    } else {
                        // Actions 1 and 2 loop from frame 0; any other finished action falls back
                        // to standing.
                        if (actor2.action == 1) {
                            actor2.updateFrame(0);
                        } else if (actor2.action == 2) {
                            actor2.updateFrame(0);
                        } else {
                            actor2.setAction(0);
                            actor2.updateFrame(0);
                        }
                        actor2.frameTick = -1;
                    }
                } else {
                    switch (actor2.action) {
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
                            // Only actions 7 to 14 and 16 can trigger hits, on frames marked 1 in
                            // actorSubFrames, whose rows start at action 7. Short-circuiting keeps
                            // 4, 5, 6 and 15 from reading that table.
                            if (!(actor2.action == 6 || actor2.action == 4 || actor2.action == 5 || actor2.action == 15 || GameLoader.actorSubFrames[actor2.kind][actor2.action - 7][actor2.frameTick] != 1)) {
                                GameCanvas.mode3++;
                                GameCanvas.executeQueuedAttacks();
                            }
                            // actorMoves rows start at action 4 (index action - 3), with an (x, y)
                            // offset pair per frame. A row of length 1 means the action has no
                            // offsets.
                            if (GameLoader.actorMoves[actor2.kind][actor2.action - 3].length > 1) {
                                actor2.offsetX = GameLoader.actorMoves[actor2.kind][actor2.action - 3][actor2.frameTick << 1];
                                actor2.offsetY = GameLoader.actorMoves[actor2.kind][actor2.action - 3][(actor2.frameTick << 1) + 1];
                            } else {
                                actor2.offsetX = 0;
                                actor2.offsetY = 0;
                            }
                            // On the last frame, actions other than 4, 5 and 15 snap back to their
                            // home spot in GameCanvas.bounds. All actions except 5 clear the
                            // offset.
                            if (actor2.frameTick >= GameLoader.actorExtra[(actor2.kind << 2) + actor2.direction][actor2.action].length - 1) {
                                if (!(actor2.action == 4 || actor2.action == 5 || actor2.action == 15)) {
                                    actor2.x = GameCanvas.bounds[actor2.kind << 1];
                                    actor2.y = GameCanvas.bounds[(actor2.kind << 1) + 1];
                                }
                                if (actor2.action != 5) {
                                    actor2.offsetX = 0;
                                    actor2.offsetY = 0;
                                }
                                if (actor2.action == 6) {
                                    GameCanvas.cursor = 2;
                                } else if (actor2.action == 4 || actor2.action == 5 || actor2.action == 15) {
                                    GameCanvas.cursor = 1;
                                }
                                // Every finished action in this range then moves the battle to its
                                // next state.
                                GameCanvas.setState(4, 5, 8, -1);
                                break;
                            }
                            break;
                    }
                    actor2.updateFrame(actor2.frameTick);
                }
                actor2.frameTick++;
            } catch (Exception err2) {
                System.out.println(new StringBuffer("actor.action_update: ").append(err2).append(" ").append(actor2.kind).append(" ").append(actor2.action).append(" ").append(actor2.direction).append(" ").append(actor2.frameTick).toString());
            }
        }
        if (textTimer > 0) {
            // Dropping by 2 from 30 shows the label for 15 ticks.
            textTimer -= 2;
        }
    }

    private final void updateFrame(int next) {
        try {
            // frame and effectFrame come from parallel tables. If the second lookup fails, frame
            // is already updated while effectFrame keeps its old value.
            frame = GameLoader.actorExtra[(kind << 2) + direction][action][next];
            this.effectFrame = GameLoader.animationFrames[(kind << 2) + direction][action][next];
        } catch (Exception err) {
            System.out.println(new StringBuffer("frameUpdate next: ").append(next).append(" ").append(action).append(" ").append(err).toString());
        }
    }

    public final int getPhysAttack() {
        // Base value at column 2 of the kind's 14-short row, plus 2 * level and 2 * strength,
        // raised by hitRate percent. Base 10, level 3 and strength 20 give 56, and a hitRate of 10
        // makes it 61.
        int temp = GameLoader.needShortsC[(kind * 14) + 2] + (level << 1) + (getStrength() << 1);
        int result = (hitRate * temp) / 100 + temp;
        if (equipment[2] != -1) {
            // Items are 17-short records in needShorts. Column 4 of the items in slots 2 and 4
            // adds to the attack.
            result += GameLoader.needShorts[(equipment[2] * 17) + 4];
        }
        if (equipment[4] != -1) {
            return result + GameLoader.needShorts[(equipment[4] * 17) + 4];
        }
        return result;
    }

    public final int getPhysDefense() {
        int result;
        // The level term added here comes from getHpGrowth.
        int temp = GameLoader.needShortsC[(kind * 14) + 3] + level + getHpGrowth();
        int result2 = (((defense + armor) * temp) / 100) + temp;
        byte index = 1;
        // Slots 1, 3, 5, 6 and 7 add column 6 of their item; slots 0, 2 and 4 are skipped.
        while (index < 8) {
            if (index != 2 && index != 4 && equipment[index] != -1) {
                result = GameLoader.needShorts[(equipment[index] * 17) + 6];
            } else {
                result = 0;
            }
            result2 += result;
            index = (byte) (index + 1);
        }
        return result2;
    }

    public final int getMagicAttack() {
        // Same pattern as getPhysAttack, using agility and item column 5.
        int temp = GameLoader.needShortsC[(kind * 14) + 4] + (level << 1) + (getAgility() << 1);
        int result = (hitRate * temp) / 100 + temp;
        if (equipment[2] != -1) {
            result += GameLoader.needShorts[(equipment[2] * 17) + 5];
        }
        if (equipment[4] != -1) {
            return result + GameLoader.needShorts[(equipment[4] * 17) + 5];
        }
        return result;
    }

    public final int getMagicDefense() {
        int result;
        // Same pattern as getPhysDefense, using agility and item column 7.
        int temp = GameLoader.needShortsC[(kind * 14) + 5] + level + getAgility();
        int result2 = (((defense + armor) * temp) / 100) + temp;
        byte index = 1;
        while (index < 8) {
            if (index != 2 && index != 4 && equipment[index] != -1) {
                result = GameLoader.needShorts[(equipment[index] * 17) + 7];
            } else {
                result = 0;
            }
            result2 += result;
            index = (byte) (index + 1);
        }
        return result2;
    }

    public final int getHpGrowth() {
        // Base plus (level - 1) times a per-kind growth byte. Base 30, growth 3 and level 5 give
        // 42; the other stat getters follow the same rule.
        return GameLoader.needShortsC[(kind * 14) + 11] + ((level - 1) * GameLoader.needBytesA[(kind * 6) + 3]);
    }

    public final int getStrength() {
        return GameLoader.needShortsC[(kind * 14) + 8] + ((level - 1) * GameLoader.needBytesA[kind * 6]);
    }

    public final int getAgility() {
        return GameLoader.needShortsC[(kind * 14) + 9] + ((level - 1) * GameLoader.needBytesA[(kind * 6) + 1]);
    }

    public final int getIntellect() {
        return GameLoader.needShortsC[(kind * 14) + 10] + ((level - 1) * GameLoader.needBytesA[(kind * 6) + 2]);
    }

    public final int getDodge() {
        // Integer division drops remainders, so intellect 35 adds 5.
        return GameLoader.needShortsC[(kind * 14) + 7] + (getIntellect() / 6);
    }

    public final int getCrit() {
        // Intellect adds one point per 15. The item in slot 2 adds column 8.
        int result = GameLoader.needShortsC[(kind * 14) + 6] + (getIntellect() / 15);
        if (equipment[2] != -1) {
            return result + GameLoader.needShorts[(equipment[2] * 17) + 8];
        }
        return result;
    }

    public final int getMinAttack() {
        int result = GameLoader.needShortsC[kind * 14] + ((level - 1) * GameLoader.needBytesA[(kind * 6) + 4]);
        // Adds getHpGrowth times a per-kind multiplier, and the weapon in slot 0 adds column 14.
        int result2 = (getHpGrowth() * GameLoader.needBytesB[kind << 1]) + result;
        if (equipment[0] != -1) {
            return result2 + GameLoader.needShorts[(equipment[0] * 17) + 14];
        }
        return result2;
    }

    public final int getMaxAttack() {
        int result = GameLoader.needShortsC[(kind * 14) + 1] + ((level - 1) * GameLoader.needBytesA[(kind * 6) + 5]);
        // Adds agility times the second per-kind multiplier, and the weapon in slot 0 adds column
        // 15.
        int result2 = (getAgility() * GameLoader.needBytesB[(kind << 1) + 1]) + result;
        if (equipment[0] != -1) {
            return result2 + GameLoader.needShorts[(equipment[0] * 17) + 15];
        }
        return result2;
    }

    public final int getExpToNext() {
        if (level == 1) {
            return 480;
        }
        // Level 3 with expBase 480 needs 480 + 480 + 100 = 1060.
        return expBase + 480 + ((level - 2) * 100);
    }

    public final void gainExp(int gained) {
        exp += gained;
        // At most one level is gained per call, however large the gain.
        if (exp >= getExpToNext()) {
            if (level < 30) {
                // Both reads use the old level and expBase, so expBase becomes the threshold just
                // cleared. From level 1 with 500 exp: exp 20, expBase 480, level 2, and the next
                // threshold is 960.
                exp -= getExpToNext();
                expBase = getExpToNext();
                level++;
                // The damage range is recomputed after level++ so it uses the new level.
                minDamage = getMinAttack();
                maxDamage = getMaxAttack();
                return;
            }
            // At level 30, exp is capped at the threshold instead of rolling over.
            exp = getExpToNext();
        }
    }

    /**
     * claimTable[kind][0] holds 5-byte records, with a claimed flag at 0 and a required level at
     * 3. The first eligible unclaimed record is marked in the shared GameData table, and its index
     * is returned; -1 means none.
     */
    public final byte claimSlot() {
        for (byte i = 0; i < GameData.claimTable[kind][0].length / 5; i = (byte) (i + 1)) {
            if (level >= GameData.claimTable[kind][0][(i * 5) + 3] && GameData.claimTable[kind][0][i * 5] == 0) {
                GameData.claimTable[kind][0][i * 5] = 1;
                return i;
            }
        }
        return -1;
    }

    public final void drawMinBar(Graphics g, int percent, int x, int y, int w, int h, int angle, Image img) {
        // The clip width is percent scaled by the current share of the full value, so a full value
        // draws the whole percent width.
        GameLoader.drawClippedImage(g, x, y, w, h, (minDamage * percent) / getMinAttack(), 8, img);
    }

    public final void drawMaxBar(Graphics g, int percent, int x, int y, int w, int h, int angle, Image img) {
        GameLoader.drawClippedImage(g, x, y, w, h, (maxDamage * percent) / getMaxAttack(), 8, img);
    }

    public final void drawRageEffect(Graphics g) {
        // Rage from 0 to 100 maps to a bar 0 to 42 pixels tall; rage 50 gives 21.
        int h = (rage * 42) / 100;
        GameLoader.drawClippedImage(g, portraitX[kind], 311, 0, 101, h, 8, GameLoader.menuImages[2]);
        if (rage == 100) {
            // At full rage, flash frames 0 to 2 come from x 45, 86 and 127 on the sheet. The glow
            // is added only at frame 2, and frame 3 draws nothing and restarts the cycle.
            if (flashFrame < 3) {
                GameLoader.drawClippedImage(g, portraitX[kind] + 1, 312, (flashFrame * 41) + 45, 73, 40, 6, GameLoader.menuImages[2]);
                if (flashFrame / 2 == 1) {
                    GameLoader.drawClippedImage(g, portraitX[kind] - 1, 310, 0, 72, 44, 10, GameLoader.menuImages[2]);
                }
                flashFrame++;
                return;
            }
            flashFrame = 0;
        }
    }

    public final void drawExpBar(Graphics g) {
        // The bar is 90 pixels wide at full; 240 of 480 exp gives 45.
        int percent = (exp * 90) / getExpToNext();
        if (exp > getExpToNext()) {
            percent = 90;
        }
        GameLoader.drawClippedImage(g, 27, 177, 18, 18, percent, 8, GameLoader.magicImage);
    }

    private final int[] computeMove(int dx, int dy) {
        int[] result = new int[2];
        // When tryEnterStage returns true, the move is returned as zero.
        if (!GameCanvas.tryEnterStage(dx, dy)) {
            int[] origin = getHitBox(0, 0);
            int[] tmp1 = GameCanvas.resolveMapMove(origin, dx, dy);
            int[] tmp2 = getHitBox(tmp1[0], tmp1[1]);
            // Trap collision is resolved only when otherValues[10] is not -1.
            if (GameLoader.otherValues[10] != -1) {
                tmp1 = GameCanvas.resolveTrapCollision(origin, tmp2, tmp1[0], tmp1[1]);
            }
            result = GameCanvas.resolveActorCollision(origin, tmp2, tmp1[0], tmp1[1]);
            // A move that would overlap an NPC is cancelled on both axes, not shortened.
            if (!GameCanvas.isClearOfNpcs(getHitBox(result[0], result[1]))) {
                result[1] = 0;
                result[0] = 0;
            }
        }
        return result;
    }

    public final int[] getHitBox(int dx, int dy) {
        int[] result = new int[4];
        // The foot box is 8 pixels tall at the bottom of a 40-pixel cell, width - 4 wide and
        // centred in 22. A width of 22 gives an x offset of 2 and a box width of 18.
        result[0] = x + dx + (22 - (width - 4) >> 1);
        result[1] = (y + dy + 40) - 8;
        result[2] = width - 4;
        result[3] = 8;
        return result;
    }

    public final void startAttack(int damage, boolean isCrit, boolean isMiss) {
        damageShown = damage;
        // paint draws the label at textY + textTimer - 30, so it rises from textY to textY - 28 as
        // the timer falls.
        textTimer = 30;
        critical = isCrit;
        textX = getScreenX();
        textY = getScreenY() - 10;
        miss = isMiss;
    }

    public final void paint(Graphics g) {
        // step records how far drawing got, so the error log shows which stage failed.
        int step = 0;
        try {
            int dx = (getScreenX() + ((getWidth() - GameLoader.keyTable[(this.effectFrame << 2) + 2]) >> 1)) + offsetX;
            step = 1;
            // For action 5 the shadow's bottom sits on the foot line y + 40; otherwise the shadow
            // is centred on that line and raised 2 pixels.
            int dy = action == 5 ? (y + 40) - GameLoader.keyTable[(effectFrame << 2) + 3] : (y + 40) - (GameLoader.keyTable[(effectFrame << 2) + 3] >> 1) - 2;
            step = 2;
            GameLoader.drawEffectFrame(g, effectFrame, dx, dy, GameLoader.keyTable, GameLoader.playerShadowImage);
            step = 3;
            GameLoader.drawActorFrame(g, kind, frame, x + offsetX, y + offsetY);
            if (textTimer > 0) {
                drawDamageText(g, textX, (textY + textTimer) - 30);
            }
            step = 4;
            // The weapon is drawn only in focus 5, with slot 2 filled and action other than 16. It
            // is placed at x, y without the animation offset.
            if (GameCanvas.focusIndex != 5 || equipment[2] == -1 || action == 16) {
                return;
            }
            GameLoader.drawWeaponFrame(g, kind, action, frame, x, y);
        } catch (Exception err) {
            GameLoader.logException(err);
            new StringBuffer("a_paint: ").append(kind).append(" ").append(step).append(err).toString();
            System.out.println(new StringBuffer("a_paint type: ").append(kind).append(" ").append(step).append(err).toString());
        }
    }
}
