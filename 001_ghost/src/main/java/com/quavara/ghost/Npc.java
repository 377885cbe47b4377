/*
 * Animated NPC that draws a ground mark, its body, an optional badge and a bobbing quest marker.
 * updateAnimation picks spriteIndex from the sequence for its type and direction, and the geometry
 * getters read that frame, so they follow the last update. paint derives the marker from the
 * GameConstants.scratchBuffer status of each quest listed for the type, and advances bobTick only
 * when it draws a marker.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public final class Npc
        extends Sprite {
    byte facing;
    byte moveType;
    private int bobTick;
    private int actionStep;
    private int spriteIndex;
    /**
     * Vertical marker offsets, indexed by bobTick / 5. bobTick stays between 0 and 15, so the
     * index stays between 0 and 3.
     */
    private static byte[] bobOffsets = {2, -1, -2, 1};

    /**
     * Badge row per type in menuImages[1], 13 pixels per row; type 0 stays at row 0.
     */
    private static final byte[] rowByType = new byte[5];

    static {
        rowByType[1] = 11;
        rowByType[2] = 7;
        rowByType[3] = 10;
        rowByType[4] = 6;
    }

    /**
     * The facing field receives the second argument (npcType) and moveType receives the third
     * (facing). state and both animation counters are reset.
     */
    public final void initNpc(int objId, byte npcType, byte facing, int param) {
        layer = objId;
        this.facing = npcType;
        this.moveType = facing;
        state = 0;
        actionStep = (spriteIndex = 0);
    }

    public final void setState(int state) { this.state = state;
        actionStep = 0; }

    public final int getX() {
        return posX + GameDataLoader.npcFrames[type][spriteIndex][2];
    }

    public final int getY() {
        return posY + GameDataLoader.npcFrames[type][spriteIndex][3];
    }

    public final int getWidth() {
        // Entry 0 of an npcFrames frame picks the npcPoses table and entry 1 the rectangle within
        // it. Each rectangle has four values, with width at +2 and height at +3.
        return GameDataLoader.npcPoses[GameDataLoader.npcFrames[type][spriteIndex][0]][(GameDataLoader.npcFrames[type][spriteIndex][1] << 2) + 2];
    }

    public final int getHeight() {
        return GameDataLoader.npcPoses[GameDataLoader.npcFrames[type][spriteIndex][0]][(GameDataLoader.npcFrames[type][spriteIndex][1] << 2) + 3];
    }

    public final int[] getBounds(int offsetX, int offsetY) {
        int[] bounds = new int[4];
        // A foot box built from the width field: centred in a 22-pixel cell, inset by 2 on each
        // side, 8 high, starting at posY+32. For width 20 it spans posX+3 to posX+19.
        bounds[0] = (posX + (((22 - width) >> 1) + 2));
        bounds[1] = (posY + (40 - 8));
        bounds[2] = (width - 4);
        bounds[3] = 8;
        return bounds;
    }

    public final void updateAnimation() {
        try {
            // bodyFrames has one sequence per (type, direction), shared by idle and talk (2), so a
            // talking NPC shows the facing it was turned to. Past the end, states other than 2
            // fall back to idle. actionStep -1 plus the increment makes the next call start at 0.
            if (actionStep >= GameDataLoader.bodyFrames[(type << 2) + direction][0].length) {
                if (state != 2) {
                    setState(0);
                }
                spriteIndex = GameDataLoader.bodyFrames[(type << 2) + direction][0][0];
                actionStep = -1;
            } else {
                spriteIndex = GameDataLoader.bodyFrames[(type << 2) + direction][0][actionStep];
            }
            actionStep += 1;
        } catch (Exception exception) {
            System.out.println(new StringBuffer("npc.action_update: ").append(exception).append(" ").append(type).append(" ").append(state).append(" ").append(direction).append(" ").append(actionStep).toString());
        }
    }

    public final void paint(Graphics g) {
        // k records the last step reached, so the error output shows which draw failed.
        int k = 0;
        try {
            int l = 0;
            // The pshImage mark is centred horizontally on the current frame and vertically on
            // posY+40, using colorTable entries 14 and 15 as its size.
            l = getX() + ((getWidth() - GameDataLoader.colorTable[14]) >> 1);
            k = 1;
            int i1 = posY + 40 - (GameDataLoader.colorTable[15] >> 1);
            k = 2;
            GameDataLoader.drawByteFrame(g, 3, l, i1, GameDataLoader.colorTable, GameDataLoader.pshImage);
            k = 3;
            GameDataLoader.drawNpc(g, type, spriteIndex, posX, posY, imageId);
            k = 4;
            if ((type == 0) || (type == 1) || (type == 3)) {
                // Types 0, 1 and 3 draw a 37x13 badge centred above the frame; type 3, for
                // example, reads it from source y 130.
                GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX() + (getWidth() - 37) / 2), GameCanvas.toScreenY(getY() - 13), 38, 13 * rowByType[type], 37, 13, GameDataLoader.menuImages[1]);
            }
            k = 5;
            byte[] taskMarks = {-1, -1, -1};
            byte task_id = -1;
            if (GameConstants.npcQuests[type] != null) {
                for (int i = 0; i < GameConstants.npcQuests[type].length; i++) {
                    byte task = GameConstants.npcQuests[type][i];
                    // Status 4 is skipped. Status 0 gives mark 1 only if GameCanvas.isTaskReady
                    // agrees, status 2 gives mark 2, status 1 gives mark 3, and other values give
                    // none.
                    if (GameConstants.scratchBuffer[task] != 4) {
                        if (GameConstants.scratchBuffer[task] == 0) {
                            if (GameCanvas.isTaskReady(task)) {
                                taskMarks[0] = 1;
                            }
                        } else if (GameConstants.scratchBuffer[task] == 2) {
                            taskMarks[1] = 2;
                        } else if (GameConstants.scratchBuffer[task] == 1) {
                            taskMarks[2] = 3;
                        }
                    }
                }

                // the first mark that is set wins
                for (int i = 0; i < taskMarks.length; i++) {
                    if (taskMarks[i] != -1) {
                        task_id = taskMarks[i];
                        break;
                    }
                }
            }
            k = 6;
            // No marker while busy is set or no task applies.
            if ((task_id == -1) || (GameCanvas.busy)) {
                return;
            }
            switch (task_id) {
                case 1:
                    // bobTick wraps from 15 to 0. At bobTick 12 the index is 2, so the icon's y
                    // offset is -2.
                    if (bobTick < 15)
                        bobTick += 1;
                    else {
                        bobTick = 0;
                    }
                    // Each mark cuts a different 21-high icon from menuImages[3]. Subtracting 3 or
                    // 5, about half of its width of 6 or 10, centres it over the frame.
                    GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX() + (getWidth() >> 1) - 3), GameCanvas.toScreenY(getY() - 35 + bobOffsets[(bobTick / 5)]), 141, 149, 6, 21, GameDataLoader.menuImages[3]);
                    break;
                case 2:
                    if (bobTick < 15)
                        bobTick += 1;
                    else {
                        bobTick = 0;
                    }
                    GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX() + (getWidth() >> 1) - 5), GameCanvas.toScreenY(getY() - 35 + bobOffsets[(bobTick / 5)]), 157, 149, 10, 21, GameDataLoader.menuImages[3]);
                    break;
                case 3:
                    if (bobTick < 15)
                        bobTick += 1;
                    else {
                        bobTick = 0;
                    }
                    GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX() + (getWidth() >> 1) - 5), GameCanvas.toScreenY(getY() - 35 + bobOffsets[(bobTick / 5)]), 147, 149, 10, 21, GameDataLoader.menuImages[3]);
            }

            return;
        } catch (Exception ex) {
            StringBuffer s = new StringBuffer("n_paint: ");
            int index = k;
            StringBuffer s1 = s.append(index).append(" ");
            Object val = ex;
             s1.append(val).toString();
            GameDataLoader.logException(ex);
            System.out.println(new StringBuffer("npc paint: ").append(ex).append(" ").append(k).toString());
        }
    }
}
