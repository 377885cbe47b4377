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
     * Four-step bob, indexed by bobTick / 5; bobTick stays within 0..15, so the index is at most
     * 3.
     */
    private static byte[] bobOffsets = {2, -1, -2, 1};

    /**
     * Icon row per NPC type for the name banner; type 1 reads source y 13 * 11 = 143. Type 0 keeps
     * row 0.
     */
    private static final byte[] rowByType = new byte[5];

    static {
        rowByType[1] = 11;
        rowByType[2] = 7;
        rowByType[3] = 10;
        rowByType[4] = 6;
    }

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
        return posX + GameData.npcFrames[type][spriteIndex][2];
    }

    public final int getY() {
        return posY + GameData.npcFrames[type][spriteIndex][3];
    }

    public final int getWidth() {
        // Frame [0] picks the rect table and [1] the rect, 4 ints each.
        return GameData.npcRects[GameData.npcFrames[type][spriteIndex][0]][(GameData.npcFrames[type][spriteIndex][1] << 2) + 2];
    }

    public final int getHeight() {
        return GameData.npcRects[GameData.npcFrames[type][spriteIndex][0]][(GameData.npcFrames[type][spriteIndex][1] << 2) + 3];
    }

    public final int[] getBounds(int offsetX, int offsetY) {
        int[] bounds = new int[4];
        // Feet box: 8 px tall at the bottom of a 22x40 cell, inset 2 px each side.
        bounds[0] = (posX + (((22 - width) >> 1) + 2));
        bounds[1] = (posY + (40 - 8));
        bounds[2] = (width - 4);
        bounds[3] = 8;
        return bounds;
    }

    public final void updateAnimation() {
        try {
            // Past the end, states other than 2 fall back to idle; state 2 holds by replaying its
            // first frame. actionStep -1 plus the increment makes the next call start at index 0.
            if (actionStep >= GameData.npcActions[type][state].length) {
                if (state != 2) {
                    setState(0);
                }
                spriteIndex = GameData.npcActions[type][state][0];
                actionStep = -1;
            } else {
                spriteIndex = GameData.npcActions[type][state][actionStep];
            }
            actionStep += 1;
        } catch (Exception exception) {
            System.out.println(new StringBuffer("npc.action_update: ").append(exception).append(" ").append(type).append(" ").append(state).append(" ").append(direction).append(" ").append(actionStep).toString());
        }
    }

    public final void paint(Graphics g) {
        // k tracks how far paint got, so the error log names the failing step.
        int k = 0;
        try {
            int l = 0;
            // Centres the bar horizontally on the sprite, and vertically on posY + 40.
            l = getX() + ((getWidth() - GameData.barSizes[14]) >> 1);
            k = 1;
            int i1 = posY + 40 - (GameData.barSizes[15] >> 1);
            k = 2;
            GameData.drawTextFrame(g, 3, l, i1, GameData.barSizes, GameData.barImage);
            k = 3;
            GameData.drawFrameById(g, type, spriteIndex, posX, posY, imageId);
            k = 4;
            if ((type == 0) || (type == 1) || (type == 3)) {
                GameData.drawTile(g, GameCanvas.toLocalX(getX() + (getWidth() - 37) / 2), GameCanvas.toLocalY(getY() - 13), 38, 13 * rowByType[type], 37, 13, GameData.panelImages[1]);
            }
            k = 5;
            byte[] taskMarks = {-1, -1, -1};
            byte task_id = -1;
            if (GhostConstants.eventTable[type] != null) {
                for (int i = 0; i < GhostConstants.eventTable[type].length; i++) {
                    byte task = GhostConstants.eventTable[type][i];
                    // Status 4 is ignored. Status 0 marks only if the task can start now. Marks
                    // rank startable, then status 2, then status 1.
                    if (GhostConstants.emptyRecord[task] != 4) {
                        if (GhostConstants.emptyRecord[task] == 0) {
                            if (GameCanvas.canStartTask(task)) {
                                taskMarks[0] = 1;
                            }
                        } else if (GhostConstants.emptyRecord[task] == 2) {
                            taskMarks[1] = 2;
                        } else if (GhostConstants.emptyRecord[task] == 1) {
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
            // No marker while paused2 is set or no task applies.
            if ((task_id == -1) || (GameCanvas.paused2)) {
                return;
            }
            switch (task_id) {
                case 1:
                    // bobTick advances only while a marker is drawn and wraps after 15.
                    if (bobTick < 15)
                        bobTick += 1;
                    else {
                        bobTick = 0;
                    }
                    GameData.drawTile(g, GameCanvas.toLocalX(getX() + (getWidth() >> 1) - 3), GameCanvas.toLocalY(getY() - 35 + bobOffsets[(bobTick / 5)]), 141, 149, 6, 21, GameData.iconImages[3]);
                    break;
                case 2:
                    if (bobTick < 15)
                        bobTick += 1;
                    else {
                        bobTick = 0;
                    }
                    GameData.drawTile(g, GameCanvas.toLocalX(getX() + (getWidth() >> 1) - 5), GameCanvas.toLocalY(getY() - 35 + bobOffsets[(bobTick / 5)]), 157, 149, 10, 21, GameData.iconImages[3]);
                    break;
                case 3:
                    if (bobTick < 15)
                        bobTick += 1;
                    else {
                        bobTick = 0;
                    }
                    GameData.drawTile(g, GameCanvas.toLocalX(getX() + (getWidth() >> 1) - 5), GameCanvas.toLocalY(getY() - 35 + bobOffsets[(bobTick / 5)]), 147, 149, 10, 21, GameData.iconImages[3]);
            }

            return;
        } catch (Exception ex) {
            StringBuffer s = new StringBuffer("n_paint: ");
            int index = k;
            StringBuffer s1 = s.append(index).append(" ");
            Object val = ex;
             s1.append(val).toString();
            GameData.logError(ex);
            System.out.println(new StringBuffer("npc paint: ").append(ex).append(" ").append(k).toString());
        }
    }
}
