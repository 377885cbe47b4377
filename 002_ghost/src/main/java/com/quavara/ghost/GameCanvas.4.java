/*
 * Turns the shared action state (the action codes, the facing value and the third equipment slot
 * of hero 0 or hero 1) into small byte indices and pixel positions through nested switch tables.
 * getPoseIndex and getPoseIndexAlt read actionCodes and facing directly. computeOffsets and
 * lookupCode take the hero index, a selector and a code as arguments, and largely follow the same
 * hero, equipment, selector and code branches, so a caller can get a position and an index from
 * matching keys. Every method first compares one static guard field with an entry of
 * GuardKeys.keys and returns a fixed fallback on mismatch. heroes, enemies2, actionCodes and
 * facing are static, so they must be filled before these methods run.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

import unnamed.GuardKeys;

/**
 * Every member shown is static, so these methods act on one shared game state rather than on a
 * particular canvas instance.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable {
    public static byte gameMode;

    /**
     * The methods here index this array at 0 and 1. Each element's equipment[2] selects a branch,
     * and offsetX/offsetY shift some positions, so whichever slot a branch reads must be non-null
     * or the call throws.
     */
    public static Player[] heroes;

    /**
     * Read only by mapKind through enemies2[i].type. The index must be in range and that element
     * non-null once the guard passes.
     */
    public static Enemy[] enemies2;

    public static byte[] tileMap;
    public static byte[] tileFlags;

    /**
     * These two are cleared together by resetState, and only when its guard passes.
     */
    private static byte buyCount;
    private static short cartTotal;

    public static byte[] inventory;

    /**
     * The pose methods read indices 0, 1 and 2. [0] chooses which heroes entry is consulted (0 or
     * 1), or with 2 a branch that reads no hero. [1] picks an action group. [2] is read only when
     * [1] is 2, so a shorter array works for the other groups.
     */
    public static byte[] actionCodes;
    /**
     * Branches that test this field only succeed for 57, 58 or 59. Any other value falls through
     * to the method's no-match result.
     */
    private static byte facing;

    // Guard values; each method bails out early when its value does not match the GuardKeys table.
    public static int guardKey0 = 13845;
    /**
     * Guards pair with methods as follows: guardKey0 with computeOffsets and mapKind, guardKey3
     * with getPoseIndex, guardKey4 with getPoseIndexAlt, and checkSeed6 with lookupCode and
     * resetState. They are public and non-final, so changing one switches its methods to their
     * fallback results until it matches again.
     */
    public static int guardKey3 = 47289;
    public static int guardKey4 = 14033;
    public static int checkSeed6 = 46015;

    /**
     * Returns a pose index for the current actionCodes and facing, 0 when guardKey3 does not
     * match, and -1 when no table entry fits. actionCodes[0] selects the hero, that hero's
     * equipment[2] selects a table, then actionCodes[1] picks the group, and either actionCodes[2]
     * (group 2) or facing (group 3) picks the entry. Example: codes {0,2,1} with
     * heroes[0].equipment[2] == 4 enter the second hero 0 table and return 6. With equipment[2] ==
     * -1, the same codes find no step-1 entry and end at -1.
     */
    private static final byte getPoseIndex() {
        int ccVal = guardKey3;

        // A failed guard returns 0, which is also a real result (hero 1, equipment 0, group 0), so
        // callers cannot detect the failure from the value alone.
        if (ccVal != GuardKeys.keys[3]) {
            return 0;
        }
        // For actionCodes[0] of 0 or 1, heroes[actionCodes[0]] is dereferenced before the group is
        // examined, so that hero must exist even when the group has no entry.
        switch (actionCodes[0]) {
        case 0:
            // Equipment -1 gets a reduced table with no group 0 entry, so group 0 yields -1 here
            // but 8 in the other hero 0 table.
            if (heroes[0].equipment[2] == -1) {
                switch (actionCodes[1]) {
                    case 2:
                        switch (actionCodes[2]) {
                        case 0:
                            return 7;
                        }
                        break;
                    case 3:
                        // Group 3 switches on facing instead of actionCodes[2]. Every hero table
                        // maps 57, 58 and 59 to the same 11, 1 and 13.
                        switch (facing) {
                        case 57: // '9'
                            return 11;
                        case 58: // ':'
                            return 1;
                        case 59: // ';'
                            return 13;
                        }
                        break;
                }
            } else {
                // Reached for every equipment value other than -1, so hero 0 has no separate table
                // per equipment kind in this method.
                switch (actionCodes[1]) {
                    case 0:
                        return 8;
                    case 2:
                        // Only this hero 0 table maps steps 1 and 2 (to 6 and 20), so equipment -1
                        // answers -1 for those steps.
                        switch (actionCodes[2]) {
                        case 0:
                            return 7;
                        case 1:
                            return 6;
                        case 2:
                            return 20;
                        }
                        break;
                    case 3:
                        switch (facing) {
                        case 57: // '9'
                            return 11;
                        case 58: // ':'
                            return 1;
                        case 59: // ';'
                            return 13;
                        }
                        break;
                }
            }
            break;
        case 1:
            // Hero 1 has three tables: -1, 0, and the set {1,2,3,7}. Any other equipment value,
            // such as 4, matches none and the method returns -1.
            if (heroes[1].equipment[2] == -1) {
                switch (actionCodes[1]) {
                    case 2:
                        switch (actionCodes[2]) {
                        // The default label comes first but only catches values other than 2 and
                        // 3. Steps 0 and 1 therefore break out to -1.
                        default:
                            break;
                        case 2:
                            return 15;
                        case 3:
                            return 16;
                        }
                        break;
                    case 3:
                        switch (facing) {
                        case 57: // '9'
                            return 11;
                        case 58: // ':'
                            return 1;
                        case 59: // ';'
                            return 13;
                        }
                        break;
                }
            } else if (heroes[1].equipment[2] == 0) {
                // Equipment 0 is the only table where a successful lookup returns 0, the same
                // value as a failed guard.
                switch (actionCodes[1]) {
                    case 0:
                        return 0;
                    case 2:
                        switch (actionCodes[2]) {
                        case 2:
                            return 15;
                        case 3:
                            return 16;
                        }
                        break;
                    case 3:
                        switch (facing) {
                        case 57: // '9'
                            return 11;
                        case 58: // ':'
                            return 1;
                        case 59: // ';'
                            return 13;
                        }
                        break;
                }
            } else if ((heroes[1].equipment[2] == 2) || (heroes[1].equipment[2] == 1) || (heroes[1].equipment[2] == 3) || (heroes[1].equipment[2] == 7)) {
                // Equipment 1, 2, 3 and 7 share one table. It is the only hero 1 table with a
                // step-1 entry in group 2 (returning 5).
                switch (actionCodes[1]) {
                    case 0:
                        return 8;
                    case 2:
                        switch (actionCodes[2]) {
                        case 1:
                            return 5;
                        case 2:
                            return 15;
                        case 3:
                            return 16;
                        }
                        break;
                    case 3:
                        switch (facing) {
                        case 57: // '9'
                            return 11;
                        case 58: // ':'
                            return 1;
                        case 59: // ';'
                            return 13;
                        }
                        break;
                }
            }
            break;
        // This branch reads no hero, so heroes need not be set for it. Only group 0 (19) and group
        // 2 step 0 (17) match.
        case 2:
            switch (actionCodes[1]) {
                case 0:
                    return 19;
                case 2:
                    switch (actionCodes[2]) {
                    case 0:
                        return 17;
                    }
                    break;
            }
            break;
        // Values outside 0 to 2 return -1 at once. Matched heroes whose inner tests fail reach the
        // same -1 through the final return.
        default:
            return -1;
        }

        return -1;
    }

    /**
     * Returns a new two-element array holding an x,y position shifted from base (i4, i5) for hero
     * i, selector i2 and code i3, or null when guardKey0 does not match. Unmatched combinations
     * leave both entries 0. Some branches also add the hero's offsetX/offsetY: selectors 6 and 4
     * for hero 0, and only 4 for hero 1. Example: hero 0 with equipment 4, i2=6, i3=12, base (100,
     * 50) and offsets (3, -2) gives {96, 67}.
     */
    public static final int[] computeOffsets(int i, int i2, int i3, int i4, int i5) {
        // Stays null when the guard fails, so a caller indexing the result without a null check
        // would throw.
        int[] iArr = null;
        int ccVal = guardKey0;

        if (ccVal == GuardKeys.keys[0]) {
            // Built fresh on each call and owned by the caller. Java starts both entries at 0,
            // which is what every unmatched path returns.
            iArr = new int[2];
            switch (i) {
                case 0:

                    // Equipment 4, 5 and 6 share a table. Hero 0 values other than these and 2,
                    // including -1, leave the array at {0,0}.
                    if ((heroes[0].equipment[2] == 4) || (heroes[0].equipment[2] == 5) || (heroes[0].equipment[2] == 6)) {

                        // Selectors 6 and 4 add the hero offset on top of the fixed shift, while
                        // 3, 12, 8 and 10 use the same shifts without it.
                        switch (i2) {
                            case 6:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = (i4 - 7) + heroes[0].offsetX;
                                        iArr[1] = ((i5 + 19) + heroes[0].offsetY);
                                        break;
                                    case 13:
                                        iArr[0] = (i4 - 9) + heroes[0].offsetX;
                                        iArr[1] = ((i5 + 18) + heroes[0].offsetY);
                                        break;
                                }
                                break;
                            // Same shifts as selector 6 but without offsetX/offsetY, so a hero
                            // offset of (3, -2) moves the selector-6 result and not this one.
                            case 3:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 19;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 18;
                                        break;
                                }
                                break;
                            // Selector 4 maps only code 13, so code 12 with selector 4 stays
                            // {0,0}.
                            case 4:
                                switch (i3) {
                                    case 13:
                                        iArr[0] = (i4 - 9) + heroes[0].offsetX;
                                        iArr[1] = ((i5 + 18) + heroes[0].offsetY);
                                        break;
                                }
                                break;
                            // Selector 12 is the only one in this table with entries for codes 15
                            // and 16. Codes 16 and 17 move right of the base, while 12, 13 and 15
                            // move left.
                            case 12:

                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 19;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 18;
                                        break;
                                    case 15:
                                        iArr[0] = i4 - 13;
                                        iArr[1] = i5 + 26;
                                        break;
                                    case 16:
                                        iArr[0] = i4 + 18;
                                        iArr[1] = i5 + 28;
                                        break;
                                    case 17:
                                        iArr[0] = i4 + 8;
                                        iArr[1] = i5 + 38;
                                        break;
                                }
                                break;
                            // Selectors 8 and 10 share one list, which is selector 12's list
                            // without codes 15 and 16.
                            case 8:
                            case 10:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 19;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 18;

                                        break;

                                    case 17:
                                        iArr[0] = i4 + 8;
                                        iArr[1] = i5 + 38;
                                        break;
                                }
                                break;
                            // This facing table appears unchanged in both hero 0 equipment
                            // branches and maps only code 15. Example: base (40, 30) with facing
                            // 58 gives {32, 49}.
                            case 16:
                                switch (facing) {
                                    case 57:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 6;
                                                iArr[1] = i5 + 19;
                                                break;
                                        }
                                        break;
                                    case 58:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 8;
                                                iArr[1] = i5 + 19;
                                                break;
                                        }
                                        break;
                                    case 59:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 6;
                                                iArr[1] = i5 + 20;
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                    } else if (heroes[0].equipment[2] == 2) {

                        // Equipment 2 uses a y shift of 20 for both codes 12 and 13, instead of 19
                        // and 18, and adds selector 9.
                        switch (i2) {
                            case 6:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = (i4 - 7) + heroes[0].offsetX;
                                        iArr[1] = ((i5 + 20) + heroes[0].offsetY);
                                        break;
                                    case 13:
                                        iArr[0] = (i4 - 9) + heroes[0].offsetX;
                                        iArr[1] = ((i5 + 20) + heroes[0].offsetY);
                                        break;
                                }
                                break;
                            case 3:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 20;
                                        break;
                                }
                                break;
                            case 4:
                                switch (i3) {
                                    case 13:
                                        iArr[0] = (i4 - 9) + heroes[0].offsetX;
                                        iArr[1] = ((i5 + 20) + heroes[0].offsetY);
                                        break;
                                }
                                break;
                            // Selector 9 matches selector 12's list below except that it has no
                            // code 17.
                            case 9:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 15:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 29;
                                        break;
                                    case 16:
                                        iArr[0] = i4 + 19;
                                        iArr[1] = i5 + 27;
                                        break;
                                }
                                break;
                            case 12:

                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 15:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 29;
                                        break;
                                    case 16:
                                        iArr[0] = i4 + 19;
                                        iArr[1] = i5 + 27;
                                        break;
                                    case 17:
                                        iArr[0] = i4 + 8;
                                        iArr[1] = i5 + 37;
                                        break;
                                }
                                break;
                            // This table has no selector 8, unlike the equipment 4-6 table, where
                            // 8 shares selector 10's list.
                            case 10:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 7;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 9;
                                        iArr[1] = i5 + 20;

                                        break;

                                    case 17:
                                        iArr[0] = i4 + 8;
                                        iArr[1] = i5 + 37;
                                        break;
                                }
                                break;
                            case 16:
                                switch (facing) {
                                    case 57:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 6;
                                                iArr[1] = i5 + 19;
                                                break;
                                        }
                                        break;
                                    case 58:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 8;
                                                iArr[1] = i5 + 19;
                                                break;
                                        }
                                        break;
                                    case 59:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 6;
                                                iArr[1] = i5 + 20;
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                case 1:

                    // Hero 1's shifts are smaller on x and larger on y than hero 0's. Example:
                    // with equipment 0, code 12 at base (10, 10) gives {11, 41}.
                    if (heroes[1].equipment[2] == 0) {

                        switch (i2) {
                            case 6:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 + 1;
                                        iArr[1] = i5 + 31;
                                        break;
                                    case 13:
                                        iArr[0] = i4;
                                        iArr[1] = i5 + 32;
                                        break;
                                }
                                break;
                            case 3:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 + 1;
                                        iArr[1] = i5 + 31;
                                        break;
                                    case 13:
                                        iArr[0] = i4;
                                        iArr[1] = i5 + 32;
                                        break;
                                }
                                break;
                            case 4:
                                switch (i3) {
                                    case 13:
                                        // Selector 4 is the only one here that adds the hero
                                        // offsets, and x gets no fixed shift, only offsetX.
                                        iArr[0] = i4 + heroes[1].offsetX;
                                        iArr[1] = ((i5 + 32) + heroes[1].offsetY);
                                        break;
                                }
                                break;
                            case 10:

                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 + 1;
                                        iArr[1] = i5 + 31;
                                        break;
                                    case 13:
                                        iArr[0] = i4;
                                        iArr[1] = i5 + 32;
                                        break;
                                }
                                break;
                            // Selector 8 maps codes 12 and 15 rather than 12 and 13, the same pair
                            // lookupCode accepts for this hero, equipment and selector.
                            case 8:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 + 1;
                                        iArr[1] = i5 + 31;
                                        break;
                                    case 15:
                                        iArr[0] = i4;
                                        iArr[1] = i5 + 31;
                                        break;
                                }
                                break;

                            // Hero 1's facing table differs from hero 0's: facing 59 gives {i4-3,
                            // i5+23} instead of {i4-6, i5+20}. The {1,2,3,7} table repeats it
                            // unchanged.
                            case 16:
                                switch (facing) {
                                    case 57:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 4;
                                                iArr[1] = i5 + 22;
                                                break;
                                        }
                                        break;
                                    case 58:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 5;
                                                iArr[1] = i5 + 21;
                                                break;
                                        }
                                        break;
                                    case 59:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 3;
                                                iArr[1] = i5 + 23;
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                    } else if ((heroes[1].equipment[2] == 2) || (heroes[1].equipment[2] == 1) || (heroes[1].equipment[2] == 3) || (heroes[1].equipment[2] == 7)) {

                        // Selectors 6, 3, 9 and 11 share the same two shifts: code 12 gives -3/+20
                        // and code 13 gives -4/+21. Selector 4 adds the hero offsets to the
                        // code-13 shift.
                        switch (i2) {
                            case 6:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 3;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 4;
                                        iArr[1] = i5 + 21;
                                        break;
                                }
                                break;
                            case 3:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 3;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 4;
                                        iArr[1] = i5 + 21;
                                        break;
                                }
                                break;
                            case 4:
                                switch (i3) {
                                    case 13:
                                        iArr[0] = i4 - 4 + heroes[1].offsetX;
                                        iArr[1] = ((i5 + 21) + heroes[1].offsetY);
                                        break;
                                }
                                break;
                            case 9:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 3;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 4;
                                        iArr[1] = i5 + 21;
                                        break;

                                }
                                break;
                            case 11:
                                switch (i3) {
                                    case 12:
                                        iArr[0] = i4 - 3;
                                        iArr[1] = i5 + 20;
                                        break;
                                    case 13:
                                        iArr[0] = i4 - 4;
                                        iArr[1] = i5 + 21;
                                        break;

                                }
                                break;
                            case 16:
                                switch (facing) {
                                    case 57:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 4;
                                                iArr[1] = i5 + 22;
                                                break;
                                        }
                                        break;
                                    case 58:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 5;
                                                iArr[1] = i5 + 21;
                                                break;
                                        }
                                        break;
                                    case 59:
                                        switch (i3) {
                                            case 15:
                                                iArr[0] = i4 - 3;
                                                iArr[1] = i5 + 23;
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                // Hero index 2, and any index outside 0 to 2, returns {0,0} without reading
                // heroes.
                case 2:
                    break;
            }
        }
        // Null only on guard failure, otherwise always length 2.
        return iArr;
    }

    /**
     * Returns a small index for hero i, selector i2 and code i3, 0 when checkSeed6 does not match,
     * and -1 when nothing fits. Each equipment table has a base value returned for codes 12 and
     * 13: 11 for hero 0 with equipment 4-6, 0 for hero 0 with equipment 2, 4 for hero 1 with
     * equipment 0, and 0 for hero 1 with {1,2,3,7}. Codes 15, 16 and 17 step to other values under
     * selector 12 (and 9 for equipment 2). Example: hero 0, equipment 4, i2=12, i3=16 returns 13.
     */
    public static final byte lookupCode(int i, int i2, int i3) {
        int ccVal = checkSeed6;

        // A failed guard returns 0, which hero 0 with equipment 2 and hero 1 with {1,2,3,7} also
        // return for codes 12 and 13, so the result alone does not reveal the failure.
        if (ccVal != GuardKeys.keys[6]) {
            return (byte) 0;
        } else {
            switch (i) {
                case 0:

                    // Equipment 4, 5 and 6 share one table. Hero 0 values other than these and 2
                    // fall through to -1.
                    if ((heroes[0].equipment[2] == 4) || (heroes[0].equipment[2] == 5) || (heroes[0].equipment[2] == 6)) {

                        switch (i2) {
                            // Selector 12 is the only one in this table that maps codes 15 and 16
                            // (to 12 and 13). Code 17 returns 14 here and under selectors 8 and
                            // 10.
                            case 12:

                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 11;
                                    case 15:
                                        return 12;
                                    case 16:
                                        return 13;
                                    case 17:
                                        return 14;
                                }
                                break;
                            case 3:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 11;
                                }
                                break;
                            case 4:
                                switch (i3) {
                                    case 13:
                                        return 11;
                                }
                                break;
                            case 6:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 11;
                                }
                                break;
                            case 8:
                            case 10:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 11;
                                    case 17:
                                        return 14;
                                }
                                break;
                            // Both hero 0 selector-16 branches accept only code 5 before switching
                            // on facing, while hero 1's accept only 15. In all of them, facing 57,
                            // 58 and 59 give 16, 15 and 17.
                            case 16:
                                switch (i3) {
                                    case 5:
                                        switch (facing) {
                                            case 57:
                                                return 16;
                                            case 58:
                                                return 15;
                                            case 59:
                                                return 17;
                                        }
                                        break;
                                }
                                break;
                        }
                    } else if (heroes[0].equipment[2] == 2) {

                        // Selector 9 mirrors 12 without code 17, and selector 10 returns 8 for
                        // code 17 just as selector 12 does.
                        switch (i2) {
                            case 12:

                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;
                                    case 15:
                                        return 1;
                                    case 16:
                                        return 2;
                                    case 17:
                                        return 8;
                                }
                                break;
                            case 3:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;
                                }
                                break;
                            case 4:
                                switch (i3) {
                                    case 13:
                                        return 0;
                                }
                                break;
                            case 6:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;
                                }
                                break;
                            case 9:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;
                                    case 15:
                                        return 1;
                                    case 16:
                                        return 2;
                                }
                                break;
                            case 10:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;

                                    case 17:
                                        return 8;
                                }
                                break;
                            case 16:
                                switch (i3) {
                                    case 5:
                                        switch (facing) {
                                            case 57:
                                                return 16;
                                            case 58:
                                                return 15;
                                            case 59:
                                                return 17;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                case 1:

                    // Every mapped combination in this table returns 4 except selector 16, so the
                    // index here only shows whether the selector and code pair is known.
                    if (heroes[1].equipment[2] == 0) {

                        switch (i2) {
                            case 8:
                                switch (i3) {
                                    case 12:
                                    case 15:
                                        return 4;
                                }
                                break;

                            case 10:
                            case 6:

                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 4;
                                }
                                break;

                            case 3:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 4;
                                }
                                break;

                            case 4:
                                switch (i3) {
                                    case 13:
                                        return 4;
                                }
                                break;

                            case 16:
                                switch (i3) {
                                    case 15:
                                        switch (facing) {
                                            case 57:
                                                return 16;
                                            case 58:
                                                return 15;
                                            case 59:
                                                return 17;
                                        }
                                        break;
                                }
                                break;
                        }
                    } else if ((heroes[1].equipment[2] == 2) || (heroes[1].equipment[2] == 1) || (heroes[1].equipment[2] == 3) || (heroes[1].equipment[2] == 7)) {

                        // Selectors 6, 9 and 11 share one case list, and selector 3 repeats it.
                        // All return 0 for codes 12 and 13, while selector 4 accepts code 13
                        // alone.
                        switch (i2) {
                            case 6:
                            case 9:
                            case 11:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;
                                }
                                break;

                            case 3:
                                switch (i3) {
                                    case 12:
                                    case 13:
                                        return 0;
                                }
                                break;
                            case 4:
                                switch (i3) {
                                    case 13:
                                        return 0;
                                }
                                break;

                            case 16:
                                switch (i3) {
                                    case 15:
                                        switch (facing) {
                                            case 57:
                                                return 16;
                                            case 58:
                                                return 15;
                                            case 59:
                                                return 17;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                // Hero index 2 and unlisted indices fall through to the final -1.
                case 2:
                    break;
            }
            return -1;
        }
    }

    /**
     * Clears buyCount and cartTotal only when checkSeed6 matches GuardKeys.keys[6]. On mismatch
     * both keep their previous values and the caller gets no signal.
     */
    private static final void resetState() {
        int ccVal = checkSeed6;

        if (ccVal != GuardKeys.keys[6]) {
            return;
        }
        buyCount = 0;
        cartTotal = 0;
    }

    /**
     * Translates enemies2[i].type: 2 becomes 4, 4 becomes 2, 5 becomes 3, and other types become
     * -1. A guardKey0 mismatch returns 0 without touching enemies2. Since the table never yields
     * 0, here that value does mark a failed guard.
     */
    private static final byte mapKind(int i) {
        int ccVal = guardKey0;

        if (ccVal == GuardKeys.keys[0]) {

            switch (enemies2[i].type) {
                case 2:
                    return 4;
                case 4:
                    return 2;
                case 5:
                    return 3;
            }
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * A second pose table over the same actionCodes and facing state, returning 0 when guardKey4
     * does not match and -1 when unmatched. Here actionCodes[1] is tested before equipment, and
     * equipment matters only for group 0. Groups 1 and 4 return fixed 17 and 6, and group 3
     * returns 16 for any of the three facing values. Example: codes {1,2,4} return 14, while
     * {0,2,4} return -1 because hero 0's step list stops at 3.
     */
    private static final byte getPoseIndexAlt() {
        int ccVal = guardKey4;

        if (ccVal != GuardKeys.keys[4]) {
            return 0;
        }
        switch (actionCodes[0]) {
            case 0:
                switch (actionCodes[1]) {
                    case 0:
                        // Group 0 is the only place this method reads heroes. For hero 0,
                        // equipment -1, the 4-6 set and 2 give 7, 8 and 9, and any other value
                        // breaks out to -1.
                        if (heroes[0].equipment[2] == -1) {
                            return 7;
                        }
                        if ((heroes[0].equipment[2] == 4) || (heroes[0].equipment[2] == 5) || (heroes[0].equipment[2] == 6)) {
                            return 8;
                        }
                        if (heroes[0].equipment[2] == 2) {
                            return 9;
                        }
                        break;
                    case 1:
                        return 17;
                    case 2:
                        // Hero 0 and hero 1 swap the results for steps 0 and 1 (11 and 10 here, 10
                        // and 11 for hero 1), and only hero 1 maps step 4.
                        switch (actionCodes[2]) {
                            case 0:
                                return 11;
                            case 1:
                                return 10;
                            case 2:
                                return 12;
                            case 3:
                                return 14;
                        }
                        break;
                    case 4:
                        return 6;
                    case 3:
                        // Facing must still be 57, 58 or 59 for group 3 to succeed. Any other
                        // value gives -1 even though all three map to 16.
                        switch (facing) {
                            case 57: // '9'
                            case 58: // ':'
                            case 59: // ';'
                                return 16;
                        }
                        break;
                    // Unlisted groups return -1 immediately. Listed groups whose inner test fails
                    // reach the same -1 through the trailing return.
                    default:
                        return -1;
                }
                break;
            case 1:
                switch (actionCodes[1]) {
                    case 0:
                        if (heroes[1].equipment[2] == -1) {
                            return 7;
                        }
                        if (heroes[1].equipment[2] == 0) {
                            return 8;
                        }
                        // The negated test sends every value outside {1,2,3,7} to break and -1, so
                        // 9 is returned only for equipment 1, 2, 3 or 7.
                        if (heroes[1].equipment[2] != 1 && heroes[1].equipment[2] != 2 && heroes[1].equipment[2] != 3 && heroes[1].equipment[2] != 7) break;
                        return 9;
                    case 1:
                        return 17;
                    case 2:
                        switch (actionCodes[2]) {
                            case 0:
                                return 10;
                            case 1:
                                return 11;
                            case 2:
                                return 12;
                            case 3:
                                return 13;
                            case 4:
                                return 14;
                        }
                        break;
                    case 4:
                        return 6;
                    case 3:
                        switch (facing) {
                            case 57: // '9'
                            case 58: // ':'
                            case 59: // ';'
                                return 16;
                        }
                        break;
                    default:
                        return -1;
                }
                break;
            // This branch reads neither heroes nor actionCodes[2], so group 2 returns 10 whatever
            // the step is.
            case 2:
                switch (actionCodes[1]) {
                    case 0:
                        return 7;
                    case 2:
                        return 10;
                    case 4:
                        return 6;
                }
                break;
            default:
                return -1;
        }
        return -1;
    }
}
