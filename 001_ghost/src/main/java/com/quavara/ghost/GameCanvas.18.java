package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Battle turn resolution and map drawing for a 240 by 320 view of 24-pixel tiles; all state is
 * static and shared.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
    private static int subState = -1;
    public static int mode = -1;
    private static int panelState = -1;
    public static Player2[] actors = new Player2[3];
    public static Enemy[] monsters = new Enemy[5];
    public static int[][] grid = new int[3][3];
    public static int[] counts2 = new int[3];
    public static int currentMap;
    public static int mapWidth2;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    private static int clickTimer;
    private static int animFrame3;
    private static int fadeStep;
    private static int bonusIndex;
    private static int cursorX;
    private static int comboCount;
    public static int selectedRow;
    public static short[] inventory;
    public static int[] battleSlots = { -1, -1, -1, -1 };
    private static int[] actorCooldowns = { -1, -1, -1 };
    private static int[] bagSlots = { -1, -1, -1, -1, -1 };
    private static int focusIndex = -1;
    public static byte difficulty = 3;
    private static byte attackMode = -1;
    private static int[] actorTimers = { -1, -1, -1 };
    private static int[] buffSlots = { -1, -1, -1, -1, -1 };
    public static int battleTime;
    public static byte mode2 = 0;
    public static boolean busy = false;
    public static int bulletCount = 0;
    private static int actionPower;
    private static boolean autoFire;
    private static byte ammoType;
    private static short ammoCount;
    private static byte armorLevel;
    private static final byte[] dirDeltaX;
    private static byte clearedFlag;

    private static int pickRandomActiveHero() {
        int i = 0;
        int count = 0;
        int[] candidates = new int[] { -1, -1, -1 };

        for (i = 0; i < actors.length; ++i) {
            if (actors[i].state != 5 && actors[i].active3 && actors[i].visible) {
                candidates[count++] = i;
            }
        }

        // Returns -1 when no hero is alive, active and visible.
        return count != 0 ? candidates[GameDataLoader.randomInRange(count, 0)] : -1;
    }

    private static boolean isHeroUnavailable(int idx) {
        return actorCooldowns[idx] != -1 || actors[idx].state == 5 || !actors[idx].active3 || !actors[idx].visible;
    }

    private static boolean isHeroDefeated(int idx) {
        return actors[idx].state == 5 || !actors[idx].active3 || !actors[idx].visible;
    }

    /**
     * checkType 0 also treats state 5 as unavailable; any other value checks only active3 and
     * visible.
     */
    private static boolean isActorUnavailable(int idx, int checkType) {
        return checkType == 0 ? actors[idx].state == 5 || !actors[idx].active3 || !actors[idx].visible : !actors[idx].active3 || !actors[idx].visible;
    }

    private static boolean areAllHeroesDone() {
        int doneCount = 0;

        for (int i = 0; i < actorCooldowns.length; ++i) {
            if (actorCooldowns[i] != -1 || actors[i].state == 5 || !actors[i].active3 || !actors[i].visible) {
                ++doneCount;
            }
        }

        // A count of exactly 3 means every hero has either acted (cooldown not -1) or is out; this
        // assumes three heroes.
        return doneCount == 3;
    }

    private static int findFirstReadyHero() {
        int i = 0;

        for (i = 0; i < actors.length; ++i) {
            if (actorCooldowns[i] == -1 && actors[i].state != 5 && actors[i].active3 && actors[i].visible) {
                return i;
            }
        }

        // Also returns 0 when no hero is ready, so the result alone cannot tell that case from
        // hero 0 being ready.
        return 0;
    }

    private static boolean isEnemyDone(int idx) {
        return bagSlots[idx] != -1 || monsters[idx].state == 5;
    }

    private static int findFirstReadyEnemy(int max) {
        for (int i = 0; i < max; ++i) {
            if (bagSlots[i] == -1 && monsters[i].state != 5) {
                return i;
            }
        }

        // Likewise returns 0 when no enemy below max is ready.
        return 0;
    }

    private static final boolean isSkillHit() {
        if (actors[battleSlots[0]].type == 0 && battleSlots[1] == 4 && battleSlots[2] == 0 || actors[battleSlots[0]].type == 1 && battleSlots[1] == 2
            && (battleSlots[2] == 2 || battleSlots[2] == 3) || actors[battleSlots[0]].type == 1 && battleSlots[1] == 4 && battleSlots[2] == 0) {
            return true;
        } else {
            // The listed hero type and battleSlots combinations always hit; all others miss only
            // when the roll is 3 or less.
            return GameDataLoader.randomInRange(100, 1) > 3;
        }
    }

    private static final boolean rollEnemyHit(int idx) {
        // Hits when the roll exceeds the hero's evasion, so higher evasion means more misses.
        return GameDataLoader.randomInRange(101, 1) > actors[idx].getEvasion();
    }

    private static final boolean rollHeroHit(int idx) {
        // The crit chance is doubled before the roll, so getCritChance 10 is compared against 20.
        return GameDataLoader.randomInRange(101, 1) <= actors[idx].getCritChance() << 1;
    }

    public static final void executeBattleTurn() {
        switch (attackMode) {
            case 0:
                if (isSkillHit()) {
                    autoFire = rollHeroHit(battleSlots[0]);
                    monsters[battleSlots[3]].setState(4);
                    resolveAttack(actors[battleSlots[0]].state, battleSlots[0], battleSlots[3], 0);
                } else {
                    // A miss records 0 damage and passes true as the third spawn argument; only
                    // the miss paths do so.
                    buffSlots[battleSlots[3]] = 0;
                    monsters[battleSlots[3]].setState(15);
                    monsters[battleSlots[3]].spawn(0, false, true);
                }

                // MP is charged after the attack whether or not it hit.
                reduceHeroHp(actors[battleSlots[0]].state, battleSlots[0]);
                break;
            case 1:
                autoFire = rollHeroHit(battleSlots[0]);

                // In the all-target mode the doubling roll is made once and shared by every enemy
                // hit. Enemies from index bulletCount up are never hit.
                for (int i = 0; i < bulletCount; ++i) {
                    if (monsters[i].hp > 0) {
                        if (isSkillHit()) {
                            monsters[i].setState(4);
                            resolveAttack(actors[battleSlots[0]].state, battleSlots[0], i, 0);
                        } else {
                            buffSlots[i] = 0;
                            monsters[i].setState(15);
                            monsters[i].spawn(0, false, true);
                        }
                    }
                }

                reduceHeroHp(actors[battleSlots[0]].state, battleSlots[0]);
        }

        // actionPower adds to one physical attack only and is cleared after each turn.
        actionPower = 0;
    }

    public static final void performEnemyAttack() {
        try {
            // Enemy states 7 and 9 hit only focusIndex and set attackMode 2; any other state hits
            // every living, active, visible hero and sets attackMode 3.
            if (monsters[selectedRow].state == 7 || monsters[selectedRow].state == 9) {
                // Single-target attack on the focused hero
                if (rollEnemyHit(focusIndex)) {
                    actors[focusIndex].setState(4);
                    resolveAttack(monsters[selectedRow].state, focusIndex, selectedRow, 1);
                } else {
                    actorTimers[focusIndex] = 0;
                    actors[focusIndex].setState(15);
                    actors[focusIndex].spawn(0, false, true);
                }

                attackMode = 2;
                return;
            } else {
                for (int i = 0; i < actors.length; ++i) {
                    if (actors[i].hp > 0 && actors[i].active3 && actors[i].visible) {
                        if (rollEnemyHit(i)) {
                            actors[i].setState(4);
                            resolveAttack(monsters[selectedRow].state, i, selectedRow, 1);
                        } else {
                            actorTimers[i] = 0;
                            actors[i].setState(15);
                            actors[i].spawn(0, false, true);
                        }
                    }
                }

                attackMode = 3;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("enemyAttackActor: ").append(ex).append(" ").append(0).append(" beAttedCount: ").append(mode2)
                .toString());
        }
    }

    /**
     * States 10 to 13 read the first skill table and 14 the second; any other state costs nothing.
     * MP is floored at 0.
     */
    private static final void reduceHeroHp(int skillState, int heroIdx) {
        short cost = 0;
        switch (skillState) {
            case 10:
            case 11:
            case 12:
            case 13:
                cost = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3 + 2];
                break;
            case 14:
                cost = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][1][battleSlots[2] * 5 + 2] * 3 + 2];
        }

        actors[heroIdx].mp -= cost;
        if (actors[heroIdx].mp < 0) {
            actors[heroIdx].mp = 0;
        }

    }

    // direction 0: hero hits enemy, direction 1: enemy hits hero
    private static final void resolveAttack(int skillState, int heroIdx, int enemyIdx, int direction) {
        short damageType = 0;
        short bonus = 0;
        int damage = 0;

        try {
            switch (skillState) {
                case 7:
                case 8:
                case 9:
                    if (direction == 0) {
                        damageType = 0;
                    } else if (monsters[enemyIdx].type == 17 || monsters[enemyIdx].type == 13 || monsters[enemyIdx].type == 16) {
                        damageType = 1;
                    }
                    break;
                case 10:
                case 11:
                    if (direction == 0) {
                        // battleSlots[2] * 5 + 2 selects the skill's entry in frameData, and that
                        // value times three starts a row of three shorts in needShortsG: damage
                        // type, bonus, MP cost. An entry of 4 reads needShortsG[12] to [14].
                        damageType = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3];
                        bonus = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3 + 1];
                    } else if (monsters[enemyIdx].type == 17 || monsters[enemyIdx].type == 13 || monsters[enemyIdx].type == 16) {
                        damageType = 1;
                    }
                    break;
                default:
                    break;
                case 12:
                case 13:
                    damageType = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3];
                    bonus = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3 + 1];
                    break;
                case 14:
                    damageType = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][1][battleSlots[2] * 5 + 2] * 3];
                    bonus = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][1][battleSlots[2] * 5 + 2] * 3 + 1];
            }

            switch (direction) {
                case 0:
                    switch (damageType) {
                        case 0:
                            damage = actors[heroIdx].getAttack() + actionPower;
                            // bonus is in tenths, with integer division: attack 20 with bonus 5
                            // gives 20 + 100 / 10 = 30 before the enemy's reduction.
                            damage += damage * bonus / 10;
                            damage -= monsters[enemyIdx].offsetY;
                            damage += GameDataLoader.randomInRange(5, -3);
                            break;
                        case 1:
                            damage = actors[heroIdx].getMagicAttack();
                            damage += damage * bonus / 10;
                            damage -= monsters[enemyIdx].level;
                            damage += GameDataLoader.randomInRange(5, -3);
                    }

                    // State 14 spends 30 gauge; every other hero attack adds 2, capped at 100.
                    if (skillState == 14) {
                        actors[heroIdx].gaugeValue -= 30;
                        if (actors[heroIdx].gaugeValue < 0) {
                            actors[heroIdx].gaugeValue = 0;
                        }
                    } else {
                        actors[heroIdx].gaugeValue += 2;
                        if (actors[heroIdx].gaugeValue >= 100) {
                            actors[heroIdx].gaugeValue = 100;
                        }
                    }

                    if (autoFire) {
                        // A successful rollHeroHit doubles the damage. Either way at least 1 is
                        // dealt, and buffSlots keeps the amount passed to spawn.
                        buffSlots[enemyIdx] = damage << 1;
                    } else {
                        buffSlots[enemyIdx] = damage;
                    }

                    if (buffSlots[enemyIdx] <= 0) {
                        buffSlots[enemyIdx] = 1;
                    }

                    monsters[enemyIdx].hp -= buffSlots[enemyIdx];
                    // Enemy hp may go below zero; only the hero side is clamped to 0. State 5
                    // marks a defeated actor throughout this class.
                    if (monsters[enemyIdx].hp <= 0) {
                        monsters[enemyIdx].state = 5;
                        monsters[enemyIdx].getClass();
                    }

                    monsters[enemyIdx].spawn(buffSlots[enemyIdx], autoFire, false);
                    break;
                case 1:
                    switch (damageType) {
                        case 0:
                            // Enemy damage is never below 1, and hero hp is clamped to 0 with
                            // state 5 set on defeat.
                            damage = monsters[enemyIdx].offsetX2 + bonus - actors[heroIdx].getDefense();
                            damage += GameDataLoader.randomInRange(7, -3);
                            break;
                        case 1:
                            damage = monsters[enemyIdx].range + bonus - actors[heroIdx].getMagicDefense();
                            damage += GameDataLoader.randomInRange(7, -3);
                    }

                    actorTimers[heroIdx] = damage;
                    if (actorTimers[heroIdx] <= 0) {
                        actorTimers[heroIdx] = 1;
                    }

                    actors[heroIdx].hp -= actorTimers[heroIdx];
                    if (actors[heroIdx].hp <= 0) {
                        actors[heroIdx].hp = 0;
                        actors[heroIdx].state = 5;
                    }

                    actors[heroIdx].spawn(actorTimers[heroIdx], false, false);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("attackUpdate: ").append(ex).append(" ").append(skillState).toString());
        }

    }

    private static final void drawTopLayer(Graphics graphics, int x, int y, int width, int height) {
        int startCol = x / 24;
        int startRow = y / 24;
        int endCol = (x + width) / 24;
        int endRow = (y + height) / 24;

        try {
            if (startCol < 0) {
                startCol = 0;
            } else if (endCol >= GameDataLoader.mapLayer1[0].length) {
                endCol = GameDataLoader.mapLayer1[0].length - 1;
            }

            if (startRow < 0) {
                startRow = 0;
            } else if (endRow >= GameDataLoader.mapLayer1.length) {
                endRow = GameDataLoader.mapLayer1.length - 1;
            }

            int row;
            int col;

            for (row = startRow; row <= endRow; ++row) {
                for (col = startCol; col <= endCol; ++col) {
                    int screenX = col * 24 - cameraX;
                    int screenY = row * 24 - cameraY;
                    int tile = GameDataLoader.mapLayer1[row][col] & 4095;
                    if (tile >= 300 && tile < 500) {
                        // The first entry is part of the base layer; only the upper ones are drawn here
                        for (int k = 1; k < GameDataLoader.mapLayer2[tile - 300].length; ++k) {
                            drawTile(graphics, GameDataLoader.mapLayer2[tile - 300][k], screenX, screenY);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("TopMapDraw: ").append(ex).toString());
        }

    }

    private static final void drawGround(Graphics graphics) {
        int endCol = 0;
        int endRow = 0;
        try {
            if (currentMap == 7) {
                graphics.setClip(0, 0, 240, 320);
                // Anchor 20 is TOP | LEFT. Map 7 is one image drawn 16 pixels up, with no tile
                // buffer and no camera tracking.
                graphics.drawImage(GameDataLoader.mapImage, 0, -16, 20);
            } else {
                fadeStep = cameraX / 24;
                if (fadeStep < 0) {
                    fadeStep = 0;
                }

                cursorX = cameraY / 24;
                if (cursorX < 0) {
                    cursorX = 0;
                }

                // Rounding up includes a partly visible column: cameraX 10 gives 250 / 24 = 10,
                // plus one for the remainder, so 11.
                endCol = (cameraX + 240) / 24;
                if ((cameraX + 240) % 24 != 0) {
                    ++endCol;
                }

                bonusIndex = endCol;
                if (bonusIndex > GameDataLoader.mapLayer1[0].length - 1) {
                    bonusIndex = GameDataLoader.mapLayer1[0].length - 1;
                }

                endRow = (cameraY + 320) / 24;
                if ((cameraY + 320) % 24 != 0) {
                    ++endRow;
                }

                comboCount = endRow;
                if (comboCount > GameDataLoader.mapLayer1.length - 1) {
                    comboCount = GameDataLoader.mapLayer1.length - 1;
                }

                // Camera moved: shift the cached background in two halves, then redraw the exposed tiles
                if (clickTimer != cameraX || animFrame3 != cameraY) {
                    GameDataLoader.bufferGraphics.setClip(0, 0, 240, 320);
                    // Each half is copied into smallBufferImage, at source offset 0 or -120, and
                    // drawn back into bufferImage displaced by the camera movement. The order
                    // makes sure each half is read before the other's shifted copy can cover it.
                    // When the view moves left the content moves right, so the right half goes
                    // first; the else branch moves content left and copies the left half first.
                    if (cameraX < clickTimer) {
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, -120, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, clickTimer + 120 - cameraX, animFrame3 - cameraY, 20);
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, 0, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, clickTimer - cameraX, animFrame3 - cameraY, 20);
                    } else {
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, 0, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, clickTimer - cameraX, animFrame3 - cameraY, 20);
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, -120, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, clickTimer + 120 - cameraX, animFrame3 - cameraY, 20);
                    }

                    if (clickTimer < cameraX) {
                        // Only the strip newly exposed by the move is repainted. For example, a
                        // previous cameraX of 0 and a cameraX of 10 repaint from column 240 / 24 =
                        // 10 through bonusIndex 11.
                        fillBuffer((clickTimer + 240) / 24, cursorX, bonusIndex, comboCount);
                    } else if (clickTimer > cameraX) {
                        fillBuffer(fadeStep, cursorX, clickTimer / 24, comboCount);
                    }

                    if (animFrame3 < cameraY) {
                        fillBuffer(fadeStep, (animFrame3 + 320) / 24, bonusIndex, comboCount);
                    } else if (animFrame3 > cameraY) {
                        fillBuffer(fadeStep, cursorX, bonusIndex, animFrame3 / 24);
                    }
                }

                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(GameDataLoader.bufferImage, 0, 0, 20);
                // Animated tiles are drawn directly over the cached background
                if (GameDataLoader.otherParams[7] != -1) {
                    for (int row = cursorX; row <= comboCount; ++row) {
                        for (int col = fadeStep; col <= bonusIndex; ++col) {
                            int screenX = col * 24 - cameraX;
                            int screenY = row * 24 - cameraY;
                            int tile;
                            // Animated tiles are recognized by the raw, unmasked value 800 to 899.
                            if ((tile = GameDataLoader.mapLayer1[row][col]) >= 800 && tile < 900) {
                                tile -= 800;
                                int frameCount = GameDataLoader.moveFrames[currentMap][tile].length;
                                // The last entry of each moveFrames list is an overlay, drawn on
                                // top when it is not -1. The entries before it cycle, so a list
                                // needs at least two entries or the modulo divides by zero.
                                drawTile(graphics, GameDataLoader.moveFrames[currentMap][tile][ammoType % (frameCount - 1)], screenX, screenY);
                                if (GameDataLoader.moveFrames[currentMap][tile][frameCount - 1] != -1) {
                                    drawTile(graphics, GameDataLoader.moveFrames[currentMap][tile][frameCount - 1], screenX, screenY);
                                }
                            }
                        }
                    }

                    // ammoType advances once every five drawn frames and wraps to 0 after 100;
                    // here it only serves as the animation frame counter.
                    if (ammoCount < 4) {
                        ++ammoCount;
                    } else {
                        ++ammoType;
                        if (ammoType > 100) {
                            ammoType = 0;
                        }

                        ammoCount = 0;
                    }
                }

                // Stores the camera position this frame was drawn for; the next call compares
                // against it to decide whether and which way to shift. Map 7 never updates it.
                clickTimer = cameraX;
                animFrame3 = cameraY;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Ground_Draw:").append(ex).toString());
        }

    }

    private static final void fillBuffer(int startCol, int startRow, int endCol, int endRow) {
        int col = 0;
        int screenX = 0;
        int screenY = 0;
        int row = 0;
        int tile = 0;
        GameDataLoader.bufferGraphics.setClip(0, 0, 240, 320);

        try {
            for (row = startRow; row <= endRow; ++row) {
                for (col = startCol; col <= endCol; ++col) {
                    screenX = col * 24 - cameraX;
                    screenY = row * 24 - cameraY;
                    // Only the low 12 bits select the tile. Values 300 to 499 stack every entry
                    // from mapLayer2, 100 to 299 every entry from mapLayer3, and values from 500
                    // up draw nothing here.
                    if ((tile = GameDataLoader.mapLayer1[row][col] & 4095) > -100 && tile < 100) {
                        drawTile(GameDataLoader.bufferGraphics, tile, screenX, screenY);
                    } else {
                        int count;
                        int index;
                        if (tile >= 300 && tile < 500) {
                            index = tile - 300;
                            count = GameDataLoader.mapLayer2[index].length;

                            for (int k = 0; k < count; ++k) {
                                drawTile(GameDataLoader.bufferGraphics, GameDataLoader.mapLayer2[index][k], screenX, screenY);
                            }
                        } else if (tile >= 100 && tile < 300) {
                            index = tile - 100;
                            count = GameDataLoader.mapLayer3[index].length;

                            for (int k = 0; k < count; ++k) {
                                drawTile(GameDataLoader.bufferGraphics, GameDataLoader.mapLayer3[index][k], screenX, screenY);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("FillBuffer: ").append(ex).append(" tile: ").append(tile).append(" x: ").append(col).append(" y: ").append(row)
                .toString());
        }

    }

    /**
     * Clamps the camera so the view stays inside the map; mapWidth2 480 allows cameraX 0 to 240.
     * It then records that position as the last one drawn, so drawGround does no shift, and paints
     * the whole visible area.
     */
    private static void initBuffer() {
        int startCol = 0;
        int startRow = 0;
        int endCol = 0;
        int endRow = 0;

        try {
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > mapWidth2 - 240) {
                cameraX = mapWidth2 - 240;
            }

            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > mapHeight - 320) {
                cameraY = mapHeight - 320;
            }

            startCol = cameraX / 24;
            startRow = cameraY / 24;
            if ((cameraX + 240) / 24 > GameDataLoader.mapLayer1[0].length - 1) {
                endCol = GameDataLoader.mapLayer1[0].length - 1;
            } else {
                endCol = (cameraX + 240) / 24;
            }

            if ((cameraY + 320) / 24 > GameDataLoader.mapLayer1.length - 1) {
                endRow = GameDataLoader.mapLayer1.length - 1;
            } else {
                endRow = (cameraY + 320) / 24;
            }

            clickTimer = cameraX;
            animFrame3 = cameraY;
            fillBuffer(startCol, startRow, endCol, endRow);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("bufferInit: ").append(ex).append(" scene: ").append(currentMap).toString());
        }

    }

    // Tile ids are 1-based; the sign selects which draw routine is used
    private static final void drawTile(Graphics graphics, int tileId, int x, int y) {
        // Ids 1 and -1 map to frame or cell 0. Any other id moves one step toward zero, so 5 draws
        // frame 4, -5 draws cell 4, and 0 draws nothing.
        if (tileId != 1 && tileId != -1) {
            if (tileId >= 1) {
                --tileId;
            } else if (tileId < 0) {
                ++tileId;
            }

            if (tileId > 0) {
                GameDataLoader.drawSpriteFrame(graphics, x, y, 24, 24, tileId, GameDataLoader.mapImage);
            } else if (tileId < 0) {
                GameDataLoader.drawSpriteCell(graphics, x, y, 24, 24, Math.abs(tileId), GameDataLoader.mapImage);
            }
        } else if (tileId > 0) {
            GameDataLoader.drawSpriteFrame(graphics, x, y, 24, 24, 0, GameDataLoader.mapImage);
        } else if (tileId < 0) {
            GameDataLoader.drawSpriteCell(graphics, x, y, 24, 24, 0, GameDataLoader.mapImage);
        }

    }

    private static void drawDirectionSigns(Graphics graphics) {
        int signCount = 0;
        int[] sign = new int[3];

        try {
            signCount = GameDataLoader.shortsB.length / 15;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16711680);
            if (armorLevel < 5) {
                ++armorLevel;
            } else {
                armorLevel = 0;
            }

            int k;
            for (int i = 0; i < signCount; ++i) {
                // Each record is 15 values; x, y and direction start at offset 10
                for (k = 0; k < 3; ++k) {
                    sign[k] = GameDataLoader.shortsB[i * 15 + 10 + k];
                }

                if (isOnScreen(sign[0], sign[1], 40, 15)) {
                    switch (sign[2]) {
                        case 0:
                            // armorLevel cycles 0 to 5, so armorLevel / 5 is 0 for five frames and
                            // 1 for the sixth. That picks the second offset in dirDeltaX and the
                            // sprite row 13 pixels lower: direction 2 at armorLevel 5 uses
                            // dirDeltaX[5] and source y 145. Directions 0 and 1 bob vertically, 2
                            // and 3 horizontally.
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + 14, sign[1] - cameraY + 5 + dirDeltaX[(sign[2] << 1) + armorLevel / 5], 268, 132 + armorLevel / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                            break;
                        case 1:
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + 14, sign[1] - cameraY + dirDeltaX[(sign[2] << 1) + armorLevel / 5], 281, 132 + armorLevel / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                            break;
                        case 2:
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + dirDeltaX[(sign[2] << 1) + armorLevel / 5], sign[1] - cameraY + 10, 255, 132 + armorLevel / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                            break;
                        case 3:
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + dirDeltaX[(sign[2] << 1) + armorLevel / 5], sign[1] - cameraY + 10, 294, 132 + armorLevel / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                    }
                }
            }
        } catch (Exception ex) {
            new StringBuffer("directionSignDraw: ").append(ex).toString();
            System.out.println(new StringBuffer("directionSignDraw: ").append(ex).toString());
        }

    }

    private static final void drawSelectionCursor(Graphics graphics, int count, int selected) {
        for (int i = 0; i < count; ++i) {
            if (i == selected) {
                // clearedFlag runs 0 to 8 and advances only when the selected row is drawn.
                // clearedFlag / 3 picks one of three frames 11 pixels apart, at source x 261, 272
                // or 283. Rows are 20 pixels apart from y 93.
                GameDataLoader.drawClippedImage(graphics, 13, 93 + i * 20, 261 + clearedFlag / 3 * 11, 252, 11, 11, GameDataLoader.rightMenuImage);
                ++clearedFlag;
                if (clearedFlag > 8) {
                    clearedFlag = 0;
                }
            } else {
                GameDataLoader.drawClippedImage(graphics, 13, 93 + i * 20, 261, 252, 11, 11, GameDataLoader.rightMenuImage);
            }
        }

    }
}
