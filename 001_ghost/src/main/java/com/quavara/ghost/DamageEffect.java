/*
 * Draws floating damage numbers and plays skill effects built from parts listed in GameData
 * tables. For a frame number, frameIndexMap gives a frameParts entry, or -1 for an empty frame.
 * frameParts lists four values per part, and partRects holds four values per source rectangle.
 * paintActiveSkill draws the frame number it is given. paintPassiveSkill keeps its place in the
 * shared GameCanvas.frameCount2 and finishes by clearing it and calling GameCanvas.updateScene.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public class DamageEffect extends Sprite {
    boolean missed;
    boolean critical;
    int startX; int startY;
    int targetX; int targetY;
    int damage; int duration;
    boolean visible; int frame;
    int reserved1; int reserved2;
    int reserved3; short strength;

    /**
     * Stores the five arguments in layer, state, startX, startY and targetX, in that order, and
     * restarts frame.
     */
    public final void initEffect(int nSrcID, int nDstID, int nEffectID, int nDuration, int nValue) {
        layer = nSrcID; state = nDstID;
        startX = nEffectID; startY = nDuration;
        targetX = nValue;
        frame = 0;
    }

    public final void setState(int nState) { state = nState; frame = 0; }

    public final void paint(Graphics g, int effPosX, int effPosY) {
        // Resets the clip to the whole 240x320 area so that a clip left by earlier drawing cannot
        // cut off the text.
        g.setClip(0, 0, 240, 320);
        g.setFont(GhostConstants.smallFont);
        // missed is checked before critical. Critical hits draw outlined, prefixed text shifted 15
        // pixels left. Plain hits draw "-" plus damage in 0xFF0000, anchored top-left (20).
        if (!missed) {
            if (critical) { GameData.drawOutlinedText(g, "\u7206\u51fb-" + damage, effPosX - 15, effPosY, 16711680, 16763916, GhostConstants.smallFont, 0); return; }
            g.setColor(16711680); g.drawString("-" + damage, effPosX, effPosY, 20); return;
        }
        g.setColor(16711680); g.drawString("miss", effPosX, effPosY, 20);
    }

    public static final void paintActiveSkill(Graphics g, int posX, int posY, int xx, int symbol, int m) {
        int c = 0, d = 0, e = 0, f = 0, i = 0, j = 0, k = 0;
        int id = m + symbol;
        try {
            if (xx < GameData.frameIndexMap[id].length) {
                if (GameData.frameIndexMap[id][xx] != -1 && GameData.effectImage != null) {
                    // Each part uses four values: entry 1 is a rectangle index, and entries 2 and
                    // 3 are x and y offsets from posX and posY. The part count is the row length
                    // divided by 4.
                    int yy = GameData.frameParts[id][GameData.frameIndexMap[id][xx]].length >> 2;
                 for (int q = 0; q < yy; q++) {
                        c =posX  + GameData.frameParts[id][GameData.frameIndexMap[id][xx]][2 + (q << 2)];
                     d = posY  + GameData.frameParts[id][GameData.frameIndexMap[id][xx]][3 + (q << 2)];
                     // Rectangle n occupies partRects[id][n*4] to [n*4+3] as source x, y, width
                     // and height; rectangle 3, for example, uses entries 12 to 15.
                     e = GameData.partRects[id][GameData.frameParts[id][GameData.frameIndexMap[id][xx]][1 + (q << 2)] << 2];
                     f = GameData.partRects[id][(GameData.frameParts[id][GameData.frameIndexMap[id][xx]][1 + (q << 2)] << 2) + 1];
                     i = GameData.partRects[id][(GameData.frameParts[id][GameData.frameIndexMap[id][xx]][1 + (q << 2)] << 2) + 2];
                     j = GameData.partRects[id][(GameData.frameParts[id][GameData.frameIndexMap[id][xx]][1 + (q << 2)] << 2) + 3];
                     GameData.drawTile(g, GameCanvas.toLocalX(c), GameCanvas.toLocalY(d), e, f, i, j, GameData.effectImage);
                     // After each part, m 17 during frames 8 to 21 repaints the monster in slot 3,
                     // and m 21 before frame 44 repaints the player overlay, so those sprites stay
                     // above the effect.
                     if (m == 17 && xx > 7 && xx < 22) { GameCanvas.monsters[GameCanvas.slotIds[3]].paint(g); continue; }
                     if (m == 21 && xx < 44) GameCanvas.players[GameCanvas.slotIds[0]].paintOverlay(g);
                 }
                    return;
                }
                return;
            }
            // Once xx passes the last frame, the effect image is dropped and a garbage collection
            // is requested.
            GameData.effectImage = null;
         System.gc();
            return;
        } catch (Exception ex) {
            GameData.logError(ex);
            String clazz = "玩家主动技能特效   nextFrame:" + xx + "imageid: " + m + "   " + ex;
            System.out.println(clazz); return;
        }
    }

    public static final void paintPassiveSkill(Graphics g, int posX, int posY, int f, int symbol, int m) {
        int c = 0, d = 0, e = 0, i = 0, j = 0, k = 0, q = 0;
        int id = symbol + f;
        // f is reused. It first holds the sequence length, which is tested once before the loop,
        // and later holds each part's source y.
        f = GameData.frameIndexMap[id].length;
        try {
            if (GameCanvas.frameCount2 < f) {
                if (GameData.frameIndexMap[id][GameCanvas.frameCount2] != -1 && GameData.effectImage != null) {
                    k = GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]].length >> 2;
                    for (q = 0; q < k; q++) {
                        c = posX + GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]][2 + (q << 2)];
                        d = posY + GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]][3 + (q << 2)];
                        e = GameData.partRects[id][GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]][1 + (q << 2)]*4];
                        f = GameData.partRects[id][(GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]][1 + (q << 2)]*4) + 1];
                        i = GameData.partRects[id][(GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]][1 + (q << 2)]*4) + 2];
                        j = GameData.partRects[id][(GameData.frameParts[id][GameData.frameIndexMap[id][GameCanvas.frameCount2]][1 + (q << 2)]*4) + 3];
                        // 0 draws from effectImage and 1 from effectImageAlt. Any other value
                        // draws nothing, but the counter still advances.
                        if (m == 0) {
                            GameData.drawTile(g, GameCanvas.toLocalX(c), GameCanvas.toLocalY(d), e, f, i, j, GameData.effectImage); continue;
                     }
                        if (m == 1) { GameData.drawTile(g, GameCanvas.toLocalX(c), GameCanvas.toLocalY(d), e, f, i, j, GameData.effectImageAlt); continue; }
                    }
                    // A drawn frame or a -1 entry advances the shared counter.
                    GameCanvas.frameCount2++;
                    return;
                }
                // A mapped frame while effectImage is null leaves the counter unchanged, so the
                // effect stays on that frame.
                if (GameData.frameIndexMap[id][GameCanvas.frameCount2] == -1) GameCanvas.frameCount2++;
                return;
            }
            // After the last frame, the counter is reset for the next effect, the image is
            // released and the scene is updated.
            GameCanvas.frameCount2 = 0;
            GameData.effectImage = null;
            System.gc();
            GameCanvas.updateScene();
            return;
        } catch (Exception ex) {
         System.out.println("玩家被动技能特效 effectFrame: " + GameCanvas.frameCount2 + "  imageid: " + symbol + " " + ex);
        }
    }
}
