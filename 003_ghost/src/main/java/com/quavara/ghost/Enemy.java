/*
 * Drives one enemy: each game tick updateState first runs a wander/chase/return decision against
 * GameCanvas.actors[1], then advances the current action's animation, moves the enemy and fires
 * attack or death side effects, and render then draws its shadow, body frames and damage text. All
 * frame data comes from Resources tables indexed by kind, direction and action, so setFrame and
 * the hit-box getters must agree on the current kind, direction, action and frame. The static
 * savedState array carries the values from before the decision into checkDirection within the same
 * updateState call, so the decision can be undone when the map blocks the move.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Fighter {

    /**
     * Only meaningful when mode is 1 and groupId is not -1; init sets it to 1 in exactly that
     * case.
     */
    byte aiState;               // 1=wander, 2=chase, 3=return to where the chase began

    int spawnX, spawnY;
    int range;
    int radius;

    /**
     * Idle countdown used while wandering; reset to 20 whenever the enemy is idle (action 0) and
     * the count is 0.
     */
    private byte attackDelay;
    byte groupId;
    private byte mode;          // 1 = runs the wander/chase AI
    private int[] lockPos = new int[2];       // position where the chase began

    private byte weaponId;
    private int cooldown2;

    /**
     * Static, so it is shared by every Enemy; it only holds the values of the enemy currently
     * inside updateState and is overwritten at the start of each decision.
     */
    private static byte[] savedState = new byte[3];   // saved action/dir/frameIdx for rollback

    int offsetX;                // sprite draw offset
    int offsetY;

    private byte spriteIndex;

    int[] waypoints = new int[2];

    /**
     * Copies the spawn settings, resets lockPos to 0,0 and takes the first frame of the current
     * kind/direction/action sequence; kind, direction and action must already be set, since they
     * index the frame table (four directions per kind, hence kind << 2). Any exception is printed,
     * not thrown.
     */
    public final void init(byte mode, byte groupId, byte weaponId, int spawnX, int spawnY, int range, int radius) {
        try {
            this.mode = mode;
            this.groupId = groupId;
            this.weaponId = weaponId;
            this.spawnX = spawnX;
            this.spawnY = spawnY;
            this.range = range;
            this.radius = radius;

            if (this.groupId != -1 && this.mode == 1) {
                this.aiState = 1;
            }

            for (int i = 0; i < 2; i++) {
                this.lockPos[i] = 0;
            }

            this.frame = Resources.enemyAttackFrames[(this.kind << 2) + this.direction][this.action][0];
        } catch (Exception ex) {
            System.out.println(new StringBuffer("enemy init").append(this.kind).append(" ").append(this.direction).append(" ").append(this.action).append(" ").append(ex).toString());
        }
    }

    /**
     * Runs once per tick: AI decision (only when groupId is not -1), animation and movement, then
     * the cooldown2 and damage-text countdowns; each stage catches and prints its own exceptions,
     * so one failing stage does not stop the later ones.
     */
    public final void updateState() {
        try {
            if (this.groupId != -1) {
                Enemy self = this;
                try {
                    // Offsets from actors[1] to this enemy; a negative dy means the enemy has a
                    // smaller y than that actor.
                    int dx = self.x - GameCanvas.actors[1].x;
                    int dy = self.y - GameCanvas.actors[1].y;

                    // Snapshot taken before any state change so checkDirection can restore it if
                    // the chosen move is blocked.
                    savedState[0] = (byte) self.action;
                    savedState[1] = (byte) self.direction;
                    savedState[2] = (byte) self.frame;

                    switch (self.mode) {
                        case 1:
                            switch (self.aiState) {
                                case 1:
                                    // Starts a chase when actors[1] is within distance 60 and its
                                    // active2 flag is off, and records the start point used both
                                    // for the 200-unit leash and as the point the return state
                                    // heads back to.
                                    if (Resources.distance(Math.abs(dx), Math.abs(dy)) <= 60
                                            && !GameCanvas.actors[1].active2) {
                                        self.aiState = 2;
                                        self.setAction(1);
                                        self.lockPos[0] = self.x;
                                        self.lockPos[1] = self.y;
                                        break;
                                    }

                                    // With both checks in this order an idle enemy waits 20 ticks:
                                    // the count is set to 20 and drops to 19 on the same tick,
                                    // then reaches 0 on the 20th tick, when a random wander action
                                    // and direction are picked.
                                    if (self.action == 0 && self.attackDelay == 0) {
                                        self.attackDelay = 20;
                                    }
                                    if (self.attackDelay > 0) {
                                        self.attackDelay--;
                                    }

                                    if (self.attackDelay == 0 && self.action == 0) {
                                        // Math.abs keeps the modulo index non-negative for the
                                        // table lookups.
                                        self.setAction(GameData.wanderActions[Math.abs(Resources.randomInt()) % GameData.wanderActions.length]);
                                        self.direction = GameData.wanderDirections[Math.abs(Resources.randomInt()) % GameData.wanderDirections.length];
                                    }

                                    self.moveStep = 2;
                                    break;

                                case 2:
                                    if (GameCanvas.actors[1].active2) {
                                        self.aiState = 3;
                                    } else {
                                        // 1 = close in vertically, 2 = close in horizontally
                                        int axis = 0;
                                        // farX/farY become 0 when the enemy is already within 15
                                        // horizontally or 5 vertically of actors[1].
                                        int farX = 1;
                                        int farY = 1;

                                        if (Math.abs(dx) < 15) farX = 0;
                                        if (Math.abs(dy) < 5) farY = 0;
                                        // The vertical test on the next line runs after this one
                                        // and wins when both hold; e.g. dx=3, dy=2 makes both far
                                        // flags 0, so axis ends as 1. With dx=30, dy=3 only this
                                        // line matches (farY is 0), so the enemy moves
                                        // horizontally with direction 2.
                                        if ((Math.abs(dx) - Math.abs(dy) < 0 && farX != 0) || farY == 0) axis = 2;
                                        if ((Math.abs(dx) - Math.abs(dy) >= 0 && farY != 0) || farX == 0) axis = 1;

                                        switch (axis) {
                                            case 1:
                                                if (dy < 0) self.direction = 1;
                                                else self.direction = 0;
                                                if (self.action != 1) self.setAction(1);
                                                break;
                                            case 2:
                                                if (dx < 0) self.direction = 3;
                                                else self.direction = 2;
                                                if (self.action != 1) self.setAction(1);
                                                break;
                                        }

                                        // Gives up the chase once the enemy is 200 or more from
                                        // where it started chasing.
                                        if (Resources.distance(Math.abs(self.x - self.lockPos[0]), Math.abs(self.y - self.lockPos[1])) >= 200) {
                                            self.aiState = 3;
                                        }
                                        self.moveStep = 3;
                                        // Chase movement uses step 3 against wander's 2;
                                        // checkDirection may reverse this tick's choice if the map
                                        // blocks the step.
                                        self.checkDirection();
                                    }
                                    break;

                                case 3:
                                    // Heads back to lockPos: vertical first while more than 5 away
                                    // in y, then horizontal; within 10 of the point it goes back
                                    // to wandering. moveStep is not set here, so the previous
                                    // value is kept.
                                    int homeDx = self.x - self.lockPos[0];
                                    int homeDy = self.y - self.lockPos[1];
                                    if (Resources.distance(Math.abs(homeDx), Math.abs(homeDy)) >= 10) {
                                        if (Math.abs(homeDy) > 5) {
                                            if (homeDy < 0) self.direction = 1;
                                            else self.direction = 0;
                                        } else {
                                            if (homeDx < 0) self.direction = 3;
                                            else self.direction = 2;
                                        }

                                        if (self.action != 1) self.setAction(1);
                                        self.checkDirection();
                                    } else {
                                        self.aiState = 1;
                                    }
                                    break;
                            }
                            break;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("enemyThinking: ").append(ex).append(" ").append(self.aiState).append(" ").append(self.action).toString());
                }
            }

            Enemy enemy = this;
            int debugStep = 0;
            try {
                // The sequence is finished when frameTick has run past the last index of the
                // current action's frame list.
                if (enemy.frameTick >= Resources.enemyAttackFrames[(enemy.kind << 2) + enemy.direction][enemy.action].length) {
                    if (GameCanvas.focusIndex == 5) {
                        // When GameCanvas.focusIndex is 5 the enemy switches to action 3 (unless
                        // it is in action 5); otherwise any action except 2 falls back to idle 0,
                        // so action 2 loops.
                        if (enemy.action != 5) enemy.setAction(3);
                    } else if (enemy.action != 2) {
                        enemy.setAction(0);
                    }

                    enemy.setFrame(0);
                    // frameTick is set to -1 so the increment at the end of the tick makes it 0.
                    // Action 5 instead steps back one and shows that frame; with a 6-frame list,
                    // frameTick 6 becomes 5, is drawn, and returns to 6, so the last frame is held
                    // every following tick.
                    if (enemy.action != 5) enemy.frameTick = -1;
                    else {
                        enemy.frameTick--;
                        enemy.setFrame(enemy.frameTick);
                    }
                } else {
                    if (enemy.action != -1) enemy.setFrame(enemy.frameTick);

                    switch (enemy.action) {
                        case 1:
                            int[] step = enemy.getDirectionOffset(enemy.moveStep);
                            // Walking only moves when the collision strip is clear of the map; the
                            // switch below then pulls the enemy back inside the area limits for
                            // the direction it faces.
                            if (GameCanvas.isMoveClearOfMap(enemy.getCollisionRect(0, 0), step[0], step[1])) {
                                enemy.translate(step[0], step[1]);
                            }
                            switch (enemy.direction) {
                                case 2:
                                    if (enemy.getHitBoxX(enemy.frame) < 0) {
                                        enemy.x = enemy.getHitBoxWidth(enemy.frame) - 22 >> 1;
                                    }
                                    break;
                                case 3:
                                    // GameCanvas.timer is used here as the right-hand limit; the
                                    // enemy is snapped back when its hit box passes it or is
                                    // within one step of it.
                                    if (enemy.getHitBoxX(enemy.frame) > GameCanvas.timer - enemy.getHitBoxWidth(enemy.frame)
                                            || GameCanvas.timer - (enemy.getHitBoxX(enemy.frame) + enemy.getHitBoxWidth(enemy.frame)) <= enemy.moveStep) {
                                        enemy.x = GameCanvas.timer - (22 - enemy.getHitBoxWidth(enemy.frame) >> 1) - enemy.getHitBoxWidth(enemy.frame);
                                    }
                                    break;
                                case 1:
                                    // GameCanvas.scrollY serves as the lower limit in the same way
                                    // for direction 1.
                                    if (enemy.getHitBoxY(enemy.frame) > GameCanvas.scrollY - enemy.getHitBoxHeight(enemy.frame)
                                            || GameCanvas.scrollY - (enemy.getHitBoxY(enemy.frame) + enemy.getHitBoxHeight(enemy.frame)) <= enemy.moveStep) {
                                        enemy.y = GameCanvas.scrollY - 40;
                                    }
                                    break;
                                case 0:
                                    if (enemy.getHitBoxY(enemy.frame) < 0) {
                                        enemy.y = enemy.getHitBoxHeight(enemy.frame) - 40;
                                    }
                                    break;
                            }
                            break;

                        case 2:
                            // Action 2 moves without a map check, and kind 17 does not move at all
                            // in it.
                            if (enemy.kind != 17) {
                                int[] drift = enemy.getDirectionOffset(enemy.moveStep);
                                enemy.translate(drift[0], drift[1]);
                            }
                            break;

                        case 7: case 8: case 9: case 10: case 11: case 15:
                            debugStep = 1;
                            // The action != 15 test comes first, so action 15 never reads
                            // enemyMoveFrames; actions 7–11 start an enemy attack on each frame
                            // whose entry is 1. There is no break, so all of these actions
                            // continue into the 4/5 handling below.
                            if (enemy.action != 4 && enemy.action != 5 && enemy.action != 15
                                    && Resources.enemyMoveFrames[enemy.kind][enemy.action - 7][enemy.frameTick] == 1) {
                                GameCanvas.mode3++;
                                GameCanvas.startEnemyAttack();
                            }

                        case 4: case 5:
                            debugStep = 2;
                            // Per-frame draw offsets are stored as x,y pairs, so frame n reads
                            // entries 2n and 2n+1; action 7 uses list index 4 and action 15 uses
                            // index 12.
                            if (Resources.enemyDeathFrames[enemy.kind][enemy.action - 3].length > 1) {
                                enemy.offsetX = Resources.enemyDeathFrames[enemy.kind][enemy.action - 3][enemy.frameTick << 1];
                                enemy.offsetY = Resources.enemyDeathFrames[enemy.kind][enemy.action - 3][(enemy.frameTick << 1) + 1];
                            }

                            debugStep = 3;
                            // On the last frame of these actions the enemy is moved to the slot
                            // picked by GameCanvas.activeCount and selectedIndex (actions 7–11
                            // only), offsets are cleared except for action 5, and
                            // GameCanvas.setState is called.
                            if (enemy.frameTick >= Resources.enemyAttackFrames[(enemy.kind << 2) + enemy.direction][enemy.action].length - 1) {
                                debugStep = 4;
                                if (enemy.action != 4 && enemy.action != 5 && enemy.action != 15) {
                                    enemy.x = Resources.needShortLists[GameCanvas.activeCount - 1][GameCanvas.selectedIndex << 1];
                                    enemy.y = Resources.needShortLists[GameCanvas.activeCount - 1][(GameCanvas.selectedIndex << 1) + 1];
                                }
                                if (enemy.action != 5) enemy.offsetX = enemy.offsetY = 0;
                                if (enemy.action == 4 || enemy.action == 5 || enemy.action == 15) {
                                    GameCanvas.cursor = 0;
                                }
                                GameCanvas.setState(4, 5, 8, -1);
                            }
                            break;
                    }
                }

                enemy.frameTick++;
            } catch (Exception ex) {
                System.out.println(new StringBuffer("enemy.actionUpdate: ").append(ex)
                        .append(" ").append(enemy.kind).append(" ").append(enemy.action)
                        .append(" ").append(enemy.direction).append(" ").append(enemy.frameTick)
                        .append(" debug: ").append(debugStep).toString());
            }

            // cooldown2 only counts down for enemies with a weapon (weaponId not -1) and stops at
            // 0.
            if (weaponId != -1 && cooldown2 != 0) cooldown2--;
            if (textTimer <= 0) return;
            // The damage text lasts 15 ticks: showDamage sets 30 and each tick removes 2.
            textTimer -= 2;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("enemyUpdate: ").append(ex).toString());
        }
    }

    // Hit box of a frame, read from the body frame table.

    public final int getHitBoxX(int frameIdx) {
        // Offsets in columns 2 and 3 of the body frame entry are relative to the enemy position.
        return x + Resources.enemyBodyFrames[kind][frameIdx][2];
    }

    public final int getHitBoxY(int frameIdx) {
        return y + Resources.enemyBodyFrames[kind][frameIdx][3];
    }

    public final int getHitBoxWidth(int frameIdx) {
        // Column 1 of the body frame entry picks a four-value record in enemyData; values 2 and 3
        // of that record are the width and height.
        return Resources.enemyData[kind][(Resources.enemyBodyFrames[kind][frameIdx][1] << 2) + 2];
    }

    public final int getHitBoxHeight(int frameIdx) {
        return Resources.enemyData[kind][(Resources.enemyBodyFrames[kind][frameIdx][1] << 2) + 3];
    }

    /**
     * Keeps frame and spriteIndex in step; render uses spriteIndex to read the shadow sprite's
     * size from keyTable.
     */
    private final void setFrame(int idx) {
        frame = Resources.enemyAttackFrames[(kind << 2) + direction][action][idx];
        spriteIndex = Resources.frameSizeTable[(kind << 2) + direction][action][idx];
    }

    /**
     * Restarts the animation when the decision changed direction, and for chase/return states
     * checks the next step against the map. A blocked step drops the state one level (chase to
     * return, return to wander) and restores the action, direction and frame saved at the start of
     * updateState.
     */
    private final void checkDirection() {
        try {
            if (direction != savedState[1]) {
                frameTick = 0;
            }
            switch (aiState) {
                case 2:
                case 3:
                    int[] step = getDirectionOffset(moveStep);
                    if (frameTick != 0) {
                        // Uses the frame from the previous tick because frameTick has not yet been
                        // incremented this tick.
                        frame = Resources.enemyAttackFrames[(kind << 2) + direction][action][frameTick - 1];
                    } else {
                        frame = Resources.enemyAttackFrames[(kind << 2) + direction][action][frameTick];
                    }
                    if (!GameCanvas.isMoveClearOfMap(getCollisionRect(0, 0), step[0], step[1])) {
                        if (aiState == 2) aiState = 3;
                        else if (aiState == 3) aiState = 1;
                        setAction(savedState[0]);
                        direction = savedState[1];
                        frame = savedState[2];
                    }
                    break;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("directionCheck: ").append(ex).toString());
        }
    }

    /**
     * Collision is tested only on an 8-high strip ending at y + 40, as wide as the current hit
     * box; the arguments are not used.
     */
    public final int[] getCollisionRect(int offX, int offY) {
        int[] rect = new int[4];
        rect[0] = getHitBoxX(frame);
        rect[1] = y + 40 - 8;
        rect[2] = getHitBoxWidth(frame);
        rect[3] = 8;
        return rect;
    }

    /**
     * The text position is fixed at the hit box top-left when the hit happens, 10 above it, so
     * later movement does not drag the number along.
     */
    public final void showDamage(int value, boolean critical, boolean miss) {
        damageShown = value;
        textTimer = 30;
        this.critical = critical;
        textX = getHitBoxX(frame);
        textY = getHitBoxY(frame) - 10;
        this.miss = miss;
    }

    public final void render(Graphics g) {
        int debugStep = 0;
        try {
            int unusedX = 0;
            int drawY = 0;
            // Centres the shadow sprite under the hit box, e.g. a 20-wide box and a 12-wide sprite
            // put it 4 to the right of the box's left edge.
            int drawX = getHitBoxX(frame) + (getHitBoxWidth(frame) - Resources.keyTable[(spriteIndex << 2) + 2] >> 1) + offsetX;
            debugStep = 1;

            if (action == 5) {
                if (kind == 3) {
                    drawY = (y + 40) - (Resources.keyTable[(spriteIndex << 2) + 3] - 2);
                } else {
                    drawY = (y + 40) - Resources.keyTable[(spriteIndex << 2) + 3];
                }
            } else {
                // In other actions the shadow is raised by two thirds of its height (12 high gives
                // y + 40 - 8); in action 5 it sits its full height above y + 40, or 2 less for
                // kind 3.
                drawY = (y + 40) - (Resources.keyTable[(spriteIndex << 2) + 3] << 1) / 3;
            }

            debugStep = 2;
            switch (kind) {
                case 7:
                    // Kind 7 drops its shadow on the final, held frame of action 5.
                    if (action != 5 || (action == 5 && frameTick < Resources.enemyAttackFrames[(kind << 2) + direction][action].length - 1)) {
                        Resources.drawSpriteFrame(g, spriteIndex, drawX, drawY, Resources.keyTable, Resources.playerShadowImage);
                    }
                    break;
                default:
                    Resources.drawSpriteFrame(g, spriteIndex, drawX, drawY, Resources.keyTable, Resources.playerShadowImage);
                    break;
            }

            debugStep = 3;
            Resources.drawEnemyFrames(g, kind, frame, x + offsetX, y + offsetY, layer);

            if (textTimer <= 0) return;
            // As textTimer falls from 30 by 2 per tick, the text is drawn 2 pixels higher each
            // tick, starting at textY.
            drawDamageText(g, textX, textY + textTimer - 30);
        } catch (Exception exception) {
            Resources.logException(exception);
            System.out.println(new StringBuffer("enemy.paint:").append(exception).append("  debug:").append(debugStep).append("  imageid = ").append(layer).toString());
        }
    }

}
