/*
 * Resolves turn-based battle hits and draws the scrolling map, warp markers and dialogue menus,
 * all through static state shared between methods. Battle helpers scan heroes, enemies2,
 * blockFlags and inputBuffer; performTurnActions (a hero acting, per actionCodes and attackMode)
 * and startAttackPhase (the enemy at selectedIndex acting) send each hit through applyAttack,
 * which writes damage, hp and state. drawMap keeps an off-screen buffer, shifts it by the camera
 * movement since the last frame and has drawTileRange repaint only exposed tiles via
 * drawTileMarker. Every method first compares one guard field with a CheckTable.keys entry and
 * returns a default on mismatch.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.CheckTable;

/**
 * Main game canvas handling both exploration and battle gameplay.
 * Manages map rendering, camera, menus, dialogue, and combat.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable {

    public static byte gameMode;
    private static byte cursorType;

    // Party and other units
    public static Player[] heroes;
    /**
     * Npc units; drawMenu reads the one at menuIndex for its talkType and dialogId.
     */
    private static Npc[] buttons;
    private static Enemy[] enemies;
    /**
     * Enemies in battle; all battle code here indexes these, not enemies, by enemy slot, and the
     * first activeCount entries are the ones a hit-all attack sweeps.
     */
    public static Enemy[] enemies2;
    public static byte phase;
    private static byte menuIndex;

    // Camera
    public static short cameraX;
    public static short cameraY;
    /**
     * cameraX2 and cameraY2 are the pixel scroll offset used by all map and marker drawing here; a
     * world position minus this offset gives the screen position.
     */
    public static short cameraX2;
    public static short cameraY2;
    /**
     * Offset at the previous drawMap call; its difference from cameraX2 and cameraY2 is how far
     * the buffered map is shifted. Both start at 0.
     */
    private static short lastCameraX;
    private static short lastCameraY;

    // Visible tile range
    private static short firstTileCol;
    /**
     * Inclusive tile range visible in the 176 by 208 view, recomputed on every drawMap call.
     */
    private static short lastTileCol;
    private static short firstTileRow;
    private static short lastTileRow;

    // Menu state
    private static byte actionType;
    /**
     * Highlighted option row; in talkType 0 and actionType 1 it also picks the column holding the
     * speaker's portrait id, and startAttackPhase uses it as the acting enemy.
     */
    public static byte selectedIndex;
    private static byte optionCount;
    /**
     * Text lines drawn in the dialogue box, 20 pixels apart from y 165.
     */
    private static String[] dialogLines;
    /**
     * Quest title indices for option rows; in talkType 3, row i reads entry i - 2.
     */
    private static byte[] dialogIds;
    /**
     * Row in speakerPortraits and speakerSteps used for actionType 1 dialogue.
     */
    private static byte speakerIndex;

    // Inventory
    public static byte[] inventory;
    /**
     * Current battle command: acting hero, command, skill slot and target enemy.
     */
    public static byte[] actionCodes;

    // Battle state
    private static byte[] blockFlags;
    /**
     * Per-enemy slot markers where -1 means free, read together with enemies2 by isSlotBlocked and
     * findBlockedSlot.
     */
    private static byte[] inputBuffer;
    /**
     * Hero that an enemy in state 7 or 9 hits alone.
     */
    private static byte activeUnit;
    /**
     * 0 hits the enemy in actionCodes[3], 1 hits every living enemy; startAttackPhase leaves 2 or
     * 3, for which performTurnActions does nothing.
     */
    private static byte attackMode;
    /**
     * Damage last dealt to each hero or enemy by applyAttack: 0 after a miss, never below 1 after
     * a hit.
     */
    private static short[] heroDamage;
    private static short[] enemyDamage;
    public static byte stepCount;
    /**
     * Number of enemies2 entries a hit-all hero attack goes through.
     */
    public static byte activeCount;
    /**
     * Added to hero physical attack in applyAttack and cleared at the end of performTurnActions,
     * so it lasts one hero action.
     */
    private static short attackBonus;

    // Global game state
    public static byte currentLevel;
    public static byte currentStage;

    /**
     * Set from rollEvade before a hero action; when true, applyAttack doubles the damage and
     * passes true to showDamage.
     */
    private static boolean doubleDamage;
    /**
     * Advanced once per drawWarpPoints call and shared by all markers.
     */
    private static byte animFrame;

    /**
     * Two offsets per marker direction, indexed direction * 2 + phase.
     */
    private static final byte[] bobOffsets;

    // Integrity check values compared against CheckTable.keys
    public static int guardKey0 = 13845;
    /**
     * Each guardKeyN is compared with CheckTable.keys[N] (guardKey4 with keys[4]); checkKeyF is
     * compared with keys[7].
     */
    public static int guardKey1 = 40571;
    public static int guardKey3 = 47289;
    public static int guardKey4 = 14033;
    public static int guardKey5 = 20149;
    public static int checkKeyF = 26447;

    /**
     * Picks a random hero that is still able to fight, or -1 if there is none.
     */
    private static byte pickTargetIndex() {
        // On a guard mismatch this returns 0, a valid hero index, not -1.
        if (GameCanvas.guardKey1 != CheckTable.keys[1])
            return 0;
        byte liveCount = 0;
        // Three slots collect the indices of heroes not in state 5 that are in the party and
        // visible, so heroes is expected to hold at most three entries.
        byte[] liveList = new byte[]{-1, -1, -1};
        for (byte j = 0; j < heroes.length; j++) {
            if (heroes[j].state != 5 && heroes[j].inParty && heroes[j].visible) {
                liveList[liveCount] = j;
                liveCount++;
            }
        }
        if (liveCount != 0) {
            // Example: if only heroes 0 and 2 qualify, liveList is {0, 2, -1}, liveCount is 2, and
            // GameLoader.randomRange(2, 0) chooses which of the two entries is read.
            byte idx = liveList[GameLoader.randomRange(liveCount, 0)];
            return idx;
        }
        return -1;
    }

    /**
     * Returns false only when the slot's blockFlags entry is -1 (free) and its hero can act; a
     * taken slot or a down, absent or hidden hero gives true. A guard mismatch also gives false.
     */
    private static boolean isTargetable(int slotIndex) {
        if (GameCanvas.guardKey3 != CheckTable.keys[3])
            return false;
        if (blockFlags[slotIndex] == -1 && heroes[slotIndex].state != 5 && heroes[slotIndex].inParty && heroes[slotIndex].visible) {
            return false;
        }
        return true;
    }

    /**
     * True when the hero is in state 5, out of the party or hidden; this matches canAct with
     * checkType 0.
     */
    private static boolean isUnitDown(int unitIndex) {
        if (GameCanvas.guardKey5 != CheckTable.keys[5])
            return false;
        if (heroes[unitIndex].state != 5 && heroes[unitIndex].inParty && heroes[unitIndex].visible) {
            return false;
        }
        return true;
    }

    /**
     * checkType 0 treats state 5 as unable to act; any other checkType looks only at inParty and
     * visible, so a hero in state 5 still gets false.
     */
    private static boolean canAct(byte unitIdx, int checkType) {
        if (GameCanvas.checkKeyF != CheckTable.keys[7])
            return false;
        if (checkType == 0) {
            if (heroes[unitIdx].state != 5 && heroes[unitIdx].inParty && heroes[unitIdx].visible) {
                return false;
            }
            return true;
        } else {
            if (heroes[unitIdx].inParty && heroes[unitIdx].visible) {
                return false;
            }
            return true;
        }
    }

    /**
     * Counts slots that are taken or whose hero cannot act and returns true only at exactly three,
     * meaning no free slot of an able hero remains among three. blockFlags must not be longer than
     * heroes, since both are indexed by i.
     */
    private static boolean countBlocked() {
        if (GameCanvas.guardKey3 != CheckTable.keys[3])
            return false;
        int blockedCount = 0;
        for (int i = 0; i < blockFlags.length; i++) {
            if (blockFlags[i] != -1 || heroes[i].state == 5 || !heroes[i].inParty || !heroes[i].visible) {
                blockedCount++;
            }
        }
        if (blockedCount == 3) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first hero with a free blockFlags entry who can act; with none, or on a guard
     * mismatch, it returns 0, which callers cannot tell from hero 0.
     */
    private static byte findFreeSlot() {
        if (GameCanvas.guardKey5 != CheckTable.keys[5])
            return 0;
        byte spare0 = 0;
        for (byte b = 0; b < heroes.length; b++) {
            if (blockFlags[b] == -1 && heroes[b].state != 5 && heroes[b].inParty && heroes[b].visible) {
                spare0 = b;
                break;
            }
        }
        return spare0;
    }

    /**
     * Enemy counterpart of isTargetable: false only when inputBuffer[slotIndex] is -1 and the
     * enemy is not in state 5.
     */
    private static boolean isSlotBlocked(int slotIndex) {
        if (GameCanvas.guardKey1 != CheckTable.keys[1])
            return false;
        if (inputBuffer[slotIndex] == -1 && enemies2[slotIndex].state != 5) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first of the first count enemies with a free inputBuffer entry and not in state
     * 5, or 0 when none matches.
     */
    private static byte findBlockedSlot(int count) {
        if (GameCanvas.guardKey5 != CheckTable.keys[5])
            return 0;
        for (byte b = 0; b < count; b++) {
            if (inputBuffer[b] == -1 && enemies2[b].state != 5) {
                return b;
            }
        }
        return 0;
    }

    /**
     * Decides whether a hero action lands. Kind-0 heroes using command 2 with slot 3, and kind-1
     * heroes using command 2 with slots 2 to 4, always land; anything else lands when
     * GameLoader.randomRange(100, 1) returns more than 3.
     */
    private static final boolean shouldUseSkill() {
        if (GameCanvas.guardKey3 != CheckTable.keys[3])
            return false;
        if (heroes[actionCodes[0]].kind == 0 && actionCodes[1] == 2 && actionCodes[2] == 3
                || heroes[actionCodes[0]].kind == 1 && actionCodes[1] == 2 && (actionCodes[2] == 2 || actionCodes[2] == 3 || actionCodes[2] == 4)) {
            return true;
        }
        if (GameLoader.randomRange(100, 1) > 3) {
            return true;
        }
        return false;
    }

    /**
     * An enemy attack on the hero at index lands when the roll from randomRange(101, 1) exceeds
     * getAccuracy(), so a higher value there makes the hero harder to hit.
     */
    private static final boolean rollHit(int index) {
        if (GameCanvas.guardKey0 != CheckTable.keys[0])
            return false;
        if (GameLoader.randomRange(101, 1) > heroes[index].getAccuracy()) {
            return true;
        }
        return false;
    }

    /**
     * True when the roll is at most twice getDodge(): with a dodge of 10, any roll up to 20
     * passes. performTurnActions stores the result in doubleDamage.
     */
    private static final boolean rollEvade(int index) {
        if (GameCanvas.guardKey1 != CheckTable.keys[1])
            return false;
        if (GameLoader.randomRange(101, 1) <= heroes[index].getDodge() << 1) {
            return true;
        }
        return false;
    }

    public static final void performTurnActions() {
        if (GameCanvas.checkKeyF != CheckTable.keys[7])
            return;
        if (attackMode == 0) {
            // Single target
            if (shouldUseSkill()) {
                // A landed action plays action 4 and resolves through applyAttack, passing the
                // hero's state as the selector and 0 for hero-on-enemy.
                doubleDamage = rollEvade(actionCodes[0]);
                enemies2[actionCodes[3]].setAction((byte) 4);
                applyAttack(heroes[actionCodes[0]].state, actionCodes[0], actionCodes[3], 0);
            } else {
                // A failed check records zero damage and plays action 15 with a zero display,
                // leaving enemy hp untouched.
                enemyDamage[actionCodes[3]] = 0;
                enemies2[actionCodes[3]].setAction((byte) 15);
                enemies2[actionCodes[3]].showDamage((short) 0, false, true);
            }
            // The mp cost is charged whether or not the action landed.
            consumeItemCost(heroes[actionCodes[0]].state, actionCodes[0]);
        } else if (attackMode == 1) {
            // Every enemy still standing
            doubleDamage = rollEvade(actionCodes[0]);
            // Each enemy with hp above 0 among the first activeCount gets its own shouldUseSkill
            // check, but all share the one doubleDamage roll made above.
            for (int i = 0; i < activeCount; i++) {
                if (enemies2[i].hp > 0) {
                    if (shouldUseSkill()) {
                        enemies2[i].setAction((byte) 4);
                        applyAttack(heroes[actionCodes[0]].state, actionCodes[0], i, 0);
                    } else {
                        enemyDamage[i] = 0;
                        enemies2[i].setAction((byte) 15);
                        enemies2[i].showDamage((short) 0, false, true);
                    }
                }
            }
            consumeItemCost(heroes[actionCodes[0]].state, actionCodes[0]);
        }
        // Clearing the bonus here limits it to the action just resolved.
        attackBonus = 0;
    }

    public static final void startAttackPhase() {
        if (GameCanvas.checkKeyF != CheckTable.keys[7])
            return;
        // An enemy in state 7 or 9 attacks only activeUnit and leaves attackMode at 2; any other
        // state hits every hero with hp above 0 who is in the party and visible, and leaves
        // attackMode at 3.
        if (enemies2[selectedIndex].state == 7 || enemies2[selectedIndex].state == 9) {
            // These actions hit only the hero in activeUnit
            if (rollHit(activeUnit)) {
                heroes[activeUnit].setAction((byte) 4);
                applyAttack(enemies2[selectedIndex].state, activeUnit, selectedIndex, 1);
            } else {
                // A miss stores zero damage and shows action 15 without changing hp.
                heroDamage[activeUnit] = 0;
                heroes[activeUnit].setAction((byte) 15);
                heroes[activeUnit].showHitEffect((short) 0, false, true);
            }
            attackMode = 2;
            return;
        }
        for (int i = 0; i < heroes.length; i++) {
            // This sweep tests hp above 0 rather than state 5, unlike the target helpers above.
            if (heroes[i].hp > 0 && heroes[i].inParty && heroes[i].visible) {
                if (rollHit(i)) {
                    heroes[i].setAction((byte) 4);
                    applyAttack(enemies2[selectedIndex].state, i, selectedIndex, 1);
                } else {
                    heroDamage[i] = 0;
                    heroes[i].setAction((byte) 15);
                    heroes[i].showHitEffect((short) 0, false, true);
                }
            }
        }
        attackMode = 3;
    }

    /**
     * Deducts mp from heroes[slotIdx] only for selectors 10 to 14. The cost is looked up from
     * actionCodes rather than slotIdx, so both must name the same hero.
     */
    private static final void consumeItemCost(int skillIdx, int slotIdx) {
        if (GameCanvas.guardKey5 != CheckTable.keys[5])
            return;
        short costTier = 0;
        // heroSkills holds five entries per skill slot; entry 2 of slot actionCodes[2], times 3,
        // indexes a triple in startPositions whose third value is the mp cost, while the first two
        // are read by applyAttack as damage type and power.
        switch (skillIdx) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // Skill actions deduct their cost
                costTier = GameLoader.startPositions[DialogueText.heroSkills[actionCodes[0]][actionCodes[2] * 5 + 2] * 3 + 2];
                break;
            default:
                break;
        }
        heroes[slotIdx].mp -= costTier;
        // mp is clamped at 0, so an action costing more than the hero has left is still resolved.
        if (heroes[slotIdx].mp < 0) {
            heroes[slotIdx].mp = 0;
        }
    }

    /**
     * Resolves one attack; attackMode 0 means the hero hits the enemy, 1 the enemy hits the hero.
     */
    private static final void applyAttack(int itemIdx, int heroIdx, int enemyIdx, int attackMode) {
        // The attackMode parameter shadows the static field of the same name; only the parameter
        // is read in this method.
        if (GameCanvas.guardKey3 != CheckTable.keys[3])
            return;
        short damageType = 0;
        short powerMod = 0;
        int baseDmg = 0;

        // Selectors 7 to 9 are physical for a hero attacker; for an enemy attacker, enemy kinds 1,
        // 2 and 6 give type 1. Selectors 10 and 11 follow the same enemy rule but, for a hero,
        // fall through to the skill table, as 12 to 14 do for either side. Other selectors leave
        // type 0 and powerMod 0.
        switch (itemIdx) {
            case 7:
            case 8:
            case 9:
                if (attackMode == 0) {
                    damageType = 0;
                    break;
                }
                if (enemies2[enemyIdx].kind != 1 && enemies2[enemyIdx].kind != 2 && enemies2[enemyIdx].kind != 6) {
                    damageType = 0;
                    break;
                }
                damageType = 1;
                break;
            case 10:
            case 11:
                if (attackMode != 0) {
                    if (enemies2[enemyIdx].kind != 1 && enemies2[enemyIdx].kind != 2 && enemies2[enemyIdx].kind != 6) {
                        damageType = 0;
                        break;
                    }
                    damageType = 1;
                    break;
                }
                // fall through: hero skills read the skill table
            case 12:
            case 13:
            case 14:
                // Reads the skill triple described in consumeItemCost: damage type first, then a
                // power modifier in tenths.
                damageType = GameLoader.startPositions[DialogueText.heroSkills[actionCodes[0]][actionCodes[2] * 5 + 2] * 3];
                powerMod = GameLoader.startPositions[DialogueText.heroSkills[actionCodes[0]][actionCodes[2] * 5 + 2] * 3 + 1];
                break;
            default:
                break;
        }

        switch (attackMode) {
            case 0:
                switch (damageType) {
                    case 0: {
                        // Example: getAttack 20, attackBonus 0, powerMod 5 and defense 12 give 20
                        // + 100 / 10 - 12 = 18 before the random term; the division truncates, so
                        // attack 7 with powerMod 3 adds only 2.
                        int attack = heroes[heroIdx].getAttack() + attackBonus;
                        baseDmg = attack + attack * powerMod / 10
                                - enemies2[enemyIdx].defense
                                + GameLoader.randomRange(5, -3);
                        break;
                    }
                    case 1: {
                        // Magic damage uses the same formula with getMagicAttack and magicDefense.
                        short magic = heroes[heroIdx].getMagicAttack();
                        baseDmg = magic + magic * powerMod / 10
                                - enemies2[enemyIdx].magicDefense
                                + GameLoader.randomRange(5, -3);
                        break;
                    }
                    default:
                        break;
                }
                // Selector 14 spends 30 gauge, floored at 0; every other hero hit adds 2, capped
                // at 100.
                if (itemIdx == 14) {
                    heroes[heroIdx].gauge -= 30;
                    if (heroes[heroIdx].gauge < 0) {
                        heroes[heroIdx].gauge = 0;
                    }
                } else {
                    heroes[heroIdx].gauge += 2;
                    if (heroes[heroIdx].gauge >= 100) {
                        heroes[heroIdx].gauge = 100;
                    }
                }
                if (doubleDamage) {
                    // Doubling is a left shift, and the cast to short keeps only the low 16 bits
                    // of a large result.
                    enemyDamage[enemyIdx] = (short) (baseDmg << 1);
                } else {
                    enemyDamage[enemyIdx] = (short) baseDmg;
                }
                // Any result of 0 or less, including a damage type that is neither 0 nor 1 and so
                // leaves baseDmg at 0, becomes 1, so a landed hit always does damage.
                if (enemyDamage[enemyIdx] <= 0) {
                    enemyDamage[enemyIdx] = 1;
                }
                enemies2[enemyIdx].hp -= enemyDamage[enemyIdx];
                // An enemy at or below 0 hp is put in state 5, which the target helpers treat as
                // down; hp itself is not clamped.
                if (enemies2[enemyIdx].hp <= 0) {
                    enemies2[enemyIdx].state = 5;
                }
                enemies2[enemyIdx].showDamage(enemyDamage[enemyIdx], doubleDamage, false);
                return;

            case 1:
                // The enemy's attack plus powerMod, less the hero's defense, plus a roll of -3 to 3
                switch (damageType) {
                    case 0:
                        baseDmg = enemies2[enemyIdx].attack + powerMod - heroes[heroIdx].getDefense()
                                + GameLoader.randomRange(7, -3);
                        break;
                    case 1:
                        baseDmg = enemies2[enemyIdx].magicAttack + powerMod - heroes[heroIdx].getMagicDefense()
                                + GameLoader.randomRange(7, -3);
                        break;
                    default:
                        break;
                }
                // Damage is never below 1, and hp is clamped to 0 with state 5 set on defeat.
                heroDamage[heroIdx] = (short) baseDmg;
                if (heroDamage[heroIdx] <= 0) {
                    heroDamage[heroIdx] = 1;
                }
                heroes[heroIdx].hp -= heroDamage[heroIdx];
                if (heroes[heroIdx].hp <= 0) {
                    heroes[heroIdx].hp = 0;
                    heroes[heroIdx].state = 5;
                }
                heroes[heroIdx].showHitEffect(heroDamage[heroIdx], false, false);
                break;

            default:
                break;
        }
    }

    /**
     * Redraws the upper layers of composite tiles inside the given area.
     */
    private static final void drawTileObjects(Graphics g, int offsetX, int offsetY, int viewWidth, int viewHeight) {
        // Works on a 16-pixel tile grid in world pixels: offsetX 40 with viewWidth 176 covers
        // columns 40 / 16 = 2 to 216 / 16 = 13.
        if (GameCanvas.checkKeyF != CheckTable.keys[7])
            return;
        int startCol = offsetX / 16;
        int startRow = offsetY / 16;
        int endCol = (offsetX + viewWidth) / 16;
        int endRow = (offsetY + viewHeight) / 16;

        // A negative start is raised to 0; only when the start is not negative is an end past the
        // map lowered to the last column or row.
        if (startCol < 0) {
            startCol = 0;
        } else if (endCol >= GameLoader.sceneTiles[0].length) {
            endCol = GameLoader.sceneTiles[0].length - 1;
        }
        if (startRow < 0) {
            startRow = 0;
        } else if (endRow >= GameLoader.sceneTiles.length) {
            endRow = GameLoader.sceneTiles.length - 1;
        }

        for (int row = startRow; row <= endRow; row++) {
            for (int colIdx = startCol; colIdx <= endCol; colIdx++) {
                int coordX = (colIdx << 4) - cameraX2;
                int coordY = (row << 4) - cameraY2;
                short tileValue = GameLoader.sceneTiles[row][colIdx];
                // Only composite tiles, values 300 to 599, are repainted, straight onto g and
                // skipping layer 0; drawTileRange paints every layer of these tiles, layer 0
                // included, into the buffer.
                if (tileValue >= 300 && tileValue < 600) {
                    for (int layer = 1; layer < GameLoader.sceneLayerA[tileValue - 300].length; layer++) {
                        drawTileMarker(g, GameLoader.sceneLayerA[tileValue - 300][layer], coordX, coordY);
                    }
                }
            }
        }
    }

    private static final void drawMap(Graphics g) {
        if (GameCanvas.guardKey4 != CheckTable.keys[4])
            return;
        // The first visible tile is the camera offset divided by 16, raised to 0 if negative.
        if ((firstTileCol = (short) (cameraX2 / 16)) < 0) {
            firstTileCol = 0;
        }
        if ((firstTileRow = (short) (cameraY2 / 16)) < 0) {
            firstTileRow = 0;
        }
        // The last column rounds up when the right edge is off a tile boundary: cameraX2 40 gives
        // 216 / 16 = 13 with remainder 8, so lastTileCol becomes 14, then is capped at the map's
        // last column. Rows use the 208-pixel height the same way.
        lastTileCol = (short) ((cameraX2 + 176) / 16);
        if ((cameraX2 + 176) % 16 != 0) {
            lastTileCol++;
        }
        if (lastTileCol > GameLoader.sceneTiles[0].length - 1) {
            lastTileCol = (short) (GameLoader.sceneTiles[0].length - 1);
        }
        lastTileRow = (short) ((cameraY2 + 208) / 16);
        if ((cameraY2 + 208) % 16 != 0) {
            lastTileRow++;
        }
        if (lastTileRow > GameLoader.sceneTiles.length - 1) {
            lastTileRow = (short) (GameLoader.sceneTiles.length - 1);
        }
        // Scroll the buffered map and redraw only the newly exposed strips
        if (lastCameraX != cameraX2 || lastCameraY != cameraY2) {
            int copySrcX = 0;
            int copySrcY = 0;
            int copyDestX = 0;
            int copyDestY = 0;
            // Moving right by d copies from x = d to x = 0, and moving left by d copies from 0 to
            // x = d. Example: lastCameraX 40 and cameraX2 48 give copySrcX 8 and a copied width of
            // 168.
            if (lastCameraX < cameraX2) {
                copySrcX = cameraX2 - lastCameraX;
            } else if (lastCameraX > cameraX2) {
                copyDestX = lastCameraX - cameraX2;
            }
            if (lastCameraY < cameraY2) {
                copySrcY = cameraY2 - lastCameraY;
            } else if (lastCameraY > cameraY2) {
                copyDestY = lastCameraY - cameraY2;
            }
            GameLoader.bufferGraphics.setClip(0, 0, 176, 208);
            GameLoader.bufferGraphics.copyArea(copySrcX, copySrcY, 176 - copySrcX, 208 - copySrcY, copyDestX, copyDestY, Graphics.LEFT | Graphics.TOP);
            // Only the strip that came into view is repainted: moving right from 40 to 48 repaints
            // columns (40 + 176) / 16 = 13 through lastTileCol, and moving left repaints from
            // firstTileCol to the column of the old left edge. Rows follow the same rule, so a
            // diagonal move repaints a column strip and a row strip.
            if (lastCameraX < cameraX2) {
                drawTileRange((lastCameraX + 176) / 16, firstTileRow, lastTileCol, lastTileRow);
            } else if (lastCameraX > cameraX2) {
                drawTileRange(firstTileCol, firstTileRow, lastCameraX / 16, lastTileRow);
            }
            if (lastCameraY < cameraY2) {
                drawTileRange(firstTileCol, (lastCameraY + 208) / 16, lastTileCol, lastTileRow);
            } else if (lastCameraY > cameraY2) {
                drawTileRange(firstTileCol, firstTileRow, lastTileCol, lastCameraY / 16);
            }
        }
        // The whole buffer is blitted on every call, moved or not; recording the offset afterwards
        // makes the next call shift by the new difference only. With no camera movement, nothing
        // in the buffer is repainted.
        g.setClip(0, 0, 176, 208);
        g.drawImage(GameLoader.bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        lastCameraX = cameraX2;
        lastCameraY = cameraY2;
    }

    /**
     * Paints the inclusive tile rectangle into GameLoader.bufferGraphics at tile * 16 minus the
     * camera offset; callers must keep the range inside sceneTiles.
     */
    private static final void drawTileRange(int startCol, int startRow, int endCol, int endRow) {
        if (GameCanvas.guardKey0 != CheckTable.keys[0])
            return;
        int worldX = 0, worldY = 0;
        int tileValue = 0;
        GameLoader.bufferGraphics.setClip(0, 0, 176, 208);
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                worldX = (col << 4) - cameraX2;
                worldY = (row << 4) - cameraY2;
                tileValue = GameLoader.sceneTiles[row][col];
                // Values -299 to 299 are single tiles, 300 to 599 stack every entry of
                // sceneLayerA[value - 300] from layer 0 upward, and 600 to 799 stack
                // sceneLayerB[value - 600]; values outside these ranges draw nothing.
                if (tileValue > -300 && tileValue < 300) {
                    drawTileMarker(GameLoader.bufferGraphics, tileValue, worldX, worldY);
                } else if (tileValue >= 300 && tileValue < 600) {
                    int layerIdx = tileValue - 300;
                    int cache = GameLoader.sceneLayerA[layerIdx].length;
                    for (int i = 0; i < cache; i++) {
                        int v = GameLoader.sceneLayerA[layerIdx][i];
                        drawTileMarker(GameLoader.bufferGraphics, v, worldX, worldY);
                    }
                } else if (tileValue >= 600 && tileValue < 800) {
                    int layerIdx = tileValue - 600;
                    int cache = GameLoader.sceneLayerB[layerIdx].length;
                    for (int i = 0; i < cache; i++) {
                        int v = GameLoader.sceneLayerB[layerIdx][i];
                        drawTileMarker(GameLoader.bufferGraphics, v, worldX, worldY);
                    }
                }
            }
        }
    }

    /**
     * Draws one tile; negative values are drawn flipped.
     */
    private static final void drawTileMarker(Graphics g, int tileValue, int startX, int startY) {
        if (GameCanvas.guardKey0 != CheckTable.keys[0])
            return;
        int idx = 0;
        g.setColor(16711680);

        // Values 1 and -1 need their own branch: the general path below moves values one step
        // toward zero, which would turn them into 0 and draw nothing instead of image tile 0.
        if (tileValue == 1 || tileValue == -1) {
            if (tileValue > 0) {
                idx = 0;
                GameLoader.drawTile(g, startX, startY, 16, 16, idx, GameLoader.mapImage);
            } else if (tileValue < 0) {
                idx = 0;
                GameLoader.drawTileFlipped(g, startX, startY, 16, 16, idx, GameLoader.mapImage);
            }
        } else {
            // Magnitude minus one gives the image index: 5 draws tile 4, -5 draws tile 4 flipped
            // and 2 draws tile 1. Value 0 draws nothing.
            if (tileValue >= 1) {
                tileValue--;
            } else if (tileValue < 0) {
                tileValue++;
            }
            if (tileValue > 0) {
                idx = tileValue;
                GameLoader.drawTile(g, startX, startY, 16, 16, idx, GameLoader.mapImage);
            } else if (tileValue < 0) {
                idx = Math.abs(tileValue);
                GameLoader.drawTileFlipped(g, startX, startY, 16, 16, idx, GameLoader.mapImage);
            }
        }
    }

    private static void drawWarpPoints(Graphics g) {
        if (GameCanvas.guardKey3 != CheckTable.keys[3])
            return;
        // markerData is read as records of 15 values, with entries 10, 11 and 12 of each record
        // taken as x, y and a direction; values that do not fill a whole record are ignored.
        int stride = 15;
        int count = GameLoader.markerData.length / stride;
        int[] arr = new int[3];
        int x, y, ix, iy;
        ix = 12;
        iy = 13;
        g.setClip(0, 0, 176, 208);
        g.setColor(16711680);
        // Markers bob between two offsets, switching every five frames
        if (animFrame < 9) {
            animFrame++;
        } else {
            animFrame = 0;
        }
        for (int q = 0; q < count; q++) {
            for (int j = 0; j < 3; j++) {
                arr[j] = GameLoader.markerData[q * stride + 10 + j];
            }
            // Markers failing overlapsView with sizes 40 and 15 are skipped, and directions other
            // than 0 to 3 draw nothing.
            if (overlapsView(arr[0], arr[1], 40, 15)) {
                switch (arr[2]) {
                    // Directions 0 and 1 shift x by 14 and bob vertically, with 0 also moving down
                    // 5; directions 2 and 3 bob horizontally and move down 10. Otherwise the cases
                    // differ only in the first constant passed to drawIcon.
                    case 0:
                        x = arr[0];
                        y = arr[1];
                        x += 14;
                        y += bobOffsets[(arr[2] << 1) + (animFrame / 5)];
                        x -= cameraX2;
                        y -= cameraY2;
                        y += 5;
                        GameLoader.drawIcon(g, x, y, 13, 7, ix, iy, GameLoader.menuImages[3]);
                        break;
                    case 1:
                        x = arr[0];
                        y = arr[1];
                        x += 14;
                        y += bobOffsets[(arr[2] << 1) + (animFrame / 5)];
                        x -= cameraX2;
                        y -= cameraY2;
                        GameLoader.drawIcon(g, x, y, 26, 7, ix, iy, GameLoader.menuImages[3]);
                        break;
                    case 2:
                        x = arr[0];
                        y = arr[1];
                        x += bobOffsets[(arr[2] << 1) + (animFrame / 5)];
                        x -= cameraX2;
                        y -= cameraY2;
                        y += 10;
                        GameLoader.drawIcon(g, x, y, 0, 7, ix, iy, GameLoader.menuImages[3]);
                        break;
                    case 3:
                        x = arr[0];
                        y = arr[1];
                        x += bobOffsets[(arr[2] << 1) + (animFrame / 5)];
                        x -= cameraX2;
                        y -= cameraY2;
                        y += 10;
                        GameLoader.drawIcon(g, x, y, 39, 7, ix, iy, GameLoader.menuImages[3]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Picks a layout from actionType: 0 talks with buttons[menuIndex] by its talkType, 1 shows
     * dialogue for speakerIndex, and 2 and 3 delegate to drawItemPage. Panel 0 is always drawn
     * first as the base.
     */
    private final void drawMenu(Graphics g) {
        if (GameCanvas.guardKey3 != CheckTable.keys[3])
            return;
        int faceIdx;

        drawPanel(g, 0);

        switch (actionType) {
            case 0:
                // Every talk layout gets the speaker's name by passing a portrait id from rawBytes
                // through toIconIndex, then prints dialogLines.
                switch (buttons[menuIndex].talkType) {
                    case 0:
                        // talkType 0 reads the portrait id at column selectedIndex rather than
                        // column 0, so the name follows whichever entry selectedIndex points at.
                        faceIdx = toIconIndex(DialogueText.rawBytes[buttons[menuIndex].dialogId][selectedIndex]);
                        GameLoader.drawNameCard(g, DialogueText.nameList[faceIdx], 35, 142, 9371722, 16777215, DialogueText.plainFont, 1);
                        for (int i = 0; i < dialogLines.length; i++)
                            drawText(g, dialogLines[i], 13056, 7, 165 + i * 20, 20);
                        break;

                    case 1:
                        faceIdx = toIconIndex(DialogueText.rawBytes[buttons[menuIndex].dialogId][0]);
                        GameLoader.drawNameCard(g, DialogueText.nameList[faceIdx], 35, 142, 9371722, 16777215, DialogueText.plainFont, 1);
                        for (int i = 0; i < dialogLines.length; i++)
                            drawText(g, dialogLines[i], 13056, 7, 165 + i * 20, 20);

                        // Option rows are 19 pixels apart from y 60; the row equal to
                        // selectedIndex gets a filled highlight, a different icon and a different
                        // text color. The option panel appears only when optionCount is not zero.
                        if (optionCount != 0) {
                            drawPanel(g, 1);
                            for (int i = 0; i < optionCount; i++) {
                                int color = 13056;
                                if (i == selectedIndex) {
                                    color = 9371722;
                                    fillArea(g, 15593673, 34, 60 + i * 19, 108, 17);
                                    GameLoader.drawIcon(g, 38, 64 + i * 19, 64, 35, 9, 9, GameLoader.menuImages[3]);
                                } else {
                                    GameLoader.drawIcon(g, 38, 64 + i * 19, 74, 35, 9, 9, GameLoader.menuImages[3]);
                                }
                                drawText(g, DialogueText.questTitles[dialogIds[i]], color, 52, 61 + i * 19, 20);
                            }
                        }
                        break;

                    case 2:
                        faceIdx = toIconIndex(DialogueText.rawBytes[buttons[menuIndex].dialogId][0]);
                        GameLoader.drawNameCard(g, DialogueText.nameList[faceIdx], 35, 142, 9371722, 16777215, DialogueText.plainFont, 1);
                        // talkType 2 always draws the option panel and labels row i with
                        // infoLabels[i + 3].
                        drawPanel(g, 1);
                        for (int i = 0; i < dialogLines.length; i++) {
                            drawText(g, dialogLines[i], 13056, 7, 165 + i * 20, 20);
                        }
                        for (int i = 0; i < optionCount; i++) {
                            int color = 13056;
                            if (i == selectedIndex) {
                                color = 9371722;
                                fillArea(g, 15593673, 34, 60 + i * 19, 108, 17);
                                GameLoader.drawIcon(g, 38, 64 + i * 19, 64, 35, 9, 9, GameLoader.menuImages[3]);
                            } else {
                                GameLoader.drawIcon(g, 38, 64 + i * 19, 74, 35, 9, 9, GameLoader.menuImages[3]);
                            }
                            drawText(g, DialogueText.infoLabels[i + 3], color, 52, 61 + i * 19, 20);
                        }
                        break;

                    case 3:
                        faceIdx = toIconIndex(DialogueText.rawBytes[buttons[menuIndex].dialogId][0]);
                        GameLoader.drawNameCard(g, DialogueText.nameList[faceIdx], 35, 142, 9371722, 16777215, DialogueText.plainFont, 1);
                        drawPanel(g, 1);
                        for (int i = 0; i < dialogLines.length; i++)
                            drawText(g, dialogLines[i], 13056, 7, 165 + i * 20, 20);

                        // The first two entries are fixed labels, the rest are quest titles
                        for (int i = 0; i < optionCount; i++) {
                            // Rows 0 and 1 show infoLabels[3] and [4], and row i from 2 on shows
                            // questTitles[dialogIds[i - 2]], so optionCount is two more than the
                            // quest entries: with optionCount 4, rows 2 and 3 read dialogIds[0]
                            // and [1].
                            int color;
                            if (i == 0 || i == 1) {
                                if (i == selectedIndex) {
                                    color = 9371722;
                                    fillArea(g, 15593673, 34, 60 + i * 19, 108, 17);
                                    GameLoader.drawIcon(g, 38, 64 + i * 19, 64, 35, 9, 9, GameLoader.menuImages[3]);
                                } else {
                                    color = 13056;
                                    GameLoader.drawIcon(g, 38, 64 + i * 19, 74, 35, 9, 9, GameLoader.menuImages[3]);
                                }
                                drawText(g, DialogueText.infoLabels[i + 3], color, 52, 61 + i * 19, 20);
                            } else {
                                if (i == selectedIndex) {
                                    color = 9371722;
                                    fillArea(g, 15593673, 34, 60 + i * 19, 108, 17);
                                    GameLoader.drawIcon(g, 38, 64 + i * 19, 64, 35, 9, 9, GameLoader.menuImages[3]);
                                } else {
                                    color = 13056;
                                    GameLoader.drawIcon(g, 38, 64 + i * 19, 74, 35, 9, 9, GameLoader.menuImages[3]);
                                }
                                drawText(g, DialogueText.questTitles[dialogIds[i - 2]], color, 52, 61 + i * 19, 20);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 1:
                // Scripted dialogue reads the portrait id from speakerPortraits at this speaker's
                // current step in speakerSteps and column selectedIndex.
                faceIdx = toIconIndex(DialogueText.speakerPortraits[speakerIndex][DialogueText.speakerSteps[speakerIndex]][selectedIndex]);
                GameLoader.drawNameCard(g, DialogueText.nameList[faceIdx], 35, 142, 9371722, 16777215, DialogueText.plainFont, 1);
                for (int i = 0; i < dialogLines.length; i++)
                    drawText(g, dialogLines[i], 13056, 7, 165 + i * 20, 20);
                break;

            case 2:
                drawItemPage(g, 0);
                break;
            case 3:
                drawItemPage(g, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a portrait id to the index of the speaker's name.
     */
    private static final byte toIconIndex(byte charId) {
        // On a guard mismatch this returns 0, the same value as id 23.
        if (GameCanvas.checkKeyF != CheckTable.keys[7])
            return 0;
        // Ids 0 to 4, 5 to 9 and 10 to 14 each share one name; ids 25 to 34, ids above 37 and
        // negative ids fall to the default 0.
        switch (charId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 15;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 14;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 1;
            case 15:
                return 12;
            case 16:
                return 7;
            case 17:
                return 13;
            case 18:
                return 2;
            case 19:
                return 6;
            case 20:
                return 8;
            case 21:
                return 5;
            case 22:
                return 4;
            case 23:
                return 0;
            case 24:
                return 3;
            case 35:
                return 10;
            case 36:
                return 9;
            case 37:
                return 11;
            default:
                return 0;
        }
    }
}
